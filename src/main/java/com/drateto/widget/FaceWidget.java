package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Cell of an appraisal table: a dot in its colour when the value is set, with a border on the chosen sides. */
public class FaceWidget extends View {

	private int value;
	private int color;
	private int borderWidth;
	private boolean leftBorder, rightBorder;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FaceWidget(Context context) {
		super(context);
	}

	public FaceWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A width or height of 0 keeps the present size. */
	public void setFace(int value, int color, int backgroundColor, int width, int height, int borderWidth,
			boolean leftBorder, boolean rightBorder) {
		this.value = value;
		this.color = color;
		this.borderWidth = borderWidth;
		this.leftBorder = leftBorder;
		this.rightBorder = rightBorder;
		setBackgroundColor(backgroundColor);
		if (width > 0 && height > 0) {
			setMinimumWidth(width);
			setMinimumHeight(height);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(color);
		if (value != 0) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 4f, paint);
		}
		if (borderWidth > 0) {
			if (leftBorder) canvas.drawRect(0, 0, borderWidth, getHeight(), paint);
			if (rightBorder) canvas.drawRect(getWidth() - borderWidth, 0, getWidth(), getHeight(), paint);
		}
	}
}
