/*
 * Drives a drag from a CellLayout into a CellToolBarV2 that share one DragLayer, then reads the
 * slot lists reported through onCellListChanged. After beginDrag, touch events go to the layer and
 * not to the cells. The first drop must fill one slot of the two-slot bar, and a second drop below
 * the bar must report nothing.
 */
package com.drateto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shortcut editor's drag: a menu cell dragged from the CellLayout and dropped on the tool bar takes that slot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CellLayoutTest {

    /**
     * Collects each list passed to onCellListChanged, so its size counts how many drops changed
     * the bar.
     */
    private final ArrayList<ArrayList<CellToolBar.CellItem>> reported = new ArrayList<>();

    @Test
    public void aCellDroppedOnTheToolBarFillsTheSlotUnderTheFinger() {
        Application context = RuntimeEnvironment.getApplication();
        DragLayer layer = new DragLayer(context, null);
        CellToolBarV2 toolBar = new CellToolBarV2(context, null);
        CellLayout cells = new CellLayout(context, null);
        layer.addView(toolBar, new ViewGroup.LayoutParams(400, 100));
        layer.addView(cells, new ViewGroup.LayoutParams(400, 300));

        ArrayList<CellToolBar.CellItem> slots = new ArrayList<>();
        slots.add(new CellToolBar.CellItem());
        slots.add(new CellToolBar.CellItem());
        toolBar.setViewMode(CellToolBarV2.ViewMode.EDIT);
        toolBar.setCellList(slots);
        toolBar.refreshCells();
        toolBar.setClickListener(new CellToolBarV2.OnCellClickListener() {
            @Override
            public void onCellClick(View v, int position, CellToolBar.CellItem item) {
            }

            @Override
            public void onCellListChanged(ArrayList<CellToolBar.CellItem> cellList) {
                reported.add(cellList);
            }
        });

        LinearLayout menuCell = new LinearLayout(context);
        TextView label = new TextView(context);
        label.setText("Alert");
        menuCell.addView(label);
        menuCell.setTag("PriceAlert");
        cells.addView(menuCell);
        cells.setDragger(layer);
        layer.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // The bar is 100 px high, so y 50 lies on it and y 250 is below it.
        layer.layout(0, 0, 400, 400);

        CellLayout.TouchState touch = new CellLayout.TouchState();
        touch.touchedView = menuCell;
        cells.beginDrag(touch);
        long now = SystemClock.uptimeMillis();
        // x 300 is in the right half of the 400 px bar. The assertions expect the second of the
        // two slots to take the cell and the first to keep its null code.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 50, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 50, 0));

        assertEquals(1, reported.size());
        assertNull(reported.get(0).get(0).code);
        // The filled slot takes the dragged view's tag as its code and its child TextView's text
        // as its label.
        assertEquals("PriceAlert", reported.get(0).get(1).code);
        assertEquals("Alert", reported.get(0).get(1).label);

        // a drop outside the tool bar changes nothing
        cells.beginDrag(touch);
        // The same TouchState is reused for a second drag. It is released at y 250, below the bar,
        // so no new list may be reported and the count stays at one.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 250, 0));
        assertEquals(1, reported.size());
    }
}
