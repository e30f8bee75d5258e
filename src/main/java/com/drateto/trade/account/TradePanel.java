package com.drateto.trade.account;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** A trade screen's panel that folds its content away and back when tapped. */
public class TradePanel extends LinearLayout {
	private boolean expanded = true;

	public TradePanel(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expanded = !expanded;
				for (int i = 0; i < getChildCount(); i++)
					getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
			}
		});
	}

	public boolean isExpanded() {
		return expanded;
	}
}
