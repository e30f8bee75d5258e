package com.drateto.variable.object;

public class WarrantParameter {
	public boolean getPageIndex() {
		return false;
	}
	public String getPageSize() {
		return null;
	}
	public String getType() {
		return null;
	}
	public void getTypeIndex() {
	}
	public void setCode(String arg0) {
	}
	public void setPageIndex(int arg0) {
	}
	public void setStartIndex(int arg0) {
	}
	public void setType(int arg0) {
	}
	public void setTypeIndex(int arg0) {
	}
}
