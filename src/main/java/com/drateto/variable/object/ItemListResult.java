/*
 * Holds one list of STKItem entries, with no behaviour.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ItemListResult {
	public ArrayList<STKItem> items;
}
