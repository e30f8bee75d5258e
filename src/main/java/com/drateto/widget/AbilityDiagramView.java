package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Diagram of buying and selling ability. */
public class AbilityDiagramView extends View {

	public AbilityDiagramView(Context context) {
		super(context);
	}

	public AbilityDiagramView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
