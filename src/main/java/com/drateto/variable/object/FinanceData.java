/*
 * A plain holder of one list of text values, with no behaviour.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class FinanceData {
	public ArrayList<String> values;
}
