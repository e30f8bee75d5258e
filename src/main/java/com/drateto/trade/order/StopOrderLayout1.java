package com.drateto.trade.order;

/** The FO STOP order screen. */
public class StopOrderLayout1 extends BaseTrade {
	public StopOrderLayout1() {
		super("FO", "STOP");
	}
}
