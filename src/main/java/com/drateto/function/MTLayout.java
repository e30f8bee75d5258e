package com.drateto.function;

/** The app's layouts, as the code names them. */
public final class MTLayout {

	public static final int custom_content_v3 = R.layout.custom_content_v3;
	public static final int popupwindow_costum_item_v3 = R.layout.popupwindow_costum_item_v3;
}
