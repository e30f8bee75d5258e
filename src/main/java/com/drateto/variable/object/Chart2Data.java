/*
 * A chart's price and volume series, its top and bottom prices, and its year and month labels and
 * counts. It extends FieldParcelable, whose creator, given this class, supplies the CREATOR field
 * that Android's Parcelable contract needs.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class Chart2Data extends FieldParcelable {
	public static final Creator<Chart2Data> CREATOR = creator(Chart2Data.class);

	public double bottomPrice;
	public String bottomPriceText;
	public ArrayList<String> labels;
	public long maxVolume;
	public ArrayList<Integer> monthCounts;
	public ArrayList<String> months;
	public ArrayList<Double> prices;
	public double topPrice;
	public String topPriceText;
	public int totalCount;
	public ArrayList<Long> volumes;
	public ArrayList<Integer> yearCounts;
	public ArrayList<String> years;
}
