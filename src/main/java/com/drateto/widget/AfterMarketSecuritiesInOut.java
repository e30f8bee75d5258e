package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Chart of securities buying and selling. */
public class AfterMarketSecuritiesInOut extends View {

	public AfterMarketSecuritiesInOut(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesInOut(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
