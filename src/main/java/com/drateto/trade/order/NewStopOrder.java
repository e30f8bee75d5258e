package com.drateto.trade.order;

/** The FO STOP order screen. */
public class NewStopOrder extends BaseTrade {
	public NewStopOrder() {
		super("FO", "STOP");
	}
}
