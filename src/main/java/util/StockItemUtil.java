package util;

import android.content.Context;

import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;

import app.util.ByteUtil;
import app.util.ConfigLoader;

/** Figures the quote screens derive from a stock item: averages, outer volume, forecast volume, adjusted prices. */
public class StockItemUtil {
	/** Minutes of the trading day, 09:00 to 13:30. */
	private static final int TRADING_MINUTES = 270;

	private static BigDecimal number(String text) {
		try {
			return text == null ? null : new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String twoDecimals(String text) {
		BigDecimal value = number(text);
		return value == null ? text : String.format("%1.2f", value.doubleValue());
	}

	/** Deal average (成均): dealVolume / dealCount with two decimals, "--" without deals, into averagePrice. */
	public static void calcDealAverage(STKItem item) {
		BigDecimal volume = number(item.dealVolume), count = number(item.dealCount);
		if (volume == null || count == null) return;
		item.averagePrice = count.signum() == 0 ? "--" : String.format("%1.2f", volume.doubleValue() / count.doubleValue());
	}

	/** The average price in the item's price format. */
	public static void calcAveragePrice(STKItem item) {
		if (item.averagePrice != null && item.priceFormat != null) item.averagePrice = ByteUtil.formatPrice(item.priceFormat, item.averagePrice);
	}

	public static void calcBuyAverage(STKItem item) {
		item.buyAverage = twoDecimals(item.buyAverage);
	}

	public static void calcSellAverage(STKItem item) {
		item.sellAverage = twoDecimals(item.sellAverage);
	}

	/** Outer volume (外盤): total volume less inner volume. */
	public static void calcOutside(STKItem item) {
		BigDecimal total = number(item.totalVolume), inside = number(item.inside);
		if (total != null && inside != null) item.outside = total.subtract(inside).toPlainString();
	}

	/** Forecast volume (估量): the volume so far scaled to the whole trading day by the time of the last deal. */
	public static void calcForecast(Context context, STKItem item) {
		BigDecimal total = number(item.totalVolume), hour = number(item.hour), minute = number(item.minute);
		if (total == null) return;
		int elapsed = hour == null || minute == null ? TRADING_MINUTES : hour.intValue() * 60 + minute.intValue() - 9 * 60;
		item.forecast = elapsed > 0 && elapsed < TRADING_MINUTES
				? total.multiply(BigDecimal.valueOf(TRADING_MINUTES)).divide(BigDecimal.valueOf(elapsed), 0, java.math.RoundingMode.HALF_UP).toPlainString()
				: total.toPlainString();
	}

	/** Whether the item's prices carry an adjustment factor other than 1. */
	public static boolean isPriceAdjusted(Context context, STKItem item) {
		BigDecimal adjust = number(item.priceAdjust);
		return adjust != null && adjust.compareTo(BigDecimal.ONE) != 0;
	}

	/** The price times the adjustment factor. */
	public static String adjustValue(String priceAdjust, String price) {
		return new BigDecimal(price.trim()).multiply(new BigDecimal(priceAdjust.trim())).toPlainString();
	}

	/** The digits, point and minus sign of a price or volume text ("+12.5" gives "12.5"); "0" when there are none. */
	public static String toNumberString(String text) {
		String digits = text == null ? "" : text.replaceAll("[^0-9.\\-]", "");
		return digits.isEmpty() || digits.equals("-") || digits.equals(".") ? "0" : digits;
	}

	/** The finance list's columns: mode 0 the full list (FINANCE_LIST_MANAGER_DEFAULT_COLUMN), 1 the simple one. */
	public static String[] getColumnNames(Context context, int mode) {
		return ConfigLoader.getProperties(context).getProperty(mode == 0 ? "FINANCE_LIST_MANAGER_DEFAULT_COLUMN"
				: "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE", "").split(",");
	}

	/** The odd-lot row of the tick list (time, price, change, volume), or null while the item has no odd-lot deal. */
	public static String[] getOddLotRow(Context context, STKItem item) {
		if (item == null || item.oddDealPrice == null) return null;
		return new String[] {item.oddHour + ":" + item.oddMinute + ":" + item.oddSecond, item.oddDealPrice, item.oddChangeSum, item.oddTotalVolume};
	}

	// The names the screens call ByteUtil's copy, merge and field lookup by.
	public static void copy(STKItem dst, STKItem src) { ByteUtil.copy(dst, src); }
	public static void copyFields(STKItem dst, STKItem src) { ByteUtil.copy(dst, src); }
	public static void copyInto(STKItem dst, STKItem src) { ByteUtil.copy(dst, src); }
	public static void copyStockItem(STKItem dst, STKItem src) { ByteUtil.copy(dst, src); }
	public static void merge(STKItem dst, STKItem src) { ByteUtil.merge(dst, src); }
	public static void merge(STKItem dst, STKItem src, boolean withNulls) { ByteUtil.merge(dst, src, withNulls); }
	public static void mergeUpdate(STKItem dst, STKItem src, boolean withNulls) { ByteUtil.merge(dst, src, withNulls); }
	public static void updateFrom(STKItem dst, STKItem src, boolean withNulls) { ByteUtil.merge(dst, src, withNulls); }
	public static void updateStockItem(STKItem dst, STKItem src) { ByteUtil.merge(dst, src); }
	public static void update(STKItem dst, STKItem src) { ByteUtil.merge(dst, src); }
	public static String getValue(STKItem item, String fieldName) { return ByteUtil.getFieldValue(item, fieldName); }
}
