/*
 * Holds a diagram's time points, two value series and their extremes. The byte constructor fills
 * them from a JSON money-flow reply, while the no-argument one leaves every field null or zero.
 */
package com.drateto.variable.object;

import com.drateto.widget.DiagramPoint;

import java.util.ArrayList;

public class DiagramData {
	public int count;
	public double high1;
	public double high2;
	public double high3;
	public double high4;
	public double high5;
	public double high6;
	public double low1;
	public double low2;
	public double low3;
	public double low4;
	public double low5;
	public double low6;
	public String[] range;
	public ArrayList<DiagramPoint> times;
	public ArrayList<DiagramPoint> values;
	public ArrayList<DiagramPoint> values2;

	public DiagramData() {
	}

	/**
	 * A money-flow reply, JSON {"root":{"rc":..,"item":[{"time":"HHmm","value":..,"value2":..},..]}}: the points in
	 * time order, high1/low1 the extremes of the first series and high2/low2 of the second.
	 */
	public DiagramData(byte[] data) {
		times = new ArrayList<>();
		values = new ArrayList<>();
		values2 = new ArrayList<>();
		// Extremes start at opposite ends of the double range so the first item sets both high and
		// low; values 3 and -1 give high1 3 and low1 -1.
		high1 = high2 = -Double.MAX_VALUE;
		low1 = low2 = Double.MAX_VALUE;
		try {
			org.json.JSONArray items = new org.json.JSONObject(new String(data, java.nio.charset.StandardCharsets.UTF_8))
					.getJSONObject("root").optJSONArray("item");
			for (int i = 0; items != null && i < items.length(); i++) {
				org.json.JSONObject item = items.getJSONObject(i);
				// Colons are dropped, so "09:05" and "0905" both give hour 9, minute 5; a time
				// shorter than four digits or not numeric throws, ending the loop but keeping the
				// points already added.
				String time = item.optString("time").replace(":", "");
				DiagramPoint point = new DiagramPoint();
				point.time = time;
				point.timeIndex = i;
				point.hour = Integer.parseInt(time.substring(0, 2));
				point.minute = Integer.parseInt(time.substring(2, 4));
				times.add(point);
				// A missing value or value2 counts as 0, in the series and in the extremes alike.
				values.add(valuePoint(point, item.optDouble("value", 0)));
				values2.add(valuePoint(point, item.optDouble("value2", 0)));
				high1 = Math.max(high1, item.optDouble("value", 0));
				low1 = Math.min(low1, item.optDouble("value", 0));
				high2 = Math.max(high2, item.optDouble("value2", 0));
				low2 = Math.min(low2, item.optDouble("value2", 0));
			}
		} catch (Exception e) {
			// A reply that is not such JSON gives no points.
		}
		count = times.size();
		if (count == 0) {
			// With no points the extremes would stay at the ends of the double range, so all four
			// are reset to 0; high3 to high6 and low3 to low6 are never set here and stay 0.
			high1 = high2 = low1 = low2 = 0;
		}
	}

	/**
	 * Copies the time fields into a fresh point for each series, so times, values and values2 hold
	 * separate objects, all of equal length and matching index.
	 */
	private static DiagramPoint valuePoint(DiagramPoint time, double value) {
		DiagramPoint point = new DiagramPoint();
		point.time = time.time;
		point.timeIndex = time.timeIndex;
		point.hour = time.hour;
		point.minute = time.minute;
		point.value = (float) value;
		return point;
	}
}
