package com.drateto.trade.order;

/** The EO ROD order screen. */
public class OverseasOrder extends BaseTrade {
	public OverseasOrder() {
		super("EO", "ROD");
	}
}
