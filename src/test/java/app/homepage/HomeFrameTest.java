/*
 * Drives the app's main activity under Robolectric through a login and then through the home menu
 * and the screens it opens, asserting on what is shown, laid out and read. Most tests start the
 * activity, log in through FunctionTestHost.logInFromStart and keep the returned process in server
 * so that reset can end it after each test. The helpers find views by their text, scroll to and
 * tap menu items, tap list rows and dispatch synthetic touches. Taps are followed by idling the
 * main looper so that posted work runs before the checks. Tests marked with native graphics mode
 * render real pixels, which the colour samples depend on.
 */
package app.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drateto.function.FunctionTestHost.screen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.function.FunctionTestHost;
import com.drateto.function.NewsMenuFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.util.ConfigLoader;

/** The home frame from the app's start: the main menu, its action bar and what its items open. */
@RunWith(RobolectricTestRunner.class)
public class HomeFrameTest {
	/**
	 * Set by logInFromStart. It stays null in the one test that does not log in, and reset passes
	 * it to endStart either way.
	 */
	private Process server;

	@After
	public void reset() {
		// Runs after every test, failed ones included, so whatever the login started is ended
		// before the next test begins.
		FunctionTestHost.endStart(server);
	}

	/** The shown text view under the view with the text. */
	static TextView find(View view, String text) {
		// The search is depth-first and pre-order: a matching TextView wins before its children
		// are looked at, and the first match in child order is returned. Views hidden themselves
		// or under a hidden ancestor never match, because isShown checks the whole parent chain.
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		// Null when no shown TextView under the view holds exactly this text. Callers that use the
		// result directly then fail with a NullPointerException.
		return null;
	}

	/** Taps the main menu's item of the name, scrolled into view, as a user does. */
	static void tapMenuItem(MyDrateto main, String name) {
		// The menu fragment's root is expected to hold the grid as its first child.
		RecyclerView grid = (RecyclerView) ((ViewGroup) screen(main).requireView()).getChildAt(0);
		// The helper relies on MENU_Name listing the names in the grid's item order, which is what
		// lets indexOf turn a name into a position.
		List<String> names = Arrays.asList(ConfigLoader.getProperties(main).getProperty("MENU_Name").split(","));
		// the grid's first row is its header
		grid.scrollToPosition(names.indexOf(name) + 1);
		// Idling lets the RecyclerView lay out the row it scrolled to before the search. An
		// unknown name gives indexOf -1, so the scroll goes to position 0.
		ShadowLooper.idleMainLooper();
		View item = find(grid, name);
		while (item.getParent() != grid) item = (View) item.getParent();
		// The walk up stops at the grid's direct child, so the click lands on the row view the
		// adapter made and not on its inner label.
		item.performClick();
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theMenuShowsItsBarAndOffersEachItemThatOpensAScreen() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);

		View bar = main.getSupportActionBar().getCustomView();
		assertTrue(bar.isShown() && bar.getHeight() > 0);
		assertTrue(find(bar, "Drateto").getWidth() > 0);
		// readable is a FunctionTestHost check applied to the label found on the bar.
		assertTrue(find(bar, "自訂首頁").getWidth() > 0 && FunctionTestHost.readable(find(bar, "自訂首頁")));

		// MENU_Code is split on commas. Each expected code must appear in it, and the assertion
		// message names the code that is missing.
		List<String> codes = Arrays.asList(ConfigLoader.getProperties(main).getProperty("MENU_Code").split(","));
		for (String code : "MENU_I11,MENU_I15,MENU_I18,MENU_I19,MENU_I22,MENU_I25,MENU_I26,MENU_I28,MENU_I29,MENU_I30,MENU_I38,MENU_I39,MENU_I41,MENU_I87,MENU_I201,MENU_I202,MENU_I203,MENU_I204,MENU_I206,C_MENU_1,C_MENU_2,C_MENU_3,C_MENU_4,C_MENU_5,MENU_VOTE,MENU_STOCKSAVINGS".split(","))
			assertTrue(code, codes.contains(code));

