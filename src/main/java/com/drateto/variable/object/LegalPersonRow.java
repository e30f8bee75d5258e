/*
 * One table row as texts: a date, cells leftA to leftD, and right cells, mostly in Up/Down pairs.
 */
package com.drateto.variable.object;

public class LegalPersonRow {
	public String date;
	public String leftA;
	public String leftB;
	public String leftC;
	public String leftD;
	public String rightADown;
	public String rightAUp;
	public String rightBDown;
	public String rightBUp;
	public String rightCDown;
	public String rightCUp;
	public String rightD;
}
