package com.drateto.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

/** Draws one side (calls or puts) of an option T-quote row; the fields that a push changed are framed. */
public class OptionTFrameRowView extends FinanceTextView {

	public OptionTFrameRowView(Context context) {
		super(context);
	}

	public OptionTFrameRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The codes of this side's options; a change is framed only for them. */
	public void setCallCodes(String[] codes) {
		setStkCode(codes);
	}

	/** Frames the columns a push changed: the bundle's keys are the changed column keys. */
	public void setUpdateColumnKey(Bundle changedKeys) {
		if (changedKeys == null || getTag() == null) {
			return;
		}
		for (String key : changedKeys.keySet()) {
			markChanged(getTag().toString(), key);
		}
	}

	/** Redraws as the change animation advances. */
	public void setUpdateTime(Bundle times) {
		invalidate();
	}

	public void setFontSize(int size) {
		textSize = size;
	}

	public void setColumnHeight(int height) {
		setMinimumHeight(height);
	}

	public void setTextPadding(int left, int right) {
		paddingRight = right;
	}

	/** Cells are right-aligned whatever the gravity. */
	public void setGravity(int gravity) {
	}

	public void setPadding(int padding) {
		setTextPadding(padding, padding);
	}
}
