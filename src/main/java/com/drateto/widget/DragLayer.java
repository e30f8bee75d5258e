package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Layer over which views are dragged. */
public class DragLayer extends FrameLayout {

	public DragLayer(Context context) {
		super(context);
	}

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
