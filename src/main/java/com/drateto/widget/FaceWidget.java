package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Draws a face for a rating. */
public class FaceWidget extends View {

	public FaceWidget(Context context) {
		super(context);
	}

	public FaceWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
