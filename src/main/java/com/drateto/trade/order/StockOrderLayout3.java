package com.drateto.trade.order;

/** The SO ROD order screen. */
public class StockOrderLayout3 extends BaseTrade {
	public StockOrderLayout3() {
		super("SO", "ROD");
	}
}
