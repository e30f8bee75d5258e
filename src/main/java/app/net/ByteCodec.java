package app.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

import org.json.JSONObject;

/**
 * Byte-level codec of the socket protocols: builds the request frames that NetworkManager sends and
 * reads the little-endian fields, text and compressed bodies of the replies.
 * <p>
 * Quote frame (QUERY, PUSH and TP servers), both ways: magic "%9(@", three little-endian ints
 * {request id, body length, kind}, then the body. Requests carry the request text in UTF-8.
 */
public class ByteCodec {
    /** Request kinds of the quote frame; replies use 1999 for an echo and 107 for a push. */
    public static final int KIND_QUERY = 100;
    public static final int KIND_SUBSCRIBE = 102;
    public static final int KIND_SEND_DATA = 104;
    public static final int KIND_ECHO = 1999;

    /** Whether the native network library is loaded at start. */
    public static boolean nativeEnabled;

    private static final byte[] QUOTE_MAGIC = {0x25, 0x39, 0x28, 0x40};
    private static final byte[] MTF_MAGIC = {(byte) 0x88, 0x02, 0x52, 0x52};
    private static final String TIME_FORMAT = "yyyyMMddHHmmss";

    public static byte[] quoteFrame(int requestId, int kind, byte[] body) {
        ByteBuffer buffer = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(QUOTE_MAGIC).putInt(requestId).putInt(body.length).putInt(kind).put(body);
        return buffer.array();
    }

    public static byte[] buildQueryRequest(ProtocolMessage message, int timeout) {
        return quoteFrame(message.flags, KIND_QUERY, message.errorMessage.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] buildPushRequest(ProtocolMessage message) {
        return quoteFrame(message.flags, KIND_SUBSCRIBE, message.errorMessage.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] buildQueryHeartbeat(int requestId) {
        return quoteFrame(requestId, KIND_ECHO, new byte[0]);
    }

    public static byte[] buildPushHeartbeat() {
        return quoteFrame(0, KIND_ECHO, new byte[0]);
    }

    /** A request that expects no reply: "FUN=funId;" and the text, under the given subject id. */
    public static byte[] buildSendData(String funId, String text, int subject) {
        return quoteFrame(subject, KIND_SEND_DATA, ("FUN=" + funId + ";" + text).getBytes(StandardCharsets.UTF_8));
    }

    /** RDX batch block: a little-endian block length, then entries {int length, short kind, payload}. */
    private static byte[] rdxFrame(int kind, byte[] payload) {
        ByteBuffer buffer = ByteBuffer.allocate(10 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(6 + payload.length).putInt(2 + payload.length).putShort((short) kind).put(payload);
        return buffer.array();
    }

    private static byte[] rdxText(ProtocolMessage message) {
        return (message.flags + "\u0003" + message.errorMessage).getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] buildRdxHeartbeat() {
        return rdxFrame(0x8004, new byte[] {0x04, 0x74, 0x03});
    }

    public static byte[] buildSessionConnect(String service) {
        return rdxFrame(0x8001, service.getBytes(StandardCharsets.UTF_8));
    }

    /** Records that the session connect of a service went out, so later requests skip it. */
    public static void markSessionSent(ServerConnection server, String service, boolean sent) {
        if (service.equals("RDX_AUTH_SERVICE")) server.loginDone = sent;
        else if (service.equals("RDX_D2Q_SERVICE")) server.ackPending = sent;
        else if (service.equals("RDX_PUSH_MERGE_SERVICE")) server.subPending = sent;
        else if (service.equals("RDX_PUSH_BATCH_SERVICE")) server.unsubPending = sent;
    }

    public static byte[] buildRdxAuthRequest(ProtocolMessage message) {
        return rdxFrame(1, rdxText(message));
    }

    public static byte[] buildRdxD2qRequest(ProtocolMessage message, int timeout) {
        return rdxFrame(4, rdxText(message));
    }

    public static byte[] buildRdxPushRequest(ProtocolMessage message, boolean batch) {
        return rdxFrame(batch ? 'b' : 'm', rdxText(message));
    }

    /** Acknowledges the control frame with the given id. */
    public static boolean sendAck(ServerConnection server, int id, boolean last) {
        return server != null && server.send(rdxFrame(0x8000 + id, new byte[] {0x03, (byte) (last ? 1 : 0)}));
    }

    public static int readFlag(byte[] data, int offset) {
        return data[offset] & 0xff;
    }

    /** MTF/BRAUM frame: magic 88 02 52 52, big-endian {int key, byte compress, byte crypt, int length}, JSON text. */
    public static byte[] mtfFrame(int key, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(14 + body.length).put(MTF_MAGIC).putInt(key).put((byte) 0).put((byte) 0)
                .putInt(body.length).put(body).array();
    }

    public static byte[] buildMtfHeartbeat() {
        return mtfFrame(0, new JSONObject().toString());
    }

    public static byte[] buildBraumHeartbeat() {
        return mtfFrame(0, new JSONObject().toString());
    }

    public static int readInt(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static short readShort(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    public static byte[] slice(byte[] data, int offset, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, offset, out, 0, length);
        return out;
    }

    public static String toText(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /** Text that is already decoded comes back as it is. */
    public static String toText(String text) {
        return text;
    }

    public static String toText(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    /** zlib-inflates a whole body. */
    public static byte[] inflate(byte[] data) {
        return inflate(data, 0);
    }

    /** zlib-inflates a body whose inflated size is known (0 when it is not). */
    public static byte[] inflate(byte[] data, int size) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(size > 0 ? size : data.length * 4);
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /** The zlib-compressed body that follows the first offset bytes. */
    public static byte[] unpack(byte[] data, int offset) {
        return inflate(slice(data, offset, data.length - offset));
    }

    public static String gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return toText(out.toByteArray());
        }
    }

    /** Undoes the push masking: each byte XOR the key's little-endian bytes in turn. */
    public static byte[] decryptPush(byte[] data, int key) {
        byte[] mask = intToBytes(key);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) out[i] = (byte) (data[i] ^ mask[i % 4]);
        return out;
    }

    /** Server time "yyyyMMddHHmmss" (longer strings: only those digits are read) in milliseconds. */
    public static long parseServerTime(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time.substring(0, TIME_FORMAT.length())).getTime();
        } catch (ParseException | RuntimeException e) {
            return System.currentTimeMillis();
        }
    }

    /** The server's current time, local time plus timeDiff, as "yyyyMMddHHmmss". */
    public static String formatTime(long timeDiff) {
        return formatDateTime(System.currentTimeMillis() + timeDiff);
    }

    public static String formatDateTime(long time) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(time));
    }

    // The same members under the other names their callers use.
    public static String decodeString(byte[] data, int offset, int length) {
        return toText(data, offset, length);
    }

    public static String decode(byte[] data) {
        return toText(data);
    }

    public static byte[] copyBytes(byte[] data, int offset, int length) {
        return slice(data, offset, length);
    }
}
