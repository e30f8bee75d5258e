package com.drateto.trade.order;

/** The OP TOUCH order screen. */
public class TouchOptionOrder extends BaseTrade {
	public TouchOptionOrder() {
		super("OP", "TOUCH");
	}
}
