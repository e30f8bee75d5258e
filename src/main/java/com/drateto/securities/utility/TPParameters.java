package com.drateto.securities.utility;

public class TPParameters {
	private static TPParameters instance = new TPParameters();

	public static TPParameters getInstance() {
		return instance;
	}
}
