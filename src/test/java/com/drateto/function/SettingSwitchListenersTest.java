/*
 * Drives the K-bar switch of the settings screen without touching its views: a
 * SystemSettingFragment is attached to a bare activity, the switch and confirm listeners are built
 * and called directly, and each check reads the flags back through a freshly opened
 * PreferenceStore. Robolectric gives each test its own activity, so no flag carries from one test
 * into the next.
 */
package com.drateto.function;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.drateto.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import storage.PreferenceStore;

/** The settings screen's switches: a switch's state and its display flag are kept together in the app's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingSwitchListenersTest {

    private FragmentActivity activity;
    private SystemSettingFragment fragment;

    @Before
    public void showSettings() {
        // The plain Application set by @Config stands in for the app's own, so none of its
        // start-up runs.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new SystemSettingFragment();
        // Added by tag with no container, so the fragment has no view; commitNow attaches it
        // before any listener uses it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "settings").commitNow();
    }

    private boolean stored(String key) {
        PreferenceStore store = new PreferenceStore(activity);
        store.open();
        // A key never written reads as false here.
        return store.getBoolean(key, false);
    }

    @Test
    public void turningTheKBarOnStoresBothFlags() {
        // Calling onCheckedChanged directly acts as if the user had flipped the switch on.
        new KBarSwitchListener(fragment, "KBAR_SWITCH", new SwitchButton(activity)).onCheckedChanged(true);

        assertTrue(stored("kBarShowEnable"));
        assertTrue(stored("KBAR_SWITCH"));
    }

    @Test
    public void confirmingTheOffDialogClearsBothFlags() {
        KBarSwitchListener listener = new KBarSwitchListener(fragment, "KBAR_SWITCH", new SwitchButton(activity));
        // Turning it on first makes both flags true, so the false checks below can only pass if
        // the confirm clears them.
        listener.onCheckedChanged(true);
        DialogInterface dialog = new AlertDialog.Builder(activity).create();

        new KBarConfirmListener(listener).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(stored("kBarShowEnable"));
        assertFalse(stored("KBAR_SWITCH"));
    }
}
