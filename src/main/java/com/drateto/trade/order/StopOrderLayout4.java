package com.drateto.trade.order;

/** The FO STOP order screen. */
public class StopOrderLayout4 extends BaseTrade {
	public StopOrderLayout4() {
		super("FO", "STOP");
	}
}
