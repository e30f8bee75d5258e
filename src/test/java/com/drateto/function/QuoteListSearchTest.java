package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The quote list's search: the stocks whose code starts with the keyword fill the grid (replacement quote server). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteListSearchTest {
	private Process server;

	@After
	public void stopServer() {
		if (server != null) server.destroy();
	}

	@Test
	public void aKeywordFillsTheGridWithTheStocksFound() throws Exception {
		server = FunctionTestHost.connectQuoteServer();

		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		QuoteListFragment fragment = new QuoteListFragment();
		Bundle args = new Bundle();
		args.putString("tabID", "01");
		args.putString("MarketType", "01");
		args.putString("FunctionName", "上市");
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		((EditText) fragment.requireView().findViewById(IdRes.search_edittext)).setText("23");
		fragment.requireView().findViewById(IdRes.search_btn).performClick();

		GridView grid = fragment.requireView().findViewById(IdRes.content);
		for (int i = 0; i < 300 && grid.getAdapter().getCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, grid.getAdapter().getCount());
	}
}
