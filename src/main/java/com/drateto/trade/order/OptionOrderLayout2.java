package com.drateto.trade.order;

/** The OP ROD order screen. */
public class OptionOrderLayout2 extends BaseTrade {
	public OptionOrderLayout2() {
		super("OP", "ROD");
	}
}
