package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Intraday diagram in a quote list row; the same diagram as DiagramNC. */
public class DiagramBigNC extends DiagramNC {

	public DiagramBigNC(Context context) {
		super(context);
	}

	public DiagramBigNC(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
