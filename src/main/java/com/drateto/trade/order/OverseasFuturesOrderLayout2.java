package com.drateto.trade.order;

/** The EO ROD order screen. */
public class OverseasFuturesOrderLayout2 extends BaseTrade {
	public OverseasFuturesOrderLayout2() {
		super("EO", "ROD");
	}
}
