package com.drateto.function.classical;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.widget.FinanceDataLayout;

/** One row of tick columns; it follows the shared scroller sideways like the data cells of a finance row. */
public class FinanceTickRowLayout extends FinanceDataLayout {

	public FinanceTickRowLayout(Context context) {
		super(context);
	}

	public FinanceTickRowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
