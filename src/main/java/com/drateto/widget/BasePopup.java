/*
 * Wraps an Android PopupWindow so that subclasses can set a content view and configure size,
 * background and touch handling in one place. The constructor creates the window and installs a
 * touch interceptor that dismisses it on outside touches. Subclasses call setContentView first,
 * then show or showPopup, which runs the prepare hook and applies the window settings.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
    protected Context context;
    protected View contentView;
    protected PopupWindow popupWindow;
    protected WindowManager windowManager;
    protected Drawable background = null;

    public BasePopup(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        // Returning true for ACTION_OUTSIDE consumes that event after dismissing; every other
        // event returns false, so touches inside still reach the content view.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (
                        event.getAction() == MotionEvent.ACTION_OUTSIDE
                ) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Hook that runs at the start of showPopup, before any window settings are applied, so a
     * subclass can build or adjust its content here.
     */
    protected void prepare() {

    }

    protected void show() {
        showPopup(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Throws IllegalStateException when no content view has been set, so setContentView must be
     * called before this.
     */
    protected void showPopup(int w, int h) {
        if (contentView == null)
            throw new IllegalStateException("setContentView was not called with a view to display.");
        prepare();

        // Without an assigned background, an empty BitmapDrawable is set, so the window never has
        // a null background drawable.
        if (background == null) {
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

        } else
            popupWindow.setBackgroundDrawable(background);
        popupWindow.setWidth(w);
        popupWindow.setHeight(h);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
    }

    public void setContentView(View v) {
        contentView = v;
        popupWindow.setContentView(v);
    }
}
