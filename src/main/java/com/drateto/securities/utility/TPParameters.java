package com.drateto.securities.utility;

import java.util.ArrayList;

/** The trade server's parameters of this session; cleared when the trade data is cleared. */
public class TPParameters {
	private static TPParameters instance = new TPParameters();

	public static TPParameters getInstance() {
		return instance;
	}

	public static synchronized void reset() {
		instance = new TPParameters();
	}

	private final ArrayList<String> parameters = new ArrayList<>();

	public ArrayList<String> getParameterList() {
		return parameters;
	}
}
