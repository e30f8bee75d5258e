/*
 * Pushes a stock-list bundle through AlertHelper and reads the last pushed bundle back under the
 * BundleKeys names. The After method pops that bundle, so the stack is left as the test found it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import keys.BundleKeys;

/** The last-stock bundle a stock detail pushes is read back under the keys the detail screens name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LastStockBundleTest {
	@After
	public void pop() {
		AlertHelper.popStockBundle(AlertHelper.getLastStockBundle());
	}

	@Test
	public void theDetailScreensReadThePushedStocksAndPosition() {
		ArrayList<STKItem> items = new ArrayList<>();
		// The empty code in the middle is dropped: three items go in, and two come out.
		for (String code : new String[] {"2330", "", "2317"}) {
			STKItem item = new STKItem();
			item.code = code;
			items.add(item);
		}
		Bundle arguments = new Bundle();
		arguments.putParcelableArrayList("ItemSet", items);
		// Position 1 is the empty-code item in the raw list. Once that item is dropped, index 1 of
		// the kept list is 2317, which becomes the selected stock.
		arguments.putInt("ItemPosition", 1);
		AlertHelper.pushStockItemBundle(arguments);

		Bundle last = AlertHelper.getLastStockBundle();
		ArrayList<STKItem> stocks = last.getParcelableArrayList(BundleKeys.ITEM_SET);
		assertEquals(2, stocks.size());
		assertEquals("2317", ((STKItem) last.getParcelable(BundleKeys.STOCK_ITEM)).code);
		assertEquals(1, last.getInt(BundleKeys.ITEM_POSITION));
		// STOCK_INDEX_BUNDLE maps a code to its index in the kept list, so 2317 maps to 1.
		assertEquals(1, last.getBundle(BundleKeys.STOCK_INDEX_BUNDLE).getInt("2317"));
	}
}
