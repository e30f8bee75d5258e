package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dralavia.MyDrateto;

import app.net.NetworkManager;
import app.util.PrefUtil;

/** The charge-type setting: the carrier picked and saved is kept as the charge type and as the function's code. */
@RunWith(RobolectricTestRunner.class)
public class ChargeSettingFragment2Test {
	/** The connect mode is the shared NetworkManager's, the charge ChargeManager's: the next test starts with direct connections and no charge chosen again. */
	@After
	public void resetConnectMode() {
		NetworkManager.getInstance().setConnectMode(0);
		charge.ChargeManager.setCharge(0);
		FunctionTestHost.endStart(null);
	}

	@Test
	public void thePickedCarrierIsSaved() {
		MyDrateto host = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the settings' charge entry, as the system settings screens send it
		Bundle config = new Bundle();
		config.putString("functionID", "Charge");
		Bundle event = new Bundle();
		event.putString("FunctionType", "EventManager");
		event.putString("FunctionEvent", "Charge");
		event.putBundle("Config", config);
		host.doFunctionEvent(event);
		shadowOf(Looper.getMainLooper()).idle();
		ChargeSettingFragment2 fragment = (ChargeSettingFragment2) host.getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame);

		((Spinner) fragment.requireView().findViewById(IdRes.spinner1)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		host.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_right).performClick();

		assertEquals("2", PrefUtil.getString(host, "charge"));
		assertEquals("FET", PrefUtil.getString(host, "Charge"));
		assertEquals("the carrier picks the connect mode", 2, NetworkManager.getInstance().getConnectMode());
	}
}
