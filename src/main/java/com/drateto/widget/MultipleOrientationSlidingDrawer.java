package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Drawer that slides its content open and closed towards a given side. */
public class MultipleOrientationSlidingDrawer extends FrameLayout {

	public MultipleOrientationSlidingDrawer(Context context) {
		super(context);
	}

	public MultipleOrientationSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
