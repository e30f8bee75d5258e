package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Chart of an index's securities figures. */
public class AfterMarketSecuritiesIndex extends View {

	public AfterMarketSecuritiesIndex(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
