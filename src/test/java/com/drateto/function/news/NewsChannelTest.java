package com.drateto.function.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drateto.function.FunctionTestHost.screen;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.drateto.function.FunctionTestHost;
import com.drateto.function.IdRes;
import com.dralavia.MyDrateto;
import com.dralavia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.ui.MenuClickHandler;

/** The news item opens the news channel's search: a keyword lists the news whose titles hold it, and a row opens the article. */
@RunWith(RobolectricTestRunner.class)
public class NewsChannelTest {

	@After
	public void closeQuoteServers() {
		FunctionTestHost.endStart(null);
	}

	/** Taps the row of a list on the pages that shows the text. */
	private static void tapRow(ViewGroup pages, String text) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			ViewGroup list = (ViewGroup) pages.getChildAt(i);
			for (int j = 0; j < list.getChildCount(); j++) if (FunctionTestHost.shows(list.getChildAt(j), text)) list.getChildAt(j).performClick();
		}
	}

	/** Opens from the news item's search for Chip the article of Formosa Chips' revenue, until it names its stocks; returns the search. */
	private static Fragment openArticle(MyDrateto main) throws Exception {
		return openArticle(main, "Chip", "Formosa Chips reports quarterly revenue", "Formosa Chips");
	}

	/** Opens from the news item's search for the word the article of the title, until it names the stock; returns the search. */
	private static Fragment openArticle(MyDrateto main, String word, String title, String stock) throws Exception {
		MenuClickHandler.handleMenuClick(main, "MENU_I7", "新聞", main, null);
		ShadowLooper.idleMainLooper();
		Fragment search = screen(main);
		assertTrue(String.valueOf(search), search instanceof NewsChannelFragment);
		((SearchView) search.requireView().findViewById(IdRes.search)).setQuery(word, true);
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(search.requireView(), title));
		tapRow(search.requireView().findViewById(IdRes.viewpager), title);
		ShadowLooper.idleMainLooper();
		Fragment article = screen(main);
		assertTrue(String.valueOf(article), article instanceof NewsDetailFragment);
		TextView related = article.requireView().findViewById(IdRes.text);
		FunctionTestHost.waitFor(() -> related.getText().toString().contains(stock));
		return search;
	}

	/** Whether the text's lines lie whole within its view and the screen's height, on the window it is drawn in (an activity's, a popup's). */
	private static boolean onScreen(TextView text) {
		int[] at = new int[2];
		text.getLocationOnScreen(at);
		int bottom = text.getTotalPaddingTop() + text.getLayout().getHeight();
		return text.isShown() && bottom <= text.getHeight() && at[1] >= 0 && at[1] + bottom <= text.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * An article that names six stocks shows each of its links on the 相關 line, its 更多功能 menu all four rows readable on the
	 * screen, and a linked stock's news page its A+ beside A-, which sets the text a step larger.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void anArticleShowsItsSixStocksItsMenuAndAStocksNewsPage() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			openArticle(main, "Rail", "Rail pact links ports and plants", "Harbour Light Holdings");
			TextView related = screen(main).requireView().findViewById(IdRes.text);
			assertEquals("相關：Formosa Chips，Harbor Precision，Taiwan 50 ETF，East River Power，Pearl Bay Shipping B，Harbour Light Holdings", related.getText().toString());
			// every line of the links within the view's height
			assertTrue(related.getLineCount() + " lines in " + related.getHeight(), related.getLayout().getHeight() + related.getTotalPaddingTop() <= related.getHeight());

			screen(main).requireView().findViewById(IdRes.more).performClick();
			ShadowLooper.idleMainLooper();
			ViewGroup rows = (ViewGroup) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
			java.util.List<TextView> items = FunctionTestHost.views(rows, TextView.class);
			assertEquals(4, items.size());
			assertEquals("取消", items.get(3).getText().toString());
			for (TextView item : items) assertTrue(item.getText() + "", onScreen(item) && FunctionTestHost.readsWhole(item));
			shadowOf(main.getApplication()).getLatestPopupWindow().dismiss();

			// the first link's menu, 個股資訊: the stock's page, whose news row opens the stock's news page
			firstLinkMenu(main).findViewById(R.id.button02).performClick();
			FunctionTestHost.waitFor(() -> screen(main) instanceof com.drateto.function.StockDetailFragment);
			View area2 = screen(main).requireView().findViewById(R.id.viewpager2);
			FunctionTestHost.waitFor(() -> FunctionTestHost.shows(area2, "Formosa Chips reports quarterly revenue"));
			android.widget.ListView news = (android.widget.ListView) ((ViewGroup) area2).getChildAt(0);
			news.performItemClick(news.getChildAt(0), 0, 0);
			FunctionTestHost.waitFor(() -> screen(main) instanceof com.drateto.function.StockNewsDetailFragment);
			View page = screen(main).requireView();
			ShadowLooper.idleMainLooper();
			TextView larger = page.findViewWithTag("BtnZoomUp");
			assertTrue(FunctionTestHost.readsWhole(larger) && FunctionTestHost.readsWhole((TextView) page.findViewWithTag("BtnZoomDown")));
			android.webkit.WebSettings text = ((android.webkit.WebView) page.findViewWithTag("Webview")).getSettings();
			int size = text.getDefaultFontSize();
			larger.performClick();
			assertEquals(size + 2, text.getDefaultFontSize());
		} finally {
			server.destroy();
		}
	}

	/** The article's 相關個股 lists the stocks it names with their quotes, under the time they were asked; a row opens the stock's page. */
	@Test
	public void theArticlesRelatedStocksShowTheirQuotes() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			openArticle(main);
			View article = screen(main).requireView();
			article.findViewById(IdRes.stock).performClick();
			RecyclerView stocks = article.findViewById(IdRes.recycler_view);
			FunctionTestHost.waitFor(() -> stocks.getChildCount() == 2);
			assertTrue(FunctionTestHost.shows(stocks.getChildAt(0), "相關個股報價"));
			assertTrue(((TextView) stocks.getChildAt(0).findViewById(IdRes.time)).getText().toString().matches("\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			View row = stocks.getChildAt(1);
			assertTrue(FunctionTestHost.shows(row, "Formosa Chips"));
			assertTrue(((TextView) row.findViewById(IdRes.price)).getText().toString().matches("\\d+\\.\\d+"));
			row.performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(String.valueOf(screen(main)), screen(main) instanceof com.drateto.function.StockDetailFragment);
			assertEquals("2330", ((com.drateto.variable.object.STKItem) screen(main).getArguments().getParcelableArrayList("ItemSet").get(0)).code);
		} finally {
			server.destroy();
		}
	}

	/** Opens the article of Formosa Chips' revenue and taps its first stock link; returns the link's menu. */
	private static android.app.Dialog openArticlesFirstLinkMenu(MyDrateto main) throws Exception {
		openArticle(main);
		return firstLinkMenu(main);
	}

	/** Taps the shown article's first stock link; returns the link's menu. */
	private static android.app.Dialog firstLinkMenu(MyDrateto main) throws Exception {
		TextView related = screen(main).requireView().findViewById(IdRes.text);
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		((android.text.Spanned) related.getText()).getSpans(0, related.length(), android.text.style.ClickableSpan.class)[0].onClick(related);
		FunctionTestHost.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the link menu's button of that name, and gives the page it opens, titled so, once its data is loaded. */
	private static String openLinksPage(MyDrateto main, int button, String name, Class<?> page) throws Exception {
		android.app.Dialog menu = openArticlesFirstLinkMenu(main);
		// the menu names its stock, readable on the menu's see-through grey
		TextView stock = menu.findViewById(R.id.text_warrant_name);
		assertTrue(stock.isShown() && "Formosa Chips".contentEquals(stock.getText()) && FunctionTestHost.readable(stock));
		// signed out of trading, it offers no 買進 or 賣出
		assertTrue(!menu.findViewById(R.id.title_button_buy).isShown() && !menu.findViewById(R.id.title_button_sell).isShown());
		View row = menu.findViewById(button);
		assertEquals(name, ((TextView) row).getText().toString());
		row.performClick();
		FunctionTestHost.waitFor(() -> page.isInstance(screen(main)));
		android.webkit.WebView web = screen(main).requireView().findViewById(R.id.webView);
		FunctionTestHost.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(FunctionTestHost.shows(main.getSupportActionBar().getCustomView(), name));
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** A stock link's menu (a name the article links) offers 趨勢分析, which opens the stock's trend analysis page. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aStockLinksTrendAnalysisOpensItsPage() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			String data = openLinksPage(main, R.id.button03, "趨勢分析", com.drateto.function.TrendAnalysisFrame.class);
			assertTrue(data, data.contains("<td>商品</td><td>Formosa Chips</td>"));
			assertTrue(data, data.matches("(?s).*<td>趨勢</td><td>(偏多|偏空|盤整)</td>.*"));
			// every field of the page is filled from the server's data
			assertTrue(data, !data.contains("--"));
		} finally {
			server.destroy();
		}
	}

	/** The link's menu's 財務分析 opens the stock's finance analysis page: its latest quarter's figures, P/E and yield. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aStockLinksFinanceAnalysisOpensItsPage() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			String data = openLinksPage(main, R.id.button04, "財務分析", com.drateto.function.FinanceAnalysisFrame.class);
			assertTrue(data, data.contains("<td>商品</td><td>Formosa Chips</td>"));
			assertTrue(data, data.contains("<td>季別</td><td>2023Q4</td>"));
			assertTrue(data, data.contains("<td>每股盈餘</td><td>9.21</td>"));
			assertTrue(data, data.contains("<td>毛利率</td><td>53.64\uff05</td>"));
			assertTrue(data, data.matches("(?s).*<td>本益比</td><td>\\d+\\.\\d\\d</td>.*"));
			assertTrue(data, !data.contains("--"));
		} finally {
			server.destroy();
		}
	}

	/** Signed in to trading, the link's menu offers 買進, which opens 證券下單 with the stock. */
	@Test
	public void aStockLinksBuyOpensTheStockOrderSignedIn() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			FunctionTestHost.signIn(main, "A123456789", "pass1234");
			View buy = openArticlesFirstLinkMenu(main).findViewById(R.id.title_button_buy);
			assertTrue(buy.isShown() && "買進".contentEquals(((TextView) buy).getText()));
			buy.performClick();
			FunctionTestHost.waitFor(() -> screen(main) instanceof order.SoOrderFragment);
			assertEquals("2330", FunctionTestHost.views(screen(main).requireView(), android.widget.EditText.class).get(0).getText().toString());
		} finally {
			server.destroy();
		}
	}

	@Test
	public void aKeywordListsItsNewsAndARowOpensTheArticle() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			Fragment search = openArticle(main);
			Fragment article = screen(main);
			View bar = main.getSupportActionBar().getCustomView();
			assertEquals("Formosa Chips reports quarterly revenue", ((TextView) bar.findViewById(IdRes.title)).getText().toString());
			// the stocks the article names, each a link to its page
			assertEquals("相關：Formosa Chips", ((TextView) article.requireView().findViewById(IdRes.text)).getText().toString());
			// 字級: its popup's larger text sets the article's zoom a step up
			bar.findViewById(IdRes.font).performClick();
			android.widget.PopupWindow font = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
			assertTrue(font.isShowing());
			font.getContentView().findViewById(IdRes.font_plus).performClick();
			assertEquals(115, ((android.webkit.WebView) article.requireView().findViewById(IdRes.webview)).getSettings().getTextZoom());
			font.dismiss();
			bar.findViewById(IdRes.previous).performClick();
			assertEquals("Chip makers lead the index higher", ((TextView) bar.findViewById(IdRes.title)).getText().toString());

			// back on the search, an empty box lists the keywords searched, and the hot keywords on a tap
			main.getSupportFragmentManager().popBackStackImmediate();
			SearchView box = search.requireView().findViewById(IdRes.search);
			box.setQuery("", false);
			ShadowLooper.idleMainLooper();
			assertTrue(FunctionTestHost.shows(search.requireView(), "Chip"));
			search.requireView().findViewById(IdRes.btn_switch_hot).performClick();
			FunctionTestHost.waitFor(() -> FunctionTestHost.shows(search.requireView(), "dividend"));

			// a video found opens the video page
			box.setQuery("Video", true);
			((TabLayout) search.requireView().findViewById(IdRes.tab)).getTabAt(1).select();
			ViewPager videoPages = search.requireView().findViewById(IdRes.viewpager);
			FunctionTestHost.waitFor(() -> FunctionTestHost.shows(videoPages, "Video: the week in the market"));
			tapRow(videoPages, "Video: the week in the market");
			ShadowLooper.idleMainLooper();
			assertTrue(String.valueOf(screen(main)), screen(main) instanceof VideoChannelDetailV2);
			View videoBar = main.getSupportActionBar().getCustomView();
			assertEquals("Video: the week in the market", ((TextView) videoBar.findViewById(R.id.action_bar_title)).getText().toString());
			videoBar.findViewById(R.id.action_bar_next_button).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("Video: chip stocks explained", ((TextView) videoBar.findViewById(R.id.action_bar_title)).getText().toString());
		} finally {
			server.destroy();
		}
	}
}
