package com.drateto.trade.order;

/** The EOP ROD order screen. */
public class OverseasOptionOrderLayout4 extends BaseTrade {
	public OverseasOptionOrderLayout4() {
		super("EOP", "ROD");
	}
}
