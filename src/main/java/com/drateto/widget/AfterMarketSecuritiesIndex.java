package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Chart of an index's securities figures. */
public class AfterMarketSecuritiesIndex extends AfterMarketSecuritiesStock {

	public AfterMarketSecuritiesIndex(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
