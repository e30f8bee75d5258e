package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.dralavia.MyDrateto;
import com.dralavia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.MenuClickHandler;

/** A category quote list: the menu's ETF item lists the stocks the replacement server keeps under its list key, with their quotes. */
@RunWith(RobolectricTestRunner.class)
public class QuoteListPageTest {
	private Process server;

	@After
	public void reset() {
		FunctionTestHost.endStart(server);
	}

	/** The ETF list, opened by its menu item after the start's login, once it shows its row. */
	private ExpandableListView openEtfList(MyDrateto main) throws Exception {
		MenuClickHandler.handleMenuClick(main, "MENU_I38", "", main, null);
		FunctionTestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FinanceListManagerFragment
				&& FunctionTestHost.shows(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView(), "Taiwan 50 ETF"));
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView().findViewById(IdRes.expanablelistview);
	}

	/** Whether the shown list's rows, as its adapter makes them, come to show the texts: the list lays out its reply's rows in a later message, which a push's may precede. */
	private static boolean rowsShow(MyDrateto main, String... texts) throws InterruptedException {
		return FunctionTestHost.seenBetweenMessages(() -> {
			androidx.fragment.app.Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			ExpandableListView list = screen instanceof FinanceListManagerFragment && screen.getView() != null ? screen.getView().findViewById(IdRes.expanablelistview) : null;
			java.util.List<View> rows = new java.util.ArrayList<>();
			for (int i = 0; list != null && list.getExpandableListAdapter() != null && i < list.getExpandableListAdapter().getGroupCount(); i++)
				rows.add(list.getExpandableListAdapter().getGroupView(i, false, null, list));
			return java.util.Arrays.stream(texts).allMatch(text -> rows.stream().anyMatch(row -> FunctionTestHost.shows(row, text)));
		});
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theEtfItemListsTheEtfs() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I38", "", main, null);
		// its row, with the quote of the reply: the price, and the change with its arrow
		assertEquals(true, rowsShow(main, "Taiwan 50 ETF", "132.40", "▲0.30"));
		ExpandableListView list = FunctionTestHost.screen(main).requireView().findViewById(IdRes.expanablelistview);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(list, "Taiwan 50 ETF"));
		assertEquals(true, FunctionTestHost.shows(list, "Taiwan 50 ETF"));
		// its row opens its page, whose header draws the bid and ask that its ticks lack as -- in the colour of an
		// unchanged price, readable on the header
		list.getChildAt(0).performClick();
		FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) instanceof StockDetailFragment);
		View bidAsk = main.findViewById(IdRes.quote_price_simple_five_price_view);
		java.util.List<Integer> colours = new java.util.ArrayList<>();
		FunctionTestHost.waitFor(() -> {
			colours.clear();
			bidAsk.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(bidAsk.getWidth(), bidAsk.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawText(String text, float x, float y, android.graphics.Paint paint) {
					if ("--".equals(text)) colours.add(paint.getColor());
				}
			});
			return colours.size() == 2;
		});
		assertEquals(2, colours.size());
		for (int colour : colours) assertTrue(FunctionTestHost.readable(colour, FunctionTestHost.shownAt(bidAsk, 1, 1)));
	}

	@Test
	public void aPushedTickMovesTheRowsPrice() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		ExpandableListView list = openEtfList(main);
		// the list subscribes its stocks; the server plays 0050's first tick (132.50)
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(list, "132.50"));
		assertEquals(true, FunctionTestHost.shows(list, "132.50"));
	}

	@Test
	public void aSearchsSecondPageStartsAfterItsFirstPage() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		// pages of four: the eight TXO options make two
		java.util.Properties config = app.util.ConfigLoader.getProperties(main);
		String listCount = config.getProperty("ListCount");
		config.setProperty("ListCount", "4");
		try {
			MenuClickHandler.handleMenuClick(main, "MENU_I2", "", main, null);
			FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) instanceof QuoteListFragment);
			View search = FunctionTestHost.screen(main).requireView();
			((android.widget.EditText) search.findViewById(IdRes.search_edittext)).setText("TXO");
			search.findViewById(IdRes.search_btn).performClick();
			FunctionTestHost.waitFor(() -> search.findViewById(IdRes.btnPageLayout).isShown());
			search.findViewById(IdRes.btnDown).performClick();
			// the second page begins with the fifth option
			FunctionTestHost.waitFor(() -> !FunctionTestHost.shows(search, "TXO 2026/12 22700 Call") || FunctionTestHost.shows(search, "無搜尋結果"));
			assertEquals(true, FunctionTestHost.shows(search, "TXO 2026/12 22900 Call"));
			assertEquals(false, FunctionTestHost.shows(search, "TXO 2026/12 22700 Call"));
		} finally {
			config.setProperty("ListCount", listCount);
		}
	}

	/** The watch list, opened by its menu item after the start's login, with the user's first group (the one the login chose) holding the codes. */
	private View openWatchList(MyDrateto main, String codes) {
		app.customlist.CustomStockUtility.saveRaw(main, "1", "1:" + codes + "@2:@3:@4:@5:@", "A@B@C@D@E");
		app.customlist.CustomStockUtility.setStockData(null);
		MenuClickHandler.handleMenuClick(main, "MENU_I3", "", main, null);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// the watch list asks for its stocks' quotes 100 ms after it shows
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
	}

	/** Whether one row of the list shows both texts. */
	private static boolean rowShows(ExpandableListView list, String name, String price) {
		for (int i = 0; i < list.getChildCount(); i++) if (FunctionTestHost.shows(list.getChildAt(i), name) && FunctionTestHost.shows(list.getChildAt(i), price)) return true;
		return false;
	}

	@Test
	public void theWatchListShowsItsStocksQuotes() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		openWatchList(main, "2330,2317");
		// the quote reply's prices, seen together: the pushes of the server P, which the login connects, move them later
		assertEquals(true, rowsShow(main, "Formosa Chips", "582.00", "104.00"));
	}

	@Test
	public void eachWatchListRowShowsItsOwnPushedPrice() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		ExpandableListView list = openWatchList(main, "2330,2317").findViewById(IdRes.expanablelistview);
		// the server plays each stock's second tick in one round: 2330 at 585.00, 2317 at 105.00
		FunctionTestHost.waitFor(() -> rowShows(list, "Formosa Chips", "585.00") && rowShows(list, "Harbor Precision", "105.00"));
		assertEquals(true, rowShows(list, "Formosa Chips", "585.00"));
		assertEquals(true, rowShows(list, "Harbor Precision", "105.00"));
	}

	private static android.view.MotionEvent touch(int action, float y) {
		return android.view.MotionEvent.obtain(0, 0, action, 100, y, 0);
	}

	/** Pulls the screen's list down past its refresh distance and lets go: its header tells 放開更新, then 更新中... for its three seconds. */
	private static void pullToRefresh(View screen) {
		com.drateto.widget.FinanceListExpanableListView list = screen.findViewById(IdRes.expanablelistview);
		View header = screen.findViewById(IdRes.finance_list_manager_header);
		list.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, 20));
		for (int y = 30; y <= 200; y += 10) list.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_MOVE, y));
		assertEquals(true, header.isShown() && FunctionTestHost.shows(header, "放開更新"));
		list.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_UP, 200));
		assertEquals(true, header.isShown() && FunctionTestHost.shows(header, "更新中..."));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
		assertEquals(false, header.isShown());
	}

	@Test
	public void aDelayedQuoteIsMarkedInTheWatchListAndItsMarketsListIsPulledToRefresh() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		View watchList = openWatchList(main, "2330,00100");
		// a HK quote (market 09, which the login's HK flag gives as delayed) tells so on its watch list row
		java.util.function.BooleanSupplier delayShown = () -> FunctionTestHost.views(watchList, android.widget.TextView.class).stream()
				.anyMatch(text -> "延遲".contentEquals(text.getText()) && text.isShown());
		// as its reply's message shows it, until the list scrolls to its top 500 ms after its request
		assertEquals(true, FunctionTestHost.seenBetweenMessages(delayShown));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// and its group, whose codes alone tell no market, lets itself be pulled down once the quotes came
		pullToRefresh(watchList);
		// the HK market's list of it lets itself be pulled down
		MenuClickHandler.handleMenuClick(main, "MENU_I202", "", main, null);
		FunctionTestHost.views(FunctionTestHost.screen(main).requireView(), android.widget.ListView.class)
				.stream().filter(markets -> markets.getCount() > 0 && "主板".equals(markets.getItemAtPosition(0))).findFirst().get().performItemClick(null, 0, 0);
		FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) instanceof FinanceListManagerFragment
				&& FunctionTestHost.shows(FunctionTestHost.screen(main).requireView(), "Harbour Light Holdings"));
		pullToRefresh(FunctionTestHost.screen(main).requireView());
	}

	/** Drags a finger sideways across the view from x, y by dx, slowly, and lifts it where it stopped (no fling) or moving on (a fling). */
	private static void drag(View view, float x, float y, float dx, boolean fling) {
		long time = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++)
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 200 * step, android.view.MotionEvent.ACTION_MOVE, x + dx * step / 10, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + (fling ? 2010 : 4000), android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/**
	 * Whether each value the option row draws lies in its own cell, and under its column's head where that head is shown
	 * whole in its side's title (heads tagged prefix + the column, the put side's in reverse).
	 */
	private static boolean cellsUnderHeads(View chain, String code, String prefix, boolean reversed) {
		View row = chain.findViewWithTag(code);
		java.util.List<float[]> cells = new java.util.ArrayList<>();
		row.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(row.getWidth(), row.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				cells.add(new float[] {x - paint.measureText(text), x});
			}
		});
		int[] rowAt = new int[2], headAt = new int[2], titleAt = new int[2];
		row.getLocationInWindow(rowAt);
		View title = (View) chain.findViewWithTag(prefix + 0).getParent();
		title.getLocationInWindow(titleAt);
		for (int column = 0; column < cells.size(); column++) {
			View head = chain.findViewWithTag(prefix + (reversed ? cells.size() - 1 - column : column));
			head.getLocationInWindow(headAt);
			float[] cell = cells.get(column);
			int width = head.getWidth() + 1;
			if (cell[0] < width * column || cell[1] > width * (column + 1)) return false;
			boolean headShown = headAt[0] >= titleAt[0] && headAt[0] + head.getWidth() <= titleAt[0] + title.getWidth();
			if (headShown && cell[1] > cell[0] && (rowAt[0] + cell[0] < headAt[0] || rowAt[0] + cell[1] > headAt[0] + width)) return false;
		}
		return true;
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theOptionChainsCellsStayUnderTheirHeadsWhenDraggedSideways() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I5", "", main, null);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		for (android.widget.ListView list : FunctionTestHost.views(FunctionTestHost.screen(main).requireView(), android.widget.ListView.class))
			if (list.getCount() > 0 && "台指選擇權".equals(list.getItemAtPosition(0))) list.performItemClick(null, 0, 0);
		FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) instanceof OptionTFrameFragment && FunctionTestHost.screen(main).requireView().findViewWithTag("TXO22800L6") != null);
		View chain = FunctionTestHost.screen(main).requireView(), rows = chain.findViewById(R.id.option_t_frame_expanablelistview);
		assertTrue(cellsUnderHeads(chain, "TXO22800L6", "left_", false) && cellsUnderHeads(chain, "TXO22800X6", "right_", true));
		// a drag to the left over the puts, then to the right over the calls, a column's width each
		float width = chain.getWidth();
		drag(rows, width - 10, 20, -width / 5, false);
		assertTrue(cellsUnderHeads(chain, "TXO22800L6", "left_", false) && cellsUnderHeads(chain, "TXO22800X6", "right_", true));
		drag(rows, 10, 20, width / 5, false);
		assertTrue(cellsUnderHeads(chain, "TXO22800L6", "left_", false) && cellsUnderHeads(chain, "TXO22800X6", "right_", true));
		// a drag over the calls past their end, lifted moving on: the heads spring back to the end, and every row with them
		drag(rows, 10, 20, width * 3, true);
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chain.getWidth(), chain.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 30; frame++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
			chain.draw(canvas);
		}
		for (String strike : new String[] {"22700", "22800", "22900"})
			assertTrue(strike, cellsUnderHeads(chain, "TXO" + strike + "L6", "left_", false) && cellsUnderHeads(chain, "TXO" + strike + "X6", "right_", true));
	}
}
