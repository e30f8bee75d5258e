package app.log;

import android.content.Context;
import android.util.Log;

/** Writes errors, with what the caller knows of their context, to the log. */
public class ErrorLogger {
	private static final String TAG = "ErrorLogger";

	public static void log(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void log(String head, String detail) {
		Log.e(TAG, head + " " + detail);
	}

	public static void log(Throwable error, String detail) {
		Log.e(TAG, String.valueOf(detail), error);
	}

	/** Logs an error with the data it concerns and the app's report tag. */
	public static void log(Context context, Throwable error, String data, Object tag) {
		Log.e(TAG, tag + " " + data, error);
	}

	public static void logError(Throwable error, String detail) { log(error, detail); }
	public static void report(Throwable error, String detail) { log(error, detail); }
}
