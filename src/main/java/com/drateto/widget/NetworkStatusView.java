package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Bar that shows the network status. */
public class NetworkStatusView extends TextView {

	public NetworkStatusView(Context context) {
		super(context);
	}

	public NetworkStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
