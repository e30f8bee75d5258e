/*
 * Handles the Cancel button of the flashing name confirm dialog the same way as a dialog cancel.
 * It turns the switch the user just checked back off, stores false under key, and posts the off
 * text with what 3 and arg1 13.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class FlashingNameNegativeListener implements DialogInterface.OnClickListener {
	final FlashingNameSwitchListener switchListener;

	FlashingNameNegativeListener(FlashingNameSwitchListener switchListener) {
		this.switchListener = switchListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		switchListener.switchButton.turnOff();
		switchListener.fragment.putBoolean(switchListener.key, false);

		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = 13;
		msg.obj = switchListener.fragment
				.getProperties(switchListener.fragment.activity)
				.getProperty("FLASHING_NAME_COLUMN_OFF", "");
		switchListener.fragment.handler.sendMessage(msg);
	}
}
