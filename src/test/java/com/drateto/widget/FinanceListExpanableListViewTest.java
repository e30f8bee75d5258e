package com.drateto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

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

    private final ArrayList<String> heard = new ArrayList<>();

    private static MotionEvent event(long down, int action, float x, float y) {
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void sidewaysDragsScrollTheColumnsAndALongPullRefreshes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FinanceListExpanableListView list = new FinanceListExpanableListView(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 900);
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
        list.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 300, 100));
        list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 260, 102));
        list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 200, 103));
        list.onTouchEvent(event(down, MotionEvent.ACTION_UP, 200, 103));
        assertTrue(heard.toString(), heard.size() >= 1 && heard.get(heard.size() - 1).startsWith("scroll "));

        heard.clear();
        down = SystemClock.uptimeMillis();
        list.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 300, 100));
        list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 301, 150));
        list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 302, 200));
        list.onTouchEvent(event(down, MotionEvent.ACTION_UP, 302, 200));
        assertEquals("[release]", heard.toString());
        assertEquals(0, header.height);

        heard.clear();
        down = SystemClock.uptimeMillis();
        list.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 300, 100));
        list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 301, 200));
        list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 302, 500));
        list.onTouchEvent(event(down, MotionEvent.ACTION_UP, 302, 500));
        assertEquals("[refresh]", heard.toString());
        assertEquals(400, header.height);
        list.setRefreshingStatus(false);
        assertEquals(0, header.height);
    }
}
