package com.drateto.trade.order;

/** The FO TOUCH order screen. */
public class TouchOrder extends BaseTrade {
	public TouchOrder() {
		super("FO", "TOUCH");
	}
}
