package com.drateto.trade.order;

/** The SO ROD order screen. */
public class StockOrderLayout2 extends BaseTrade {
	public StockOrderLayout2() {
		super("SO", "ROD");
	}
}
