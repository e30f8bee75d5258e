package com.drateto.function;

import static com.drateto.function.FunctionTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;

/** The alert list: the stocks with alerts on the server, each with its count; a stock's delete button removes its alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertConditionSettingFragmentTest {
	/** Names screens as the app's main activity does: every event is a custom function, made by the app's screen table. */
	public static class Host extends FunctionTestHost {
		@Override
		public EnumSet.EventType getEventType(String eventName) {
			return EnumSet.EventType.CUSTOM_FUNCTION;
		}
	}

	private Process server;

	@After
	public void reset() {
		if (server != null) server.destroy();
		AppConfig.appId = null;
	}

	private static Host open() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		FunctionTestHost.prepareLogin(host);
		Bundle request = new Bundle();
		request.putString("FunctionType", "EventManager");
		request.putString("FunctionEvent", "AlertConditionSetting");
		FragmentLauncher.show(host, host.getSupportFragmentManager(), android.R.id.content, request, null, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	/** Connects a replacement quote server that holds 2317's alert conditions, as the server stores them. */
	private void connectWithAlerts(String conditions) throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		AppConfig.appId = "";
		CountDownLatch set = new CountDownLatch(1);
		PublishTelegram.getInstance().send(RequestBuilder.getInstance().setAlertConditions("2317", conditions, ""), new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				set.countDown();
			}

			@Override
			public void onClosed() {
			}
		});
		set.await(30, TimeUnit.SECONDS);
	}

	/** With no alert on the server the list shows the empty hint and the delete-all button is off. */
	@Test
	public void noAlertsShowTheEmptyHint() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		AppConfig.appId = "";
		Host host = open();
		ViewGroup lists = host.findViewById(R.id.listview_layout);
		waitFor(() -> lists.getChildCount() > 0);
		assertEquals(false, lists.getChildAt(0) instanceof ListView);
		assertEquals(false, host.findViewById(R.id.androidcht_ui_alerm_setting_delete_button).isEnabled());
	}

	@Test
	public void theStocksWithAlertsAreListedAndOnesAlertsDeleted() throws Exception {
		connectWithAlerts("1_100__1,2_90__99,");

		Host host = open();
		ViewGroup lists = host.findViewById(R.id.listview_layout);
		waitFor(() -> lists.getChildAt(0) instanceof ListView);
		ListView list = (ListView) lists.getChildAt(0);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1.Harbor Precision", ((TextView) row.findViewById(R.id.stk_name)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.condition_counter_tv)).getText().toString());

		row.findViewById(R.id.delete_alarm_imgview).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Turning a stock's news off keeps its other alerts: the list comes back with the stock and its one price alert. */
	@Test
	public void turningNewsOffKeepsTheStocksOtherAlerts() throws Exception {
		connectWithAlerts("1_100__1,33_1__2147483647,");

		Host host = open();
		ViewGroup lists = host.findViewById(R.id.listview_layout);
		waitFor(() -> lists.getChildAt(0) instanceof ListView);
		ListView list = (ListView) lists.getChildAt(0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.add_delete_news_imgview).performClick();
		waitFor(() -> lists.getChildAt(0) != list);
		assertEquals(true, lists.getChildAt(0) instanceof ListView);
		ListView after = (ListView) lists.getChildAt(0);
		assertEquals(1, after.getAdapter().getCount());
		View row = after.getAdapter().getView(0, null, after);
		assertEquals("1", ((TextView) row.findViewById(R.id.condition_counter_tv)).getText().toString());
	}
}
