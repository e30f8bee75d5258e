/*
 * Checks that the setting screen stores the entry the user ticks as the app's start function for
 * the current app and user. The test first records the three process-wide start-menu properties,
 * then overwrites them with two parallel comma-separated entries. It then shows the fragment, taps
 * the name in row 1 and confirms with the action bar's right button. The @After method restores
 * the recorded values, so recording must happen before any overwrite.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.drateto.variable.object.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.ConfigLoader;
import storage.PreferenceStore;

/** The start-function setting: the function ticked and saved is stored as the one the app opens with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppExcuteSettingFragmentTest {
	/**
	 * reset walks this same array, so each property the test overwrites is also put back.
	 */
	private static final String[] KEYS = {"APP_INTO_MENU_CODE", "APP_INTO_MENU_SUB", "APP_INTO_MENU_NAME"};
	/**
	 * A null value means the key was absent before the test, and reset then removes it instead of
	 * setting it.
	 */
	private final java.util.Map<String, String> settings = new java.util.HashMap<>();

	/** The app's settings are one object for the process: the menu the test sets is taken back for the next test. */
	@After
	public void reset() {
		java.util.Properties properties = ConfigLoader.getProperties(org.robolectric.RuntimeEnvironment.getApplication());
		for (String key : KEYS) {
			if (settings.get(key) == null) properties.remove(key);
			else properties.setProperty(key, settings.get(key));
		}
	}

	@Test
	public void theTickedFunctionIsSavedAsTheStart() {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		// This runs before the overwrites below; otherwise reset would restore the test's own
		// values.
		for (String key : KEYS) settings.put(key, ConfigLoader.getProperties(host).getProperty(key));
		// The three lists are parallel by position: row 1 is code MENU_I15, sub N, name Decision.
		ConfigLoader.getProperties(host).setProperty("APP_INTO_MENU_CODE", "MENU_I3,MENU_I15");
		ConfigLoader.getProperties(host).setProperty("APP_INTO_MENU_SUB", "N,N");
		ConfigLoader.getProperties(host).setProperty("APP_INTO_MENU_NAME", "Quotes,Decision");
		AppExcuteSettingFragment fragment = new AppExcuteSettingFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		ListView list = fragment.requireView().findViewById(IdRes.add_excute__listview);
		// The row view comes from the adapter's getView with no view to reuse; clicking its name
		// ticks entry 1.
		list.getAdapter().getView(1, null, list).findViewById(IdRes.itemName).performClick();
		// Runs the click's posted work before the save is confirmed.
		shadowOf(Looper.getMainLooper()).idle();
		host.getSupportActionBar().getCustomView().findViewById(IdRes.right).performClick();

		PreferenceStore prefs = new PreferenceStore(host);
		prefs.open();
		// The stored key joins appId and userId; row 1 traced through the code list gives
		// MENU_I15.
		assertEquals("MENU_I15", prefs.getString("APP_EXCUTE_CODE_" + AppConfig.appId + "_" + AppConfig.userId, ""));
		assertEquals("SystemSettingCustom", host.events.get(host.events.size() - 1).getString("FunctionEvent"));
	}
}
