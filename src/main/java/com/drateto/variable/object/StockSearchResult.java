package com.drateto.variable.object;

import java.util.ArrayList;

public class StockSearchResult {
	public ArrayList<STKItem> items;
	public String marketType;
}
