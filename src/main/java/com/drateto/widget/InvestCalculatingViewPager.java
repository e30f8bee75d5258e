package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.viewpager.widget.ViewPager;

/** View pager of the investment calculator. */
public class InvestCalculatingViewPager extends ViewPager {

	public InvestCalculatingViewPager(Context context) {
		super(context);
	}

	public InvestCalculatingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
