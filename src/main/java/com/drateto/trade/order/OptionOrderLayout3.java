package com.drateto.trade.order;

/** The OP ROD order screen. */
public class OptionOrderLayout3 extends BaseTrade {
	public OptionOrderLayout3() {
		super("OP", "ROD");
	}
}
