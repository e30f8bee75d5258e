package com.drateto.variable.object;

public class OptionData {
	public boolean beforeMatch;
	public String[] getCallCodes() {
		return null;
	}
	public boolean getCallIndex(String arg0) {
		return false;
	}
	public String getCode() {
		return null;
	}
	public void getCodeAt(int arg0) {
	}
	public String getCount() {
		return null;
	}
	public String getCurrentMonth() {
		return null;
	}
	public void getItem(String arg0) {
	}
	public String getItemMap() {
		return null;
	}
	public String getMonth() {
		return null;
	}
	public String[] getMonths() {
		return null;
	}
	public void getOptionById(String arg0) {
	}
	public String getOptionMap() {
		return null;
	}
	public String[] getPutCodes() {
		return null;
	}
	public boolean getPutIndex(String arg0) {
		return false;
	}
	public String getStrikeCount() {
		return null;
	}
	public boolean getStrikePrices() {
		return false;
	}
	public boolean getTarget() {
		return false;
	}
	public boolean getUnderlying() {
		return false;
	}
	public void setTarget(STKItem arg0) {
	}
	public void setUnderlying(STKItem arg0) {
	}
}
