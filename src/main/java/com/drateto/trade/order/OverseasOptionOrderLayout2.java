package com.drateto.trade.order;

/** The EOP ROD order screen. */
public class OverseasOptionOrderLayout2 extends BaseTrade {
	public OverseasOptionOrderLayout2() {
		super("EOP", "ROD");
	}
}
