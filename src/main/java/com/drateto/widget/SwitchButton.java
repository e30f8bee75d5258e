/*
 * Implements a two-state on/off switch by inflating one of several layouts into this LinearLayout
 * and flipping visibility between paired on views (on_bg, on_layout) and off views (off_bg,
 * off_layout). initView runs from onFinishInflate. It picks the layout from the global style type,
 * a phone-style string resource and the screenSizeSet and isTitleSize flags. It then either fixes
 * a locked side or wires taps to turnOn and turnOff, which swap visibility and report to
 * CheckedChangeListener. setenable rewires taps so a disabled switch shows lock visuals and
 * reports taps to LockedClickedListener. Flag setters only store values, so initView must run
 * again to apply them.
 */
package com.drateto.widget;

import com.drateto.function.LayoutIds;
import com.drateto.function.IdRes;
import com.drateto.function.DrawableIds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.util.DisplayUtil;
import com.drateto.variable.object.AppConfig;

/**
 * Text, color, size, width and enable setters all search rootView by id, so initView must have run
 * first; until then rootView is null.
 */
public class SwitchButton extends LinearLayout {

    /**
     * View.inflate with this as parent returns the parent, so rootView is this switch itself and
     * findViewById searches every inflated child.
     */
    private View rootView;
    /**
     * Cast to Activity in setSwitchWidth, so width changes need the switch to be created with an
     * Activity context.
     */
    private Context context;

    private CheckedChangeListener checkedChangeListener;
    private LockedClickedListener lockedClickedListener;

    /**
     * Both style flags are only ever set to true by initView, so once a run sees phone style or
     * style type 3, every later run keeps that layout choice.
     */
    private boolean isPhoneStyle = false;
    private boolean isDratetoStyle = false;
    /**
     * Selects the title-size layout on the next initView, but only when neither style 3 nor
     * screenSizeSet applies.
     */
    private boolean isTitleSize = false;

    private String onText = ""; // 開鈕字串
    private int onTextColor = Color.WHITE; // 字串顏色
    /**
     * Size in dip; setOnText reuses it, so changing only text or color keeps the current size.
     */
    private int onTextSize = 16;

    private String offText = ""; // 關鈕字串
    private int offTextColor = Color.WHITE; // 字串顏色
    private int offTextSize = 16;
    /**
     * Width in dp applied by setSwitchWidth; 0 means the inflated widths are left as they are.
     */
    private int switchWidth = 0;

    /** 紀錄當前鎖定鈕狀態：0 = 無鎖定、1 = 已鎖開啟狀態、2 = 已鎖關閉狀態 */
    private int lockStatus;

    /**
     * Read by the on_text and off_text tap handlers: when false, a tap on the text goes to
     * LockedClickedListener instead of toggling.
     */
    private boolean enabled = true;
    /**
     * Picks switch_button2 on the next initView; style 3 overrides it.
     */
    private boolean screenSizeSet;


