package com.drateto.variable.object;

import java.util.ArrayList;

public class RangePageResponse {
	public ArrayList<String> dates;
	public String deletedCount;
	public String items;
	public String matchCount;
	public String totalPages;
}
