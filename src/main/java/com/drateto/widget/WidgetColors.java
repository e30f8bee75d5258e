package com.drateto.widget;

import com.drateto.function.R;

/** Colour resources of the app's dialogs. */
public final class WidgetColors {
	public static final int DIALOG_DIVIDER_COLOR = R.color.deep_gray;
}
