package com.drateto.trade.order;

/** The FO ROD order screen. */
public class FuturesOrderLayout3 extends BaseTrade {
	public FuturesOrderLayout3() {
		super("FO", "ROD");
	}
}
