/*
 * Lays out a four-row list at 500 by 800 and drags row 1 to row 3 with touches near the right
 * edge, then repeats the gesture far from that edge. Both listeners record their from and to
 * indices in one list, so the expected order is the drag report and then the drop report.
 */
package com.drateto.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Column and news-source lists: a row dragged by its grip is dropped where the finger is lifted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TouchInterceptorTest {

    /**
     * Shared by both listeners and cleared between the two gestures.
     */
    private final ArrayList<String> moves = new ArrayList<>();

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void aRowDraggedByItsGripIsDroppedUnderTheFinger() {
        Application context = RuntimeEnvironment.getApplication();
        TouchInterceptorListView list = new TouchInterceptorListView(context, null);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"A", "B", "C", "D"}));
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 800);
        list.setDragListener((from, to) -> moves.add("drag " + from + ">" + to));
        list.setDropListener((from, to) -> moves.add("drop " + from + ">" + to));
        // Touch points 5 px below each row's top stay inside rows 1 and 3 whatever height the
        // platform's row layout gives.
        float rowY = list.getChildAt(1).getTop() + 5, lastY = list.getChildAt(3).getTop() + 5;

        // The test expects the grip at x 480 of the 500 px width. The second gesture, at x 100,
        // must not start a drag.
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 480, rowY));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 480, lastY));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 480, lastY));
        assertEquals("[drag 1>3, drop 1>3]", moves.toString());

        // a touch away from the grip only scrolls or taps: nothing moves
        moves.clear();
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, rowY));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, lastY));
        assertEquals("[]", moves.toString());
    }
}
