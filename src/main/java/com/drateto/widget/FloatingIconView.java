/*
 * Implements an icon that the user can drag around the screen or tap, moving itself by updating
 * its window layout parameters. onTouchEvent records the finger and window start positions on
 * ACTION_DOWN and moves the window on each ACTION_MOVE. On ACTION_UP, a short movement counts as a
 * tap. The layout parameters are one static object shared by every instance. The view must already
 * be added to the window manager, or updateViewLayout throws.
 */
package com.drateto.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class FloatingIconView extends ImageView {
    private float startX;//父布局开始位置
    private float startY;
    // 判定是否按钮点击事件
    private float downX = 0;
    private float downY = 0;
    private float rawX;//屏幕位置，相对屏幕左上角
    private float rawY;

    private WindowManager windowManager;
    public static WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    private View.OnClickListener clickListener;

    public FloatingIconView(Context context) {
        super(context);

        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The new position is the start position plus the finger's travel. For example, a window at x
     * 100 pressed at raw x 300 and moved to 350 goes to x 150.
     */
    private void updatePosition() {//更新位置
        layoutParams.x = (int) (rawX - downX + startX);
        layoutParams.y = (int) (rawY - downY + startY);

        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://捕获手指触摸按下动作

                downX = event.getRawX();
                downY = event.getRawY();

                startX = layoutParams.x;
                startY = layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE://捕获手指触摸移动动作
                updatePosition();
                break;
            case MotionEvent.ACTION_UP://捕获手指触摸离开动作
                //移动距离小于20，判定为点击事件。
                if (Math.abs(rawX - downX) < 20
                        && Math.abs(rawY - downY) < 20) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                } else {
                    //从移动结束,更新位置
                    updatePosition();
                }

                downX = 0;
                downY = 0;
                break;
        }

        // Always consumes the event, so the rest of the gesture keeps coming to this view.
        return true;
    }

    public void setIconOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }
}
