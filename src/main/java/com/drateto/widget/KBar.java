package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A single candlestick of open, high, low and close. */
public class KBar extends View {

	public KBar(Context context) {
		super(context);
	}

	public KBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
