package com.drateto.trade.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.securities.object.AccountsObject;
import com.drateto.trade.setup.TradeUtility;

import java.io.Serializable;

/**
 * The account detail screen: the title of the query on the app's bar, the trade server's message and the reply's records
 * (DATA, separated by '|', their fields by ','), one row each under the function's captions (CAP), scrolled sideways
 * where they are wider than the screen.
 */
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
			// a 2x6 menu tile's account list row names its function first, which the loader hands on as bank
			if (parameter != null)
				TradeUtility.showTitle(this, inflater, container, !parameter.title.isEmpty() ? parameter.title : !parameter.bank.isEmpty() ? parameter.bank : parameter.key);
			if (accounts != null) {
				AccountsObject reply = new AccountsObject();
				reply.readFromBundle(accounts);
				addText(column, reply.getMsg());
				TableLayout table = new TableLayout(requireContext());
				addRow(table, reply.getCap());
				if (reply.getData() != null && !reply.getData().isEmpty())
					for (String record : reply.getData().split("\\|"))
						addRow(table, record);
				HorizontalScrollView sideways = new HorizontalScrollView(requireContext());
				sideways.addView(table);
				column.addView(sideways);
			}
		}
		ScrollView scroll = new ScrollView(requireContext());
		scroll.addView(column);
		return scroll;
	}

	private void addRow(TableLayout table, String record) {
		if (record.isEmpty())
			return;
		TableRow row = new TableRow(requireContext());
		for (String field : record.split(",", -1)) {
			TextView view = new TextView(requireContext());
			view.setText(field);
			view.setPadding(0, 0, 24, 0);
			row.addView(view);
		}
		table.addView(row);
	}

	private void addText(LinearLayout column, String text) {
		if (text == null || text.isEmpty())
			return;
		TextView view = new TextView(requireContext());
		view.setText(text);
		column.addView(view);
	}
}
