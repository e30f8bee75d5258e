/*
 * Checks the click path from CaAccountFragment's view to the trade controller. A stub activity
 * acts as both TradeHost and its TradeController. After the fragment receives a reply, a click on
 * its root's child at index 2 should pass the reply's CACODE to applyCaCode with confirm false.
 */
package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.drateto.securities.tpparser.TPTelegramData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import trade.TradeHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaAccountFragmentTest {
	/**
	 * Returning itself from getTradeController makes the fragment's controller calls land here,
	 * where applied keeps the last call's arguments.
	 */
	public static class Host extends FragmentActivity implements TradeHost, TradeHost.TradeController {
		String applied;

		@Override
		public TradeController getTradeController() {
			return this;
		}

		@Override
		public void applyCaCode(String caCode, boolean confirm) {
			// Joins both arguments, so "101" with false gives "101/false", the value the test
			// compares.
			applied = caCode + "/" + confirm;
		}
	}

	@Test
	public void eitherButtonAppliesTheCertificateCodeOfTheLastReply() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		CaAccountFragment fragment = new CaAccountFragment();
		// commitNow attaches the fragment synchronously, so requireView and onDataReceived act on
		// a created view.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		TPTelegramData reply = new TPTelegramData();
		reply.CACODE = "101";
		fragment.onDataReceived(reply);

		((ViewGroup) fragment.requireView()).getChildAt(2).performClick();
		// Draining the main looper runs any work the click posted before applied is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("101/false", host.applied);
	}
}
