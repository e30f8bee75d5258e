/*
 * Tests ObserverHub's static bus and the JSON save of its shared fields. The bus is process-wide
 * and may hold observers from earlier tests. Counts are therefore compared with a value read
 * first, and every observer added is removed again. The second test puts loginLevel back to 0 at
 * its end.
 */
package observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import com.drateto.variable.object.EnumSet.ObserverType;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObserverHubTest {

	@Test
	public void aPushPostedOnTheBusReachesOnlyTheScreensRegisteredForIt() {
		List<Bundle> received = new ArrayList<>();
		List<ObserverType> others = new ArrayList<>();
		StockChangeListener screen = (type, data, extra) -> received.add(data);
		StockChangeListener chart = (type, data, extra) -> others.add(type);
		// Screens of earlier tests may still be registered on the shared bus.
		int before = ObserverHub.observerBus.getObserverCount(ObserverType.NOTIFICATION_RECEIVER);
		ObserverHub.observerBus.addObserver(screen, ObserverType.NOTIFICATION_RECEIVER);
		// Adding the same listener twice for one type must count once, as the before + 1 check
		// below requires.
		ObserverHub.observerBus.addObserver(screen, ObserverType.NOTIFICATION_RECEIVER);
		// chart is registered for another type, so the notification must not reach it.
		ObserverHub.observerBus.addObserver(chart, ObserverType.WINDOW_CHANGE);
		assertEquals(before + 1, ObserverHub.observerBus.getObserverCount(ObserverType.NOTIFICATION_RECEIVER));

		Bundle push = new Bundle();
		push.putString("EventType", "CheckCustomList");
		ObserverHub.observerBus.notifyObservers(ObserverType.NOTIFICATION_RECEIVER, push, null);
		assertEquals(1, received.size());
		// The listener gets the same Bundle instance that was posted.
		assertSame(push, received.get(0));
		assertTrue(others.isEmpty());

		ObserverHub.observerBus.removeObserver(screen, ObserverType.NOTIFICATION_RECEIVER);
		ObserverHub.observerBus.removeObserver(chart, ObserverType.WINDOW_CHANGE);
		// After removal, a second notify must add nothing, and the count returns to its starting
		// value.
		ObserverHub.observerBus.notifyObservers(ObserverType.NOTIFICATION_RECEIVER, push, null);
		assertEquals(1, received.size());
		assertEquals(before, ObserverHub.observerBus.getObserverCount(ObserverType.NOTIFICATION_RECEIVER));
	}

	@Test
	public void theSharedStateSurvivesASavedState() throws Exception {
		ObserverHub.registrationId = "reg-1";
		ObserverHub.loginLevel = 3;
		ObserverHub.groupId = "G1";
		// Reparsing the text of toJson checks that the saved form survives as a string.
		JSONObject saved = new JSONObject(ObserverHub.toJson().toString());

		ObserverHub.registrationId = null;
		ObserverHub.loginLevel = 0;
		ObserverHub.groupId = null;
		ObserverHub.fromJson(saved);
		assertEquals("reg-1", ObserverHub.registrationId);
		assertEquals(3, ObserverHub.loginLevel);
		assertEquals("G1", ObserverHub.groupId);
		// the member level is the app's, which the later tests' screens read
		ObserverHub.loginLevel = 0;
	}
}
