package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** List whose rows can be dragged to a new place; the same list as TouchInterceptor. */
public class TouchInterceptorListView extends TouchInterceptor {

	public TouchInterceptorListView(Context context) {
		super(context);
	}

	public TouchInterceptorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
