/*
 * Maps code names to R.dimen ids. Each holds a resource id, so the size itself has to be read
 * through Resources.
 */
package com.drateto.function;

/** The app's dimensions, as the code names them. */
public final class DimenIds {

	public static final int actionbar_button_height = R.dimen.actionbar_button_height;
	public static final int actionbar_button_long_width = R.dimen.actionbar_button_long_width;
	public static final int actionbar_button_width = R.dimen.actionbar_button_width;
	public static final int actionbar_height = R.dimen.actionbar_height;
	public static final int actionbar_title_name_text_size = R.dimen.actionbar_title_name_text_size;
	public static final int toolbar_height = R.dimen.toolbar_height;
}
