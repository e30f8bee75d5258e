/*
 * Holds a stock item and, on each draw, outlines the box in the colour NumberFormatUtil picks by
 * comparing the change with "0", then centres two lines of text inside. setStkItem only stores the
 * item, so the caller invalidates to show new values.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;

import render.NumberFormatUtil;

/** Price of one stock in a rounded box: the deal price on top, the change and change rate under it. */
public class SimpleDetailPriceView extends View {

	private STKItem item;
	private float topTextSize = 40, bottomTextSize = 30, radius = 8;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleDetailPriceView(Context context) {
		super(context);
	}

	public SimpleDetailPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStkItem(STKItem item) {
		this.item = item;
	}

	public void setTopTextSize(float size) {
		topTextSize = size;
	}

	public void setBottomTextSize(float size) {
		bottomTextSize = size;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (item == null) {
			return;
		}
		int color = NumberFormatUtil.getCompareColor("0", item.updnPrice == null ? "" : item.updnPrice);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		// The box is inset by one pixel so the stroke is not cut off at the view's edges.
		canvas.drawRoundRect(new RectF(1, 1, getWidth() - 1, getHeight() - 1), radius, radius, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		// both lines, the change 1.2 of its size under the price, shrunk together to the box's height
		float scale = Math.min(1f, getHeight() / ((topTextSize + bottomTextSize) * 1.2f));
		// The price baseline is the leftover height split above and below the block, plus the
		// price's own size. For example, with height 84 and sizes 40 and 30, the block is 84 and
		// the scale is 1, so top = 0 + 40, and the change line sits 36 px lower at 76.
		float top = (getHeight() - (topTextSize + bottomTextSize) * 1.2f * scale) / 2 + topTextSize * scale;
		paint.setTextSize(topTextSize * scale);
		canvas.drawText(item.deal == null ? "--" : item.deal, getWidth() / 2f, top, paint);
		paint.setTextSize(bottomTextSize * scale);
		String change = (item.updnPrice == null ? "--" : item.updnPrice) + "  " + (item.rangeValue == null ? "--" : item.rangeValue);
		canvas.drawText(change, getWidth() / 2f, top + bottomTextSize * 1.2f * scale, paint);
	}
}
