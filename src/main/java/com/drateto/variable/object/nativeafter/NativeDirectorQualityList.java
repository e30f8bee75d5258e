package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeDirectorQualityList {
	public String date;
	public ArrayList<String> item;
}
