/*
 * Holds search result rows together with a market type.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class StockSearchResult {
	public ArrayList<StockRow2> items;
	public String marketType;
}
