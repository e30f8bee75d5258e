package com.drateto.function;

import static com.drateto.function.FunctionTestHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dralavia.MyDrateto;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.customlist.CustomStockUtility;
import app.ui.MenuClickHandler;
import theme.SkinMode;

/** The themes' colours: the screens' words read on the grounds the white theme (系統設定 → 白色主題) paints, and an invalid search's words in both themes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WhiteThemeTest {
	private Process server;

	@After
	public void reset() {
		AppConfig.setTheme(SkinMode.BLACK);
		FunctionTestHost.endStart(server);
	}

	/** Whether each text is shown, not 0 px high or wide, and stands out (3 to 1) from the commonest colour drawn in its box. */
	static void assertRead(View window, Iterable<? extends TextView> texts) {
		Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shown));
		for (TextView text : texts) {
			int[] at = new int[2];
			text.getLocationInWindow(at);
			Map<Integer, Integer> drawn = new HashMap<>();
			for (int x = Math.max(at[0], 0); x < Math.min(at[0] + text.getWidth(), shown.getWidth()); x++)
				for (int y = Math.max(at[1], 0); y < Math.min(at[1] + text.getHeight(), shown.getHeight()); y++) drawn.merge(shown.getPixel(x, y), 1, Integer::sum);
			int ground = drawn.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
			float a = Color.luminance(text.getCurrentTextColor()) + 0.05f, b = Color.luminance(ground) + 0.05f;
			assertTrue(text.getText() + " on " + Integer.toHexString(ground), text.isShown() && text.getWidth() > 0 && text.getHeight() > 0
					&& Math.max(a, b) / Math.min(a, b) >= 3);
		}
	}

	/** The shown texts under the view whose text is one of the given (on the window: not on a pager's page beside it). */
	private static java.util.List<TextView> texts(View root, String... shown) {
		java.util.List<String> wanted = java.util.Arrays.asList(shown);
		java.util.List<TextView> found = new java.util.ArrayList<>();
		for (TextView text : FunctionTestHost.views(root, TextView.class))
			if (text.isShown() && text.getGlobalVisibleRect(new android.graphics.Rect()) && wanted.contains(text.getText().toString())) found.add(text);
		assertTrue(found.size() + " of " + wanted, found.size() >= wanted.size());
		return found;
	}

	/** Runs the clock and draws the window frame by frame, as a screen does a pager's scroll to its tab, till the page's view stands wholly on it. */
	private static void waitWhole(View page, int id) throws InterruptedException {
		android.graphics.Rect shown = new android.graphics.Rect();
		FunctionTestHost.waitFor(() -> {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			FunctionTestHost.shownAt(page, 0, 0);
			View view = page.findViewById(id);
			return view != null && view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
		});
	}

	/** A quote list's rows: the names and figures that the rows show. */
	private static java.util.List<DratetoTextView> rowTexts(View list) {
		java.util.List<DratetoTextView> texts = new java.util.ArrayList<>();
		for (DratetoTextView text : FunctionTestHost.views(list, DratetoTextView.class)) if (text.isShown() && text.getText().length() > 0) texts.add(text);
		assertTrue(texts.size() >= 4);
		return texts;
	}

	@Test
	public void theScreensWordsReadInTheWhiteTheme() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		View window = main.getWindow().getDecorView();
		MenuClickHandler.handleMenuClick(main, "MENU_I12", "系統設定", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof SystemSettingCustomFragment);
		View black = screen(main).requireView();
		black.findViewWithTag("SYSTEM_SETTING_V2_THEME_TITLE_WHITE_THEME").performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof SystemSettingCustomFragment && screen(main).requireView() != black);
		// 系統設定's two tabs and its section titles
		assertRead(window, texts(screen(main).requireView(), "常用設定", "全部設定", "看盤設定", "佈景主題", "公告"));

		// 類股報價 → 電子工業's rows, each flat, rising or falling
		MenuClickHandler.handleMenuClick(main, "MENU_I2", "", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof QuoteListFragment && FunctionTestHost.shows(screen(main).requireView(), "電子工業"));
		android.widget.GridView grid = screen(main).requireView().findViewById(IdRes.content);
		int category = 0;
		while (!FunctionTestHost.shows(grid.getChildAt(category), "電子工業")) category++;
		grid.performItemClick(grid.getChildAt(category), category, category);
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment && FunctionTestHost.shows(screen(main).requireView(), "Harbor Precision"));
		assertRead(window, rowTexts(screen(main).requireView().findViewById(IdRes.expanablelistview)));

		// the watch list's bar title and its rows
		CustomStockUtility.saveRaw(main, "1", "1:2330,2317,0050@2:@3:@4:@5:@", CustomStockUtility.getStockData(main).i(false));
		CustomStockUtility.setStockData(null);
		MenuClickHandler.handleMenuClick(main, "MENU_I3", "", main, null);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment && FunctionTestHost.shows(screen(main).requireView(), "Taiwan 50 ETF"));
		assertRead(window, texts(main.getSupportActionBar().getCustomView(), "自選群組一"));
		assertRead(window, rowTexts(screen(main).requireView().findViewById(IdRes.expanablelistview)));

		// a stock's page: the tab strips on the screen
		com.drateto.variable.object.STKItem item = new com.drateto.variable.object.STKItem();
		item.code = "2330";
		item.marketType = "01";
		FunctionTestHost.openStockPage(main, item);
		FunctionTestHost.waitFor(() -> screen(main) instanceof StockDetailFragment && FunctionTestHost.shows(screen(main).requireView(), "警示"));
		assertRead(window, texts(screen(main).requireView(), "走勢", "技術", "分價", "零股", "新聞", "筆記", "警示"));
		// the chosen tabs (走勢, 新聞) stand out as well as the others (4.5 to 1); 零股's titles read on its grey, as its heads and figures
		for (TextView chosen : texts(screen(main).requireView(), "走勢", "新聞")) assertTrue(chosen.getText() + "", FunctionTestHost.readable(chosen));
		View stock = screen(main).requireView();
		android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) stock.findViewById(com.dralavia.R.id.tabs1)).getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) if (FunctionTestHost.shows(strip.getChildAt(i), "零股")) strip.getChildAt(i).performClick();
		waitWhole(stock, IdRes.deal_price_title);
		assertRead(window, texts(stock, "零股委買", "成交價", "成交量", "581.50"));
		// area 4 dragged up: each tab's words on their grounds, 財務's and 資金's sub tabs too, each once it shows (排名 its
		// rows, 資金 its differences); 法人's top tabs (its period tabs are the full screen's, 0 px high in the area)
		Object[][] area4 = {{"財務", FinanceAnalysisFragment.class, "", "季別", "1.Harbor Precision"}, {"資金", FundTabFragment.class, "Equity", "金額", "類型"},
				{"買賣力", BuySellAbilityFragment.class, ""}, {"趨勢", TrendAnalysisFragment.class, ""}, {"資券", SecuritiesStockFragment.class, ""},
				{"大盤資券", SecuritiesIndexFragment.class, ""}, {"法人", LegalPersonFragment.class, ""}};
		java.util.List<String> unreadable = new java.util.ArrayList<>();
		for (Object[] tab : area4) {
			StockDetailPageTest.tapTab(stock, com.dralavia.R.id.tabs4, com.dralavia.R.id.viewpager4, (String) tab[0]);
			for (int sub = 2; sub < tab.length; sub++) {
				View page = StockDetailPageTest.area4Shown(stock, (Class<?>) tab[1]);
				if (sub > 2) page.findViewById(sub - 2).performClick();
				String shown = (String) tab[sub];
				StockDetailPageTest.waitOnClock(() -> shown.isEmpty() || FunctionTestHost.views(page, TextView.class).stream().anyMatch(text -> text.isShown() && shown.contentEquals(text.getText())));
				View words = StockDetailPageTest.area4Shown(stock, (Class<?>) tab[1]);
				unreadable.addAll(StockDetailPageTest.unreadable(tab[0].equals("法人") ? words.findViewById(IdRes.tab_layout) : words));
			}
		}
		assertEquals("[]", unreadable.toString());

		// the stock page's side menu (選單): 搜尋商品; its search popup: 關閉 and the tabs, a stock's add-groups head, its 相關商品
		// (關閉, the tabs, the warrants' kinds) and the 自選 tab's groups
		main.getSupportActionBar().getCustomView().findViewById(IdRes.right).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertRead(window, texts(window, "搜尋商品"));
		main.findViewById(com.dralavia.R.id.search_layout).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View popup = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		assertRead(popup.getRootView(), texts(popup, "關閉", "搜尋", "自選", "類股", "紀錄"));
		android.widget.EditText keyword = FunctionTestHost.views(popup, android.widget.EditText.class).get(0);
		keyword.setText("2330");
		((android.view.ViewGroup) keyword.getParent()).getChildAt(1).performClick();
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(popup, "Formosa Chips"));
		popup.findViewById(IdRes.add_custom).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View groups = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		assertRead(groups.getRootView(), java.util.Collections.singletonList(groups.findViewById(IdRes.head_text)));
		Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().dismiss();
		popup.findViewById(IdRes.interrelated).performClick();
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), "CDFL6"));
		View related = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		related.findViewById(IdRes.tab_warrant).performClick();
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(related, "Formosa Chips Call 01"));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertRead(related.getRootView(), texts(related, "關閉", "期貨", "選擇權", "權證", "認購", "認售"));
		related.findViewById(IdRes.actionbar_back).performClick();
		popup.findViewById(IdRes.tab_custom).performClick();
		FunctionTestHost.waitFor(() -> popup.findViewById(IdRes.custom_contentv3).isShown() && FunctionTestHost.shows(popup, "Taiwan 50 ETF"));
		assertRead(popup.getRootView(), texts(popup, "自選一", "自選二", "自選三", "自選四", "自選五"));
		popup.findViewById(IdRes.actionbar_back).performClick();
		main.getSupportActionBar().getCustomView().findViewById(IdRes.right).performClick();

		// 權證: an underlying's warrants under their column titles
		MenuClickHandler.handleMenuClick(main, "MENU_I18", "", main, null);
		View targets = screen(main).getChildFragmentManager().findFragmentById(com.dralavia.R.id.stock_option_content).requireView();
		((android.widget.ListView) targets.findViewById(com.dralavia.R.id.search_list)).performItemClick(null, 0, 0);
		FunctionTestHost.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& !FunctionTestHost.views(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class).isEmpty());
		FunctionTestHost.views(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class).get(0).performItemClick(null, 0, 0);
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(screen(main).requireView(), "Formosa Chips Call 01"));
		assertRead(window, texts(screen(main).requireView(), "商品名稱", "類型", "成交", "漲跌", "漲跌幅"));

		// 選擇權's menu row, 市場資訊's rows and 國際指數's tabs
		MenuClickHandler.handleMenuClick(main, "MENU_I5", "", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof OptionFrameListFragment && FunctionTestHost.shows(screen(main).requireView(), "台指選擇權"));
		assertRead(window, texts(screen(main).requireView(), "台指選擇權"));
		MenuClickHandler.handleMenuClick(main, "MENU_I9", "", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof MarketInfoFragment && FunctionTestHost.shows(screen(main).requireView(), "決策選單"));
		assertRead(window, texts(screen(main).requireView(), "財經新聞", "決策選單"));
		MenuClickHandler.handleMenuClick(main, "MENU_I6", "", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment && FunctionTestHost.shows(screen(main).requireView(), "國際股市"));
		assertRead(window, texts(screen(main).requireView(), "外匯", "國際股市", "原物料"));

		// 申購專區: the bar's title and the calendars' dates on their dark art; an open subscription's detail: its rows' titles, its
		// last day (still to come), its calendar, its state and the bar's title
		MenuClickHandler.handleMenuClick(main, "MENU_I29", "", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof SubscriptionPrefectureFragment && FunctionTestHost.shows(screen(main).requireView(), "12/03"));
		assertRead(window, texts(window, "申購專區", "12/16", "12/23", "12/03"));
		View row = ((android.widget.ListView) screen(main).requireView().findViewById(IdRes.listview)).getChildAt(0);
		long now = android.os.SystemClock.uptimeMillis();
		float y = row.findViewById(IdRes.content).getTop() + 10;
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, window.getWidth() - 1, y, 0));
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, window.getWidth() - 1, y, 0));
		FunctionTestHost.waitFor(() -> screen(main) instanceof SubscriptionDetailFragment && FunctionTestHost.shows(screen(main).requireView(), "2035/12/16"));
		assertRead(window, texts(window, "申購專區", "代號", "申購截止日", "2035/12/16", "12/16", "可申購"));

		// 到價提醒's chosen tab (個股) on its dark tab; 選股精靈's sub tabs on their dark art, the chosen one (價格) standing out as well
		MenuClickHandler.handleMenuClick(main, "MENU_I19", "", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof AlertConditionSettingFragment && FunctionTestHost.shows(screen(main).requireView(), "個股"));
		assertRead(window, texts(screen(main).requireView(), "個股"));
		MenuClickHandler.handleMenuClick(main, "MENU_I25", "", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof SmartChooseStockFragment && FunctionTestHost.shows(screen(main).requireView(), "均線"));
		assertRead(window, texts(screen(main).requireView(), "價格", "均線"));
		assertTrue(FunctionTestHost.readable(texts(screen(main).requireView(), "價格").get(0)));

		// 理財工具: 除權息計算機's sub tabs, 試算, and its 除權息損益 page's titles; 資金計算機's sub tabs
		MenuClickHandler.handleMenuClick(main, "MENU_I22", "", main, null);
		((android.widget.GridView) screen(main).requireView().findViewById(IdRes.content)).performItemClick(null, 0, 0);
		View tools = screen(main).requireView();
		assertRead(window, texts(tools, "除權息參考價", "除權息損益", "試算"));
		tools.findViewById(IdRes.sub_tab_two_text).performClick();
		waitWhole(tools, IdRes.androidcht_ui_calculating_tabcontent2_cash_dividends_title);
		assertRead(window, texts(tools, "買進均價", "買進股數", "賣出均價", "股票股利", "現金股利"));
		tools.findViewById(IdRes.tab_two).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof InvestCalculatingFragment && FunctionTestHost.shows(screen(main).requireView(), "平倉"));
		assertRead(window, texts(screen(main).requireView(), "持有", "平倉"));

		// 個人設定's 手機認證 (its buttons and its note) and 報價欄位設定 (its titles)
		for (int entry : new int[] {1, 3}) {
			MenuClickHandler.handleMenuClick(main, "MENU_I41", "", main, null);
			((android.widget.GridView) screen(main).requireView().findViewById(IdRes.content)).performItemClick(null, entry, entry);
			FunctionTestHost.waitFor(() -> FunctionTestHost.shows(screen(main).requireView(), entry == 1 ? "說明:" : "隱藏"));
			assertRead(window, entry == 1 ? texts(screen(main).requireView(), "刪除認證", "認證號碼", "說明:") : texts(screen(main).requireView(), "點選欄位，可在顯示與隱藏之間移動", "顯示", "隱藏"));
		}

		// 訊息中心: a message's patent line; 合作專區's partner: its tab
		MenuClickHandler.handleMenuClick(main, "MENU_I30", "", main, null);
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(screen(main).requireView(), "Dividend paid: 0050"));
		View message = texts(screen(main).requireView(), "Dividend paid: 0050").get(0);
		while (!(message.getParent() instanceof android.widget.ListView)) message = (View) message.getParent();
		message.performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof PersonalMessageDetailFragment);
		assertRead(window, java.util.Collections.singletonList(screen(main).requireView().findViewById(IdRes.notification_patent_text)));
		MenuClickHandler.handleMenuClick(main, "MENU_I39", "", main, null);
		((android.widget.ListView) screen(main).requireView()).performItemClick(null, 0, 0);
		assertRead(window, texts(screen(main).requireView(), "研究報告"));

		// 存股專區's dialog: its bar's 返回 and title
		assertStockSavingsReads(main);
	}

	/** Opens 存股專區: its dialog's 返回 and title read on the dialog's bar. */
	private static void assertStockSavingsReads(MyDrateto main) {
		MenuClickHandler.handleMenuClick(main, "MENU_STOCKSAVINGS", "", main, null);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertRead(dialog, texts(dialog, "返回", "存股專區"));
		texts(dialog, "返回").get(0).performClick();
	}

	/** Types an invalid key ('#$') into the search box of the menu's screen and searches: the typed words turn the error colour on the box, shown with the error text, and the next key typed reads on the box. */
	private static void assertInvalidSearchReads(MyDrateto main, String menu) throws InterruptedException {
		MenuClickHandler.handleMenuClick(main, menu, "", main, null);
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(screen(main).requireView(), "搜尋商品"));
		View page = screen(main).requireView();
		com.drateto.widget.DratetoEditText box = FunctionTestHost.views(page, com.drateto.widget.DratetoEditText.class).get(0);
		int typed = box.getCurrentTextColor();
		box.setText("#$");
		texts(page, "搜尋商品").get(0).performClick();
		FunctionTestHost.waitFor(() -> page.findViewById(IdRes.error_text).isShown());
		assertTrue(menu, page.findViewById(IdRes.error_text).isShown() && box.getCurrentTextColor() != typed);
		assertRead(main.getWindow().getDecorView(), java.util.Collections.singletonList(box));
		box.append("28");
		assertRead(main.getWindow().getDecorView(), java.util.Collections.singletonList(box));
	}

	/** Types an invalid key ('#$') into 加入自選's dialog (the bottom bar's 加入) and confirms: the typed words turn the error colour on the box. */
	private static void assertInvalidAddKeyReads(MyDrateto main) {
		MenuClickHandler.handleMenuClick(main, "BUTTOM_B4", "", main, null);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		TextView box = dialog.findViewById(IdRes.add_custom_dialog_content_edit_text);
		box.setText("#$");
		dialog.findViewById(IdRes.dialog_button_confirm).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(dialog.findViewById(IdRes.error_text).isShown());
		assertRead(dialog.getWindow().getDecorView(), java.util.Collections.singletonList(box));
		dialog.dismiss();
	}

	@Test
	public void anInvalidSearchReadsOnTheSearchBoxInBothThemes() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		assertStockSavingsReads(main);
		// 權證's 標的搜尋, 期貨, 選擇權, 美股報價 and 類股報價 (加入自選's dialog in the black theme: AddCustomListFragmentTest)
		for (String menu : new String[] {"MENU_I18", "MENU_I4", "MENU_I5", "MENU_I203", "MENU_I2"}) assertInvalidSearchReads(main, menu);
		MenuClickHandler.handleMenuClick(main, "MENU_I12", "系統設定", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof SystemSettingCustomFragment);
		screen(main).requireView().findViewWithTag("SYSTEM_SETTING_V2_THEME_TITLE_WHITE_THEME").performClick();
		for (String menu : new String[] {"MENU_I4", "MENU_I2"}) assertInvalidSearchReads(main, menu);
		assertInvalidAddKeyReads(main);
	}
}
