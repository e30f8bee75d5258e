package com.drateto.function;

import static com.drateto.function.FunctionTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stock picker of a new alert: a search lists the server's matching stocks, and a picked one opens its alert editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertSettingFragmentTest {
	private Process server;

	@After
	public void reset() {
		if (server != null) server.destroy();
		AppConfig.setMarkets(null);
	}

	/** Opens 到價提醒's setting page in a test host, as the menu's event does. */
	private static AlertConditionSettingFragmentTest.Host openAlertSetting() {
		AlertConditionSettingFragmentTest.Host host = Robolectric.buildActivity(AlertConditionSettingFragmentTest.Host.class).setup().get();
		Bundle request = new Bundle();
		request.putString("FunctionType", "EventManager");
		request.putString("FunctionEvent", "AlertSetting");
		FragmentLauncher.show(host, host.getSupportFragmentManager(), android.R.id.content, request, null, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aSearchedStockOpensItsAlertEditor() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		// the markets the login gives the account
		AppConfig.setMarkets(new String[] {"TW"});
		AlertConditionSettingFragmentTest.Host host = openAlertSetting();

		((TextView) host.findViewById(IdRes.search_edittext)).setText("2317");
		host.findViewById(IdRes.search_btn).performClick();
		ListView list = host.findViewById(IdRes.search_result_listview);
		// the list shows the results once the fragment's handler has taken them; a tap before that finds no list
		waitFor(() -> rowShows(list, "Harbor Precision"));
		Field results = AlertSettingFragment.class.getDeclaredField("searchResults");
		results.setAccessible(true);
		AlertSettingFragment fragment = (AlertSettingFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Harbor Precision", ((ArrayList<STKItem>) results.get(fragment)).get(0).name);

		int before = host.events.size();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitFor(() -> host.events.size() > before);
		Bundle event = host.events.get(host.events.size() - 1);
		assertEquals("AlertNotification", event.getString("FunctionEvent"));
		assertEquals("2317", ((STKItem) event.getBundle("Config").getParcelable("stkItem")).code);
	}

	/** With nothing browsed yet the history page shows its one placeholder row, and a tap on it opens nothing. */
	@Test
	public void theEmptyHistorysPlaceholderRowOpensNothing() throws Exception {
		AppConfig.setMarkets(new String[] {"TW"});
		AlertConditionSettingFragmentTest.Host host = openAlertSetting();

		host.findViewById(IdRes.history_func_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = host.findViewById(IdRes.search_result_listview);
		assertEquals(1, list.getAdapter().getCount());
		int before = host.events.size();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, host.events.size());
	}

	private static boolean rowShows(ListView list, String text) {
		if (list.getAdapter().getCount() != 1) return false;
		android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(0, null, list);
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof TextView && text.contentEquals(((TextView) row.getChildAt(i)).getText())) return true;
		}
		return false;
	}
}
