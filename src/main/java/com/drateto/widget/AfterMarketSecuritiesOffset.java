package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Chart of securities offset. */
public class AfterMarketSecuritiesOffset extends View {

	public AfterMarketSecuritiesOffset(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesOffset(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
