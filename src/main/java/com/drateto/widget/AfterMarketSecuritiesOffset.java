package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Chart of securities offset. */
public class AfterMarketSecuritiesOffset extends AfterMarketSecuritiesStock {

	public AfterMarketSecuritiesOffset(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesOffset(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
