package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drateto.function.FunctionTestHost.screen;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.drateto.function.mtksmart.SmartHomePageFragment;
import com.drateto.widget.SmartTabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.MenuClickHandler;

/** The cooperation area (MENU_I39), the decision menu (MENU_I15) with the smart-pick home, and the smart stock picker (MENU_I25), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MarketToolMenusTest {
	private Process server;

	@After
	public void reset() {
		FunctionTestHost.endStart(server);
	}

	private static boolean shows(MyDrateto main, String... texts) {
		for (String text : texts) if (!FunctionTestHost.shows(screen(main).requireView(), text)) return false;
		return true;
	}

	/** Waits until the smart-pick home's list lays out the rows, the first being the stock. */
	private static void waitForPicks(MyDrateto main, int rows, String first) throws InterruptedException {
		FunctionTestHost.waitFor(() -> screen(main) instanceof SmartHomePageFragment && shows(main, first)
				&& ((ListView) screen(main).requireView().findViewById(IdRes.smart_detail_listview)).getChildCount() == rows);
		ListView list = screen(main).requireView().findViewById(IdRes.smart_detail_listview);
		assertEquals(rows, list.getChildCount());
		assertTrue(first, FunctionTestHost.shows(list.getChildAt(0), first));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void thePartnersTheDecisionMenuAndTheSmartPicksShowTheirEntries() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);

		// the cooperation area: a partner opens its sub-menu, whose tab lists its entries
		MenuClickHandler.handleMenuClick(main, "MENU_I39", "", main, null);
		ListView partners = (ListView) screen(main).requireView();
		assertTrue(shows(main, "投顧合作"));
		partners.performItemClick(partners.getChildAt(0), 0, 0);
		assertTrue(screen(main) instanceof CooperationSubMenuFragment);
		assertTrue(shows(main, "研究報告", "產業週報", "個股報告"));
		// its entry opens the page of its address under its name
		ListView reports = FunctionTestHost.views(screen(main).requireView(), ListView.class).get(0);
		reports.performItemClick(reports.getChildAt(0), 0, 0);
		assertTrue(screen(main) instanceof WebViewFragment);
		android.widget.TextView title = main.getSupportActionBar().getCustomView().findViewWithTag("Text");
		assertTrue(title.isShown() && "產業週報".contentEquals(title.getText()) && FunctionTestHost.readable(title));
		assertEquals("about:blank", shadowOf(FunctionTestHost.views(screen(main).requireView(), WebView.class).get(0)).getLastLoadedUrl());
		// the bar's 返回, and the back key, go back to the list it came from
		Fragment list = screen(main).getParentFragmentManager().findFragmentByTag("CooperationAreaSubMenu");
		main.getSupportActionBar().getCustomView().findViewWithTag("BtnLeft").performClick();
		FunctionTestHost.waitFor(() -> screen(main) == list && shows(main, "產業週報"));
		reports = FunctionTestHost.views(screen(main).requireView(), ListView.class).get(0);
		reports.performItemClick(reports.getChildAt(1), 1, 1);
		assertTrue(screen(main) instanceof WebViewFragment);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		FunctionTestHost.waitFor(() -> screen(main) == list && shows(main, "個股報告"));
		assertTrue(String.valueOf(screen(main)), screen(main) == list);

		// the decision menu: its smart-pick item opens the smart-pick home, which lists each of a screening's stocks
		MenuClickHandler.handleMenuClick(main, "MENU_I15", "", main, null);
		GridView decisions = (GridView) screen(main).requireView();
		assertTrue(shows(main, "智慧選股", "選股條件"));
		decisions.performItemClick(decisions.getChildAt(0), 0, 0);
		waitForPicks(main, 2, "Taiwan 50 ETF");
		// its counts, the picks' and the dropped ones' (汰除1檔), read on their tabs
		for (int id : new int[] {IdRes.count_of_stocks, IdRes.count_of_delete_stocks}) {
			android.widget.TextView count = screen(main).requireView().findViewById(id);
			assertTrue(count.getText().toString(), FunctionTestHost.readsWhole(count));
		}
		// its page buttons show their words (上一頁, 下一頁), greyed on the one page
		for (int id : new int[] {IdRes.pre_content_page, IdRes.next_content_page})
			assertTrue(String.valueOf(id), WatchListTest.showsAWord(screen(main).requireView().findViewById(id).getBackground().getCurrent()));
		((SmartTabLayout) screen(main).requireView().findViewById(IdRes.tabs)).getTabAt(1).select();
		waitForPicks(main, 1, "Harbor Precision");

		// the smart stock picker: a tab's sub tabs, each listing its screenings
		MenuClickHandler.handleMenuClick(main, "MENU_I25", "", main, null);
		assertTrue(screen(main) instanceof SmartChooseStockFragment);
		assertTrue(shows(main, "技術面", "價格", "均線", "強勢突破", "跌深反彈"));
		View lines = screen(main).requireView().findViewWithTag("0=1");
		lines.performClick();
		assertTrue(shows(main, "均線多頭排列"));
		// a screening (強勢突破) opens its page under its name: the layout that the app ships, framing the server's table of the
		// stocks the screen holds
		screen(main).requireView().findViewWithTag("0=0").performClick();
		ListView screenings = screen(main).requireView().findViewWithTag("0=listView");
		screenings.performItemClick(screenings.getChildAt(0), 0, 0);
		assertTrue(screen(main) instanceof WebAfterViewV2);
		android.widget.TextView name = main.getSupportActionBar().getCustomView().findViewWithTag("Text");
		assertTrue(name.isShown() && "強勢突破".contentEquals(name.getText()) && FunctionTestHost.readable(name));
		WebView page = FunctionTestHost.views(screen(main).requireView(), WebView.class).get(0);
		FunctionTestHost.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("src=\"SmartTech.htm\""));
		String held = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(java.net.URI.create(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl + "SmartTech.htm"))), "UTF-8");
		assertTrue(held, held.contains("Formosa Chips") && held.contains("Taiwan 50 ETF") && !held.contains("Harbor Precision"));
	}
}
