package com.drateto.variable.object.nativeafter;

public class NativeSpNewDealer {
	public String date;
	public String fiveDays;
	public String oneDay;
	public String oneMonth;
	public String tenDays;
}
