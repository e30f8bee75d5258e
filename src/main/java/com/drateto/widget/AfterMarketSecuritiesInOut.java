package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Chart of securities buying and selling: the margin buying of each day as bars, the margin selling as the line. */
public class AfterMarketSecuritiesInOut extends AfterMarketSecuritiesStock {

	public AfterMarketSecuritiesInOut(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesInOut(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
