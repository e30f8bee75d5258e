package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** Web view of the app, with JavaScript and DOM storage on. */
public class DratetoWebView extends WebView {

	public DratetoWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
	}

	public DratetoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
	}
}
