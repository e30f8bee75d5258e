package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Draws one row of tick data. */
public class FinanceTickView extends View {

	public FinanceTickView(Context context) {
		super(context);
	}

	public FinanceTickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
