/*
 * Checks the smart-pick home screen against a local quote server. The server process is started
 * first, then the screen from FragmentLauncher is placed in a FunctionTestHost activity. The test
 * polls its list until the server's rows arrive, reads the strip of days, then taps a day and
 * checks the history screen that opens in the home's child fragment manager.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The smart-pick home: each screening's stocks on the day from the quote server (the replacement under stubs/), those that entered that day first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartHomePageTest {
	private Process server;

	@After
	public void stopServer() {
		if (server != null) server.destroy();
	}

	/**
	 * Polls up to 300 times at 100 ms, about 30 s, idling the main looper each round so posted
	 * replies get handled. The short-circuit reads item 0 only once the count matches, so an empty
	 * adapter is never indexed. The closing asserts report the actual count and name after a
	 * timeout.
	 */
	private static void await(ListView list, int rows, String firstName) throws InterruptedException {
		for (int i = 0; i < 300 && (list.getAdapter().getCount() != rows || !firstName.equals(((STKItem) list.getAdapter().getItem(0)).name)); i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(rows, list.getAdapter().getCount());
		assertEquals(firstName, ((STKItem) list.getAdapter().getItem(0)).name);
	}

	@Test
	public void theDaysOfTheListMakeARowAndADayListsTheScreeningOfThatDay() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		Fragment home = FragmentLauncher.createScreen("SmartHomePage");
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		await(home.requireView().findViewById(IdRes.smart_detail_listview), 2, "Taiwan 50 ETF");
		// A further idle lets the work posted after the rows arrive build the strip of days.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		LinearLayout days = home.requireView().findViewById(IdRes.date);
		assertEquals(5, days.getChildCount());
		// the latest weekday first
		LocalDate latest = LocalDate.now();
		while (latest.getDayOfWeek().getValue() > 5) latest = latest.minusDays(1);
		// On a Sunday the loop steps back from 7 to 6 to 5, so the first label is the Friday's
		// date as MM/dd.
		assertEquals(latest.format(DateTimeFormatter.ofPattern("MM/dd")), ((TextView) days.getChildAt(0)).getText().toString());

		days.getChildAt(1).performClick();
		// The history screen is placed in the home's child fragment manager, not in the
		// activity's.
		Fragment history = home.getChildFragmentManager().findFragmentById(IdRes.content_frame);
		// The tapped child's index, 1, is the dateIndex the history screen receives.
		assertEquals(1, history.requireArguments().getInt("dateIndex"));
		await(history.requireView().findViewById(IdRes.smart_detail_listview), 2, "Taiwan 50 ETF");
	}
}
