/*
 * Holds a list of StockRow entries and an alternate flag.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class StockData {
	public boolean isAlternate;
	public ArrayList<StockRow> rows;
}
