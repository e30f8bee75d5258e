/*
 * Stores a base URL under "qac", attaches the order fragment and checks that its web view loaded
 * that base joined with "public/v1/uss/form". It then passes "cmd=back" to notify and expects
 * exactly one host event, whose "FunctionEvent" is "Menu".
 */
package com.drateto.function.kotlin.subbrokerage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.drateto.function.FunctionTestHost;
import com.drateto.function.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import storage.PreferenceStore;

/** The sub-brokerage application form: a web page from the "qac" service whose back command returns to the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubBrokerageOrderTest {

	@Test
	public void formOpensFromTheServiceAndItsBackCommandReturnsToTheMenu() {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		PreferenceStore prefs = new PreferenceStore(host);
		// The store is loaded before the write, so that the fragment created next reads the URL.
		prefs.load();
		prefs.putString("qac", "https://qac.invalid/");
		SubBrokerageOrder fragment = new SubBrokerageOrder();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		WebView webView = fragment.requireView().findViewById(IdRes.webView);
		assertEquals("https://qac.invalid/public/v1/uss/form", shadowOf(webView).getLastLoadedUrl());

		fragment.notify("cmd=back");
		// The event is checked only after the main looper has run its posted work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, host.events.size());
		assertEquals("Menu", host.events.get(0).getString("FunctionEvent"));
	}
}
