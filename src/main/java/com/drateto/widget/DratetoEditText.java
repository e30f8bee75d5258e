/*
 * Edit text that takes its cursor drawable, hint colour and text colour from the global theme type
 * and the skin, then swaps in its own background drawable. The cursor is set by writing TextView's
 * private mCursorDrawableRes field through reflection. Any failure there is swallowed, and the
 * platform cursor stays.
 */
package com.drateto.widget;

import com.drateto.function.R;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import app.util.SkinUtility;

import com.drateto.variable.object.AppConfig;

import theme.ThemeColors2;

import java.lang.reflect.Field;

public class DratetoEditText extends EditText {

    public DratetoEditText(Context context) {
        super(context);
        initStyle();
    }

    public DratetoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    private void initStyle() {
        try {
            // getDeclaredField throws when the platform's TextView has no such field; the catch
            // below then leaves the default cursor and carries on with the colours.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            if (AppConfig.themeType == 3) {
                mCursorDrawableRes.set(this, R.drawable.bg_edittext_cursor_white);
            } else {
                mCursorDrawableRes.set(this, R.drawable.bg_edittext_cursor_black);
            }

        } catch (Exception ignore) {
        }
        // Theme 3 gets the light hint colour; every other theme shows hints in the same skin
        // colour as the typed text.
        if (AppConfig.themeType == 3)
            this.setHintTextColor(SkinUtility.getSkinColor(ThemeColors2.LIGHT_HINT_TEXT));
        else {
            this.setHintTextColor(SkinUtility.getSkinColor(ThemeColors2.EDIT_TEXT));
        }
        this.setTextColor(SkinUtility.getSkinColor(ThemeColors2.EDIT_TEXT));
        // The plain background needs none of the theme's edit box padding above and below the line; a layout's own stays.
        Rect themePadding = new Rect();
        // This check has to run before the next line replaces the background, because it reads the
        // padding of the theme's original drawable through getBackground.
        if (getBackground() != null && getBackground().getPadding(themePadding) && getPaddingTop() == themePadding.top)
            setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        // Goes through super, so any subclass override of setBackgroundDrawable is skipped for
        // this default background.
        super.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.drateto_edit_text));
    }

    /**
     * 設置EditText的游標顏色
     *
     * @param drawableRes 游標drawable
     */
    public void setCursorColorDrawable(int drawableRes) {
        // cursorDrawableRes is a private field in TextView
        // reflect to set the color
        try {
            // Same reflective write as initStyle. If the field cannot be found or set, the call
            // does nothing and the current cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(this, drawableRes);
        } catch (Exception ignore) {
        }
    }
}
