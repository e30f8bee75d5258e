package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Chart of the market's securities balance: the margin balance of each day as bars, the short balance as the line. */
public class AfterMarketSecuritiesIndex extends AfterMarketSecuritiesStock {

	public AfterMarketSecuritiesIndex(Context context) {
		this(context, null);
	}

	public AfterMarketSecuritiesIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		barField = "leftUpValue";
		lineField = "leftDownValue";
	}
}
