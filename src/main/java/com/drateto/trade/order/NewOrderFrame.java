package com.drateto.trade.order;

/** The SO ROD order screen. */
public class NewOrderFrame extends BaseTrade {
	public NewOrderFrame() {
		super("SO", "ROD");
	}
}
