/*
 * Draws the bid centred at the left quarter and the ask at the three-quarter point. Each is
 * coloured by NumberFormatUtil against yClose, or against refPrice when yClose is null. setStkItem
 * only stores the item, with no redraw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;

import render.NumberFormatUtil;

/** Bid and ask of one stock side by side, coloured against the reference price. */
public class SimpleFivePriceView extends View {

	private STKItem item;
	private float textSize = 36;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleFivePriceView(Context context) {
		super(context);
	}

	public SimpleFivePriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStkItem(STKItem item) {
		this.item = item;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (item == null) {
			return;
		}
		String reference = item.yClose != null ? item.yClose : item.refPrice;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// Puts the baseline half the text size below the middle to roughly centre the text; for
		// example, height 60 and size 36 give 48.
		float y = (getHeight() + textSize) / 2;
		paint.setColor(NumberFormatUtil.getCompareColor(reference, item.buy));
		canvas.drawText(item.buy == null ? "--" : item.buy, getWidth() / 4f, y, paint);
		paint.setColor(NumberFormatUtil.getCompareColor(reference, item.sell));
		canvas.drawText(item.sell == null ? "--" : item.sell, getWidth() * 3 / 4f, y, paint);
	}
}
