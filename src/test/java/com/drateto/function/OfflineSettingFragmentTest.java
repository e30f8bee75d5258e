/*
 * Puts OfflineSettingFragment on a bare AppCompat host with a plain Application, picks the
 * spinner's third entry, and checks that the index reaches both the stored preferences and the
 * shared session.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import action.ActionHub;
import storage.PreferenceStore;

/** The offline setting: the logout time picked is kept in the settings and in the session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineSettingFragmentTest {
	/**
	 * Sets an AppCompat theme before super.onCreate, because AppCompat needs it when the window is
	 * built and the plain Application supplies no app theme.
	 */
	public static class Host extends AppCompatActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
			super.onCreate(savedInstanceState);
		}
	}

	@Test
	public void pickingAnotherTimeStoresItsIndex() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		OfflineSettingFragment fragment = new OfflineSettingFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		((Spinner) fragment.requireView().findViewById(IdRes.spinner1)).setSelection(2);
		// The spinner reports a new selection through a posted message, so the looper must idle
		// before the store is read.
		shadowOf(Looper.getMainLooper()).idle();

		PreferenceStore prefs = new PreferenceStore(host);
		prefs.open();
		// The index is stored as a string under OFFLINE_AUTO_LOGOUT_TIME, and "" is only the
		// fallback when it is absent.
		assertEquals("2", prefs.getString("OFFLINE_AUTO_LOGOUT_TIME", ""));
		assertEquals(2, ActionHub.session.getOfflineLogoutIndex());
	}
}
