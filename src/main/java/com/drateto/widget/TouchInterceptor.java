package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** List whose rows can be dragged to a new place. */
public class TouchInterceptor extends ListView {

	public TouchInterceptor(Context context) {
		super(context);
	}

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
