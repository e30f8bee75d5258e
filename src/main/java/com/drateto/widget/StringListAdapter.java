package com.drateto.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

/** List adapter over strings, one plain row each. */
public class StringListAdapter extends ArrayAdapter<String> {

	public StringListAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_list_item_1, items == null ? new String[0] : items);
	}
}
