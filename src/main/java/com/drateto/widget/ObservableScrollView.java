/*
 * Passes every scroll-offset change to one optional listener, after ScrollView's own handling.
 * scrollToY moves vertically and keeps the current horizontal offset.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** Scroll view that reports each new offset to its listener. */
public class ObservableScrollView extends ScrollView {

	private ScrollListener scrollListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollListener listener) {
		scrollListener = listener;
	}

	public void scrollToY(int y) {
		scrollTo(getScrollX(), y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Super runs first, so the view's own scroll state is already updated when the listener
		// hears of it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
