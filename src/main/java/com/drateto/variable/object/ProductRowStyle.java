package com.drateto.variable.object;

public class ProductRowStyle {
	public String buyPriceColor;
	public String costColor;
	public String countColor;
	public String dealAvgColor;
	public String dealPriceColor;
	public String profitColor;
	public String profitRateColor;
	public String sellPriceColor;
	public String typeColor;
}
