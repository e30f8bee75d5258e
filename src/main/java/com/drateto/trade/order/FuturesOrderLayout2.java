package com.drateto.trade.order;

/** The FO ROD order screen. */
public class FuturesOrderLayout2 extends BaseTrade {
	public FuturesOrderLayout2() {
		super("FO", "ROD");
	}
}
