/*
 * Holds a date with director rows; each Director keeps its date, names, id and stock counts as
 * strings.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeDirectorQualityList {
	/** One director's pledge and holding change. */
	public static class Director {
		public String date, ManAble, setStockMan, setStockManID, setStockNumber, totalsetStockNumber, reverStockNumber;
	}

	public String date;
	public ArrayList<Director> item;
}
