package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** List whose rows can be dragged to a new place. */
public class TouchInterceptorListView extends ListView {

	public TouchInterceptorListView(Context context) {
		super(context);
	}

	public TouchInterceptorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
