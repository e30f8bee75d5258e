/*
 * Robolectric tests that each start the stub quote server through
 * FunctionTestHost.connectQuoteServer, mount one of the stock detail's data tabs in a
 * FunctionTestHost activity, give it a stock and refresh it. They then let the main looper run
 * until the server's reply reaches the views, and compare rows or text with that reply. The order
 * within a test matters: server first, then the activity and the fragment, then the stock, then
 * the refresh. Each test keeps its server process in the shared field, and stopServer drops the
 * "S" subscription and destroys that process after every test.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stock detail's data tabs, answered by the replacement quote server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockDetailTabsTest {
	/**
	 * Set by each test, including through openFinanceAnalysis. It stays null if a test fails
	 * before connecting, which is why stopServer checks it.
	 */
	private Process server;

	@After
	public void stopServer() {
		// Drops the "S" subscription to 2317 that the tick test opens, so that subscription does
		// not outlive the process that serves it.
		com.drateto.telegram.publish.PublishTelegram.getInstance().unsubscribe("S");
		if (server != null) server.destroy();
	}

	/** The page's container (the detail's area), which the tick detail reports its progress to. */
	public static class Container extends BaseFragment {
		/**
		 * A fixed id for the container's frame, so the tick detail can be added as a child
		 * fragment into Container.PAGE through getChildFragmentManager.
		 */
		static final int PAGE = 0x0f0f0001;

		@Override
		public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup parent, Bundle state) {
			// A bare FrameLayout with no layout resource. The id is its only role.
			android.widget.FrameLayout page = new android.widget.FrameLayout(inflater.getContext());
			page.setId(PAGE);
			return page;
		}
	}

	/** Runs the main looper until the list shows rows (up to 30 s). */
	private static int awaitRows(ListView list) throws InterruptedException {
		// Up to 300 rounds of a 100 ms sleep followed by an idle of the main looper, about 30 s in
		// all. Sleeping gives the network side time to deliver a reply, and idling runs the
		// main-thread work that fills the adapter.
		for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Returns 0 if rows never came, so the caller's count assertion fails.
		return list.getAdapter().getCount();
	}

	@Test
	public void theBuySellAbilityTabRanksTheStocksBuyers() throws Exception {
		// The server must be running before the fragment refreshes, because the refresh sends its
		// request to it.
		server = FunctionTestHost.connectQuoteServer();
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		BuySellAbilityFragment fragment = new BuySellAbilityFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		STKItem item = new STKItem();
		item.code = "2330";
		// The stock has to be set before onRefresh, because the refresh asks for that stock's
		// data.
		fragment.onStockChanged(item);
		fragment.onRefresh();

		ListView list = (ListView) fragment.requireView().findViewById(R.id.listview_down);
		assertEquals(2, awaitRows(list));
		// getView with a null convertView builds a fresh row, so its text can be read without the
		// list being laid out.
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.data_d);
		assertEquals("●>■>★", first.getText().toString());
		TextView second = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.data_d);
		assertEquals("★>■>●", second.getText().toString());
	}

	/** The finance analysis tab of a stock: the detail page opens it by its event, then hands it the stock and refreshes it. */
	private FinanceAnalysisFragment openFinanceAnalysis(String code) throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		FragmentLauncher.launch(host, host.getSupportFragmentManager(), com.drateto.variable.object.EnumSet.EventType.FINANCE_ANALYSIS,
				new Bundle(), android.R.id.content);
		// Runs any transaction the launch committed but has not executed yet, so findFragmentById
		// can find the tab.
		host.getSupportFragmentManager().executePendingTransactions();
		FinanceAnalysisFragment fragment = (FinanceAnalysisFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		fragment.setStockItem(new STKItem(code));
		fragment.onRefresh();
		return fragment;
	}

	@Test
	public void theFinanceAnalysisAppraisesTheStock() throws Exception {
		FinanceAnalysisFragment fragment = openFinanceAnalysis("2330");
		TextView pe = fragment.requireView().findViewById(IdRes.line_one_left_value);
		// Polls until the "--" placeholder is replaced. 582 / 34.70 = 16.772…, which shows as
		// 16.77 at two decimals.
		FunctionTestHost.waitFor(() -> !pe.getText().toString().equals("--"));
		// 582 over the mean EPS of two quarters x 4 (34.70)
		assertEquals("16.77", pe.getText().toString());
		// revenue and net income grew: two good signals, P/E and yield in between
		TextView total = fragment.requireView().findViewById(IdRes.appraise).findViewById(IdRes.title_center);
		assertEquals("總分：2", total.getText().toString());
	}

	@Test
	public void aStockWithoutFinanceDataShowsTheServersMessage() throws Exception {
		// 0050 has no finance data on the stub server, so its reply carries an error instead.
		FinanceAnalysisFragment fragment = openFinanceAnalysis("0050");
		// the reply's error code and message
		FunctionTestHost.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("(1)查無財務資料 0050"));
		assertEquals(true, org.robolectric.shadows.ShadowToast.showedToast("(1)查無財務資料 0050"));
		// After an error reply the P/E keeps its "--" placeholder.
		assertEquals("--", ((TextView) fragment.requireView().findViewById(IdRes.line_one_left_value)).getText().toString());
	}

	@Test
	public void theFinanceAnalysisTabsShowTheQuarterAndTheRanking() throws Exception {
		FinanceAnalysisFragment fragment = openFinanceAnalysis("2330");
		// the tabs' ids are their indexes
		fragment.requireView().findViewById(1).performClick();
		ListView quarter = fragment.requireView().findViewById(IdRes.finance_listview);
		// The first row's content view may not exist yet, or may still read "--", until the
		// quarter reply arrives.
		FunctionTestHost.waitFor(() -> quarter.getAdapter().getView(0, null, quarter).findViewById(IdRes.content) != null
				&& !((TextView) quarter.getAdapter().getView(0, null, quarter).findViewById(IdRes.content)).getText().toString().equals("--"));
		// The adapter's items are the row labels and values: index 0 is the quarter and index 6 a
		// percentage.
		assertEquals("2023Q4", quarter.getAdapter().getItem(0));
		assertEquals("53.64%", quarter.getAdapter().getItem(6));

		fragment.requireView().findViewById(2).performClick();
		ListView ranking = fragment.requireView().findViewById(IdRes.type_listview);
		// Three stocks ranked.
		assertEquals(3, awaitRows(ranking));
		// 2317: both grew, P/E 8.36 and yield 5.10 % are good; 2330 only grew
		com.drateto.variable.object.DetailRow first = (com.drateto.variable.object.DetailRow) ranking.getAdapter().getItem(0);
		assertEquals("Harbor Precision", first.name);
		// The ranking's score sits in the row's minute field: 100 for 2317, then 75 for the next
		// row.
		assertEquals("100", first.minute);
		assertEquals("75", ((com.drateto.variable.object.DetailRow) ranking.getAdapter().getItem(1)).minute);
	}

	@Test
	public void theTickDetailListsTheTicksNewestFirst() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		// the server plays a subscribed stock's ticks, one a second
		com.drateto.telegram.publish.PublishTelegram.getInstance().subscribe("S", "2317");
		// Waits about 2.5 s, so the server has played a few ticks of 2317 before the page asks for
		// them.
		Thread.sleep(2500);
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		STKItem item = new STKItem();
		item.code = "2317";
		item.marketType = "01";
		Bundle arguments = new Bundle();
		// The tick detail reads its stock from the "stkItem" argument rather than from a setter.
		arguments.putParcelable("stkItem", item);
		TransactionDetailFragment2 fragment = new TransactionDetailFragment2();
		fragment.setArguments(arguments);
		Container container = new Container();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, container).commitNow();
		// The container is committed first, so the tick detail can be added under Container.PAGE
		// as its child.
		container.getChildFragmentManager().beginTransaction().add(Container.PAGE, fragment).commitNow();
		fragment.onRefresh();

		ListView list = (ListView) fragment.requireView().findViewById(R.id.listView1);
		int count = awaitRows(list);
		// The list is newest first, so the last row holds the earliest tick played. Its fields at
		// indexes 0, 3 and 4 are compared.
		String[] oldest = (String[]) list.getAdapter().getItem(count - 1);
		assertEquals("090005", oldest[0]);
		assertEquals("104.50", oldest[3]);
		assertEquals("3000", oldest[4]);
	}
}
