package com.drateto.widget;

/**
 * One point of a diagram: its day, time (also as hour and minute) and time slot, its value, and its prices and
 * volume scaled to -1..1 around the reference (volume 0..1); a min-max point also names the day and time of the
 * high and the low.
 */
public class DiagramPoint {
	public String day;
	public String time;
	public int timeIndex;
	public int hour;
	public int minute;
	public float value;
	public float open;
	public float high;
	public float low;
	public float volume;
	public String maxDay;
	public String maxTime;
	public String minDay;
	public String minTime;
}
