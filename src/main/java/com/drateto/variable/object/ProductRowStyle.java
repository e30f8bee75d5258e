/*
 * Cell colors of one product row; each is an Integer, so it may be null, unlike a primitive int.
 */
package com.drateto.variable.object;

public class ProductRowStyle {
	public Integer buyPriceColor;
	public Integer costColor;
	public Integer countColor;
	public Integer dealAvgColor;
	public Integer dealPriceColor;
	public Integer profitColor;
	public Integer profitRateColor;
	public Integer sellPriceColor;
	public Integer typeColor;
}
