package com.drateto.variable.object;

import java.util.ArrayList;

public class StockPageResponse {
	public String date;
	public String dateCode;
	public ArrayList<String> dates;
	public int deletedCount;
	public String deletedIds;
	public String ids;
	public String items;
	public int matchCount;
	public String pageCount;
	public int totalPages;
}
