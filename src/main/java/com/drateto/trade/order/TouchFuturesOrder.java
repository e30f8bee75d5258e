package com.drateto.trade.order;

/** The FO TOUCH order screen. */
public class TouchFuturesOrder extends BaseTrade {
	public TouchFuturesOrder() {
		super("FO", "TOUCH");
	}
}
