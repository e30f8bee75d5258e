package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** Usage tracking: the screens and events of a session, kept until flush() writes them to the log. */
public class Analytics {
	/** The two request codes of the activities whose results screens report with trackResult. */
	public static final int REQUEST_CODE_PRIMARY = 0x7A01;
	public static final int REQUEST_CODE_SECONDARY = 0x7A02;
	public static final int REQUEST_CODE = REQUEST_CODE_PRIMARY, FIRST_REQUEST_CODE = REQUEST_CODE_PRIMARY, REQUEST_CODE_FIRST = REQUEST_CODE_PRIMARY;
	public static final int ALT_REQUEST_CODE = REQUEST_CODE_SECONDARY, SECOND_REQUEST_CODE = REQUEST_CODE_SECONDARY, REQUEST_CODE_SECOND = REQUEST_CODE_SECONDARY;

	private static final String TAG = "Analytics";
	private static final Analytics instance = new Analytics();
	private final List<String> events = new ArrayList<>();
	private String currentScreen;

	public static Analytics getInstance() {
		return instance;
	}

	/** An event and its parameters, e.g. ("WarrantClick", "stk_id", "2330"). */
	public synchronized void trackEvent(String name, String... params) {
		StringBuilder event = new StringBuilder(name);
		for (String param : params) event.append('|').append(param);
		if (currentScreen != null) event.append(" @").append(currentScreen);
		events.add(event.toString());
	}

	public void trackEvent(Context context, String name) {
		trackEvent(name);
	}

	public void trackEvent(String name, Object params) {
		trackEvent(name, new String[] { String.valueOf(params) });
	}

	public synchronized void trackScreen(String screen) {
		currentScreen = screen;
		trackEvent("Screen");
	}

	public void trackFragment(Context context, String screen, Fragment fragment, Bundle args) {
		trackScreen(screen != null ? screen : fragment.getClass().getSimpleName());
	}

	public void trackMenuClick(Context context, String code, int position) {
		trackEvent("MenuClick", code, String.valueOf(position));
	}

	/** A screen's report of the result of an activity it started with one of the request codes. */
	public void trackResult(Context context, String screen, int requestCode) {
		trackEvent("Result", screen, String.valueOf(requestCode));
	}

	/** Writes the kept events to the log. */
	public synchronized void flush() {
		for (String event : events) Log.i(TAG, event);
		events.clear();
	}

	/** Forgets the current screen. */
	public synchronized void reset() {
		currentScreen = null;
	}

	/** Ends the session: what is kept is written out. */
	public void release() {
		flush();
		reset();
	}

	// The names the screens call these by.
	public void logEvent(String name, String... params) { trackEvent(name, params); }
	public void logEvent(Context context, String name) { trackEvent(context, name); }
	public void logEvent(String name, Object params) { trackEvent(name, params); }
	public void track(String name, String... params) { trackEvent(name, params); }
	public void trackMenu(String code) { trackEvent(code); }
	public void setCurrentPage(String screen) { trackScreen(screen); }
	public void track(Context context, String screen, int requestCode) { trackResult(context, screen, requestCode); }
	public void handleResult(Context context, String screen, int requestCode) { trackResult(context, screen, requestCode); }
	public void recordResult(Context context, String screen, int requestCode) { trackResult(context, screen, requestCode); }
	public void onResult(Context context, String screen, int requestCode) { trackResult(context, screen, requestCode); }
	public void handleActivityResult(Context context, String screen, int requestCode) { trackResult(context, screen, requestCode); }
	public void flushEvents() { flush(); }
	public void resetContext() { reset(); }
	public void clearPages() { reset(); }
	public void stop() { release(); }
	public void endSession() { release(); }

	/** The screen a request is made from, which the news server counts a read under. */
	public synchronized String getRequestKey() { return currentScreen == null ? "" : currentScreen; }
	/** The page a request comes from. */
	public String getSource() { return getRequestKey(); }
}
