package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.net.NetworkManager;
import app.util.PrefUtil;

/** The charge-type setting: the carrier picked and saved is kept as the charge type and as the function's code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChargeSettingFragment2Test {
	/** The connect mode is the shared NetworkManager's: the next test starts with direct connections again. */
	@After
	public void resetConnectMode() {
		NetworkManager.getInstance().setConnectMode(0);
	}

	@Test
	public void thePickedCarrierIsSaved() {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		ChargeSettingFragment2 fragment = new ChargeSettingFragment2();
		Bundle args = new Bundle();
		args.putString("functionID", "Charge");
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		((Spinner) fragment.requireView().findViewById(IdRes.spinner1)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		host.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_right).performClick();

		assertEquals("2", PrefUtil.getString(host, "charge"));
		assertEquals("FET", PrefUtil.getString(host, "Charge"));
		assertEquals("the carrier picks the connect mode", 2, NetworkManager.getInstance().getConnectMode());
	}
}
