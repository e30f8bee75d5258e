package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;

import render.NumberFormatUtil;

/** Draws the data cells of one quote row, one column key each; a changed cell is framed for a while. */
public class FinanceTextView extends View {

	private String[] columnKeys = new String[0];
	private int columnWidth;
	private STKItem item;
	private String[] stkCodes;
	private int totalAnimationTime = 1500;
	private String changedCode, changedColumn;
	private long changedAt;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Text size in pixels; 0 sizes the text to the row. */
	protected float textSize;
	protected int paddingRight = 4;

	public FinanceTextView(Context context) {
		super(context);
	}

	public FinanceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColumnKey(String[] columnKeys) {
		this.columnKeys = columnKeys;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	/** The codes of the list; a change is framed only while its code is still listed. */
	public void setStkCode(String[] codes) {
		stkCodes = codes;
	}

	public void setStkItem(STKItem item) {
		this.item = item;
		invalidate();
	}

	public void setTotalAnimationTime(int millis) {
		totalAnimationTime = millis;
	}

	/** Frames the cell of the column for the animation time, when the row shows that code. */
	public void markChanged(String code, String column) {
		changedCode = code;
		changedColumn = column;
		changedAt = SystemClock.uptimeMillis();
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (item == null) {
			return;
		}
		int width = columnWidth > 0 ? columnWidth : getWidth() / Math.max(1, columnKeys.length);
		float size = textSize > 0 ? textSize : getHeight() * 0.45f;
		paint.setTextAlign(Paint.Align.RIGHT);
		boolean framing = SystemClock.uptimeMillis() - changedAt < totalAnimationTime && item.code != null
				&& item.code.equals(changedCode) && isListed(changedCode);
		for (int i = 0; i < columnKeys.length; i++) {
			int color = DratetoTextView.itemColor(item, columnKeys[i], 0xFFFFFFFF);
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			// each value within its own cell: a longer one is drawn smaller
			String value = DratetoTextView.itemValue(item, columnKeys[i]);
			paint.setTextSize(NumberFormatUtil.fitTextSize(value, paint, width - 2 * paddingRight, getHeight(), size));
			float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(value, width * (i + 1) - paddingRight, baseline, paint);
			if (framing && columnKeys[i].equals(changedColumn)) {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(width * i + 1, 1, width * (i + 1) - 1, getHeight() - 1, paint);
				postInvalidateDelayed(totalAnimationTime);
			}
		}
	}

	private boolean isListed(String code) {
		if (stkCodes == null) {
			return true;
		}
		for (String listed : stkCodes) {
			if (code.equals(listed)) {
				return true;
			}
		}
		return false;
	}
}
