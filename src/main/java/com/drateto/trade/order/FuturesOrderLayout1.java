package com.drateto.trade.order;

/** The FO ROD order screen. */
public class FuturesOrderLayout1 extends BaseTrade {
	public FuturesOrderLayout1() {
		super("FO", "ROD");
	}
}
