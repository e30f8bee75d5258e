package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Chart of institutional investors: the days' net buying of all of them as bars, the price as the line. */
public class AfterMarketLegalDiagram extends AfterMarketSecuritiesStock {

	public AfterMarketLegalDiagram(Context context) {
		this(context, null);
	}

	public AfterMarketLegalDiagram(Context context, AttributeSet attrs) {
		super(context, attrs);
		rowsField = "records";
		barField = "leftD";
		lineField = "rightD";
	}
}
