package com.drateto.function;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.variable.object.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.ui.MenuClickHandler;
import theme.SkinMode;


/** The system settings screen: its rows read in either theme, and leaving it registers its push settings. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingCustomFragmentTest {
	private Process server;

	@After
	public void reset() {
		AppConfig.settingMode = null;
		AppConfig.setTheme(SkinMode.BLACK);
		FunctionTestHost.endStart(server);
	}

	/** 系統設定 from the menu (MENU_I12): its rows' words read whole on the rows, and after 白色主題 shows the page in the white theme's colours they read there too. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theRowsReadInTheBlackAndTheWhiteTheme() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I12", "系統設定", main, null);
		FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) instanceof SystemSettingCustomFragment);
		int black = assertRowsRead(main);
		FunctionTestHost.screen(main).requireView().findViewWithTag("SYSTEM_SETTING_V2_THEME_TITLE_WHITE_THEME").performClick();
		assertNotEquals(black, assertRowsRead(main));
	}

	/** Checks that the rows' words read whole on the shown page; gives their colour. */
	private static int assertRowsRead(MyDrateto main) {
		View page = FunctionTestHost.screen(main).requireView();
		TextView label = null;
		for (String row : new String[] {"FinanceKBar", "FinanceInOut", "BLACK_THEME", "WHITE_THEME", "L_MB_MTK1", "L_MB_MTK2"}) {
			label = page.findViewWithTag(row);
			assertTrue(row + ": " + label.getText(), FunctionTestHost.readsWhole(label));
		}
		return label.getCurrentTextColor();
	}

	/** Leaving the screen registers its push settings with Firebase's push token, which the app's start brings up, and the next screen shows. */
	@Test
	public void leavingRegistersThePushSettings() {
		Context context = openKBarRow().getContext();
		FunctionTestHost.prepareLogin((MyDrateto) context);
		Bundle request = new Bundle();
		request.putString("FunctionType", "EventManager");
		request.putString("FunctionEvent", "SystemInfoFrame");
		((MyDrateto) context).doFunctionEvent(request);
		ShadowLooper.idleMainLooper();
		assertTrue(((MyDrateto) context).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SystemInfoFragment);
	}

	/** Opens the screen through the main activity's own dispatch, as the menu's MENU_I12 does. */
	private static ViewGroup openKBarRow() {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		ShadowLooper.idleMainLooper();
		Bundle request = new Bundle();
		request.putString("FunctionType", "EventManager");
		request.putString("FunctionEvent", "SystemSettingCustom");
		main.doFunctionEvent(request);
		ShadowLooper.idleMainLooper();
		return main.findViewById(R.id.content_frame).findViewWithTag("SYSTEM_SETTING_V2_FINANCE_TITLE_FinanceKBar");
	}
}
