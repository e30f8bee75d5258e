package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Draws one side (call or put) of an option T-quote row. */
public class OptionTFrameRowView extends View {

	public OptionTFrameRowView(Context context) {
		super(context);
	}

	public OptionTFrameRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
