package app.brokerage;

import static com.drateto.function.FunctionTestHost.readable;
import static com.drateto.function.FunctionTestHost.screen;
import static com.drateto.function.FunctionTestHost.shownAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.drateto.function.FinanceListManagerFragment;
import com.drateto.function.FunctionTestHost;
import com.drateto.function.R;
import com.drateto.function.StockDetailFragment;
import com.drateto.function.StockInfoMenuFragment;
import com.drateto.function.ObserverManager;
import com.drateto.function.WebAfterViewV2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import observer.ObserverHub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.view.chart.YearBarView;

/** A stock's information pages as the app opens them: a stock's page, its right menu's 個股資訊, a tab and a row. */
@RunWith(RobolectricTestRunner.class)
public class StockInfoPagesTest {
	private Process server;
	private ActivityController<MyDrateto> controller;
	private MyDrateto main;
	/** The stock whose page openRow opens. */
	private String stock = "2330";

	@After
	public void reset() {
		if (controller != null) controller.pause().stop().destroy();
		FunctionTestHost.endStart(server);
	}

	/** Logs in from the start, opens 2330's page and its right menu's 個股資訊, and taps the row of the tab. */
	private View openRow(String tab, String row) throws Exception {
		openMenu();
		return tapRow(tab, row);
	}

	/** Logs in from the start and opens 2330's page and its right menu's 個股資訊. */
	private void openMenu() throws Exception {
		controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		main = controller.get();
		server = FunctionTestHost.logInToStockPage(main, stock);
		openInfoMenu();
	}

	/** Opens the stock page's right menu and its 個股資訊. */
	private void openInfoMenu() throws InterruptedException {
		// the page's menu button opens its right menu, whose 個股資訊 opens the stock information menu over the page
		main.getSupportActionBar().getCustomView().findViewById(R.id.right).performClick();
		ListView rightMenu = ((View) main.getDrawerController()).findViewWithTag("ListView");
		FunctionTestHost.waitFor(() -> rightMenu.getAdapter() != null && rightMenu.getAdapter().getCount() > 0);
		for (int i = 0; i < rightMenu.getAdapter().getCount(); i++)
			if ("StockInfoMenu".equals(rightMenu.getAdapter().getItem(i))) rightMenu.performItemClick(null, i, i);
	}

	private View tapRow(String tab, String row) throws Exception {
		return tapRow(main, tab, row);
	}

	/** On the stock page's information menu, taps the tab and its row; the row's page. */
	static View tapRow(MyDrateto main, String tab, String row) throws Exception {
		Fragment page = screen(main);
		FunctionTestHost.waitFor(() -> infoMenu(page) != null && FunctionTestHost.shows(infoMenu(page).requireView(), tab));
		View tabs = infoMenu(page).requireView().findViewById(android.R.id.tabhost);
		// the tab's label is tapped: the tabs are DETAIL_MENU_Name's
		int index = Arrays.asList(app.util.ConfigLoader.getProperties(main).getProperty("DETAIL_MENU_Name").split(",")).indexOf(tab);
		((ViewGroup) tabs.findViewById(android.R.id.tabs)).getChildAt(index).performClick();
		// the tab's list: the first two tabs have their own, the others share the third
		ListView rows = tabs.findViewById(index == 0 ? R.id.tabcontent_01 : index == 1 ? R.id.tabcontent_02 : R.id.tabcontent_03).findViewById(R.id.list);
		FunctionTestHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		// the row, scrolled to where the list is short
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (FunctionTestHost.shows(rows.getAdapter().getView(i, null, rows), row)) rows.performItemClick(null, i, i);
		FunctionTestHost.waitFor(() -> screen(main) instanceof WebAfterViewV2);
		return screen(main).requireView();
	}

	/** Back to the screen before, once it is shown. */
	private View back(Class<?> screen) throws InterruptedException {
		main.getOnBackPressedDispatcher().onBackPressed();
		FunctionTestHost.waitFor(() -> screen.isInstance(screen(main)) && screen(main).getView() != null);
		return screen(main).requireView();
	}

	/** The chart the screen shows. */
	private Fragment chart() {
		for (Fragment child : screen(main).getChildFragmentManager().getFragments()) if (child instanceof com.drateto.function.TechniqueDiagramFragment) return child;
		return null;
	}

	/** The shown stock information menu under the screen. */
	static StockInfoMenuFragment infoMenu(Fragment screen) {
		for (Fragment child : screen.getChildFragmentManager().getFragments()) {
			if (child instanceof StockInfoMenuFragment && child.isResumed() && child.getView() != null && child.getView().isShown()) return (StockInfoMenuFragment) child;
			StockInfoMenuFragment menu = child.isAdded() ? infoMenu(child) : null;
			if (menu != null) return menu;
		}
		return null;
	}

