package app.log;

import android.content.Context;

/** ErrorLogger under the name the watch-list stores use. */
public class ErrorReporter extends ErrorLogger {
	public static void report(Context context, Throwable error, String data, Object tag) { log(context, error, data, tag); }
}