		// the China message menu lists its news categories
		tapMenuItem(main, "陸股消息");
		// The news menu is polled for with waitFor instead of being checked right after the tap.
		FunctionTestHost.waitFor(() -> screen(main) instanceof NewsMenuFragment);
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "公司消息"));
		// The bar title must switch to the tapped item's name.
		assertEquals("陸股消息", ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString());

		// the stock-savings item opens its web page's dialog under the item's name
		main.getOnBackPressedDispatcher().onBackPressed();
		tapMenuItem(main, "存股專區");
		// getLatestDialog returns the most recently shown dialog, so the idle first lets the
		// item's dialog appear.
		ShadowLooper.idleMainLooper();
		assertTrue(FunctionTestHost.shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "存股專區"));
	}

	/** Taps the shown row with the text in the current screen's list. */
	static void tapRow(MyDrateto main, String text) {
		// Idling first lets the previous screen change finish, so the search sees the current
		// screen.
		ShadowLooper.idleMainLooper();
		// The whole window is searched, so the first shown match anywhere in it is taken, not only
		// a match in the list.
		View row = find(main.getWindow().getDecorView(), text);
		while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
		// performItemClick with the row's position fires the list's item-click listener as a tap
		// would, passing 0 as the row id.
		list.performItemClick(row, list.getPositionForView(row), 0);
		ShadowLooper.idleMainLooper();
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theSystemInfoMenuShowsTheDevicesIdAndNetworkAndThePatents() throws Exception {
		// the device's own id
		android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		// ANDROID_ID was written to the secure settings before the activity was built, so the
		// login reads that value.
		server = FunctionTestHost.logInFromStart(main);
		// the first login tells once which id stands for the device
		assertTrue(FunctionTestHost.shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				"無法取得手機序號(IMEI)，本裝置將以識別碼 9774d56d682e549c 登入。"));

		tapMenuItem(main, "系統資訊");
		tapRow(main, "版本資訊");
		// The version page must show the same identifier the login announced.
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "裝置識別碼：9774d56d682e549c"));
		// the login's network
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "網路類型：WIFI"));
		// popBackStackImmediate returns to the system-info list synchronously, so the next tapRow
		// finds that list's rows.
		main.getSupportFragmentManager().popBackStackImmediate();

		tapRow(main, "專利資訊");
		assertTrue(FunctionTestHost.readsWhole(find(screen(main).requireView(), "示範專利：行動裝置之報價顯示方法")));
		assertEquals("專利資訊", ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString());
	}

	@Test
	public void aLoginWithNoQuoteServerEndsInTheTimeoutNotice() throws Exception {
		// There is no logInFromStart here, so server stays null for reset.
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		ShadowLooper.idleMainLooper();
		// button01 on the first screen leads to the screen kept below as charge.
		screen(main).requireView().findViewById(R.id.button01).performClick();
		ShadowLooper.idleMainLooper();
		// The fragment is held now because its ok button is clicked after the network is rewired,
		// whatever screen is current by then.
		Fragment charge = screen(main);
		FunctionTestHost.prepareLogin(main);
		// the quote server's address, where nothing listens
		int port;
		// Binding port 0 lets the system pick a free port. try-with-resources closes the socket at
		// once, so nothing listens there when the login connects.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		app.net.NetworkManager net = app.net.NetworkManager.getInstance();
		// The S entry and the whole IP map are replaced, so connect can only target the closed
		// local port.
		net.removeServer("S");
		net.setServerIpMap(new java.util.Hashtable<>());
		net.addServerIp("S", "127.0.0.1:" + port);
		net.connect("S");

		charge.requireView().findViewById(com.drateto.function.IdRes.ok).performClick();
		ShadowLooper.idleMainLooper();
		// This advances the main looper's clock by thirty seconds and runs tasks due in that span,
		// without waiting in real time.
		ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
		View notice = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(FunctionTestHost.shows(notice, "連線逾時，無法登入報價主機，請確認網路後再試。"));
		assertTrue(FunctionTestHost.shows(notice, "離開程式"));
	}

	/** Sends a touch at the point of the view, in its window's coordinates, to the window's root. */
	private static void touch(View view, int action, float dy) {
		// getLocationInWindow gives the view's top-left corner in window coordinates.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The event aims at the view's centre moved dy pixels down. For a view 100 high at y 40, a
		// dy of 30 gives y 40 + 50 + 30 = 120. Both downTime and metaState are 0.
		android.view.MotionEvent event = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action,
				at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f + dy, 0);
		// Dispatching from the root view lets normal touch routing choose the target, so parents
		// that intercept touches see the gesture.
		view.getRootView().dispatchTouchEvent(event);
		// recycle returns the event to the pool, so it must not be used afterwards.
		event.recycle();
		ShadowLooper.idleMainLooper();
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theEditorsNewOrderShowsInThe2x6Menu() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		// the tiles' icons, which the login downloads
		FunctionTestHost.waitFor(() -> java.util.stream.Stream.of("MENU_I2", "MENU_I3", "SO_Order", "ODDLOT_ORDER").allMatch(code -> hasIcon(main, code)));
		View bar = main.getSupportActionBar().getCustomView();
		find(bar, "自訂首頁").performClick();
		ShadowLooper.idleMainLooper();
		// the first visit's hint, its bar's title and button read on the bar, the button closes it
		TextView confirm = find(main.getSupportActionBar().getCustomView(), "確定");
		assertTrue(FunctionTestHost.readsWhole(confirm) && FunctionTestHost.readable(find(main.getSupportActionBar().getCustomView(), "自訂首頁")));
		confirm.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen(main) instanceof TwoBySixMenuFragment);
		assertTrue(find(screen(main).requireView(), "證券下單").getHeight() > 0);
		// the 2x6 menu's bar: its title and its two buttons read, the buttons apart, the bar between them
		bar = main.getSupportActionBar().getCustomView();
		TextView home = find(bar, "基本首頁"), edit = find(bar, "編輯");
		assertTrue(FunctionTestHost.readable(find(bar, "Drateto")) && FunctionTestHost.readsWhole(home) && FunctionTestHost.readsWhole(edit));
		// shownAt returns the colour drawn at a point relative to the view. The pixel one step
		// left of the edit button and the one just inside it must differ, so the button stands out
		// from the bar.
		assertTrue(FunctionTestHost.shownAt(edit, -1, edit.getHeight() / 2) != FunctionTestHost.shownAt(edit, 1, edit.getHeight() / 2));
		assertTilesShowTheirIcons(screen(main).requireView(), "證券下單", "零股下單");
		// a long press on a tile: its chooser's rows read, below the bar
		tile(screen(main).requireView(), "證券下單").performLongClick();
		ShadowLooper.idleMainLooper();
		android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The chooser's first ListView holds its choices.
		android.widget.ListView choices = FunctionTestHost.views(chooser.getWindow().getDecorView(), android.widget.ListView.class).get(0);
		int[] at = new int[2], barAt = new int[2];
		choices.getLocationOnScreen(at);
		bar.getLocationOnScreen(barAt);
		// Screen coordinates put the list and the bar in one frame. The list's top must be at or
		// below the bar's bottom edge; for example, a bar at y 50 with a height of 120 needs at[1]
		// >= 170.
		assertTrue(at[1] >= barAt[1] + bar.getHeight());
		for (int i = 0; i < choices.getChildCount(); i++) assertTrue(FunctionTestHost.readsWhole(choices.getChildAt(i).findViewById(R.id.textview_item)));
		// Dismissed so the next tap reaches the activity and not the chooser.
		chooser.dismiss();

		find(main.getSupportActionBar().getCustomView(), "編輯").performClick();
		ShadowLooper.idleMainLooper();
		// drags 證券下單 by its handle below 零股下單
		View first = (View) find(screen(main).requireView(), "證券下單").getParent();
		// The drag starts from the row's R.id.image view, used as its handle.
		View handle = first.findViewById(R.id.image);
		touch(handle, android.view.MotionEvent.ACTION_DOWN, 0);
		// Each of the ten moves goes 0.15 of a row height further than the last, ending 1.5 rows
		// below the start, where the up event also lands.
		for (int step = 1; step <= 10; step++) touch(handle, android.view.MotionEvent.ACTION_MOVE, step * first.getHeight() * 0.15f);
		touch(handle, android.view.MotionEvent.ACTION_UP, 1.5f * first.getHeight());
		// Runs looper tasks due within one second, so work scheduled after the drop finishes
		// before 確定 is tapped.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		find(main.getSupportActionBar().getCustomView(), "確定").performClick();
		ShadowLooper.idleMainLooper();

		// The ViewPager's first child is taken as the page's RecyclerView. Because child 0 is the
		// header, child 1 is the first tile.
		RecyclerView page = (RecyclerView) ((androidx.viewpager.widget.ViewPager) screen(main).requireView().findViewById(R.id.viewpager)).getChildAt(0);
		// the page's first row is its header; 證券下單 moved down the page
		assertEquals("零股下單", ((TextView) page.getChildAt(1).findViewById(R.id.menu_tv)).getText().toString());
		// The moved tile must still be on the page.
		assertTrue(find(page, "證券下單") != null);

		// 基本首頁: the main menu's tiles show their icons
		find(main.getSupportActionBar().getCustomView(), "基本首頁").performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen(main) instanceof HomeEditMenu);
		assertTilesShowTheirIcons(screen(main).requireView(), "類股報價", "自選報價");
	}

	@Test
	public void the2x6MenuOpensAndEditsInQacMode() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		// The change is made on the object getProperties returns. The finally block removes it
		// again whatever the outcome, so later tests read the property unset.
		ConfigLoader.getProperties(main).setProperty("QAC_Enable", "Y");
		try {
			find(main.getSupportActionBar().getCustomView(), "自訂首頁").performClick();
			ShadowLooper.idleMainLooper();
			find(main.getSupportActionBar().getCustomView(), "確定").performClick();
			ShadowLooper.idleMainLooper();
			// the first page holds the main menu's items; a long press deletes one into an addition
			tile(screen(main).requireView(), "類股報價").performLongClick();
			ShadowLooper.idleMainLooper();
			android.widget.ListView choices = FunctionTestHost.views(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class).get(0);
			// The chooser's last row is clicked by position alone, with no row view passed.
			choices.performItemClick(null, choices.getCount() - 1, 0);
			ShadowLooper.idleMainLooper();
			assertTrue(find(screen(main).requireView(), "類股報價") == null && find(screen(main).requireView(), "新　　增") != null);
		} finally {
			ConfigLoader.getProperties(main).remove("QAC_Enable");
		}
	}

	/** Whether the login has downloaded the whole icon of the tile's code. */
	private static boolean hasIcon(MyDrateto main, String code) {
		try {
			// Reads code + ".png" from the app's files directory. decodeByteArray returns null for
			// bytes it cannot decode, which then count as no icon.
			byte[] png = java.nio.file.Files.readAllBytes(new java.io.File(main.getFilesDir(), code + ".png").toPath());
			return android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length) != null;
		} catch (java.io.IOException e) {
			// A file not yet present gives false, so waitFor keeps polling.
			return false;
		}
	}

	/** The grid's tile that shows the name. */
	private static View tile(View grid, String name) {
		// The walk climbs from the label to the RecyclerView's direct child. An unknown name makes
		// find return null, and the walk then throws.
		View tile = find(grid, name);
		while (!(tile.getParent() instanceof RecyclerView)) tile = (View) tile.getParent();
		return tile;
	}

	/** The two tiles show icons of their own colours on the menu. */
	private static void assertTilesShowTheirIcons(View grid, String name, String other) {
		View icon = tile(grid, name).findViewById(R.id.menu_iv), otherIcon = tile(grid, other).findViewById(R.id.menu_iv);
		// Each icon is sampled at its centre. The first must not be black and must differ from the
		// other icon's centre, so two distinct images were drawn.
		int shown = FunctionTestHost.shownAt(icon, icon.getWidth() / 2, icon.getHeight() / 2);
		assertTrue(shown != android.graphics.Color.BLACK && shown != FunctionTestHost.shownAt(otherIcon, otherIcon.getWidth() / 2, otherIcon.getHeight() / 2));
	}

	@Test
	public void theBottomBarOfTheWatchListGoesWithItBackToTheMenu() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		// The bar is looked up once, so the same view is checked before and after going back.
		View bottomBar = main.findViewById(R.id.content_bottom_menu);
		tapMenuItem(main, "自選報價");
		FunctionTestHost.waitFor(() -> screen(main) instanceof com.drateto.function.FinanceListManagerFragment);
		assertTrue(bottomBar.isShown());

		main.getOnBackPressedDispatcher().onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(screen(main) instanceof HomeEditMenu);
		assertTrue(!bottomBar.isShown());
	}

	@Test
	public void theGroupEditorsAlertSwitchStaysOnWhileThePushesAreOff() throws Exception {
		// offline pushes turned off in an earlier run (離線推播設定)
		app.util.PrefUtil.putString(org.robolectric.RuntimeEnvironment.getApplication(), "offlinePushStatus", "false");
		// The preference is written before the activity starts, so pushes are off from the first
		// time they are read.
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		tapMenuItem(main, "自選報價");
		FunctionTestHost.waitFor(() -> screen(main) instanceof com.drateto.function.FinanceListManagerFragment);
		View settings = main.getSupportActionBar().getCustomView().findViewById(R.id.right);
		// The right bar button is clicked only once it is enabled.
		FunctionTestHost.waitFor(settings::isEnabled);
		settings.performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof com.drateto.function.FinanceListEditManager);
		// a tap on the switch's label, as on the switch, tells that pushes are off and leaves it on
		View alertSwitch = screen(main).requireView().findViewWithTag("SwitchAlert");
		alertSwitch.findViewById(R.id.on_text).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(FunctionTestHost.shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "推播已關閉，到價提醒無法設定。請前往推播設定開啟推播，並重新啟動程式。"));
		assertTrue(alertSwitch.findViewById(R.id.on_layout).isShown());
	}

	@Test
	public void addingFromTheWatchListsBarTellsWhatItTookAndWhatItFoundNot() throws Exception {
		// Dropping the held group data makes the watch list start from what is stored, not from
		// state left in memory.
		app.customlist.CustomStockUtility.setStockData(null);
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		tapMenuItem(main, "自選報價");
		FunctionTestHost.waitFor(() -> screen(main) instanceof com.drateto.function.FinanceListManagerFragment);
		main.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B4").performClick();
		ShadowLooper.idleMainLooper();
		android.app.Dialog add = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		TextView entry = add.findViewById(com.drateto.function.IdRes.add_custom_dialog_content_edit_text);
		// With the entry empty, confirming only raises a toast.
		add.findViewById(com.drateto.function.IdRes.dialog_button_confirm).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("請輸入商品代號或名稱", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		entry.setText("9999");
		add.findViewById(com.drateto.function.IdRes.dialog_button_confirm).performClick();
		// Waits for another dialog to replace the add dialog as the latest shown.
		FunctionTestHost.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != add);
		assertTrue(FunctionTestHost.shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查無符合的商品"));

		entry.setText("2330");
		add.findViewById(com.drateto.function.IdRes.dialog_button_confirm).performClick();
		// Waits until the list screen is current and shows the 2330 entry.
		FunctionTestHost.waitFor(() -> screen(main) instanceof com.drateto.function.AddCustomListFragment
				&& find(screen(main).requireView(), "Formosa Chips (2330)") != null);
		View item = find(screen(main).requireView(), "Formosa Chips (2330)");
		while (!(item.getParent() instanceof android.widget.GridView)) item = (View) item.getParent();
		item.findViewById(0).performClick();
		main.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
		// Polls until the latest toast carries the added message; the assertion after it reports
		// expected and actual if the two differ.
		FunctionTestHost.waitFor(() -> "Formosa Chips 已加入自選群組一".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("Formosa Chips 已加入自選群組一", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theExitItemAndThePersonalSettingsEntriesShowTheirWords() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		tapMenuItem(main, "離開");
		ShadowLooper.idleMainLooper();
		android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(FunctionTestHost.shows(exit.getWindow().getDecorView(), "請確定是否離開程式?"));
		exit.dismiss();

		tapMenuItem(main, "個人設定");
		tapRow(main, "業務電話");
		android.app.AlertDialog phone = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((TextView) phone.findViewById(com.drateto.function.IdRes.system_setting_editText)).setText("0987");
		phone.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(FunctionTestHost.shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "請輸入10至20碼的電話號碼"));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

		// the charge entry shows its choice and what the chosen way is
		tapRow(main, "收費方式");
		// The charge entry opens ChargeSettingFragment2.
		assertTrue(screen(main) instanceof com.drateto.function.ChargeSettingFragment2);
		assertTrue(find(screen(main).requireView(), "請選擇收費方式").getHeight() > 0);
		assertTrue(find(screen(main).requireView(), "經由一般網際網路連線至報價主機。").getHeight() > 0);
		main.getSupportFragmentManager().popBackStackImmediate();

		// the column setting: its title on the bar, its hint, and the shown and the hidden columns each under its title
		tapRow(main, "報價欄位設定");
		assertTrue(FunctionTestHost.readsWhole(find(main.getSupportActionBar().getCustomView(), "報價欄位設定")));
		View columns = screen(main).requireView();
		assertTrue(FunctionTestHost.readsWhole(find(columns, "點選欄位，可在顯示與隱藏之間移動")));
		// Each pair holds a title id and its grid id. The title's parent must end at or above the
		// grid's top, and the grid must have height.
		for (int[] titleAndGrid : new int[][] {{com.drateto.function.IdRes.TV_SHOW_STR, com.drateto.function.IdRes.userGridView},
				{com.drateto.function.IdRes.TV_HIDE_STR, com.drateto.function.IdRes.otherGridView}}) {
			TextView title = columns.findViewById(titleAndGrid[0]);
			View grid = columns.findViewById(titleAndGrid[1]);
			assertTrue(FunctionTestHost.readsWhole(title) && ((View) title.getParent()).getBottom() <= grid.getTop() && grid.getHeight() > 0);
		}
		main.getSupportFragmentManager().popBackStackImmediate();
		// 手機認證 and 離線推播設定 head their notes 說明:
		tapRow(main, "手機認證");
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "說明:"));
		main.getSupportFragmentManager().popBackStackImmediate();
		tapRow(main, "離線推播設定");
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "說明:"));
	}

	@Test
	public void aSettingSwitchedShowsItsStateAndItsSectionUnderTheOftenUsedTab() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		tapMenuItem(main, "系統設定");
		// The row is found by its tag, and its last child is taken as the switch.
		ViewGroup row = screen(main).requireView().findViewWithTag("SYSTEM_SETTING_V2_FINANCE_TITLE_FinanceKBar");
		View kBarSwitch = row.getChildAt(row.getChildCount() - 1);
		// Tapping the off side is expected to turn the switch on.
		kBarSwitch.findViewById(R.id.off_layout).performClick();
		ShadowLooper.idleMainLooper();
		// the switch shows it is on, in the on colour
		assertTrue(kBarSwitch.findViewById(R.id.on_bg).isShown() && kBarSwitch.findViewById(R.id.on_bg).getWidth() > 0);
		assertTrue(!kBarSwitch.findViewById(R.id.off_bg).isShown());
		// Both backgrounds are cast to ColorDrawable, and the on and off colours must differ.
		assertTrue(((android.graphics.drawable.ColorDrawable) kBarSwitch.findViewById(R.id.on_bg).getBackground()).getColor()
				!= ((android.graphics.drawable.ColorDrawable) kBarSwitch.findViewById(R.id.off_bg).getBackground()).getColor());

		find(screen(main).requireView(), "常用設定").performClick();
		ShadowLooper.idleMainLooper();
		View body = screen(main).requireView().findViewById(R.id.system_setting_custom_v2_body);
		assertTrue(find(body, "看盤設定").getHeight() > 0);
		// Under 常用設定 the body holds the switched 個股K線 entry but not 黑色主題.
		assertTrue(find(body, "個股K線") != null && find(body, "黑色主題") == null);
	}

	@Test
	public void theWatchListsMenuButtonOpensTheSideMenuWhoseItemsOpenTheirScreens() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		tapMenuItem(main, "自選報價");
		FunctionTestHost.waitFor(() -> screen(main) instanceof com.drateto.function.FinanceListManagerFragment);
		// The bar's left button opens the side menu.
		main.getSupportActionBar().getCustomView().findViewById(R.id.left).performClick();
		ShadowLooper.idleMainLooper();
		View side = main.findViewById(R.id.left_menu_grid);
		assertTrue(side.isShown() && find(side, "期貨").getWidth() > 0);

		tapRow(main, "期貨");
		FunctionTestHost.waitFor(() -> screen(main) instanceof com.drateto.function.FutureFrameMenuFragment);
		// Opening an item from the side menu must hide the menu.
		assertTrue(!side.isShown());
	}
}
