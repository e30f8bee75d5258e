package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.widget.ScrollerCompat;

import java.util.Map;
import java.util.WeakHashMap;

/** The data cells of a finance table row; they scroll sideways with the shared scroller. */
public class FinanceDataLayout extends LinearLayout {

	static float screenWidth, screenHeight;

	/** The last end of each shared scroller: computeScrollOffset tells of an end only the first layout that asks after it. */
	private static final Map<ScrollerCompat, Object> scrollEnds = new WeakHashMap<>();

	private ScrollerCompat scroller;
	private boolean isTitle;
	private boolean isOption;
	private boolean isLeft;
	private int totalRowWidth;
	private Object scrollEnd;

	public FinanceDataLayout(Context context) {
		super(context);
	}

	public FinanceDataLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setScreenSize(Activity activity, float width, float height) {
		screenWidth = width;
		screenHeight = height;
	}

	public void setScroller(ScrollerCompat scroller) {
		this.scroller = scroller;
		scrollEnd = scrollEnds.get(scroller);
	}

	/** Takes up the scroller's place at once. */
	public void initScroller() {
		if (scroller != null) {
			scrollTo(scrollerX(), 0);
		}
	}

	/**
	 * The scroller's place for this layout: the scroller holds its side's title's offset, and a left side's rows, which
	 * the callers scroll by negative offsets, stand totalRowWidth (the title's scrolled columns) less.
	 */
	private int scrollerX() {
		return isLeft ? scroller.getCurrX() - totalRowWidth : scroller.getCurrX();
	}

	public void setIsTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

	public void setIsOption(boolean isOption) {
		this.isOption = isOption;
	}

	/** A left side (the calls of an option table) is scrolled from its right end, by negative offsets. */
	public void setIsLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}

	public void setTotalRowWidth(int totalRowWidth) {
		this.totalRowWidth = totalRowWidth;
	}

	public void initLayout() {
		if (totalRowWidth > 0 && getLayoutParams() != null && isOption) {
			getLayoutParams().width = totalRowWidth;
		}
		if (isTitle) {
			setBackgroundColor(0xFF20272A);
		}
		resetScroll();
	}

	/** The same as initLayout, under the name the stock list calls. */
	public void update() {
		initLayout();
	}

	public void resetScroll() {
		if (scroller != null && !scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scrollTo(0, 0);
	}

	/** Follows the shared scroller, and goes to the end of each scroll that another layout was told of. */
	@Override
	public void computeScroll() {
		if (scroller == null) {
			return;
		}
		boolean moved = scroller.computeScrollOffset();
		if (moved && scroller.isFinished()) {
			scrollEnds.put(scroller, new Object());
		}
		if (moved || scrollEnd != scrollEnds.get(scroller)) {
			scrollEnd = scrollEnds.get(scroller);
			scrollTo(scrollerX(), 0);
			postInvalidate();
		}
	}
}
