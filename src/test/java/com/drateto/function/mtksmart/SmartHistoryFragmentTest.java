package com.drateto.function.mtksmart;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.drateto.function.FunctionTestHost;
import com.drateto.function.IdRes;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmartFace;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The smart pick's history: the stocks a chosen screening holds on the day, from the quote server (the replacement
 * under stubs/), those that entered that day first. The smart-pick home that would open it and hand it the screening
 * is not in the program: the test hands the screening as that home's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartHistoryFragmentTest {
	private Process server;

	@After
	public void stopServer() {
		if (server != null) server.destroy();
	}

	@Test
	public void aChosenScreeningListsItsStocksTheNewOnesFirst() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		SmartHistoryFragment fragment = new SmartHistoryFragment();
		fragment.setArguments(new android.os.Bundle());
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		SmartFace face = new SmartFace();
		face.conditionIds = "5";
		fragment.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("SmartItem", face));

		ListView list = fragment.requireView().findViewById(IdRes.smart_detail_listview);
		for (int i = 0; i < 300 && (list.getAdapter().getCount() != 2 || ((STKItem) list.getAdapter().getItem(0)).name == null); i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Taiwan 50 ETF", ((STKItem) list.getAdapter().getItem(0)).name);
	}
}
