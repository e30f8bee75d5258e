package storage;

import android.content.Context;

/** FileStorage under the name some screens use. */
public class DataStorage extends FileStorage {
	public static byte[] load(Context context, String name) { return read(context, name); }
	public static void save(Context context, String name, byte[] data) { write(context, name, data); }
}
