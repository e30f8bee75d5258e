package com.drateto.widget;

/**
 * One point of a diagram: its day, time and time slot, and its prices and volume scaled to -1..1 around the
 * reference (volume 0..1); a min-max point also names the day and time of the high and the low.
 */
public class DiagramPoint {
	public String day;
	public String time;
	public int timeIndex;
	public float open;
	public float high;
	public float low;
	public float volume;
	public String maxDay;
	public String maxTime;
	public String minDay;
	public String minTime;
}
