/*
 * Holds a date with dealer rows for four spans: one day, five days, ten days and one month.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeSpNewDealer {
	public String date;
	public ArrayList<NativeSpNewDealerItem> fiveDays;
	public ArrayList<NativeSpNewDealerItem> oneDay;
	public ArrayList<NativeSpNewDealerItem> oneMonth;
	public ArrayList<NativeSpNewDealerItem> tenDays;
}
