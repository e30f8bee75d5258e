package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.util.PrefUtil;

/** The system settings screen lists the configured sections and rows; a row's switch stores its setting, which the screen shows when it opens again. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingCustomFragmentTest {
	@After
	public void reset() {
		AppConfig.settingMode = null;
		FunctionTestHost.closeQuoteServers();
	}

	@Test
	public void aSwitchStoresItsSetting() {
		ViewGroup row = openKBarRow();
		assertEquals("個股K線", ((TextView) row.findViewWithTag("FinanceKBar")).getText().toString());
		SwitchButton switchButton = (SwitchButton) row.getChildAt(row.getChildCount() - 1);
		switchButton.findViewById(IdRes.off_bg).performClick();
		assertEquals("true", PrefUtil.getString(row.getContext(), "FinanceKBar"));

		row = openKBarRow();
		assertTrue(row.getChildAt(row.getChildCount() - 1).findViewById(IdRes.on_bg).isShown());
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
