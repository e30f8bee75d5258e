package com.drateto.trade.order;

/** The GO ROD order screen. */
public class GoOrderLayout1 extends BaseTrade {
	public GoOrderLayout1() {
		super("GO", "ROD");
	}
}
