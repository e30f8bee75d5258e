package app.menu;

import android.app.Activity;

/** An activity that reports the trade login's state to the trade bridge and takes the events and links it passes on. */
public interface LoginResult {
	boolean isLoginDone();

	boolean handleEvent(String eventType, String eventName, Object eventData);

	boolean handleUrl(String url);

	int getHostState(Activity activity);
}
