package com.drateto.variable.object;

import java.util.ArrayList;

public class NCData extends FieldParcelable {
	public static final Creator<NCData> CREATOR = creator(NCData.class);

	public String code;
	public String dataCount;
	public String day;
	public ArrayList<String> dealTexts;
	public ArrayList<String> dealValues;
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
	public ArrayList<String> volumes;
	public String year;
	public void append(NCData arg0) {
	}
}
