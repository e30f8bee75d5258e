package com.drateto.trade.order;

/** The GO ROD order screen. */
public class GoOrderLayout2 extends BaseTrade {
	public GoOrderLayout2() {
		super("GO", "ROD");
	}
}
