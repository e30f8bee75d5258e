package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class PMPortfolio {
	public String date;
	public ArrayList<String> items;
	public String monthAddRate;
	public String totalMoney;
}
