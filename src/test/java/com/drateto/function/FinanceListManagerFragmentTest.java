package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import action.ActionHub;
import app.customlist.CustomStockUtility;
import app.menu.TradeFileBridge;
import app.util.PrefUtil;
import bridge.TradeHostBase;

/** The custom-list quote screen opens by its event and lists the stocks of the group last chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FinanceListManagerFragmentTest {
	private ActivityController<FinanceListEditFragmentTest.StoreHost> controller;
	private final TradeHostBase dispatcher = ActionHub.dispatcher;

	@After
	public void tearDown() {
		ActionHub.dispatcher = dispatcher;
		AppConfig.APP_CODE = null;
		if (controller != null) controller.pause().stop().destroy();
	}

	@Test
	public void theChosenGroupsStocksAreListed() {
		// the app's start (not run for a plain Application) sets the app's code
		AppConfig.APP_CODE = "DRT";
		CustomStockUtility.saveRaw(RuntimeEnvironment.getApplication(), "G1", "1:2330@2:1101,2317", "Tech@Cement");
		// the login names the groups
		PrefUtil.putString(RuntimeEnvironment.getApplication(), "LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion, "1:Tech,2:Cement");
		CustomStockUtility.setStockData(null);
		controller = Robolectric.buildActivity(FinanceListEditFragmentTest.StoreHost.class).setup();
		FinanceListEditFragmentTest.StoreHost host = controller.get();
		ActionHub.dispatcher = new TradeFileBridge(host);
		PrefUtil.putString(host, "GID_" + AppConfig.APP_CODE + "_" + AppConfig.ACCOUNT, "2");
		Bundle request = new Bundle(), config = new Bundle();
		request.putString("FunctionType", "EventManager");
		request.putString("FunctionEvent", "FinanceListManager");
		config.putBoolean("Custom", true);
		request.putBundle("Config", config);

		FragmentLauncher.show(host, host.getSupportFragmentManager(), android.R.id.content, request, null, 0);
		host.getSupportFragmentManager().executePendingTransactions();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		FinanceListManagerFragment fragment = (FinanceListManagerFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ExpandableListAdapter list = ((ExpandableListView) fragment.requireView().findViewById(IdRes.expanablelistview)).getExpandableListAdapter();
		assertEquals(2, list.getGroupCount());
		assertEquals("1101", ((STKItem) list.getGroup(0)).code);
		assertEquals("2317", ((STKItem) list.getGroup(1)).code);
	}
}
