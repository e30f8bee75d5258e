package com.drateto.variable.object;

public class MenuDataManager {
	private static MenuDataManager instance;

	public static boolean elistLoaded;
	public static boolean oListLoaded;
	public static boolean plistLoaded;
	public static synchronized MenuDataManager getInstance() {
		if (instance == null) {
			instance = new MenuDataManager();
		}
		return instance;
	}
	public String[] getItemMarkets(int arg0) {
		return null;
	}
	public String[] getItemNames(int arg0) {
		return null;
	}
	public String[] getItemValues(int arg0) {
		return null;
	}
	public String[] getMarkets(int arg0) {
		return null;
	}
	public boolean getMenuNames() {
		return false;
	}
	public boolean getMenuTitles() {
		return false;
	}
	public String[] getNames(int arg0) {
		return null;
	}
	public String[] getValues(int arg0) {
		return null;
	}
	public void parseMenuData(String arg0, String arg1) {
	}
	public void setCurrentFile(String arg0) {
	}
	public void setCurrentMenu(String arg0) {
	}
}
