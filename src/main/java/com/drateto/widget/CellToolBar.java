package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Tool bar of equal cells. */
public class CellToolBar extends LinearLayout {

	public CellToolBar(Context context) {
		super(context);
	}

	public CellToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
