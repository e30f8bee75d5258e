/*
 * Table layout that detects when scrolling stops. On each computeScroll pass it compares the
 * scroll offsets of its two enclosing scroll views with those saved on the previous pass. A
 * detected stop is acted on only while scrollPending is set. It also carries an isLimited value
 * and a class-wide updateRightAway flag.
 */
package com.drateto.widget;

import android.widget.TableLayout;

import java.util.HashMap;

public class ScrollSyncTableLayout extends TableLayout {
    /**
     * Offsets saved on the previous pass. Both start at 0, so a first pass at offset 0,0 already
     * counts as stopped.
     */
    int lastScrollX;
    int lastScrollY;
    private int isLimited;
    public boolean scrollPending;
    public static boolean updateRightAway = true;

    protected ScrollSyncTableLayout() {
        super(null);
    }

    public void onScrollStopped(){
        if (!this.scrollPending) {
            return;
        }
        if (this.getChildCount() > 0) {
            throw new NullPointerException();
        }
        this.scrollPending = false;
    }

    @Override
    public void computeScroll() {
        // Requires the parent to be an ObservableHorizontalScrollView whose own parent is an
        // ObservableScrollView; any other nesting throws ClassCastException.
        ObservableHorizontalScrollView observableHorizontalScrollView = (ObservableHorizontalScrollView)this.getParent();
        ObservableScrollView observableScrollView = (ObservableScrollView)observableHorizontalScrollView.getParent();
        int deltaX = Math.abs(observableHorizontalScrollView.getScrollX() - this.lastScrollX);
        // Example: last offsets 120,30 and current offsets 120,30 give deltas 0,0, so
        // onScrollStopped runs. A current offset of 121,30 gives deltaX 1 and skips it.
        int deltaY = Math.abs(observableScrollView.getScrollY() - this.lastScrollY);
        // Both scroll positions unchanged since the last frame: scrolling has stopped
        if ((deltaX < 1) && (deltaY < 1)) {
            this.onScrollStopped();
        }
        // Saved after the check, so the next pass compares against this frame.
        this.lastScrollX = observableHorizontalScrollView.getScrollX();
        this.lastScrollY = observableScrollView.getScrollY();
    }

    public HashMap<String, String[]> getCacheMap(){
        throw new NullPointerException();
    }

    public int getIsLimited() {
        return this.isLimited;
    }

    public void setIsLimited(int isLimited) {
        this.isLimited = isLimited;
    }

    /**
     * Writes the static field, so the value is shared by every instance, not just this one.
     */
    public void setUpdateRightAway(boolean updateRightAway) {
        ScrollSyncTableLayout.updateRightAway = updateRightAway;
    }
}
