package com.drateto.function;

import android.content.Context;

/** The balance sheet of the financial report popup: the "SpNewAsset" query. */
public class BalanceSheetView extends FinancialReportView {

	public BalanceSheetView(Context context, String code) {
		super(context, code);
	}

	@Override
	protected String reportKey() {
		return "BALANCE_SHEET";
	}

	@Override
	protected String query() {
		return "SpNewAsset";
	}
}
