/*
 * Mutable request descriptor: ProtocolMessage gathers account, session, payload, status, retry
 * count and a PacketListener callback. Two nested holders carry a numbered request body and an
 * id-plus-version header, and their toString methods render them as text.
 */
package app.net;

public class ProtocolMessage {
    public static class RequestPacket {
        public byte[] body;

        public int id;

        public RequestPacket(int id) {
            this.id = id;
        }

        @Override 
        public String toString() {
            // new String uses the platform default charset, and a null body throws here.
            return "id=" + this.id + " req=" + new String(this.body);
        }
    }

    public static class VersionHeader {

        public int id;
        public String request;
        public int version;

        public VersionHeader(int id, int version) {
            this.id = id;
            this.version = version;
        }

        @Override 
        public String toString() {
            return "id=" + this.id + ", ver=" + this.version + ", req=" + this.request;
        }
    }

    /** A status value: the callback gets onClosed() when the request times out. */
    public static final int NOTIFY_ON_TIMEOUT = 1;

    public String accountName;
    public byte[] payload;
    public String sessionId;
    public int status;
    public String summary;
    public String message;
    public String errorMessage;
    public PacketListener callback;
    public String token;
    public int retryCount;
    public RequestPacket requestPacket;
    public VersionHeader header;
    public String requestText;

    public long timestamp;

    public int flags;
    /**
     * Static, so one value is shared by every message and a change affects all of them.
     */
    public static int protocolVersion = 1;
}
