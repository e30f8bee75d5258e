/*
 * Plain button that takes the skin's button text colour and button background as soon as either
 * constructor runs. The two setCustom methods then replace those defaults for a single instance.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import app.util.SkinUtility;

import theme.ThemeColors2;

public class DratetoButton extends Button {

    private View.OnClickListener clickListener;

    public DratetoButton(Context context) {
        super(context);
        initStyle();
    }

    /**
     * Both constructors call this, so the skin values are only defaults, and any later
     * setCustomTextColor or setCustomBackgroundResource call overrides them.
     */
    private void initStyle() {
        setTextColor(SkinUtility.getSkinColor(ThemeColors2.BUTTON_TEXT));
        setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.BUTTON_BACKGROUND));
    }

    void setButtonClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public DratetoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public void setCustomBackgroundResource(int resId) {
        this.setBackgroundResource(resId);
    }

    public void setCustomTextColor(int color) {
        this.setTextColor(color);
    }

}
