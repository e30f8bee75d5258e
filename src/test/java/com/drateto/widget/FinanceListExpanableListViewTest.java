/*
 * Exercises FinanceListExpanableListView in three cases: a tap on a row that takes clicks, taps
 * routed to the group and child callbacks, and the sideways and pull-down gestures with header
 * resizing. Each test builds a fresh Activity. The heard list is compared as text, so the order
 * and wording of each entry matter. Taps go through dispatchTouchEvent. The pull test calls
 * onTouchEvent directly on a list that is measured and laid out by hand.
 */
package com.drateto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Quote lists: a sideways drag scrolls the data columns, a pull at the top past a third of the list refreshes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FinanceListExpanableListViewTest {

    /**
     * Holds callback names in arrival order. Assertions compare its toString, so any extra or
     * missing call fails the test.
     */
    private final ArrayList<String> heard = new ArrayList<>();

    /**
     * The down time is the start of the gesture passed in, and the event time is now. All events
     * of one gesture therefore share a down time.
     */
    private static MotionEvent event(long down, int action, float x, float y) {
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** Rows 100 px high, tagged with their names: group A with its child A1, then group B; A is open. */
    private static FinanceListExpanableListView shownList(Activity activity) {
        FinanceListExpanableListView list = new FinanceListExpanableListView(activity);
        list.setAdapter(new BaseExpandableListAdapter() {
            private View row(String name) {
                TextView row = new TextView(activity);
                row.setText(name);
                row.setTag(name);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return row;
            }
            public int getGroupCount() { return 2; }
            public int getChildrenCount(int group) { return group == 0 ? 1 : 0; }
            public Object getGroup(int group) { return group == 0 ? "A" : "B"; }
            public Object getChild(int group, int child) { return "A1"; }
            public long getGroupId(int group) { return group; }
            public long getChildId(int group, int child) { return child; }
            public boolean hasStableIds() { return true; }
            public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) { return convertView != null ? convertView : row((String) getGroup(group)); }
            public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) { return convertView != null ? convertView : row("A1"); }
            public boolean isChildSelectable(int group, int child) { return true; }
        });
        // Expanding group 0 before showing puts child A1 between A and B. Without it, B would sit
        // at y 100 and the tap at y 150 would hit B.
        list.expandGroup(0);
        activity.setContentView(list);
        // Idling the main looper runs the pending layout, so getChildAt(0) exists and rows sit at
        // y 0, 100 and 200.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, y));
        // Idling one second runs anything the down or up posted within that time, such as a
        // pending long press, before the assertions are made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aQuickTapOnARowThatTakesClicksIsNoLongPress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FinanceListExpanableListView list = shownList(activity);
        list.setGestureListener(activity, new FinanceListExpanableListView.GestureListener() {
            public void onDown(float x, float y) { }
            public void onUp(float x, float y) { }
            public void onSliding(int distanceX) { }
            public void onSlidingEnd() { }
            public void onFling(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j) { }
            public void onFlingEnd() { }
            public void onLongPress() { heard.add("long press"); }
            public void onItemClick(int position, String tag) { }
            public void onItemLongClick(int position, String tag) { heard.add("long click " + tag); }
        });
        // Only row A takes clicks. The test expects its own listener to fire and neither
        // long-press callback, so a quick down and up must not count as a long press.
        list.getChildAt(0).setOnClickListener(v -> heard.add("click " + v.getTag()));

        tap(list, 50, 50);
        assertEquals("[click A]", heard.toString());
    }

    @Test
    public void aTapOnAChildOrOnARowBelowIsReportedWithItsGroup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FinanceListExpanableListView list = shownList(activity);
        list.setScrollListener(activity, new FinanceListExpanableListView.ScrollListener() {
            public void onDown(float x, float y) { }
            public void onMove(float x, float y) { }
            public void onTouchUp() { }
            public void onScrollBy(int dx) { }
            public void onScrollStop() { }
            public void onFling(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j) { }
            public void onFlingEnd() { }
            public void onGroupClick(int groupIndex, String key) { heard.add("group " + groupIndex + " " + key); }
            public void onChildClick(int groupIndex, String key) { heard.add("child of " + groupIndex + " " + key); }
        });

        // y 150 falls in child A1 (rows 100 to 200) and y 250 in group B (200 to 300). The child
        // is reported with group index 0 and the group with index 1, each with its row's tag as
        // the key.
        tap(list, 50, 150);
        tap(list, 50, 250);
        assertEquals("[child of 0 A1, group 1 B]", heard.toString());
    }

    @Test
    public void sidewaysDragsScrollTheColumnsAndALongPullRefreshes() {
        // The list is not shown in the activity. It is measured and laid out by hand at 600 by
        // 900, so a third of its height is 300 px.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FinanceListExpanableListView list = new FinanceListExpanableListView(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 900);
        // The header params start at height 0. The list writes the pull height into this object,
        // which the test then reads.
        RelativeLayout.LayoutParams header = new RelativeLayout.LayoutParams(600, 0);
        list.setPullDownHeaderLayoutParams(header);
        list.initialize(activity, new FinanceListExpanableListView.PullDownListener() {
            public void onTouchDown(float x, float y) { }
            public void onHorizontalScroll(int distanceX) { heard.add("scroll " + distanceX); }
            public void onFling(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j) { }
            public void onToggleColumns() { }
            public void onResetColumns() { }
            public void onRowSwipe(float x, float y) { }
            public void onPullDown(int changeY, String text) { }
            public void onRefreshStart(int changeY, String text) { heard.add("refresh"); }
            public void onRelease() { heard.add("release"); }
        });

        long down = SystemClock.uptimeMillis();
        // A move of 100 px left with 3 px down is sideways. Only the last entry is checked, and it
        // must be a horizontal scroll; earlier callbacks don't fail the check.
        list.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 300, 100));
        list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 260, 102));
        list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 200, 103));
        list.onTouchEvent(event(down, MotionEvent.ACTION_UP, 200, 103));
        assertTrue(heard.toString(), heard.size() >= 1 && heard.get(heard.size() - 1).startsWith("scroll "));

        heard.clear();
        down = SystemClock.uptimeMillis();
        list.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 300, 100));
        // A pull of 100 px is under the 300 px third, so only the release is heard and the header
        // must end at 0.
        list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 301, 150));
        list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 302, 200));
        list.onTouchEvent(event(down, MotionEvent.ACTION_UP, 302, 200));
        assertEquals("[release]", heard.toString());
        assertEquals(0, header.height);

        heard.clear();
        down = SystemClock.uptimeMillis();
        list.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 300, 100));
        // A pull of 400 px (from y 100 to 500) passes the third. The header keeps that 400 until
        // setRefreshingStatus(false) puts it back to 0, and no release is heard.
        list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 301, 200));
        list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 302, 500));
        list.onTouchEvent(event(down, MotionEvent.ACTION_UP, 302, 500));
        assertEquals("[refresh]", heard.toString());
        assertEquals(400, header.height);
        list.setRefreshingStatus(false);
        assertEquals(0, header.height);
    }
}
