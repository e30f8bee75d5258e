package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.STKItem;
import com.drateto.widget.SmartTabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The smart-pick home: each screening's stocks on the day from the quote server (the replacement under stubs/), those that entered that day first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartHomePageTest {
	private Process server;

	@After
	public void stopServer() {
		if (server != null) server.destroy();
	}

	private static void await(ListView list, int rows, String firstName) throws InterruptedException {
		for (int i = 0; i < 300 && (list.getAdapter().getCount() != rows || !firstName.equals(((STKItem) list.getAdapter().getItem(0)).name)); i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(rows, list.getAdapter().getCount());
		assertEquals(firstName, ((STKItem) list.getAdapter().getItem(0)).name);
	}

	@Test
	public void theFirstScreeningListsItsStocksTheNewOnesFirstAndATabListsAnother() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		Fragment home = FragmentLauncher.createScreen("SmartHomePage");
		home.setArguments(new Bundle());
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		ListView list = home.requireView().findViewById(IdRes.smart_detail_listview);
		await(list, 2, "Taiwan 50 ETF");

		((SmartTabLayout) home.requireView().findViewById(IdRes.tabs)).getTabAt(1).select();
		await(list, 1, "Harbor Precision");
	}
}
