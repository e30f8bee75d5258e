package com.drateto.function.classical;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** One row of tick columns. */
public class FinanceTickRowLayout extends LinearLayout {

	public FinanceTickRowLayout(Context context) {
		super(context);
	}

	public FinanceTickRowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
