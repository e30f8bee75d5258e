package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Chart of securities buying and selling. */
public class AfterMarketSecuritiesInOut extends AfterMarketSecuritiesStock {

	public AfterMarketSecuritiesInOut(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesInOut(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
