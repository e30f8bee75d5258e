/*
 * Holds one search row: code, name, market type, category and types.
 */
package com.drateto.variable.object;

public class StockRow2 {
	public String category;
	public String code;
	public String marketType;
	public String name;
	public String productType;
	public String type;
}
