/*
 * Parses the day's open, high, low and last price from a stock item into floats. onDraw maps each
 * price to a height, with high at the top and low at the bottom, then draws a wick from high to
 * low and a body between open and last.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;

/** A single candlestick of the day: open, high, low and last price, red when up from the open, green when down. */
public class KBar extends View {

	private float open, high, low, close;
	private boolean hasData;
	private final Paint paint = new Paint();

	public KBar(Context context) {
		super(context);
	}

	public KBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSTKItem(STKItem item) {
		try {
			open = Float.parseFloat(item.openPrice);
			high = Float.parseFloat(item.highPrice);
			low = Float.parseFloat(item.lowPrice);
			close = Float.parseFloat(item.deal);
			// A bad or null price string throws inside the try, and that also clears the flag, so
			// nothing is drawn.
			hasData = high >= low;
		} catch (RuntimeException e) {
			hasData = false;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!hasData) {
			return;
		}
		float range = high - low;
		float h = getHeight();
		float cx = getWidth() / 2f;
		paint.setColor(close > open ? 0xFFFF3B3B : close < open ? 0xFF00C853 : 0xFFFFFFFF);
		paint.setStrokeWidth(Math.max(1, getWidth() / 12f));
		canvas.drawLine(cx, y(high, range, h), cx, y(low, range, h), paint);
		float top = y(Math.max(open, close), range, h);
		// The body is kept at least one pixel tall, so a day with open equal to last still shows a
		// line.
		float bottom = Math.max(y(Math.min(open, close), range, h), top + 1);
		canvas.drawRect(getWidth() / 4f, top, getWidth() * 3 / 4f, bottom, paint);
	}

	private float y(float price, float range, float height) {
		// For example, with high 12, low 10 and height 100, price 11 maps to (12-11)/2*100 = 50.
		// When the range is zero, every price is drawn at mid-height.
		return range == 0 ? height / 2 : (high - price) / range * height;
	}
}
