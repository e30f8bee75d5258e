package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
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
import app.customlist.CustomListStore;
import bridge.TradeHostBase;
import app.customlist.CustomStockManager;
import app.customlist.CustomStockUtility;
import app.menu.TradeFileBridge;
import app.sync.AutoSyncTask;
import app.ui.CustomListBridge;
import app.ui.CustomStockStore;
import app.util.PrefUtil;

/** Editing a custom group: the stocks checked for deletion leave the group, saved on the quote server and on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FinanceListEditFragmentTest {

	/** A host with the app's own custom-list stores, as MyDrateto makes them. */
	public static class StoreHost extends FunctionTestHost {
		private CustomStockManager groupStore;
		private CustomListStore listStore;

		@Override
		public CustomStockManager getCustomStockManager() {
			return groupStore == null ? groupStore = new CustomStockStore(this, this) : groupStore;
		}

		@Override
		public CustomListStore getCustomListStore() {
			return listStore == null ? listStore = new CustomListBridge(this, this) : listStore;
		}

		/** Screens open by their event names, as in MainActivity. */
		@Override
		public EnumSet.EventType getEventType(String eventName) {
			return EnumSet.EventType.CUSTOM_FUNCTION;
		}
	}

	private ActivityController<StoreHost> controller;
	private final TradeHostBase dispatcher = ActionHub.dispatcher;

	@After
	public void tearDown() {
		AppConfig.productCode = AppConfig.appVersion = null;
		ActionHub.dispatcher = dispatcher;
	}

	@Test
	public void checkedStocksAreDeletedFromTheGroup() throws Exception {
		Process server = FunctionTestHost.connectQuoteServer();
		try {
			// no code sets the second part of the stored lists' keys; the login names the groups
			AppConfig.productCode = "DRT";
			AppConfig.appVersion = "A1";
			PrefUtil.putString(RuntimeEnvironment.getApplication(), "LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion, "1:Tech,2:Cement");
			CustomStockUtility.saveRaw(RuntimeEnvironment.getApplication(), "G1", "1:2330,2317@2:1101", "Tech@Cement");
			CustomStockUtility.setStockData(null);
			controller = Robolectric.buildActivity(StoreHost.class).setup();
			StoreHost host = controller.get();
			// the trade library's host, as the start (TradeMainActivity) hands it to the screens
			ActionHub.dispatcher = new TradeFileBridge(host);
			FinanceListEditFragment fragment = new FinanceListEditFragment();
			Bundle args = new Bundle(), items = new Bundle();
			for (String code : new String[] {"2330", "2317"}) {
				items.putParcelable(code, new STKItem(code));
			}
			args.putString("Gid", "1");
			args.putString("GroupName", "Tech");
			args.putStringArray("GroupItemCode", new String[] {"2330", "2317"});
			args.putBundle("GroupItemData", items);
			fragment.setArguments(args);
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			android.view.View root = fragment.requireView();
			root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
					android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			ListView list = root.findViewWithTag("ListviewDrag");
			assertEquals(2, list.getAdapter().getCount());

			list.getAdapter().getView(1, null, list).findViewWithTag("ImageDelete").performClick();
			fragment.requireView().findViewById(IdRes.androidcht_ui_finance_edit_delete_button).performClick();
			AutoSyncTask phoneLists = new AutoSyncTask(host);
			for (int i = 0; i < 300 && phoneLists.getRecords("DRT", "A1", "1") == null; i++) {
				Thread.sleep(100);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}

			assertEquals("2330", CustomStockUtility.getGroupValue("1"));
			assertEquals("1101", CustomStockUtility.getGroupValue("2"));
			assertEquals(1, phoneLists.getRecords("DRT", "A1", "1").size());
			assertEquals("2330", phoneLists.getRecords("DRT", "A1", "1").get(0).getCode());
			assertEquals(1, list.getAdapter().getCount());
			// the screen then reloads the group's names from the server: that reply comes before the server goes
			for (int i = 0; i < 30; i++) {
				Thread.sleep(100);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			// a stock checked and then the bar's back: the group is saved, and the screen left
			list.getAdapter().getView(0, null, list).findViewWithTag("ImageDelete").performClick();
			host.getSupportActionBar().getCustomView().findViewWithTag("BtnLeft").performClick();
			FunctionTestHost.waitFor(host::isFinishing);
			assertEquals("", CustomStockUtility.getGroupValue("1"));
			assertEquals(true, host.isFinishing());
		} finally {
			// the screen leaves the shared NetworkManager's listeners
			if (controller != null) controller.pause().stop().destroy();
			server.destroy();
		}
	}
}
