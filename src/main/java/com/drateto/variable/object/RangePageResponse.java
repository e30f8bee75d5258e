package com.drateto.variable.object;

import java.util.ArrayList;

/** A page of a smart-screening reply over a date range: each item with its status and its values. */
public class RangePageResponse {
	/** One matching item, its screening status and its values over the range. */
	public static class RangePageItem {
		public String code;
		public char status;
		public float[] values;
	}

	public ArrayList<String> dates;
	public ArrayList<RangePageItem> items;
	public int totalPages, matchCount, deletedCount;
}
