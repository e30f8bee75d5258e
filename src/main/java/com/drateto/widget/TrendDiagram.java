/*
 * Stores chart data through its setters and draws all of it in onDraw. Guides and labels come
 * first, then the price line and volume bars when points exist, then the high's time. The setters
 * do not redraw the view themselves.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Five-day trend: the price line of its points (scaled -1..1 around the reference, which is the middle line),
 * volume bars under it, the reference, high and low prices at the side and the days along the bottom.
 */
public class TrendDiagram extends View {

	private ArrayList<DiagramPoint> points;
	private DiagramPoint minMax;
	/**
	 * Empty until setRecentFiveDay is called, so onDraw's label loop draws nothing.
	 */
	private String[] days = new String[0];
	private String close, max, min, volumeMax;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TrendDiagram(Context context) {
		super(context);
	}

	public TrendDiagram(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDiagramData(ArrayList<DiagramPoint> points) {
		this.points = points;
	}

	public void setMinMaxObject(DiagramPoint minMax) {
		this.minMax = minMax;
	}

	/** The five days, comma-separated. */
	public void setRecentFiveDay(String days) {
		this.days = days == null ? new String[0] : days.split(",");
	}

	public void setPriceLevels(String close, String max, String min, String volumeMax) {
		this.close = close;
		this.max = max;
		this.min = min;
		this.volumeMax = volumeMax;
	}

	/** The trading hours of each day; the points already carry their time slots. */
	public void setRangeTime(String ranges) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// The top 70% of the height holds prices, with the reference line at its middle; h=200
		// gives priceHeight 140 and mid 70.
		float priceHeight = h * 0.7f, mid = priceHeight / 2;
		paint.setStrokeWidth(1);
		paint.setColor(0xFF555555);
		canvas.drawLine(0, mid, w, mid, paint);
		paint.setTextSize(h / 14);
		paint.setColor(0xFFE1E1E1);
		if (close != null) canvas.drawText(close, 2, mid - 2, paint);
		if (max != null) canvas.drawText(max, 2, paint.getTextSize(), paint);
		if (min != null) canvas.drawText(min, 2, priceHeight - 2, paint);
		if (volumeMax != null) canvas.drawText(volumeMax, 2, priceHeight + paint.getTextSize(), paint);
		for (int i = 0; i < days.length; i++) {
			// Each label starts its own equal slice of the width; with 5 days and w=500 they start
			// at x 2, 102, 202, 302 and 402.
			canvas.drawText(days[i], w * i / days.length + 2, h - 2, paint);
		}
		// Guides and labels are drawn before this check, so a chart with no points still shows
		// them.
		if (points == null || points.isEmpty()) {
			return;
		}
		float step = w / points.size();
		// An open of 1 maps to the top edge and -1 to priceHeight; with mid 70, an open of 0.5
		// gives y 35.
		float lastY = mid - points.get(0).open * mid;
		for (int i = 0; i < points.size(); i++) {
			DiagramPoint p = points.get(i);
			float x = step * i;
			float y = mid - p.open * mid;
			// Each segment takes the colour of its right-hand point: red at or above the
			// reference, green below it.
			paint.setColor(p.open >= 0 ? 0xFFFF3B3B : 0xFF00C853);
			paint.setStrokeWidth(2);
			if (i > 0) canvas.drawLine(x - step, lastY, x, y, paint);
			lastY = y;
			paint.setColor(0xFFFFAF00);
			paint.setStrokeWidth(Math.max(1, step * 0.6f));
			// Bars rise from 95% of the height, and a volume of 1 is 20% of the height tall; at
			// h=200 that runs from y 190 up to y 150.
			canvas.drawLine(x, h * 0.95f, x, h * 0.95f - p.volume * h * 0.2f, paint);
		}
		if (minMax != null && minMax.maxTime != null) {
			paint.setColor(0xFFFF3B3B);
			canvas.drawText(minMax.maxTime, w - paint.measureText(minMax.maxTime) - 2, paint.getTextSize(), paint);
		}
	}
}
