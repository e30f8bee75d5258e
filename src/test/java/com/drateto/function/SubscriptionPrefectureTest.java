package com.drateto.function;

import static org.junit.Assert.assertEquals;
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

import com.drateto.telegram.publish.PublishTelegram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.net.PacketListener;
import app.net.TelegramResponse;

/** The IPO subscription zone and its detail, from the quote server (the replacement under stubs/). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionPrefectureTest {
	private Process server;

	@After
	public void stopServer() {
		if (server != null) server.destroy();
	}

	private static ListView open(FunctionTestHost host, String event, Bundle args, int id, int rows) throws InterruptedException {
		Fragment fragment = FragmentLauncher.createScreen(event);
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ListView list = fragment.requireView().findViewById(id);
		for (int i = 0; i < 300 && list.getAdapter().getCount() != rows; i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	@Test
	public void theSubscriptionsAreListedAndARowOpensItsDetail() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		ListView list = open(host, "SubscriptionPrefecture", new Bundle(), IdRes.listview, 3);
		assertEquals(3, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Lotus Bio", ((TextView) row.findViewById(IdRes.head_name)).getText().toString());
		float right = host.getResources().getDisplayMetrics().widthPixels - 1;
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, right, 10, 0));
		Bundle event = host.events.get(host.events.size() - 1);
		assertEquals("SubscriptionPrefectureDetail", event.getString("FunctionEvent"));
		assertEquals("6999", event.getBundle("Config").getString("code"));
		assertEquals("50.96", event.getBundle("Config").getString("premium"));
	}

	@Test
	public void anAlertSetInTheDetailIsSavedOnTheServer() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		Bundle args = new Bundle();
		String[][] values = {{"code", "7001"}, {"name", "Quiet River Tech"}, {"sellPrice", "120.00"}, {"canBuyCount", "1"},
				{"priceDifference", "--"}, {"deal", "--"}, {"totalSellCount", "1500"}, {"status", "0"}, {"date", "12/23"}, {"premium", "--"}};
		for (String[] value : values) args.putString(value[0], value[1]);
		ListView list = open(host, "SubscriptionPrefectureDetail", args, IdRes.listView, 9);
		assertEquals(9, list.getAdapter().getCount());

		// the last day's row: its alert is switched on, and leaving the screen saves it
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("2030/12/23", ((TextView) row.findViewById(IdRes.content)).getText().toString());
		row.performClick();
		Fragment fragment = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		((BaseFragment) fragment).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		String alerts = query("FUN=SUBALERT;CODE=7001");
		assertTrue(alerts, alerts.contains("\"alertKey\":\"END\",\"state\":\"1\""));
	}

	@Test
	public void theAlarmButtonListsTheAlarmsSetAndARowDeletesItsAlarm() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		query("FUN=SUBALERT;CODE=6999;SET=END:Y");
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		open(host, "SubscriptionPrefecture", new Bundle(), IdRes.listview, 3);
		((BaseSubscriptionPrefecture) host.getSupportFragmentManager().findFragmentById(android.R.id.content)).alertButton.performClick();
		Bundle event = host.events.get(host.events.size() - 1);

		// the subscription's group and its alarm's row
		ExpandableListView list = (ExpandableListView) open(host, event.getString("FunctionEvent"), event.getBundle("Config"), IdRes.expandable_listview, 2);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals("Lotus Bio", ((TextView) adapter.getGroupView(0, true, null, list).findViewById(IdRes.name)).getText().toString());
		View row = adapter.getChildView(0, 0, true, null, list);
		assertEquals("申購截止日", ((TextView) row.findViewById(IdRes.title)).getText().toString());
		assertEquals("2026/12/16", ((TextView) row.findViewById(IdRes.content)).getText().toString());

		row.performClick();
		for (int i = 0; i < 300 && adapter.getGroupCount() != 0; i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, adapter.getGroupCount());
		String alerts = query("FUN=SUBALERT;CODE=6999");
		assertTrue(alerts, alerts.contains("\"alertKey\":\"END\",\"state\":\"0\""));
	}

	@Test
	public void theAlarmServiceSwitchedOffIsSavedOnLeaving() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		query("FUN=SUBALERT;CODE=6999;SET=START:Y");
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		Bundle names = new Bundle(), args = new Bundle();
		names.putString("6999", "Lotus Bio");
		args.putBundle("stkNames", names);
		open(host, "SubscriptionPrefectureAlert", args, IdRes.expandable_listview, 2);
		BaseFragment alarms = (BaseFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(query("FUN=PREFALERT").contains("\"serviceOn\":true"));

		alarms.requireView().findViewById(IdRes.on_bg).performClick();
		alarms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(query("FUN=PREFALERT").contains("\"serviceOn\":false"));
	}

	/** The reply of the quote server to a request. */
	private static String query(String request) throws InterruptedException {
		String[] reply = new String[1];
		CountDownLatch replied = new CountDownLatch(1);
		PublishTelegram.getInstance().send("S", request, new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				reply[0] = new String(response.content);
				replied.countDown();
			}

			@Override
			public void onClosed() {
			}
		});
		assertTrue(replied.await(30, TimeUnit.SECONDS));
		return reply[0];
	}
}
