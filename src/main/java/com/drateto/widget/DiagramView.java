package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Diagram of a price series. */
public class DiagramView extends View {

	public DiagramView(Context context) {
		super(context);
	}

	public DiagramView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
