package app.brokerage;

import static com.drateto.function.FunctionTestHost.screen;
import static com.drateto.function.StockDetailPageTest.unreadable;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavia.MyDrateto;
import com.drateto.function.FunctionTestHost;
import com.drateto.function.R;
import com.drateto.function.StockDetailFragment;
import com.drateto.function.WebAfterViewV2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** 個股資訊's 籌碼券商, 法人 and 持股信用 pages as a user sees them: each text of a page readable on the drawn window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChipPagesTest {
	private Process server;
	private ActivityController<MyDrateto> controller;
	private MyDrateto main;

	@After
	public void reset() {
		if (controller != null) controller.pause().stop().destroy();
		FunctionTestHost.endStart(server);
	}

	/** Logs in from the start and opens the stock's page and its right menu's 個股資訊. */
	private void openMenu(String stock) throws Exception {
		controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		main = controller.get();
		server = FunctionTestHost.logInToStockPage(main, stock);
		menu();
	}

	/** Opens the stock page's right menu's 個股資訊. */
	private void menu() throws Exception {
		main.getSupportActionBar().getCustomView().findViewById(R.id.right).performClick();
		ListView rightMenu = ((View) main.getDrawerController()).findViewWithTag("ListView");
		FunctionTestHost.waitFor(() -> rightMenu.getAdapter() != null && rightMenu.getAdapter().getCount() > 0);
		for (int i = 0; i < rightMenu.getAdapter().getCount(); i++)
			if ("StockInfoMenu".equals(rightMenu.getAdapter().getItem(i))) rightMenu.performItemClick(null, i, i);
	}

	/** Taps the tab's row on the information menu and waits for the text on its page; the page. */
	private View page(String tab, String row, String text) throws Exception {
		StockInfoPagesTest.tapRow(main, tab, row);
		FunctionTestHost.waitFor(() -> screen(main) instanceof WebAfterViewV2 && shown(screen(main).requireView(), text) != null);
		return screen(main).requireView();
	}

	/** The shown text view under the view whose text is the text. */
	private static TextView shown(View view, String text) {
		for (TextView found : FunctionTestHost.views(view, TextView.class)) if (found.isShown() && text.contentEquals(found.getText())) return found;
		return null;
	}

	/** Back to the stock's page. */
	private void back() throws InterruptedException {
		main.getOnBackPressedDispatcher().onBackPressed();
		FunctionTestHost.waitFor(() -> screen(main) instanceof StockDetailFragment && screen(main).getView() != null);
	}

	@Test
	public void theChipPagesShowTheirFiguresUnderTheirColumnTitles() throws Exception {
		openMenu("2330");
		// 券商進出: each broker's buying, selling, net buying and share beside its name, under 券商, 買進, 賣出, 買超, 比重
		View page = page("籌碼券商", "券商進出", "2100");
		assertEquals("[]", unreadable(page).toString());
		// 賣超券商 and at once back to 買超券商: the sellers' late reply is kept for 賣超券商, and 買超券商 still lists the buyers
		BrokerageBuySellFragment buySell = androidx.fragment.app.FragmentManager.findFragment(shown(page, "賣超券商"));
		shown(page, "賣超券商").performClick();
		shown(page, "買超券商").performClick();
		FunctionTestHost.waitFor(() -> buySell.yearDealer != null || shown(page, "Quiet River Main") != null);
		assertEquals(true, shown(page, "North Bridge Taipei") != null && shown(page, "Quiet River Main") == null);
		back();
		for (String[] row : new String[][] {{"權證券商", "1050"}, {"主力進出", "10日累計"}, {"籌碼分布", "18762000"}, {"支撐壓力", "前波高點"},
				{"籌碼分析", "主力買超"}, {"籌碼分析摘要", "主力買超"}}) {
			View shown = page("籌碼券商", row[0], row[1]);
			assertEquals(row[0], "[]", unreadable(shown).toString());
			if (row[1].equals("主力買超")) {
				// 券商分點's column sets, each a row of its titles readable on the popup, the chosen one's too
				shown.findViewById(R.id.list_title).performClick();
				android.widget.PopupWindow sets = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
				FunctionTestHost.waitFor(() -> shown(sets.getContentView(), "買筆數") != null);
				assertEquals(row[0], "[]", unreadable(sets.getContentView()).toString());
				sets.dismiss();
			}
			if (row[0].equals("籌碼分析")) {
				// 5日's volume, 127,575, whole on one line under its column's title
				shown.findViewById(R.id.spinner_item_text).performClick();
				android.widget.PopupWindow ranges = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
				FunctionTestHost.waitFor(() -> shown(ranges.getContentView(), "5日") != null);
				shown(ranges.getContentView(), "5日").performClick();
				FunctionTestHost.waitFor(() -> shown(shown, "127,575") != null);
				assertEquals(true, FunctionTestHost.readsWhole(shown(shown, "127,575")) && StockInfoPagesTest.under(shown(shown, "127,575"), shown(shown, "成交量")));
			}
			back();
		}
		// 權證券商摘要's sell tab lists the day's net sellers under its own name
		View dealers = page("籌碼券商", "權證券商摘要", "1050");
		assertEquals("[]", unreadable(dealers).toString());
		TextView sell = dealers.findViewById(R.id.sell_btn);
		assertEquals("賣超劵商", sell.getText().toString());
		sell.performClick();
		FunctionTestHost.waitFor(() -> shown(dealers, "-1400") != null);
		assertEquals("[]", unreadable(dealers).toString());
		back();
		// 券商進出摘要, and its 看更多's full page of 券商進出
		View summary = page("籌碼券商", "券商進出摘要", "2100");
		assertEquals("[]", unreadable(summary).toString());
		View more = shown(summary, "看更多");
		while (!more.hasOnClickListeners()) more = (View) more.getParent();
		more.performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof BrokersEntryExitFragment && shown(screen(main).requireView(), "2100") != null);
		assertEquals("[]", unreadable(screen(main).requireView()).toString());
		// 2317, which has no brokers' buying and selling: 查無資料 in their place
		com.drateto.variable.object.STKItem other = new com.drateto.variable.object.STKItem();
		other.code = "2317";
		other.marketType = "01";
		FunctionTestHost.openStockPage(main, other);
		FunctionTestHost.waitFor(() -> screen(main) instanceof StockDetailFragment && screen(main).getView() != null);
		menu();
		assertEquals("[]", unreadable(page("籌碼券商", "券商進出", "查無資料")).toString());
	}

	@Test
	public void theInstitutionsAndHoldingsPagesShowTheirFiguresUnderTheirColumnTitles() throws Exception {
		openMenu("2330");
		for (String[] row : new String[][] {{"法人", "法人買賣", "5970"}, {"法人", "法人買賣摘要", "5970"}, {"持股信用", "集保庫存", "18250"}, {"持股信用", "董監質設", "C. Wu"}, {"持股信用", "持股轉讓", "D. Huang"},
				{"持股信用", "權證價格", "583.00"}}) {
			assertEquals(row[1], "[]", unreadable(page(row[0], row[1], row[2])).toString());
			back();
		}
		// 董監持股, and its 持股張數's choices: 關係人設質比例 whole on the popup and over its column once chosen
		View directors = page("持股信用", "董監持股", "1653868");
		assertEquals("[]", unreadable(directors).toString());
		directors.findViewById(R.id.quarter_item).performClick();
		android.widget.PopupWindow groups = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
		FunctionTestHost.waitFor(() -> shown(groups.getContentView(), "關係人設質比例") != null);
		assertEquals("[]", unreadable(groups.getContentView()).toString());
		View related = shown(groups.getContentView(), "關係人設質比例");
		while (!related.hasOnClickListeners()) related = (View) related.getParent();
		related.performClick();
		FunctionTestHost.waitFor(() -> shown(directors, "關係人設質比例") != null);
		assertEquals("[]", unreadable(directors).toString());
		back();
		// 經營能力's 變現率 after 週轉率: its legend's titles at their 12 dp, whole and readable
		View capacity = page("財報", "經營能力", "季/%");
		capacity.findViewById(R.id.the_year).performClick();
		FunctionTestHost.waitFor(() -> shown(capacity, "存貨") != null);
		capacity.findViewById(R.id.the_cash).performClick();
		FunctionTestHost.waitFor(() -> shown(capacity, "平均售貨天數") != null);
		View legend = capacity.findViewById(R.id.four_season_title_layout);
		assertEquals("[]", unreadable(legend).toString());
		for (String title : new String[] {"平均收現天數", "平均售貨天數"}) assertEquals(title, 24, shown(legend, title).getTextSize(), 1);
		back();
		// 股權分散's 明細, and its 統計圖 (the chart)
		View holders = page("持股信用", "股權分散", "151230");
		assertEquals("[]", unreadable(holders).toString());
		// each row's share to two decimals: 0.97% as the server gives it, its one-decimal 0.5% as 0.50%
		assertEquals(true, shown(holders, "0.97%") != null && shown(holders, "0.50%") != null);
		shown(holders, "統計圖").performClick();
		FunctionTestHost.waitFor(() -> holders.findViewById(R.id.statistics_layout).isShown());
		assertEquals("[]", unreadable(holders).toString());
		back();
		// 融資融券 in its three modes (進出, 資券餘額, 券資比): the day's figures beside its date
		View page = page("持股信用", "融資融券", "1250");
		String[][] modes = {{"進出", "1250"}, {"資券餘額", "12"}, {"券資比", "840"}};
		for (String[] mode : modes) {
			shown(page, mode[0]).performClick();
			FunctionTestHost.waitFor(() -> shown(page, mode[1]) != null);
			assertEquals(mode[0], "[]", unreadable(page).toString());
		}
	}
}
