/*
 * Draws a filled marker centered in the view: a downward triangle, an upward triangle or a circle,
 * chosen by the UpDownType passed to setUpDownType. Each shape's color is looked up from the skin
 * theme at draw time, and the geometry is recomputed from the current size on every onDraw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import app.util.SkinUtility;
import theme.ThemeColors2;

public class UpDownImage extends View {

	private Paint paint;
	private float centerX;
	private float centerY;
	private float radius;
	private Path path;
	private UpDownType type;

	public UpDownImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UpDownImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Style.FILL_AND_STROKE);
		path = new Path();
		type = UpDownType.BALANCE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		// radius is a third of the smaller side, computed in integer math before the float
		// assignment: a 90 by 30 view gives 30 * 2 / 3 / 2 = 10.
		if (getWidth() > getHeight()) {
			radius = getHeight() * 2 / 3 / 2;
		} else {
			radius = getWidth() * 2 / 3 / 2;
		}

		// The path is reused across draws, so it is cleared before a new triangle is added.
		path.reset();
		if (type == UpDownType.DOWN) {
			paint.setColor(SkinUtility
					.getSkinColor(ThemeColors2.CHART_PAGE_PARTITION_LINE_UP_LABEL_COLOR));
			// The triangle is 2 * radius wide and tall, with its tip at the bottom center.
			path.moveTo(centerX, centerY + radius);
			path.lineTo(centerX - radius, centerY - radius);
			path.lineTo(centerX + radius, centerY - radius);
			path.lineTo(centerX, centerY + radius);
			path.close();
			canvas.drawPath(path, paint);
		} else if (type == UpDownType.UP) {
			paint.setColor(SkinUtility
					.getSkinColor(ThemeColors2.CHART_PAGE_PARTITION_LINE_DOWN_LABEL_COLOR));
			path.moveTo(centerX, centerY - radius);
			path.lineTo(centerX - radius, centerY + radius);
			path.lineTo(centerX + radius, centerY + radius);
			path.lineTo(centerX, centerY - radius);
			path.close();
			canvas.drawPath(path, paint);
		} else {
			// BALANCE, the default set in initPaint, draws a circle of the same radius.
			paint.setColor(SkinUtility
					.getSkinColor(ThemeColors2.CHART_PAGE_PARTITION_LINE_NEU_LABEL_COLOR));
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
	}

	public void setUpDownType(UpDownType type) {
		this.type = type;
	}

	public enum UpDownType {
		UP, DOWN, BALANCE,
	}
}
