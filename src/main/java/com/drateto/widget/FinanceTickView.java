package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.STKItem;

import render.NumberFormatUtil;

/**
 * Draws one tick row, a cell per column key, or a single text. A tick row holds time, bid, ask, deal price and
 * total volume; the volume of the tick itself is the total less the total of the tick before.
 */
public class FinanceTickView extends View {

	private String[] columnKeys = new String[0];
	private String[] tickData;
	private String text;
	private STKItem item;
	private long lastVolume;
	private int gravity = Gravity.RIGHT;
	private int textColor = 0xFFFFFFFF;
	private float textSize = 32, dateTextSize = 28;
	private boolean twIndexPoint;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FinanceTickView(Context context) {
		super(context);
	}

	public FinanceTickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColumnKey(String[] keys) {
		columnKeys = keys;
	}

	public void setColumnKey(String key) {
		columnKeys = new String[]{key};
	}

	public void setTickData(String[] data) {
		tickData = data;
		text = null;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setSTKItem(STKItem item) {
		this.item = item;
	}

	public void setLastVolume(long volume) {
		lastVolume = volume;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	/** Size of the cells' text, in pixels. */
	public void setTextSize(float size) {
		textSize = size;
	}

	/** Size of the time cell's text, in pixels. */
	public void setDateTextSize(float size) {
		dateTextSize = size;
	}

	/** An index shows its volume as money, without the lot volume of the tick. */
	public void setIsTWIndexPoint(boolean twIndexPoint) {
		this.twIndexPoint = twIndexPoint;
	}

	/** Odd-lot rows show the same columns; kept for the callers that set it. */
	public void setIsOddLotView(boolean oddLotView) {
	}

	/** The new stock detail page shows the same columns; kept for the callers that set it. */
	public void setIsNewStockDetail(boolean newStockDetail) {
	}

	/** The text of a column for the present tick. */
	private String cellText(String key) {
		if (tickData == null) {
			return "";
		}
		String reference = item == null ? null : item.yClose != null ? item.yClose : item.refPrice;
		if (key.contains("DATE") || key.contains("TIME") || key.equals("ODD_STARTDAY_AFTER")) return at(0);
		if (key.equals("BUY")) return at(1);
		if (key.equals("SELL")) return at(2);
		if (key.equals("DEAL") || key.equals("INDEX_PRICE")) return at(3);
		if (key.contains("STARTDAY") || key.equals("SIMPLE_VOLUME")) {
			if (twIndexPoint) return "";
			try {
				return String.valueOf(Long.parseLong(at(4)) - lastVolume);
			} catch (NumberFormatException e) {
				return at(4);
			}
		}
		if (key.contains("VOLUME") || key.contains("MONEY")) return at(4);
		if (key.equals("UPDN_PRICE") && reference != null) {
			try {
				return new java.math.BigDecimal(at(3)).subtract(new java.math.BigDecimal(reference)).toPlainString();
			} catch (NumberFormatException e) {
				return "";
			}
		}
		return "";
	}

	private String at(int index) {
		return tickData.length > index && tickData[index] != null ? tickData[index] : "";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (text != null) {
			drawCell(canvas, text, 0, getWidth(), textSize, textColor);
			return;
		}
		if (columnKeys.length == 0) {
			return;
		}
		float width = getWidth() / (float) columnKeys.length;
		for (int i = 0; i < columnKeys.length; i++) {
			String value = cellText(columnKeys[i]);
			int color = textColor;
			if ((columnKeys[i].equals("DEAL") || columnKeys[i].equals("BUY") || columnKeys[i].equals("SELL")) && item != null) {
				color = NumberFormatUtil.getCompareColor(item.yClose != null ? item.yClose : item.refPrice, value);
			} else if (columnKeys[i].equals("UPDN_PRICE")) {
				color = NumberFormatUtil.getCompareColor("0", value);
			}
			boolean time = columnKeys[i].contains("DATE") || columnKeys[i].contains("TIME");
			drawCell(canvas, value, width * i, width * (i + 1), time ? dateTextSize : textSize, color);
		}
	}

	private void drawCell(Canvas canvas, String value, float left, float right, float size, int color) {
		paint.setTextSize(size);
		paint.setColor(color);
		float width = paint.measureText(value);
		float x = gravity == Gravity.RIGHT ? right - width - 4 : gravity == Gravity.CENTER ? (left + right - width) / 2 : left + 4;
		canvas.drawText(value, x, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
	}
}
