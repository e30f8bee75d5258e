/*
 * Holds a date with a list of focus data groups.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeCMPointFocusTotalData {
	public String date;
	public ArrayList<NativeCMPointFocusData> focusDatas;
}
