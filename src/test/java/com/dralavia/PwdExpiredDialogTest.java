/*
 * Builds a PwdExpiredDialog through its DialogBuilder and checks three things: the title shows the
 * text that was set, back leaves it open, and the confirm button reports BUTTON_POSITIVE to the
 * listener and closes it.
 */
package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PwdExpiredDialogTest {

	@Test
	public void onlyTheButtonsCloseItAndConfirmReportsPositive() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PwdExpiredDialog.DialogBuilder builder = new PwdExpiredDialog.DialogBuilder(activity);
		builder.setTitle("Password expired");
		builder.setConfirmText("Change");
		// A one-element array lets the lambda store the button it receives, since a captured local
		// must be effectively final.
		int[] which = {0};
		builder.setConfirmListener((dialog, button) -> which[0] = button);
		Dialog dialog = builder.build();
		dialog.show();
		assertEquals("Password expired", ((TextView) dialog.findViewById(R.id.pwd_expired_dialog_title)).getText().toString());

		dialog.onBackPressed();
		// Still showing after back, so only the buttons close it.
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.pwd_expired_button_confirm).performClick();
		assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
		assertFalse(dialog.isShowing());
	}
}
