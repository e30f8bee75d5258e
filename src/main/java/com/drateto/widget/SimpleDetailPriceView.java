package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Price, change and volume of one stock. */
public class SimpleDetailPriceView extends View {

	public SimpleDetailPriceView(Context context) {
		super(context);
	}

	public SimpleDetailPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
