package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import com.drateto.widget.DratetoWebView;

/** Web view of a news story that reports sideways swipes. */
public class NewsDetailWebView extends DratetoWebView {

	public NewsDetailWebView(Context context) {
		super(context);
	}

	public NewsDetailWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
