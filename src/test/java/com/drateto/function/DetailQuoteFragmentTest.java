package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import action.ActionHub;
import app.menu.AccountMenuHandler;
import app.util.ConfigLoader;

/** The detailed-quote tab lays out the labelled cells of a stock's quote, and shows the notice instead for an item with an error. */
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
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment.requireView();
	}

	@Test
	public void aStockGetsItsQuoteCells() {
		STKItem item = new STKItem();
		item.code = "2330";
		item.name = "TSMC";
		item.type = "01";
		item.marketType = "01";
		item.market = "01";
		item.open = item.openPrice = "500";
		View root = open(item);
		ViewGroup openCell = root.findViewWithTag("OPEN");
		assertEquals(ConfigLoader.getProperties(root.getContext()).getProperty("OPEN", "\u958b\u76e4"),
				((TextView) openCell.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, root.findViewWithTag("ViewNotSupport").getVisibility());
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
