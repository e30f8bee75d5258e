/*
 * A plain LinearLayout, horizontal by default, with only the two standard constructors and no
 * behaviour of its own.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Options of a stock list. */
public class ListOptionView extends LinearLayout {

	public ListOptionView(Context context) {
		super(context);
	}

	public ListOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
