package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.GridView;

import com.drateto.widget.DratetoEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.net.NetworkManager;

/** The stock search: a keyword is sent to the quote server (the replacement under stubs/) and the stocks found fill the grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockSearchFragmentTest {
	private static Process server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/quoteserver/QuoteServer.java", "0", "stubs/quoteserver/quotes.txt")
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(line, line != null && line.startsWith("listening on "));
		port = Integer.parseInt(line.substring("listening on ".length()).trim());
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) server.destroy();
	}

	@Test
	public void aKeywordFillsTheGridWithTheStocksFound() throws Exception {
		NetworkManager manager = NetworkManager.getInstance();
		manager.context = RuntimeEnvironment.getApplication();
		manager.removeServer("S");
		manager.setServerIpMap(new java.util.Hashtable<>());
		CountDownLatch ready = new CountDownLatch(1);
		manager.addConnectionListener("searchTest", record -> {
			if ("S".equals(record.label) && record.count == 0) ready.countDown();
		});
		manager.addServerIp("S", "127.0.0.1:" + port);
		manager.connect("S");
		assertTrue(ready.await(30, TimeUnit.SECONDS));

		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		StockSearchFragment fragment = new StockSearchFragment();
		android.os.Bundle args = new android.os.Bundle();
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
	}
}
