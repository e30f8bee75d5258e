/*
 * Holds one item's description and value, and whether it is a deal.
 */
package com.drateto.variable.object.nativeafter;

public class NativeSupportPressItem {
	public boolean isDeal;
	public String describe;
	public String value;

}
