package com.drateto.variable.object.nativeafter;

public class StockinfoFinancialCMChipObject {
	public String daylist;
	public String ymlist;
	public String ywlist;
}
