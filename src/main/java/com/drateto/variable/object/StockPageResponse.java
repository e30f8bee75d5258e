package com.drateto.variable.object;

import java.util.ArrayList;

/** A page of a smart-screening reply: the matching items with their status, the deleted ones and the page counts. */
public class StockPageResponse {
	/** One matching item and its screening status. */
	public static class StockPageItem {
		public String code;
		public char status;
	}

	public String date, dateCode;
	public ArrayList<String> dates, ids, deletedIds;
	public ArrayList<StockPageItem> items;
	public int totalPages, pageCount, matchCount, deletedCount;
}
