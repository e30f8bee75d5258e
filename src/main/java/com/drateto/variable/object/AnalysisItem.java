/*
 * A plain holder of one analysis entry's texts: its name, value, ratio, weight, four left and four
 * right scores, and two lines.
 */
package com.drateto.variable.object;

public class AnalysisItem {
	public String leftScore1, leftScore2, leftScore3, leftScore4, rightScore1, rightScore2, rightScore3, rightScore4;
	public String lineOneLeft, lineOneRight, lineTwoLeft, lineTwoRight;
	public String name;
	public String ratio;
	public String value;
	public String weight;
}
