package com.drateto.trade.order;

/** The FO ROD order screen. */
public class FuturesOrderLayout4 extends BaseTrade {
	public FuturesOrderLayout4() {
		super("FO", "ROD");
	}
}
