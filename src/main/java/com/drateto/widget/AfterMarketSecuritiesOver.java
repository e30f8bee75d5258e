package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Chart of securities balance. */
public class AfterMarketSecuritiesOver extends AfterMarketSecuritiesStock {

	public AfterMarketSecuritiesOver(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesOver(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
