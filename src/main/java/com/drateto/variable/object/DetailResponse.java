package com.drateto.variable.object;

import java.util.ArrayList;

public class DetailResponse {
	/** One alert of a stock and its state. */
	public static class AlertRow {
		public String stockCode, alertKey, state;
	}

	public ArrayList<ArrayList<AlertRow>> alertRows;
	public String code;
	public String message;
}
