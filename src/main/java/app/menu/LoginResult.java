package app.menu;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/** An activity that reports the trade login's state to the trade bridge and takes the events and links it passes on. */
public interface LoginResult {
	boolean isLoginDone();

	boolean handleEvent(String eventType, String eventName, Object eventData);

	boolean handleUrl(String url);

	int getHostState(Activity activity);
	/** The host's panel of the trade library, or null. */
	Object getHostObject(Activity activity);

	Drawable loadDrawable(String name);

	/** A request the trade library passes on, with the voice service's id when it came by voice. */
	void handleRequest(String params, String voiceIdentifier);
}
