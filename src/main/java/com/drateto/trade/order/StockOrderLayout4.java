package com.drateto.trade.order;

/** The SO ROD order screen. */
public class StockOrderLayout4 extends BaseTrade {
	public StockOrderLayout4() {
		super("SO", "ROD");
	}
}
