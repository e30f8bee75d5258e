package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Diagram of a five-day trend. */
public class TrendDiagram extends View {

	public TrendDiagram(Context context) {
		super(context);
	}

	public TrendDiagram(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
