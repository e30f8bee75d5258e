/*
 * Uses one view and one item and changes the key before each setSTKItem call, checking the text
 * and colour after each call. A new key shows only after the item is set again.
 */
package com.drateto.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Quote fields in lists and headers: the keyed field of the item, red above the reference price, green below. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DratetoTextViewTest {

    @Test
    public void aKeyedFieldShowsInTheColourOfItsMove() {
        DratetoTextView view = new DratetoTextView(RuntimeEnvironment.getApplication());
        view.setDefaultTextColor(0xFFFFFFFF, true);
        STKItem item = new STKItem();
        item.yClose = "100";
        item.deal = "101.5";
        item.updnPrice = "-1.5";
        item.oddDealPrice = "99";

        view.setStkItemKey("DEAL");
        view.setSTKItem(item);
        assertEquals("101.5", view.getText().toString());
        // A deal of 101.5 is above the yClose of 100, so the up colour is expected. The odd-lot
        // price of 99, checked next, is below it and must give the down colour.
        assertEquals(0xFFFF3B3B, view.getCurrentTextColor());

        view.setStkItemKey("ODD_INTRA_DEAL");
        view.setSTKItem(item);
        assertEquals("99", view.getText().toString());
        assertEquals(0xFF00C853, view.getCurrentTextColor());

        view.setStkItemKey("UPDN_PRICE");
        view.setIsShowUpDnArrow(true);
        view.setSTKItem(item);
        // With the arrow on, the minus sign of -1.5 is replaced by a down arrow in front of the
        // magnitude.
        assertEquals("▼1.5", view.getText().toString());

        item.deal = "--";
        view.setStkItemKey("DEAL_LAND");
        view.setSTKItem(item);
        // A deal of "--" can't be compared with the close, so the default colour set at the start
        // is expected.
        assertEquals(0xFFFFFFFF, view.getCurrentTextColor());
    }
}
