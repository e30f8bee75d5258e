/*
 * A plain holder of analysis items, kept in list order.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class AnalysisData {
	public ArrayList<AnalysisItem> items;
}
