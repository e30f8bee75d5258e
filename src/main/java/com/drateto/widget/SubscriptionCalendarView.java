/*
 * A disabled, non-clickable button that shows a calendar-style label, with a background that marks
 * one of three states: start, purchase or end. updateLayout sets size, text, background and top
 * padding in one call, while the smaller setters each change one aspect. Every setter asks for a
 * new layout and a redraw. The context passed in must be an Activity, because it is cast and then
 * used for every toPixel conversion.
 */
package com.drateto.widget;

import com.drateto.function.DrawableIds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import app.util.DisplayUtil;

public class SubscriptionCalendarView extends Button
{
    private final String tag = "SubscriptionCalenderView";
    private final boolean enabledFlag = false;

    private final int defaultTextSize = 16;

    /**
     * State codes read by updateLayout and setCalendarBackground; STYLE_NOT_STARTED,
     * STYLE_AVAILABLE and STYLE_ENDED carry the same values 0, 1 and 2.
     */
    public static int STATE_START = 0;
    public static int STATE_PURCHASE = 1;
    public static int STATE_END = 2;

    /**
     * Never assigned in this class, so setTextWithColor always passes 0.
     */
    private int textStyle;

    private Activity activity;
    public SubscriptionCalendarView(Context context , AttributeSet attrs)
    {

        super(context, attrs);
        // Throws ClassCastException when the view is created with a context that is not an
        // Activity.
        activity = (Activity) context;
        setup();
    }

    private void setup()
    {
        setBackgroundResource(DrawableIds.start);
        setText("default");
        setClickable(false);
        // Disabled and not clickable from the start, so the view only displays a state and does
        // not respond to touch.
        setEnabled(false);
    }

    public void updateLayout(int widthDp, int heightDp, String text, int textSizeDp, int textColor, int topSpacing, int bgState)
    {
        // Writes into the existing layout params, so the view must already have them, as it does
        // once inflated into a parent.
        getLayoutParams().width = (int) DisplayUtil.toPixel(activity, widthDp);
        getLayoutParams().height = (int) DisplayUtil.toPixel(activity, heightDp);
        DisplayUtil.setButtonText(this, text, (int) DisplayUtil.toPixel(activity, widthDp), DisplayUtil.toPixel(activity, textSizeDp), textColor);


        // Any value other than STATE_START or STATE_PURCHASE, including out-of-range ones, selects
        // the end background.
        if(bgState == STATE_START)
        {
            setBackgroundResource(DrawableIds.start);
        }
        else if(bgState == STATE_PURCHASE)
        {
            setBackgroundResource(DrawableIds.puchase);
        }
        else
        {
            setBackgroundResource(DrawableIds.end);
        }

        // Sets only the top padding; left, right and bottom become 0.
        setPadding(0, (int) DisplayUtil.toPixel(activity, topSpacing), 0, 0);
        requestLayout();
        invalidate();
    }

    public void setTextAndSize(String text, int textSize)
    {
        // The text colour is fixed to black here.
        setTextWithColor(text, textSize, Color.BLACK);
    }

    public void setTextWithColor(String text, int textSize, int textColor)
    {
        DisplayUtil.setButtonText(this, text, textStyle, DisplayUtil.toPixel(activity, textSize), textColor);
        requestLayout();
        invalidate();
    }

    public void setCalendarBackground(int bgState)
    {
        if(bgState == STATE_START)
        {
            setBackgroundResource(DrawableIds.start);
        }
        else if(bgState == STATE_PURCHASE)
        {
            setBackgroundResource(DrawableIds.puchase);
        }
        else
        {
            setBackgroundResource(DrawableIds.end);
        }
        requestLayout();
        invalidate();
    }

    public void setCalendarText(String text)
    {
        // Uses the default size of 16 and black text, so a colour set earlier through
        // setCalendarTextColor is replaced.
        setTextAndSize(text, defaultTextSize);
        requestLayout();
        invalidate();
    }

    public void setCalendarTextColor(int textColor)
    {
        setTextColor(textColor);

        requestLayout();
        invalidate();
    }

    public void setTextUpSpacing(int topSpacing)
    {
        // Like updateLayout, this also resets left, right and bottom padding to 0.
        setPadding(0, DisplayUtil.toPixelInt(activity, topSpacing), 0, 0);
        requestLayout();
        invalidate();
    }


    // The states and members under the names the IPO list uses.
    public static final int STYLE_NOT_STARTED = 0, STYLE_AVAILABLE = 1, STYLE_ENDED = 2;

    /**
     * Identical to setCalendarData; both pass every argument to updateLayout unchanged.
     */
    public void setCalendar(int widthDp, int heightDp, String text, int textSizeDp, int textColor, int topSpacing, int bgState) {
        updateLayout(widthDp, heightDp, text, textSizeDp, textColor, topSpacing, bgState);
    }

    public void setCalendarData(int widthDp, int heightDp, String text, int textSizeDp, int textColor, int topSpacing, int bgState) {
        updateLayout(widthDp, heightDp, text, textSizeDp, textColor, topSpacing, bgState);
    }
}
