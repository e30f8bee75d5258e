package session;

import android.content.Context;
import android.content.Intent;
import java.util.HashMap;
import java.util.Map;
import storage.FileStorage;

/** The trade session's state: its values, and a forced new login when the server refuses it. */
public class SessionUtil {
	private static final Map<String, String> values = new HashMap<>();
	private static boolean expired;

	public static String getSessionValue(String key) {
		return values.get(key);
	}

	public static boolean isSessionExpired() {
		return expired;
	}

	public static boolean isSessionActive() {
		return !expired;
	}

	/** A login the server accepts begins a new session, after a relogin too. */
	public static void startSession() { expired = false; }

	/** Ends the session and restarts the app at its launcher screen, where the user logs in again. */
	public static void relogin(Context context) {
		expired = true;
		values.clear();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}

	public static void handleSessionError(Context context) { relogin(context); }
	public static void saveData(Context context, String name, byte[] data) { FileStorage.write(context, name, data); }
}
