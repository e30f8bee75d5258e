package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import action.ActionHub;
import app.customlist.CustomStockUtility;
import app.menu.TradeFileBridge;
import app.sync.AutoSyncTask;
import app.util.PrefUtil;
import bridge.TradeHostBase;

/** Adding stocks to a custom group: the stocks checked on the add screen join the group, saved on the quote server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddCustomListFragmentTest {
	private ActivityController<FinanceListEditFragmentTest.StoreHost> controller;
	private final TradeHostBase dispatcher = ActionHub.dispatcher;

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
		ActionHub.dispatcher = dispatcher;
		AppConfig.productCode = AppConfig.appVersion = null;
	}

	@Test
	public void checkedStocksJoinTheGroup() throws Exception {
		Process server = FunctionTestHost.connectQuoteServer();
		try {
			controller = Robolectric.buildActivity(FinanceListEditFragmentTest.StoreHost.class).setup();
			FinanceListEditFragmentTest.StoreHost host = controller.get();
			// the start sets the product, and no code sets the second part of the lists' keys; the login names the groups
			AppConfig.productCode = "DRT";
			AppConfig.appVersion = "A1";
			PrefUtil.putString(host, "LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion, "1:Mine");
			CustomStockUtility.saveRaw(host, "G1", "1:2330", "");
			CustomStockUtility.setStockData(null);
			ActionHub.dispatcher = new TradeFileBridge(host);
			ArrayList<STKItem> items = new ArrayList<>();
			for (String code : new String[] {"2330", "2317"}) {
				items.add(new STKItem(code));
			}
			Bundle request = new Bundle(), config = new Bundle();
			request.putString("FunctionType", "EventManager");
			request.putString("FunctionEvent", "AddCustomList");
			config.putParcelableArrayList("ItemSet", items);
			request.putBundle("Config", config);
			FragmentLauncher.show(host, host.getSupportFragmentManager(), android.R.id.content, request, null, 0);
			host.getSupportFragmentManager().executePendingTransactions();
			Shadows.shadowOf(Looper.getMainLooper()).idle();

			AddCustomListFragment fragment = (AddCustomListFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
			GridView grid = fragment.requireView().findViewById(IdRes.add_custom_list_gridiew);
			grid.getAdapter().getView(1, null, grid).findViewById(1).performClick();
			host.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
			AutoSyncTask phoneLists = new AutoSyncTask(host);
			for (int i = 0; i < 300 && phoneLists.getRecords("DRT", "A1", "1") == null; i++) {
				Thread.sleep(100);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}

			assertEquals("2330,2317", CustomStockUtility.getGroupValue("1"));
			assertEquals(2, phoneLists.getRecords("DRT", "A1", "1").size());
		} finally {
			server.destroy();
		}
	}
}
