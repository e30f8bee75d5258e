/*
 * Checked text view that shows the standard check-box drawable at 20dp by 20dp as its left
 * compound drawable, set when the view is constructed.
 */
package com.drateto.widget;

import com.drateto.function.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import app.util.DisplayUtil;

public class DratetoCheckedTextView extends CheckedTextView {
    public DratetoCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshDrawable();
    }

    public void refreshDrawable() {
        Drawable mdr = getResources().getDrawable(R.drawable.background_checkbox);
        // Both casts need the view's context to be an Activity; with any other context a
        // ClassCastException is thrown here, during construction.
        mdr.setBounds(0, 0, (int) DisplayUtil.dpToPx((Activity) getContext(), 20), (int) DisplayUtil.dpToPx((Activity) getContext(), 20));
        setCompoundDrawables(mdr, null, null, null);
    }
}
