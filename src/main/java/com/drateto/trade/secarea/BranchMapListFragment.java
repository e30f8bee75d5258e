/*
 * Shows the branches as a list view built in code, with no layout file. Each entry of UserGroup's
 * branch list becomes one row of the platform's simple_list_item_1, showing its text, and the list
 * is taken when the view is created.
 */
package com.drateto.trade.secarea;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.BaseTradeFragment;

/** The broker's branches, as the trade server listed them. */
public class BranchMapListFragment extends BaseTradeFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(requireContext());
		list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, UserGroup.getInstance().getBranchList()));
		return list;
	}
}
