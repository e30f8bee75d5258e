package com.drateto.securities.widget;

import android.content.Context;
import android.webkit.WebView;

/** The app's web view: loads a page by url, or the page its subclass builds the request url of. */
public class DratetoWebViewExt extends WebView {
	private boolean clearHistoryOnLoad;

	public DratetoWebViewExt(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}

	public void loadPage(String url) {
		loadUrl(url);
	}

	/** Loads the url that buildRequestUrl gives; with clearHistory the back stack starts anew. */
	public void loadPage(boolean clearHistory) {
		if (clearHistory)
			clearHistory();
		clearHistoryOnLoad = clearHistory;
		loadUrl(buildRequestUrl());
	}

	protected String buildRequestUrl() {
		return "about:blank";
	}

	/** Called once a page has finished loading: the page gets the focus, so it takes key input. */
	public void onPageLoaded() {
		if (clearHistoryOnLoad) {
			clearHistoryOnLoad = false;
			clearHistory();
		}
		requestFocus();
	}
}
