package com.drateto.variable.object;

import java.util.ArrayList;

public class Chart2Data {
	public String bottomPrice;
	public String bottomPriceText;
	public ArrayList<String> labels;
	public int maxVolume;
	public String monthCounts;
	public ArrayList<String> months;
	public ArrayList<String> prices;
	public String topPrice;
	public String topPriceText;
	public String totalCount;
	public String volumes;
	public String yearCounts;
	public ArrayList<String> years;
}
