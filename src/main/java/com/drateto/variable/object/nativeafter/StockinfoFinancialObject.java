/*
 * Holds a date with an array of FinancialItem rows.
 */
package com.drateto.variable.object.nativeafter;

public class StockinfoFinancialObject {
	public String date;
	public FinancialItem[] item;
}
