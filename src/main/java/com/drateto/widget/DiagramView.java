package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.DiagramData;

import java.util.List;

/**
 * Diagram of a day's series: the data type picks the series drawn (0 the first, 1 the second, 2 both); a touch
 * moves a cursor and reports the point's index to the listener.
 */
public class DiagramView extends View {

	private final OnIndexChangedListener indexListener;
	private DiagramData data;
	private int dataType;
	private int cursorIndex = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DiagramView(Context context, OnIndexChangedListener listener) {
		super(context);
		indexListener = listener;
	}

	public void setData(DiagramData data) {
		this.data = data;
	}

	public DiagramData getData() {
		return data;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/** True draws the data as given; the diagram has no other mode. */
	public void setDataMode(boolean mode) {
	}

	public void refresh() {
		postInvalidate();
	}

	/** The time of the last point, as HHmm, or "" before any data. */
	public String getLastTime() {
		if (data == null || data.times == null || data.times.isEmpty()) {
			return "";
		}
		Object last = data.times.get(data.times.size() - 1);
		return last instanceof DiagramPoint ? String.format("%02d%02d", ((DiagramPoint) last).hour, ((DiagramPoint) last).minute)
				: String.valueOf(last);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = data == null || data.values == null ? 0 : data.values.size();
		if (count > 0 && getWidth() > 0) {
			cursorIndex = Math.min(count - 1, Math.max(0, (int) (event.getX() / getWidth() * count)));
			indexListener.onIndexChanged(cursorIndex);
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null) {
			return;
		}
		if (dataType != 1) drawSeries(canvas, paint, data.values, 0xFFFFAF00, getWidth(), getHeight());
		if (dataType != 0) drawSeries(canvas, paint, data.values2, 0xFF0C8BCF, getWidth(), getHeight());
		if (cursorIndex >= 0 && data.values != null && data.values.size() > 0) {
			float x = getWidth() * (cursorIndex + 0.5f) / data.values.size();
			paint.setColor(0xFFE1E1E1);
			paint.setStrokeWidth(1);
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
	}

	/** The value of a point: a DiagramPoint's value, or a number's or a text's. */
	static float valueOf(Object point) {
		if (point instanceof DiagramPoint) return ((DiagramPoint) point).value;
		if (point instanceof Number) return ((Number) point).floatValue();
		try {
			return Float.parseFloat(String.valueOf(point).replace(",", ""));
		} catch (NumberFormatException e) {
			return Float.NaN;
		}
	}

	/** Draws the values as a line over the whole view, scaled to their own low and high. */
	static void drawSeries(Canvas canvas, Paint paint, List<?> values, int color, int width, int height) {
		if (values == null || values.isEmpty()) {
			return;
		}
		float high = -Float.MAX_VALUE, low = Float.MAX_VALUE;
		for (Object point : values) {
			float v = valueOf(point);
			if (!Float.isNaN(v)) {
				high = Math.max(high, v);
				low = Math.min(low, v);
			}
		}
		float range = high - low <= 0 ? 1 : high - low;
		paint.setColor(color);
		paint.setStrokeWidth(2);
		float lastX = -1, lastY = 0, h = height * 0.9f;
		for (int i = 0; i < values.size(); i++) {
			float v = valueOf(values.get(i));
			if (Float.isNaN(v)) continue;
			float x = width * (i + 0.5f) / values.size();
			float y = height * 0.05f + h - (v - low) / range * h;
			if (lastX >= 0) canvas.drawLine(lastX, lastY, x, y, paint);
			lastX = x;
			lastY = y;
		}
		// a lone point has no line to draw: it shows as a dot
		if (values.size() == 1 && lastX >= 0) canvas.drawCircle(lastX, lastY, 3, paint);
	}
}
