package com.drateto.trade.order;

/** The OP ROD order screen. */
public class OptionOrderLayout4 extends BaseTrade {
	public OptionOrderLayout4() {
		super("OP", "ROD");
	}
}
