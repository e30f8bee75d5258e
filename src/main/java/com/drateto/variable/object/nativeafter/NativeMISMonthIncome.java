/*
 * Holds a year with its list of monthly income items.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeMISMonthIncome {
	public ArrayList<NativeMISMonthIncomeItem> items;
	public String year;
}
