/*
 * Parcels tick rows and items with counts, last index and peak volume; rows starts as an empty
 * list, items starts as null.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class TickData extends FieldParcelable {
	public static final Creator<TickData> CREATOR = creator(TickData.class);

	public int count;
	public ArrayList<TickItem> items;
	public int lastIndex;
	public long maxVolume;
	public ArrayList<String[]> rows = new ArrayList<>();
	public int total;
}
