package crypto;

import android.content.Context;

/**
 * Stand-in for the maker's native key library, which can't be had: it loads nothing and holds no keys,
 * so getKey gives "" and what is encrypted with those keys stays undecoded.
 */
public class CryptoUtil {
	public static void init(Context context) {
	}

	public static String getKey(int index) {
		return "";
	}
}
