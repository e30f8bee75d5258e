/*
 * Holds one portfolio holding: date, item name, money and rate.
 */
package com.drateto.variable.object.nativeafter;

public class PMPortfolio_List {
	public String date, itemName, money, rate;

}
