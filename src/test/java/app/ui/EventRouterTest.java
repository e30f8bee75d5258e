/*
 * Parses a push message's JSON into a Bundle, then checks that the router handles a message once
 * and does not handle one that has no text.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventRouterTest {

	@Test
	public void aPushIsHandledOnceAndOnlyWithText() {
		Application app = RuntimeEnvironment.getApplication();
		// The stkid value lands under ITEM_CODE, and login N reads back as false.
		Bundle push = EventRouter.parseEvent(app, "{\"msgid\":\"77\",\"message\":\"2330 up\",\"stkid\":\"2330\",\"login\":\"N\"}");
		assertEquals("2330", push.getString("ITEM_CODE"));
		assertFalse(push.getBoolean("LOGIN"));
		assertTrue(EventRouter.shouldHandle(app, push));
		// The same msgid a second time is not handled again.
		assertFalse(EventRouter.shouldHandle(app, push));
		// A message with an id but no message text is not handled.
		assertFalse(EventRouter.shouldHandle(app, EventRouter.parseEvent(app, "{\"msgid\":\"78\"}")));
	}
}
