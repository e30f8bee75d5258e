package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeBalanceSheet {
	public ArrayList<String> list_total;
	public ArrayList<String> list_unit_q;
	public String pic_total;
	public String pic_unit_q;
	public String rate_total;
	public String rate_unit_q;
}
