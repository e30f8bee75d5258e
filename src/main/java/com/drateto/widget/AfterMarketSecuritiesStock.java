package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Chart of after-market figures by day: over the chosen period (the latest rows), one field of each row as bars on
 * the left axis and another as a line on the right axis, with the axes' titles at the top. Each subclass draws the
 * fields of its kind; this one, the first and second values.
 */
public class AfterMarketSecuritiesStock extends View {

	/** Periods of the sub-tabs, in days. */
	public static final int[] PERIODS = {20, 60, 120, 240};
	public static final int[] PROPORTION_PERIODS = {20, 60, 120, 240};
	/** Kinds of the four charts: buying and selling, balance, offset, proportion. */
	public static final int[] TYPES = {0, 1, 2, 3};
	public static final int[] DIAGRAM_TYPES = {0, 1, 2, 3};

	private volatile List<?> rows;
	/** The data's field of its rows, and the rows' fields of the bars and of the line. */
	protected String rowsField = "rows", barField = "firstValue", lineField = "secondValue";
	private int period = PERIODS[0];
	private int[] periods = PERIODS;
	private String leftTitle = "", rightTitle = "";
	private int leftTextSize = 24, rightTextSize = 24;
	private int leftColor = 0xFFFF3B3B, rightColor = 0xFF0C8BCF, lineColor2 = 0xFFFFAF00, lineColor3 = 0xFF7A50A4;
	private boolean showVerticalData = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AfterMarketSecuritiesStock(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesStock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The kind of a stock's chart and whether it fills the screen; the subclass draws its kind's fields of a stock's rows. */
	public void setup(int type, boolean fullScreen) {
	}

	/** The kind of the market's chart; a subclass that also draws the market's rows takes their fields here. */
	public void setDiagramType(int type, boolean medium) {
	}

	public void setIsStock(boolean isStock) {
	}

	public void setHasVol(boolean hasVol) {
	}

	public void setTabIndex(int index) {
		if (index >= 0 && index < periods.length) {
			period = periods[index];
		}
	}

	public void setPeriod(int period) {
		this.period = period;
		invalidate();
	}

	public void setPeriodArray(int[] periods) {
		this.periods = periods;
	}

	/** The data (its rows, latest first) and the period to show; null data clears the chart. Any thread may call it. */
	public void setData(Object data, int period) {
		this.period = period;
		try {
			rows = data == null ? null : (List<?>) data.getClass().getField(rowsField).get(data);
		} catch (ReflectiveOperationException | RuntimeException e) {
			rows = null;
		}
		postInvalidate();
	}

	public void setShowVerticalData(boolean show) {
		showVerticalData = show;
	}

	public void setLeftAxisStyle(int textSize, int color) {
		leftTextSize = textSize;
		leftColor = color;
	}

	public void setRightAxisStyle(int textSize, int color) {
		rightTextSize = textSize;
		rightColor = color;
	}

	public void setLeftTitle(String unit, String title) {
		leftTitle = unit + title;
	}

	public void setRightTitle(String unit, String title) {
		rightTitle = unit + title;
	}

	/** The same as setLeftTitle, under the name the institutional investor page calls. */
	public void setLeftTitles(String unit, String title) {
		setLeftTitle(unit, title);
	}

	/** The same as setRightTitle, under the name the institutional investor page calls. */
	public void setRightTitles(String unit, String title) {
		setRightTitle(unit, title);
	}

	public void setOtherTwoLineColor(int color) {
		lineColor2 = color;
	}

	public void setOtherThreeLineColor(int color) {
		lineColor3 = color;
	}

	private static float value(Object row, String field) {
		try {
			return Float.parseFloat(String.valueOf(row.getClass().getField(field).get(row)).replace(",", ""));
		} catch (ReflectiveOperationException | RuntimeException e) {
			return Float.NaN;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(leftTextSize);
		paint.setColor(leftColor);
		canvas.drawText(leftTitle, 2, leftTextSize, paint);
		paint.setTextSize(rightTextSize);
		paint.setColor(rightColor);
		canvas.drawText(rightTitle, getWidth() - paint.measureText(rightTitle) - 2, rightTextSize, paint);
		List<?> rows = this.rows;
		if (rows == null || rows.isEmpty()) {
			return;
		}
		int n = Math.min(period, rows.size());
		float top = Math.max(leftTextSize, rightTextSize) * 1.5f, height = getHeight() - top;
		float barMax = 0, lineMax = -Float.MAX_VALUE, lineMin = Float.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			float bar = value(rows.get(i), barField), line = value(rows.get(i), lineField);
			if (!Float.isNaN(bar)) barMax = Math.max(barMax, Math.abs(bar));
			if (!Float.isNaN(line)) {
				lineMax = Math.max(lineMax, line);
				lineMin = Math.min(lineMin, line);
			}
		}
		float slot = getWidth() / (float) n, zero = top + height / 2;
		float lastX = -1, lastY = 0;
		for (int i = 0; i < n; i++) {
			Object row = rows.get(n - 1 - i);
			float x = slot * (i + 0.5f);
			float bar = value(row, barField);
			if (!Float.isNaN(bar) && barMax > 0) {
				paint.setColor(bar >= 0 ? leftColor : 0xFF00C853);
				canvas.drawRect(x - slot * 0.3f, Math.min(zero, zero - bar / barMax * height / 2), x + slot * 0.3f,
						Math.max(zero, zero - bar / barMax * height / 2), paint);
			}
			float line = value(row, lineField);
			if (!Float.isNaN(line)) {
				float y = top + height - (lineMax == lineMin ? 0.5f : (line - lineMin) / (lineMax - lineMin)) * height;
				paint.setColor(lineColor2);
				paint.setStrokeWidth(2);
				if (lastX >= 0) canvas.drawLine(lastX, lastY, x, y, paint);
				lastX = x;
				lastY = y;
			}
		}
		if (showVerticalData && lineMax >= lineMin) {
			paint.setColor(lineColor3);
			paint.setTextSize(rightTextSize);
			canvas.drawText(String.valueOf(lineMax), getWidth() - paint.measureText(String.valueOf(lineMax)) - 2, top + rightTextSize, paint);
			canvas.drawText(String.valueOf(lineMin), getWidth() - paint.measureText(String.valueOf(lineMin)) - 2, getHeight() - 2, paint);
		}
	}
}
