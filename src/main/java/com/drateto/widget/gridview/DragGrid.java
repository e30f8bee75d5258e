package com.drateto.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Grid whose items can be dragged to a new place. */
public class DragGrid extends GridView {

	public DragGrid(Context context) {
		super(context);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
