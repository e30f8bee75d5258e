package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Base chart of after-market securities figures. */
public class AfterMarketSecuritiesStock extends View {

	public AfterMarketSecuritiesStock(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesStock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
