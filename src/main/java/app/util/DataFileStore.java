package app.util;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Files the app keeps in its private folder: saved state by name, and the custom stock lists. */
public class DataFileStore {
	private static final String CUSTOM_LIST = "CustomStock.dat";

	/** The file's bytes, or null when there is none. */
	public static byte[] read(Context context, String name) {
		return new File(context.getFilesDir(), name).exists() ? ConfigLoader.readFile(context, name) : null;
	}

	public static void write(Context context, String name, String text) {
		ConfigLoader.saveCachedFile(context, name, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void delete(Context context, String name) {
		new File(context.getFilesDir(), name).delete();
	}

	public static byte[] read(Context context) {
		return read(context, CUSTOM_LIST);
	}

	public static void write(Context context, String text) {
		write(context, CUSTOM_LIST, text);
	}

	public static void clear(Context context) {
		delete(context, CUSTOM_LIST);
	}

	/** The app's last saved state (SAVE_FUNCTION), which crash logs end with; empty when none is saved. */
	public static byte[] readFooter(Context context) {
		byte[] state = read(context, "SAVE_FUNCTION");
		return state != null ? state : new byte[0];
	}
}
