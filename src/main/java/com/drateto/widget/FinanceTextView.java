package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Draws the data cells of one quote row. */
public class FinanceTextView extends View {

	public FinanceTextView(Context context) {
		super(context);
	}

	public FinanceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
