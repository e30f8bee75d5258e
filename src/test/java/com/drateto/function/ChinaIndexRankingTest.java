package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavia.MyDrateto;
import com.drateto.variable.object.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.MenuClickHandler;

/** The China indices' page (陸股指數) of a user with real-time China quotes: its rankings of the indices' members. */
@RunWith(RobolectricTestRunner.class)
public class ChinaIndexRankingTest {
	private Process server;

	@After
	public void reset() {
		FunctionTestHost.endStart(server);
	}

	/** The row's four columns: the riser's name and change, the faller's name and change. */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder text = new StringBuilder();
		for (int id : new int[] {IdRes.left_name, IdRes.left_range, IdRes.right_name, IdRes.right_range})
			text.append(((TextView) row.findViewById(id)).getText()).append(' ');
		return text.toString().trim();
	}

	/** The list of the area's shown tab once it has count rows (up to 30 s). */
	private static ListView shownList(androidx.viewpager.widget.ViewPager pager, int count) throws InterruptedException {
		java.util.function.Supplier<View> tab = () -> ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		FunctionTestHost.waitFor(() -> tab.get() != null && ((ListView) tab.get().findViewById(IdRes.listview)).getCount() == count);
		return tab.get().findViewById(IdRes.listview);
	}

	@Test
	public void theIndexPageRanksTheMembersByTheDaysAndTheFiveMinutesChange() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		// the user signs in to trade, then logs in again by the menu's exit button: the login now names the user
		FunctionTestHost.signIn(main, "C323456789", "pass9012");
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
		MenuClickHandler.handleMenuClick(main, "BUTTOM_B1", "首頁", main, null);
		FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) instanceof app.homepage.HomeEditMenu);
		main.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_right).performClick();
		FunctionTestHost.waitFor(() -> "1".equals(AppConfig.ssIndex) && FunctionTestHost.screen(main) instanceof app.homepage.HomeEditMenu);
		MenuClickHandler.handleMenuClick(main, "C_MENU_1", "陸股指數", main, null);
		FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) instanceof StockDetailFragment);
		View page = FunctionTestHost.screen(main).requireView();
		androidx.viewpager.widget.ViewPager area3 = page.findViewById(R.id.viewpager3);
		// the day's change of the two indices' members (07 and 08): risers first on the left, fallers first on the right
		ListView day = shownList(area3, 4);
		assertEquals("Pearl Bay Shipping B 1.61% Southern Bright Foods -0.26%", row(day, 0));
		assertEquals("East River Power 0.35% Pearl Silk B 0.49%", row(day, 2));
		assertEquals("Southern Bright Foods -0.26% Pearl Bay Shipping B 1.61%", row(day, 3));
		// the last five minutes' change: none of them has traded since the open
		android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(R.id.tabs3)).getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) if (FunctionTestHost.shows(strip.getChildAt(i), "五分鐘漲跌")) strip.getChildAt(i).performClick();
		FunctionTestHost.waitFor(() -> area3.getCurrentItem() == 1);
		ListView fiveMinutes = shownList(area3, 4);
		assertEquals("East River Power 0.00% East River Power 0.00%", row(fiveMinutes, 0));
		assertEquals("Pearl Silk B 0.00% Pearl Silk B 0.00%", row(fiveMinutes, 3));
	}

	@Test
	public void aUserWithDelayedChinaQuotesIsToldTheRankingsServerIsNotConnected() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "C_MENU_1", "陸股指數", main, null);
		FunctionTestHost.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("未連線此報價伺服器"));
		assertEquals(true, org.robolectric.shadows.ShadowToast.showedToast("未連線此報價伺服器"));
	}
}
