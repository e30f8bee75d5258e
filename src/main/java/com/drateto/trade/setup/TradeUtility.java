package com.drateto.trade.setup;

public class TradeUtility {
}
