/*
 * Each method passes its arguments unchanged to PriceFormatUtil or ByteUtil and returns that
 * result, so the class keeps no state and behaves exactly as those calls do.
 */
package app.util;

import android.content.Context;

import com.drateto.variable.object.STKItem;

import util.PriceFormatUtil;

/** PriceFormatUtil's and ByteUtil's number texts and colours under the names some screens call them by. */
public class NumberUtil {
	public static String formatPrice(String productType, String price) { return PriceFormatUtil.formatPrice(productType, price); }
	/**
	 * With an item and a price state the text comes from buildOrderPrice, not from the
	 * two-argument formatPrice above.
	 */
	public static String formatPrice(STKItem item, String price, String priceState) { return PriceFormatUtil.buildOrderPrice(item, price, priceState); }
	public static String formatVolume(Context context, String productType, String volume) { return PriceFormatUtil.formatVolume(context, productType, volume); }
	/**
	 * This goes to formatVolume, so it gives the same text as formatVolume for the same arguments.
	 */
	public static String formatNumber(Context context, String productType, String volume) { return PriceFormatUtil.formatVolume(context, productType, volume); }
	public static long getVolumeUnit(String marketType, String unitType) { return PriceFormatUtil.getVolumeUnit(marketType, unitType); }
	public static String getVolumeUnitText(Context context, String marketType, String unitType) { return PriceFormatUtil.getVolumeUnitText(context, marketType, unitType); }
	public static int getUpDownColor(String base, String value) { return ByteUtil.getChangeColor(base, value); }
	public static int compareColor(String base, String value) { return ByteUtil.getChangeColor(base, value); }
	public static int getPriceColor(String base, String value) { return ByteUtil.getChangeColor(base, value); }
	/**
	 * The ints become decimal strings first, so 5 and -3 are compared as "5" and "-3", just as the
	 * string colour methods compare them.
	 */
	public static int getValueColor(int base, int value) { return ByteUtil.getChangeColor(String.valueOf(base), String.valueOf(value)); }
}
