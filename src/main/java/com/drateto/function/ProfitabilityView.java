package com.drateto.function;

import android.content.Context;

/** The profitability ratios of the financial report popup: the "SpNewFinRatio1" query. */
public class ProfitabilityView extends FinancialReportView {

	public ProfitabilityView(Context context, String code) {
		super(context, code);
	}

	@Override
	protected String reportKey() {
		return "PROFITABILITY";
	}

	@Override
	protected String query() {
		return "SpNewFinRatio1";
	}
}
