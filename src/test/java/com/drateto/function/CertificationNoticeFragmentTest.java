/*
 * Checks that the notice mode picked on the spinner is written to the preference store as a string
 * and read back. The test picks position 1 and checks that the stored value is "1". It then builds
 * a new fragment and checks that its spinner opens at position 1.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Spinner;

import com.drateto.variable.object.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import storage.PreferenceStore;

/** The certificate notice setting: the mode picked (0 on, 1 off) is kept in the settings and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertificationNoticeFragmentTest {
	@Test
	public void turningTheNoticeOffIsKept() {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		CertificationNoticeFragment fragment = new CertificationNoticeFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		((Spinner) fragment.requireView().findViewById(IdRes.spinner1)).setSelection(1);
		// A Spinner delivers its selection listener through a posted message, so the looper must
		// idle before the stored value exists.
		shadowOf(Looper.getMainLooper()).idle();

		PreferenceStore prefs = new PreferenceStore(host);
		prefs.open();
		assertEquals("1", prefs.getString(PrefKeys.CERTIFICATION_NOTICE_MODE, ""));

		CertificationNoticeFragment again = new CertificationNoticeFragment();
		// replace leaves only the new instance in the container, so its spinner position can come
		// only from the stored mode.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, again).commitNow();
		assertEquals(1, ((Spinner) again.requireView().findViewById(IdRes.spinner1)).getSelectedItemPosition());
	}
}
