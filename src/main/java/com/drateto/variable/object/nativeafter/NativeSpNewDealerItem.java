/*
 * Holds one brokerage's buy, sell, their averages, buysell and rate strings.
 */
package com.drateto.variable.object.nativeafter;

public class NativeSpNewDealerItem {
	public String Brokerage;
	public String buy;
	public String buyAvg;
	public String buysell;
	public String rate;
	public String sell;
	public String sellAvg;
}
