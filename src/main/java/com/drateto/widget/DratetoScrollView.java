/*
 * Feeds each touch event that reaches this scroll view to the gesture detector set by
 * setGestureDetector, then lets the scroll view dispatch it as usual.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** Scroll view that also hands its touches to a gesture detector. */
public class DratetoScrollView extends ScrollView {

	private GestureDetector gestureDetector;

	public DratetoScrollView(Context context) {
		super(context);
	}

	public DratetoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector detector) {
		gestureDetector = detector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// The detector's result is ignored, so a gesture it recognises never stops the
			// scrolling.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
