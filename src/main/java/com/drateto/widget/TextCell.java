/*
 * Declares a text item that can be measured, sized from measure specs, and drawn onto a canvas at
 * a given position.
 */
package com.drateto.widget;

import android.graphics.Canvas;
import android.text.TextPaint;

public interface TextCell {

	void draw(Canvas canvas, float x, float y);

	float getTextWidth();

	float getTextHeight();

	void setSize(int widthMeasureSpec, int heightMeasureSpec);

	int getMeasuredWidth();

	TextPaint getPaint();

	boolean isVisible();

	int getPaddingLeft();

	String getValue();

}
