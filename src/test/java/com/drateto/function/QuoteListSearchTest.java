package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.net.NetworkManager;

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
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/quoteserver/QuoteServer.java", "0", "stubs/quoteserver/quotes.txt")
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		NetworkManager manager = NetworkManager.getInstance();
		manager.context = RuntimeEnvironment.getApplication();
		CountDownLatch ready = new CountDownLatch(1);
		manager.addConnectionListener("QuoteListSearchTest", record -> {
			if ("S".equals(record.label) && record.count == 0) ready.countDown();
		});
		manager.addServerIp("S", "127.0.0.1:" + line.substring("listening on ".length()).trim());
		manager.connect("S");
		assertTrue("S ready", ready.await(30, TimeUnit.SECONDS));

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
