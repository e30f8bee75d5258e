package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Text view of the investment calculator. */
public class InvestCalculatingTextView extends TextView {

	public InvestCalculatingTextView(Context context) {
		super(context);
	}

	public InvestCalculatingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
