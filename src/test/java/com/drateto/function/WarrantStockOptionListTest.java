package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drateto.function.FunctionTestHost.screen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;


import com.dralavia.MyDrateto;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.MenuClickHandler;

/** The warrants (MENU_I18): an underlying's, an issuer's and the filter's warrants from the quote server (the replacement under stubs/). */
@RunWith(RobolectricTestRunner.class)
public class WarrantStockOptionListTest {
	private Process server;

	@After
	public void reset() {
		FunctionTestHost.endStart(server);
	}

	/** The first list under the view. */
	private static ListView listIn(View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = listIn(((ViewGroup) view).getChildAt(i));
				if (list != null) return list;
			}
		return null;
	}

	/** Waits until the warrant list shows the rows; the rows shown. */
	private static int warrantsShown(MyDrateto main, int expected) throws InterruptedException {
		FunctionTestHost.waitFor(() -> screen(main) instanceof WarrantStockOptionList && rows(main) == expected);
		return rows(main);
	}

	private static int rows(MyDrateto main) {
		ExpandableListView list = screen(main).requireView().findViewById(IdRes.warrant_list_expanablelistview);
		return list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount();
	}

	/** Back from the warrant list to the warrants screen, on its tab. */
	private static View tab(MyDrateto main, int index) {
		main.onBackPressed();
		((TabLayout) screen(main).requireView().findViewById(R.id.stock_option_tabs)).getTabAt(index).select();
		return screen(main).getChildFragmentManager().findFragmentById(R.id.stock_option_content).requireView();
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void anUnderlyingsAnIssuersAndTheFiltersWarrantsAreListed() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I18", "", main, null);
		assertTrue(String.valueOf(screen(main)), screen(main) instanceof StockOptionFragment);

		// the underlyings tab: an industry's underlyings, then one's warrants, and a type narrows them
		View targets = screen(main).getChildFragmentManager().findFragmentById(R.id.stock_option_content).requireView();
		((ListView) targets.findViewById(R.id.search_list)).performItemClick(null, 0, 0);
		FunctionTestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
		ListView underlyings = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals(1, underlyings.getCount());
		underlyings.performItemClick(null, 0, 0);
		assertEquals(3, warrantsShown(main, 3));
		// the third type of WF_TYPE_Name: puts
		((Spinner) screen(main).requireView().findViewById(IdRes.Stock_type_list)).setSelection(2);
		assertEquals(1, warrantsShown(main, 1));
		// the second load heads the columns once
		assertEquals(stockoption.StockOptionColumns.TITLES.length,
				((ViewGroup) screen(main).requireView().findViewById(IdRes.warrant_list_title_column_data)).getChildCount());

		// the issuers tab: East Harbor's calls
		ListView issuers = tab(main, 1).findViewById(IdRes.listiew);
		assertEquals(2, issuers.getCount());
		issuers.performItemClick(null, 1, 1);
		assertEquals(1, warrantsShown(main, 1));

		// the filter: issuer East Harbor, calls and puts; 查詢 reads whole under the rows, within the window
		View filter = tab(main, 2);
		((ListView) filter.findViewById(IdRes.warrant_filter_list)).performItemClick(null, 0, 0);
		listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 2, 2);
		android.widget.Button query = filter.findViewById(IdRes.warrant_filter_button);
		int[] at = new int[2];
		query.getLocationInWindow(at);
		assertTrue(at[1] + " " + query.getHeight(), FunctionTestHost.readsWhole(query) && at[1] + query.getHeight() <= main.getWindow().getDecorView().getHeight());
		query.performClick();
		assertEquals(2, warrantsShown(main, 2));

		// the underlyings tab's search by name
		View search = tab(main, 0);
		((android.widget.TextView) search.findViewById(R.id.search_text)).setText("harbor");
		search.findViewById(R.id.search_button).performClick();
		FunctionTestHost.waitFor(() -> "Harbor Precision".equals(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getItemAtPosition(0)));
		listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
		assertEquals(1, warrantsShown(main, 1));
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "Harbor Precision Call 01"));
	}
}
