/*
 * Shows one series of the ability data, chosen by the type, with a vertical cursor. A touch maps
 * its x position to a point index, reports the index and redraws. setData and setDataType only
 * store their values, so a caller redraws through refresh, which posts the invalidation and so
 * also works off the UI thread.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.AbilityDiagramData;

import java.util.List;

/**
 * Diagram of buying and selling ability: the data type picks the series drawn (first, second or third); a touch
 * moves the cursor, when shown, and reports the point's index.
 */
public class AbilityDiagramView extends View {

	private final OnIndexChangedListener indexListener;
	private AbilityDiagramData data;
	private int type;
	private boolean cursorVisible = true;
	/**
	 * Stays -1 until the first touch; no cursor is drawn before then.
	 */
	private int cursorIndex = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AbilityDiagramView(Context context, OnIndexChangedListener listener) {
		super(context);
		indexListener = listener;
	}

	public void setData(AbilityDiagramData data) {
		this.data = data;
	}

	public AbilityDiagramData getData() {
		return data;
	}

	public void setDataType(int dataType) {
		type = dataType;
	}

	/** True draws the data as given; the diagram has no other mode. */
	public void setDataMode(boolean mode) {
	}

	public void setCursorVisible(boolean visible) {
		cursorVisible = visible;
		invalidate();
	}

	public void refresh() {
		postInvalidate();
	}

	private List<?> series() {
		// Type 0 picks the first series, 1 the second, and any other value the third.
		return data == null ? null : type == 0 ? data.firstSeries : type == 1 ? data.secondSeries : data.thirdSeries;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<?> values = series();
		if (values != null && !values.isEmpty() && getWidth() > 0) {
			// Example: with width 300 and 10 points, x 145 gives 145 / 300 * 10 = 4.8, so index 4.
			// Touches past either edge clamp to the first or last point.
			cursorIndex = Math.min(values.size() - 1, Math.max(0, (int) (event.getX() / getWidth() * values.size())));
			indexListener.onIndexChanged(cursorIndex);
			invalidate();
		}
		// Returning true keeps the rest of the gesture here, so a drag keeps moving the index,
		// even while the cursor is hidden.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		List<?> values = series();
		DiagramView.drawSeries(canvas, paint, values, type == 0 ? 0xFFFF3B3B : type == 1 ? 0xFF00C853 : 0xFFFFAF00,
				getWidth(), getHeight());
		if (cursorVisible && cursorIndex >= 0 && values != null && !values.isEmpty()) {
			float x = getWidth() * (cursorIndex + 0.5f) / values.size();
			paint.setColor(0xFFE1E1E1);
			paint.setStrokeWidth(1);
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
	}
}
