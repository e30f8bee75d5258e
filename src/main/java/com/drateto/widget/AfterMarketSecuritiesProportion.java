package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Chart of securities proportion. */
public class AfterMarketSecuritiesProportion extends AfterMarketSecuritiesStock {

	public AfterMarketSecuritiesProportion(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesProportion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
