/*
 * ScrollView for the history page that adds nothing beyond the two standard constructors.
 */
package com.drateto.widget.hlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** Scroll view of the smart history page. */
public class StickyScrollView extends ScrollView {

	public StickyScrollView(Context context) {
		super(context);
	}

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
