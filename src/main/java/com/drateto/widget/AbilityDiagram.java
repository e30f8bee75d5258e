package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Radar diagram of finance abilities. */
public class AbilityDiagram extends View {

	public AbilityDiagram(Context context) {
		super(context);
	}

	public AbilityDiagram(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
