/*
 * Robolectric tests of the IPO subscription zone against the stub quote server. Two tests run the
 * whole app (MyDrateto): they log in through FunctionTestHost.logInFromStart, open the zone
 * through the MENU_I29 menu item, and walk list, detail, order popup and alarm list. The other two
 * use a bare FunctionTestHost with a plain Application: they first set an alarm on the server
 * through query, open screens by event name, and check through query afterwards that the server's
 * alarm state changed. The helpers poll the main looper because replies arrive on other threads.
 * After every test, endStart is given the server process.
 */
package com.drateto.function;

import static com.drateto.function.FunctionTestHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.drateto.telegram.publish.PublishTelegram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.net.PacketListener;
import app.net.TelegramResponse;
import app.ui.MenuClickHandler;

/** The IPO subscription zone (MENU_I29), its detail and alarms, from the quote server (the replacement under stubs/). */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPrefectureTest {
	/**
	 * Set by each test and handed to FunctionTestHost.endStart after it.
	 */
	private Process server;

	@After
	public void stopServer() {
		FunctionTestHost.endStart(server);
	}

	/**
	 * Creates the screen by its event name, and commitNow makes its view exist at once. It then
	 * polls for up to about 30 s until the list holds exactly the given number of rows, and
	 * returns the list either way, so the caller's assertions report a shortfall. An
	 * ExpandableListView's getAdapter counts its flattened group and child rows.
	 */
	private static ListView open(FunctionTestHost host, String event, Bundle args, int id, int rows) throws InterruptedException {
		Fragment fragment = FragmentLauncher.createScreen(event);
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ListView list = fragment.requireView().findViewById(id);
		// Sleeping lets the reply arrive, and idling lets the main looper apply it to the adapter.
		for (int i = 0; i < 300 && list.getAdapter().getCount() != rows; i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	/** Taps the row of the subscription list's first subscription (Lotus Bio, open today) and waits for its detail. */
	private static View openLotusBio(MyDrateto main) throws InterruptedException {
		// Besides three subscriptions, at least one row must be laid out, or getChildAt(0) would
		// be null.
		FunctionTestHost.waitFor(() -> screen(main) instanceof SubscriptionPrefectureFragment
				&& ((ListView) screen(main).requireView().findViewById(IdRes.listview)).getCount() == 3
				&& ((ListView) screen(main).requireView().findViewById(IdRes.listview)).getChildCount() > 0);
		View row = ((ListView) screen(main).requireView().findViewById(IdRes.listview)).getChildAt(0);
		// The tap's x is the screen's last pixel column, away from any control at the row's left.
		float right = main.getResources().getDisplayMetrics().widthPixels - 1;
		long now = SystemClock.uptimeMillis();
		// on its body, below the head (whose tap opens the stock's menu)
		float y = row.findViewById(IdRes.content).getTop() + 10;
		// A raw DOWN then UP at the same point lets the row's own touch handling decide by
		// position between head and body, which performClick could not tell it.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, right, y, 0));
		// Waits until the detail screen is shown and its list holds nine rows.
		FunctionTestHost.waitFor(() -> screen(main) instanceof SubscriptionDetailFragment
				&& ((ListView) screen(main).requireView().findViewById(IdRes.listView)).getCount() == 9);
		return screen(main).requireView();
	}

	/** Taps the detail's row of the last day (its alarm), scrolled to as the user does. */
	private static void tapLastDay(View detail) {
		ListView rows = detail.findViewById(IdRes.listView);
		// Scrolls row 3 into view so it has a child view. The child index is the position minus
		// the first visible one: with row 1 first visible, row 3 is child 2.
		rows.setSelection(3);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View row = rows.getChildAt(3 - rows.getFirstVisiblePosition());
		// Confirms that the tapped row is the last day's.
		assertEquals("2035/12/16", ((TextView) row.findViewById(IdRes.content)).getText().toString());
		row.performClick();
	}

	/** Leaves the detail by its back button, which saves a changed alarm and then returns to the list. */
	private static void leaveDetail(MyDrateto main) throws InterruptedException {
		main.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_left).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof SubscriptionPrefectureFragment);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void anOpenSubscriptionsDetailSaysSoAndItsAlarmIsAddedAndDeleted() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I29", "", main, null);
		// the title, in the list's text colour, on the bar's dark background
		FunctionTestHost.waitFor(() -> screen(main) instanceof SubscriptionPrefectureFragment);
		View bar = main.getSupportActionBar().getCustomView();
		assertEquals("申購專區", ((TextView) bar.findViewById(IdRes.actionbar_title)).getText().toString());
		// The title's colour must differ from the bar's background, which the cast assumes to be a
		// ColorDrawable.
		assertNotEquals(((TextView) bar.findViewById(IdRes.actionbar_title)).getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
		// a row's head opens the subscription's menu, whose 個股報價 opens the stock's page
		FunctionTestHost.waitFor(() -> ((ListView) screen(main).requireView().findViewById(IdRes.listview)).getChildCount() == 3);
		// each row's status label (可申購, 未開始, 已截止) reads on its own colour, the three told apart
		java.util.Set<Integer> labels = new java.util.HashSet<>();
		// Samples each status label's colour at pixel (1, 1). Three distinct values in the set
		// mean the three states look different.
		for (int i = 0; i < 3; i++) {
			TextView label = ((ListView) screen(main).requireView().findViewById(IdRes.listview)).getChildAt(i).findViewById(IdRes.buy);
			assertTrue(label.getText() + "", label.isShown() && FunctionTestHost.readable(label));
			labels.add(FunctionTestHost.shownAt(label, 1, 1));
		}
		assertEquals(3, labels.size());
		((ListView) screen(main).requireView().findViewById(IdRes.listview)).getChildAt(0).findViewById(IdRes.head).performClick();
		View menu = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("委託下單 Lotus Bio", ((TextView) menu.findViewById(IdRes.head_text)).getText().toString());
		ListView rows = menu.findViewById(IdRes.listview);
		// Position 1 of the subscription's menu opens the stock's page.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		FunctionTestHost.waitFor(() -> screen(main) instanceof StockDetailFragment && FunctionTestHost.shows(screen(main).requireView(), "Lotus Bio"));
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "Lotus Bio"));
		// Back to the zone list, from which the detail is then opened.
		main.onBackPressed();
		View detail = openLotusBio(main);
		// its status bar shows 可申購 whole, on its colour (3:1 or more), and a tap on it opens the order menu
		TextView buy = detail.findViewById(IdRes.buy);
		// Contrast ratio of text against the colour shown at the label's top middle, from relative
		// luminances plus 0.05. Example: white text gives 1.05, a background of 0.20 gives 0.25,
		// and 1.05 / 0.25 = 4.2, which passes the 3 threshold.
		float text = android.graphics.Color.luminance(buy.getCurrentTextColor()) + 0.05f, under = android.graphics.Color.luminance(FunctionTestHost.shownAt(buy, buy.getWidth() / 2, 1)) + 0.05f;
		// A layout no taller than the view, and a first line no wider than it, mean the label is
		// not cut.
		assertTrue(buy.getText() + " " + buy.getHeight(), "可申購".contentEquals(buy.getText()) && buy.isShown() && buy.getLayout().getHeight() <= buy.getHeight()
				&& buy.getLayout().getLineWidth(0) <= buy.getWidth() && Math.max(text, under) / Math.min(text, under) >= 3);
		detail.findViewById(IdRes.buy_layout).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(FunctionTestHost.shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "證券下單"));
		// Dismissed so the dialog does not sit over the detail for the taps that follow.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

		// the last day's alarm on, then the alarm list names it
		tapLastDay(detail);
		// Leaving by the back button is what saves the alarm, before the alarm list is checked.
		leaveDetail(main);
		((BaseSubscriptionPrefecture) screen(main)).alertButton.performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof SubscriptionAlertFragment
				&& FunctionTestHost.shows(screen(main).requireView(), "Lotus Bio"));
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "Lotus Bio"));

		// back to the detail: the alarm off again, and the alarm list tells there is none
		main.onBackPressed();
		FunctionTestHost.waitFor(() -> screen(main) instanceof SubscriptionPrefectureFragment);
		// A fresh detail, opened on the alarm saved above.
		detail = openLotusBio(main);
		// the detail's alarm states come back before the tap, which would otherwise be undone by them
		FunctionTestHost.waitFor(() -> ((Bundle) org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(screen(main), "subscriptionData"), "alertStates")).size() > 0);
		// This second tap turns the alarm back off.
		tapLastDay(detail);
		leaveDetail(main);
		((BaseSubscriptionPrefecture) screen(main)).alertButton.performClick();
		// With no alarm left, the alarm button only shows this toast.
		FunctionTestHost.waitFor(() -> "尚未設定申購鬧鐘".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("尚未設定申購鬧鐘", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRowHeadsBuyOpensTheStockOrderOfItsStock() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		// Signed in with an account, so the head's buy entry can reach the order screen.
		FunctionTestHost.signIn(main, "A123456789", "pass1234");
		MenuClickHandler.handleMenuClick(main, "MENU_I29", "", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof SubscriptionPrefectureFragment
				&& ((ListView) screen(main).requireView().findViewById(IdRes.listview)).getChildCount() > 0);
		((ListView) screen(main).requireView().findViewById(IdRes.listview)).getChildAt(0).findViewById(IdRes.head).performClick();
		org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(IdRes.head_buy_in).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof order.SoOrderFragment);
		// The order's first field holds the subscription's stock code, 6999.
		assertEquals("6999", FunctionTestHost.views(screen(main).requireView(), android.widget.EditText.class).get(0).getText().toString());
	}

	@Test
	@Config(application = Application.class)
	public void theAlarmButtonListsTheAlarmsSetAndARowDeletesItsAlarm() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		// Sets the END alarm of 6999 on the server before any screen opens, so the alarm list has
		// a row to show.
		query("FUN=SUBALERT;CODE=6999;SET=END:Y");
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		open(host, "SubscriptionPrefecture", new Bundle(), IdRes.listview, 3);
		((BaseSubscriptionPrefecture) host.getSupportFragmentManager().findFragmentById(android.R.id.content)).alertButton.performClick();
		// The zone's alarm button records its navigation as the host's last event, holding the
		// screen's name and its arguments.
		Bundle event = host.events.get(host.events.size() - 1);

		// the subscription's group and its alarm's row
		ExpandableListView list = (ExpandableListView) open(host, event.getString("FunctionEvent"), event.getBundle("Config"), IdRes.expandable_listview, 2);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals("Lotus Bio", ((TextView) adapter.getGroupView(0, true, null, list).findViewById(IdRes.name)).getText().toString());
		View row = adapter.getChildView(0, 0, true, null, list);
		assertEquals("申購截止日", ((TextView) row.findViewById(IdRes.title)).getText().toString());
		assertEquals("2035/12/16", ((TextView) row.findViewById(IdRes.content)).getText().toString());

		// Tapping the alarm's row deletes it. The loop polls until the list has no groups left.
		row.performClick();
		for (int i = 0; i < 300 && adapter.getGroupCount() != 0; i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, adapter.getGroupCount());
		String alerts = query("FUN=SUBALERT;CODE=6999");
		// The server must now hold the END alarm with state 0.
		assertTrue(alerts, alerts.contains("\"alertKey\":\"END\",\"state\":\"0\""));
	}

	@Test
	@Config(application = Application.class)
	public void theAlarmServiceSwitchedOffIsSavedOnLeaving() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		// Sets the START alarm of 6999 so the alarm screen has a row to show.
		query("FUN=SUBALERT;CODE=6999;SET=START:Y");
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		Bundle names = new Bundle(), args = new Bundle();
		names.putString("6999", "Lotus Bio");
		// The alarm screen is given the stock's name under "stkNames", keyed by code.
		args.putBundle("stkNames", names);
		open(host, "SubscriptionPrefectureAlert", args, IdRes.expandable_listview, 2);
		BaseFragment alarms = (BaseFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(query("FUN=PREFALERT").contains("\"serviceOn\":true"));

		alarms.requireView().findViewById(IdRes.on_bg).performClick();
		// Only the back key's handling saves the service switch, so the server still reads true
		// until it runs.
		alarms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(query("FUN=PREFALERT").contains("\"serviceOn\":false"));
	}

	/** The reply of the quote server to a request. */
	private static String query(String request) throws InterruptedException {
		// A one-element array lets the anonymous listener hand the reply back to this thread.
		String[] reply = new String[1];
		CountDownLatch replied = new CountDownLatch(1);
		PublishTelegram.getInstance().send("S", request, new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				// The reply's bytes are decoded with the platform's default charset.
				reply[0] = new String(response.content);
				replied.countDown();
			}

			// A closed connection delivers nothing, so query then fails on its 30 s wait.
			@Override
			public void onClosed() {
			}
		});
		// Fails the test if no reply comes within 30 s.
		assertTrue(replied.await(30, TimeUnit.SECONDS));
		return reply[0];
	}
}
