/*
 * Hosts PersonalMessageDetailFragment in FunctionTestHost, which records the function events it
 * receives, and calls the page's WebViewClient directly with two links to check which link the
 * page handles and which it leaves to the WebView.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A personal message's page: its app links open the screen they name, other links stay in the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonalMessageDetailLinkTest {

	@SuppressWarnings("deprecation")
	@Test
	public void aFunctionLinkOpensItsScreenWithTheLinksArguments() {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		PersonalMessageDetailFragment fragment = new PersonalMessageDetailFragment();
		// Act and Sn are the arguments the detail fragment is given for the message it shows.
		Bundle args = new Bundle();
		args.putString("Act", "01");
		args.putString("Sn", "7");
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		WebView page = fragment.requireView().findViewById(IdRes.webView);

		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, "function://StockDetail?code=2330"));
		assertEquals(1, host.events.size());
		assertEquals("StockDetail", host.events.get(0).getString("FunctionEvent"));
		assertEquals("2330", host.events.get(0).getBundle("Config").getString("code"));

		// false leaves an https link to the WebView itself, and the event count stays at 1.
		assertEquals(false, page.getWebViewClient().shouldOverrideUrlLoading(page, "https://news.invalid/N1005"));
		assertEquals(1, host.events.size());
	}
}
