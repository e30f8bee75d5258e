/*
 * Logs a started MyDrateto in to a replacement quote server through FunctionTestHost, then opens
 * FinanceListManagerFragment in two ways: from MENU_I3 over stored custom groups, and from a row
 * of the MENU_I4 category list. Each test keeps the server process in server, so that endStart in
 * tearDown takes away the login state, quote servers and listeners before the next test, and ends
 * the process.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static com.drateto.function.FunctionTestHost.screen;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.customlist.CustomStockUtility;
import app.ui.MenuClickHandler;
import app.util.PrefUtil;

/** The custom-list quote screen opens from the watch list's menu item and lists the stocks of the group last chosen. */
@RunWith(RobolectricTestRunner.class)
public class FinanceListManagerFragmentTest {
	private Process server;

	@After
	public void tearDown() {
		FunctionTestHost.endStart(server);
	}

	@Test
	public void theChosenGroupsStocksAreListed() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		// Group 1 holds 2330 and group 2 holds 1101 and 2317. Clearing the stock data makes the
		// groups be read again from what saveRaw stored.
		CustomStockUtility.saveRaw(main, "G1", "1:2330@2:1101,2317", "Tech@Cement");
		CustomStockUtility.setStockData(null);
		// The stored group id "2" is the group the screen opens.
		PrefUtil.putString(main, "GID_" + AppConfig.APP_CODE + "_" + AppConfig.ACCOUNT, "2");

		MenuClickHandler.handleMenuClick(main, "MENU_I3", "", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment);

		ExpandableListAdapter list = ((ExpandableListView) screen(main).requireView().findViewById(IdRes.expanablelistview)).getExpandableListAdapter();
		// Group 2's "1101,2317" gives two rows in that order, and group 1's 2330 is not among
		// them.
		assertEquals(2, list.getGroupCount());
		assertEquals("1101", ((STKItem) list.getGroup(0)).code);
		assertEquals("2317", ((STKItem) list.getGroup(1)).code);
	}

	/** A futures category's list, opened from MENU_I4: its bar's back goes one step, to the categories. */
	@Test
	public void aMarketListsBackGoesOneStep() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I4", "", main, null);
		// The categories screen's class is taken before the click, so that it can be compared
		// after the back.
		Class<?> categories = screen(main).getClass();
		// The first ListView that has rows is clicked at its first row, which opens that
		// category's list.
		FunctionTestHost.views(screen(main).requireView(), android.widget.ListView.class).stream().filter(list -> list.getCount() > 0).findFirst().get().performItemClick(null, 0, 0);
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment);
		main.getSupportActionBar().getCustomView().findViewById(IdRes.left).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// One step back shows the categories again, and the activity is not finishing.
		assertEquals(categories, screen(main).getClass());
		assertEquals(false, main.isFinishing());
	}

	/** A market list shown again after the user left the app a moment: the reloaded rows' charts take one slot a row, which the old rows' leave. */
	@Test
	public void aResumedMarketListKeepsOneChartSlotARow() throws Exception {
		org.robolectric.android.controller.ActivityController<MyDrateto> app = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		MyDrateto main = app.get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I4", "", main, null);
		FunctionTestHost.views(screen(main).requireView(), android.widget.ListView.class).stream().filter(list -> list.getCount() > 0).findFirst().get().performItemClick(null, 0, 0);
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment);
		Fragment quotes = screen(main);
		ExpandableListAdapter rows = ((ExpandableListView) quotes.requireView().findViewById(IdRes.expanablelistview)).getExpandableListAdapter();
		FunctionTestHost.waitFor(() -> rows.getGroupCount() > 0);
		// The first row is kept so that the reply after the resume can be told from it by
		// identity.
		Object shown = rows.getGroup(0);
		app.pause().resume();
		// the reply's rows take the old ones' place
		FunctionTestHost.waitFor(() -> rows.getGroup(0) != shown);
		// The ncDatas field must hold one chart slot for each row now shown, so after the reload
		// it has as many entries as the list has groups.
		assertEquals(rows.getGroupCount(), ReflectionHelpers.<List<?>>getField(quotes, "ncDatas").size());
	}
}
