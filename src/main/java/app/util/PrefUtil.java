package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings, kept in a SharedPreferences file of their own: the screens also keep a flag under the same key in
 * PreferenceStore's file, typed (saveSettingFlag writes both), and the login moves a value from this store to that one.
 */
public class PrefUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_strings", Context.MODE_PRIVATE);
	}

	/** The stored value, or null when none is stored. */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	/** Stores the value; false when it could not be written. */
	public static boolean putString(Context context, String key, String value) {
		return prefs(context).edit().putString(key, value).commit();
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	// The same store under the names that the screens call it by.
	public static String getPref(Context context, String key) { return getString(context, key); }
	public static String getRaw(Context context, String key) { return getString(context, key); }
	public static boolean putPref(Context context, String key, String value) { return putString(context, key, value); }
	public static boolean put(Context context, String key, String value) { return putString(context, key, value); }
	public static boolean saveString(Context context, String key, String value) { return putString(context, key, value); }
	public static void removeKey(Context context, String key) { remove(context, key); }
}
