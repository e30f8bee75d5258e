package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Chart of securities balance: the margin balance of each day as bars, the short balance as the line. */
public class AfterMarketSecuritiesOver extends AfterMarketSecuritiesStock {

	public AfterMarketSecuritiesOver(Context context) {
		this(context, null);
	}

	public AfterMarketSecuritiesOver(Context context, AttributeSet attrs) {
		super(context, attrs);
		barField = "seventhValue";
		lineField = "eighthValue";
	}
}
