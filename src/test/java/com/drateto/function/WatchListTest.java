package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drateto.function.FunctionTestHost.screen;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dralavia.MyDrateto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.customlist.CustomStockUtility;
import app.ui.MenuClickHandler;

/** The watch list (MENU_I3) and what its buttons open: the group editor. */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest {
	private Process server;

	@After
	public void reset() {
		FunctionTestHost.endStart(server);
	}

	/** Puts the stocks in the logged in user's first group and opens the watch list once it shows the first. */
	private static void openWatchList(MyDrateto main, String codes, String firstName) throws Exception {
		CustomStockUtility.saveRaw(main, "1", "1:" + codes + "@2:@3:@4:@5:@", CustomStockUtility.getStockData(main).i(false));
		CustomStockUtility.setStockData(null);
		MenuClickHandler.handleMenuClick(main, "MENU_I3", "", main, null);
		// the watch list asks for its stocks' quotes 100 ms after it shows
		ShadowLooper.idleMainLooper();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment && FunctionTestHost.shows(screen(main).requireView(), firstName));
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), firstName));
	}

	/**
	 * Opens the group editor by the watch list's settings button, once the group's alerts have come back: their reply,
	 * which replaces the editor's empty alerts, redraws the rows, which would drop a drag or tap under way.
	 */
	static FinanceListEditManager openGroupEditor(MyDrateto main) throws InterruptedException {
		View settings = main.getSupportActionBar().getCustomView().findViewById(IdRes.right);
		FunctionTestHost.waitFor(settings::isEnabled);
		settings.performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListEditManager);
		FinanceListEditManager editor = (FinanceListEditManager) screen(main);
		android.os.Bundle noAlertsYet = editor.alertDataBundle;
		FunctionTestHost.waitFor(() -> editor.alertDataBundle != noAlertsYet);
		return editor;
	}

	private static MotionEvent touch(int action, float y) {
		return MotionEvent.obtain(0, 0, action, 295, y, 0);
	}

	@Test
	public void theGroupEditorReordersAndRemovesTheGroupsStocks() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		openWatchList(main, "2330,2317,0050", "Formosa Chips");
		openGroupEditor(main);
		RecyclerView rows = screen(main).requireView().findViewWithTag("ListviewDrag");
		// 2317 checked for removal; 0050 dragged by its move handle above the two others
		rows.getChildAt(1).findViewWithTag("ImageDelete").performClick();
		rows.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 120));
		rows.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		rows.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -5));
		rows.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -5));
		main.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_left).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(screen(main).requireView(), "Taiwan 50 ETF"));
		assertEquals("0050,2330", CustomStockUtility.getGroupValue("1"));
		assertEquals(false, FunctionTestHost.shows(screen(main).requireView(), "Harbor Precision"));
	}

	/** The connection to the server lost before the edited group is saved: the save fails, and the bar's 確定 takes a tap again. */
	@Test
	public void aFailedSaveLeavesTheConfirmButtonForAnotherTry() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		openWatchList(main, "2330,2317", "Formosa Chips");
		FinanceListEditManager editor = openGroupEditor(main);
		((RecyclerView) editor.requireView().findViewWithTag("ListviewDrag")).getChildAt(1).findViewWithTag("ImageDelete").performClick();
		app.net.NetworkManager.getInstance().removeServer("S");
		View confirm = main.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_left);
		confirm.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(editor, screen(main));
		assertTrue(confirm.isEnabled());
	}

	/** A quote push for a shown row: the row's K bar draws the pushed price at once, as its figures do. */
	@Test
	public void aPushedQuoteRedrawsTheRowsBarWithIt() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		openWatchList(main, "2330", "Formosa Chips");
		com.drateto.widget.KBar bar = FunctionTestHost.views(screen(main).requireView(), com.drateto.widget.KBar.class).get(0);
		FunctionTestHost.waitFor(() -> ReflectionHelpers.<Boolean>getField(bar, "hasData"));
		com.drateto.variable.object.STKItem row = ((android.os.Bundle) ReflectionHelpers.getField(screen(main), "customItems")).getParcelable("2330");
		String quoted = row.deal;
		// the bar as the push's own message leaves it, before a later layout binds the row again
		FunctionTestHost.seenBetweenMessages(() -> !quoted.equals(row.deal));
		assertEquals(Float.parseFloat(row.deal), ReflectionHelpers.<Float>getField(bar, "close"), 0);
	}

	/** The times of the chart refreshes that the watch list's rows have queued on the main thread. */
	private static java.util.List<Long> refreshes(Object handler) {
		java.util.List<Long> times = new java.util.ArrayList<>();
		android.os.MessageQueue queue = Looper.getMainLooper().getQueue();
		synchronized (queue) {
			for (android.os.Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
				if (m.getTarget() == handler) times.add(m.getWhen());
		}
		return times;
	}

	/** The user leaves the app a second and comes back: the list reloads its quotes and charts, and each row keeps one chart refresh. */
	@Test
	public void aResumedWatchListKeepsOneChartRefreshARow() throws Exception {
		org.robolectric.android.controller.ActivityController<MyDrateto> app = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		MyDrateto main = app.get();
		server = FunctionTestHost.logInFromStart(main);
		openWatchList(main, "2330", "Formosa Chips");
		Object handler = ReflectionHelpers.getField(screen(main), "itemRefreshHandler");
		FunctionTestHost.waitFor(() -> refreshes(handler).size() == 1);
		long first = refreshes(handler).get(0);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		app.pause().resume();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		FunctionTestHost.waitFor(() -> refreshes(handler).stream().anyMatch(when -> when > first));
		assertEquals(1, refreshes(handler).size());
	}

	/** Whether the text's colour stands out from the screen's pixel at its view's top left corner, the page behind it. */
	private static boolean standsOut(android.graphics.Bitmap screen, android.widget.TextView text) {
		int[] at = new int[2];
		text.getLocationInWindow(at);
		return at[0] < 0 || at[0] >= screen.getWidth()
				|| FunctionTestHost.readable(text.getCurrentTextColor(), screen.getPixel(at[0], at[1]));
	}

	/** Gives the stock an alert, set as the alert editor sets it (成交價大於等於 110, once). */
	private static void setAlert(String code, String name) throws InterruptedException {
		boolean[] set = new boolean[1];
		com.drateto.telegram.publish.PublishTelegram.getInstance().send("S", request.RequestBuilder.getInstance().buildAlertSetting(code,
				com.drateto.variable.object.AppConfig.accountId, "\u00021\u0002110\u00021\u0002\u0002\u0003", name), new app.net.PacketListener() {
			@Override
			public void onResponse(app.net.TelegramResponse packet) {
				set[0] = true;
			}

			@Override
			public void onClosed() {
			}
		});
		FunctionTestHost.waitFor(() -> set[0]);
	}

	/** 全部刪除 confirmed where only an overseas stock has an alert, and overseas alerts are off: no request goes, and the loading goes with the question. */
	@Test
	public void deletingAllAlertsOfOnlyAnOverseasStockEndsTheLoading() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		setAlert("RVCO", "River Copper Corp");
		openWatchList(main, "2330,RVCO", "Formosa Chips");
		openGroupEditor(main);
		View deleteAll = main.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_right);
		assertTrue(deleteAll.isEnabled());
		deleteAll.performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_button_confirm).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(false, main.isProgressDialogShowing());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theGroupEditorsBarAndItsHeadsAndNamesStandOutFromItsPage() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		setAlert("2317", "Harbor Precision");
		openWatchList(main, "2330,2317", "Formosa Chips");
		View editor = openGroupEditor(main).requireView();
		// its bar's 確定 and group name, whole on the bar's dark background
		View bar = main.getSupportActionBar().getCustomView();
		assertTrue(FunctionTestHost.shows(bar, "確定") && FunctionTestHost.shows(bar, "自選群組一"));
		for (android.widget.TextView text : FunctionTestHost.views(bar, android.widget.TextView.class))
			if (text.isShown() && text.length() > 0) assertTrue(text.getText().toString(), FunctionTestHost.readsWhole(text));
		// its switches' labels, and on each of its two pages the column heads and the row's name
		for (int page = 0; page < 2; page++) {
			((androidx.viewpager.widget.ViewPager) editor.findViewWithTag("ViewPager")).setCurrentItem(page);
			// the page slides in
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			View window = main.getWindow().getDecorView();
			android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
			window.draw(new android.graphics.Canvas(screen));
			assertTrue(FunctionTestHost.shows(editor, "Formosa Chips") && FunctionTestHost.shows(editor, "名稱"));
			for (android.widget.TextView text : FunctionTestHost.views(editor, android.widget.TextView.class))
				if (text.isShown() && text.length() > 0 && text.getBackground() == null) assertTrue(text.getText().toString(), standsOut(screen, text));
		}
		// page 2 counts the alerts: 2317's 1, readable on the set state's background, which stands apart from 2330's none
		android.widget.ListView alerts = editor.findViewWithTag("ListviewAlert");
		android.widget.TextView none = alerts.getChildAt(0).findViewWithTag("TextCondition"), one = alerts.getChildAt(1).findViewWithTag("TextCondition");
		assertEquals("1", one.getText().toString());
		assertTrue(FunctionTestHost.readsWhole(one) && FunctionTestHost.shownAt(one, 1, 1) != FunctionTestHost.shownAt(none, 1, 1));
	}

	/** Offline push turned on and off (個人設定 → 離線推播設定) and the app started again: the group editor's 到價提醒 switch is locked, and its hint's 前往 opens the push setting. */
	@Test
	public void theLockedAlertSwitchLeadsToThePushSetting() throws Exception {
		MyDrateto first = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(first);
		MenuClickHandler.handleMenuClick(first, "MENU_I41", "", first, null);
		ShadowLooper.idleMainLooper();
		((android.widget.GridView) screen(first).requireView().findViewById(IdRes.content)).performItemClick(null, 2, 2);
		android.widget.Spinner modes = screen(first).requireView().findViewById(IdRes.spinner1);
		modes.setSelection(1);
		ShadowLooper.idleMainLooper();
		modes.setSelection(0);
		ShadowLooper.idleMainLooper();
		FunctionTestHost.endStart(server);
		// the app started again, the risk agreement read: the start logs in at once
		server = FunctionTestHost.connectQuoteServer();
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		FunctionTestHost.waitFor(() -> screen(main) instanceof app.homepage.HomeEditMenu);
		openWatchList(main, "2330", "Formosa Chips");
		main.getSupportActionBar().getCustomView().findViewById(IdRes.right).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListEditManager);
		screen(main).requireView().findViewWithTag("SwitchAlert").findViewById(IdRes.on_layout).performClick();
		android.app.Dialog hint = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(FunctionTestHost.shows(hint.getWindow().getDecorView(), "推播已關閉，到價提醒無法設定。請前往推播設定開啟推播，並重新啟動程式。"));
		FunctionTestHost.views(hint.getWindow().getDecorView(), android.widget.TextView.class).stream()
				.filter(v -> "前往".contentEquals(v.getText())).findFirst().get().performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(String.valueOf(screen(main)), screen(main) instanceof OfflinePushSettingFragment);
		assertTrue(FunctionTestHost.shows(main.getSupportActionBar().getCustomView(), "推播設定"));
		assertEquals("關閉", ((android.widget.Spinner) screen(main).requireView().findViewById(IdRes.spinner1)).getSelectedItem());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theWatchListsRowsShowTheirTextsWholeAndItsGroupMenuItsTitle() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		openWatchList(main, "2317,2330", "Harbor Precision");
		android.view.ViewGroup list = screen(main).requireView().findViewById(IdRes.expanablelistview);
		java.util.function.Supplier<View> row = () -> FunctionTestHost.views(list, View.class).stream()
				.filter(view -> view.getParent() == list && FunctionTestHost.shows(view, "Formosa Chips")).findFirst().orElse(null);
		FunctionTestHost.waitFor(() -> row.get() != null && ((android.widget.TextView) row.get().findViewById(IdRes.up_down_value)).getText().toString().startsWith("▲"));
		// the name with its "p", the change and the range in its box: their letters' bottoms inside their views
		for (int id : new int[] {IdRes.text_name, IdRes.up_down_value, IdRes.range}) {
			android.widget.TextView text = row.get().findViewById(id);
			float bottom = text.getTotalPaddingTop() + text.getLayout().getLineBaseline(0) + text.getPaint().descent() - text.getScrollY();
			assertTrue(text.getText() + " ends at " + bottom + " of " + text.getHeight(), bottom <= text.getHeight());
		}
		// a long press on the title opens 自選群組選單, its title white on the menu's dark head
		main.getSupportActionBar().getCustomView().findViewById(IdRes.text).performLongClick();
		ShadowLooper.idleMainLooper();
		android.widget.TextView head = FunctionTestHost.views(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.TextView.class)
				.stream().filter(text -> "自選群組選單".contentEquals(text.getText())).findFirst().get();
		assertTrue(FunctionTestHost.readsWhole(head));
	}

	/** Whether the image shows more than one colour where it is opaque: a word on its shape. */
	static boolean showsAWord(android.graphics.drawable.Drawable image) {
		android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) image).getBitmap();
		java.util.Set<Integer> colours = new java.util.HashSet<>();
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++) if (android.graphics.Color.alpha(bitmap.getPixel(x, y)) == 255) colours.add(bitmap.getPixel(x, y));
		return colours.size() > 1;
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theWatchListsAndTheStockPagesButtonsShowTheirWords() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		// the bar is built, once, as the watch list shows it: after the login has fetched the bar's five images whole
		FunctionTestHost.waitFor(() -> java.util.Arrays.stream("BUTTOM_B1,BUTTOM_B2,BUTTOM_B12,BUTTOM_B3,BUTTOM_B4".split(","))
				.allMatch(code -> new java.io.File(main.getFilesDir(), code + ".png").length() == new java.io.File("stubs/quoteserver/files/" + code + ".png").length()));
		openWatchList(main, "2330", "Formosa Chips");
		View bar = main.getSupportActionBar().getCustomView();
		// the menu, settings and list mode buttons, and the bottom bar's five buttons, whose images the login fetched
		for (int id : new int[] {IdRes.left, IdRes.right, IdRes.right_two}) assertTrue(String.valueOf(id), showsAWord(bar.findViewById(id).getBackground()));
		java.util.List<android.widget.ImageView> buttons = FunctionTestHost.views(main.getWindow().getDecorView(), android.widget.ImageView.class).stream()
				.filter(button -> String.valueOf(button.getTag()).startsWith("BUTTOM_")).collect(java.util.stream.Collectors.toList());
		assertEquals(5, buttons.size());
		for (android.widget.ImageView button : buttons) assertTrue(String.valueOf(button.getTag()), showsAWord(button.getDrawable()));
		// a row opens the stock's page, whose bar has its back and menu buttons
		FunctionTestHost.views(screen(main).requireView().findViewById(IdRes.expanablelistview), View.class).stream()
				.filter(row -> row.getParent() instanceof android.widget.ExpandableListView).findFirst().get().performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof StockDetailFragment);
		View pageBar = main.getSupportActionBar().getCustomView();
		for (int id : new int[] {IdRes.left, IdRes.right}) assertTrue(String.valueOf(id), showsAWord(pageBar.findViewById(id).getBackground()));
	}
}
