package common;

import android.util.Log;

/** The app's log: log() writes at any level above 0, debug() only when the level is 2 or more. */
public class AppLogger {
	private static final String TAG = "Drateto";
	private static int level;

	public static void setLevel(int value) {
		level = value;
	}

	/** setLevel under the name the main activity calls it by, with the stock service's level. */
	public static void save(int value) {
		setLevel(value);
	}

	public static boolean isDebugEnabled() {
		return level > 1;
	}

	public static void log(String message) {
		if (level > 0) Log.i(TAG, message);
	}

	public static void debug(String message) {
		if (isDebugEnabled()) Log.d(TAG, message);
	}
}
