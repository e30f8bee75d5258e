package com.drateto.trade.order;

/** The EO ROD order screen. */
public class OverseasFuturesOrderLayout4 extends BaseTrade {
	public OverseasFuturesOrderLayout4() {
		super("EO", "ROD");
	}
}
