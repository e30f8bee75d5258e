package com.drateto.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Tool bar of equal cells, each an icon over a label. */
public class CellToolBar extends LinearLayout {

	/** One cell: the function code it opens, its icon and label; a disabled cell is shown but not opened. */
	public static class CellItem {
		public String code;
		public Drawable icon;
		public String label;
		public boolean enabled = true;
	}

	public CellToolBar(Context context) {
		super(context);
	}

	public CellToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
