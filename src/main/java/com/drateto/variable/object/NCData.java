/*
 * Carries a series of chart points as parallel lists (indexes, times, deal, volume, open, high,
 * low, prices) plus query details. It is Parcelable through FieldParcelable, which writes its
 * fields by reflection.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class NCData extends FieldParcelable {
	/**
	 * Built by reflection, so NCData needs its implicit no-argument constructor, and every field
	 * must be a type Parcel.writeValue accepts.
	 */
	public static final Creator<NCData> CREATOR = creator(NCData.class);

	public String code;
	public String dataCount;
	public String day;
	public ArrayList<String> dealTexts;
	public ArrayList<Double> dealValues;
	public ArrayList<Double> highValues;
	public ArrayList<Integer> indexes;
	public ArrayList<Double> lowValues;
	public String month;
	public ArrayList<Double> openValues;
	public ArrayList<String> prices;
	public String queryCount;
	public String queryMarker;
	public String startTime;
	public ArrayList<String> timeRanges;
	public ArrayList<String> times;
	public ArrayList<String> volumeTexts;
	public String volumeUnit;
	public String volumeUnitType;
	public ArrayList<Float> volumes;
	public String year;
	/** Adds the points of a later reply after these, and takes its query marker and count for the next query. */
	public void append(NCData more) {
		// A list grows only when both sides have it; a list that is null on either side is left as
		// it is. For example, 3 times plus a reply of 2 gives 5, in reply order.
		addAll(indexes, more.indexes);
		addAll(times, more.times);
		addAll(dealValues, more.dealValues);
		addAll(dealTexts, more.dealTexts);
		addAll(volumes, more.volumes);
		addAll(volumeTexts, more.volumeTexts);
		addAll(openValues, more.openValues);
		addAll(highValues, more.highValues);
		addAll(lowValues, more.lowValues);
		addAll(prices, more.prices);
		// Only the marker and count come from the later reply; code, day, dataCount, timeRanges
		// and the other texts keep this object's values.
		queryMarker = more.queryMarker;
		queryCount = more.queryCount;
	}

	private static <T> void addAll(ArrayList<T> to, ArrayList<T> from) {
		if (to != null && from != null) to.addAll(from);
	}
}
