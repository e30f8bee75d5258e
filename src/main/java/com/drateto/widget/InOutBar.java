package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Bar split into inner (sell) and outer (buy) volume. */
public class InOutBar extends View {

	public InOutBar(Context context) {
		super(context);
	}

	public InOutBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
