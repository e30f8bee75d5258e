package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class PMPortfolio {
	/** One group of the portfolio with its holdings. */
	public static class Group {
		public ArrayList<PMPortfolio_List> list;
	}

	public String date;
	public ArrayList<Group> items;
	public String monthAddRate;
	public String totalMoney;
}
