/*
 * Adds the daylist, ymlist and ywlist strings to the dated FinancialItem array.
 */
package com.drateto.variable.object.nativeafter;

public class StockinfoFinancialCMChipObject extends StockinfoFinancialObject {
	public String daylist;
	public String ymlist;
	public String ywlist;
}
