package app.customlist;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Encodes a group name for the list upload: its UTF-8 bytes URL-encoded, as the download side decodes them. */
public class CustomListPicker {

    public String encode(byte[] data) {
        try {
            return URLEncoder.encode(new String(data, "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
