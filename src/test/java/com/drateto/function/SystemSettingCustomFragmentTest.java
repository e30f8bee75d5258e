package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.PrefUtil;

/** The system settings screen lists the configured sections and rows; a row's switch stores its setting, which the screen shows when it opens again. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingCustomFragmentTest {
	@After
	public void reset() {
		AppConfig.settingMode = null;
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

	private static ViewGroup openKBarRow() {
		AlertConditionSettingFragmentTest.Host host = Robolectric.buildActivity(AlertConditionSettingFragmentTest.Host.class).setup().get();
		Bundle request = new Bundle();
		request.putString("FunctionType", "EventManager");
		request.putString("FunctionEvent", "SystemSettingCustom");
		FragmentLauncher.show(host, host.getSupportFragmentManager(), android.R.id.content, request, null, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return host.findViewById(android.R.id.content).findViewWithTag("SYSTEM_SETTING_V2_FINANCE_TITLE_FinanceKBar");
	}
}
