package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

import app.util.ByteUtil;
import render.NumberFormatUtil;

/** Text view of the app: shows a text, or the field of a stock item named by its key, in its colour. */
public class DratetoTextView extends TextView {

	private String stkItemKey;
	private int defaultTextColor = 0xFFFFFFFF;
	private boolean showLeftRightRect;
	private boolean showUpDnArrow;
	private boolean skinColors;
	private boolean oneLineName;
	private float nameSize;
	private final Paint rectPaint = new Paint();

	public DratetoTextView(Context context) {
		super(context);
		setIncludeFontPadding(false);
	}

	public DratetoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIncludeFontPadding(false);
	}

	/** Names the stock item field this view shows, such as "DEAL", "NAME" or "RANGE". */
	public void setStkItemKey(String key) {
		stkItemKey = key;
	}

	/** The key, for a list of the given type; every type shows the field alike. */
	public void setStkItemKeyWithType(String key, String type) {
		stkItemKey = key;
	}

	/** The key, for a list on the given page; every page shows the field alike. */
	public void setStkItemKeyAndPage(String key, String page) {
		stkItemKey = key;
	}

	/** Shows the field of the item that the key names, in the colour of its move. */
	public void setSTKItem(STKItem item) {
		setText(item == null ? "" : itemValue(item, stkItemKey));
		setTextColor(item == null ? defaultTextColor : itemColor(item, stkItemKey, defaultTextColor));
		if (showUpDnArrow && item != null) {
			String text = getText().toString();
			if (text.startsWith("-")) {
				setText("▼" + text.substring(1));
			} else if (text.length() > 0 && !isZero(text)) {
				setText("▲" + text.replace("+", ""));
			}
		}
	}

	/** The text of the item's field named by a column key, such as "DEAL", "NAME" or "ODD_INTRA_RANGE". */
	public static String itemValue(STKItem item, String column) {
		if (column == null) {
			return "";
		}
		boolean odd = column.startsWith("ODD_INTRA_");
		String key = column.replace("ODD_INTRA_", "").replace("TRIANGLE_AND_", "").replace("_LAND", "").replace("_MINUTE", "");
		String value;
		switch (key) {
			case "NAME":
			case "SINGLE_NAME": value = item.name; break;
			case "CODE": value = item.code; break;
			case "DATE": value = item.date; break;
			case "STARTDAY": value = item.volume; break;
			case "VOLUME": value = odd ? item.oddTotalVolume : item.totalVolume; break;
			case "DEAL": value = odd ? item.oddDealPrice : item.deal; break;
			case "BUY": value = item.buy; break;
			case "SELL": value = item.sell; break;
			case "HI":
			case "HIGH": value = odd ? item.oddHighPrice : item.highPrice; break;
			case "OPEN": value = odd ? item.oddOpenPrice : item.openPrice; break;
			case "YCLOSE": value = item.yClose; break;
			case "LOW": value = odd ? item.oddLowPrice : item.lowPrice; break;
			case "UPDN_PRICE": value = odd ? item.oddChangeSum : item.updnPrice; break;
			case "RANGE": value = item.rangeValue; break;
			case "SPREAD": value = item.change; break;
			default: value = null; break;
		}
		return value == null ? "" : value;
	}

	/** Red for a rise, green for a fall: prices against the reference price, changes by their sign. */
	static int itemColor(STKItem item, String column, int evenColor) {
		String value = itemValue(item, column);
		int sign;
		try {
			if (column.contains("UPDN_PRICE") || column.contains("RANGE") || column.contains("SPREAD")) {
				sign = Double.compare(Double.parseDouble(value.replace("%", "").replace("+", "")), 0);
			} else if (column.contains("DEAL") || column.endsWith("BUY") || column.endsWith("SELL")
					|| column.endsWith("HIGH") || column.endsWith("LOW")) {
				sign = Double.compare(Double.parseDouble(value), Double.parseDouble(item.yClose != null ? item.yClose : item.refPrice));
			} else {
				sign = 0;
			}
		} catch (RuntimeException e) {
			sign = 0;
		}
		return sign > 0 ? 0xFFFF3B3B : sign < 0 ? 0xFF00C853 : evenColor;
	}

	/** Shows a short label spread over the width of the given number of characters, e.g. "損益" over 3 as "損　益". */
	public void setAlignedText(String text, int width) {
		if (text == null || text.length() < 2 || text.length() >= width) {
			setText(text);
			return;
		}
		int gaps = text.length() - 1, spaces = width - text.length();
		StringBuilder aligned = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			aligned.append(text.charAt(i));
			for (int s = 0; i < gaps && s < spaces / gaps + (i < spaces % gaps ? 1 : 0); s++) {
				aligned.append('\u3000');
			}
		}
		setText(aligned.toString());
	}

	/** A size in pixels, as the app's callers give it (DisplayUtil.dpToPx): scaled once, not again as sp. */
	@Override
	public void setTextSize(float size) {
		nameSize = size;
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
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

	/** A name on one line: it shrinks from its size until it fits the view's width (a still longer one ends in "…"). */
	public void setIsOneLineName(boolean oneLine) {
		oneLineName = oneLine;
		setSingleLine(oneLine);
		setEllipsize(oneLine ? TextUtils.TruncateAt.END : null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (oneLineName && nameSize > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int room = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			float size = NumberFormatUtil.fitTextSize(getText().toString(), getPaint(), room, Integer.MAX_VALUE, nameSize);
			if (size != getTextSize()) {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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

	private static boolean isZero(String text) {
		try {
			return Double.parseDouble(text.replace("%", "").replace(",", "")) == 0;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * The app sizes its text views about as high as their text (17dp for 16dp text), with no font padding: a line
	 * taller than its view is drawn from above the view's top, so the letters keep their lower parts and give up the
	 * font's empty top.
	 */
	@Override
	public int getExtendedPaddingTop() {
		int top = super.getExtendedPaddingTop();
		if (getLayout() == null || getLayout().getLineCount() != 1 || getHeight() == 0) {
			return top;
		}
		return top - Math.max(0, getLayout().getHeight() - (getHeight() - top - getExtendedPaddingBottom()));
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

	/** Shows the colours of a rise, a fall and no change (red, green and white, as setSTKItem and the row binders give them) in the skin's own: for a view on the skin's page. */
	public void setSkinColors(boolean skinColors) {
		this.skinColors = skinColors;
	}

	@Override
	public void setTextColor(int color) {
		int sign = color == 0xFFFF3B3B ? 1 : color == 0xFF00C853 || color == ByteUtil.DOWN_COLOR ? -1 : color == 0xFFFFFFFF ? 0 : 2;
		super.setTextColor(!skinColors || sign == 2 ? color : ByteUtil.skinColor(sign, color));
	}

	/** Shows the text in the colour, kept as the default colour when asked. */
	public void setTextColor(int color, boolean keep) {
		if (keep) {
			setDefaultTextColor(color, true);
		} else {
			setTextColor(color);
		}
	}
}
