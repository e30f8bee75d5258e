/*
 * Holds one monthly income row: name, date, income, total income, month price and add rate.
 */
package com.drateto.variable.object.nativeafter;

public class NativeMISMonthIncomeItem {
	public String add_rate;
	public String date;
	public String income;
	public String month_price;
	public String name;
	public String total_income;
}
