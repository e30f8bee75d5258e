/*
 * Lets ArrayAdapter bind each string into the platform's one-line row, then sets the row's text
 * colour from the theme attribute on every bind.
 */
package com.drateto.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.ThemeColor;
import theme.ThemeAttr;

/** List adapter over strings, one plain row each, in the skin's text colour. */
public class StringListAdapter extends ArrayAdapter<String> {

	public StringListAdapter(Context context, String[] items) {
		// A null array becomes an empty one, so the list shows no rows instead of failing.
		super(context, android.R.layout.simple_list_item_1, items == null ? new String[0] : items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setTextColor(ThemeColor.getAttrValue(ThemeAttr.normalTextColor));
		return row;
	}
}
