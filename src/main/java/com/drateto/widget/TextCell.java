package com.drateto.widget;

import android.graphics.Canvas;
import android.text.TextPaint;

public interface TextCell {

	void draw(Canvas canvas, float x, float y);

	float getWidth2();

	float getHeight2();

	/**
	 * Height comes before text size; swapping the two ints still compiles.
	 */
	void setSize(int height, int textSize);

	int getGravity2();

	TextPaint getPaint();

	boolean isVisible();

	int getTextSize();

	String getValue();

}
