package com.drateto.function;

/** The app's view ids, as the code names them. */
public final class MTId {

	public static final int custom_listview = R.id.custom_listview;
	public static final int progress_bar = R.id.progress_bar;
	public static final int progress_bar_layout = R.id.progress_bar_layout;
	public static final int tabs = R.id.tabs;
	public static final int viewpager = R.id.viewpager;
}
