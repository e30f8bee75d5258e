package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.customlist.CustomStockUtility;
import app.sync.AutoSyncTask;

/** Adding stocks to a custom group, from the app's start: the login names the groups, and the stocks checked on the add screen join the first, saved on the quote server. */
@RunWith(RobolectricTestRunner.class)
public class AddCustomListFragmentTest {

	@After
	public void tearDown() {
		FunctionTestHost.endStart(null);
		AppConfig.appVersion = null;
	}

	@Test
	public void checkedStocksJoinTheGroup() throws Exception {
		// a fresh process: no lists in memory from earlier tests
		CustomStockUtility.setStockData(null);
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			ArrayList<STKItem> items = new ArrayList<>();
			for (String code : new String[] {"2330", "2317"}) {
				items.add(new STKItem(code));
			}
			Bundle request = new Bundle(), config = new Bundle();
			request.putString("FunctionType", "EventManager");
			request.putString("FunctionEvent", "AddCustomList");
			config.putParcelableArrayList("ItemSet", items);
			request.putBundle("Config", config);
			main.doFunctionEvent(request);
			ShadowLooper.idleMainLooper();
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertTrue(String.valueOf(shown), shown instanceof AddCustomListFragment);

			GridView grid = shown.requireView().findViewById(IdRes.add_custom_list_gridiew);
			grid.getAdapter().getView(0, null, grid).findViewById(0).performClick();
			grid.getAdapter().getView(1, null, grid).findViewById(1).performClick();
			main.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
			AutoSyncTask phoneLists = new AutoSyncTask(main);
			FunctionTestHost.waitFor(() -> phoneLists.getRecords(AppConfig.appId, AppConfig.appVersion, "1") != null);

			assertEquals("2330,2317", CustomStockUtility.getGroupValue("1"));
			assertEquals(2, phoneLists.getRecords(AppConfig.appId, AppConfig.appVersion, "1").size());
		} finally {
			server.destroy();
		}
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theBottomBarsAddButtonFindsTheStockToAdd() throws Exception {
		CustomStockUtility.setStockData(null);
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			app.ui.MenuClickHandler.handleMenuClick(main, "BUTTOM_B4", "", main, null);
			ShadowLooper.idleMainLooper();
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			// the prompt, which the dialog draws white, reads on the dialog's page
			assertTrue(FunctionTestHost.readsWhole(dialog.findViewById(IdRes.add_custom_dialog_content_title)));
			// an invalid key: the error line reads on the dialog's page, and the key in the error colour on its box
			android.widget.TextView key = dialog.findViewById(IdRes.add_custom_dialog_content_edit_text);
			key.setText("#$");
			dialog.findViewById(IdRes.dialog_button_confirm).performClick();
			ShadowLooper.idleMainLooper();
			android.widget.TextView error = dialog.findViewById(IdRes.error_text);
			assertTrue("輸入格式錯誤".contentEquals(error.getText()) && FunctionTestHost.readsWhole(error));
			WhiteThemeTest.assertRead(dialog.getWindow().getDecorView(), java.util.Collections.singletonList(key));
			((android.widget.TextView) dialog.findViewById(IdRes.add_custom_dialog_content_edit_text)).setText("2330");
			// the code is checked against the add dialog's input rule, then searched on the quote server
			dialog.findViewById(IdRes.dialog_button_confirm).performClick();
			FunctionTestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AddCustomListFragment
					&& FunctionTestHost.shows(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView(), "Formosa Chips (2330)"));
			android.view.View page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
			assertTrue(FunctionTestHost.shows(page, "Formosa Chips (2330)"));
			// the group, 全部選取, 全部取消 and the stock's row, all drawn white, read whole on the page
			GridView grid = page.findViewById(IdRes.add_custom_list_gridiew);
			for (android.widget.TextView text : new android.widget.TextView[] {page.findViewById(IdRes.add_custom_list_group_btn),
					page.findViewById(IdRes.add_custom_list_selectall_btn), page.findViewById(IdRes.add_custom_list_cancelall_btn), grid.getChildAt(0).findViewById(0)})
				assertTrue(text.getText().toString(), FunctionTestHost.readsWhole(text));
		} finally {
			server.destroy();
		}
	}
}
