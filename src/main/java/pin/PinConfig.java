package pin;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import okhttp3.CertificatePinner;

/** Certificate pins per host, read from files/pins.txt (lines host=pin,pin) that the trade files bring. */
public class PinConfig {
	private static final Map<String, String[]> pins = new HashMap<>();

	public static void init(Context context) {
		refresh(context);
	}

	/** Reads the pins again, after the trade files were unpacked. */
	public static synchronized void refresh(Context context) {
		pins.clear();
		File file = new File(context.getFilesDir(), "pins.txt");
		if (!file.exists())
			return;
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int eq = line.indexOf('=');
				if (eq > 0)
					pins.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim().split("\\s*,\\s*"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String host(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		return host == null ? "" : host;
	}

	public static synchronized boolean isPinned(String url) {
		return pins.containsKey(host(url));
	}

	/** A pinner for the url's host; each pin gets the prefix, e.g. "sha256/". */
	public static synchronized CertificatePinner createPinner(String url, String prefix) {
		String host = host(url);
		CertificatePinner.Builder builder = new CertificatePinner.Builder();
		String[] hostPins = pins.get(host);
		if (hostPins != null)
			for (String pin : hostPins)
				builder.add(host, pin.startsWith(prefix) ? pin : prefix + pin);
		return builder.build();
	}

	/** Logs a failed request to a pinned host; null means the request went through. */
	public static void reportResult(String url, Exception error) {
		if (error != null && isPinned(url))
			android.util.Log.w("PinConfig", "request to pinned host " + host(url) + " failed", error);
	}
}
