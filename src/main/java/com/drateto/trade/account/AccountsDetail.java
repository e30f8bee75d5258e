package com.drateto.trade.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

/** The account detail screen: the title of the query and the trade server's message and data for it. */
public class AccountsDetail extends Fragment {
	/** What was asked: the query key "code=command", where it came from and the account or menu row chosen. */
	public static class Parameter implements Serializable {
		public final String key;
		public String command = "";
		public String telegram = "";
		public String title = "";
		public boolean fromMenu;
		public int position;
		public String[][] menuItems;
		public int selectedIndex;
		public String[][] accountList;
		public String bank = "";

		public Parameter(String key) {
			this.key = key;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout column = new LinearLayout(requireContext());
		column.setOrientation(LinearLayout.VERTICAL);
		Bundle args = getArguments() == null ? null : getArguments().getBundle("args");
		if (args != null) {
			Parameter parameter = (Parameter) args.getSerializable(PassArguments.PARAMETER);
			Bundle accounts = args.getBundle(PassArguments.ACCOUNTS);
			if (parameter != null)
				addText(column, parameter.title.isEmpty() ? parameter.key : parameter.title);
			if (accounts != null) {
				addText(column, accounts.getString("MSG"));
				addText(column, accounts.getString("DATA"));
			}
		}
		ScrollView scroll = new ScrollView(requireContext());
		scroll.addView(column);
		return scroll;
	}

	private void addText(LinearLayout column, String text) {
		if (text == null || text.isEmpty())
			return;
		TextView view = new TextView(requireContext());
		view.setText(text);
		column.addView(view);
	}
}
