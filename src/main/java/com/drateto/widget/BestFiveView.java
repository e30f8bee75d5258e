/*
 * Draws the bid and ask of the stock handed to setItemData, and turns taps into order callbacks
 * through a gesture detector. The title strip takes the top topHeight pixels; below it, the left
 * half shows the bid and the right half the ask. The setters only store values, so a new item
 * shows on the next draw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;

import render.NumberFormatUtil;

/**
 * Best bid and ask of a stock: a title strip, the bid (left) and ask (right) prices coloured against the reference
 * price. A tap on a side reports a buy or a sell at its price; a double tap is reported too.
 */
public class BestFiveView extends View {

	public interface OnDoubleClickListener {
		void onDoubleClick();
	}

	public interface OnBuySellClickListener {
		void onBuyClick(STKItem stkItem, int dropGrade, String orderPrice);
		void onSellClick(STKItem stkItem, int dropGrade, String orderPrice);
	}

	private STKItem item;
	private float textSize = 40, topTextSize = 28, topHeight = 40;
	private boolean showTradeTip;
	private OnDoubleClickListener doubleClickListener;
	private OnBuySellClickListener buySellListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Turns the raw touch events that onTouchEvent passes on into taps and double taps.
	 */
	private final GestureDetector detector;

	public BestFiveView(Context context) {
		this(context, null);
	}

	public BestFiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector, and so the view, receive the rest of
				// the gesture; without it no tap would be recognised.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Taps in the title strip are ignored; drop grade 0 and the side's current price
				// go with the order.
				if (buySellListener != null && item != null && e.getY() > topHeight) {
					if (e.getX() < getWidth() / 2f) {
						buySellListener.onBuyClick(item, 0, item.buy);
					} else {
						buySellListener.onSellClick(item, 0, item.sell);
					}
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (doubleClickListener != null) doubleClickListener.onDoubleClick();
				return true;
			}
		});
	}

	public void setItemData(STKItem item) {
		this.item = item;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setTopTextSize(float size) {
		topTextSize = size;
	}

	public void setTopHeight(float height) {
		topHeight = height;
	}

	/** Virtual (simulated) prices are drawn alike, at the same size. */
	public void setVirtual(boolean virtual) {
	}

	public void setVirtualTextSize(float size) {
	}

	public void setIsOddLotView(boolean oddLot) {
	}

	public void setNewStockDetail(boolean newStockDetail) {
	}

	public void setStageMode(int mode) {
	}

	/** Shows a hint that a tap places an order. */
	public void setShowTradeTip(boolean show) {
		showTradeTip = show;
	}

	public void setOnDoubleClick(OnDoubleClickListener listener) {
		doubleClickListener = listener;
	}

	public void setOnBuySellClick(OnBuySellClickListener listener) {
		buySellListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = getWidth() / 2f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(topTextSize);
		paint.setColor(0xFFE1E1E1);
		canvas.drawText(showTradeTip ? "委買 ▸ 下單" : "委買", half / 2, topHeight - 6, paint);
		canvas.drawText(showTradeTip ? "委賣 ▸ 下單" : "委賣", half * 3 / 2, topHeight - 6, paint);
		if (item == null) {
			return;
		}
		// The price colours compare each price against the previous close, or against the
		// reference price when there is no previous close.
		String reference = item.yClose != null ? item.yClose : item.refPrice;
		paint.setTextSize(textSize);
		// Centres the price in the area under the strip: height 140, strip 40 and text size 40
		// give a baseline at 40 + (100 + 40) / 2 = 110.
		float y = topHeight + (getHeight() - topHeight + textSize) / 2;
		paint.setColor(NumberFormatUtil.getCompareColor(reference, item.buy));
		canvas.drawText(item.buy == null ? "--" : item.buy, half / 2, y, paint);
		paint.setColor(NumberFormatUtil.getCompareColor(reference, item.sell));
		canvas.drawText(item.sell == null ? "--" : item.sell, half * 3 / 2, y, paint);
	}
}
