/*
 * A plain holder of named text figures in groups suffixed A to D, the table rows in records, and a
 * separate rowCount.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class LegalPersonData {
	public String oneTwentyA;
	public String oneTwentyB;
	public String oneTwentyC;
	public String oneTwentyD;
	public ArrayList<LegalPersonRow> records;
	/**
	 * Set on its own; nothing here derives it from records.
	 */
	public int rowCount;
	public String sixtyA;
	public String sixtyB;
	public String sixtyC;
	public String sixtyD;
	public String twentyA;
	public String twentyB;
	public String twentyC;
	public String twentyD;
	public String twoFourtyA;
	public String twoFourtyB;
	public String twoFourtyC;
	public String twoFourtyD;
}
