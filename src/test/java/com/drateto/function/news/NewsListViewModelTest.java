/*
 * Starts a local quote server, has a NewsListViewModel load the Company channel, and checks the
 * load status, the two items with N1004 first, and that paging stops. A load-more call then
 * reports its own stop status. After each test the server named S is removed from NetworkManager
 * and its process is destroyed.
 */
package com.drateto.function.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.drateto.function.FunctionTestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.net.NetworkManager;

/** A news channel's list, loaded from the replacement quote server (stubs/quoteserver). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsListViewModelTest {
	/**
	 * Set by connectQuoteServer; still null if the test failed before that call, hence the null
	 * check on teardown.
	 */
	private Process server;

	@After
	public void stopServer() {
		NetworkManager.getInstance().removeServer("S");
		if (server != null) server.destroy();
	}

	@Test
	public void refreshLoadsTheChannelAndAShortPageEndsPaging() throws Exception {
		server = FunctionTestHost.connectQuoteServer();

		NewsListViewModel model = new NewsListViewModel(RuntimeEnvironment.getApplication());
		model.loadNews("Company", false);
		// Polls at most 300 times at 100 ms, about 30 seconds. Each turn runs pending main-looper
		// tasks so posted LiveData values land, and the loop stops as soon as a status appears.
		for (int i = 0; i < 300 && model.getLoadStatus().getValue() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(NewsListViewModel.STOP_SWIPEREFRESH, model.getLoadStatus().getValue());
		assertEquals(2, model.getNewsData().getValue().size());
		assertEquals("N1004", model.getNewsData().getValue().get(0).newsId);
		// Two items is fewer than a page, so hasMore must be false.
		assertFalse("fewer than a page: no more to load", model.getHasMore().getValue());

		// With true the call asks for more; only one looper idle and no wait follow, so
		// STOP_GETMORE must be set without a network round trip.
		model.loadNews("Company", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NewsListViewModel.STOP_GETMORE, model.getLoadStatus().getValue());
	}
}
