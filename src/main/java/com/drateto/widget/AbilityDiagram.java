/*
 * Draws a radar chart with one axis per label. setup stores the colours, widths and labels, reads
 * up to four scores from the analysis data and asks for a redraw. onDraw then draws four grid
 * rings, the score polygon, and each label with its score beyond the outer ring. The scores array
 * is always as long as the labels array, which polygon relies on when it indexes values by the
 * label count.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.AnalysisData;

/**
 * Radar diagram of a stock's finance abilities: one axis per label, for the analysis' appraisal rows 1-4: 1 and
 * its right (good) score plus its left (bad, negative) score, filled as a polygon against the grid, scaled to
 * the highest score (2 at least).
 */
public class AbilityDiagram extends View {


	private int outlineColor, titleColor, gridColor, fillColor, chartColor, textColor;
	private int outlineWidth, gridWidth;
	private String[] labels = new String[0];
	private int textSize;
	private float[] scores = new float[0];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AbilityDiagram(Context context) {
		super(context);
	}

	public AbilityDiagram(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(int outlineColor, int outlineWidth, int titleColor, int titleWidth, int gridColor, int gridWidth,
			int fillColor, int fillWidth, int fillLineColor, int chartColor, String[] labels, int textSize, int textColor,
			AnalysisData data) {
		this.outlineColor = outlineColor;
		this.outlineWidth = outlineWidth;
		this.titleColor = titleColor;
		this.gridColor = gridColor;
		this.gridWidth = gridWidth;
		this.fillColor = fillColor;
		this.chartColor = chartColor;
		this.labels = labels == null ? new String[0] : labels;
		this.textSize = textSize;
		this.textColor = textColor;
		// Scores past the fourth label stay 0, and so do all scores when there is no item; a 0
		// score sits at the centre.
		scores = new float[this.labels.length];
		Object item = data == null || data.items == null || data.items.isEmpty() ? null : data.items.get(0);
		for (int i = 0; i < scores.length && i < 4 && item != null; i++) {
			// Example: leftScore1 "-1" and rightScore1 "3" give 1 + (-1) + 3 = 3.
			scores[i] = 1 + score(item, "leftScore" + (i + 1)) + score(item, "rightScore" + (i + 1));
		}
		invalidate();
	}

	/**
	 * Reads a public field by name and parses its text. A missing field, a null value (whose text
	 * "null" does not parse) or any other failure counts as 0.
	 */
	private static float score(Object item, String field) {
		try {
			return Float.parseFloat(String.valueOf(item.getClass().getField(field).get(item)).trim());
		} catch (ReflectiveOperationException | RuntimeException e) {
			return 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = labels.length;
		if (n < 3) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Two text sizes are held back on each side for the label and the score line drawn outside
		// the outer ring.
		float radius = Math.min(cx, cy) - textSize * 2;
		// too low for its rings (as in the stock page's area): its labels would pile up
		if (radius <= 0) {
			return;
		}
		// The scale never drops below 2. With scores 1, 1.5, 0.5 and 2, every axis is measured
		// against 2, so a score of 1 reaches half the radius; a score of 5 would make 5 the full
		// radius.
		float max = 2;
		for (float score : scores) max = Math.max(max, score);
		paint.setStyle(Paint.Style.STROKE);
		// Rings sit at a quarter, half, three quarters and the full radius; only the outer ring
		// takes the outline colour and width.
		for (int ring = 1; ring <= 4; ring++) {
			paint.setColor(ring == 4 ? outlineColor : gridColor);
			paint.setStrokeWidth(ring == 4 ? outlineWidth : gridWidth);
			canvas.drawPath(polygon(cx, cy, radius * ring / 4, null, 1), paint);
		}
		Path shape = polygon(cx, cy, radius, scores, max);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(chartColor);
		canvas.drawPath(shape, paint);
		// The shape's border reuses the stroke width left by the last ring, which is the outline
		// width.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(fillColor);
		canvas.drawPath(shape, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < n; i++) {
			// The first axis points straight up. Later axes go clockwise because canvas y grows
			// downwards, so with four labels the second axis points right.
			double angle = -Math.PI / 2 + 2 * Math.PI * i / n;
			paint.setColor(titleColor);
			float x = cx + (float) Math.cos(angle) * (radius + textSize);
			float y = cy + (float) Math.sin(angle) * (radius + textSize);
			canvas.drawText(labels[i], x, y, paint);
			paint.setColor(textColor);
			canvas.drawText(String.valueOf(scores[i]), x, y + textSize, paint);
		}
	}

	private Path polygon(float cx, float cy, float radius, float[] values, float max) {
		Path path = new Path();
		int n = labels.length;
		for (int i = 0; i < n; i++) {
			double angle = -Math.PI / 2 + 2 * Math.PI * i / n;
			float r = values == null ? radius : radius * values[i] / max;
			float x = cx + (float) Math.cos(angle) * r, y = cy + (float) Math.sin(angle) * r;
			if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
		}
		path.close();
		return path;
	}
}
