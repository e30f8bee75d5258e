/*
 * Action-bar button that styles itself once, in its constructor: text size, centred text, the
 * skin's button-text colour, and a background picked by the global theme type. Type 0 gets the
 * transparent selector drawable; every other type gets the value SkinUtility returns for the
 * button-background entry.
 */
package com.drateto.widget;

import com.drateto.function.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import app.util.DisplayUtil;
import app.util.SkinUtility;

import com.drateto.variable.object.AppConfig;

import theme.ThemeColors2;

public class DratetoActionBarButton extends DratetoTextView {
    public DratetoActionBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }


    private void applyStyle() {
        //文字大小
        this.setTextSize( DisplayUtil.dpToPx(getContext(), 16));
        this.setGravity(Gravity.CENTER);
        this.setTextColor(SkinUtility.getSkinColor(ThemeColors2.BUTTON_TEXT));
        // AppConfig.themeType is read only here, during construction, so a theme change later does
        // not restyle a button that already exists.
        if (AppConfig.themeType == 0) {
            this.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        } else {
            this.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.BUTTON_BACKGROUND));
        }
    }
}
