package app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.net.ByteCodec;

/** The app's settings and texts: assets/config.properties, overlaid by the chosen securities firm's config_CODE.properties. */
public class ConfigLoader {
	private static Properties properties;
	private static String securitiesCode;
	private static final Map<String, Properties> securitiesConfigs = new HashMap<>();

	public static synchronized Properties getProperties(Context context) {
		if (properties == null) {
			properties = new Properties();
			byte[] data = readFile(context, "config.properties");
			if (data != null) {
				try {
					properties.load(new InputStreamReader(new java.io.ByteArrayInputStream(data), StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			if (securitiesCode != null) properties.putAll(getSecuritiesConfig(context, securitiesCode));
		}
		return properties;
	}

	/** Selects the securities firm whose settings overlay the app's from now on. */
	public static Properties load(Context context, String code) {
		securitiesCode = code;
		reset();
		return getProperties(context);
	}

	public static synchronized Properties getSecuritiesConfig(Context context, String code) {
		Properties config = securitiesConfigs.get(code);
		if (config == null) {
			config = new Properties();
			byte[] data = readFile(context, "config_" + code + ".properties");
			if (data != null) {
				try {
					config.load(new InputStreamReader(new java.io.ByteArrayInputStream(data), StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			securitiesConfigs.put(code, config);
		}
		return config;
	}

	/** Drops the loaded settings; the next read loads them again. */
	public static synchronized void reset() {
		properties = null;
	}

	/** A file the app saved (files dir), else the one it ships with (assets); null when neither exists. */
	public static byte[] readFile(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		try (InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public static void saveCachedFile(Context context, String name, byte[] data) {
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
			out.write(data);
		} catch (IOException e) {
			android.util.Log.e("ConfigLoader", "save " + name, e);
		}
	}

	/** Puts a stock code first in the remembered search records, at most ten. */
	public static void saveSearchRecord(Context context, String code) {
		String records = "," + context.getSharedPreferences("SearchRecord", Context.MODE_PRIVATE).getString("codes", "") + ",";
		records = code + records.replace("," + code + ",", ",");
		String[] codes = records.split(",");
		StringBuilder kept = new StringBuilder();
		for (int i = 0; i < codes.length && i < 10; i++) {
			if (codes[i].isEmpty()) continue;
			if (kept.length() > 0) kept.append(',');
			kept.append(codes[i]);
		}
		context.getSharedPreferences("SearchRecord", Context.MODE_PRIVATE).edit().putString("codes", kept.toString()).apply();
	}

	/** The file that keeps a product's custom lists. */
	public static String getStorageName(String productId) {
		return productId + "_CustomList";
	}

	public static String getCurrentDate() {
		return getCurrentDate("yyyyMMdd");
	}

	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** Whether screenshots may be shared (SCREEN_SHOT_SHARE=Y). */
	public static boolean isShareEnabled(Context context) {
		return "Y".equals(getProperties(context).getProperty("SCREEN_SHOT_SHARE", "N"));
	}

	/** Whether screens mark their views for tests and traces (DEBUG_MODE=Y). */
	public static boolean isDebugMode(Context context) {
		return "Y".equals(getProperties(context).getProperty("DEBUG_MODE", "N"));
	}

	/** Whether this build is the overseas version (OVERSEAS_VERSION=Y in the loaded settings). */
	public static boolean isOverseasVersion() {
		return properties != null && "Y".equals(properties.getProperty("OVERSEAS_VERSION", "N"));
	}

	/** Names each view under root by its screen's tag and its id, as its content description. */
	public static void tagView(String tag, View root) {
		if (root.getId() != View.NO_ID && root.getContentDescription() == null) {
			try {
				root.setContentDescription(tag + ":" + root.getResources().getResourceEntryName(root.getId()));
			} catch (android.content.res.Resources.NotFoundException e) {
				root.setContentDescription(tag + ":" + root.getId());
			}
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) tagView(tag, group.getChildAt(i));
		}
	}

	/** Takes a closed popup's view off its parent so the next popup can use it. */
	public static void releaseView(Context context, View view) {
		if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
	}

	/** Format "01" groups an integer's thousands; a value that is no number gives "--". */
	public static String formatValue(String format, String value) {
		try {
			return "01".equals(format) ? new DecimalFormat("#,##0").format(Long.parseLong(value.trim())) : value;
		} catch (NumberFormatException e) {
			return "--";
		}
	}

	public static String[] getHoldingCodes(Context context) {
		return getProperties(context).getProperty("INVEST_HOLDING_CODE", "").split(",");
	}

	public static String[] getClosedCodes(Context context) {
		return getProperties(context).getProperty("INVEST_CLOSED_CODE", "").split(",");
	}

	public static String[] loadRealizeColumns(Context context) {
		return getProperties(context).getProperty("REALIZE_COLUMN_CODE", "").split(",");
	}

	public static String[] getUnrealizeColumns(Context context) {
		return getProperties(context).getProperty("UNREALIZE_COLUMN_CODE", "").split(",");
	}

	/** Unpacks a zip file into a folder. */
	public static void unzip(String zipPath, String folder) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
			byte[] buffer = new byte[8192];
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
				}
			}
		}
	}
	/** Whether voice input is offered under the charge mode in force (SPEECH_TO_TEXT_<charge code>=Y, else SPEECH_TO_TEXT=Y). */
	public static boolean isSpeechSupported(Context context, String chargeCode) {
		Properties p = getProperties(context);
		return "Y".equals(p.getProperty("SPEECH_TO_TEXT_" + chargeCode, p.getProperty("SPEECH_TO_TEXT", "N")));
	}

	/**
	 * The function ids a product offers, from the most to the least specific key of the settings:
	 * market_category_code_FUNCTIONS, _category_code_FUNCTIONS, market_category_FUNCTIONS, _category_FUNCTIONS,
	 * market_FUNCTIONS, FUNCTIONS; null when none is set.
	 */
	public static String[] getStockFunctions(Context context, String category, String market, String code) {
		Properties p = getProperties(context);
		for (String key : new String[] {market + "_" + category + "_" + code, "_" + category + "_" + code, market + "_" + category,
				"_" + category, market, ""}) {
			String functions = p.getProperty(key.isEmpty() ? "FUNCTIONS" : key + "_FUNCTIONS");
			if (functions != null) return functions.split(",");
		}
		return null;
	}

	/** Whether the products of a market and category offer the function. */
	public static boolean isProductSupported(Context context, String market, String category, String function) {
		String[] functions = getStockFunctions(context, category, market, null);
		return functions != null && java.util.Arrays.asList(functions).contains(function);
	}
	/** A reply's body: inflated when it is zlib-compressed (first byte 0x78), else as it came. */
	public static byte[] unpack(byte[] data) {
		return data != null && data.length > 1 && data[0] == 0x78 ? ByteCodec.inflate(data) : data;
	}

	/** Whether the item's prices are shown in its own price format. */
	public static boolean usePriceFormat(Context context, STKItem item) {
		return item.priceFormat != null && !item.priceFormat.trim().isEmpty();
	}

	/** Whether the market is open now: Monday to Friday, 09:00 to 13:30. */
	public static boolean isTradingTime(Context context, STKItem item) {
		java.util.Calendar now = java.util.Calendar.getInstance();
		int day = now.get(java.util.Calendar.DAY_OF_WEEK), minute = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
		return day != java.util.Calendar.SATURDAY && day != java.util.Calendar.SUNDAY && minute >= 9 * 60 && minute <= 13 * 60 + 30;
	}
}
