package com.drateto.trade.order;

/** The SO ROD order screen. */
public class StockOrderLayout1 extends BaseTrade {
	public StockOrderLayout1() {
		super("SO", "ROD");
	}
}
