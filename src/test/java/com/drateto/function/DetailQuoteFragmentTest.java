/*
 * Checks, under Robolectric with a plain Application, that DetailQuoteFragment shows its notice
 * and hides its main view when the STKItem it is handed carries an error. The open helper builds a
 * FunctionTestHost, sets ActionHub.orders only if no earlier test has, passes the item as the
 * "stkItem" argument and adds the fragment to the host's content.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import action.ActionHub;
import app.menu.AccountMenuHandler;

/** The detailed-quote tab shows the notice instead of the quote's cells for an item with an error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailQuoteFragmentTest {
	private static View open(STKItem item) {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		// the trade-label painter the app's main activity registers at its start
		if (ActionHub.orders == null) ActionHub.orders = new AccountMenuHandler(host);
		DetailQuoteFragment fragment = new DetailQuoteFragment();
		Bundle args = new Bundle();
		args.putParcelable("stkItem", item);
		fragment.setArguments(args);
		// commitNow adds the fragment at once, so requireView on the next line finds its view; a
		// plain commit would leave it pending.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment.requireView();
	}

	@Test
	public void anItemWithAnErrorShowsTheNotice() {
		STKItem item = new STKItem();
		item.code = "9999";
		item.error = "No such stock";
		View root = open(item);
		assertEquals(View.VISIBLE, root.findViewWithTag("ViewNotSupport").getVisibility());
		assertEquals(View.GONE, root.findViewById(IdRes.view_main).getVisibility());
	}
}
