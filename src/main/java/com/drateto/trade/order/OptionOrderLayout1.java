package com.drateto.trade.order;

/** The OP ROD order screen. */
public class OptionOrderLayout1 extends BaseTrade {
	public OptionOrderLayout1() {
		super("OP", "ROD");
	}
}
