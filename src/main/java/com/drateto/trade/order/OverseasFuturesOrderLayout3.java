package com.drateto.trade.order;

/** The EO ROD order screen. */
public class OverseasFuturesOrderLayout3 extends BaseTrade {
	public OverseasFuturesOrderLayout3() {
		super("EO", "ROD");
	}
}
