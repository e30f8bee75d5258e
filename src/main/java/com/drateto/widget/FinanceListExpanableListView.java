package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** Expandable quote list whose data columns scroll sideways together. */
public class FinanceListExpanableListView extends ExpandableListView {

	public FinanceListExpanableListView(Context context) {
		super(context);
	}

	public FinanceListExpanableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
