package com.drateto.trade.order;

/** The FO STOP order screen. */
public class StopOrderLayout2 extends BaseTrade {
	public StopOrderLayout2() {
		super("FO", "STOP");
	}
}
