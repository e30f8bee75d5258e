/*
 * Checks the change-number flow end to end against a quote server process. A daemon thread reads
 * the server's output and queues the code from each "sms PHONE CODE" line. Meanwhile the test
 * opens the screen through FragmentLauncher, enters a number and presses send. It then submits the
 * first queued code and waits for AuthorizeManager to report the number. The @After method ends
 * the server and clears the authorization, so the next test starts unauthorized.
 */
package com.drateto.function;

import static com.drateto.function.FunctionTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import auth.AuthorizeManager;

/** Changing the authorized mobile number: the number is sent a code, and the code it was sent authorizes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChangeMobileNumberFragmentTest {
	private Process server;

	@After
	public void reset() {
		if (server != null) server.destroy();
		AuthorizeManager.clearAuthorization(RuntimeEnvironment.getApplication());
	}

	@Test
	public void theCodeSentToTheNumberAuthorizesIt() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		// the codes the server sends in place of a text message: "sms PHONE CODE"
		BlockingQueue<String> codes = new ArrayBlockingQueue<>(10);
		Thread reader = new Thread(() -> {
			try {
				BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
				// Field 2 is the code: "sms 0912345678 4821" queues "4821". If the 10-slot queue
				// is full, add throws and the catch ends the reader.
				for (String l; (l = out.readLine()) != null; ) if (l.startsWith("sms ")) codes.add(l.split(" ")[2]);
			} catch (Exception e) {
				// the server ended
			}
		});
		// As a daemon, a reader blocked in readLine cannot keep the JVM alive after the tests end.
		reader.setDaemon(true);
		reader.start();
		AlertConditionSettingFragmentTest.Host host = Robolectric.buildActivity(AlertConditionSettingFragmentTest.Host.class).setup().get();
		Bundle request = new Bundle();
		request.putString("FunctionType", "EventManager");
		request.putString("FunctionEvent", "MobileAuthorizeChangeNumber");
		FragmentLauncher.show(host, host.getSupportFragmentManager(), android.R.id.content, request, null, 0);
		shadowOf(Looper.getMainLooper()).idle();

		((TextView) host.findViewById(IdRes.mobile)).setText("0912345678");
		host.findViewById(IdRes.send).performClick();
		View confirm = host.findViewById(IdRes.inputConfirmCode);
		// The server's reply arrives off the main thread, so the code field becomes visible only
		// after some wait.
		waitFor(() -> confirm.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		// poll returns null if no code line arrives within 30 seconds.
		String code = codes.poll(30, TimeUnit.SECONDS);

		((TextView) host.findViewById(IdRes.confirmCode)).setText(code);
		host.findViewById(IdRes.sendConfirmCode).performClick();
		waitFor(() -> "0912345678".equals(AuthorizeManager.getPhoneNumber()));
		assertEquals("0912345678", AuthorizeManager.getPhoneNumber());
	}
}
