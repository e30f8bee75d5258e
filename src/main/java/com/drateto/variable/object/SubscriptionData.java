package com.drateto.variable.object;

import java.util.ArrayList;

public class SubscriptionData {
	/** One new listing open for subscription. */
	public static class Item {
		public String code, name, date, status, deal, premium, priceDifference, sellPrice, canBuyCount, totalSellCount;
	}

	public static final String STATUS_AVAILABLE = "1";
	/** The detail's name of an open subscription (認購中), the list's STATUS_AVAILABLE. */
	public static final String STATUS_BUYING = "1";
	public static final String STATUS_NOT_STARTED = "0";
	public int count;
	public ArrayList<Item> items;
}
