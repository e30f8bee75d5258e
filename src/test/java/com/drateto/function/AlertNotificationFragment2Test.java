package com.drateto.function;

import static com.drateto.function.FunctionTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shared.ConditionSelection;

/** The alert tab of a stock: a condition chosen and given a value is set on the server and listed; a checked one is deleted. */
@RunWith(RobolectricTestRunner.class)
public class AlertNotificationFragment2Test {
	private Process server;

	@After
	public void reset() {
		if (server != null) server.destroy();
		AppConfig.marketCode = null;
		AppConfig.newProtocol = false;
		ConditionSelection.conditionCode = ConditionSelection.conditionName = ConditionSelection.conditionType = ConditionSelection.conditionUnit = null;
		ConditionSelection.showConditionValue = false;
	}

	@Test
	public void aConditionIsSetListedAndDeleted() throws Exception {
		setListAndDelete();
	}

	/** The new protocol sends the conditions as "type_value__count,", checks the reply's return code and clears a stock's last condition by a delete request. */
	@Test
	public void theNewProtocolSetsAndClears() throws Exception {
		AppConfig.newProtocol = true;
		setListAndDelete();
	}

	private void setListAndDelete() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		FunctionTestHost.prepareLogin(host);
		// the stock conditions file, as the app keeps the server's files
		Files.copy(new File("stubs/quoteserver/files/ALERT_STOCK.xml").toPath(), new File(host.getFilesDir(), "ALERT_STOCK.xml").toPath());
		// what the condition selector leaves for the tab
		ConditionSelection.conditionCode = "1";
		ConditionSelection.conditionName = "成交價大於等於";
		ConditionSelection.conditionType = "Number";
		ConditionSelection.conditionUnit = "元";
		ConditionSelection.showConditionValue = true;

		STKItem item = new STKItem();
		item.code = "2330";
		item.name = "Formosa Chips";
		item.marketType = "01";
		Bundle config = new Bundle();
		config.putParcelable("stkItem", item);
		AlertNotificationFragment2 fragment = new AlertNotificationFragment2();
		FragmentLauncher.show(host, host.getSupportFragmentManager(), EnumSet.EventType.ALERT_NOTIFICATION, fragment, config, null, 0, android.R.id.content);
		shadowOf(Looper.getMainLooper()).idle();
		View root = fragment.requireView();
		ListView list = root.findViewWithTag("Listview");

		((TextView) root.findViewWithTag("EditConditionValue")).setText("600");
		root.findViewWithTag("BtnJoin").performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("成交價大於等於", ((TextView) row.findViewWithTag("TextConditionName")).getText().toString());
		assertEquals("600元", ((TextView) row.findViewWithTag("TextConditionValue")).getText().toString());
		assertEquals("提醒1次", ((TextView) row.findViewWithTag("TextConditionCount")).getText().toString());

		list.performItemClick(row, 0, 0);
		root.findViewWithTag("BtnDelete").performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, list.getAdapter().getCount());
	}
}
