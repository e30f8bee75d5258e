/*
 * Drives the main activity's menu dispatch under Robolectric. Each test builds and shows
 * MyDrateto, hands an item code to MenuClickHandler.handleMenuClick, idles the main looper, and
 * checks which fragment now fills content_frame and what it shows. Tests that need the login call
 * FunctionTestHost.logInFromStart and destroy the Process it returns in a finally block.
 * openFromMenu is the shared path for codes that need no login, and assertNamedOnTheBar reads the
 * action bar's custom title view.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.CooperationAreaFragment;
import com.drateto.function.FinanceListManagerFragment;
import com.drateto.function.FinanceToolsMenuFragment;
import com.drateto.function.FunctionTestHost;
import com.drateto.function.FutureFrameMenuFragment;
import com.drateto.function.IdRes;
import com.drateto.function.NewsMenuFragment;
import com.drateto.function.OptionFrameListFragment;
import com.drateto.function.WebViewFragment;
import com.drateto.trade.account.SecuritiesManageFragment;
import com.dralavia.MyDrateto;
import com.dralavia.R;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.ui.MenuClickHandler;
import feature.ChannelFragment;

/** The trade menu, which the main activity registers: a menu item's event reaches its screen through the app's dispatch. */
@RunWith(RobolectricTestRunner.class)
public class MenuActionHandlerTest {

	@After
	public void reset() {
		// Null is passed because the tests here keep their own Process and destroy it themselves.
		FunctionTestHost.endStart(null);
	}

	@Test
	public void aChannelItemOpensTheChannelScreen() {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		// Idling before the click lets the work that setup queued on the main looper run, so the
		// click reaches a settled activity.
		ShadowLooper.idleMainLooper();
		MenuClickHandler.handleMenuClick(main, "MENU_CHANNEL_NEWS", "Channel", main, null);
		// The second idle runs what the click queued before the fragment is looked up.
		ShadowLooper.idleMainLooper();
		Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(String.valueOf(screen), screen instanceof ChannelFragment);
		// The display name passed as the third argument arrives as the screen's "name" argument.
		assertEquals("Channel", screen.getArguments().getString("name"));
	}

	@Test
	public void aFirmCheckedInTheSecuritiesManagerBecomesAnOftenUsedOne() {
		// MENU_I28 needs no login, so openFromMenu's plain path is enough.
		Fragment screen = openFromMenu("MENU_I28");
		assertTrue(String.valueOf(screen), screen instanceof SecuritiesManageFragment);

		// Row 0 is built straight from the adapter rather than taken from the laid-out list.
		ListView firms = screen.requireView().findViewById(IdRes.SERVICE_LIST);
		View firm = firms.getAdapter().getView(0, null, firms);
		assertEquals("示範證券", ((TextView) firm.findViewById(IdRes.securitiesName)).getText().toString());
		((CheckBox) firm.findViewById(IdRes.securitiesCheck)).setChecked(true);
		// The often-used count in the header changes right after the check, with no looper idle,
		// and reads (1) for the one firm checked.
		assertEquals("常用券商(1)", ((TextView) screen.requireView().findViewById(IdRes.OFTEN_TEXT)).getText().toString());
	}

