/*
 * A plain holder of option rows: several StockRow2 lists, group names, and Bundles of codes, names
 * and child data.
 */
package com.drateto.variable.object;

import android.os.Bundle;
import java.util.ArrayList;

public class OptionData2 {
	public Bundle altChildBundle;
	public Bundle childBundle;
	public Bundle codeMap;
	public Bundle codes;
	public ArrayList<String> groups;
	public ArrayList<StockRow2> items;
	public ArrayList<StockRow2> list;
	public Bundle nameMap;
	public Bundle names;
	public ArrayList<StockRow2> rows;
	public ArrayList<StockRow2> stockRows;
}
