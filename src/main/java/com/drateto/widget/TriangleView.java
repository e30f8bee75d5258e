/*
 * Draws a triangle that fills a square of side size at the view's top-left corner, in the given
 * color and either filled or outlined.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 繪製三角形
 * ex. Arrow View
 * */
public class TriangleView extends View {
	private int size;
	private int direction;
	private int color; // the color of the triangle
	private boolean filled; // true if the Triangle will be filled

	public TriangleView(Context context) {
		super(context);
	}

	/**
	 * Only stores the values and does not call invalidate, so the new shape appears on the next
	 * redraw. Direction 0 points up, 1 down, 2 left and 3 right.
	 */
	public void setArrow(int size, int direction, int color, boolean filled) {
		this.size = size;
		this.direction = direction;
		this.color = color;
		this.filled = filled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);

		if (true == filled) {
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}

		Path p = new Path();
		// Integer division halves the size, so a size of 15 puts the apex at 7. Any other
		// direction value leaves the path empty, and nothing is drawn.
		if (direction == 0) {
			p.moveTo(this.size / 2, 0);
			p.lineTo(this.size, this.size);
			p.lineTo(0, this.size);
		} else if (1 == direction) {
			p.moveTo(0, 0);
			p.lineTo(this.size, 0);
			p.lineTo(this.size / 2, this.size);
		} else if (2 == direction) {
			p.moveTo(0, this.size / 2);
			p.lineTo(this.size, 0);
			p.lineTo(this.size, this.size);
		} else if (3 == direction) {
			p.moveTo(0, 0);
			p.lineTo(this.size, this.size / 2);
			p.lineTo(0, this.size);
		}
		p.close();
		canvas.drawPath(p, paint);
	}
}
