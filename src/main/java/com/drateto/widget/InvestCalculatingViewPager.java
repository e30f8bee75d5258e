package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import androidx.viewpager.widget.ViewPager;

/**
 * View pager of the calculators. Its pages change only through the screen's sub tabs, which the screens follow (no
 * page listener); a sideways drag is left to the page, where the lists scroll their columns.
 */
public class InvestCalculatingViewPager extends ViewPager {

	public InvestCalculatingViewPager(Context context) {
		super(context);
	}

	public InvestCalculatingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
