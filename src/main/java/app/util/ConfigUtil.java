/*
 * Gives the string getters and putters that ConfigUtil inherits from PrefUtil more names, and each
 * one passes its context, key and value on unchanged.
 */
package app.util;

import android.content.Context;

/** PrefUtil under the name some screens use. */
public class ConfigUtil extends PrefUtil {
	/**
	 * Each of these six returns exactly what the inherited getString returns for the same context
	 * and key.
	 */
	public static String getValue(Context context, String key) { return getString(context, key); }
	public static String load(Context context, String key) { return getString(context, key); }
	public static String loadValue(Context context, String key) { return getString(context, key); }
	public static String read(Context context, String key) { return getString(context, key); }
	public static String readPreference(Context context, String key) { return getString(context, key); }
	public static String readValue(Context context, String key) { return getString(context, key); }
	/**
	 * Each of these five hands back the boolean from the inherited putString unchanged.
	 */
	public static boolean putValue(Context context, String key, String value) { return putString(context, key, value); }
	public static boolean save(Context context, String key, String value) { return putString(context, key, value); }
	public static boolean saveValue(Context context, String key, String value) { return putString(context, key, value); }
	public static boolean setValue(Context context, String key, String value) { return putString(context, key, value); }
	public static boolean write(Context context, String key, String value) { return putString(context, key, value); }
}
