/*
 * Gets each cell's raw text from cellValues, which reads the public field named by each column key
 * off the data object by reflection; a subclass can override it to supply the texts another way.
 * For every column, onDraw picks the colour from the raw text, then applies the decimal format,
 * strips signs and adds a percent sign as that column's flags ask. It draws the result
 * right-aligned in its column.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

import render.NumberFormatUtil;

/**
 * Draws the value cells of one finance report row: the item's fields named by the column keys, each column
 * coloured by its sign, stripped of its sign, given a percent sign or a number format when asked.
 */
public class FinanceTextView_V2 extends View {

	/**
	 * Set together by setScreenSize and shared by every instance.
	 */
	static float screenWidth, screenHeight;
	static int visibleColumnCount;

	private Object data;
	private String[] columnKeys = new String[0];
	private int columnWidth;
	/**
	 * Flags per column index; a null or too short array leaves the column unflagged, as flag
	 * checks.
	 */
	private boolean[] financeColors, removeSigns, addPercents, decimals;
	private DecimalFormat decimalFormat;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FinanceTextView_V2(Context context) {
		super(context);
	}

	public FinanceTextView_V2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setScreenSize(Activity activity, float width, float height, int columnCount) {
		screenWidth = width;
		screenHeight = height;
		visibleColumnCount = columnCount;
	}

	/** The item whose public fields the column keys name. */
	public void setData(Object data) {
		this.data = data;
	}

	public void setColumnKey(String[] keys) {
		columnKeys = keys;
	}

	public void setColumnWidth(int width) {
		columnWidth = width;
	}

	public void setColumnFinanceColor(boolean[] flags) {
		financeColors = flags;
	}

	public void setColumnRemoveSign(boolean[] flags) {
		removeSigns = flags;
	}

	public void setColumnAddPercent(boolean[] flags) {
		addPercents = flags;
	}

	public void setDecimalColumns(boolean[] flags, DecimalFormat format) {
		decimals = flags;
		decimalFormat = format;
	}

	/** The raw texts of the cells. */
	protected String[] cellValues() {
		String[] values = new String[columnKeys.length];
		for (int i = 0; i < values.length; i++) {
			try {
				Object value = data.getClass().getField(columnKeys[i]).get(data);
				values[i] = value == null ? "" : value.toString();
			} catch (ReflectiveOperationException | RuntimeException e) {
				// A missing or non-public field, or null data, shows as an empty cell.
				values[i] = "";
			}
		}
		return values;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String[] values = cellValues();
		// With no fixed width the view is split evenly: 600 px over 4 cells gives 150 px each.
		int width = columnWidth > 0 ? columnWidth : getWidth() / Math.max(1, values.length);
		paint.setTextSize(getHeight() * 0.4f);
		for (int i = 0; i < values.length; i++) {
			String text = values[i];
			// The colour comes from the raw text, before signs are stripped, with commas and
			// percent signs removed for the comparison with zero.
			paint.setColor(flag(financeColors, i) ? NumberFormatUtil.getCompareColor("0", text.replace(",", "").replace("%", "")) : 0xFFE1E1E1);
			if (flag(decimals, i) && decimalFormat != null) {
				try {
					text = decimalFormat.format(Double.parseDouble(text.replace(",", "")));
				} catch (NumberFormatException e) {
					// not a number: shown as it is
				}
			}
			// Signs are stripped after the colour is chosen, so a stripped value keeps the colour
			// of its sign.
			if (flag(removeSigns, i)) text = text.replace("-", "").replace("+", "");
			if (flag(addPercents, i) && text.length() > 0) text = text + "%";
			// Right-aligned 4 px inside the column's right edge: with a width of 150, the second
			// cell ends at 296.
			float x = width * (i + 1) - paint.measureText(text) - 4;
			canvas.drawText(text, x, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
		}
	}

	private static boolean flag(boolean[] flags, int index) {
		return flags != null && index < flags.length && flags[index];
	}
}
