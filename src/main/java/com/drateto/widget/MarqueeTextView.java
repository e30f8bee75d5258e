/*
 * Scrolls one line of text horizontally with a linear Scroller, driven by messages sent to a
 * Handler. resetMarquee shows the stored content and, one second later, starts a first pass from
 * offset 0 that also clears stopped. beginScrolling shows the content and starts a pass from
 * -getWidth() right away. Each pass covers the text width plus the view width. While stopped is
 * false, computeScroll begins another pass from -getWidth() whenever the scroller finishes.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    private int speed = 10;
    public int duration = 600000;
    private Scroller scroller;
    private String content = "";
    private boolean stopped = true;
    private final int MSG_RESET = 9001;
    private final int MSG_START_SCROLL = 9002;
    private final int MSG_LOOP_SCROLL = 9003;
    private final int MSG_RESTART = 9004;

    public MarqueeTextView(Context context) {
        super(context);
        setupScroller(context);
    }

    // Text width plus view width, so the text scrolls fully out of sight
    private int measureScrollDistance() {
        int distance = 0;
        Paint paint = getPaint();
        Rect bounds = new Rect();
        String str = getText().toString();
        paint.getTextBounds(str, 0, str.length(), bounds);
        distance = bounds.width() + getWidth();
        return distance;
    }

    private void setupScroller(Context context) {
        setSingleLine();
        setEllipsize(null);
        // The duration is fixed here from the text and width at construction and is not
        // recalculated when the content or size changes later.
        duration = measureScrollDistance() * speed;
        scroller = new Scroller(context, new LinearInterpolator());
        setScroller(scroller);
    }

    private void startFirstScroll() {
        stopped = false;
        int distance = measureScrollDistance();
        // The first pass starts from the text's resting position instead of entering from the
        // right.
        scroller.startScroll(0, 0, distance, 0, duration);
        invalidate();
    }

    private void startLoopScroll() {
        // Starting at minus the view width puts the text just past the right edge; with width 300
        // and text 200 the pass runs from -300 to 200, ending with the text fully past the left
        // edge.
        scroller.startScroll(-getWidth(), 0, measureScrollDistance(), 0, duration);
        invalidate();
    }

    public void beginScrolling() {
        setText(content);
        handler.sendEmptyMessage(MSG_LOOP_SCROLL);
    }

    public void resetMarquee() {
        handler.sendEmptyMessage(MSG_RESET);
    }

    private void resetText() {
        setText(content);
        // The text stays still for 1000 ms before scrolling starts.
        handler.sendEmptyMessageDelayed(MSG_START_SCROLL,1000);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller == null)
            return;

        // stopped starts as true and only startFirstScroll clears it, so a pass begun by
        // beginScrolling alone does not repeat.
        if (scroller.isFinished() && !stopped) {
            startLoopScroll();
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * The no-argument Handler is tied to the looper of the thread that builds the view, so all
     * scroll calls run on that thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOOP_SCROLL:
                    startLoopScroll();
                    break;
                case MSG_START_SCROLL:
                    startFirstScroll();
                    break;
                case MSG_RESET:
                    resetText();
                    break;
            }
        }
    };
}
