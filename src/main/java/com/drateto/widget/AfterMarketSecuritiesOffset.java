package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Chart of securities offset: a stock's offset of each day as bars, its offset ratio as the line. */
public class AfterMarketSecuritiesOffset extends AfterMarketSecuritiesStock {

	public AfterMarketSecuritiesOffset(Context context) {
		this(context, null);
	}

	public AfterMarketSecuritiesOffset(Context context, AttributeSet attrs) {
		super(context, attrs);
		barField = "fifthValue";
		lineField = "seventhValue";
	}

	/** The market's chart: the market's offset as bars, its offset ratio as the line. */
	@Override
	public void setDiagramType(int type, boolean medium) {
		barField = "centerLeftValue";
		lineField = "centerRightValue";
	}
}
