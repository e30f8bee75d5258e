package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.drateto.function.FunctionTestHost.screen;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dralavia.MyDrateto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.ui.MenuClickHandler;

/** The ex-rights calculator (理財工具 → 除權息計算機): the reference price is (close - cash) / (1 + stock / 10), rounded to the price's tick; its 除權息損益 tab works out a trade's profit. */
@RunWith(RobolectricTestRunner.class)
public class ExcludeDrCalculatorFragmentTest {
	private Process server;

	@After
	public void closeQuoteServers() {
		if (server != null) FunctionTestHost.endStart(server);
	}

	private static String calculate(String close, String stock, String cash) {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		// the finance tools menu opens it by its event ExcludeDRCalculator
		androidx.fragment.app.Fragment fragment = FragmentLauncher.createScreen("ExcludeDRCalculator");
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		View root = fragment.requireView();
		((EditText) root.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_last_closing_price)).setText(close);
		((EditText) root.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_stock_dividends)).setText(stock);
		((EditText) root.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_cash_dividends)).setText(cash);
		root.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_calculating).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) root.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_reference_price)).getText().toString();
	}

	@Test
	@Config(application = Application.class)
	public void referencePriceIsRoundedToTheTick() {
		// (100 - 2) / 1.1 = 89.09..., tick 0.1 in the 50-100 band
		assertEquals("89.1", calculate("100", "1", "2"));
	}

	@Test
	@Config(application = Application.class)
	public void cashAboveTheCloseIsRefused() {
		assertEquals("", calculate("10", "", "11"));
	}

	/** Whether the whole view is on screen, within the pages and scrolled views that hold it, and its text stands out from what is drawn under it. */
	private static boolean readable(View page, int id) {
		TextView view = page.findViewById(id);
		android.graphics.Rect shown = new android.graphics.Rect();
		return view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight()
				&& FunctionTestHost.readable(view);
	}

	/** Types the texts into the entries. */
	private static void type(View page, int[] entries, String... texts) {
		for (int i = 0; i < entries.length; i++) ((TextView) page.findViewById(entries[i])).setText(texts[i]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theFinanceToolsItemShowsTheReferencePriceOfWhatIsTypedAndItsProfitTabTheProfitOfATrade() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I22", "", main, null);
		((GridView) screen(main).requireView().findViewById(IdRes.content)).performItemClick(null, 0, 0);
		View page = screen(main).requireView();
		assertTrue(String.valueOf(screen(main)), screen(main) instanceof ExcludeDrCalculatorFragment);

		// its labels and entries, with their hint, and 試算 on screen; 100, 1 and 2 typed give 89.1
		int[] entries = {IdRes.androidcht_ui_calculating_tabcontent1_last_closing_price, IdRes.androidcht_ui_calculating_tabcontent1_stock_dividends,
				IdRes.androidcht_ui_calculating_tabcontent1_cash_dividends};
		assertEquals("除權息前收盤價 股票股利 現金股利 請輸入數字 試算", ((TextView) page.findViewById(IdRes.text1)).getText() + " " + ((TextView) page.findViewById(IdRes.text2)).getText() + " "
				+ ((TextView) page.findViewById(IdRes.text3)).getText() + " " + ((TextView) page.findViewById(entries[2])).getHint() + " "
				+ ((TextView) page.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_calculating)).getText());
		for (int id : new int[] {IdRes.sub_tab_one_text, IdRes.sub_tab_two_text, IdRes.text1, IdRes.text2, IdRes.text3, entries[0], entries[1], entries[2], IdRes.androidcht_ui_calculating_tabcontent1_calculating})
			assertTrue(page.getResources().getResourceEntryName(id), readable(page, id));
		type(page, entries, "100", "1", "2");
		page.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_calculating).performClick();
		InvestCalculatingFragmentTest.settle(main);
		assertEquals("除權息參考價 89.1", ((TextView) page.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_reference_price_title)).getText() + " "
				+ ((TextView) page.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_reference_price)).getText());
		assertTrue(readable(page, IdRes.androidcht_ui_calculating_tabcontent1_reference_price_title));
		assertTrue(readable(page, IdRes.androidcht_ui_calculating_tabcontent1_reference_price));

		// 除權息損益 shows its own page: 1000 shares bought at 50 and sold at 55, with 1 of stock and 2 of cash dividends, gain 12161
		page.findViewById(IdRes.sub_tab_two_text).performClick();
		InvestCalculatingFragmentTest.settle(main);
		assertFalse(readable(page, IdRes.androidcht_ui_calculating_tabcontent1_calculating));
		int[] trade = {IdRes.androidcht_ui_calculating_tabcontent2_buy_average_price, IdRes.androidcht_ui_calculating_tabcontent2_buy_stock_amount,
				IdRes.androidcht_ui_calculating_tabcontent2_sell_average_price, IdRes.androidcht_ui_calculating_tabcontent2_stock_dividends,
				IdRes.androidcht_ui_calculating_tabcontent2_cash_dividends};
		for (int id : new int[] {IdRes.androidcht_ui_calculating_tabcontent2_buy_average_price_title, IdRes.androidcht_ui_calculating_tabcontent2_buy_stock_amount_title,
				IdRes.androidcht_ui_calculating_tabcontent2_sell_average_price_title, IdRes.androidcht_ui_calculating_tabcontent2_stock_dividends_title})
			assertTrue(page.getResources().getResourceEntryName(id), readable(page, id));
		// each entry shows where to type before anything is typed: its hint, on screen, standing out from what is drawn under it
		for (int id : trade) {
			TextView entry = page.findViewById(id);
			assertEquals("請輸入數字", String.valueOf(entry.getHint()));
			assertTrue(page.getResources().getResourceEntryName(id), readable(page, id)
					&& FunctionTestHost.readable(entry.getCurrentHintTextColor(), FunctionTestHost.shownAt(entry, 1, 1)));
		}
		type(page, trade, "50", "1000", "55", "1", "2");
		page.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_calculating).performClick();
		// the rows of the result, below 試算 as the page is scrolled up
		android.widget.ListView rows = page.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_listview);
		((View) rows.getParent().getParent()).scrollBy(0, rows.getBottom());
		InvestCalculatingFragmentTest.settle(main);
		assertEquals(6, rows.getChildCount());
		for (int i = 0; i < 6; i++) {
			View row = rows.getChildAt(i);
			assertTrue(String.valueOf(i), readable(row, R.id.androidcht_ui_calculating_tabcontent2_listitem_title));
		}
		assertTrue(FunctionTestHost.shows(rows.getChildAt(0), "買進成本="));
		assertTrue(FunctionTestHost.shows(rows.getChildAt(0), "50071"));
		assertTrue(readable(rows.getChildAt(0), R.id.androidcht_ui_calculating_tabcontent2_listitem_result));
		assertTrue(FunctionTestHost.shows(rows.getChildAt(5), "損益="));
		assertTrue(FunctionTestHost.shows(rows.getChildAt(5), "+12161"));
		assertTrue(readable(rows.getChildAt(5), R.id.androidcht_ui_calculating_tabcontent2_listitem_result));
		// a loss reads too: 2000 bought at 120.5 and sold at 110, with 0.5 of stock and 3 of cash dividends
		type(page, trade, "120.5", "2000", "110", "0.5", "3");
		page.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_calculating).performClick();
		InvestCalculatingFragmentTest.settle(main);
		assertTrue(FunctionTestHost.shows(rows.getChildAt(5), "-5365"));
		assertTrue(readable(rows.getChildAt(5), R.id.androidcht_ui_calculating_tabcontent2_listitem_result));
	}
}
