/*
 * Holds one raw message with the metadata PacketParser reads, and helpers that pull a CHKCODE
 * value out of a "key=value" list. applyChkCode stores the extracted value in both chkCode and
 * lastChkCode, which parseEncoded later copies into its response.
 */
package app.net;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Packet {
    public byte[] rawData;

    public int length;

    public Header header;

    public Settings settings;

    public String serverName;

    /**
     * parseEncoded reads codes[0] as the serial and codes[2] to pick the uncompressed path, so it
     * needs at least three entries when a payload is present.
     */
    public int[] codes;

    public String funcId;

    public String token;

    public static class Header {
        public int length;

        public byte kind;

        public byte status;

        public int serial;

        public int version;
    }

    public static class Settings {
        public int sessionId;

        public int bufferSize;

        public byte mask;

        public byte compressed;

        public byte secureFlag;

        public int pageIndex;

        public int contentLength;

        public int maxSize;

        public int pageSize;

        public int errorCode;

        public int offset;
    }

    public String chkCode;

    public String lastChkCode;

    /**
     * Null or empty input is returned unchanged. Otherwise leading spaces are dropped, then trim
     * removes the rest, so "  ab " becomes "ab".
     */
    public static String trimValue(String val) {
        if (TextUtils.isEmpty(val)) {
            return val;
        }
        int i = 0;
        while (i < val.length() && val.charAt(i) == ' ') {
            i++;
        }
        if (i > 0) {
            val = val.substring(i);
        }
        return val.trim();
    }

    /**
     * Splits on ";" if present, otherwise on ",", never both, and the first entry whose key
     * matches exactly wins. For example, "A=1;CHKCODE= x9" gives "x9", and a value containing "="
     * is cut short: "K=a=b" gives "a". Keys are not trimmed, so in "A=1; CHKCODE=x" the entry "
     * CHKCODE" does not match and the result is "". A matched key with no value also gives "".
     */
    public static String getParam(String dd, String key) {
        if (!TextUtils.isEmpty(dd) && !TextUtils.isEmpty(key)) {
            String[] params;

            if (dd.contains(";")) {
                params = dd.split(";");
            }
            else if (dd.contains(",")) {
                params = dd.split(",");
            }
            else {
                params = new String[] { dd };
            }

            List<String> paramsList = Arrays.asList(params);
            Iterator<String> it = paramsList.iterator();
            while (it.hasNext()) {
                String[] keyValue = it.next().split("=");
                if (keyValue.length > 0 && keyValue[0].equals(key)) {
                    if (keyValue.length > 1) {
                        return trimValue(keyValue[1]);
                    }
                    break;
                }
            }
            return "";
        }
        return "";
    }

    public static String getChkCode(String dd) {
        if (TextUtils.isEmpty(dd)) {
            return "";
        }
        // A cheap substring test that skips the split when the key cannot be present.
        if (!dd.contains("CHKCODE")) {
            return "";
        }
        return getParam(dd, "CHKCODE");
    }

    /**
     * Both fields are overwritten even when the extracted value is "".
     */
    public String applyChkCode(String dd) {
        String v = getChkCode(dd);
        this.lastChkCode = v;
        this.chkCode = v;
        return v;
    }
}
