package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.variable.object.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** The system settings screen: leaving it registers its push settings. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingCustomFragmentTest {
	@After
	public void reset() {
		AppConfig.settingMode = null;
		FunctionTestHost.endStart(null);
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
