package com.drateto.trade.order;

/** The FO TOUCH order screen. */
public class NewTouchOrder extends BaseTrade {
	public NewTouchOrder() {
		super("FO", "TOUCH");
	}
}
