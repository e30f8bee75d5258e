package com.drateto.variable.object;

public class NumberPatterns {
	/** A price of 0 to 9999.99: up to four whole digits and two decimals. */
	public static String priceRegex = "\\d{1,4}(\\.\\d{1,2})?";
	/** A whole count without leading zeros. */
	public static String quantityRegex = "[1-9]\\d*";
}
