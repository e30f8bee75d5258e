package com.drateto.widget;

/** Told of a scroll view's new offset, and when it comes to rest. */
public interface ScrollListener {
	void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY);
	void onScrollEnded(ObservableHorizontalScrollView view, int x, int y, int oldX, int oldY);
}
