/*
 * Feeds two chart views their data, one from a list of profit-loss items and one from a JSON
 * reply, then reads their public arrays and hit-tests touches. Number strings with thousands
 * commas are parsed, and text that does not parse is marked invisible. Periods fill the slots from
 * the last period back, so slot index and data index run in opposite directions. Touches are
 * matched against slotStarts, slotWidth and gapWidth.
 */
package app.view.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The financial trend charts: the items' values by period are charted, and a touch selects the period under it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartViewTest {

    /**
     * Builds an item whose data holds one string per period, in period order.
     */
    private static NativeProfitLossItem item(String... values) {
        NativeProfitLossItem item = new NativeProfitLossItem();
        item.data = values;
        return item;
    }

    /**
     * Builds a down event at the given x, with y fixed at 10.
     */
    private static MotionEvent touchAt(float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0);
    }

    @Test
    public void aTouchedSlotSelectsItsPeriodAndOutsideTouchesKeepTheSelection() {
        TrendChartView chart = new TrendChartView(RuntimeEnvironment.getApplication());
        ArrayList<NativeProfitLossItem> items = new ArrayList<>();
        items.add(item("1,200", "900", "-50", "n/a"));
        items.add(item("30%", "20%", "10%", "5%"));
        // The last argument comes back as the selected line index.
        chart.setData(items, new int[]{0xFF0C8BCF, 0xFFE64D3E}, 1);

        assertEquals(1, chart.getSelectLineIndex());
        // No bar is selected yet, so a touch before the first slot gives -1.
        assertEquals(-1, chart.getTouchedItem(touchAt(0)));
        // One slot step is a slot plus the gap after it, so slotStarts[0] + k * slot + 1 lands
        // just inside slot k.
        float slot = chart.slotWidth + chart.gapWidth;
        // slots are filled from the last period back: the first slot shows the last of the four
        assertEquals(3, chart.getTouchedItem(touchAt(chart.slotStarts[0] + 1)));
        // Slot 3 holds the first period, index 0, and this touch also becomes the selected bar.
        assertEquals(0, chart.getTouchedItem(touchAt(chart.slotStarts[0] + 3 * slot + 1)));
        assertEquals(0, chart.getSelectBarItem());
        // past the last charted period: the selection stays
        assertEquals(0, chart.getTouchedItem(touchAt(chart.slotStarts[0] + 8 * slot + 1)));
        // With four periods reversed, slot 2 holds the second value, 900.
        assertEquals(900f, chart.leftValues[0][2], 0f);
        // Slot 0 holds the last value, n/a, which does not parse and is hidden.
        assertEquals(false, chart.leftVisible[0][0]);
    }

    @Test
    public void aJsonReplyIsChartedWithItsFirstItemInTheLastSlot() throws Exception {
        InOutBarChartView chart = new InOutBarChartView(RuntimeEnvironment.getApplication());
        // The reply has two items, so the first, 2024/05, goes into slot 1 and the second into
        // slot 0.
        JSONObject reply = new JSONObject("{\"root\":{\"item\":["
                + "{\"a\":\"2024/05\",\"b\":\"1,500\",\"c\":\"-20\",\"d\":\"--\",\"e\":\"101.5\"},"
                + "{\"a\":\"2024/04\",\"b\":\"300\",\"c\":\"10\",\"d\":\"5\",\"e\":\"99\"}]}}");
        // Rows of the left values follow the keys b, c and d, and the single right row follows e.
        chart.setData(reply, new int[]{1, 2, 3}, new int[]{4});

        // The label keeps the tail of the period, so 2024/05 becomes 4/05.
        assertEquals("4/05", chart.itemLabels[1]);
        assertEquals(1500f, chart.leftValues[0][1], 0f);
        assertEquals(-20f, chart.leftValues[1][1], 0f);
        // The value -- for d in the first item does not parse, so that bar is hidden.
        assertEquals(false, chart.leftVisible[2][1]);
        assertEquals(99f, chart.rightValues[0][0], 0f);
        // A touch in slot 1 gives 0, the index of the first reply item, which that slot shows.
        assertEquals(0, chart.getTouchedItem(touchAt(chart.slotStarts[1] + 1)));

        // a period left out ("-") does not pull the right axis down to zero
        chart.setData(new JSONObject("{\"root\":{\"item\":[{\"a\":\"2024/06\",\"e\":\"-\"},{\"a\":\"2024/05\",\"e\":\"99\"}]}}"));
        assertTrue(chart.rightScale[chart.rightScale.length - 1] > 90);
    }
}
