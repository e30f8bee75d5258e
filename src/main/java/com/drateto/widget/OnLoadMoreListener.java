package com.drateto.widget;

/** Told when a list wants its next page. */
public interface OnLoadMoreListener {
	void onLoadMore();
}
