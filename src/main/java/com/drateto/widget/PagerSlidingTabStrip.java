/*
 * Builds one TextView tab per adapter page inside a single LinearLayout held by the scroll view.
 * Its own pager listener keeps currentPosition in step and relays every page event to an optional
 * outer listener. Tapping a tab tells the tab listener, then moves the pager. select() recolours
 * the tabs, centres the chosen one and redraws, and onDraw paints a 3 dp line under it.
 * notifyDataSetChanged reads the pager, so setViewPager comes first.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** Scrollable row of tabs, one for each page title of a ViewPager, with a line under the current one. */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface OnTabListener {
		void onTabClick(int position);
	}

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private ViewPager pager;
	/**
	 * The strip registers its own listener with the pager and relays events to this one, so it may
	 * be set before or after setViewPager.
	 */
	private ViewPager.OnPageChangeListener pageListener;
	private OnTabListener tabListener;
	private int textSize = 14;
	private int currentPosition;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport lets the weighted tabs stretch across the whole width when they
		// fit.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; clearing that flag lets the indicator be painted.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(0xFFFFAF00);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (pageListener != null) pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				if (pageListener != null) pageListener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageListener != null) pageListener.onPageScrollStateChanged(state);
			}
		});
		notifyDataSetChanged();
	}

	/** Makes the tabs again from the pager's page titles. */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			// Converts 12 dp of side padding to pixels, for example 24 px at density 2.
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tabListener != null) tabListener.onTabClick(position);
					pager.setCurrentItem(position);
				}
			});
			// Weight 1 with a wrap-content width gives each tab its text width plus an equal share
			// of any spare width.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		currentPosition = position;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? 0xFFFFAF00 : 0xFFFFFFFF);
		}
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Places the tab's centre at the strip's centre. For example, a tab at left 300 and
			// width 100 in a 400-wide strip gives 300 - 200 + 50 = 150; smoothScrollTo clamps
			// values out of range.
			smoothScrollTo(tab.getLeft() - getWidth() / 2 + tab.getWidth() / 2, 0);
		}
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
	}

	public void setOnTabListener(OnTabListener listener) {
		tabListener = listener;
	}

	/** Text size of the tabs, in dp. */
	public void setTextSize(int size) {
		textSize = size;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab != null) {
			float line = 3 * getResources().getDisplayMetrics().density;
			canvas.drawRect(tab.getLeft(), getHeight() - line, tab.getRight(), getHeight(), indicatorPaint);
		}
	}
}
