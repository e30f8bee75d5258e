package com.drateto.function;

import android.content.Context;

/** The solvency ratios of the financial report popup: the "SpNewFinRatio2" query. */
public class SolvencyView extends FinancialReportView {

	public SolvencyView(Context context, String code) {
		super(context, code);
	}

	@Override
	protected String reportKey() {
		return "SOLVENCY";
	}

	@Override
	protected String query() {
		return "SpNewFinRatio2";
	}
}
