/*
 * Draws up to two strings side by side on one line with a shared Paint, the first in textColor and
 * the second in secondTextColor, each sized from dimension resources read in the constructor.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.View;
import app.util.DisplayUtil;

public class TwoColorTextView extends View {

	private String text = "";
	private int textColor = Color.BLACK;
	private String secondText = "";
	private int secondTextColor = Color.BLACK;
	private Paint p = new Paint();
	private int textSize;
	private int currentTextSize;
	private int textGap;

	public TwoColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		p.setAntiAlias(true);
		textSize = context.getResources().getDimensionPixelSize(
				DimenResources.PANEL_VOL_TICK_TEXT_SIZE);
		this.currentTextSize = textSize;
		textGap = context.getResources().getDimensionPixelSize(
				DimenResources.PANEL_VOL_TICK_TEXT_GAP_WIDTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// start is the x position of the second string: 0 when the first is empty, otherwise the
		// first's measured width plus textGap. For example, 40 px of text with a 6 px gap gives
		// 46.
		int start = 0;

		if (text.length() > 0) {
			p.setColor(textColor);

			p.setTextAlign(Align.LEFT);

			p.setTextSize(this.currentTextSize);
			// The baseline y equals the text size, so the glyphs sit against the top edge.
			canvas.drawText(text, 0, this.currentTextSize, p);
			start = (int) DisplayUtil.measureTextWidth(text, this.currentTextSize) + textGap;
		}

		if (secondText.length() > 0) {
			p.setColor(secondTextColor);
			p.setTextAlign(Align.LEFT);
			p.setTextSize(this.textSize);
			canvas.drawText(secondText, start, this.textSize, p);
		}
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setText2(String text) {
		this.secondText = text;
	}
}
