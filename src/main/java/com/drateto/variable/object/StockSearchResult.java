package com.drateto.variable.object;

public class StockSearchResult {
	public String items;
	public String marketType;
}
