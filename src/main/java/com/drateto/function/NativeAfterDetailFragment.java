package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The chip overview's ranking (event NativeAfterDetailView, from a chip overview row's rank): the ranking view of the
 * event's type ("Stockinfo_financial_cm_chip_trend") made from the event's values (idcode, mainName, subType, dateList,
 * dateIndex), as the financial report popup shows it.
 */
public class NativeAfterDetailFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FinancialDetailView ranking = new ChipRankPage(activity, arguments.getString("idcode"), arguments);
		ranking.requestData();
		return ranking.getView();
	}
}
