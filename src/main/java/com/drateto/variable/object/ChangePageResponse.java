package com.drateto.variable.object;

public class ChangePageResponse {
	public String items;
	public String pageCount;
}
