/*
 * Holds a date with a list of support and press items.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeSupportPress {
	public String date;
	public ArrayList<NativeSupportPressItem> item;
}
