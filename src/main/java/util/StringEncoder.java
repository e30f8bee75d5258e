package util;

import android.util.Base64;
import java.nio.charset.StandardCharsets;

/** A reversible text encoding (Base64 of the UTF-8 bytes) for keys and stored ids. */
public class StringEncoder {

	public static String encode(String text) {
		return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String text) {
		return text == null ? null : new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}
}
