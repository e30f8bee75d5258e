package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Chart of institutional investors. */
public class AfterMarketLegalDiagram extends View {

	public AfterMarketLegalDiagram(Context context) {
		super(context);
	}

	public AfterMarketLegalDiagram(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
