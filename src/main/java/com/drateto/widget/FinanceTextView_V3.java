package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/** Draws the value cells of one finance report row from a list of values, one column each. */
public class FinanceTextView_V3 extends FinanceTextView_V2 {

	private ArrayList<?> column = new ArrayList<>();

	public FinanceTextView_V3(Context context) {
		super(context);
	}

	public FinanceTextView_V3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColumn(ArrayList<?> values) {
		column = values;
	}

	@Override
	protected String[] cellValues() {
		String[] values = new String[column.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = column.get(i) == null ? "" : column.get(i).toString();
		}
		return values;
	}
}
