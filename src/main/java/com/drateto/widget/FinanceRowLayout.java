package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** One row of a finance table: lays out its cells side by side. */
public class FinanceRowLayout extends LinearLayout {

	public FinanceRowLayout(Context context) {
		super(context);
	}

	public FinanceRowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
