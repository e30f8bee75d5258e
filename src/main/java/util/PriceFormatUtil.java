package util;

import android.content.Context;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import app.util.ByteUtil;
import com.drateto.variable.object.STKItem;

/** Display texts of quote prices and volumes. */
public class PriceFormatUtil {

	private static boolean isNumber(String text) {
		try {
			new BigDecimal(text.trim());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The price as shown, "--" when there is none. */
	public static String formatPrice(String price) {
		return price == null || price.trim().isEmpty() ? "--" : price.trim();
	}

	public static String formatPrice(String productType, String price) {
		return formatPrice(price);
	}

	/** The volume with thousands separators, "--" when there is none. */
	public static String formatVolume(Context context, String productType, String volume) {
		if (volume == null || !isNumber(volume)) {
			return "--";
		}
		return new DecimalFormat("#,##0.##").format(new BigDecimal(volume.trim()));
	}

	/** Shares per volume unit: one for odd lots and shares, a thousand for board lots. */
	public static long getVolumeUnit(String marketType, String volumeUnitType) {
		return "1".equals(volumeUnitType) ? 1 : 1000;
	}

	public static String getVolumeUnitText(Context context, String marketType, String volumeUnitType) {
		return getVolumeUnit(marketType, volumeUnitType) == 1 ? "\u80a1" : "\u5f35";
	}

	/** A price that is not a number (a market order) becomes the limit price on the order's side. */
	public static String buildOrderPrice(STKItem item, String orderPrice, String priceState) {
		if (orderPrice != null && isNumber(orderPrice)) {
			return orderPrice;
		}
		return priceState.endsWith("buy") ? item.limitUpPrice : item.limitDownPrice;
	}

	/** A decimal price as whole part and a fraction of the denominator, e.g. 12.5 over 32 gives "12 16/32". */
	public static String toFraction(Context context, String decimal, String denominator) {
		BigDecimal value = new BigDecimal(decimal.trim());
		BigDecimal whole = new BigDecimal(value.toBigInteger());
		int den = Integer.parseInt(denominator.trim());
		long num = value.subtract(whole).abs().multiply(BigDecimal.valueOf(den)).setScale(0, RoundingMode.HALF_UP)
				.longValue();
		if (num == den) {
			whole = whole.add(BigDecimal.valueOf(value.signum()));
			num = 0;
		}
		String sign = value.signum() < 0 && whole.signum() == 0 ? "-" : "";
		return num == 0 ? whole.toPlainString() : sign + whole.toPlainString() + " " + num + "/" + den;
	}

	public static String format(String marketType, String price) { return formatPrice(marketType, price); }
	public static void mergeItem(STKItem dst, STKItem src) { ByteUtil.merge(dst, src); }
	public static int getColorByPrice(String referencePrice, String price) { return ByteUtil.getChangeColor(referencePrice, price); }
}
