package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.drateto.variable.object.AppConfig;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A push handed to the FCM or the GCM service, as the host hands it, opens the main screen on its stock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushServicesTest {
	private static Intent nextActivity() {
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private final boolean customListEnabled = AppConfig.customListEnabled;

	@After
	public void tearDown() {
		AppConfig.customListEnabled = customListEnabled;
	}

	@Test
	public void aPushOpensTheMainScreenOnItsStock() {
		// earlier tests' main screens stay on the observer bus: they would take the push while the custom list is on
		AppConfig.customListEnabled = false;
		FirebaseMessageReceiveService fcm = Robolectric.buildService(FirebaseMessageReceiveService.class).create().get();
		fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
				.addData("msgid", "fcm-1").addData("message", "2330 reached 600").addData("stkid", "2330").build());
		Intent opened = nextActivity();
		assertEquals(MyDrateto.class.getName(), opened.getComponent().getClassName());
		assertEquals("2330", opened.getStringExtra("ITEM_CODE"));

		GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class).create().get();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("msgid", "gcm-1").putExtra("message", "2317 fell 3%").putExtra("stkid", "2317").putExtra("login", "N");
		gcm.onMessage(gcm, push);
		opened = nextActivity();
		assertEquals("2317", opened.getStringExtra("ITEM_CODE"));
		assertEquals(false, opened.getBooleanExtra("LOGIN", true));
	}
}
