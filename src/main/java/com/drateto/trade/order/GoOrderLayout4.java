package com.drateto.trade.order;

/** The GO ROD order screen. */
public class GoOrderLayout4 extends BaseTrade {
	public GoOrderLayout4() {
		super("GO", "ROD");
	}
}
