/*
 * Frames and decodes MessagePack packets with optional Zstd compression, and holds session state
 * in a lazily created singleton. buildPacket compresses the body when asked, puts the 25-byte
 * header from buildHeader in front and returns one buffer sized for both; AuthRequest and
 * buildHeartbeat reuse it with the current session sequence. decodeSession stores sequence,
 * version and token from a server reply, clearing userName when the version or token changed, and
 * getSessionId then hands that sequence to later requests. decodeHeader, decodeResponse and
 * isSuccess turn replies into TelegramResponse objects or a boolean, giving null or false on
 * unpacking errors.
 */
package app.net;

import com.drateto.util.Zstd;

import java.nio.ByteBuffer;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

public class PacketCodec {
    /**
     * Created on the first getInstance() call and shared by every static builder below.
     */
    private static PacketCodec instance;
    private boolean enabled;
    /**
     * Last sequence read by decodeSession; reset() and a failed decodeSession set it to 0, and
     * getSessionId returns it.
     */
    private int sequence;
    private String token;
    private String userName;
    private int version;

    public static class AuthRequest {
        public String payload = "0";

        public byte[] pack() {
            try {
                MessageBufferPacker messageBufferPacker = MessagePack.newDefaultBufferPacker();
                // Two-element array: the shared instance's current sequence, then payload; any
                // packing error returns null instead of throwing.
                messageBufferPacker.packArrayHeader(2);
                messageBufferPacker.packInt(PacketCodec.getInstance().getSessionId());
                messageBufferPacker.packString(payload);
                return messageBufferPacker.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static class ClientInfo {

        public String appId;
        public String osVersion;
        public String appVersion;
        public String channel;
        public String deviceId;

        public ClientInfo(String id, String appVer, String deviceId, String osVer, String chan) {
            this.appId = id;
            this.appVersion = appVer;
            this.deviceId = deviceId;
            this.osVersion = osVer;
            this.channel = chan;
        }

        public byte[] pack() {
            try {
                MessageBufferPacker messageBufferPacker = MessagePack.newDefaultBufferPacker();
                // Five strings in the same order as the constructor arguments; a reader must
                // expect this fixed order.
                messageBufferPacker.packArrayHeader(5);
                messageBufferPacker.packString(appId);
                messageBufferPacker.packString(appVersion);
                messageBufferPacker.packString(deviceId);
                messageBufferPacker.packString(osVersion);
                messageBufferPacker.packString(channel);
                return messageBufferPacker.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /* Builds the fixed 25-byte frame header. */
    public static byte[] buildHeader(int length, int size1, int size2, int reqId, int sessId,
            boolean compressed) {
        // ByteBuffer writes big-endian: 4 constant bytes, total length, a constant 19, sent size,
        // original size, 4-byte request id, a constant byte, 2-byte session id, a zero byte, the
        // compression flag and four zero bytes, so 4+2+2+2+2+4+1+2+1+1+2+2 = 25.
        ByteBuffer allocate = ByteBuffer.allocate(25);
        allocate.put((byte) -122);
        allocate.put((byte) 19);
        allocate.put((byte) 105);
        allocate.put((byte) -126);
        // Short casts keep only the low 16 bits, so lengths and session ids above 65535 wrap.
        allocate.putShort((short) length);
        allocate.putShort((short) 19);
        allocate.putShort((short) size1);
        allocate.putShort((short) size2);
        allocate.putInt(reqId);
        allocate.put((byte) 2);
        allocate.putShort((short) sessId);
        allocate.put((byte) 0);
        allocate.put(compressed ? (byte) 1 : (byte) 0);
        allocate.putShort((short) 0);
        allocate.putShort((short) 0);
        return allocate.array();
    }

    public static byte[] buildPacket(int requestId, byte[] input, int sessionId,
            boolean compress) {
        // With compress false the input array itself is used as the body.
        byte[] compressed = compress ? getInstance().compress(input) : input;
        int length = compressed.length;
        int inputLength = input.length;
        // totalLength counts the body plus the 19 header bytes after the first six, and the buffer
        // adds those 6 back, so header and body fit exactly; a 100-byte body gives totalLength 119
        // and a 125-byte packet.
        int totalLength = length + 19;
        byte[] packet = new byte[totalLength + 6];
        // size1 gets the sent (possibly compressed) length and size2 the original length.
        byte[] header = buildHeader(totalLength, length, inputLength, requestId, sessionId,
                compress);
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(compressed, 0, packet, header.length, length);
        return packet;
    }

    public static byte[] buildHeartbeat() {
        // Request id 1998, uncompressed, session field 0 in the header, while the body carries the
        // current sequence through getSessionId.
        return buildPacket(1998, new AuthRequest().pack(), 0, false);
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized PacketCodec getInstance() {
        if (instance == null) {
            instance = new PacketCodec();
        }
        return instance;
    }

    public void reset() {
        this.sequence = 0;
    }

    public byte[] compress(byte[] input) {
        try {
            return Zstd.compress(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] decompress(byte[] input) {
        try {
            return Zstd.decompress(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getToken() {
        return this.token;
    }

    public String getUserName() {
        return this.userName;
    }

    public int getVersion() {
        return this.version;
    }

    public TelegramResponse decodeResponse(Packet.Settings settings, byte[] body) {
        // A non-zero secureFlag marks a Zstd body; if decompression fails, decompress returns null
        // and the response is built with null data.
        if (settings.secureFlag != 0) {
            body = decompress(body);
        }
        try {
            TelegramResponse telegramResponse = new TelegramResponse();
            telegramResponse.offset = settings.offset;
            telegramResponse.header = new TelegramResponse.ResponseHeader(settings.errorCode);
            telegramResponse.data = body;
            return telegramResponse;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public TelegramResponse decodeHeader(byte[] data) {
        try {
            // Reads an array holding a short type then an int code; the array length is not
            // checked, and short or wrongly typed input returns null.
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data);
            unpacker.unpackArrayHeader();
            short s = unpacker.unpackShort();
            int i = unpacker.unpackInt();
            TelegramResponse telegramResponse = new TelegramResponse();
            telegramResponse.header = new TelegramResponse.ResponseHeader(i);
            telegramResponse.header.type = s;
            return telegramResponse;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean decodeSession(byte[] data) {
        try {
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data);
            unpacker.unpackArrayHeader();
            // The sequence is stored before the other fields are read, and the catch below puts it
            // back to 0 if any later read fails.
            this.sequence = unpacker.unpackInt();
            int newVersion = unpacker.unpackInt();
            String newToken = unpacker.unpackString();
            String currentToken = this.token;
            // userName is dropped when the version changes, no token was held, or the token
            // differs, and kept otherwise; stored version 3 and reply version 4 clear it even with
            // the same token.
            if (this.version != newVersion || currentToken == null || currentToken.compareTo(newToken) != 0) {
                this.userName = null;
            }
            this.version = newVersion;
            this.token = newToken;
            return true;
        } catch (Exception e) {
            this.sequence = 0;
            return false;
        }
    }

    public boolean isSuccess(byte[] data) {
        boolean z = false;
        try {
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data);
            unpacker.unpackArrayHeader();
            // Success means the first array element is the string "0"; any other value, a
            // non-string first element or a decode error gives false.
            if (unpacker.unpackString().compareTo("0") == 0) {
                z = true;
            }
        } catch (Exception e) {
        }
        return z;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSessionId() {
        return this.sequence;
    }
}
