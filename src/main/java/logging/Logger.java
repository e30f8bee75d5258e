package logging;

import android.util.Log;

/** The app's debug log, with the debug level that the trade library sets. */
public class Logger {
	private static final String TAG = "Drateto";
	private static int level;

	public static int getLevel() {
		return level;
	}

	public static void setLevel(int level) {
		Logger.level = level;
	}

	public static void log(String message) {
		Log.d(TAG, String.valueOf(message));
	}
}
