package com.drateto.trade.order;

/** The SO ODD order screen. */
public class OddLotOrder extends BaseTrade {
	public OddLotOrder() {
		super("SO", "ODD");
	}
}
