/*
 * Holds one quarter's data strings with a second array of unit strings.
 */
package com.drateto.variable.object.nativeafter;

public class NativeProfitLossItem {
	public String quarter;
	public String[] data;
	public String[] dataUnitStr;
}
