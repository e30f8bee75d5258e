package app.util;

import android.content.Context;
import android.os.Bundle;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import theme.SkinMode;
import theme.ThemeColors2;

/** Reply texts from bytes, up/down colours, and field-wise copies of quote items. */
public class ByteUtil {

	public static final int UP_COLOR = 0xFFFF3B3B;
	public static final int DOWN_COLOR = 0xFF1DB954;
	public static final int FLAT_COLOR = 0xFFFFFFFF;

	/** The UTF-8 text of a reply; null stays null. */
	public static String bytesToString(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	public static byte[] stringToBytes(String text) {
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	/** Red above the base value, green below it, white at it or when either is not a number. */
	public static int getChangeColor(String base, String value) {
		try {
			int c = new BigDecimal(value.trim()).compareTo(new BigDecimal(base.trim()));
			return c > 0 ? UP_COLOR : c < 0 ? DOWN_COLOR : FLAT_COLOR;
		} catch (RuntimeException e) {
			return FLAT_COLOR;
		}
	}

	/** The colour of a rise (sign above 0), a fall (below 0) or no change for words on the skin's page: the white skin's own up, down or flat colour, else the one given. */
	public static int skinColor(int sign, int color) {
		if (AppConfig.getSkinMode() != SkinMode.WHITE) {
			return color;
		}
		return SkinUtility.getSkinColor(sign > 0 ? ThemeColors2.UP_COLOR : sign < 0 ? ThemeColors2.DOWN_COLOR : ThemeColors2.FLAT_COLOR);
	}

	/** The price with as many decimals as priceFormat gives; text that is not a number stays as it is. */
	public static String formatPrice(String priceFormat, String price) {
		try {
			return new BigDecimal(price.trim()).setScale(Integer.parseInt(priceFormat.trim()), RoundingMode.HALF_UP)
					.toPlainString();
		} catch (RuntimeException e) {
			return price;
		}
	}

	/** Copies every field of src into dst. */
	public static void copy(STKItem dst, STKItem src) {
		merge(dst, src, true);
	}

	/** Copies the fields that src holds (not null) into dst, keeping the others. */
	public static void merge(STKItem dst, STKItem src) {
		merge(dst, src, false);
	}

	public static void merge(STKItem dst, STKItem src, boolean withNulls) {
		if (dst == null || src == null) {
			return;
		}
		for (Field f : STKItem.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
				continue;
			}
			try {
				Object v = f.get(src);
				if (v != null || withNulls || f.getType().isPrimitive()) {
					f.set(dst, v);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The text of the named field, or null when the item has no such field or it is empty. */
	public static String getFieldValue(STKItem item, String fieldName) {
		try {
			Object v = STKItem.class.getField(fieldName).get(item);
			return v == null ? null : String.valueOf(v);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** Trims the padding of the item's text fields. */
	public static void normalize(STKItem item) {
		for (Field f : STKItem.class.getFields()) {
			if (f.getType() != String.class || Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				String v = (String) f.get(item);
				if (v != null) {
					f.set(item, v.trim());
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Keeps a pushed price as the item's "I_E3" extra. */
	public static void putPrice(Bundle extraData, String price) {
		if (extraData != null) {
			extraData.putString("I_E3", price);
		}
	}

	/** The list column settings' slots: shown and hidden columns of the multiple and the easy list mode. */
	private static final String[] COLUMN_SLOTS = {"_ColumnSetting_MutipleMode", "_ColumnSetting_EasyMode",
			"_ColumnSetting_MutipleMode_Hide", "_ColumnSetting_EasyMode_Hide"};

	public static void saveColumnSetting(Context context, int slot, String columns) {
		PrefUtil.putString(context, AppConfig.keyPrefix + COLUMN_SLOTS[slot], columns);
	}

	/** The slots' columns while none are kept: the config's defaults of each mode. */
	private static final String[] COLUMN_DEFAULTS = {"FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE",
			"FINANCE_LIST_MANAGER_DEFAULT_COLUMN_HIDE", "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE_HIDE"};

	/**
	 * The names of the columns kept in the slot, which keeps them as places in the master order
	 * FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT ("0,2"); the mode's default columns while none are kept.
	 */
	public static String[] loadColumnSetting(Context context, int slot) {
		java.util.Properties properties = ConfigLoader.getProperties(context);
		String columns = PrefUtil.getString(context, AppConfig.keyPrefix + COLUMN_SLOTS[slot]);
		if (columns == null) {
			return properties.getProperty(COLUMN_DEFAULTS[slot], "").split(",");
		}
		if (columns.isEmpty()) {
			return new String[0];
		}
		String[] order = properties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
		String[] names = columns.split(",");
		for (int i = 0; i < names.length; i++) {
			names[i] = order[Integer.parseInt(names[i].trim())];
		}
		return names;
	}

	// The same under the names that the screens call them by.
	public static String decode(byte[] bytes) { return bytesToString(bytes); }
	public static String decodeString(byte[] bytes) { return bytesToString(bytes); }
	public static String readString(byte[] bytes) { return bytesToString(bytes); }
	public static String toText(byte[] bytes) { return bytesToString(bytes); }
	public static void decode(STKItem item) { normalize(item); }
	public static void prepare(STKItem item) { normalize(item); }
	public static void mergeUpdate(STKItem dst, STKItem src) { merge(dst, src); }
	public static void copyStockItem(STKItem dst, STKItem src, boolean withNulls) { merge(dst, src, withNulls); }
	public static String bytesToString(String text) { return text; }
}
