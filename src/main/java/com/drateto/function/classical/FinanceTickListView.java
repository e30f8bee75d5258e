package com.drateto.function.classical;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** List of ticks whose columns scroll sideways together. */
public class FinanceTickListView extends ListView {

	public FinanceTickListView(Context context) {
		super(context);
	}

	public FinanceTickListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
