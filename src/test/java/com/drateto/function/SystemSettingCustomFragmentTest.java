package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.annotation.Config;

import app.util.PrefUtil;

/** The system settings screen lists the configured sections and rows; a row's switch stores its setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemSettingCustomFragmentTest {
	@After
	public void reset() {
		AppConfig.settingMode = null;
	}

	@Test
	public void aSwitchStoresItsSetting() {
		AppConfig.settingMode = "";
		AlertConditionSettingFragmentTest.Host host = Robolectric.buildActivity(AlertConditionSettingFragmentTest.Host.class).setup().get();
		Bundle request = new Bundle();
		request.putString("FunctionType", "EventManager");
		request.putString("FunctionEvent", "SystemSettingCustom");
		FragmentLauncher.show(host, host.getSupportFragmentManager(), android.R.id.content, request, null, 0);
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup row = host.findViewById(android.R.id.content).findViewWithTag("SYSTEM_SETTING_V2_FINANCE_TITLE_FinanceKBar");
		assertEquals("個股K線", ((TextView) row.findViewWithTag("FinanceKBar")).getText().toString());
		SwitchButton switchButton = (SwitchButton) row.getChildAt(row.getChildCount() - 1);
		switchButton.findViewById(IdRes.off_bg).performClick();
		assertEquals("true", PrefUtil.getString(host, "FinanceKBar"));
	}
}
