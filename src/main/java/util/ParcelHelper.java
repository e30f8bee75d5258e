/*
 * Each write puts one Serializable value into the Parcel, and each read takes the next one back
 * through the unchecked read helper. Reads must therefore come in the same order as the writes in
 * the owning object's writeToParcel. A read's result type is inferred from the caller's target, so
 * a mismatch shows up only as a ClassCastException where the value is assigned.
 */
package util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/** Writes the account objects' tables and maps into a Parcel and reads them back, each as one serialized value. */
public class ParcelHelper {

	@SuppressWarnings("unchecked")
	private static <T> T read(Parcel in) {
		// The cast is unchecked here; any type error surfaces at the caller's assignment instead.
		return (T) in.readSerializable();
	}

	public static <T extends Serializable> T readArray(Parcel in) {
		return read(in);
	}

	public static void writeArray(Parcel dest, Serializable[] array) {
		dest.writeSerializable(array);
	}

	public static <V extends Parcelable> Map<Integer, List<V>> readMap(Parcel in, Class<Integer> keyType, Parcelable.Creator<V> creator, boolean nullable) {
		return read(in);
	}

	public static void writeMap(Parcel dest, int flags, Map<Integer, ? extends List<? extends Parcelable>> map) {
		// The map is cast to Serializable, so a map class that does not implement it fails here
		// with ClassCastException before anything is written.
		dest.writeSerializable((Serializable) map);
	}

	public static String[][] readStringTable(Parcel in) {
		return read(in);
	}

	public static void writeStringTable(Parcel dest, String[][] table) {
		dest.writeSerializable(table);
	}

	public static Hashtable<String, String> readStringHashtable(Parcel in, Class<String> keyType, Class<String> valueType) {
		return read(in);
	}

	public static void writeStringHashtable(Parcel dest, int flags, Hashtable<String, String> table) {
		dest.writeSerializable(table);
	}

	public static Hashtable<String, String[][]> readTableHashtable(Parcel in, Class<String> keyType, Class<String> valueType) {
		return read(in);
	}

	public static void writeTableHashtable(Parcel dest, int flags, Hashtable<String, String[][]> table) {
		dest.writeSerializable(table);
	}
}
