/*
 * Stores each table under its key as one Serializable value. A get must therefore use the same key
 * as its put, and a getter's cast throws ClassCastException if another type sits under that key.
 */
package util;

import android.os.Bundle;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** Puts string tables, tables of them and parcelable lists into a Bundle, and reads them back. */
public class BundleHelper {

	public static void putStringTable(Bundle bundle, String key, String[][] table) {
		bundle.putSerializable(key, table);
	}

	public static String[][] getStringTable(Bundle bundle, String key) {
		return (String[][]) bundle.getSerializable(key);
	}

	public static void putStringHashtable(Bundle bundle, String key, Hashtable<String, String> table) {
		bundle.putSerializable(key, table);
	}

	@SuppressWarnings("unchecked")
	public static Hashtable<String, String> getStringHashtable(Bundle bundle, String key) {
		return (Hashtable<String, String>) bundle.getSerializable(key);
	}

	public static void putTableHashtable(Bundle bundle, String key, Hashtable<String, String[][]> table) {
		bundle.putSerializable(key, table);
	}

	@SuppressWarnings("unchecked")
	public static Hashtable<String, String[][]> getTableHashtable(Bundle bundle, String key) {
		return (Hashtable<String, String[][]>) bundle.getSerializable(key);
	}

	public static void putWebButtonList(Bundle bundle, String key, List<? extends Parcelable> list) {
		// The list is copied into an ArrayList because putParcelableArrayList accepts only that
		// type, and a null list is stored as null. It is read back with
		// Bundle.getParcelableArrayList under the same key.
		bundle.putParcelableArrayList(key, list == null ? null : new ArrayList<Parcelable>(list));
	}
}
