package com.drateto.variable.object.portfolio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomStockData {
	public String a;
	public String b;
	public String c;
	public String data;
	public ArrayList<String> e;
	public ArrayList<String> f;
	public int g;
	public int groupCount;
	public String groupString;
	public String groups;
	public String gsn;
	public int h;
	public int i;
	public int j;
	public String listContent;
	public HashMap<String, String> nameMap;
	public ArrayList<String> stockList;
	public String stockListInfo;
	public String encode(boolean arg0) {
		return null;
	}
	public String getDefaultNames(Activity arg0) {
		return null;
	}
	public String getGroupNameData(boolean arg0) {
		return null;
	}
	public String[] getGroupNames(boolean arg0) {
		return null;
	}
	public String getGroupString(boolean arg0) {
		return groupString;
	}
	public String getNamesString(Activity arg0) {
		return null;
	}
	public boolean hasGroups() {
		return false;
	}
	public String i(boolean arg0) {
		return null;
	}
	public static String loadStocks(Activity arg0) {
		return null;
	}
	public void r(Context arg0, byte[] arg1) {
	}
	public void save(Activity arg0, String arg1, String arg2) {
	}
	public void setGroupData(String arg0, boolean arg1) {
	}
	public void u(String arg0, boolean arg1) {
	}
	public void v(Context arg0) {
	}
	public void w(Context arg0) {
	}
}
