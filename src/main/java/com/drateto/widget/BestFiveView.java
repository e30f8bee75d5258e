package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Five best bid and ask prices. */
public class BestFiveView extends View {

	public BestFiveView(Context context) {
		super(context);
	}

	public BestFiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
