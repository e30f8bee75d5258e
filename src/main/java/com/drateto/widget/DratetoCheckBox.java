/*
 * Check box that hides the platform check mark and draws its own 20dp box as a left compound
 * drawable. The box is picked from the style field and the global theme type. setStyle changes the
 * style and redraws at once, and setDrawable puts in any drawable at the same size.
 */
package com.drateto.widget;

import com.drateto.function.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import app.util.DisplayUtil;

import com.drateto.variable.object.AppConfig;

public class DratetoCheckBox extends CheckBox {
    /**
     * 2 picks the white box, 1 the standard box, and anything else leaves the choice to the theme
     * type.
     */
    private int style = 0;

    public DratetoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshDrawable();
    }

    public void refreshDrawable() {
        // Clears the native button drawable so the compound drawable set below is the only box on
        // screen.
        setButtonDrawable(android.R.color.transparent);
        Drawable mdr = null;
        // Style 2 is tested first, so it wins even when themeType is 3; themeType 3 or style 1
        // gives the standard box, and all other cases give the black one.
        if (style == 2) {
            mdr = getResources().getDrawable(R.drawable.background_checkbox_white);
        } else if (AppConfig.themeType == 3 || style == 1) {
            mdr = getResources().getDrawable(R.drawable.background_checkbox);
        } else {
            mdr = getResources().getDrawable(R.drawable.background_checkbox_black);
        }
        if (mdr != null) {
            mdr.setBounds(0, 0, (int) DisplayUtil.dpToPx(getContext(), 20), (int) DisplayUtil.dpToPx(getContext(), 20));
            setCompoundDrawables(mdr, null, null, null);
        }

        setPadding(0, 0, 0, 0);
    }

    /**
     * A fixed 25dp, whatever the drawable's real width, so the text starts 5dp to the right of the
     * 20dp box.
     */
    @Override
    public int getCompoundPaddingLeft() {
        return (int) DisplayUtil.dpToPx(getContext(), 25);
    }

    /**
     * The cast means this works only when the view's context is an Activity; any other context
     * throws ClassCastException. A later refreshDrawable or setStyle call replaces the drawable
     * set here.
     */
    public void setDrawable(Drawable drawable) {
        drawable.setBounds(0, 0, (int) DisplayUtil.dpToPx((Activity) getContext(), 20), (int) DisplayUtil.dpToPx((Activity) getContext(), 20));
        setCompoundDrawables(drawable, null, null, null);
    }

    public void setStyle(int style) {
        this.style = style;
        refreshDrawable();
    }
}
