/*
 * Holds one display row of text values named by position: a date, first to twelfth values, and
 * values for the centre, the left corners and the right side. Every field is a String and stays
 * null until set.
 */
package com.drateto.variable.object;

public class StockRow {
	public String centerLeftValue;
	public String centerMiddleValue;
	public String centerRightValue;
	public String date;
	public String eighthValue;
	public String eleventhValue;
	public String fifthValue;
	public String firstValue;
	public String fourthValue;
	public String leftDownValue;
	public String leftUpValue;
	public String ninthValue;
	public String rightCenterValue;
	public String rightDownValue;
	public String rightEndValue;
	public String rightUpValue;
	public String secondValue;
	public String seventhValue;
	public String sixthValue;
	public String tenthValue;
	public String thirdValue;
	public String twelfthValue;
}
