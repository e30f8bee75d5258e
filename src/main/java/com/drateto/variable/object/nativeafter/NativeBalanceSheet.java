/*
 * Holds six NativeProfitLossItem lists: list, pic and rate, each in a total and a unit_q form;
 * NativeProfitLoss has the first four.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeBalanceSheet {
	public ArrayList<NativeProfitLossItem> list_total;
	public ArrayList<NativeProfitLossItem> list_unit_q;
	public ArrayList<NativeProfitLossItem> pic_total;
	public ArrayList<NativeProfitLossItem> pic_unit_q;
	public ArrayList<NativeProfitLossItem> rate_total;
	public ArrayList<NativeProfitLossItem> rate_unit_q;
}
