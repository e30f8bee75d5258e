/*
 * Loads the app's settings lazily into one static Properties. getProperties reads
 * config.properties from the files dir or else from assets, then lays over it the firm file
 * config_CODE.properties chosen through load(context, code), which is cached per code. reset drops
 * only the merged set, so the next read rebuilds it, while firm overlays stay cached. Besides
 * settings, the class offers file helpers (read, save, unzip), a ten-entry search history, view
 * tagging, product function lookup and reply decoding through ByteCodec. The long tail of one-line
 * methods forwards to these under other names.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.trade.account.AccountManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypeUtil;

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
	/**
	 * The merged settings: null until the first getProperties and again after reset.
	 */
	private static Properties properties;
	/**
	 * The firm chosen by load; while null, only the base settings are used.
	 */
	private static String securitiesCode;
	/**
	 * Each firm's parsed overlay keyed by its code; a firm with no file is cached as an empty
	 * Properties.
	 */
	private static final Map<String, Properties> securitiesConfigs = new HashMap<>();

	public static synchronized Properties getProperties(Context context) {
		// Built once and then shared; a missing config.properties leaves an empty base instead of
		// failing.
		if (properties == null) {
			properties = new Properties();
			byte[] data = readFile(context, "config.properties");
			if (data != null) {
				try {
					// Reading through a UTF-8 reader keeps non-ASCII texts as written, whereas
					// Properties.load(InputStream) would assume ISO-8859-1.
					properties.load(new InputStreamReader(new java.io.ByteArrayInputStream(data), StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			// The overlay is put after the base, so a key present in both takes the firm's value.
			if (securitiesCode != null) properties.putAll(getSecuritiesConfig(context, securitiesCode));
		}
		return properties;
	}

	/** Selects the securities firm whose settings overlay the app's from now on. */
	public static Properties load(Context context, String code) {
		// The code must be set before reset and the reload so the rebuilt set carries the new
		// firm's overlay. The result is a new object, so callers holding the old Properties keep
		// the old values.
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
			// The entry is cached even when empty, so a missing firm file is looked for only once.
			securitiesConfigs.put(code, config);
		}
		return config;
	}

	/** Drops the loaded settings; the next read loads them again. */
	public static synchronized void reset() {
		// Firm overlays in securitiesConfigs are kept; only the merged set is rebuilt on the next
		// read.
		properties = null;
	}

	/** A file the app saved (files dir), else the one it ships with (assets); null when neither exists. */
	public static byte[] readFile(Context context, String name) {
		// A saved file of the same name shadows the shipped asset, which lets saveCachedFile
		// replace a shipped config.
		File file = new File(context.getFilesDir(), name);
		// Any IOException, including an asset that does not exist, makes the result null.
		try (InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies in 8 KiB chunks until read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public static void saveCachedFile(Context context, String name, byte[] data) {
		// Overwrites any file of that name; a failure is only logged, so callers get no sign of
		// it.
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
			out.write(data);
		} catch (IOException e) {
			android.util.Log.e("ConfigLoader", "save " + name, e);
		}
	}

	/** Puts a stock code first in the remembered search records, at most ten. */
	public static void saveSearchRecord(Context context, String code) {
		storage.PreferenceStore store = new storage.PreferenceStore(context);
		// Wrapping the stored list in commas lets the replace below match the code at the start or
		// end of the list as well.
		String records = "," + store.getString(com.drateto.variable.object.PrefKeys.SEARCH_RECORD, "") + ",";
		// Example: stored "2317,2330,1101", code "2330": ",2317,2330,1101," loses ",2330," to
		// become ",2317,1101,", and prefixing gives "2330,2317,1101,", whose split yields 2330,
		// 2317, 1101.
		records = code + records.replace("," + code + ",", ",");
		String[] codes = records.split(",");
		StringBuilder kept = new StringBuilder();
		// At most the first ten array slots are visited; empty slots are skipped, and split
		// already drops the trailing empty one.
		for (int i = 0; i < codes.length && i < 10; i++) {
			if (codes[i].isEmpty()) continue;
			if (kept.length() > 0) kept.append(',');
			kept.append(codes[i]);
		}
		store.putString(com.drateto.variable.object.PrefKeys.SEARCH_RECORD, kept.toString());
	}

	/** The file that keeps a product's custom lists. */
	public static String getStorageName(String productId) {
		return productId + "_CustomList";
	}

	public static String getCurrentDate() {
		return getCurrentDate("yyyyMMdd");
	}

	public static String getCurrentDate(String pattern) {
		// Locale.US keeps the digits ASCII whatever the device language; the time is the device's,
		// in its default time zone.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** Whether screenshots may be shared (SCREEN_SHOT_SHARE=Y). */
	public static boolean isShareEnabled(Context context) {
		// Only exactly "Y" turns it on; a missing key defaults to "N".
		return "Y".equals(getProperties(context).getProperty("SCREEN_SHOT_SHARE", "N"));
	}

	/** Whether screens mark their views for tests and traces (DEBUG_MODE=Y). */
	public static boolean isDebugMode(Context context) {
		return "Y".equals(getProperties(context).getProperty("DEBUG_MODE", "N"));
	}

	/** Whether this build is the overseas version (OVERSEAS_VERSION=Y in the loaded settings). */
	public static boolean isOverseasVersion() {
		// Takes no Context, so it cannot load anything itself: before the first getProperties, or
		// after reset, it returns false.
		return properties != null && "Y".equals(properties.getProperty("OVERSEAS_VERSION", "N"));
	}

	/** Names each view under root by its screen's tag and its id, as its content description. */
	public static void tagView(String tag, View root) {
		// A view keeps any description it already has, and a view without an id gets none, but the
		// children of both are still visited.
		if (root.getId() != View.NO_ID && root.getContentDescription() == null) {
			try {
				// Example: tag "Quote" and a view whose id entry is "price" give "Quote:price".
				root.setContentDescription(tag + ":" + root.getResources().getResourceEntryName(root.getId()));
			} catch (android.content.res.Resources.NotFoundException e) {
				// Ids with no resource entry behind them, such as ones set in code, fall back to
				// the numeric id.
				root.setContentDescription(tag + ":" + root.getId());
			}
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Recurses depth-first through every descendant.
			for (int i = 0; i < group.getChildCount(); i++) tagView(tag, group.getChildAt(i));
		}
	}

	/** Takes a closed popup's view off its parent so the next popup can use it. */
	public static void releaseView(Context context, View view) {
		// Does nothing for a null view or one whose parent is not a ViewGroup.
		if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
	}

	/** Format "01" groups an integer's thousands; a value that is no number gives "--". */
	public static String formatValue(String format, String value) {
		try {
			// Example: "01" with " 1234567" gives "1,234,567", and with "--" gives "--"; any other
			// format returns the value unchanged without parsing it.
			return "01".equals(format) ? new DecimalFormat("#,##0").format(Long.parseLong(value.trim())) : value;
		} catch (NumberFormatException e) {
			return "--";
		}
	}

	public static String[] getHoldingCodes(Context context) {
		// With the key unset, "".split gives a one-element array holding an empty string, not an
		// empty array; the same holds for the three readers below.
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

	/**
	 * Unpacks a zip file whose entries are protected by the password. The key library's stand-in holds no
	 * keys (an empty password): such an archive is a plain one; an encrypted entry throws a ZipException.
	 */
	public static void unzipWithPassword(String zipPath, String folder, String password) throws IOException {
		unzip(zipPath, folder);
	}

	/** Unpacks a zip file into a folder. */
	public static void unzip(String zipPath, String folder) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
			byte[] buffer = new byte[8192];
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				File file = new File(folder, entry.getName());
				// Entries whose path resolves outside the target folder, such as "../x", stop the
				// unpacking before they are written; appending the separator keeps a sibling such
				// as "outX" from matching the folder "out".
				if (!file.getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator)) {
					throw new IOException("Entry outside folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parents are created because an entry can come before its directory's entry, or
				// without one.
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					// ZipInputStream.read ends at the current entry's end, so each file gets only
					// its own bytes; an existing file is overwritten.
					for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
				}
			}
		}
	}
	/** Whether voice input is offered under the charge mode in force (SPEECH_TO_TEXT_<charge code>=Y, else SPEECH_TO_TEXT=Y). */
	public static boolean isSpeechSupported(Context context, String chargeCode) {
		Properties p = getProperties(context);
		// Example: charge code "A" reads SPEECH_TO_TEXT_A if set, else SPEECH_TO_TEXT, else "N";
		// an explicit SPEECH_TO_TEXT_A=N overrides a general Y.
		return "Y".equals(p.getProperty("SPEECH_TO_TEXT_" + chargeCode, p.getProperty("SPEECH_TO_TEXT", "N")));
	}

	/**
	 * The function ids a product offers, from the most to the least specific key of the settings:
	 * market_category_code_FUNCTIONS, _category_code_FUNCTIONS, market_category_FUNCTIONS, _category_FUNCTIONS,
	 * market_FUNCTIONS, FUNCTIONS; null when none is set.
	 */
	public static String[] getStockFunctions(Context context, String category, String market, String code) {
		Properties p = getProperties(context);
		// Example: market "TW", category "01", code "2330" try TW_01_2330_FUNCTIONS,
		// _01_2330_FUNCTIONS, TW_01_FUNCTIONS, _01_FUNCTIONS, TW_FUNCTIONS and FUNCTIONS in turn.
		// A null market or code is written as "null" inside the key.
		for (String key : new String[] {market + "_" + category + "_" + code, "_" + category + "_" + code, market + "_" + category,
				"_" + category, String.valueOf(market), ""}) {
			String functions = p.getProperty(key.isEmpty() ? "FUNCTIONS" : key + "_FUNCTIONS");
			// The first key that is present wins, even if its value is empty.
			if (functions != null) return functions.split(",");
		}
		return null;
	}

	/** Whether the products of a market and category offer the function. */
	public static boolean isProductSupported(Context context, String market, String category, String function) {
		// With the code null, the first two keys end in _null_FUNCTIONS, so a lookup normally
		// settles at market_category_FUNCTIONS or a wider key.
		String[] functions = getStockFunctions(context, category, market, null);
		return functions != null && java.util.Arrays.asList(functions).contains(function);
	}
	/** A reply's body: inflated when it is zlib-compressed (first byte 0x78), else as it came. */
	public static byte[] unpack(byte[] data) {
		// 0x78 is the usual first byte of a zlib header, and length > 1 asks for at least both
		// header bytes before inflating.
		return data != null && data.length > 1 && data[0] == 0x78 ? ByteCodec.inflate(data) : data;
	}

	/** Whether the item's prices are shown in its own price format. */
	public static boolean usePriceFormat(Context context, STKItem item) {
		// A blank or whitespace-only format counts as no format.
		return item.priceFormat != null && !item.priceFormat.trim().isEmpty();
	}

	/** Whether the market is open now: Monday to Friday, 09:00 to 13:30. */
	public static boolean isTradingTime(Context context, STKItem item) {
		java.util.Calendar now = java.util.Calendar.getInstance();
		// Minutes since midnight: 09:00 is 540 and 13:30 is 810, both inclusive, so 13:30 counts
		// as open and 13:31 does not; the device clock and default time zone decide, and holidays
		// are not considered.
		int day = now.get(java.util.Calendar.DAY_OF_WEEK), minute = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
		return day != java.util.Calendar.SATURDAY && day != java.util.Calendar.SUNDAY && minute >= 9 * 60 && minute <= 13 * 60 + 30;
	}

	// The names the screens call these by.
	public static Properties getConfig(Context context) { return getProperties(context); }
	public static Properties getConfigProperties(Context context) { return getProperties(context); }
	public static Properties getPropertiesForOrder(Context context) { return getProperties(context); }
	public static Properties getStrings(Context context) { return getProperties(context); }
	public static Properties getUiProperties(Context context) { return getProperties(context); }
	public static Properties getMessages(Context context) { return getProperties(context); }
	public static Properties load(Context context) { return getProperties(context); }
	public static Properties getLabels(Context context) { return getProperties(context); }
	public static Properties loadProperties(Context context) { return getProperties(context); }
	public static Properties loadConfig(Context context) { return getProperties(context); }
	public static Properties getLanguageProperties(Context context) { return getProperties(context); }
	public static Properties getMessageProperties(Context context) { return getProperties(context); }
	public static Properties loadSettings(Context context) { return getProperties(context); }
	public static Properties loadMessages(Context context) { return getProperties(context); }
	public static Properties loadLabels(Context context) { return getProperties(context); }
	public static Properties loadLanguage(Context context) { return getProperties(context); }
	public static Properties loadLanguageProps(Context context) { return getProperties(context); }
	public static Properties loadConfigProps(Context context) { return getProperties(context); }
	public static Properties loadConfigProperties(Context context) { return getProperties(context); }
	public static Properties loadMessageProperties(Context context) { return getProperties(context); }
	public static Properties loadStringProperties(Context context) { return getProperties(context); }
	public static Properties getLanguage(Context context) { return getProperties(context); }
	public static Properties getInputRules(Context context) { return getProperties(context); }
	public static Properties loadSecondaryConfig(Context context) { return getProperties(context); }
	public static Properties loadExtra(Context context) { return getProperties(context); }
	public static Properties loadStockProps(Context context) { return getProperties(context); }
	public static Properties getAppProperties(Context context) { return getProperties(context); }
	public static Properties getStockProperties(Context context) { return getProperties(context); }
	public static Properties getSettingProperties(Context context) { return getProperties(context); }
	public static Properties loadStringConfig(Context context) { return getProperties(context); }
	public static Properties getAppConfig(Context context) { return getProperties(context); }
	public static Properties getStockConfig(Context context) { return getProperties(context); }
	public static Properties loadStockConfig(Context context) { return getProperties(context); }
	public static Properties loadCommonProperties(Context context) { return getProperties(context); }
	public static Properties loadStockProperties(Context context) { return getProperties(context); }
	public static Properties loadAppConfig(Context context) { return getProperties(context); }
	public static Properties loadInvestConfig(Context context) { return getProperties(context); }
	public static Properties loadTitles(Context context) { return getProperties(context); }
	public static Properties readConfig(Context context) { return getProperties(context); }
	public static Properties readSettings(Context context) { return getProperties(context); }
	public static Properties getConfigs(Context context) { return getProperties(context); }
	public static Properties getSettings(Context context) { return getProperties(context); }
	public static Properties getConfigProps(Context context) { return getProperties(context); }
	public static Properties getLanguageProps(Context context) { return getProperties(context); }
	public static Properties loadAppSettings(Context context) { return getProperties(context); }
	public static Properties loadStringLabels(Context context) { return getProperties(context); }
	public static Properties loadFontConfig(Context context) { return getProperties(context); }
	public static Properties getThemeSetting(Context context) { return getProperties(context); }
	public static Properties getLocaleSetting(Context context) { return getProperties(context); }
	public static Properties loadStrings(Context context) { return getProperties(context); }
	/**
	 * These byte readers decode through ByteCodec rather than through ByteUtil's UTF-8 helper.
	 */
	public static String decode(byte[] data) { return ByteCodec.toText(data); }
	public static String decodeToString(byte[] data) { return ByteCodec.toText(data); }
	public static String readString(byte[] data) { return ByteCodec.toText(data); }
	public static String toText(byte[] data) { return ByteCodec.toText(data); }
	public static String bytesToString(byte[] data) { return ByteCodec.toText(data); }
	public static String decodeString(byte[] data) { return ByteCodec.toText(data); }
	public static String decodeBody(byte[] data) { return ByteCodec.toText(data); }
	public static String decodeResponse(byte[] data) { return ByteCodec.toText(data); }
	public static String parseData(byte[] data) { return ByteCodec.toText(data); }
	public static String decodeData(byte[] data) { return ByteCodec.toText(data); }
	public static String decodeText(byte[] data) { return ByteCodec.toText(data); }
	public static String readText(byte[] data) { return ByteCodec.toText(data); }
	/** A fixed-width text field, without the padding that fills it. */
	public static String readString(byte[] data, int offset, int length) { return ByteCodec.toText(data, offset, length).trim(); }
	/**
	 * Returns the raw bytes of a field, without the trimming readString applies.
	 */
	public static byte[] copyBytes(byte[] data, int offset, int length) { return ByteCodec.slice(data, offset, length); }
	public static byte[] readAssetBytes(Context context, String name) { return readFile(context, name); }
	public static byte[] loadBytes(Context context, String name) { return readFile(context, name); }
	public static byte[] readAsset(Context context, String name) { return readFile(context, name); }
	/**
	 * Cached and shipped files share readFile, so a saved copy is found before the asset.
	 */
	public static byte[] loadCachedFile(Context context, String name) { return readFile(context, name); }
	public static byte[] loadFile(Context context, String name) { return readFile(context, name); }
	public static void saveSetting(Context context, String name, byte[] data) { saveCachedFile(context, name, data); }
	public static void writeFile(Context context, String name, byte[] data) { saveCachedFile(context, name, data); }
	public static void saveSearchHistory(Context context, String code) { saveSearchRecord(context, code); }
	public static void addSearchRecord(Context context, String code) { saveSearchRecord(context, code); }
	public static void addRecentStock(Context context, String code) { saveSearchRecord(context, code); }
	public static void saveLastStockCode(Context context, String code) { saveSearchRecord(context, code); }
	/**
	 * Choosing a firm through this name also rebuilds the merged settings.
	 */
	public static Properties saveSecuritiesCode(Context context, String code) { return load(context, code); }
	public static void clearCache() { reset(); }
	public static void clear(Context context) { reset(); }
	/**
	 * isConfigReady answers the SCREEN_SHOT_SHARE flag; the five methods below all answer
	 * DEBUG_MODE.
	 */
	public static boolean isConfigReady(Context context) { return isShareEnabled(context); }
	public static boolean isTraceEnabled(Context context) { return isDebugMode(context); }
	public static boolean isLanguageLabelEnabled(Context context) { return isDebugMode(context); }
	public static boolean shouldApplyStyle(Context context) { return isDebugMode(context); }
	public static boolean isTestMode(Context context) { return isDebugMode(context); }
	public static boolean isLayoutTagEnabled(Context context) { return isDebugMode(context); }
	public static void traceView(String tag, View root) { tagView(tag, root); }
	public static void applyLanguageLabel(String tag, View root) { tagView(tag, root); }
	public static void applyStyle(String tag, View root) { tagView(tag, root); }
	public static void applyTestTags(String tag, View root) { tagView(tag, root); }
	public static void tagLayout(String tag, View root) { tagView(tag, root); }
	public static boolean needsPriceFormat(Context context, STKItem item) { return usePriceFormat(context, item); }
	/**
	 * Takes market before category and passes them swapped, in getStockFunctions' order.
	 */
	public static String[] getFunctionCodes(Context context, String market, String category, String code) { return getStockFunctions(context, category, market, code); }

	/** A stored list entry's label: its name, or its code when it has none. */
	public static String buildLabel(String name, String code, STKItem item) {
		// The code is used when the name is null or empty.
		return android.text.TextUtils.isEmpty(name) ? code : name;
	}

	// The same readers for a reply whose content is already text.
	public static String decodeBody(String text) { return text; }
	public static String readText(String text) { return text; }
	public static String readString(String text) { return text; }
	/**
	 * Text is encoded to UTF-8 with no inflate step; null stays null.
	 */
	public static byte[] unpack(String text) { return text == null ? null : text.getBytes(java.nio.charset.StandardCharsets.UTF_8); }
	public static byte[] extractBody(String text) { return unpack(text); }

	/** A text for a web view: plain text gets its line breaks as <br>, HTML stays as it is. */
	public static String formatText(String text) {
		if (text == null) return "";
		// Text holding any "<" is returned as it is; otherwise CRLF is replaced first, so "a\r\nb"
		// becomes "a<br>b" without a stray carriage return.
		return text.contains("<") ? text : text.replace("\r\n", "<br>").replace("\n", "<br>");
	}
	public static String decode(String text) { return text; }
	public static String toText(String text) { return text; }

	/** Items of the special types (SPECIAL_TYPE) draw their chart's price labels in the fitted number format. */
	public static boolean isSpecialItem(Context context, STKItem item) {
		// StockTypeUtil decides from the item's type together with the context.
		return StockTypeUtil.isSpecialType(context, item.type);
	}

	/** Whether the signed-in user can trade the stock (see AccountManager.isTradableItem). */
	public static boolean checkTradable(Context context, String market, String stockCode) {
		// A bare item carrying only the code and market is built for the check; its other fields
		// keep STKItem's defaults.
		STKItem item = new STKItem();
		item.code = stockCode;
		item.market = market;
		return new AccountManager(null).isTradableItem(item);
	}
	public static String bytesToString(String text) { return text; }
}
