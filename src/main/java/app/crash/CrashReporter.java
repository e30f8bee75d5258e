package app.crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/** Keeps crash logs in the app's files folder (crash.log): uncaught errors once init has run, and the errors screens report. */
public class CrashReporter {
	private static final String FILE = "crash.log";

	/** From now on an uncaught error is written to the log before the app stops. */
	public static void init(Context context) {
		final Context app = context.getApplicationContext();
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
			write(app, error);
			if (previous != null) previous.uncaughtException(thread, error);
		});
	}

	/** Notes in the log that a screen met an error, with the device it ran on. */
	public static void saveCrashLog(Context context) {
		write(context, null);
	}

	/** No crash server is reachable from here: the log stays on the device, and its size is logged. */
	public static void uploadCrashLog(Context context) {
		Log.i("CrashReporter", FILE + ": " + new File(context.getFilesDir(), FILE).length() + " bytes kept");
	}

	private static synchronized void write(Context context, Throwable error) {
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), FILE), true))) {
			out.println(new Date() + " version:" + DeviceProps.version + " model:" + DeviceProps.model);
			if (error != null) error.printStackTrace(out);
		} catch (IOException e) {
			Log.e("CrashReporter", "write " + FILE, e);
		}
	}
}
