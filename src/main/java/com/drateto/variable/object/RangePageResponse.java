package com.drateto.variable.object;

import java.util.ArrayList;

public class RangePageResponse {
	public ArrayList<String> dates;
	public int deletedCount;
	public String items;
	public int matchCount;
	public int totalPages;
}
