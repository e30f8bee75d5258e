/*
 * Shows a rating as a vertical column of barCount plain child views. The lowest rating bars take
 * the active color or drawable, and the rest take the inactive one. The constructor builds the
 * column from dp defaults; setRating and setRatingWithColor clamp the value and recolor the
 * existing bars by id, while setRatingMaxNum rebuilds the column. The context must be an Activity,
 * because the constructor casts it.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import app.util.DisplayUtil;

public class VerticalRatingBar extends LinearLayout {

	private Activity activity;
	private int barCount;// 要顯示的指針個數
	private int barHeight;// 指針高度
	private int barWidth;// 指針寬度
	private int activeColor;// 指針亮燈色
	private int inactiveColor;// 指針背景(無亮燈)色
	private int rating;// 指針亮燈數
	private int barGap;// LinearLayout分格距離
	private int activeDrawable;// 亮燈指針圖案，指定此選項就會忽略 activeColor
	private int inactiveDrawable;// 背景指針圖案，指定此選項就會忽略 inactiveColor

	private final int defaultBarCount = 5;
	private final int defaultBarHeight = 4;
	private final int defaultBarWidth = 24;
	private final int defaultActiveColor = Color.RED;
	private final int defaultInactiveColor = Color.BLACK;
	private final int defaultRating = 0;
	private final int defaultBarGap = 2;

	public VerticalRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		activity = (Activity) context;
		initDefaults();

		buildBars();
	}

	private void initDefaults() {
		barCount = defaultBarCount;
		barHeight = (int) DisplayUtil.dpToPx(activity, defaultBarHeight);
		barWidth = (int) DisplayUtil.dpToPx(activity, defaultBarWidth);
		activeColor = defaultActiveColor;
		inactiveColor = defaultInactiveColor;
		rating = defaultRating;
		barGap = (int) DisplayUtil.dpToPx(activity, defaultBarGap);
		// -99 marks "no drawable", so refreshBars falls back to the colors.
		activeDrawable = -99;
		inactiveDrawable = -99;
	}

	private void buildBars() {
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams(
				barWidth, barHeight);
		barLayoutParams.setMargins(0, 0, 0, barGap);

		for (int i = 0; i < barCount; i++) {
			View vi = new View(activity);
			// Ids 0 to barCount - 1 let refreshBars find each bar with findViewById.
			vi.setId(i);
			if (i < rating) {
				vi.setBackgroundColor(activeColor);
			} else {
				vi.setBackgroundColor(inactiveColor);
			}
			// Inserting at index 0 puts each new bar on top, so bar 0 ends at the bottom and lit
			// bars fill upward: with 5 bars and rating 2, the two lowest are lit.
			this.addView(vi, 0, barLayoutParams);
		}
	}

	private void refreshBars() {
		for (int i = 0; i < barCount; i++) {
			if (i < rating) {
				if (activeDrawable != -99) {
					findViewById(i).setBackgroundResource(activeDrawable);
				} else {
					findViewById(i).setBackgroundColor(activeColor);
				}
			} else {
				if (inactiveDrawable != -99) {
					findViewById(i).setBackgroundResource(inactiveDrawable);
				} else {
					findViewById(i).setBackgroundColor(inactiveColor);
				}
			}
		}
	}

	public void setRatingWithColor(int rating, int color) {
		// The rating is clamped to 0 through barCount, so 7 with 5 bars becomes 5 and -1 becomes
		// 0.
		if (rating < 0) {
			this.rating = 0;
		} else if (rating > barCount) {
			this.rating = barCount;
		} else {
			this.rating = rating;
		}
		/** 每次設定會重畫，這樣整個顏色重設才有作用 */
		this.activeColor = color;
		// Clearing both drawables makes refreshBars use activeColor and inactiveColor for every
		// bar.
		inactiveDrawable = -99;
		activeDrawable = -99;

		refreshBars();

		// Tell the view we want a complete redraw
		this.requestLayout();
		// And force a redraw
		this.postInvalidate();
	}

	public void setRating(int rating) {
		if (rating < 0) {
			this.rating = 0;
		} else if (rating > barCount) {
			this.rating = barCount;
		} else {
			this.rating = rating;
		}

		refreshBars();

		// Tell the view we want a complete redraw
		this.requestLayout();
		// And force a redraw
		this.postInvalidate();
	}

	public void setRatingMaxNum(int ratingMax) {

		// The old bars are removed and rebuilt with colors only; the stored rating is kept as it
		// is.
		this.barCount = ratingMax;

		if (this.getChildCount() > 0) {
			this.removeAllViews();
		}

		buildBars();

		// Tell the view we want a complete redraw
		this.requestLayout();
		// And force a redraw
		this.postInvalidate();

	}
}
