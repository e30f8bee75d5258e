/*
 * Holds a date with key and content items, reusing ADJornalItem.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeBuyTreasuryStockObject {
	public String date;
	public ArrayList<ADJornalItem> item;
}
