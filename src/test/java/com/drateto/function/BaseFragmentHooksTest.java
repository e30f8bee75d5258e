/*
 * Checks that a screen receives calls made through its base-class hooks. One test passes a stock
 * item through setStockItem and reads the code back from the screen's field. The other feeds a
 * down-server telegram to a calculating screen and counts the progress-dialog closes its host
 * records.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.drateto.variable.object.MarketFragment;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import app.net.ValueRecord;
import network.TelegramEvent;

/** The stock detail and the connection reach each screen's own hook, whatever name the screen gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFragmentHooksTest {

	/** A host that counts the progress dialogs closed. */
	public static class Host extends FunctionTestHost {
		/**
		 * The count starts at 0 for each Host; the override raises it instead of closing a real
		 * dialog.
		 */
		int dismissed;

		@Override
		public void dismissProgressDialog() {
			dismissed++;
		}
	}

	@Test
	public void theStockDetailsNewStockReachesThePagesOwnOverride() throws Exception {
		MarketFragment page = new LegalPersonFragment();
		STKItem item = new STKItem();
		item.code = "2330";
		page.setStockItem(item);

		// getDeclaredField finds only fields declared on LegalPersonFragment itself; setAccessible
		// lets the test read the field whatever its access.
		Field idCode = LegalPersonFragment.class.getDeclaredField("idCode");
		idCode.setAccessible(true);
		assertEquals("2330", idCode.get(page));
	}

	@Test
	public void aServerThatWentDownEndsTheScreensWaiting() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		InvestCalculatingFragment screen = new InvestCalculatingFragment();
		screen.loadingIndicator = host;
		// The record labelled "S" with count 1 is the down-server reply the screen must answer by
		// ending its wait.
		ValueRecord down = new ValueRecord();
		down.label = "S";
		down.count = 1;
		screen.onTelegramResult(TelegramEvent.of(down));
		assertEquals(1, host.dismissed);
	}
}
