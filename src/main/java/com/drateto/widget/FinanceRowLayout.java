package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.ScrollerCompat;

/** One row of a finance table: a name cell and the data cells, which follow the shared scroller sideways. */
public class FinanceRowLayout extends LinearLayout {

	/** Screen size the rows are scaled to, set once by the screen that shows them. */
	static float screenWidth, screenHeight;

	private boolean isTitle;
	private boolean isStockV2;
	private boolean isV3Version;
	private boolean isOption;
	private ScrollerCompat scroller;

	public FinanceRowLayout(Context context) {
		super(context);
	}

	public FinanceRowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setScreenSize(Activity activity, float width, float height) {
		screenWidth = width;
		screenHeight = height;
	}

	public void setIsTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

	public void setIsStockV2(boolean isStockV2) {
		this.isStockV2 = isStockV2;
	}

	public void setIsV3Version(boolean isV3Version) {
		this.isV3Version = isV3Version;
	}

	public void setIsOption(boolean isOption) {
		this.isOption = isOption;
	}

	public void setScroller(ScrollerCompat scroller) {
		this.scroller = scroller;
	}

	/** Lays the row out for its kind: a title row is darker and lower than a data row. */
	public void initLayout() {
		float density = getResources().getDisplayMetrics().density;
		int heightDp = isTitle ? (isV3Version ? 30 : 25) : (isStockV2 ? 50 : isOption ? 36 : 45);
		setMinimumHeight((int) (heightDp * density));
		if (isTitle) {
			setBackgroundColor(0xFF20272A);
		}
		resetScroll();
	}

	/** The same as initLayout, under the name the stock list calls. */
	public void refreshLayout() {
		initLayout();
	}

	/** Puts the data cells back at their first column. */
	public void resetScroll() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof FinanceDataLayout) {
				child.scrollTo(0, 0);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller != null && scroller.computeScrollOffset()) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof FinanceDataLayout) {
					child.scrollTo(scroller.getCurrX(), 0);
				}
			}
			postInvalidate();
		}
	}
}
