package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** Text view of the app: shows a text, or the field of a stock item named by its key, in its colour. */
public class DratetoTextView extends TextView {

	private String stkItemKey;
	private String itemType;
	private String page;
	private int defaultTextColor = 0xFFFFFFFF;
	private boolean showLeftRightRect;
	private boolean showUpDnArrow;
	private final Paint rectPaint = new Paint();

	public DratetoTextView(Context context) {
		super(context);
	}

	public DratetoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Names the stock item field this view shows, such as "DEAL", "NAME" or "RANGE". */
	public void setStkItemKey(String key) {
		stkItemKey = key;
	}

	public void setStkItemKeyWithType(String key, String type) {
		stkItemKey = key;
		itemType = type;
	}

	public void setStkItemKeyAndPage(String key, String page) {
		stkItemKey = key;
		this.page = page;
	}

	public void setTextMargin(int margin) {
		setPadding(margin, getPaddingTop(), margin, getPaddingBottom());
	}

	public void setIsStockDetailTopQuoteFrame(boolean topQuoteFrame) {
		setTypeface(null, topQuoteFrame ? Typeface.BOLD : Typeface.NORMAL);
	}

	public void setIsShowLeftRightRect(boolean show) {
		showLeftRightRect = show;
		invalidate();
	}

	public void setIsOneLineName(boolean oneLine) {
		setSingleLine(oneLine);
		setEllipsize(oneLine ? TextUtils.TruncateAt.END : null);
	}

	public void setIsShowUpDnArrow(boolean show) {
		showUpDnArrow = show;
	}

	/** Keeps the colour of text without a sign; applies it at once when asked. */
	public void setDefaultTextColor(int color, boolean apply) {
		defaultTextColor = color;
		if (apply) {
			setTextColor(color);
		}
	}

	/** Shows a plain text in the default colour. */
	public void setNormalText(String text) {
		setTextColor(defaultTextColor);
		setText(text);
	}

	/** Shows a signed value: red when up, green when down, with an arrow when asked. */
	private void setSignedText(String text) {
		if (text == null || text.length() == 0) {
			setNormalText(text);
			return;
		}
		boolean down = text.startsWith("-");
		boolean up = !down && !isZero(text);
		setTextColor(up ? 0xFFFF3B3B : down ? 0xFF00C853 : defaultTextColor);
		if (showUpDnArrow && (up || down)) {
			text = (up ? "▲" : "▼") + (down ? text.substring(1) : text.replace("+", ""));
		}
		setText(text);
	}

	private static boolean isZero(String text) {
		try {
			return Double.parseDouble(text.replace("%", "").replace(",", "")) == 0;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showLeftRightRect) {
			rectPaint.setStyle(Paint.Style.STROKE);
			rectPaint.setColor(getCurrentTextColor());
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, rectPaint);
		}
	}
}
