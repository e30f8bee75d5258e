/*
 * Feeds sub-brokerage pushes to the view model. The first argument names a product after "@", and
 * the body holds ";"-separated "M=" entries of market, exchange, a one-letter field and a status.
 * A push for another product gives no message. A matching push gives a US message, records "KICK"
 * for "USS" in subBrokerageStatus, moves usMarketFlag from "1" to "2", and leaves sockets open to
 * DUSQ and DUSP.
 */
package com.drateto.function.kotlin.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.SavedStateHandle;

import com.drateto.variable.object.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.net.NetworkManager;

/** The sub-brokerage quote permission that the quote server pushes: its notice, its stored state and the US feed it selects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainViewModelTest {
	/**
	 * AppConfig's fields and the NetworkManager singleton are static, so they are cleared after
	 * each test so that later tests do not see them.
	 */
	@After
	public void reset() {
		AppConfig.productId = AppConfig.usMarketFlag = null;
		AppConfig.subBrokerageStatus = null;
		NetworkManager.getInstance().setServerIpMap(new java.util.Hashtable<>());
	}

	@Test
	public void kickPushShowsTheMarketsNoticeAndSwitchesTheUsFeedToDelayed() {
		Application app = RuntimeEnvironment.getApplication();
		NetworkManager manager = NetworkManager.getInstance();
		// The singleton needs a context because the push handling opens sockets through it.
		manager.context = app;
		manager.addServerIp("DUSQ", "127.0.0.1:1");
		manager.addServerIp("DUSP", "127.0.0.1:1");
		AppConfig.productId = "P1";
		AppConfig.usMarketFlag = "1";
		MainViewModel model = new MainViewModel(app, new SavedStateHandle());

		// The product "P2" differs from AppConfig.productId "P1", so the push is ignored.
		model.onSubBrokerPush("@P2", "P", "M=USS,NYSE,D,KICK");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("a push to another product is ignored", model.getMessages().getValue());

		// Of the two entries, only the USS one with status KICK produces the notice and a status
		// record.
		model.onSubBrokerPush("@P1", "P", "M=HKS,HKEX,R,OK;M=USS,NYSE,D,KICK");
		shadowOf(Looper.getMainLooper()).idle();
		Bundle message = model.getMessages().getValue();
		assertEquals("US", message.getString("MarketType"));
		assertTrue(message.getString("Message"), message.getString("Message").contains("即時美股報價權限"));
		assertEquals("KICK", AppConfig.subBrokerageStatus.getString("USS"));
		assertFalse("an entry with code R only sets its market's flag", AppConfig.subBrokerageStatus.containsKey("HKS"));
		assertEquals("2", AppConfig.usMarketFlag);
		assertTrue(manager.hasSocket("DUSQ") && manager.hasSocket("DUSP"));
		// Closes the two sockets the push opened, since reset only replaces the address map.
		manager.removeServer("DUSQ");
		manager.removeServer("DUSP");
	}
}
