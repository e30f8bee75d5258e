/*
 * Gives dimension resource ids under fixed static names, each copied from the matching generated
 * R.dimen id.
 */
package com.drateto.widget;

import com.drateto.function.R;

/** The widgets' dimensions, as the code names them. */
public final class DimenResources {

	/**
	 * Each constant is a resource id, not a size, so callers still resolve it through Resources to
	 * get pixels.
	 */
	public static final int actionbar_button_name_text_size = R.dimen.actionbar_button_name_text_size;
	public static final int actionbar_stock_name_text_size = R.dimen.actionbar_stock_name_text_size;
	public static final int actionbar_stock_sub_name_text_size = R.dimen.actionbar_stock_sub_name_text_size;
	public static final int PANEL_VOL_TICK_TEXT_SIZE = R.dimen.PANEL_VOL_TICK_TEXT_SIZE;
	public static final int PANEL_VOL_TICK_TEXT_GAP_WIDTH = R.dimen.PANEL_VOL_TICK_TEXT_GAP_WIDTH;
}
