/*
 * Grid that holds the hidden columns and only passes both constructors on to GridView.
 */
package com.drateto.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Grid of the hidden columns. */
public class OtherGridView extends GridView {

	public OtherGridView(Context context) {
		super(context);
	}

	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