	@Test
	public void theWatchListItemOpensTheGroupTheLoginChose() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		// The Process is destroyed in finally, so a failed assertion does not leave it running.
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			// An empty display name is passed; only the item code and the login decide the screen.
			MenuClickHandler.handleMenuClick(main, "MENU_I3", "", main, null);
			ShadowLooper.idleMainLooper();
			Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertTrue(String.valueOf(screen), screen instanceof FinanceListManagerFragment);
		} finally {
			server.destroy();
		}
	}

	/** The screen the main activity shows after its menu hands on the item's code. */
	private static Fragment openFromMenu(String code) {
		// Each call builds a new activity, so a test that opens two items in turn, such as futures
		// then options, gets two separate activities.
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		ShadowLooper.idleMainLooper();
		MenuClickHandler.handleMenuClick(main, code, "", main, null);
		ShadowLooper.idleMainLooper();
		// Returns whatever occupies content_frame, or null. Callers pass it to String.valueOf in
		// their messages, so a null prints instead of throwing.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void theMarketInfoNewsRowShowsTheNewsCategories() {
		Fragment info = openFromMenu("MENU_I9");
		((ListView) info.requireView()).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// The fragment is looked up through the info fragment's parent manager, which is the
		// manager that holds content_frame.
		Fragment screen = info.getParentFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(String.valueOf(screen), screen instanceof NewsMenuFragment);
		// the menu layout's search, paging and list views stay hidden, so the grid has room for each category
		assertTrue(FunctionTestHost.shows(screen.requireView(), "公司新聞"));
	}

	@Test
	public void theExitItemAsksWithButtonsThatShow() {
		openFromMenu("MENU_I14");
		// The exit item shows a dialog rather than a screen, so the dialog Robolectric recorded
		// last is inspected.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(FunctionTestHost.shows(dialog.getWindow().getDecorView(), "請確定是否離開程式?"));
		// the app's dialog layout leaves room for its buttons, each as wide as its text
		for (int id : new int[] {IdRes.dialog_button_confirm, IdRes.dialog_button_cancel}) {
			TextView button = dialog.findViewById(id);
			// A positive height means the button was laid out, and a width no smaller than its
			// measured label means the label is not narrowed.
			assertTrue(button.getHeight() > 0 && button.getWidth() >= button.getPaint().measureText(button.getText().toString()));
		}
	}

	@Test
	public void theFinanceToolsItemOpensTheToolsMenu() {
		Fragment screen = openFromMenu("MENU_I22");
		assertTrue(String.valueOf(screen), screen instanceof FinanceToolsMenuFragment);
	}

	@Test
	public void anOrderItemWithoutAStockAccountSaysSo() {
		Fragment screen = openFromMenu("SO_Order");
		// Without a stock account the order item ends on the risk agreement screen with a dialog
		// showing over it.
		assertTrue(String.valueOf(screen), screen instanceof com.dralavia.TradeRiskAgreementFragment);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theFuturesAndOptionsItemsOpenTheirMenus() {
		Fragment futures = openFromMenu("MENU_I4");
		assertTrue(String.valueOf(futures), futures instanceof FutureFrameMenuFragment);
		// the categories of the tab files, by tab
		ViewPager tabs = futures.requireView().findViewById(IdRes.viewpager);
		// Page 1 is the second tab of the futures pager.
		assertEquals("股票期貨", tabs.getAdapter().getPageTitle(1));
		Fragment options = openFromMenu("MENU_I5");
		assertTrue(String.valueOf(options), options instanceof OptionFrameListFragment);
		tabs = options.requireView().findViewById(IdRes.viewpager);
		assertEquals("指數選擇權", tabs.getAdapter().getPageTitle(0));
		// The pager's first child is cast to the first tab's ListView, and its first item is
		// compared with the expected entry.
		assertEquals("台指選擇權", ((ListView) tabs.getChildAt(0)).getItemAtPosition(0));
	}

	@Test
	public void theCooperationAreaItemOpensTheAreaMenu() {
		Fragment screen = openFromMenu("MENU_I39");
		assertTrue(String.valueOf(screen), screen instanceof CooperationAreaFragment);
	}

	@Test
	public void anOverseasFuturesItemWithoutAnOverseasAccountSaysSo() {
		Fragment screen = openFromMenu("MENU_I201");
		assertTrue(String.valueOf(screen), screen instanceof com.dralavia.TradeRiskAgreementFragment);
		// The refusal comes as a toast, read back through ShadowToast.
		assertEquals("您尚無海外期貨帳戶，無法使用此功能", ShadowToast.getTextOfLatestToast());
	}

	/** The items of a settings file's menu that open a web page in the app: each shows the page under its title on the bar, and back returns to the menu. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aWebPageItemShowsThePageUnderItsTitleAndBackReturnsToTheMenu() throws Exception {
		// Properties keeps the last value of a repeated key, so the appended MENU_Code and
		// MENU_Name lines must carry the shipped lists plus the two new entries. With only the new
		// entries, the menu would lose every other item.
		java.util.Properties shipped = app.util.ConfigLoader.getProperties(org.robolectric.RuntimeEnvironment.getApplication());
		String settings = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/config.properties")), "UTF-8")
				+ "\nMENU_Code=" + shipped.getProperty("MENU_Code") + ",MENU_INTERNAL_WEBVIEW_1,MENU_OPEN_WEBVIEW_1"
				+ "\nMENU_Name=" + shipped.getProperty("MENU_Name") + ",網頁一,網頁二"
				+ "\nMENU_INTERNAL_WEBVIEW_1_TITLE=網頁一\nMENU_INTERNAL_WEBVIEW_1_URI=about:blank\nMENU_OPEN_WEBVIEW_1_URI=about:blank\n";
		// The file goes into the app's files dir, and ConfigLoader is reset before the activity is
		// built, so the activity starts after the reset.
		java.nio.file.Files.write(new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "config.properties").toPath(), settings.getBytes("UTF-8"));
		app.util.ConfigLoader.reset();
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			Fragment menu = FunctionTestHost.screen(main);
			for (String item : new String[] {"網頁一", "網頁二"}) {
				RecyclerView grid = FunctionTestHost.views(menu.requireView(), RecyclerView.class).get(0);
				// The new items are last in MENU_Code, so the grid scrolls to its last position to
				// bind their views.
				grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
				ShadowLooper.idleMainLooper();
				// Only shown text views match, so views the grid keeps for rows off screen are
				// skipped.
				View tapped = FunctionTestHost.views(grid, TextView.class).stream().filter(text -> text.isShown() && item.contentEquals(text.getText())).findFirst().get();
				while (tapped.getParent() != grid) tapped = (View) tapped.getParent();
				// The walk up to the grid's direct child clicks the whole row view rather than the
				// label inside it.
				tapped.performClick();
				// Polls for the web screen instead of idling once.
				FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) instanceof WebViewFragment);
				TextView title = main.getSupportActionBar().getCustomView().findViewWithTag("Text");
				// The item's name is the failure message, so a failure names which of the two
				// pages broke.
				assertTrue(item, title.isShown() && item.contentEquals(title.getText()) && FunctionTestHost.readable(title));
				WebView page = FunctionTestHost.views(FunctionTestHost.screen(main).requireView(), WebView.class).get(0);
				// Both added items point at about:blank, so the same URL is expected for each.
				assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
				// the bar's 返回
				main.getSupportActionBar().getCustomView().findViewWithTag("BtnLeft").performClick();
				// The menu must come back as the same fragment instance, compared by identity.
				FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) == menu);
				assertTrue(item, FunctionTestHost.screen(main) == menu && menu.requireView().isShown());
			}
		} finally {
			server.destroy();
			// Reset again after the test, once the Process is destroyed.
			app.util.ConfigLoader.reset();
		}
	}

	/** The trade screens that a signed-in user opens name themselves, whole, on the app's dark bar: an order form as the order menu names it, and the accounts. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theOrderFormAndTheAccountsShowTheirNamesOnTheBar() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			// Signs in to trade, so the order choices open forms instead of the sign-in.
			FunctionTestHost.signIn(main, "A123456789", "pass1234");
			MenuClickHandler.handleMenuClick(main, "MENU_I10", "", main, null);
			ShadowLooper.idleMainLooper();
			// The order item opens a dialog of choices. The loop below scans the adapter for 期貨下單
			// and throws once it runs past the end if that entry is missing.
			ListView choices = FunctionTestHost.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
			int position = 0;
			while (!"期貨下單".equals(choices.getAdapter().getItem(position))) position++;
			choices.performItemClick(null, position, position);
			assertNamedOnTheBar(main, "期貨下單");
			// Opened straight from the futures form, without going back to the menu first.
			MenuClickHandler.handleMenuClick(main, "MENU_I11", "", main, null);
			assertNamedOnTheBar(main, "帳務查詢");
		} finally {
			server.destroy();
		}
	}

	private static void assertNamedOnTheBar(MyDrateto main, String name) {
		// Idles first so the title from the last click is in place before it is read;
		// FunctionTestHost.readsWhole(title) must also hold.
		ShadowLooper.idleMainLooper();
		TextView title = main.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_title);
		assertEquals(name, title.getText().toString());
		assertTrue(name, FunctionTestHost.readsWhole(title));
	}
}
