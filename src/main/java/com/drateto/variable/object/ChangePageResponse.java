package com.drateto.variable.object;

import java.util.ArrayList;

/** A page of the cross-day change reply: each item's id with its values. */
public class ChangePageResponse {
	/** One item's id and values. */
	public static class ChangeItem {
		public String id;
		public float[] values;
	}

	public ArrayList<ChangeItem> items;
	public int pageCount;
}
