package com.drateto.function.mtksmart;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.drateto.function.FunctionTestHost;
import com.drateto.function.IdRes;
import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The smart pick's cross-day list: the stocks that left the screens, from the quote server (the replacement under
 * stubs/), with their quotes. The smart-pick home that would open it is not in the program: the test opens it with
 * the arguments that home gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrossDayFragmentTest {
	private Process server;

	@After
	public void stopServer() {
		if (server != null) server.destroy();
	}

	@Test
	public void theStocksThatLeftTheScreensAreListedWithTheirQuotes() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		CrossDayFragment fragment = new CrossDayFragment();
		Bundle args = new Bundle();
		args.putString("CrossDayDelUid", "5,6");
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ListView list = fragment.requireView().findViewById(IdRes.cross_day_listview);
		for (int i = 0; i < 300 && (list.getAdapter().getCount() != 3 || ((STKItem) list.getAdapter().getItem(0)).name == null); i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Harbor Precision", ((STKItem) list.getAdapter().getItem(0)).name);
	}
}
