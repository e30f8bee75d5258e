/*
 * Holds four NativeProfitLossItem lists, list and pic, each in a total and a unit_q form.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeProfitLoss {
	public ArrayList<NativeProfitLossItem> list_total;
	public ArrayList<NativeProfitLossItem> list_unit_q;
	public ArrayList<NativeProfitLossItem> pic_total;
	public ArrayList<NativeProfitLossItem> pic_unit_q;
}
