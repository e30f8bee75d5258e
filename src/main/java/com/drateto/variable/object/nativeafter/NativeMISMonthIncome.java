package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeMISMonthIncome {
	public ArrayList<String> items;
	public String year;
}
