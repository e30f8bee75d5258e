package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;

import com.drateto.widget.DratetoEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The stock search: a keyword is sent to the quote server (the replacement under stubs/) and the stocks found fill the grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockSearchFragmentTest {

	@Test
	public void aKeywordFillsTheGridWithTheStocksFound() throws Exception {
		Process server = FunctionTestHost.connectQuoteServer();
		try {
			FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
			StockSearchFragment fragment = new StockSearchFragment();
			Bundle args = new Bundle();
			args.putString("MarketType", "01");
			args.putString("in", "");
			fragment.setArguments(args);
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
			GridView grid = fragment.requireView().findViewById(IdRes.content);

			((DratetoEditText) fragment.requireView().findViewById(IdRes.search_edittext)).setText("2330");
			fragment.requireView().findViewById(IdRes.search_btn).performClick();
			for (int i = 0; i < 300 && grid.getAdapter().getCount() == 0; i++) {
				Thread.sleep(100);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}

			assertEquals(1, grid.getAdapter().getCount());
			assertEquals("Formosa Chips", grid.getAdapter().getItem(0));
		} finally {
			server.destroy();
		}
	}
}