    /**
     * Used for XML inflation; the layout itself is built later, in onFinishInflate.
     */
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.lockStatus = 0;
    }

    /**
     * A view created in code gets no onFinishInflate call, so the caller must call initView before
     * using any other setter.
     */
    public SwitchButton(Context context) {
        super(context);
        this.context = context;
        this.lockStatus = 0;
    }


    /**
     * Forwards a tap on a locked or disabled control; does nothing when no listener is set.
     */
    private void notifyLockedClicked(View v) {
        if (lockedClickedListener != null) {
            lockedClickedListener.onLockedClicked(v);
        }
    }

    // 初始化共用方法
    public void initView() {
        // The style type is read from the global AppConfig on every run, not once per instance.
        if (AppConfig.styleType == 3) {
            isDratetoStyle = true;
        }

        // Phone style comes from a string resource compared with "3".
        if (getContext().getString(WidgetResourceIds.Phone_Style).equals("3")) {
            isPhoneStyle = true;
        }


        // Layout precedence: this style, then screenSizeSet, then isTitleSize, then phone style,
        // then the default layout. A second run replaces the copy that the first one inflated.
        removeAllViews();
        if (true == isDratetoStyle) {
            // 開關按鈕樣式改用背景為底色
            rootView = View.inflate(getContext(), LayoutIds.drateto_switch_button, this);
        } else {
            if (true == screenSizeSet) {
                rootView = View.inflate(getContext(), LayoutIds.switch_button2, this);
            } else if (isTitleSize) {
                rootView = View.inflate(getContext(), LayoutIds.switch_button3_title, this);
            } else {
                // phone style 3 uses its own layout
                if (isPhoneStyle) {
                    rootView = View.inflate(getContext(), LayoutIds.switch_button3, this);
                } else {
                    rootView = View.inflate(getContext(), LayoutIds.switch_button, this);
                }
            }
        }

        if (true == isDratetoStyle) {
            // Style 3 gets a fixed 60 by 40 dp switch area; the cast requires the view's context
            // to be an Activity.
            rootView.findViewById(IdRes.switch_layout).getLayoutParams().width = (int) DisplayUtil.dpToPx((Activity) getContext(), 60);
            rootView.findViewById(IdRes.switch_layout).getLayoutParams().height = (int) DisplayUtil.dpToPx((Activity) getContext(), 40);
        }

        // lockStatus 1 or 2 shows the fixed side and attaches no tap listeners, so a locked switch
        // cannot be toggled by taps; the views were just re-inflated, so listeners from an earlier
        // run are gone as well.
        if (1 == this.lockStatus) {
            if (true == isDratetoStyle) {
                rootView.findViewById(IdRes.on_bg).setVisibility(View.VISIBLE);
                rootView.findViewById(IdRes.off_bg).setVisibility(View.GONE);
            } else {
                rootView.findViewById(IdRes.on_bg).setVisibility(View.VISIBLE);
                rootView.findViewById(IdRes.on_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(IdRes.off_bg).setVisibility(View.GONE);
                rootView.findViewById(IdRes.off_layout).setVisibility(View.GONE);
            }
        } else if (2 == this.lockStatus) {
            if (true == isDratetoStyle) {
                rootView.findViewById(IdRes.on_bg).setVisibility(View.GONE);
                rootView.findViewById(IdRes.off_bg).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(IdRes.on_bg).setVisibility(View.GONE);
                rootView.findViewById(IdRes.on_layout).setVisibility(View.GONE);
                rootView.findViewById(IdRes.off_bg).setVisibility(View.VISIBLE);
                rootView.findViewById(IdRes.off_layout).setVisibility(View.VISIBLE);
            }
        } else {

            // Unlocked: tapping the visible side flips to the other one, and only the visible side
            // can receive taps, since GONE views get no touch events.
            if (true == isDratetoStyle) {
                rootView.findViewById(IdRes.on_bg).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOff();
                            }
                        }
                );

                rootView.findViewById(IdRes.off_bg).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOn();
                            }
                        }
                );

            } else {
                rootView.findViewById(IdRes.on_bg).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOff();
                            }
                        }
                );

                rootView.findViewById(IdRes.on_layout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOff();
                            }
                        }
                );

                // In phone style the text views get no listener here; elsewhere their taps honor
                // enabled and report a locked tap when it is false.
                if (!isPhoneStyle) {
                    ((TextView) (rootView.findViewById(IdRes.on_text))).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (enabled) turnOff();
                                    else notifyLockedClicked(v);
                                }

                            }
                    );
                }

                ((TextView) (rootView.findViewById(IdRes.on_ball))).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOff();
                            }

                        }
                );

                rootView.findViewById(IdRes.off_bg).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOn();
                            }
                        }
                );

                rootView.findViewById(IdRes.off_layout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOn();
                            }
                        }
                );

                if (!isPhoneStyle) {
                    ((TextView) (rootView.findViewById(IdRes.off_text))).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (enabled) turnOn();
                                    else notifyLockedClicked(v);
                                }

                            }
                    );
                }

                ((TextView) (rootView.findViewById(IdRes.off_ball))).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOn();
                            }

                        }
                );
            }
        }
    }

    /**
     * Runs after XML inflation, so the first layout is built with the flags at their defaults;
     * setters called afterwards need another initView.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView();
    }


    /**
     * Keeps the current off text size; see applyOffText for when the values are stored.
     */
    public void setOffText(String strText, int strColor) // 設定關鈕字串
    {
        applyOffText(strText, strColor, offTextSize);
    }

    /**
     * Stores and shows the values only when the current layout has an off_text view; otherwise the
     * stored text, color and size stay unchanged. Size is in dip, so 16 gives 16 dp text.
     */
    public void applyOffText(String strText, int strColor, int sTextSize) // 設定關鈕字串
    {
        if (rootView.findViewById(IdRes.off_text) != null) {
            this.offText = strText;
            this.offTextColor = strColor;
            this.offTextSize = sTextSize;
            ((TextView) (rootView.findViewById(IdRes.off_text))).setText(this.offText);
            ((TextView) (rootView.findViewById(IdRes.off_text))).setTextColor(this.offTextColor);
            ((TextView) (rootView.findViewById(IdRes.off_text))).setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.offTextSize);

        }

        // Relayout is requested because new text can change the measured width.
        this.requestLayout();
        this.postInvalidate();
    }

    public void setOnText(String strText, int strColor) // 設定開鈕字串
    {
        applyOnText(strText, strColor, onTextSize);
    }

    /**
     * Mirror of applyOffText for on_text, with the same rule that nothing is stored when the view
     * is absent.
     */
    public void applyOnText(String strText, int strColor, int sTextSize) // 設定開鈕字串
    {
        if (rootView.findViewById(IdRes.on_text) != null) {
            this.onText = strText;
            this.onTextColor = strColor;
            this.onTextSize = sTextSize;

            ((TextView) (rootView.findViewById(IdRes.on_text))).setText(this.onText);
            ((TextView) (rootView.findViewById(IdRes.on_text))).setTextColor(this.onTextColor);
            ((TextView) (rootView.findViewById(IdRes.on_text))).setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.onTextSize);
        }

        this.requestLayout();
        this.postInvalidate();
    }

    /**
     * @return the off layout, or null in Drateto style
     */
    public View getOffLayout() {
        if (true == this.isDratetoStyle) {
            return null;
        } else {
            return rootView.findViewById(IdRes.off_layout);
        }
    }

    /**
     * Same rule as getOffLayout: null in style 3, where only on_bg and off_bg are toggled.
     */
    public View getOnLayout() {
        if (true == this.isDratetoStyle) {
            return null;
        } else {
            return rootView.findViewById(IdRes.on_layout);
        }
    }


    /**
     * Shows the off side and reports false on every call: when the switch was already off, and
     * when it is called from code rather than a tap.
     */
    public void turnOff() {
        if (true == this.isDratetoStyle) {
            rootView.findViewById(IdRes.on_bg).setVisibility(View.GONE);
            rootView.findViewById(IdRes.off_bg).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(IdRes.on_bg).setVisibility(View.GONE);
            rootView.findViewById(IdRes.on_layout).setVisibility(View.GONE);
            rootView.findViewById(IdRes.off_bg).setVisibility(View.VISIBLE);
            rootView.findViewById(IdRes.off_layout).setVisibility(View.VISIBLE);
        }
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(false);
        }
    }

    /**
     * Mirror of turnOff: shows the on side and reports true on every call.
     */
    public void turnOn() {
        if (true == this.isDratetoStyle) {
            rootView.findViewById(IdRes.on_bg).setVisibility(View.VISIBLE);
            rootView.findViewById(IdRes.off_bg).setVisibility(View.GONE);
        } else {
            rootView.findViewById(IdRes.on_bg).setVisibility(View.VISIBLE);
            rootView.findViewById(IdRes.on_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(IdRes.off_bg).setVisibility(View.GONE);
            rootView.findViewById(IdRes.off_layout).setVisibility(View.GONE);
        }
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(true);
        }
    }

    /**
     * Only stores the value: 1 locks on, 2 locks off and any other value leaves the switch
     * unlocked. It takes effect on the next initView.
     */
    public void setLockStatus(int status) {
        this.lockStatus = status;
    }

    public void setLockedClickedListener(LockedClickedListener listener) {
        lockedClickedListener = listener;
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * Stores the flag for the next initView, where it outranks setTitleSize and phone style but
     * not style 3.
     */
    public void setScreenSzie(boolean flag) {
        screenSizeSet = flag;
    }

    /**
     * Keeps the current off color and, through setOffText, the current off size.
     */
    public void setSwitchOFFText(String text) {
        this.setOffText(text, this.offTextColor);
    }

    /**
     * Keeps the current on color and, through setOnText, the current on size.
     */
    public void setSwitchONText(String text) {
        this.setOnText(text, this.onTextColor);
    }

    // 開關長度設定
    public void setSwitchWidth(int width) {
        // Width is in dp; 0 skips both blocks and leaves every width unchanged.
        this.switchWidth = width;

        // Each side is resized only if all three of its views exist in the current layout; main
        // receives the same width from both blocks.
        if ((rootView.findViewById(IdRes.on_bg) != null) && (rootView.findViewById(IdRes.on_layout) != null) && (rootView.findViewById(IdRes.main) != null) && this.switchWidth != 0) {
            rootView.findViewById(IdRes.on_bg).getLayoutParams().width = (int) DisplayUtil.dpToPx((Activity) context, this.switchWidth);
            rootView.findViewById(IdRes.on_layout).getLayoutParams().width = (int) DisplayUtil.dpToPx((Activity) context, this.switchWidth);
            rootView.findViewById(IdRes.main).getLayoutParams().width = (int) DisplayUtil.dpToPx((Activity) context, switchWidth);
        }

        if ((rootView.findViewById(IdRes.off_bg) != null) && (rootView.findViewById(IdRes.off_layout) != null) && (rootView.findViewById(IdRes.main) != null) && this.switchWidth != 0) {
            rootView.findViewById(IdRes.off_bg).getLayoutParams().width = (int) DisplayUtil.dpToPx((Activity) context, this.switchWidth);
            rootView.findViewById(IdRes.off_layout).getLayoutParams().width = (int) DisplayUtil.dpToPx((Activity) context, this.switchWidth);
            rootView.findViewById(IdRes.main).getLayoutParams().width = (int) DisplayUtil.dpToPx((Activity) context, switchWidth);
        }

        // Tell the view we want a complete redraw
        this.requestLayout();
        //And force a redraw
        this.postInvalidate();
    }

    /**
     * Stores the flag for the next initView; switch_button3_title is used only when style 3 and
     * screenSizeSet are both off.
     */
    public void setTitleSize(boolean flag) {

        isTitleSize = flag;
    }

    // 一般情況下設定 enable 用
    public void setenable(boolean control) {
        // Stored first, so the text handlers wired by initView see the new value at once.
        enabled = control;

        if (control) {
            // Style 3 only restores the tap listeners on the two backgrounds, because this branch
            // uses no lock visuals.
            if (true == this.isDratetoStyle) {

                rootView.findViewById(IdRes.on_bg).setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOff();
                            }
                        }
                );

                rootView.findViewById(IdRes.off_bg).setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOn();
                            }
                        }
                );

            } else {
                // on_bg or lock_on_bg shown
                if ((rootView.findViewById(IdRes.on_bg).getVisibility() == View.VISIBLE)
                        || (rootView.findViewById(IdRes.lock_on_bg).getVisibility() == View.VISIBLE)) {

                    // The switch counts as on if either on_bg or lock_on_bg is visible, because a
                    // previous disable hides on_bg and shows lock_on_bg instead. The matching
                    // normal side is then shown again.
                    rootView.findViewById(IdRes.on_bg).setVisibility(View.VISIBLE);
                    rootView.findViewById(IdRes.on_layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(IdRes.off_bg).setVisibility(View.GONE);
                    rootView.findViewById(IdRes.off_layout).setVisibility(View.GONE);
                } else {

                    rootView.findViewById(IdRes.off_bg).setVisibility(View.VISIBLE);
                    rootView.findViewById(IdRes.off_layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(IdRes.on_bg).setVisibility(View.GONE);
                    rootView.findViewById(IdRes.on_layout).setVisibility(View.GONE);
                }
                //disable lock function
                rootView.findViewById(IdRes.lock_off_bg).setVisibility(View.GONE);
                rootView.findViewById(IdRes.lock_on_bg).setVisibility(View.GONE);
                // The lock layers are hidden above and both balls get the normal drawable, undoing
                // what the disabled branch set.
                rootView.findViewById(IdRes.off_ball).setBackgroundResource(
                        DrawableIds.btn_switch_ball3);
                rootView.findViewById(IdRes.on_ball).setBackgroundResource(
                        DrawableIds.btn_switch_ball3);

                // Points the layout and ball taps back at toggling, replacing the locked-tap
                // handlers; on_bg and off_bg keep the listeners set by initView.
                rootView.findViewById(IdRes.off_layout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOn();
                            }
                        }
                );


                rootView.findViewById(IdRes.on_layout).setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOff();
                            }
                        }
                );
                rootView.findViewById(IdRes.off_ball).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOn();
                            }

                        }
                );

                rootView.findViewById(IdRes.on_ball).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                turnOff();
                            }

                        }
                );
            }

        } else { // disable

            // Style 3 disables the switch by removing the background listeners, so taps neither
            // toggle it nor reach LockedClickedListener.
            if (true == this.isDratetoStyle) {
                rootView.findViewById(IdRes.on_bg).setOnClickListener(null);
                rootView.findViewById(IdRes.off_bg).setOnClickListener(null);

            } else {
                //enable lock function
                if ((rootView.findViewById(IdRes.on_bg).getVisibility() == View.VISIBLE)
                        || (rootView.findViewById(IdRes.lock_on_bg).getVisibility() == View.VISIBLE)) {
                    // Disabled while on: lock_on_bg replaces on_bg, and taps on the on ball and
                    // on_layout are reported as locked taps.
                    rootView.findViewById(IdRes.lock_on_bg).setVisibility(View.VISIBLE);
                    rootView.findViewById(IdRes.on_layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(IdRes.lock_off_bg).setVisibility(View.GONE);

                    rootView.findViewById(IdRes.on_ball).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    notifyLockedClicked(v);
                                }
                            });

                    rootView.findViewById(IdRes.on_layout).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    notifyLockedClicked(v);
                                }
                            }
                    );

                } else {
                    // Disabled while off: lock_off_bg is shown, and taps on the off ball and
                    // off_layout are reported as locked taps.
                    rootView.findViewById(IdRes.lock_on_bg).setVisibility(View.GONE);
                    rootView.findViewById(IdRes.lock_off_bg).setVisibility(View.VISIBLE);
                    rootView.findViewById(IdRes.off_layout).setVisibility(View.VISIBLE);

                    rootView.findViewById(IdRes.off_ball).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    notifyLockedClicked(v);
                                }
                            }
                    );

                    rootView.findViewById(IdRes.off_layout).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    notifyLockedClicked(v);
                                }
                            }
                    );
                }

                //disable other function
                rootView.findViewById(IdRes.on_bg).setVisibility(View.GONE);
                // Both normal backgrounds are hidden, so their toggle listeners cannot fire while
                // the switch is disabled; both balls switch to the lock drawable.
                rootView.findViewById(IdRes.off_bg).setVisibility(View.GONE);

                rootView.findViewById(IdRes.off_ball).setBackgroundResource(
                        DrawableIds.btn_switch_lock_ball3);
                rootView.findViewById(IdRes.on_ball).setBackgroundResource(
                        DrawableIds.btn_switch_lock_ball3);
            }
        }
    }


    /**
     * Receives the new state after every turnOn or turnOff.
     */
    public interface CheckedChangeListener {
        public void onCheckedChanged(boolean isChecked);
    }

    /**
     * Receives taps made on a locked or disabled part of the switch.
     */
    public interface LockedClickedListener {
        public void onLockedClicked(View v);
    }
}
