package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.drateto.function.FunctionTestHost.screen;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.dralavia.MyDrateto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.ui.MenuClickHandler;

/** The investment calculator of the finance tools (MENU_I22): a product added from its add page is held at the quote server's price, after tax and fees, and its row adjusts and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class InvestCalculatingFragmentTest {
	private Process server;

	@After
	public void closeQuoteServers() {
		FunctionTestHost.endStart(server);
	}

	/** The list row under the view that shows the text. */
	private static View row(View view, String text) {
		if (view.getParent() instanceof android.widget.AdapterView && FunctionTestHost.shows(view, text)) return view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View row = row(((android.view.ViewGroup) view).getChildAt(i), text);
				if (row != null) return row;
			}
		return null;
	}

	/** Opens the calculator from the start and adds 2330 from its add page's search, long 1000 shares at 500, which it holds at the quote server's price (the fee settings read first where asked). */
	private MyDrateto addHolding(boolean readFees) throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I22", "", main, null);
		// the ex-rights calculator, whose 資金計算機 tab opens the investment calculator with its notice
		((GridView) screen(main).requireView().findViewById(IdRes.content)).performItemClick(null, 0, 0);
		screen(main).requireView().findViewById(IdRes.tab_two).performClick();
		assertTrue(String.valueOf(screen(main)), screen(main) instanceof InvestCalculatingFragment);
		assertTrue(FunctionTestHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "損益依即時報價及所設費率試算，僅供參考。"));
		add(main, 0, "2330", "Formosa Chips", "500", readFees, false);
		// cost 500000 + fee 713 (712.5 up); at 582: sale 582000 x 0.997 - fee 830 (829.35 up) - cost
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(screen(main).requireView(), "78,711"));
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "78,711"));
		return main;
	}

	/** Adds the listed market's stock of the category (its place in the search's list) through 新增: long (or short) 1000 shares at the price, the fee settings confirmed as they are (read first where asked). */
	private static void add(MyDrateto main, int category, String code, String name, String price, boolean readFees, boolean sold) throws InterruptedException {
		Button add = main.getSupportActionBar().getCustomView().findViewById(IdRes.right);
		assertEquals("新增", add.getText().toString());
		add.performClick();

		// the add page's search: the listed market, the category's stocks, and the stock
		screen(main).requireView().findViewById(R.id.invest_add_search).performClick();
		ListView found = screen(main).requireView().findViewById(IdRes.content_listview);
		found.performItemClick(null, 0, 0);
		found.performItemClick(null, category, category);
		FunctionTestHost.waitFor(() -> name.equals(found.getAdapter().getItem(0)));
		found.performItemClick(null, 0, 0);
		FunctionTestHost.waitFor(() -> screen(main) instanceof InvestCalculatingHeader
				&& FunctionTestHost.shows(screen(main).requireView(), code + " " + name));
		View page = screen(main).requireView();
		assertTrue(FunctionTestHost.shows(page, code + " " + name));

		if (sold) page.findViewById(R.id.invest_add_short).performClick();
		((TextView) page.findViewById(R.id.invest_add_price)).setText(price);
		((TextView) page.findViewById(R.id.invest_add_amount)).setText("1000");
		page.findViewById(R.id.invest_add_fee).performClick();
		if (readFees) {
			// 費用設定: its title and 恢復預設 read on its head, each rate's value beside its name
			ShadowLooper.idleMainLooper();
			android.app.Dialog fees = ShadowDialog.getLatestDialog();
			for (int id : new int[] {IdRes.androidcht_ui_invest_calculating_fee_setting_title, IdRes.androidcht_ui_invest_calculating_fee_setting_btn_resetdefault})
				assertTrue(((TextView) fees.findViewById(id)).getText().toString(), FunctionTestHost.readsWhole(fees.findViewById(id)));
			besideItsName(fees, IdRes.androidcht_ui_invest_calculating_fee_setting_edit_fee_title, IdRes.androidcht_ui_invest_calculating_fee_setting_edit_fee);
			besideItsName(fees, IdRes.androidcht_ui_invest_calculating_fee_setting_edit_discount_title, IdRes.androidcht_ui_invest_calculating_fee_setting_edit_discount);
			besideItsName(fees, IdRes.androidcht_ui_invest_calculating_fee_setting_edit_tax_title, IdRes.androidcht_ui_invest_calculating_fee_setting_edit_tax);
			besideItsName(fees, IdRes.androidcht_ui_invest_calculating_fee_setting_edit_tax_loan_title, IdRes.androidcht_ui_invest_calculating_fee_setting_edit_tax_loan);
		}
		ShadowDialog.getLatestDialog().findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_btn_confirm).performClick();
		if (readFees) {
			// shares past what a count holds show the shares' hint, as a blank entry does
			TextView amount = page.findViewById(R.id.invest_add_amount);
			amount.setText("9999999999");
			page.findViewById(R.id.invest_add_confirm).performClick();
			assertTrue(FunctionTestHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), String.valueOf(amount.getHint())));
			amount.setText("1000");
		}
		page.findViewById(R.id.invest_add_confirm).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof InvestCalculatingFragment && row(list(main, 0), name) != null);
	}

	/** Checks that the dialog's field stands right of the text view that names it (found by its id or its text), on its line, and the name reads whole. */
	private static void besideItsName(android.app.Dialog dialog, Object name, int field) {
		TextView label = null;
		for (TextView text : FunctionTestHost.views(dialog.getWindow().getDecorView(), TextView.class))
			if (name.equals(text.getId()) || name.equals(text.getText().toString())) label = text;
		View value = dialog.findViewById(field);
		int[] at = new int[2], valueAt = new int[2];
		label.getLocationInWindow(at);
		value.getLocationInWindow(valueAt);
		int middle = at[1] + label.getHeight() / 2;
		assertTrue(label.getText().toString(), FunctionTestHost.readsWhole(label) && at[0] + label.getWidth() <= valueAt[0]
				&& middle > valueAt[1] && middle < valueAt[1] + value.getHeight());
	}

	/** Whether the text view shows its whole text on one line, within its size. */
	private static boolean showsWhole(TextView text) {
		android.text.Layout line = text.getLayout();
		return text.isShown() && line != null && line.getLineCount() == 1 && line.getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom()
				&& line.getLineWidth(0) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight();
	}

	/** The holding list (0) or the closed list (1), the one whose title has a date column. */
	private static View list(MyDrateto main, int page) {
		for (View list : FunctionTestHost.views(screen(main).requireView(), com.drateto.widget.FinanceListExpanableListView.class))
			if ((((View) list.getParent()).findViewById(IdRes.title_column_name2) != null) == (page == 1)) return list;
		return null;
	}

	/** The named holding's 平倉, whose page takes the price and shares entered (else the current price and all shares). */
	private static View openClose(MyDrateto main, String name) throws InterruptedException {
		row(list(main, 0), name).performClick();
		ShadowDialog.getLatestDialog().findViewById(IdRes.androidcht_ui_custom_bottom_dialog_button_view_control1).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof InvestClosePositionFragment);
		return screen(main).requireView();
	}

	/** The closed tab's total profit and rate. */
	private static String closedTotals(MyDrateto main) {
		View closed = (View) list(main, 1).getParent();
		return ((TextView) closed.findViewById(IdRes.androidcht_ui_invest_calculating_totalprofitloss)).getText() + " "
				+ ((TextView) closed.findViewById(IdRes.androidcht_ui_invest_calculating_totalprofitlossrate)).getText();
	}

	/** Checks that the tab's totals labels, 總損益 and 總報酬率, read whole on the totals line. */
	private static void assertTotalLabelsRead(MyDrateto main, int page) {
		View tab = (View) list(main, page).getParent();
		for (int id : new int[] {IdRes.androidcht_ui_invest_calculating_title_totalprofitloss, IdRes.androidcht_ui_invest_calculating_title_totalprofitlossrate}) {
			TextView label = tab.findViewById(id);
			assertTrue(label.getText() + " on tab " + page, label.getText().toString().startsWith("總") && FunctionTestHost.readsWhole(label));
		}
	}

	/** The texts the view draws, each with its colour. */
	private static java.util.List<String> drawnCells(View view) {
		java.util.List<String> drawn = new java.util.ArrayList<>();
		view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				drawn.add(text + String.format(" #%06x", paint.getColor() & 0xffffff));
			}
		});
		return drawn;
	}

	/** Whether the view is shown with some width and its text stands out from the page's dark background. */
	private static boolean readable(View page, int id) {
		TextView view = page.findViewById(id);
		return view.getWidth() > 0 && android.graphics.Color.luminance(view.getCurrentTextColor()) > 0.5f;
	}

	/** Lets the main looper's clock run a second and draws the window, as the screen's frames do: a pager's page and a list's fling move on as drawn. */
	static void settle(MyDrateto main) {
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		FunctionTestHost.drawnTexts(main.getWindow().getDecorView());
		ShadowLooper.idleMainLooper();
	}

	/** Whether the view lies within the window's width, as it is scrolled now. */
	private static boolean onScreen(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return at[0] >= 0 && at[0] + view.getWidth() <= view.getRootView().getWidth();
	}

	/** Drags a finger 200 px to the left over the view, slowly, and lifts it where it stopped (no fling). */
	private static void drag(MyDrateto main, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() * 0.9f, y = at[1] + view.getHeight() / 2f;
		long time = android.os.SystemClock.uptimeMillis();
		main.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			main.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 50, android.view.MotionEvent.ACTION_MOVE, x - i * 10, y, 0));
		main.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 1500, android.view.MotionEvent.ACTION_UP, x - 200, y, 0));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aProductAddedFromTheSearchIsHeldAtTheQuoteServersPriceAdjustedAndDeleted() throws Exception {
		MyDrateto main = addHolding(true);
		// the holding's row: its menu's title reads; 調整 to 2000 shares at 500 reprices it (cost 1001425, sale 1164000 x 0.997 - fee 1659)
		row(screen(main).requireView(), "Formosa Chips").performClick();
		ShadowLooper.idleMainLooper();
		View actions = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		TextView title = actions.findViewById(IdRes.androidcht_ui_custom_bottom_dialog_titleTextView);
		assertTrue(title.getText().toString(), "請選擇：Formosa Chips".contentEquals(title.getText()) && FunctionTestHost.readsWhole(title));
		assertTrue(FunctionTestHost.shows(actions, "平倉"));
		Button adjust = actions.findViewById(IdRes.androidcht_ui_custom_bottom_dialog_button_view_control2);
		assertEquals("調整", adjust.getText().toString());
		adjust.performClick();
		ShadowLooper.idleMainLooper();
		android.app.Dialog stocks = ShadowDialog.getLatestDialog();
		// 庫存調整: its title and the product read, its fields beside their names, its buttons named
		for (int id : new int[] {com.drateto.function.R.id.androidcht_ui_invest_calculating_adjust_stocks_title, com.drateto.function.R.id.androidcht_ui_invest_calculating_adjust_stocks_productname})
			assertTrue(((TextView) stocks.findViewById(id)).getText().toString(), FunctionTestHost.readsWhole(stocks.findViewById(id)));
		besideItsName(stocks, "股數", com.drateto.function.R.id.androidcht_ui_invest_calculating_adjust_stocks_amount);
		besideItsName(stocks, "成本價", com.drateto.function.R.id.androidcht_ui_invest_calculating_adjust_stocks_net_price);
		TextView confirm = stocks.findViewById(com.drateto.function.R.id.androidcht_ui_invest_calculating_adjust_stocks_btn_confirm), cancel = stocks.findViewById(com.drateto.function.R.id.androidcht_ui_invest_calculating_adjust_stocks_btn_cancel);
		assertTrue("確定".contentEquals(confirm.getText()) && showsWhole(confirm) && "取消".contentEquals(cancel.getText()) && showsWhole(cancel));
		((TextView) stocks.findViewById(com.drateto.function.R.id.androidcht_ui_invest_calculating_adjust_stocks_amount)).setText("2000");
		stocks.findViewById(com.drateto.function.R.id.androidcht_ui_invest_calculating_adjust_stocks_btn_confirm).performClick();
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(screen(main).requireView(), "157,424"));
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "157,424"));
		// 刪除, confirmed, takes the holding away
		row(screen(main).requireView(), "Formosa Chips").performClick();
		ShadowDialog.getLatestDialog().findViewById(IdRes.androidcht_ui_custom_bottom_dialog_button_view_control3).performClick();
		ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_button_confirm).performClick();
		assertTrue(FunctionTestHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "刪除成功"));
		ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_button_confirm).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(FunctionTestHost.shows(screen(main).requireView(), "Formosa Chips"));
		// its 除權息計算機 tab goes back to the ex-rights calculator
		screen(main).requireView().findViewById(IdRes.tab_one).performClick();
		assertTrue(String.valueOf(screen(main)), screen(main) instanceof ExcludeDrCalculatorFragment);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aHoldingClosedInTwoPartsListsItsClosesWithTheirProfitUntilAllAreCleared() throws Exception {
		MyDrateto main = addHolding(false);
		View page = openClose(main, "Formosa Chips");
		assertTrue(FunctionTestHost.shows(page, "2330 Formosa Chips"));
		// the page's product, labels and entries can be read
		for (int id : new int[] {R.id.invest_add_product, R.id.invest_add_product_title, R.id.invest_add_type_title, R.id.invest_add_price_title,
				R.id.invest_add_price, R.id.invest_add_amount_title, R.id.invest_add_amount})
			assertTrue(page.getResources().getResourceEntryName(id), readable(page, id));
		((TextView) page.findViewById(R.id.invest_add_amount)).setText("1001");
		page.findViewById(R.id.invest_add_confirm).performClick();
		assertTrue(FunctionTestHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "平倉股數不可超過持有的1000股"));
		// 400 at 610: sale 244000 x 0.997 - fee 348 - cost 400 x 500.713 = 42634.8, 21.29% of the cost
		((TextView) page.findViewById(R.id.invest_add_price)).setText("610");
		((TextView) page.findViewById(R.id.invest_add_amount)).setText("400");
		page.findViewById(R.id.invest_add_confirm).performClick();
		// the 600 held at 582: 348152.4 - fee 498 - cost 300428
		FunctionTestHost.waitFor(() -> screen(main) instanceof InvestCalculatingFragment && FunctionTestHost.shows(screen(main).requireView(), "47,226"));
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "47,226"));
		assertTotalLabelsRead(main, 0);
		screen(main).requireView().findViewById(IdRes.sub_tab_two_text).performClick();
		assertEquals("42,635 21.29%", closedTotals(main));
		settle(main);
		assertTotalLabelsRead(main, 1);
		// its row: long (多), 400 shares bought at 500.71 a share with the fee and sold at 610, its profit and return, red as a gain
		ShadowLooper.idleMainLooper();
		assertEquals("[多 #ff0000, 400 #ffffff, 500.71 #ff0000, 610.00 #ff0000, +42635 #ff0000, +21.29% #ff0000]",
				String.valueOf(drawnCells(row(list(main, 1), "Formosa Chips").findViewById(IdRes.right_data_textview))));

		// the rest at the current price: 47226.4 more, on a cost of 500713.2 in all
		screen(main).requireView().findViewById(IdRes.sub_tab_one_text).performClick();
		openClose(main, "Formosa Chips").findViewById(R.id.invest_add_confirm).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof InvestCalculatingFragment && row(list(main, 1), "Formosa Chips") != null);
		assertEquals(null, row(list(main, 0), "Formosa Chips"));
		screen(main).requireView().findViewById(IdRes.sub_tab_two_text).performClick();
		assertEquals("89,861 17.95%", closedTotals(main));

		// a closed row's 清除全部, confirmed
		row(list(main, 1), "Formosa Chips").performClick();
		ShadowDialog.getLatestDialog().findViewById(IdRes.androidcht_ui_custom_bottom_dialog_button_view_control4).performClick();
		ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_button_confirm).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(null, row(list(main, 1), "Formosa Chips"));
		assertEquals("0 0.0%", closedTotals(main));
	}

	@Test
	public void closedRowsShowTheirOwnFiguresLatestFirstAndScrollSidewaysToTheirLastColumn() throws Exception {
		MyDrateto main = addHolding(false);
		add(main, 1, "2317", "Harbor Precision", "100", false, false);
		// 2317 closed first, 2330 a second later: the list puts the later close first, not the order of their codes
		openClose(main, "Harbor Precision").findViewById(R.id.invest_add_confirm).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof InvestCalculatingFragment && row(list(main, 1), "Harbor Precision") != null);
		java.text.SimpleDateFormat second = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US);
		String closed = second.format(new java.util.Date());
		FunctionTestHost.waitFor(() -> !second.format(new java.util.Date()).equals(closed));
		openClose(main, "Formosa Chips").findViewById(R.id.invest_add_confirm).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof InvestCalculatingFragment && row(list(main, 1), "Formosa Chips") != null);

		screen(main).requireView().findViewById(IdRes.sub_tab_two_text).performClick();
		settle(main);
		ListView rows = (ListView) list(main, 1);
		assertTrue(FunctionTestHost.shows(rows.getChildAt(0), "Formosa Chips"));
		// each row's shares, buy price with the fee and sell price (2317: 100000 + fee 143, sold at 104)
		assertEquals("[多 #ff0000, 1000 #ffffff, 500.71 #ff0000, 582.00 #ff0000, +78711 #ff0000, +15.72% #ff0000]",
				String.valueOf(drawnCells(row(rows, "Formosa Chips").findViewById(IdRes.right_data_textview))));
		assertEquals("[多 #ff0000, 1000 #ffffff, 100.14 #ff0000, 104.00 #ff0000, +3396 #ff0000, +3.39% #ff0000]",
				String.valueOf(drawnCells(row(rows, "Harbor Precision").findViewById(IdRes.right_data_textview))));

		// a sideways drag over the rows brings the title's last column, 報酬率, on screen with the rows' figures
		View title = ((View) rows.getParent()).findViewById(IdRes.title_column_data);
		View rate = ((android.view.ViewGroup) title).getChildAt(5);
		assertFalse(onScreen(rate));
		drag(main, rows.getChildAt(0));
		drag(main, rows.getChildAt(0));
		settle(main);
		assertTrue(onScreen(rate));
		assertEquals(title.getScrollX(), rows.getChildAt(0).findViewById(IdRes.right_data).getScrollX());

		// 刪除 on the first row, confirmed: the row left shows its own figures
		row(rows, "Formosa Chips").performClick();
		ShadowDialog.getLatestDialog().findViewById(IdRes.androidcht_ui_custom_bottom_dialog_button_view_control3).performClick();
		ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_button_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_button_confirm).performClick();
		settle(main);
		assertEquals(null, row(rows, "Formosa Chips"));
		assertEquals("[多 #ff0000, 1000 #ffffff, 100.14 #ff0000, 104.00 #ff0000, +3396 #ff0000, +3.39% #ff0000]",
				String.valueOf(drawnCells(row(rows, "Harbor Precision").findViewById(IdRes.right_data_textview))));
	}

	/** 2330 held long and short: the quotes re-price each holding in its own place, so the long row's 平倉 closes the long holding. */
	@Test
	public void aStockHeldLongAndShortIsClosedByItsOwnRow() throws Exception {
		MyDrateto main = addHolding(false);
		add(main, 0, "2330", "Formosa Chips", "600", false, true);
		FunctionTestHost.waitFor(() -> ((ListView) list(main, 0)).getCount() == 2 && !main.isProgressDialogShowing());
		openClose(main, "Formosa Chips").findViewById(R.id.invest_add_confirm).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof InvestCalculatingFragment && row(list(main, 1), "Formosa Chips") != null);
		screen(main).requireView().findViewById(IdRes.sub_tab_two_text).performClick();
		settle(main);
		assertEquals("多 #ff0000", drawnCells(row(list(main, 1), "Formosa Chips").findViewById(IdRes.right_data_textview)).get(0));
	}

	/** 2317 and 2330 held: 400 of 2317's 1000 closed leave the calculator's holdings 2317's 600 in its place and 2330 as it was. */
	@Test
	public void aPartClosedBesideAnotherHoldingLeavesEachHoldingOnce() throws Exception {
		MyDrateto main = addHolding(false);
		add(main, 1, "2317", "Harbor Precision", "100", false, false);
		android.widget.ExpandableListView held = (android.widget.ExpandableListView) list(main, 0);
		FunctionTestHost.waitFor(() -> held.getCount() == 2 && !main.isProgressDialogShowing());
		View page = openClose(main, "Harbor Precision");
		((TextView) page.findViewById(R.id.invest_add_amount)).setText("400");
		page.findViewById(R.id.invest_add_confirm).performClick();
		java.util.List<String> holdings = new java.util.ArrayList<>();
		for (int i = 0; i < held.getExpandableListAdapter().getGroupCount(); i++) {
			com.drateto.widget.invest.InvestProductDataObject holding = (com.drateto.widget.invest.InvestProductDataObject) held.getExpandableListAdapter().getGroup(i);
			holdings.add(holding.getProductName() + " " + holding.getStockAmount());
		}
		assertEquals("[Harbor Precision 600, Formosa Chips 1000]", String.valueOf(holdings));
	}
}