	/** The shown text view under the view that holds the text. */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/**
	 * The shown texts under the view that a user can't read on its drawn window: 0 px high or wide, lines past their
	 * view's height or width or cut by a parent (outside a list or scroller), or under 3:1 against the commonest colour
	 * drawn in their box.
	 */
	private static List<String> unreadable(View view) {
		View window = view.getRootView();
		Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shown));
		List<String> faults = new ArrayList<>();
		for (TextView text : FunctionTestHost.views(view, TextView.class)) {
			if (!text.isShown() || text.getText().toString().trim().isEmpty()) continue;
			android.text.Layout lines = text.getLayout();
			android.graphics.Rect box = new android.graphics.Rect();
			boolean scrolled = false, inView = text.getGlobalVisibleRect(box);
			for (View parent = text; parent.getParent() instanceof View; parent = (View) parent.getParent())
				scrolled |= parent.getParent() instanceof android.widget.AdapterView || parent.getParent() instanceof android.widget.ScrollView || parent.getParent() instanceof android.widget.HorizontalScrollView
						|| parent.getParent() instanceof com.drateto.widget.FinanceDataLayout;
			// a list's or a sideways strip's text out of sight now comes into view by a drag
			if (scrolled && !inView) continue;
			boolean whole = inView && lines != null
					&& text.getTotalPaddingTop() + lines.getLineBottom(lines.getLineCount() - 1) - text.getScrollY() <= text.getHeight();
			for (int i = 0; whole && i < lines.getLineCount(); i++)
				whole = lines.getLineWidth(i) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight() + text.getTextSize() / 4;
			if (whole && !scrolled) whole = box.width() >= text.getWidth() && box.height() >= text.getHeight();
			Map<Integer, Integer> colours = new java.util.HashMap<>();
			for (int x = box.left; x < box.right; x++) for (int y = box.top; y < box.bottom; y++) colours.merge(shown.getPixel(x, y), 1, Integer::sum);
			int under = colours.isEmpty() ? 0 : java.util.Collections.max(colours.entrySet(), Map.Entry.comparingByValue()).getKey();
			float a = android.graphics.Color.luminance(text.getCurrentTextColor()) + 0.05f, b = android.graphics.Color.luminance(under) + 0.05f;
			if (!whole || Math.max(a, b) / Math.min(a, b) < 3) faults.add(text.getText().toString());
		}
		return faults;
	}

	private static void awaitText(View page, String text) throws InterruptedException {
		FunctionTestHost.waitFor(() -> find(page, text) != null);
		assertTrue(text, find(page, text) != null);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theMenusTabsShowEachItsLabelOnceAndItsOwnRows() throws Exception {
		openMenu();
		Fragment page = screen(main);
		FunctionTestHost.waitFor(() -> infoMenu(page) != null && FunctionTestHost.shows(infoMenu(page).requireView(), "財報"));
		View menu = infoMenu(page).requireView();
		View built = menu.findViewById(R.id.tabcontent_01);
		// the page's quote reply builds the menu again for the stock
		FunctionTestHost.waitFor(() -> menu.findViewById(R.id.tabcontent_01) != built);
		ViewGroup labels = menu.findViewById(android.R.id.tabs);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < labels.getChildCount(); i++) shown.append(((TextView) labels.getChildAt(i)).getText()).append(' ');
		assertEquals("財報 股利公司 籌碼券商 法人 持股信用 ", shown.toString());
		assertTrue(labels.getHeight() > 0);
		// each label whole on one line (the strip scrolls); the shown one and another readable on their tabs (beside their
		// text), and the rows on the list
		for (int i = 0; i < labels.getChildCount(); i++) {
			TextView label = (TextView) labels.getChildAt(i);
			assertTrue(label.getText().toString(), label.getLineCount() == 1 && label.getWidth() >= label.getPaint().measureText(label.getText().toString()));
			if (i < 2) assertTrue(label.getText().toString(), readable(label.getCurrentTextColor(), shownAt(label, 2, 2)));
		}
		ListView rows = menu.findViewById(R.id.tabcontent_01).findViewById(R.id.list);
		FunctionTestHost.waitFor(() -> rows.getChildCount() > 0);
		assertTrue(readable(((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getCurrentTextColor(), shownAt(rows.getChildAt(0), rows.getWidth() - 2, 2)));
		// a tab's label shows its own rows, alone; the last three tabs share one list
		labels.getChildAt(2).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, menu.findViewById(R.id.tabcontent_01).getVisibility());
		assertTrue(FunctionTestHost.shows(menu.findViewById(R.id.tabcontent_03), "籌碼分析"));
		labels.getChildAt(3).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(FunctionTestHost.shows(menu.findViewById(R.id.tabcontent_03), "三大法人") && !FunctionTestHost.shows(menu, "籌碼分析"));
	}

	@Test
	public void theIncomeStatementShowsTheQuartersOfTheReport() throws Exception {
		View page = openRow("財報", "損益表");
		// the chart tab: the quarters of the first charted subject, gross profit
		awaitText(page, "335550");
		page.findViewById(R.id.the_year).performClick();
		// the table tab: the subjects of the newest quarters
		awaitText(page, "2023Q4");
		awaitText(page, "625529");
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theCompanysIndustryOpensItsQuotesAndItsJournalsEventsTheirDetails() throws Exception {
		View page = openRow("股利公司", "基本資料");
		awaitText(page, "A. Chen");
		// its titles and values read on the page, on each of its tabs
		assertEquals(List.of(), unreadable(page));
		page.findViewById(R.id.commun_info).performClick();
		awaitText(page, "03-5550000");
		assertEquals(List.of(), unreadable(page));
		page.findViewById(R.id.industry_type).performClick();
		awaitText(page, "半導體業");
		assertEquals(List.of(), unreadable(page));
		find(page, "半導體業").performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment && screen(main).getView() != null);
		awaitText(screen(main).requireView(), "Formosa Chips");
		// the page the host makes again is on the tab it reported (1031)
		awaitText(back(WebAfterViewV2.class), "半導體業");
		back(StockDetailFragment.class);
		// an event of the company's journal shows its details
		View journal = tapRow("股利公司", "大事記");
		awaitText(journal, "法人說明會");
		assertEquals(List.of(), unreadable(journal));
		View event = find(journal, "法人說明會");
		while (!event.hasOnClickListeners()) event = (View) event.getParent();
		event.performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		View details = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		awaitText(details, "2023年第四季營運成果");
		// and its 關閉 reads on the popup
		assertEquals(List.of(), unreadable(details));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theChipAnalysisListsTheTopBrokersAndTheFocusBrokers() throws Exception {
		View page = openRow("籌碼券商", "籌碼分析");
		awaitText(page, "主力買超");
		awaitText(page, "North Bridge Taipei");
		// another range: the top buyers and, on the sell tab, the top sellers of its 240 days
		pickRange(page, 6);
		awaitText(page, "3.58%");
		page.findViewById(R.id.tab_sell).performClick();
		awaitText(page, "2.93%");
		page.findViewById(R.id.tab_focus).performClick();
		// the focus brokers, by their attribute
		awaitText(page, "囤貨");
		assertTrue(readable(find(page, "囤貨")));
	}

	@Test
	public void theChipAnalysisLeftIsTakenOffTheNotificationBus() throws Exception {
		View page = openRow("籌碼券商", "籌碼分析");
		awaitText(page, "North Bridge Taipei");
		Fragment left = screen(main).getChildFragmentManager().findFragmentById(R.id.entry_exit_content);
		java.lang.reflect.Field listeners = ObserverManager.class.getDeclaredField("childFragmentNotifyObservers");
		listeners.setAccessible(true);
		assertTrue(((List<?>) listeners.get(ObserverHub.observerBus)).contains(left));
		back(StockDetailFragment.class);
		// the bus, where its view registered the page, lets it go with its view
		assertFalse(((List<?>) listeners.get(ObserverHub.observerBus)).contains(left));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theReportsLegendsTheirChoicesAndTheMonthlyRevenuesColumnsRead() throws Exception {
		// 資產負債表's chart: its subjects' legend whole on its row, on 走勢圖 and on 變現比
		View page = openRow("財報", "資產負債表");
		awaitText(page, "5530000");
		View legend = page.findViewById(R.id.four_season_title_layout);
		assertTrue(find(legend, "股東權益") != null && find(legend, "流動負債") != null);
		assertEquals(List.of(), unreadable(legend));
		page.findViewById(R.id.the_cash).performClick();
		awaitText(legend, "應收票據及帳款佔比");
		assertEquals(List.of(), unreadable(legend));
		// its season counts read on their list
		page.findViewById(R.id.season_title_layout).performClick();
		android.widget.PopupWindow choices = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
		awaitText(choices.getContentView(), "8季");
		assertEquals(List.of(), unreadable(choices.getContentView()));
		choices.dismiss();
		// 現金流量表's and 獲利能力's legends, 經營能力's period title
		page = back(StockDetailFragment.class);
		page = tapRow("財報", "現金流量表");
		awaitText(page, "436370");
		assertTrue(find(page, "淨現金流") != null);
		assertEquals(List.of(), unreadable(page.findViewById(R.id.four_season_title_layout)));
		back(StockDetailFragment.class);
		page = tapRow("財報", "獲利能力");
		awaitText(page, "53.64");
		assertTrue(find(page, "稅前淨利率") != null);
		assertEquals(List.of(), unreadable(page.findViewById(R.id.four_season_title_layout)));
		// its 報酬比率: the legend's first line, 資產報酬率, lists the quarters' asset returns (2023Q4's 4.32, not the equity return 6.20)
		find(page, "報酬比率").performClick();
		awaitText(page, "■ 4.32");
		// in table mode 報酬比率 shows its table without its chart
		page.findViewById(R.id.icon_background).performClick();
		find(page, "報酬比率").performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(!page.findViewById(R.id.profit_rate_layout).isShown());
		back(StockDetailFragment.class);
		page = tapRow("財報", "經營能力");
		awaitText(page, "季/%");
		assertEquals(List.of(), unreadable(page.findViewById(R.id.four_season_title_layout)));
		// 月營收: a month's rate under ●月增率 and its close under 月收盤價
		back(StockDetailFragment.class);
		page = tapRow("財報", "月營收");
		awaitText(page, "-20.84%");
		assertTrue(under(find(page, "-20.84%"), page.findViewById(R.id.month_year_rate_item)) && under(find(page, "572.00"), page.findViewById(R.id.month_price_item)));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theDividendsAndCompanyPagesShowTheirRowsOnTheirDarkPages() throws Exception {
		// 股利政策: a year a row, its figures beside it under their titles
		View page = openRow("股利公司", "股利政策");
		awaitText(page, "13.50");
		assertTrue(under(find(page, "13.50"), find(page, "現金股利")) && under(find(page, "2023"), find(page, "年度")));
		assertEquals(List.of(), unreadable(page));
		back(StockDetailFragment.class);
		page = tapRow("股利公司", "除權息");
		awaitText(page, "2023/12/14");
		assertTrue(under(find(page, "3.50"), find(page, "現金股利")));
		assertEquals(List.of(), unreadable(page));
		// the app left and back (the page asks for its rows again) and the list dragged before they come: the rows again
		controller.pause().resume();
		View list = page.findViewById(R.id.basedata_listview);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 10, 300 - i * 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, 10, 100, 0));
		awaitText(page, "2023/12/14");
		back(StockDetailFragment.class);
		page = tapRow("股利公司", "轉投資");
		awaitText(page, "權益法");
		assertEquals(List.of(), unreadable(page));
		back(StockDetailFragment.class);
		page = tapRow("股利公司", "庫藏股");
		awaitText(page, "轉讓股份予員工");
		assertEquals(List.of(), unreadable(page));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theReportsAllPopupsShowEachSubjectByPeriod() throws Exception {
		// 現金流量表's 全部: its subjects by quarter, then by year to date, readable on the popup
		View flows = openAll("現金流量表", "期末現金");
		assertTrue(drawn(row(flows, "營業活動")).contains("436370") && drawn(row(flows, "期末現金")).contains("1465430"));
		assertEquals(List.of(), unreadable(flows));
		flows.findViewById(R.id.spinner_item_text).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		View choices = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(List.of(), unreadable(choices));
		ListView entries = FunctionTestHost.views(choices, ListView.class).get(0);
		entries.performItemClick(null, 1, 1);
		FunctionTestHost.waitFor(() -> drawn(row(flows, "營業活動")).contains("1054100"));
		assertTrue(drawn(row(flows, "營業活動")).contains("1054100"));
		flows.findViewById(R.id.BtnRight).performClick();
		back(StockDetailFragment.class);
		// 損益表's and 資產負債表's, which ask with no Type, 獲利能力's, 償債能力's, 經營能力's (by group) and 月營收's (a month a row, under its column titles)
		assertTrue(drawn(row(openAll("損益表", "每股盈餘"), "每股盈餘")).contains("9.21"));
		back(StockDetailFragment.class);
		assertTrue(drawn(row(openAll("資產負債表", "股東權益"), "股東權益")).contains("3850000"));
		back(StockDetailFragment.class);
		assertTrue(drawn(row(openAll("獲利能力", "資產報酬率"), "資產報酬率")).contains("4.32"));
		back(StockDetailFragment.class);
		assertTrue(drawn(row(openAll("償債能力", "負債對權益比率"), "負債對權益比率")).contains("43.64"));
		back(StockDetailFragment.class);
		View popup = openAll("經營能力", "存貨週轉率");
		assertTrue(find(popup, "成長率") != null && drawn(row(popup, "存貨週轉率")).contains("4.62"));
		back(StockDetailFragment.class);
		popup = openAll("月營收", "2023/12");
		assertTrue(find(popup, "月增率") != null && drawn(row(popup, "2023/12")).containsAll(List.of("176300", "-14.43", "-20.84")));
		assertEquals(List.of(), unreadable(popup));
	}

	/** Opens the 財報 row's page, taps its 全部 and waits for the popup's row title; the popup. */
	private View openAll(String report, String title) throws Exception {
		View page = tapRowFromStart(report);
		awaitText(page, "全部");
		page.findViewById(R.id.the_all).performClick();
		View popup = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		awaitText(popup, title);
		return popup;
	}

	/** The 財報 row's page, from the start the first time, else from the stock's page. */
	private View tapRowFromStart(String report) throws Exception {
		return main == null ? openRow("財報", report) : tapRow("財報", report);
	}

	/** The figures of the popup's row of the title, as its cells draw them. */
	private static View row(View popup, String title) {
		return ((View) find(popup, title).getParent()).findViewById(R.id.right_data_textview);
	}

	private static List<String> drawn(View cells) {
		List<String> texts = new ArrayList<>();
		cells.draw(new Canvas(Bitmap.createBitmap(Math.max(1, cells.getWidth()), Math.max(1, cells.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/** Opens 籌碼分析's 明細 (2330's day) and waits for its brokers. */
	private View openChipDetail() throws Exception {
		View page = openRow("籌碼券商", "籌碼分析");
		awaitText(page, "North Bridge Taipei");
		page.findViewById(R.id.tab_detail).performClick();
		View detail = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(detail, "North Bridge Taipei"));
		return detail;
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theChipAnalysisDetailListsTheBrokersUnderItsColumnTitles() throws Exception {
		// 明細: the range's brokers in a table under its column titles, the name fixed on the left, whole in its row, and
		// the range's date readable
		View detail = openChipDetail();
		assertEquals(List.of(), unreadable(detail));
		TextView broker = find(detail, "North Bridge Taipei"), netTitle = find(detail, "買賣超");
		int[] brokerAt = new int[2], titleAt = new int[2], cellsAt = new int[2];
		broker.getLocationOnScreen(brokerAt);
		netTitle.getLocationOnScreen(titleAt);
		assertTrue(brokerAt[1] >= titleAt[1] + netTitle.getHeight() && broker.getCurrentTextColor() == 0xFFE1E1E1);
		// its net buying, 2,100 lots, drawn in the column that 買賣超 heads, right of the name
		View cells = ((View) broker.getParent()).findViewById(R.id.right_data_textview);
		cells.getLocationOnScreen(cellsAt);
		float[] right = new float[1];
		cells.draw(new Canvas(Bitmap.createBitmap(cells.getWidth(), cells.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.equals("2,100")) right[0] = cellsAt[0] + x + paint.measureText(text);
			}
		});
		assertTrue(right[0] > titleAt[0] && right[0] <= titleAt[0] + netTitle.getWidth() && cellsAt[0] >= brokerAt[0] + broker.getWidth());
	}

	@Test
	public void theChipAnalysisDetailsSellersAreTheNetSellersAndARangeWithoutBrokersHasNoData() throws Exception {
		View detail = openChipDetail();
		// 賣超張數: the day's net sellers, the most first
		choose(detail, R.id.spinner_item_text, "賣超張數");
		FunctionTestHost.waitFor(() -> !brokers(detail).contains("North Bridge Taipei"));
		assertEquals(List.of("Quiet River Main", "Amber Capital", "Jade Sea Securities"), brokers(detail));
		// 賣超金額: its own column titles, in place of the earlier replies', and the range's date in the head
		choose(detail, R.id.spinner_item_text, "賣超金額");
		ViewGroup titles = detail.findViewById(R.id.title_column_data);
		FunctionTestHost.waitFor(() -> "買賣超金額".contentEquals(((TextView) titles.getChildAt(0)).getText()));
		assertEquals(app.util.ConfigLoader.getProperties(main).getProperty("CM_POINT_ROW2").split(",").length, titles.getChildCount());
		assertTrue(((TextView) detail.findViewById(R.id.info_text)).getText().toString().startsWith("券商明細 2024/01/05("));
		// 5 days, of which the data holds no brokers: no data, where the page threw on an empty list
		choose(detail, R.id.SubBtnLeft, "5日");
		FunctionTestHost.waitFor(() -> brokers(detail).isEmpty());
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("查無資料"));
	}

	/** Taps the 明細's button and the entry of the list it opens. */
	private static void choose(View detail, int button, String entry) {
		detail.findViewById(button).performClick();
		ListView entries = FunctionTestHost.views(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
		for (int i = 0; i < entries.getCount(); i++) if (entry.equals(entries.getItemAtPosition(i))) entries.performItemClick(null, i, i);
	}

	/** The names of the brokers the 明細 lists, top to bottom. */
	private static List<String> brokers(View detail) {
		List<String> names = new ArrayList<>();
		for (TextView name : FunctionTestHost.views(detail.findViewById(R.id.expanablelistview), TextView.class))
			if (name.getId() == R.id.text_name && name.isShown()) names.add(name.getText().toString());
		return names;
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aRangeWithoutRowsShowsNoDataOnTheChipAnalysisAndItsSummary() throws Exception {
		// 2317 has the brokers of its latest day only
		stock = "2317";
		View page = openRow("籌碼券商", "籌碼分析");
		awaitText(page, "North Bridge Taipei");
		assertTrue(readable(find(page, "North Bridge Taipei")));
		pickRange(page, 6);
		awaitText(page, "查無資料");
		assertTrue(readable(find(page, "查無資料")));
		back(StockDetailFragment.class);
		// the summary, on the range picked last, then on the latest day: its brokers' names readable under its column
		// titles, which stand side by side
		View summary = tapRow("籌碼券商", "籌碼分析摘要");
		awaitText(summary, "查無資料");
		assertTrue(readable(find(summary, "查無資料")));
		pickRange(summary, 0);
		awaitText(summary, "North Bridge Taipei");
		assertTrue(readable(find(summary, "North Bridge Taipei")));
		int[] titles = {R.id.list_main_title, R.id.list_subject1, R.id.list_subject2, R.id.list_subject3, R.id.list_subject4};
		for (int i = 1; i < titles.length; i++) {
			View title = summary.findViewById(titles[i]), before = summary.findViewById(titles[i - 1]);
			assertTrue(title.getTop() == before.getTop() && title.getLeft() >= before.getRight() && title.getRight() <= summary.getWidth());
		}
	}

	/** Picks the range of the index in the page's range menu. */
	private void pickRange(View page, int index) {
		page.findViewById(R.id.spinner_item_text).performClick();
		ListView ranges = FunctionTestHost.views(org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), ListView.class).get(0);
		ranges.getAdapter().getView(index, null, ranges).findViewById(R.id.textview_item).performClick();
	}

	@Test
	public void theMonthlyRevenuesYearTrendHeadsItsColumnsWithTheYears() throws Exception {
		View page = openRow("財報", "月營收");
		awaitText(page, "年度走勢");
		find(page, "年度走勢").performClick();
		// the three latest years, and the fourth column's pick of the years before
		for (String year : new String[] {"2023", "2022", "2021", "2020"}) awaitText(page, year);
		// a row a month, December first, each year's revenue of the month under its year: December of 2023, 2022 and of the fourth column's 2020
		awaitText(page, "12月");
		assertTrue(under(find(page, "176300"), page.findViewById(R.id.year_title_1)));
		assertTrue(under(find(page, "222700"), page.findViewById(R.id.year_title_2)));
		assertTrue(under(find(page, "156970"), page.findViewById(R.id.month_end_layout)));
		// the chart above: a bar a month, January on the left, each year's revenue of the month stacked in the year's colour
		YearBarView chart = FunctionTestHost.views(page, YearBarView.class).get(0);
		int[] colors = ((MonthlyIncomeFragment) page(MonthlyIncomeFragment.class)).chartColors;
		Map<Integer, List<RectF>> bars = drawnBars(chart);
		assertEquals(5, bars.size());
		for (int year = 0; year < 5; year++) assertEquals(12, bars.get(colors[year]).size());
		List<RectF> latest = bars.get(colors[0]), before = bars.get(colors[1]);
		assertTrue(latest.get(0).height() > before.get(0).height() && latest.get(11).height() < before.get(11).height());
		// a tapped bar selects its month's row: March, the third from the left
		RectF march = latest.get(2);
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, march.centerX(), march.centerY(), 0));
		FunctionTestHost.waitFor(() -> "3月".equals(selectedMonth(page)));
		assertEquals("3月", selectedMonth(page));
		// 營收走勢 takes the page back to the months
		find(page, "營收走勢").performClick();
		awaitText(page, "月別");
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theMonthlyRevenuesYearTrendOfAStockWithTwoYearsHeadsFiveYearsAndPagesWithoutRowsSaySo() throws Exception {
		// 2317 has the months of 2023 and of 2022's last quarter
		stock = "2317";
		View page = openRow("財報", "月營收");
		awaitText(page, "年度走勢");
		find(page, "年度走勢").performClick();
		for (String year : new String[] {"2023", "2022", "2021", "2020"}) awaitText(page, year);
		// December's row: each year's revenue under its year, "--" under the years without figures
		awaitText(page, "12月");
		ViewGroup december = (ViewGroup) find(page, "12月").getParent();
		String[] cells = new String[4];
		for (int i = 0; i < 4; i++) cells[i] = ((TextView) december.getChildAt(i + 1)).getText().toString();
		assertEquals("587000\n(-8.71%) 643000\n(--) --\n(--) --\n(--)", String.join(" ", cells));
		// its balance sheet, cash flows, solvency, operating capacity and product mix, of which it has none, say so on their pages
		for (String report : new String[] {"資產負債表", "現金流量表", "償債能力", "經營能力"}) {
			back(StockDetailFragment.class);
			page = tapRow("財報", report);
			awaitText(page, "查無資料");
			assertTrue(report, readable(find(page, "查無資料")));
		}
		back(StockDetailFragment.class);
		page = tapRow("財報", "產品組合");
		awaitText(page, "本商品當月並未申報");
		assertTrue(readable(find(page, "本商品當月並未申報")));
		// the product mix's and 三大法人's notices give the server's words, readable; then 三大法人's page its own line
		notice("查無資料 2317").dismiss();
		back(StockDetailFragment.class);
		page = tapRow("法人", "三大法人");
		notice("查無資料 2317").dismiss();
		awaitText(page, "查無資料");
		assertEquals(List.of(), unreadable(page));
		back(StockDetailFragment.class);
		// 損益表's 全部 lists the quarters its page shows; 經營能力's, without rows, says so and shows its empty popup
		assertTrue(drawn(row(openAll("損益表", "每股盈餘"), "每股盈餘")).contains("3.33"));
		back(StockDetailFragment.class);
		View popup = openAll("經營能力", "經營能力");
		FunctionTestHost.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("查無資料  (1)查無資料 2317"));
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("查無資料  (1)查無資料 2317") && popup.isShown());
		back(StockDetailFragment.class);
		// 月營收 of a stock without months (0050): its notice, where the app ended
		com.drateto.variable.object.STKItem etf = new com.drateto.variable.object.STKItem();
		etf.code = "0050";
		etf.marketType = "01";
		FunctionTestHost.openStockPage(main, etf);
		FunctionTestHost.waitFor(() -> screen(main) instanceof StockDetailFragment && infoMenu(screen(main)) == null);
		openInfoMenu();
		tapRow("財報", "月營收");
		notice("查無資料 0050");
	}

	/** The message dialog shown last, once it holds the words, which read on it. */
	private android.app.Dialog notice(String words) throws InterruptedException {
		FunctionTestHost.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), words) != null);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && find(dialog.getWindow().getDecorView(), words) != null);
		assertEquals(List.of(), unreadable(dialog.getWindow().getDecorView()));
		return dialog;
	}

	/** The bars the chart draws now, by colour, each colour's from the left. */
	private static Map<Integer, List<RectF>> drawnBars(View chart) {
		Map<Integer, List<RectF>> bars = new TreeMap<>();
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(RectF rect, Paint paint) {
				bars.computeIfAbsent(paint.getColor(), color -> new ArrayList<>()).add(new RectF(rect));
			}

			@Override
			public void drawPath(Path path, Paint paint) {
				RectF bounds = new RectF();
				path.computeBounds(bounds, true);
				drawRect(bounds, paint);
			}
		});
		for (List<RectF> colour : bars.values()) colour.sort((a, b) -> Float.compare(a.left, b.left));
		return bars;
	}

	/** The month of the year trend's highlighted row, if one is shown. */
	private static String selectedMonth(View page) {
		for (View row : FunctionTestHost.views(page.findViewById(R.id.basedata_listview), LinearLayout.class))
			if (row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == 0xFF283337) return ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
		return null;
	}

	/** Whether the value's view is centred within the title's column. */
	static boolean under(View value, View title) {
		int[] at = new int[2], column = new int[2];
		value.getLocationOnScreen(at);
		title.getLocationOnScreen(column);
		int centre = at[0] + value.getWidth() / 2;
		return centre > column[0] && centre < column[0] + title.getWidth();
	}

	/** The screen's page of the class, under its host. */
	private Fragment page(Class<?> kind) {
		for (Fragment child : screen(main).getChildFragmentManager().getFragments()) if (kind.isInstance(child)) return child;
		return null;
	}

	@Test
	public void aBrokersRowOpensTheStocksChartAndTheOverviewsRankItsRanking() throws Exception {
		View page = openRow("籌碼券商", "籌碼分析");
		awaitText(page, "North Bridge Taipei");
		View row = find(page, "North Bridge Taipei");
		while (!row.hasOnClickListeners()) row = (View) row.getParent();
		row.performClick();
		// the broker's chart of the stock (TechniqueDiagramAfter): its daily closes
		FunctionTestHost.waitFor(() -> screen(main) instanceof WebAfterViewV2 && chart() != null);
		java.lang.reflect.Field data = com.drateto.function.RtDiagramFragment.class.getDeclaredField("diagramData");
		data.setAccessible(true);
		FunctionTestHost.waitFor(() -> { try { return data.get(chart()) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
		assertTrue(((com.drateto.variable.object.DiagramData) data.get(chart())).count > 0);
		back(WebAfterViewV2.class);
		back(StockDetailFragment.class);
		// a chip overview row's rank (its right quarter) opens the stocks' ranking of its kind of holder
		View overview = tapRow("籌碼券商", "籌碼總覽");
		FunctionTestHost.waitFor(() -> trendRow(overview) != null);
		// the day period is the latest day's
		assertEquals("2024/01/05", ((TextView) overview.findViewById(R.id.day_trend_date)).getText().toString());
		View trend = trendRow(overview);
		// the row, which draws its holder's name, value and rank, within its list
		assertTrue(trend.getBottom() <= ((View) trend.getParent()).getHeight());
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
			trend.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, trend.getWidth() * 0.9f, trend.getHeight() / 2f, 0));
		FunctionTestHost.waitFor(() -> screen(main) instanceof com.drateto.function.NativeAfterDetailFragment && screen(main).getView() != null);
		awaitText(screen(main).requireView(), "Harbor Precision");
		// another kind of holder's ranking: the investment trusts' (投信) buying
		screen(main).requireView().findViewById(R.id.btn_1).performClick();
		awaitText(screen(main).requireView(), "Taiwan 50 ETF");
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theChipOverviewsRankingShowsItsColumnsWholeOnAWiderScreen() throws Exception {
		// 籌碼總覽's 排行 on a 360 dp screen: the stocks' figures in whole columns, the next ones out of sight until a drag
		View overview = openRow("籌碼券商", "籌碼總覽");
		awaitText(overview, "排行");
		overview.findViewById(R.id.tab_rank).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof com.drateto.function.NativeAfterDetailFragment && screen(main).getView() != null);
		View ranking = screen(main).requireView();
		awaitText(ranking, "Harbor Precision");
		List<String> cut = new ArrayList<>();
		for (View cells : FunctionTestHost.views(ranking.findViewById(R.id.expanablelistview), com.drateto.widget.FinanceTextView_V2.class)) {
			int[] at = new int[2];
			cells.getLocationInWindow(at);
			cells.draw(new Canvas(Bitmap.createBitmap(cells.getWidth(), cells.getHeight(), Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					if (at[0] + x < main.getWindow().getDecorView().getWidth() && at[0] + x + paint.measureText(text) > main.getWindow().getDecorView().getWidth()) cut.add(text);
				}
			});
		}
		assertEquals(List.of(), cut);
		assertEquals(List.of(), unreadable(ranking));
		// the first row, Formosa Chips: its close and change under its name, and under the titles the foreign investors'
		// holding in lots and %, then their net buying of each day, the ranked day first
		awaitText(ranking, "583.00(0.52%)");
		List<String> titles = new ArrayList<>();
		for (TextView title : FunctionTestHost.views(ranking.findViewById(R.id.title_column_data), TextView.class)) titles.add(title.getText().toString());
		assertEquals(List.of("持股張數", "持股比率", "排名01/05", "01/04", "01/03", "01/02", "12/29"), titles);
		assertEquals(List.of("187604", "72.35", "5230", "3243", "1830", "4236", "1412"),
				drawn(FunctionTestHost.views(ranking.findViewById(R.id.expanablelistview), com.drateto.widget.FinanceTextView_V2.class).get(0)));
	}

	/** A row of the chip overview's trend list, once it is laid out. */
	private static View trendRow(View view) {
		if (view instanceof app.view.chart.TrendItemView && view.getWidth() > 0) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = trendRow(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theRelatedProductsListTheStocksWarrantsFuturesAndOptions() throws Exception {
		View page = openRow("股利公司", "相關商品");
		awaitText(page, "Formosa Chips Call 01");
		// each warrant's type, strike and last day under their titles, readable on the page
		assertTrue(under(find(page, "認購"), find(page, "類型")) && under(find(page, "600.00"), find(page, "履約價")) && under(find(page, "2027/06/17"), find(page, "最後交易日")));
		assertEquals(List.of(), unreadable(page));
		// its futures, with their quotes: the last price under 成交
		page.findViewById(R.id.btn_features).performClick();
		awaitText(page, "Formosa Chips Futures 2026/12");
		awaitText(page, "582");
		assertTrue(under(find(page, "582"), find(page, "成交")));
		// its option product's months; a month opens the product's chain
		page.findViewById(R.id.btn_options).performClick();
		awaitText(page, "202701月");
		View month = find(page, "202612月");
		while (!month.hasOnClickListeners()) month = (View) month.getParent();
		month.performClick();
		FunctionTestHost.waitFor(() -> !(screen(main) instanceof WebAfterViewV2) && screen(main).getView() != null);
		awaitText(screen(main).requireView(), "600");
	}

	@Test
	public void theShortBrokersPagesSeeMoreOnTheBrokersEntryPage() throws Exception {
		View page = openRow("籌碼券商", "券商進出摘要");
		awaitText(page, "North Bridge Taipei");
		// the list's footer
		View footer = find(page, "看更多");
		while (!footer.hasOnClickListeners()) footer = (View) footer.getParent();
		footer.performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof BrokersEntryExitFragment && screen(main).getView() != null);
		// the full list of the brokers' buying and selling of the stock
		awaitText(screen(main).requireView(), "券商進出");
		awaitText(screen(main).requireView(), "Lotus Securities");
	}

	@Test
	public void theInstitutionsShowTheirDaysAndTheirTrades() throws Exception {
		View page = openRow("法人", "三大法人");
		awaitText(page, "5970");
		back(StockDetailFragment.class);
		awaitText(tapRow("法人", "法人買賣"), "-120");
	}

	@Test
	public void theDirectorsPledgesAreListedByYearAndTheMarginByDay() throws Exception {
		View page = openRow("持股信用", "董監質設");
		awaitText(page, "C. Wu");
		awaitText(page, "2022");
		back(StockDetailFragment.class);
		awaitText(tapRow("持股信用", "融資融券"), "18560");
	}
}
