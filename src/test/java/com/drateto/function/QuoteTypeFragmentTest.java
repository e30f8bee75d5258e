package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The CN category quotes (event TypeQuoteCN): the markets of CN_Code; a group opens its second layer, a market its quote list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteTypeFragmentTest {
	@Test
	public void aGroupOpensItsMarketsAndAMarketItsQuoteList() {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		Fragment fragment = FragmentLauncher.createScreen("TypeQuoteCN");
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) fragment.requireView().findViewById(IdRes.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("深圳", list.getAdapter().getItem(1));

		list.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("深證B股", list.getAdapter().getItem(1));

		list.performItemClick(null, 1, 1);
		Bundle event = host.events.get(host.events.size() - 1);
		assertEquals("FinanceListManager", event.getString("FunctionEvent"));
		assertEquals("0802", event.getBundle("Config").getString("MarketType"));
		assertEquals(true, event.getBundle("Config").getBoolean("isCNQuote"));
	}
}
