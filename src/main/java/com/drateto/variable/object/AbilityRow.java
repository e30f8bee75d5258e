/*
 * One row of an ability reply: a date, and three values for each of the average, total and number
 * tabs.
 */
package com.drateto.variable.object;

public class AbilityRow {
	public String avgCircle;
	public String avgSquare;
	public String avgStar;
	public String date;
	public String numCircle;
	public String numSquare;
	public String numStar;
	public String totalCircle;
	public String totalSquare;
	public String totalStar;
}
