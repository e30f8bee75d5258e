package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Chart of securities proportion: a stock's short-margin ratio of each day as bars, its close as the line. */
public class AfterMarketSecuritiesProportion extends AfterMarketSecuritiesStock {

	public AfterMarketSecuritiesProportion(Context context) {
		this(context, null);
	}

	public AfterMarketSecuritiesProportion(Context context, AttributeSet attrs) {
		super(context, attrs);
		barField = "eighthValue";
		lineField = "ninthValue";
	}

	/** The market's chart: the market's short-margin ratio as bars, the index as the line. */
	@Override
	public void setDiagramType(int type, boolean medium) {
		barField = "rightCenterValue";
		lineField = "rightEndValue";
	}
}
