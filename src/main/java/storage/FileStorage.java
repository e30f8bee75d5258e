package storage;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** Named byte files in the app's private files folder. */
public class FileStorage {
	/** The app's R.bool.encrypt setting, kept for the stores that read it. */
	public static boolean encrypt;

	public static void init(Context context, boolean encrypt) {
		FileStorage.encrypt = encrypt;
	}

	/** The file's bytes, or null when there is no such file. */
	public static byte[] read(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		try {
			return file.exists() ? Files.readAllBytes(file.toPath()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public static void write(Context context, String name, byte[] data) {
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
			out.write(data);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + name, e);
		}
	}
}
