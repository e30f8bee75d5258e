package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stock detail's data tabs, answered by the replacement quote server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockDetailTabsTest {
	private Process server;

	@After
	public void stopServer() {
		if (server != null) server.destroy();
	}

	/** Runs the main looper until the list shows rows (up to 30 s). */
	private static int awaitRows(ListView list) throws InterruptedException {
		for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.getAdapter().getCount();
	}

	@Test
	public void theFundTabListsTheServersFundAnalysis() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		FundTabFragment fragment = new FundTabFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		ListView list = (ListView) fragment.requireView().findViewById(IdRes.analysis_listview);
		assertEquals(3, awaitRows(list));
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(IdRes.name);
		assertEquals("Bond", name.getText().toString());
	}

	@Test
	public void theBuySellAbilityTabRanksTheStocksBuyers() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		BuySellAbilityFragment fragment = new BuySellAbilityFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		STKItem item = new STKItem();
		item.code = "2330";
		fragment.onStockChanged(item);
		fragment.onRefresh();

		ListView list = (ListView) fragment.requireView().findViewById(R.id.listview_down);
		assertEquals(2, awaitRows(list));
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.data_d);
		assertEquals("●>■>★", first.getText().toString());
		TextView second = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.data_d);
		assertEquals("★>■>●", second.getText().toString());
	}
}
