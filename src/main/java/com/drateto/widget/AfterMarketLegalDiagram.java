package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Chart of institutional investors. */
public class AfterMarketLegalDiagram extends AfterMarketSecuritiesStock {

	public AfterMarketLegalDiagram(Context context) {
		super(context);
	}

	public AfterMarketLegalDiagram(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
