package com.drateto.trade.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.setup.TradeUtility;

/** The accounts screen: the logged-in user's trade accounts, one row each, under the bar's title that the settings give its screen's name. */
public class AccountsListFragment extends BaseTradeFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(requireContext());
		list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
				AccountHelper.toNames(UserGroup.getInstance().getCurrentUser().getAllDetails())));
		TradeUtility.showTitle(this, inflater, container, strings.getProperty(String.valueOf(getTag()), ""));
		return list;
	}
}
