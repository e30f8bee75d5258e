package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.WarrantParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The warrant list (event StockOptionListV2): a stock's warrants from the quote server (the replacement under stubs/), and a chosen type asks for that type alone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WarrantStockOptionListTest {
	/** Waits until the list shows the expected rows (the adapter is set on the main looper); the rows shown. */
	private static int rowsShown(ExpandableListView list, int expected) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == expected) break;
			Thread.sleep(100);
		}
		return list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount();
	}

	@Test
	public void aStocksWarrantsAreListedAndATypeNarrowsThem() throws Exception {
		Process server = FunctionTestHost.connectQuoteServer();
		try {
			FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
			Fragment fragment = FragmentLauncher.createScreen("StockOptionListV2");
			Bundle args = new Bundle();
			args.putSerializable("StockOptionParam", new WarrantParameter("", "2330", "", 0, 0, 0, 0, 0, 0, 100));
			fragment.setArguments(args);
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
			ExpandableListView list = fragment.requireView().findViewById(IdRes.warrant_list_expanablelistview);

			assertEquals(3, rowsShown(list, 3));

			// the third type of WF_TYPE_Name: puts
			((Spinner) fragment.requireView().findViewById(IdRes.Stock_type_list)).setSelection(2);
			assertEquals(1, rowsShown(list, 1));
		} finally {
			server.destroy();
		}
	}
}
