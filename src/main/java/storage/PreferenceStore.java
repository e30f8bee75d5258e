/*
 * Wraps one SharedPreferences instance. It is chosen by open(name), or it defaults to the
 * package's "_preferences" file the first time any read or write runs. Every write commits
 * synchronously. The short methods at the end forward to open, remove, putString, putInt,
 * putBoolean or getBoolean.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings kept in a SharedPreferences file: the app's default one, or a named one after open(name). */
public class PreferenceStore {
	private final Context context;
	/**
	 * This stays null until open runs, and each later open replaces it. After setSection(name),
	 * for example, all calls use that file.
	 */
	private SharedPreferences preferences;

	public PreferenceStore(Context context) {
		this.context = context;
	}

	public void open() {
		// For package a.b this opens a.b_preferences, the name Android also uses for an app's
		// default preferences file.
		open(context.getPackageName() + "_preferences");
	}

	public void open(String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private SharedPreferences preferences() {
		// Opens the default file lazily, so the getters and setters work without an earlier open
		// call.
		if (preferences == null) open();
		return preferences;
	}

	public boolean contains(String key) {
		return preferences().contains(key);
	}

	public String getString(String key, String defaultValue) {
		return preferences().getString(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return preferences().getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return preferences().getLong(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences().getBoolean(key, defaultValue);
	}

	public void putString(String key, String value) {
		// commit writes on the calling thread, and its success flag is dropped here. saveString is
		// the only writer that returns that flag.
		preferences().edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		preferences().edit().putInt(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		preferences().edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		preferences().edit().remove(key).commit();
	}

	// The names the screens call these by.
	public void load() { open(); }
	public void init() { open(); }
	public void beginEdit() { open(); }
	public boolean containsKey(String key) { return contains(key); }
	public void removeKey(String key) { remove(key); }
	public void clearFlag(String key) { remove(key); }
	public void reset(String key) { remove(key); }
	public void save(String key, String value) { putString(key, value); }
	public void put(String key, String value) { putString(key, value); }
	public boolean saveString(String key, String value) { return preferences().edit().putString(key, value).commit(); }
	public void putDefaultInt(String key, int value) { putInt(key, value); }
	public void initInt(String key, int value) { putInt(key, value); }
	/**
	 * Returns true only when the key holds true. An absent key gives false.
	 */
	public boolean hasPermission(String key) { return getBoolean(key, false); }
	public void put(String key, boolean value) { putBoolean(key, value); }
	public void save(String key, boolean value) { putBoolean(key, value); }
	public void setPreferenceName(String name) { open(name); }
	public void setSection(String name) { open(name); }
	public void setFlag(String key, boolean value) { putBoolean(key, value); }
}
