/*
 * Hosts the widget refresh settings fragment in a test activity, selects spinner position 1 and
 * types an interval in seconds into the fragment's edit text, then presses the action bar's right
 * button to save. A 5-second entry leaves "WidgetRefreshRate" unset, and leaving through the left
 * button and the dialog's confirm button keeps the activity running. A 45-second entry is then
 * stored as milliseconds, with "WidgetManualRefresh" set to "N". The same edit text and save
 * button are reused for both attempts.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.drateto.widget.DratetoEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.util.ConfigUtil;

/** The widget's refresh: timed refresh is kept with its interval in milliseconds, and only an interval of 10 to 120 seconds is taken. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetUpdateSettingFragmentTest {

	/**
	 * Depth-first search that returns the view itself when it is of the type, or else the first
	 * match among its descendants in child order. It returns null when nothing matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void timedRefreshKeepsAnIntervalInRange() {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		WidgetUpdateSettingFragment fragment = new WidgetUpdateSettingFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View save = host.getSupportActionBar().getCustomView().findViewWithTag("BtnRight");

		// Runs the work posted while the fragment was attached, before its views are searched.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		find(fragment.requireView(), Spinner.class).setSelection(1);
		// Lets the selection's effects run before the edit text is looked up.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		DratetoEditText seconds = find(fragment.requireView(), DratetoEditText.class);

		seconds.setText("5");
		save.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// An interval of 5 seconds is below the 10-second minimum, so the save writes nothing.
		assertNull(ConfigUtil.getValue(host, "WidgetRefreshRate"));
		// leaving with the rejected interval still asks to save, and a save rejected there keeps the screen
		host.getSupportActionBar().getCustomView().findViewWithTag("BtnLeft").performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_button_confirm).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The confirm button's save meets the same rejected interval, so the activity stays open.
		assertFalse(host.isFinishing());

		seconds.setText("45");
		save.performClick();
		// The 45 seconds are stored as 45 × 1000 = 45000, and the check runs without idling the
		// looper first.
		assertEquals("45000", ConfigUtil.getValue(host, "WidgetRefreshRate"));
		assertEquals("N", ConfigUtil.getValue(host, "WidgetManualRefresh"));
	}
}
