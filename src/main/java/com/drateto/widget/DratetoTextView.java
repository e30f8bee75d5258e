package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Text view of the app: shows and colours its text. */
public class DratetoTextView extends TextView {

	public DratetoTextView(Context context) {
		super(context);
	}

	public DratetoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
