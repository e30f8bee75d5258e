/*
 * Holds a date with Investment rows, each carrying a name and its money, rate and value fields as
 * strings.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeInvestInfo {
	/** One reinvestment and its values. */
	public static class Investment {
		public String name, evaluation, stock_rate, stock_value, surface_money, this_invest_money, total_invest_money;
	}

	public String date;
	public ArrayList<Investment> item;
}
