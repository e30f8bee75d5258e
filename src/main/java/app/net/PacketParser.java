/*
 * Turns a Packet's raw bytes into a TelegramResponse in one of three layouts. parseText handles
 * HTTP-style header lines followed by JSON or gzip. parseBinary handles a 4-byte serial followed
 * by a named or packed payload. parseEncoded handles a status word, an optionally deflated
 * payload, and an embedded function name with error code and message. Each method builds a new
 * response, fills what it can, and returns it without throwing; parseEncoded records failures in
 * errorCode and errorMessage.
 */
package app.net;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class PacketParser {

    /**
     * The body starts at the first "{" (a gzip body after the headers' blank line), and everything
     * before it is header lines split on CRLF.
     * Exceptions are swallowed, so res keeps whatever was set before the failure.
     */
    public TelegramResponse parseText(Packet packet) {
        TelegramResponse res = new TelegramResponse();
        String text = ByteCodec.toText(packet.rawData);
        int bodyOffset = text.indexOf("{");
        // A gzip body is binary and holds no "{" to start at: it starts after the blank line that
        // ends the headers. The headers are ASCII, so that text index is also the byte index.
        int headerEnd = text.indexOf("\r\n\r\n");
        // Spaces are removed first, so "Content-Encoding: gzip" also matches.
        if (headerEnd >= 0 && text.substring(0, headerEnd).replace(" ", "").contains("Content-Encoding:gzip"))
            bodyOffset = headerEnd + 4;
        if (bodyOffset >= 0) {
            String httpHeader = text.substring(0, bodyOffset);
            String[] headers = httpHeader.split("\r\n");
            String content = "";
            boolean gzipped = false;
            try {
                for (String field : headers) {
                    // Splitting on ":" keeps only the text up to the next colon, so "Func: A:B"
                    // gives "A".
                    String[] keyVal = field.trim().split(":");
                    if (keyVal.length < 2)
                        continue;
                    if (keyVal[0].equals("Func")) {
                        res.func = keyVal[1].trim();
                    }
                    else if (keyVal[0].equals("Sno")) {
                        // A non-numeric Sno throws to the catch, leaving content unset.
                        res.serial = Integer.parseInt(keyVal[1].trim());
                    }
                    else if (keyVal[0].equals("Content-Encoding")) {
                        if (keyVal[1].trim().equals("gzip")) {
                            content = ByteCodec.gunzip(Arrays.copyOfRange(packet.rawData, bodyOffset, packet.rawData.length));
                            gzipped = true;
                            continue;
                        }
                    }
                    // Every other line with a colon resets content to the text body, a non-gzip
                    // Content-Encoding line included. If no header line has a colon, content stays
                    // "". Input that begins with "{" has an empty header part, so its content is
                    // "".
                    if (!gzipped)
                        content = text.substring(bodyOffset);
                }
                res.content = content;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (text.contains("Func:") && text.contains("Sno")) {
            try {
                String s = text.substring(text.indexOf("Func:") + 5);
                int r = s.indexOf("\r\n");
                res.func = s.substring(0, r).trim();
                s = s.substring(r + 2);
                // Sno must sit on the line right after Func, or the substring throws to the catch.
                // For example, "Func: Q1\r\nSno: 7\r\n" gives func "Q1" and serial 7.
                res.serial = Integer.parseInt(s.substring(s.indexOf("Sno:") + 4, s.indexOf("\r\n")).trim());
                res.content = text;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public TelegramResponse parseBinary(Packet packet) {
        TelegramResponse res = new TelegramResponse();
        if (packet.rawData == null || packet.rawData.length < 4) {
            return res;
        }
        // The byte is saved before masking, because the flag is needed after the serial is read.
        byte encodeCheck = packet.rawData[3];

        // 01111111
        packet.rawData[3] = (byte) (encodeCheck & 127);
        res.serial = ByteCodec.readInt(packet.rawData, 0);

        // the high bit of byte 3 selects the payload format
        int offset = 4;
        if (encodeCheck >> 7 == 0) {
            for (int i = 4; i < packet.rawData.length; i++) {
                // If no byte 3 is found, func stays null and the data is everything after the
                // serial.
                if (packet.rawData[i] == 3) {// ETX ends the Func name
                    res.func = ByteCodec.toText(packet.rawData, 4, i - 4);
                    offset = i + 1;
                    break;
                }
            }
            byte[] decodeData = new byte[packet.rawData.length - offset];
            System.arraycopy(packet.rawData, offset, decodeData, 0, decodeData.length);
            res.data = decodeData;
        }
        else {
            try {
                // A failed unpack leaves data null.
                res.data = ByteCodec.unpack(packet.rawData, 4);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public TelegramResponse parseEncoded(Packet packet) {
        boolean debug = NetLog.level > 0;
        byte[] raw = packet.rawData;
        TelegramResponse td = new TelegramResponse();
        td.func = packet.funcId;
        td.funcId = packet.funcId;
        // codes must be non-null with at least one entry even for an empty raw buffer, because
        // this line runs before the length check.
        td.serial = packet.codes[0];

        if (raw == null || raw.length < 4) {
            setFormatError(td, packet);
            return td;
        }
        // A status of 0 is success. Any other value makes the remaining bytes the message text.
        td.status = ByteCodec.readInt(raw, 0);
        if (td.status == 0) {// success
            byte[] decompressed = null;
            // A success payload needs 8 bytes: the status word plus a size word.
            if (raw.length < 8) {
                setFormatError(td, packet);
                return td;
            }
            if (packet.codes[2] == 110100) {
                // For this code, the bytes after the size word are used as is and the size word is
                // ignored.
                decompressed = ByteCodec.slice(raw, 8, raw.length - 8);
            }
            else {
                try {
                    int dataSize = ByteCodec.readInt(raw, 4);
                    // The size is checked before inflate allocates for it, and anything over
                    // 9,999,999 is refused with -8889.
                    if (dataSize > 9999999) { // too large
                        if (NetLog.isDebug()) {
                            Log.e("Acme", "***********************************");
                            Log.e("Acme", "AcmeParser parser error , might cause out of memory.{FUNCID:"
                                    + packet.funcId + ";SERVERNAME=" + packet.serverName + ";DataLength:" + dataSize
                                    + "}");
                            Log.e("Acme", "***********************************");
                        }
                        td.errorCode = -8889;
                        td.errorMessage =
                                "(" + td.errorCode + ")" + packet.serverName + "電文(" + packet.funcId + ")解壓縮資料長度過大("
                                        + dataSize + ")失敗!";
                        return td;
                    }

                    // dataSize is passed as the expected output length.
                    decompressed =
                            ByteCodec.inflate(ByteCodec.slice(raw, 8, raw.length - 8), dataSize);
                }
                catch (Exception e) {
                    td.errorCode = -8888;
                    td.errorMessage = "(" + td.errorCode + ")" + packet.serverName + "電文解壓縮失敗!";
                    return td;
                }
            }
            // At least 11 bytes are needed: a 10-byte name field and the flag byte at index 10.
            if (decompressed == null || decompressed.length < 11) {
                setFormatError(td, packet);
                return td;
            }
            // The name is the bytes before the first zero in the first ten. With no zero there,
            // func keeps packet.funcId.
            for (int i = 0; i < 10; i++) {// get Func
                if (decompressed[i] == 0x00) {
                    td.func = ByteCodec.toText(decompressed, 0, i);
                    break;
                }
            }
            // A zero flag marks the error layout: code at 11–14, message length at 15–18, and text
            // from 19. For example, with 24 bytes a length of 5 fits, and 6 is a format error.
            if (decompressed[10] == 0x00) {
                if (decompressed.length < 19) {
                    setFormatError(td, packet);
                    return td;
                }
                int messageLength = ByteCodec.readInt(decompressed, 15);
                if (messageLength < 0 || messageLength > decompressed.length - 19) {
                    setFormatError(td, packet);
                    return td;
                }
                td.errorCode = ByteCodec.readInt(decompressed, 11);
                td.errorMessage = "(" + td.errorCode + ")"
                        + ByteCodec.toText(decompressed, 19, messageLength);
                if (debug) {
                    NetLog.log("(" + td.errorCode + ")"
                            + ByteCodec.toText(decompressed, 19, messageLength));
                }
            }
            else {
                // A non-zero flag means everything after the flag byte is the result data.
                td.data = ByteCodec.slice(decompressed, 11, decompressed.length - 11);
                if (debug) {
                    NetLog.log("data==" + ByteCodec.toText(td.data));
                }
            }
        }
        else {
            // errorCode is not set on this path; only the message carries the status.
            td.errorMessage = "(" + td.status + ")" + ByteCodec.toText(raw, 4, raw.length - 4);
            if (debug) {
                NetLog.log("(" + td.status + ")" + ByteCodec.toText(raw, 4, raw.length - 4));
            }
        }
        if (!TextUtils.isEmpty(packet.lastChkCode)) { // only when the packet carries a check code
            // The current code is preferred, with a fallback to the last one, which the outer test
            // guarantees is non-empty.
            if (!TextUtils.isEmpty(packet.chkCode)) {
                td.chkCode = packet.chkCode;
                td.lastChkCode = packet.chkCode;
            }
            else if (!TextUtils.isEmpty(packet.lastChkCode)) {
                td.lastChkCode = packet.lastChkCode;
                td.chkCode = packet.lastChkCode;
            }
            else {
                td.lastChkCode = "";
                td.chkCode = "";
            }
        }
        return td;
    }

    /**
     * Uses the same -8888 code and text as a failed inflate in parseEncoded, so callers see the
     * two cases alike.
     */
    private static void setFormatError(TelegramResponse td, Packet packet) {
        td.errorCode = -8888;
        td.errorMessage = "(" + td.errorCode + ")" + packet.serverName + "電文解壓縮失敗!";
    }

}
