package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeSpNewPHold {
	public String RateSet;
	public String TotalGet;
	public String TotalRate;
	public String TotalSet;
	public ArrayList<String> items;
}
