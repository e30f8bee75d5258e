package com.drateto.widget;

import android.widget.TextView;

/** Views of the rows of the dialogs' lists. */
public class ListItemViews {
	public static class ViewHolder {
		public TextView textView;
	}
}
