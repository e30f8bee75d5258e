/*
 * Adds a flag that, when false, makes the pager neither intercept nor handle touches, so swiping
 * stops while its children still get events.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** View pager of the app, whose swiping can be turned off. */
public class DratetoViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public DratetoViewPager(Context context) {
		super(context);
	}

	public DratetoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so the pager's own touch handling never runs while paging is off.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
