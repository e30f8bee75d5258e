package com.drateto.variable.object;

import android.content.Context;

import java.util.Arrays;

import app.util.ConfigLoader;

/** Rules on an item's kind: which categories, types and markets get which treatment (lists from the app's settings). */
public class StockTypeUtil {
	/** True when value is one of the comma-separated entries of the setting key. */
	private static boolean isListed(Context context, String key, String value) {
		return value != null && Arrays.asList(ConfigLoader.getProperties(context).getProperty(key, "").split(",")).contains(value);
	}

	public static boolean isWarrant(Context context, String category) {
		return isListed(context, "WARRANT_CATEGORY", category);
	}

	/** Types that have their own institutional-trade and dealer screens. */
	public static boolean isSpecialType(Context context, String type) {
		return isListed(context, "SPECIAL_TYPE", type);
	}

	public static boolean isExcludedType(Context context, String stockType) {
		return isListed(context, "EXCLUDED_TYPE", stockType);
	}

	public static boolean isRestricted(Context context, String marketType) {
		return isListed(context, "RESTRICTED_MARKET", marketType);
	}

	public static boolean isLimitMarket(Context context, String market) {
		return isListed(context, "LIMIT_MARKET", market);
	}

	/** An item has a price limit when the server sent both limit prices. */
	public static boolean hasPriceLimit(STKItem item) {
		return item.upPrice != null && item.downPrice != null && !item.upPrice.equals("0") && !item.downPrice.equals("0");
	}

	/** An item that came back without an error and with its market. */
	public static boolean isSupportedItem(STKItem item) {
		return item != null && item.error == null && item.marketType != null;
	}
}
