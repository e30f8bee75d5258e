package com.drateto.function;

import android.content.Context;

/** The income statement of the financial report popup: the "SpNewProfit" query. */
public class IncomeStatementView extends FinancialReportView {

	public IncomeStatementView(Context context, String code) {
		super(context, code);
	}

	@Override
	protected String reportKey() {
		return "INCOME_STATEMENT";
	}

	@Override
	protected String query() {
		return "SpNewProfit";
	}
}
