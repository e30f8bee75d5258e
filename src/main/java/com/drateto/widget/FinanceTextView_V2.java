package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Draws the value cells of one finance report row. */
public class FinanceTextView_V2 extends View {

	public FinanceTextView_V2(Context context) {
		super(context);
	}

	public FinanceTextView_V2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
