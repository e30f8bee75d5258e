/*
 * Holds the rows of a buy/sell ability reply, in list order.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class AbilityListData {
	public ArrayList<AbilityRow> rows;
}
