package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Chart of securities balance. */
public class AfterMarketSecuritiesOver extends View {

	public AfterMarketSecuritiesOver(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesOver(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
