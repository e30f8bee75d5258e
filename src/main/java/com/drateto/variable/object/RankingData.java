/*
 * Carries a ranking reply: a count with left and right STKItem lists.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class RankingData {
	public int count;
	public ArrayList<STKItem> leftItems;
	public ArrayList<STKItem> rightItems;
}
