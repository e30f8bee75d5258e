package com.drateto.trade.order;

/** The GO ROD order screen. */
public class GoOrderLayout3 extends BaseTrade {
	public GoOrderLayout3() {
		super("GO", "ROD");
	}
}
