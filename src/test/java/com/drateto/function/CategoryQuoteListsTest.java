package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drateto.function.FunctionTestHost.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.variable.object.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.ui.MenuClickHandler;

/**
 * The quote lists of the futures menu's categories and of the China, HK and US markets, the options menu's option chain,
 * the two menus' searches and the China and HK market screens' searches, as the replacement server fills them after the
 * start's login.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryQuoteListsTest {
	private Process server;

	@After
	public void reset() {
		AppConfig.hkMarketFlag = AppConfig.usMarketFlag = AppConfig.cnMarketFlag = null;
		FunctionTestHost.endStart(server);
	}

	/** The list under the view whose first row is the item. */
	private static ListView listOf(View view, Object first) {
		if (view instanceof ListView && ((ListView) view).getCount() > 0 && first.equals(((ListView) view).getItemAtPosition(0))) return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = listOf(((ViewGroup) view).getChildAt(i), first);
				if (list != null) return list;
			}
		return null;
	}

	/** Whether each row's name reads on what the window draws under it. */
	private static void rowsRead(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(IdRes.item);
			assertTrue(name.getText().toString(), FunctionTestHost.readable(name));
		}
	}

	/** Waits until the quote list the row opened shows the texts. */
	private static void waitForList(MyDrateto main, String... texts) throws InterruptedException {
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment
				&& java.util.Arrays.stream(texts).allMatch(text -> FunctionTestHost.shows(screen(main).requireView(), text)));
		for (String text : texts) assertTrue(text, FunctionTestHost.shows(screen(main).requireView(), text));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFuturesCategoryListsItsContracts() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I4", "", main, null);
		ListView categories = listOf(screen(main).requireView(), "台指期貨");
		assertEquals(2, categories.getCount());
		rowsRead(categories);
		categories.performItemClick(null, 0, 0);
		waitForList(main, "Index Futures 2026/12", "Index Futures 2027/01", "22870.00");
		// each name whole on its one line, not cut to the same "Index Futures 2026/…"
		for (com.drateto.widget.DratetoTextView name : FunctionTestHost.views(screen(main).requireView(), com.drateto.widget.DratetoTextView.class))
			if (name.getText().toString().startsWith("Index Futures"))
				assertTrue(name.getText().toString(), FunctionTestHost.readsWhole(name) && name.getLayout().getEllipsisCount(0) == 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aChinaMarketListsItsStocks() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I206", "", main, null);
		ListView markets = listOf(screen(main).requireView(), "上海");
		rowsRead(markets);
		// the screen offers the side menu, which stays closed until the user opens it
		assertEquals(false, main.findViewById(R.id.left_menu_grid).isShown());
		// Shenzhen, then its B shares
		markets.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		markets.performItemClick(null, 1, 1);
		waitForList(main, "Pearl Silk B", "4.12");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aHongKongMarketListsItsStocks() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I202", "", main, null);
		ListView markets = listOf(screen(main).requireView(), "主板");
		rowsRead(markets);
		markets.performItemClick(null, 1, 1);
		waitForList(main, "Kowloon Apps", "1.10");
	}

	@Test
	public void aUsExchangeListsItsStocks() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I203", "", main, null);
		ListView exchanges = listOf(screen(main).requireView(), "紐約證交所");
		// NASDAQ, then its list, whose rows show the codes
		exchanges.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		exchanges.performItemClick(null, 0, 0);
		waitForList(main, "BLSW", "132.05");
	}

	/** The texts a quote row view draws. */
	private static List<String> drawn(View row) {
		List<String> texts = new ArrayList<>();
		row.draw(new Canvas(Bitmap.createBitmap(2000, 60, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theOptionsRowShowsItsChainMonthByMonth() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I5", "", main, null);
		listOf(screen(main).requireView(), "台指選擇權").performItemClick(null, 0, 0);
		FunctionTestHost.waitFor(() -> screen(main) instanceof OptionTFrameFragment && screen(main).requireView().findViewWithTag("TXO22800L6") != null);
		View chain = screen(main).requireView();
		for (String strike : new String[] {"22700", "22800", "22900"}) assertTrue(strike, FunctionTestHost.shows(chain, strike));
		// the call's and the put's price and change beside the strike, and the call's previous close further out
		assertTrue(drawn(chain.findViewWithTag("TXO22800L6")).containsAll(List.of("178.00", "6.00", "172.00")));
		assertTrue(drawn(chain.findViewWithTag("TXO22800X6")).containsAll(List.of("119.00", "-5.00")));
		// the header's time: the underlying's last deal, from its push
		TextView time = chain.findViewById(R.id.option_t_frame_title_time_val);
		FunctionTestHost.waitFor(() -> "08:45:00".equals(time.getText().toString()));
		assertEquals("08:45:00", time.getText().toString());
		// the line's labels and values apart, each text a space from the next
		float space = 3 * chain.getResources().getDisplayMetrics().density, end = 0;
		for (int id : new int[] {R.id.option_t_frame_title_time, R.id.option_t_frame_title_time_val, R.id.option_t_frame_title_price,
				R.id.option_t_frame_title_price_val, R.id.option_t_frame_up_dn_price_val}) {
			TextView text = chain.findViewById(id);
			int[] at = new int[2];
			text.getLocationInWindow(at);
			float left = at[0] + text.getTotalPaddingLeft() + text.getLayout().getLineLeft(0);
			assertTrue(text.getText().toString(), left >= end + space);
			end = left + text.getLayout().getLineWidth(0);
		}
		assertTrue(end <= main.getWindow().getDecorView().getWidth());
		// the strikes, yellow and the one at the price orange, readable on their column
		List<TextView> strikes = new ArrayList<>();
		for (TextView text : FunctionTestHost.views(chain, TextView.class)) if (text.getText().toString().matches("22[789]00")) strikes.add(text);
		assertEquals(3, strikes.size());
		for (TextView strike : strikes) assertTrue(strike.getText().toString(), FunctionTestHost.readable(strike));
		TextView month = main.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_title);
		assertEquals("台指選擇權202612月", month.getText().toString());
		// the month picker's other month
		month.performClick();
		listOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "202612月").performItemClick(null, 1, 1);
		FunctionTestHost.waitFor(() -> screen(main).requireView().findViewWithTag("TXO22800A7") != null);
		assertEquals("台指選擇權202701月", month.getText().toString());
		assertTrue(drawn(screen(main).requireView().findViewWithTag("TXO22800A7")).contains("285.00"));
		// its underlying has no deal yet, so no time
		FunctionTestHost.waitFor(() -> !"08:45:00".equals(time.getText().toString()));
		assertEquals("", time.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anOverseasChainsBarShowsItsMonthAndPageButtonsWithinTheWindow() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		FunctionTestHost.signIn(main, "A123456789", "pass1234");
		MenuClickHandler.handleMenuClick(main, "MENU_I201", "", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof OverseasFuturesFragment && listOf(screen(main).requireView(), "芝商所") != null);
		listOf(screen(main).requireView(), "芝商所").performItemClick(null, 0, 0);
		listOf(screen(main).requireView(), "E-mini S&P 500").performItemClick(null, 0, 0);
		FunctionTestHost.waitFor(() -> screen(main) instanceof OptionTFrameFragment3
				&& ((TextView) main.getSupportActionBar().getCustomView().findViewWithTag("Text")).getText().toString().endsWith("月"));
		// the product's month, 上頁 and 下頁 whole and readable, within the window's width
		View bar = main.getSupportActionBar().getCustomView();
		for (String tag : new String[] {"Text", "BtnZoomDown", "BtnZoomUp"}) {
			TextView text = bar.findViewWithTag(tag);
			int[] at = new int[2];
			text.getLocationInWindow(at);
			assertTrue(text.getText() + " " + at[0], at[0] + text.getWidth() <= main.getWindow().getDecorView().getWidth() && FunctionTestHost.readsWhole(text));
		}
	}

	/** Whether the box shows its line (its hint while empty) whole: the letters' tops and bottoms within its padding, where it cuts them. */
	private static boolean showsWhole(TextView box) {
		float baseline = box.getTotalPaddingTop() + box.getLayout().getLineBaseline(0) - box.getScrollY();
		return box.isShown() && baseline + box.getPaint().ascent() >= box.getExtendedPaddingTop()
				&& baseline + box.getPaint().descent() <= box.getHeight() - box.getExtendedPaddingBottom();
	}

	/** Searches from the menu's search box; the search screen lists the products of the menu's market that hold the key. */
	private static void search(MyDrateto main, String menu, String key, String... found) throws InterruptedException {
		MenuClickHandler.handleMenuClick(main, menu, "", main, null);
		View view = screen(main).requireView();
		TextView box = view.findViewById(IdRes.search_edittext);
		// the hint, then the key typed, whole in the box
		assertTrue(box.getHint().toString(), showsWhole(box));
		box.setText(key);
		ShadowLooper.idleMainLooper();
		assertTrue(key, showsWhole(box));
		view.findViewById(IdRes.search_btn).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof StockSearchFragment
				&& ((GridView) screen(main).requireView().findViewById(IdRes.content)).getCount() > 0);
		GridView grid = screen(main).requireView().findViewById(IdRes.content);
		assertEquals(found.length, grid.getCount());
		for (int i = 0; i < found.length; i++) assertEquals(found[i], grid.getItemAtPosition(i));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theFuturesMenusSearchListsTheFuturesFound() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		search(main, "MENU_I4", "2026", "Index Futures 2026/12", "Mini Index Futures 2026/12", "Formosa Chips Futures 2026/12");
		// a key that matches nothing, searched again on the search screen: it says so
		View view = screen(main).requireView();
		((TextView) view.findViewById(IdRes.search_edittext)).setText("zzz");
		view.findViewById(IdRes.search_btn).performClick();
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(view, "無搜尋結果"));
		assertTrue(FunctionTestHost.shows(view, "無搜尋結果"));
		// once more, then a key that matches: its items show in the message's place
		for (String key : new String[] {"zzz", "TXF"}) {
			((TextView) view.findViewById(IdRes.search_edittext)).setText(key);
			view.findViewById(IdRes.search_btn).performClick();
		}
		GridView grid = view.findViewById(IdRes.content);
		// the adapter reads a reply as it arrives, before its message redraws the screen: wait for the screen
		FunctionTestHost.waitFor(() -> grid.getChildCount() == 2 && !FunctionTestHost.shows(view, "無搜尋結果"));
		assertEquals(false, FunctionTestHost.shows(view, "無搜尋結果"));
		assertTrue(grid.getHeight() > 0 && grid.getChildCount() == 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theOptionsMenusSearchListsTheOptionsFound() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		search(main, "MENU_I5", "22800", "TXO 2026/12 22800 Call", "TXO 2026/12 22800 Put", "TXO 2027/01 22800 Call", "TXO 2027/01 22800 Put");
		// an invalid key searched again on the search screen: its error line reads
		View view = screen(main).requireView();
		((TextView) view.findViewById(IdRes.search_edittext)).setText("#$");
		view.findViewById(IdRes.search_btn).performClick();
		ShadowLooper.idleMainLooper();
		TextView error = view.findViewById(IdRes.error_text);
		assertTrue("輸入格式錯誤".contentEquals(error.getText()) && FunctionTestHost.readsWhole(error));
	}

	/** Searches the market screen the menu item opens; its result grid lists the stocks found. */
	private static void searchMarket(MyDrateto main, String menu, String key, String... found) throws InterruptedException {
		MenuClickHandler.handleMenuClick(main, menu, "", main, null);
		View view = screen(main).requireView();
		((TextView) view.findViewById(IdRes.search_edittext)).setText(key);
		view.findViewById(IdRes.search_btn).performClick();
		androidx.recyclerview.widget.RecyclerView grid = view.findViewById(IdRes.Recyclerview);
		FunctionTestHost.waitFor(() -> grid.getAdapter() != null && FunctionTestHost.shows(grid, found[0]));
		assertEquals(found.length, grid.getAdapter().getItemCount());
		for (String name : found) assertTrue(name, FunctionTestHost.shows(grid, name));
	}

	@Test
	public void theChinaMarketsSearchListsItsMarketsStocks() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		// "00" also starts a Taiwan and a HK code: the search asks for the login's China market types
		searchMarket(main, "MENU_I206", "00", "Southern Bright Foods", "上证指数");
	}

	@Test
	public void theHongKongMarketsSearchFindsItsStock() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		searchMarket(main, "MENU_I202", "00", "Harbour Light Holdings");
		// a key that matches nothing: the panel says so
		View view = screen(main).requireView();
		((TextView) view.findViewById(IdRes.search_edittext)).setText("zzz");
		view.findViewById(IdRes.search_btn).performClick();
		FunctionTestHost.waitFor(() -> view.findViewById(IdRes.no_match_result).isShown());
		assertTrue(FunctionTestHost.shows(view.findViewById(IdRes.no_match_result), "無搜尋結果"));
	}
}
