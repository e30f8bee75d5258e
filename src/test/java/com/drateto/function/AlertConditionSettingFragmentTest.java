/*
 * Checks the alert list screen against a quote server started for each test. Each test first
 * stores alert conditions for stock 2317 on that server or leaves it empty, then opens the screen.
 * It waits for the screen's list area to fill, then reads the rows the adapter builds or clicks
 * their buttons. The last test instead starts the whole app from login and edits the fetched
 * condition file before reaching the condition page. The server process and AppConfig.appId are
 * shared with the screen under test and are reset after every test.
 */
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
		/**
		 * Gives every event name the same type, so any screen this host is asked to launch is
		 * treated as a custom function.
		 */
		@Override
		public EnumSet.EventType getEventType(String eventName) {
			return EnumSet.EventType.CUSTOM_FUNCTION;
		}
	}

	/**
	 * Started by each test and ended in reset.
	 */
	private Process server;

	@After
	public void reset() {
		// AppConfig.appId is static, so it is cleared here to keep one test's value out of the
		// next.
		FunctionTestHost.endStart(server);
		AppConfig.appId = null;
	}

	private static Host open() {
		// setup() takes the activity through create, start and resume, so its fragment manager can
		// take the launch below.
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		FunctionTestHost.prepareLogin(host);
		Bundle request = new Bundle();
		request.putString("FunctionType", "EventManager");
		request.putString("FunctionEvent", "AlertConditionSetting");
		FragmentLauncher.show(host, host.getSupportFragmentManager(), android.R.id.content, request, null, 0);
		// Runs the pending fragment transaction so the screen's views exist when the caller looks
		// them up.
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	/** Connects a replacement quote server that holds 2317's alert conditions, as the server stores them. */
	private void connectWithAlerts(String conditions) throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		AppConfig.appId = "";
		// Counted down by the server's reply, so the screen opened afterwards reads the stored
		// conditions.
		CountDownLatch set = new CountDownLatch(1);
		// Writes the given condition string for 2317 through the same request path the app uses.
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
		// The screen fills its list area only after the server answers, so the first child is
		// awaited before it is inspected.
		waitFor(() -> lists.getChildCount() > 0);
		// With no alerts the first child is the hint view, not a list.
		assertEquals(false, lists.getChildAt(0) instanceof ListView);
		assertEquals(false, host.findViewById(R.id.androidcht_ui_alerm_setting_delete_button).isEnabled());
	}

	@Test
	public void theStocksWithAlertsAreListedAndOnesAlertsDeleted() throws Exception {
		// Two comma-ended entries for one stock, so the list should hold one row whose counter
		// reads 2.
		connectWithAlerts("1_100__1,2_90__99,");

		Host host = open();
		ViewGroup lists = host.findViewById(R.id.listview_layout);
		// The hint stays in place until the reply arrives; the wait ends once a ListView has
		// replaced it.
		waitFor(() -> lists.getChildAt(0) instanceof ListView);
		ListView list = (ListView) lists.getChildAt(0);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1.Harbor Precision", ((TextView) row.findViewById(R.id.stk_name)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.condition_counter_tv)).getText().toString());

		// The delete button removes every alert of the row's stock, so once the server confirms,
		// the list has no rows left.
		row.findViewById(R.id.delete_alarm_imgview).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Turning a stock's news off keeps its other alerts: the list comes back with the stock and its one price alert. */
	@Test
	public void turningNewsOffKeepsTheStocksOtherAlerts() throws Exception {
		// One price condition (1) and one news condition (33), so turning news off should leave
		// exactly one.
		connectWithAlerts("1_100__1,33_1__2147483647,");

		Host host = open();
		ViewGroup lists = host.findViewById(R.id.listview_layout);
		waitFor(() -> lists.getChildAt(0) instanceof ListView);
		ListView list = (ListView) lists.getChildAt(0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.add_delete_news_imgview).performClick();
		// The screen builds a new ListView after the change, so the wait ends once the old one has
		// been replaced.
		waitFor(() -> lists.getChildAt(0) != list);
		assertEquals(true, lists.getChildAt(0) instanceof ListView);
		ListView after = (ListView) lists.getChildAt(0);
		assertEquals(1, after.getAdapter().getCount());
		View row = after.getAdapter().getView(0, null, after);
		// Only the price condition is left, so the counter drops from 2 to 1.
		assertEquals("1", ((TextView) row.findViewById(R.id.condition_counter_tv)).getText().toString());
	}

	/**
	 * A new alert from the start (到價提醒, 新增提醒, 2330), where the server's condition file lists news (33) last in the price group:
	 * the condition page leaves news out and keeps the group's price conditions.
	 */
	@Test
	@Config(application = com.dralavia.DratetoApplication.class)
	public void newsLeftOutOfAGroupKeepsTheGroupsOtherConditions() throws Exception {
		com.dralavia.MyDrateto main = Robolectric.buildActivity(com.dralavia.MyDrateto.class).setup().visible().get();
		// Logging in from the start fetches the server's files, ALERT_STOCK.xml among them.
		server = FunctionTestHost.logInFromStart(main);
		java.nio.file.Path conditions = new java.io.File(main.getFilesDir(), "ALERT_STOCK.xml").toPath();
		// Puts a news item (code 33) before the first closing GROUP tag, making it the last item
		// of that group.
		java.nio.file.Files.writeString(conditions, java.nio.file.Files.readString(conditions).replaceFirst("</GROUP>",
				"<GROUP_ITEM inputType=\"None\" hint=\"\" editable=\"0\"><ITEM_NAME>新聞</ITEM_NAME><ITEM_CODE>33</ITEM_CODE><ITEM_UNIT>nil</ITEM_UNIT></GROUP_ITEM></GROUP>"));
		// The same menu item the app uses for 到價提醒 opens the alert list.
		app.ui.MenuClickHandler.handleMenuClick(main, "MENU_I19", "", main, null);
		waitFor(() -> FunctionTestHost.screen(main) instanceof AlertConditionSettingFragment);
		FunctionTestHost.screen(main).requireView().findViewById(com.dralavia.R.id.androidcht_ui_alerm_setting_confirm_button).performClick();
		View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		android.widget.EditText keyword = FunctionTestHost.views(popup, android.widget.EditText.class).get(0);
		keyword.setText("2330");
		((ViewGroup) keyword.getParent()).getChildAt(1).performClick();
		waitFor(() -> FunctionTestHost.shows(popup, "Formosa Chips"));
		StockSearchPopupTest.tapRow(popup.findViewById(IdRes.search_contentv3), "Formosa Chips");
		waitFor(() -> FunctionTestHost.screen(main) instanceof AlertNotificationFragment && FunctionTestHost.screen(main).getView() != null);
		FunctionTestHost.screen(main).requireView().findViewById(IdRes.TextConditionSelect).performClick();
		waitFor(() -> FunctionTestHost.screen(main) instanceof AlertConditionFragment && FunctionTestHost.screen(main).getView() != null);
		ListView list = FunctionTestHost.screen(main).requireView().findViewWithTag("Listview");
		// The inserted news item is not listed, and the group's other conditions still are.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(true, FunctionTestHost.shows(list.getAdapter().getView(0, null, list), "成交價大於等於"));
	}
}
