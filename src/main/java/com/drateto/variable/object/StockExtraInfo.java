/*
 * Holds a name, a description, and arrays of other prices with their names.
 */
package com.drateto.variable.object;

public class StockExtraInfo {
	public String description;
	public String name;
	public String[] otherPriceNames;
	public String[] otherPrices;
}
