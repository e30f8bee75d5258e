package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Intraday price and volume diagram. */
public class DiagramNC extends View {

	public DiagramNC(Context context) {
		super(context);
	}

	public DiagramNC(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
