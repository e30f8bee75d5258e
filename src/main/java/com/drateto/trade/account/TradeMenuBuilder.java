package com.drateto.trade.account;

import android.content.Context;

import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;

/** The order menu of a stock: the order kinds the config offers. */
public class TradeMenuBuilder {
	private final Context context;

	public TradeMenuBuilder(Context context) {
		this.context = context;
	}

	public String[] build(STKItem item, String dbType, String sessionType, String category) {
		return TradeUtility.getOrderItems(context);
	}
}
