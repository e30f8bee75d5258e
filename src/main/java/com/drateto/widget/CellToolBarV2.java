package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Tool bar of shortcut cells. */
public class CellToolBarV2 extends LinearLayout {

	public CellToolBarV2(Context context) {
		super(context);
	}

	public CellToolBarV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
