package com.drateto.variable.object;

public class NumberPatterns {
	public static String priceRegex;
	public static String quantityRegex;
}
