package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.drateto.variable.object.ProductRowStyle;

/**
 * Row of the investment calculator: with content values it draws one cell per column, coloured by the row
 * style (a holding's type, count, deal price, average, cost, profit, profit rate in turn; a closed row's type, count,
 * buy and sell price, profit, profit rate); without, it shows its text.
 */
public class InvestCalculatingTextView extends TextView {

	private static final String[][] STYLE_FIELDS = {{"typeColor", "countColor", "dealPriceColor", "dealAvgColor",
			"costColor", "profitColor", "profitRateColor"},
			{"typeColor", "countColor", "buyPriceColor", "sellPriceColor", "profitColor", "profitRateColor"}};

	private int columnWidth, columnHeight;
	private String[] columnKeys;
	private String[] contentValues;
	private ProductRowStyle productRow;
	private int productCount;
	private int flag;

	public InvestCalculatingTextView(Context context) {
		super(context);
	}

	public InvestCalculatingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColumnWidth(int width) {
		columnWidth = width;
	}

	public void setColumnHeight(int height) {
		columnHeight = height;
		setMinimumHeight(height);
	}

	public void setColumnKey(String[] keys) {
		columnKeys = keys;
	}

	public void setContentValues(String[] values) {
		contentValues = values;
		invalidate();
	}

	public void setProductRow(ProductRowStyle style) {
		productRow = style;
	}

	/** How many cells are drawn, at most. */
	public void setProductCount(int count) {
		productCount = count;
	}

	/** The row's columns: 0 a holding's, 1 a closed row's. */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (contentValues == null) {
			super.onDraw(canvas);
			return;
		}
		int count = productCount > 0 ? Math.min(productCount, contentValues.length) : contentValues.length;
		int height = columnHeight > 0 ? columnHeight : getHeight();
		getPaint().setTextAlign(android.graphics.Paint.Align.LEFT);
		for (int i = 0; i < count; i++) {
			String text = contentValues[i] == null ? "" : contentValues[i];
			getPaint().setColor(cellColor(i));
			float width = getPaint().measureText(text);
			int gravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
			float x = gravity == Gravity.RIGHT ? columnWidth * (i + 1) - width - 4
					: gravity == Gravity.CENTER_HORIZONTAL ? columnWidth * i + (columnWidth - width) / 2 : columnWidth * i + 4;
			canvas.drawText(text, x, (height - getPaint().ascent() - getPaint().descent()) / 2, getPaint());
		}
	}

	private int cellColor(int column) {
		if (productRow != null && column < STYLE_FIELDS[flag].length) {
			try {
				Object color = ProductRowStyle.class.getField(STYLE_FIELDS[flag][column]).get(productRow);
				if (color instanceof Integer) return (Integer) color;
				if (color instanceof String) return Color.parseColor((String) color);
			} catch (ReflectiveOperationException | RuntimeException e) {
				// no colour for this column
			}
		}
		return getCurrentTextColor();
	}
}
