package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Large intraday price diagram of a list row. */
public class DiagramBigNC extends View {

	public DiagramBigNC(Context context) {
		super(context);
	}

	public DiagramBigNC(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
