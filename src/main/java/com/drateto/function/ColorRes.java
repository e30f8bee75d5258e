/*
 * Maps code names to R.color ids. The fields are resource ids, which must be resolved to actual
 * colours.
 */
package com.drateto.function;

/** The app's colours, as the code names them. */
public final class ColorRes {

	public static final int actionbar_normal_v2_bg = R.color.actionbar_normal_v2_bg;
	public static final int cht_tab_intent_indicator_text = R.color.cht_tab_intent_indicator_text;
	public static final int color_menu_scrollview_text = R.color.color_menu_scrollview_text;
	public static final int deep_gray = R.color.deep_gray;
	public static final int white = R.color.white;
}
