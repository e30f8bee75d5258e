package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.dralavia.MyDrateto;
import com.drateto.variable.object.STKItem;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A stock's page as the app opens it after the start's login (StockDetailFragmentTest opens it in a test host). */
@RunWith(RobolectricTestRunner.class)
public class StockDetailPageTest {
	private Process server;
	private ActivityController<MyDrateto> controller;

	@After
	public void reset() {
		// the page goes, and with it the messages its handlers still hold
		if (controller != null) controller.pause().stop().destroy();
		// no reply comes after the servers close, so none subscribes a stock again for the next test
		FunctionTestHost.endStart(server);
	}

	/** The page of 2330 as a watch list's row opens it. */
	private View openPage() throws Exception {
		controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		server = FunctionTestHost.logInFromStart(controller.get());
		STKItem item = new STKItem();
		item.code = "2330";
		item.marketType = "01";
		FunctionTestHost.openStockPage(controller.get(), item);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get().getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame).requireView();
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void thePageShowsItsQuoteHeaderAndItsAreasTabs() throws Exception {
		View page = openPage();
		// the price header fills the top; the strip of the list's cards shows only on a title tap
		View top = page.findViewById(R.id.layout_top);
		FunctionTestHost.waitFor(() -> top.getHeight() > 0);
		assertEquals(View.GONE, page.findViewById(R.id.layout_top_item).getVisibility());
		assertEquals(true, ((android.view.ViewGroup) top).getChildAt(4).getHeight() > 0);
		// the price and, under it, the change line drawn inside the header's box
		View price = page.findViewById(IdRes.quote_price_simple_detail_price_view);
		java.util.List<float[]> texts = new java.util.ArrayList<>();
		FunctionTestHost.waitFor(() -> {
			texts.clear();
			texts.addAll(FunctionTestHost.drawnTexts(price));
			return texts.size() == 2;
		});
		assertEquals(2, texts.size());
		for (float[] text : texts) assertEquals(true, text[1] <= price.getHeight());
		// area 1's four labels side by side across its strip, and the bottom buttons' words
		android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(R.id.tabs1)).getChildAt(0);
		FunctionTestHost.waitFor(() -> strip.getChildCount() == 4 && strip.getChildAt(3).getWidth() > 0);
		for (int i = 0; i < 4; i++) assertEquals(true, strip.getChildAt(i).getWidth() > 0 && strip.getChildAt(i).getRight() <= strip.getWidth());
		assertEquals("選單 分享 加入自選 釘選", ((android.widget.Button) page.findViewById(R.id.layout_bottom_menu)).getText() + " " + ((android.widget.Button) page.findViewById(R.id.layout_bottom_share)).getText()
				+ " " + ((android.widget.Button) page.findViewById(R.id.layout_bottom_add)).getText() + " " + ((android.widget.Button) page.findViewById(R.id.layout_bottom_pin)).getText());
		// area 3's pages (報價, ...) under its tab strip, not clipped by it, and area 4's tabs under them
		View tabs3 = page.findViewById(R.id.layout_tab_3), pager3 = page.findViewById(R.id.viewpager3);
		FunctionTestHost.waitFor(() -> pager3.getHeight() > tabs3.getHeight());
		int[] strip3 = new int[2], pages3 = new int[2], strip4 = new int[2];
		tabs3.getLocationOnScreen(strip3);
		pager3.getLocationOnScreen(pages3);
		page.findViewById(R.id.tabs4).getLocationOnScreen(strip4);
		assertEquals(true, pager3.isShown() && pager3.getHeight() > tabs3.getHeight());
		assertEquals(true, pages3[1] == strip3[1] + tabs3.getHeight() && strip4[1] == pages3[1] + pager3.getHeight());
		// the news tab of area 2, once the quote reply has rebuilt the areas' pages
		View area2 = page.findViewById(R.id.viewpager2);
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(area2, "Formosa Chips reports quarterly revenue"));
		assertEquals(true, FunctionTestHost.shows(area2, "Formosa Chips reports quarterly revenue"));
		// the labels of areas 1 and 2 (走勢 ..., 新聞, 筆記, 警示) whole in their 24dp strips: their letters' bottoms above
		// the bottom padding, where a text view cuts its text
		for (int tabs : new int[] {R.id.tabs1, R.id.tabs2})
			for (android.widget.TextView label : FunctionTestHost.views(page.findViewById(tabs), android.widget.TextView.class)) {
				float bottom = label.getTotalPaddingTop() + label.getLayout().getLineBaseline(0) + label.getPaint().descent() - label.getScrollY();
				assertEquals(label.getText() + " ends at " + bottom + " of " + label.getHeight(), true, bottom <= label.getHeight() - label.getExtendedPaddingBottom());
			}
		// so do the 關閉 and 加入 buttons of the alert tab's form (新增提醒), which the tab shows open on a stock's page (its 新增 hidden)
		tapTab(page, R.id.tabs2, R.id.viewpager2, "警示");
		waitOnClock(() -> area2.findViewWithTag("BtnJoin") != null && area2.findViewWithTag("BtnJoin").isShown());
		for (String tag : new String[] {"BtnClose", "BtnJoin"}) {
			android.widget.TextView button = area2.findViewWithTag(tag);
			float bottom = button.getTotalPaddingTop() + button.getLayout().getLineBaseline(0) + button.getPaint().descent();
			assertEquals(button.getText() + " ends at " + bottom + " of " + button.getHeight(), true, button.isShown() && bottom <= button.getHeight() - button.getExtendedPaddingBottom());
		}
	}

	/** Runs the main looper and its clock (the tabs show their rows on delayed messages) until done holds, for up to 30 s. */
	static void waitOnClock(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
	}

	/** Taps the area's tab of the title and returns the area's pager. */
	static androidx.viewpager.widget.ViewPager tapTab(View page, int tabs, int pager, String title) {
		android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(tabs)).getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) if (FunctionTestHost.shows(strip.getChildAt(i), title)) strip.getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return page.findViewById(pager);
	}

	/** The view of the page's tab of the kind, once made. */
	private static View shownView(View page, Class<?> kind) {
		for (androidx.fragment.app.Fragment f : androidx.fragment.app.FragmentManager.findFragment(page).getChildFragmentManager().getFragments())
			if (kind.isInstance(f) && f.getView() != null) return f.getView();
		return null;
	}

	/**
	 * The shown texts under the view that a user can't read on the drawn window: 0 px high or wide, a line cut or
	 * ellipsized within its view (which cuts a text taller than its box at its bottom padding), or under 3:1 against
	 * the commonest colour drawn under it (its first coloured span's colour where it has one); texts scrolled out of
	 * the window are left out.
	 */
	public static java.util.List<String> unreadable(View root) {
		android.graphics.Rect page = new android.graphics.Rect();
		if (!root.getGlobalVisibleRect(page) || page.width() < root.getWidth() || page.height() < root.getHeight()) return java.util.List.of("the page is not on the screen");
		android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(root.getRootView().getWidth(), root.getRootView().getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		root.getRootView().draw(new android.graphics.Canvas(shown));
		java.util.List<String> faults = new java.util.ArrayList<>();
		for (android.widget.TextView text : FunctionTestHost.views(root, android.widget.TextView.class)) {
			android.graphics.Rect box = new android.graphics.Rect();
			if (!text.isShown() || text.getText().length() == 0 || text.getWidth() > 0 && text.getHeight() > 0 && !text.getGlobalVisibleRect(box)) continue;
			android.text.Layout lines = text.getLayout();
			boolean whole = text.getWidth() > 0 && text.getHeight() > 0 && lines != null
					&& text.getTotalPaddingTop() + lines.getLineBaseline(lines.getLineCount() - 1) + text.getPaint().descent() - text.getScrollY() <= text.getHeight() - text.getExtendedPaddingBottom();
			for (int i = 0; whole && i < lines.getLineCount(); i++)
				whole = lines.getEllipsisCount(i) == 0 && lines.getLineWidth(i) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight() + 1;
			java.util.Map<Integer, Integer> under = new java.util.HashMap<>();
			for (int x = box.left; whole && x < Math.min(box.right, shown.getWidth()); x += 2)
				for (int y = box.top; y < Math.min(box.bottom, shown.getHeight()); y += 2) under.merge(shown.getPixel(x, y), 1, Integer::sum);
			Object[] spans = text.getText() instanceof android.text.Spanned ? ((android.text.Spanned) text.getText()).getSpans(0, 1, android.text.style.ForegroundColorSpan.class) : new Object[0];
			int colour = spans.length > 0 ? ((android.text.style.ForegroundColorSpan) spans[0]).getForegroundColor() : text.getCurrentTextColor();
			if (!whole || contrast(colour, java.util.Collections.max(under.entrySet(), java.util.Map.Entry.comparingByValue()).getKey()) < 3)
				faults.add(text.getText() + " " + text.getWidth() + "x" + text.getHeight());
		}
		return faults;
	}

	private static double contrast(int text, int background) {
		double a = android.graphics.Color.luminance(text | 0xFF000000) + 0.05, b = android.graphics.Color.luminance(background) + 0.05;
		return Math.max(a, b) / Math.min(a, b);
	}

	/**
	 * The view of area 4's tab of the kind once a user sees it whole: the page dragged up to the area, and the window
	 * drawn frame by frame (as a screen draws the pager's scroll to the tab) till the tab's page stands in the area.
	 */
	static View area4Shown(View page, Class<?> kind) throws InterruptedException {
		View area4 = page.findViewById(R.id.viewpager4);
		waitOnClock(() -> {
			page.findViewById(R.id.layout_body).scrollTo(0, 100000);
			android.graphics.Rect shown = new android.graphics.Rect();
			return !FunctionTestHost.drawnTexts(page.getRootView()).isEmpty() && area4.getGlobalVisibleRect(shown) && shown.height() == area4.getHeight()
					&& shownView(page, kind) != null && area4.getScrollX() == shownView(page, kind).getLeft();
		});
		return shownView(page, kind);
	}

	/** The bars the chart draws now (none before it is laid out). */
	private static int bars(View chart) {
		int[] bars = new int[1];
		if (chart.getWidth() > 0 && chart.getHeight() > 0) chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(float left, float top, float right, float bottom, android.graphics.Paint paint) {
				bars[0]++;
			}
		});
		return bars[0];
	}

	/** What the charts draw for the row: the figures of their bars' and their line's fields. */
	private static String drawn(View tab, Object row, int... charts) throws Exception {
		StringBuilder figures = new StringBuilder();
		for (int chart : charts) for (String name : new String[] {"barField", "lineField"}) {
			java.lang.reflect.Field field = com.drateto.widget.AfterMarketSecuritiesStock.class.getDeclaredField(name);
			field.setAccessible(true);
			figures.append(' ').append(row.getClass().getField((String) field.get(tab.findViewById(chart))).get(row));
		}
		return figures.toString().trim();
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theAreasTabsShowTheStocksTicksQuoteAndOddLots() throws Exception {
		View page = openPage();
		// the real-time diagram takes each tick the server plays
		androidx.viewpager.widget.ViewPager pager1 = tapTab(page, R.id.tabs1, R.id.viewpager1, "走勢");
		// the page shown, which the quote reply makes anew
		java.util.function.Supplier<RtDiagramFragment> diagram = () -> (RtDiagramFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager1.getAdapter()).getItem(0);
		waitOnClock(() -> diagram.get().isAdded() && diagram.get().diagramData != null && diagram.get().diagramData.count >= 3);
		assertEquals(true, diagram.get().diagramData.count >= 3);
		// the price-volume table: the volume at each price of the ticks, highest first
		View area1 = tapTab(page, R.id.tabs1, R.id.viewpager1, "分價");
		// (585.00, of the second tick, stays within its first two rows)
		waitOnClock(() -> FunctionTestHost.shows(area1, "585.00"));
		assertEquals(true, FunctionTestHost.shows(area1, "585.00"));
		// on screen, its figures stand out from what the page shows under them
		java.util.function.Supplier<android.widget.TextView> figure = () -> FunctionTestHost.views(area1, android.widget.TextView.class).stream()
				.filter(text -> "585.00".contentEquals(text.getText()) && text.getGlobalVisibleRect(new android.graphics.Rect())).findFirst().orElse(null);
		// (the window drawn frame by frame, as a screen draws the pager's scroll to the tab, till the tab stands whole)
		waitOnClock(() -> FunctionTestHost.shownAt(area1, 0, 0) != 0 && figure.get() != null && area1.getScrollX() % area1.getWidth() == 0);
		assertEquals(true, FunctionTestHost.readable(figure.get()));
		// (so does the area's top, under its strip: the empty classic header shows none of the window's light)
		assertEquals(true, FunctionTestHost.readable(figure.get().getCurrentTextColor(), FunctionTestHost.shownAt(area1, 1, 1)));
		// the odd-lot quote
		tapTab(page, R.id.tabs1, R.id.viewpager1, "零股");
		waitOnClock(() -> FunctionTestHost.shows(area1, "581.50"));
		assertEquals(true, FunctionTestHost.shows(area1, "3520") && FunctionTestHost.shows(area1, "581.50"));
		// all nine texts (the bid and ask volumes, the deal's price and volume, their titles and the time) whole within the
		// area, which takes every touch and so never scrolls (the pager's page that its scroll to the tab shows, the window
		// drawn frame by frame till it stands whole)
		java.util.function.Supplier<View> oddLot = () -> FunctionTestHost.views(area1, View.class).stream()
				.filter(view -> view.getParent() == area1 && view.getLeft() == area1.getScrollX() && view.findViewById(IdRes.left_head) != null).findFirst().orElse(null);
		waitOnClock(() -> FunctionTestHost.shownAt(area1, 0, 0) != 0 && oddLot.get() != null);
		int[] oddLots = new int[2];
		area1.getLocationOnScreen(oddLots);
		java.util.List<android.widget.TextView> texts = FunctionTestHost.views(oddLot.get(), android.widget.TextView.class);
		assertEquals(9, texts.size());
		for (android.widget.TextView text : texts) {
			int[] at = new int[2];
			text.getLocationOnScreen(at);
			assertEquals(text.getText() + " at " + at[0] + "," + at[1], true, FunctionTestHost.readsWhole(text) && at[0] >= oddLots[0] && at[0] + text.getWidth() <= oddLots[0] + area1.getWidth()
					&& at[1] >= oddLots[1] && at[1] + text.getHeight() <= oddLots[1] + area1.getHeight());
		}
		// the quote's open and previous close, and the ticks' rows
		View area3 = page.findViewById(R.id.viewpager3);
		waitOnClock(() -> FunctionTestHost.shows(area3, "580.00"));
		assertEquals(true, FunctionTestHost.shows(area3, "開盤") && FunctionTestHost.shows(area3, "582.00") && FunctionTestHost.shows(area3, "580.00"));
		tapTab(page, R.id.tabs3, R.id.viewpager3, "明細");
		waitOnClock(() -> area3.findViewWithTag("ListView") != null && ((android.widget.ListView) area3.findViewWithTag("ListView")).getCount() >= 2);
		assertEquals(true, ((android.widget.ListView) area3.findViewWithTag("ListView")).getCount() >= 2);
		// the funds' analysis of area 4, dragged up onto the screen: each row's name and figures beside it (62.5, ...) and
		// its tabs' labels (大盤資券 too) whole and readable
		View area4 = tapTab(page, R.id.tabs4, R.id.viewpager4, "資金");
		waitOnClock(() -> FunctionTestHost.shows(area4, "Equity"));
		assertEquals(true, FunctionTestHost.shows(area4, "62.5"));
		assertEquals("[] []", unreadable(area4Shown(page, FundTabFragment.class)) + " " + unreadable(page.findViewById(R.id.tabs4)));
		// and so do 資金流向's and 類型分布's rows, with their bars
		for (int[] fundTab : new int[][] {{1, IdRes.money_listview}, {2, IdRes.type_listview}}) {
			shownView(page, FundTabFragment.class).findViewById(fundTab[0]).performClick();
			waitOnClock(() -> FunctionTestHost.shows(shownView(page, FundTabFragment.class).findViewById(fundTab[1]), "Equity"));
			assertEquals("[]", unreadable(area4Shown(page, FundTabFragment.class)).toString());
		}
		// the buyers' ability chart of the stock's days, under its period (近5日) and tabs
		tapTab(page, R.id.tabs4, R.id.viewpager4, "買賣力");
		waitOnClock(() -> area4.findViewById(R.id.diagram) != null && area4.findViewById(R.id.diagram).getVisibility() == View.VISIBLE);
		assertEquals(true, ((com.drateto.widget.AbilityDiagramView) ((android.view.ViewGroup) area4.findViewById(R.id.diagram)).getChildAt(0)).getData() != null);
		assertEquals("[]", unreadable(area4Shown(page, BuySellAbilityFragment.class)).toString());
		// the trend analysis: its indicators' rows under their periods
		tapTab(page, R.id.tabs4, R.id.viewpager4, "趨勢");
		waitOnClock(() -> FunctionTestHost.shows(area4, "MACD"));
		assertEquals(true, FunctionTestHost.shows(area4, "技術指標趨勢") && FunctionTestHost.shows(area4, "季") && FunctionTestHost.shows(area4, "強度"));
		// both tables whole within the area, which takes every touch and so never scrolls: the four indicators' rows
		// (均線 … RSI) under their periods, and 訊號 and 強度 under 短期, 中期 and 長期, each title's letters within its row
		View trend = shownView(page, TrendAnalysisFragment.class);
		android.widget.ListView rows = trend.findViewById(IdRes.up_trend_listview);
		waitOnClock(() -> rows.getChildCount() == 4);
		int[] area = new int[2];
		area4.getLocationOnScreen(area);
		for (View row : new View[] {rows.getChildAt(3), trend.findViewById(IdRes.down_trend_top_title_layout), trend.findViewById(IdRes.down_trend_data_one_layout), trend.findViewById(IdRes.down_trend_data_two_layout)}) {
			int[] at = new int[2], letters = new int[2];
			row.getLocationOnScreen(at);
			android.widget.TextView title = FunctionTestHost.views(row, android.widget.TextView.class).get(0);
			title.getLocationOnScreen(letters);
			assertEquals(true, row.getHeight() > 0 && at[1] >= area[1] && at[1] + row.getHeight() <= area[1] + area4.getHeight());
			assertEquals(title.getText() + "", true, letters[1] + title.getTotalPaddingTop() + title.getLayout().getLineBaseline(0) + title.getPaint().descent() <= at[1] + row.getHeight());
		}
		// the margin tab: its kinds, and the stock's days of margin trading that its chart draws
		tapTab(page, R.id.tabs4, R.id.viewpager4, "資券");
		waitOnClock(() -> area4.findViewById(IdRes.alistview) != null && ((android.widget.ListView) area4.findViewById(IdRes.alistview)).getCount() == 3);
		assertEquals(true, FunctionTestHost.shows(area4, "資券增減") && FunctionTestHost.shows(area4, "券資比"));
		assertEquals(3, ((android.widget.ListView) area4.findViewById(IdRes.alistview)).getCount());
		// each kind's chart draws its own figures of the day: the margin's buying and selling, the balances, the offset
		// and its ratio, the short-margin ratio and the close
		View stock = shownView(page, SecuritiesStockFragment.class);
		Object stockDay = ((android.widget.ListView) stock.findViewById(IdRes.alistview)).getAdapter().getItem(0);
		assertEquals("1520 1310 18650 4.5 45 18650 4.5 583.00", drawn(stock, stockDay, IdRes.adiagram, IdRes.bdiagram, IdRes.cdiagram, IdRes.ddiagram));
		// the first chart's title names the margin and the short side
		java.lang.reflect.Field title = com.drateto.widget.AfterMarketSecuritiesStock.class.getDeclaredField("leftTitle");
		title.setAccessible(true);
		assertEquals("融資融券", title.get(stock.findViewById(IdRes.adiagram)));
		// the market's margin tab: its kinds, and the market's days (A00) of margin and short balances and their changes
		tapTab(page, R.id.tabs4, R.id.viewpager4, "大盤資券");
		java.util.function.Supplier<View> index = () -> shownView(page, SecuritiesIndexFragment.class);
		waitOnClock(() -> index.get() != null && ((android.widget.ListView) index.get().findViewById(IdRes.alistview)).getCount() == 3);
		android.widget.ListView days = index.get().findViewById(IdRes.alistview);
		View day = days.getAdapter().getView(0, null, days);
		assertEquals(true, FunctionTestHost.shows(index.get(), "資券餘額") && FunctionTestHost.shows(index.get(), "券資比"));
		assertEquals(true, FunctionTestHost.shows(day, "12/14") && FunctionTestHost.shows(day, "2315.6") && FunctionTestHost.shows(day, "-3820"));
		// its charts: the balances, the offset and its ratio, the short-margin ratio and the index
		assertEquals("2315.6 312540 18450 5.2 13.5 17580.25", drawn(index.get(), days.getAdapter().getItem(0), IdRes.adiagram, IdRes.cdiagram, IdRes.ddiagram));
		// the institutional investors' tab: their net buying over 20 days under the chart (the other periods' tabs are the
		// full screen's, 0 px high in the area by the code's sizes)
		tapTab(page, R.id.tabs4, R.id.viewpager4, "法人");
		waitOnClock(() -> FunctionTestHost.shows(area4, "12080"));
		assertEquals(true, FunctionTestHost.shows(area4, "12500") && FunctionTestHost.shows(area4, "-830") && FunctionTestHost.shows(area4, "410"));
		// 法人進出 charts the same days: a bar each of the three days' net buying
		View legal = shownView(page, LegalPersonFragment.class);
		legal.findViewById(1).performClick();
		waitOnClock(() -> bars(legal.findViewById(IdRes.right_diagram)) == 3);
		assertEquals(3, bars(legal.findViewById(IdRes.right_diagram)));
		// the alert tab shows the stock's price and the panel to add an alert
		View area2 = tapTab(page, R.id.tabs2, R.id.viewpager2, "警示");
		waitOnClock(() -> FunctionTestHost.shows(area2, "新增提醒"));
		assertEquals(true, FunctionTestHost.shows(area2, "商品") && FunctionTestHost.shows(area2, "新增提醒"));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theFinanceTabAppraisesTheStockAndTellsNoServerMessage() throws Exception {
		View page = openPage();
		// area 4's first tab, which asks the server before it is handed the page's stock
		View area4 = page.findViewById(R.id.viewpager4);
		// the P/E: the price over 4 x the quarters' mean EPS (8.675), 16.77 at the open (582), at the tick (a second
		// apart once the page subscribes the stock) that the server has played as the page asks
		java.util.List<String> ratios = java.util.stream.Stream.of(582, 583, 585, 584, 586, 581)
				.map(price -> String.format(java.util.Locale.US, "%.2f", price / 34.7)).collect(java.util.stream.Collectors.toList());
		waitOnClock(() -> ratios.stream().anyMatch(ratio -> FunctionTestHost.shows(area4, ratio)));
		assertEquals(true, ratios.stream().anyMatch(ratio -> FunctionTestHost.shows(area4, ratio)));
		assertEquals(0, org.robolectric.shadows.ShadowToast.shownToastCount());
		// on the area dragged up onto the screen, the figures by their titles (本益比 ...) over the appraisal (偏空, 總分, 偏多
		// and its rows); 財報 shows the newest quarter's figures, 排名 the ranked stocks under their column titles
		View finance = area4Shown(page, FinanceAnalysisFragment.class);
		assertEquals("[]", unreadable(finance).toString());
		finance.findViewById(1).performClick();
		waitOnClock(() -> FunctionTestHost.shows(finance.findViewById(IdRes.finance_listview), "2023Q4"));
		assertEquals("[]", unreadable(area4Shown(page, FinanceAnalysisFragment.class)).toString());
		// a finger dragged up either list, on the page's body at its end, brings its last row whole into the list: 財報's
		// 淨利率 (its rows from 營業利益 on stood below the list) and 排名's last ranked stock
		assertEquals(true, bringsItsLastRow(finance.findViewById(IdRes.finance_listview)));
		finance.findViewById(2).performClick();
		waitOnClock(() -> FunctionTestHost.shows(finance.findViewById(IdRes.type_listview), "1.Harbor Precision"));
		assertEquals("[]", unreadable(area4Shown(page, FinanceAnalysisFragment.class)).toString());
		assertEquals(true, bringsItsLastRow(finance.findViewById(IdRes.type_listview)));
	}

	/** Drags a finger up the list on its window, from its foot to the window's top, and tells whether its last row then stands whole in it. */
	private static boolean bringsItsLastRow(android.widget.ListView list) {
		int[] at = new int[2];
		list.getLocationInWindow(at);
		long time = android.os.SystemClock.uptimeMillis();
		for (int step = 0, action = android.view.MotionEvent.ACTION_DOWN; step <= 10; step++, action = step < 10 ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP)
			list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 100 * step, action, at[0] + list.getWidth() / 2f, (at[1] + list.getHeight() - 1) * (1 - step / 10f), 0));
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1 && last.getTop() >= 0 && last.getBottom() <= list.getHeight();
	}

	@Test
	public void leavingThePageWhileItsQuoteIsAskedForKeepsTheApp() throws Exception {
		controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		MyDrateto main = controller.get();
		server = FunctionTestHost.logInFromStart(main);
		STKItem item = new STKItem();
		item.code = "2330";
		item.marketType = "01";
		// the page is made and asks for its quote; back leaves it before the reply is handled (the reply waits for the
		// requests the server S has pending, which it looks up, until the page is left)
		StockDetailFragment page;
		synchronized (app.net.NetworkManager.getInstance().getSocket("S").pending) {
			FunctionTestHost.openStockPage(main, item);
			while (!(main.getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame) instanceof StockDetailFragment
					&& main.getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame).isResumed()))
				shadowOf(Looper.getMainLooper()).runOneTask();
			page = (StockDetailFragment) main.getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame);
			main.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the reply comes, and its loading notice goes
		FunctionTestHost.waitFor(() -> "Formosa Chips".equals(page.stockItems.get(0).name));
		FunctionTestHost.waitFor(() -> !main.isProgressDialogShowing());
		assertEquals(app.homepage.HomeEditMenu.class, main.getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame).getClass());
		// and the page left takes no pushes: the reply adds no push listener again
		java.lang.reflect.Field listener = StockDetailFragment.class.getDeclaredField("pushListener");
		listener.setAccessible(true);
		assertEquals(false, network.PushManager.getInstance().hasPushListener((app.net.PushListener) listener.get(page)));
	}

	/** Taps the right menu's row of the code, as the menu button opens it. */
	private void tapRightMenu(String code) {
		BaseFragment screen = (BaseFragment) controller.get().getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame);
		// the bar stays shown on the page, so its menu button can be tapped
		assertEquals(true, screen.getSupportActionBar().isShowing());
		screen.getSupportActionBar().getCustomView().findViewById(R.id.right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.ListView menu = controller.get().getDrawerController().findViewWithTag("ListView");
		for (int i = 0; i < menu.getCount(); i++) if (code.equals(menu.getItemAtPosition(i))) menu.performItemClick(menu.getChildAt(i), i, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theRightMenuOpensAnAreasTabsAndTheF10News() throws Exception {
		View page = openPage();
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(page.findViewById(R.id.viewpager2), "Formosa Chips reports quarterly revenue"));
		// the technical tab of area 1, over the areas, with the area's other tab beside it
		tapRightMenu("TechniqueDiagram");
		View content = page.findViewById(R.id.layout_content);
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(true, FunctionTestHost.shows(content, "走勢") && FunctionTestHost.shows(content, "技術"));
		StockDetailFragment screen = (StockDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame);
		StockDetailPagerFragment pages = (StockDetailPagerFragment) screen.getChildFragmentManager().findFragmentById(R.id.layout_content);
		assertEquals(1, ((androidx.viewpager.widget.ViewPager) ((android.view.ViewGroup) pages.requireView()).getChildAt(1)).getCurrentItem());
		// a page's double tap takes area 1 to that page and closes the pages
		pages.onActivityResult(100, 1, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, content.getVisibility());
		assertEquals(1, ((androidx.viewpager.widget.ViewPager) page.findViewById(R.id.viewpager1)).getCurrentItem());

		// the F10 news categories over the whole page, each listing its news
		tapRightMenu("FullOpen_F10");
		View full = page.findViewById(R.id.layout_full_content);
		assertEquals(View.VISIBLE, full.getVisibility());
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(full, "Harbor Precision opens a new plant"));
		assertEquals(true, FunctionTestHost.shows(full, "公司新聞"));
		assertEquals(true, FunctionTestHost.shows(full, "Harbor Precision opens a new plant"));
		// under the page's header, not over it
		assertEquals(true, full.getTop() >= page.findViewById(R.id.layout_top).getBottom());

		// 個股資訊 opens area 3's tabs over the page: their strip as high as area 3's on the page, each label whole and readable
		tapRightMenu("StockInfoMenu");
		View strip = ((android.view.ViewGroup) screen.getChildFragmentManager().findFragmentById(R.id.layout_content).requireView()).getChildAt(0);
		FunctionTestHost.waitFor(() -> strip.getHeight() > 0);
		assertEquals(page.findViewById(R.id.layout_tab_3).getHeight(), strip.getHeight());
		for (android.widget.TextView label : FunctionTestHost.views(strip, android.widget.TextView.class)) {
			float bottom = label.getTotalPaddingTop() + label.getLayout().getLineBaseline(0) + label.getPaint().descent();
			assertEquals(label.getText() + " ends at " + bottom + " of " + label.getHeight(), true, bottom <= label.getHeight() - label.getExtendedPaddingBottom() && FunctionTestHost.readable(label));
		}
	}

	@Test
	public void aNewsRowOpensTheItemsText() throws Exception {
		View page = openPage();
		View area2 = page.findViewById(R.id.viewpager2);
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(area2, "Formosa Chips reports quarterly revenue"));
		android.widget.ListView news = (android.widget.ListView) ((android.view.ViewGroup) area2).getChildAt(0);
		news.performItemClick(news.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		View item = controller.get().getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame).requireView();
		assertEquals(true, FunctionTestHost.shows(item, "Formosa Chips reports quarterly revenue"));
		// the replacement server's text of the item, asked for by its id (QS=STK)
		android.webkit.WebView text = item.findViewWithTag("Webview");
		FunctionTestHost.waitFor(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null
				&& shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Quarterly revenue rose"));
		assertEquals(true, shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Quarterly revenue rose against the quarter before."));
		// the item hides the bar; its back button goes back to the stock's page, with its bar
		assertEquals(false, controller.get().getSupportActionBar().isShowing());
		item.findViewWithTag("BtnBack").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StockDetailFragment.class, controller.get().getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame).getClass());
		assertEquals(true, controller.get().getSupportActionBar().isShowing());
	}

	@Test
	public void theTitleTapShowsTheWatchGroupsStocksCards() throws Exception {
		controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		MyDrateto main = controller.get();
		server = FunctionTestHost.logInFromStart(main);
		// the page of the watch list's first row, which pages through the group's two stocks
		app.customlist.CustomStockUtility.saveRaw(main, "1", "1:2330,2317@2:@3:@4:@5:@", app.customlist.CustomStockUtility.getStockData(main).i(false));
		app.customlist.CustomStockUtility.setStockData(null);
		app.ui.MenuClickHandler.handleMenuClick(main, "MENU_I3", "", main, null);
		// the list shows, then asks for its stocks' quotes 100 ms later
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(FunctionTestHost.screen(main).requireView(), "Formosa Chips"));
		((android.widget.ExpandableListView) FunctionTestHost.screen(main).requireView().findViewById(IdRes.expanablelistview)).getChildAt(0).performClick();
		FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) instanceof StockDetailFragment);
		View cards = FunctionTestHost.screen(main).requireView().findViewById(R.id.viewpager_list);
		assertEquals(View.GONE, cards.getVisibility());
		// the title tap shows the cards: the stock's price, change and range (which the server's pushes move)
		FunctionTestHost.waitFor(() -> "Formosa Chips".equals(((StockDetailFragment) FunctionTestHost.screen(main)).stockItems.get(0).name));
		main.getSupportActionBar().getCustomView().findViewById(R.id.text).performClick();
		FunctionTestHost.waitFor(() -> ((android.view.ViewGroup) cards).getChildCount() > 0);
		StringBuilder card = new StringBuilder();
		for (android.widget.TextView text : FunctionTestHost.views(((android.view.ViewGroup) cards).getChildAt(0), android.widget.TextView.class)) card.append(text.getText()).append(' ');
		assertEquals(card.toString(), true, card.toString().matches("58\\d\\.00 \\d\\.00 \\d\\.\\d\\d "));
		// the stocks' names and their cards under the bar, in the page's top area where the header stood
		View page = FunctionTestHost.screen(main).requireView(), names = page.findViewById(R.id.tabs_list), top = page.findViewById(R.id.layout_top);
		int[] bar = new int[2], at = new int[2], area = new int[2];
		main.getSupportActionBar().getCustomView().getLocationOnScreen(bar);
		names.getLocationOnScreen(at);
		top.getLocationOnScreen(area);
		assertEquals(true, names.getHeight() > 0 && at[1] >= bar[1] + main.getSupportActionBar().getCustomView().getHeight());
		assertEquals(true, cards.getHeight() > 0 && at[1] + names.getHeight() + cards.getHeight() <= area[1] + top.getHeight());
		// each name on screen, side by side; a tap on the second shows its stock's name in the title
		android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) names).getChildAt(0);
		for (int i = 0; i < 2; i++) assertEquals(true, strip.getChildAt(i).getWidth() > 0 && strip.getChildAt(i).getRight() <= names.getWidth());
		strip.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(((android.widget.TextView) strip.getChildAt(1)).getText(), ((android.widget.TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.text)).getText());
	}

	@Test
	public void theAddButtonOffersTheWatchGroups() throws Exception {
		View page = openPage();
		page.findViewById(R.id.layout_bottom_add).performClick();
		// the popup lays out its list of the user's groups
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(controller.get().getApplication()).getLatestPopupWindow();
		assertEquals(true, FunctionTestHost.shows(popup.getContentView(), "自選群組一"));
	}

	@Test
	public void aGroupPickedInTheAddPopupHoldsTheStock() throws Exception {
		View page = openPage();
		page.findViewById(R.id.layout_bottom_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.ListView groups = shadowOf(controller.get().getApplication()).getLatestPopupWindow().getContentView().findViewById(IdRes.listview);
		groups.getChildAt(0).performClick();
		// the replacement server keeps the groups and answers; the popup tells
		FunctionTestHost.waitFor(() -> "Formosa Chips 已加入自選群組一".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		assertEquals("Formosa Chips 已加入自選群組一", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("[2330]", java.util.Arrays.toString(app.customlist.CustomStockUtility.getGroupCodes(controller.get(), "1")));
	}
}
