/*
 * Holds one dividend row: date, rentYear, cash, surplus, reserve and total.
 */
package com.drateto.variable.object.nativeafter;

public class NativeDividenditem {
	public String cash;
	public String date;
	public String rentYear;
	public String reserve;
	public String surplus;
	public String total;
}
