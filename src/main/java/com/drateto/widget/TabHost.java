package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Tab host of the app. */
public class TabHost extends android.widget.TabHost {

	public TabHost(Context context) {
		super(context);
	}

	public TabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
