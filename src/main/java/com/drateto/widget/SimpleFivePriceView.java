package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Five best prices of one stock. */
public class SimpleFivePriceView extends View {

	public SimpleFivePriceView(Context context) {
		super(context);
	}

	public SimpleFivePriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
