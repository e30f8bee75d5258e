/*
 * One row of eight text columns with a name and a minute, as DetailData.rows holds them.
 */
package com.drateto.variable.object;

public class DetailRow {
	public String column1;
	public String column2;
	public String column3;
	public String column4;
	public String column5;
	public String column6;
	public String column7;
	public String column8;
	public String minute;
	public String name;
}
