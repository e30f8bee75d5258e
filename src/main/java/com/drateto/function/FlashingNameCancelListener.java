/*
 * Runs when the flashing name column confirm dialog is cancelled without a button, which undoes
 * the user's check. The switch is turned back off, false is stored under key, and the off text is
 * posted with what 3 and arg1 13.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class FlashingNameCancelListener implements DialogInterface.OnCancelListener {
	final FlashingNameSwitchListener switchListener;

	FlashingNameCancelListener(FlashingNameSwitchListener switchListener) {
		this.switchListener = switchListener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();

		switchListener.switchButton.turnOff();
		switchListener.fragment.putBoolean(switchListener.key, false);

		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = 13;
		msg.obj = switchListener.fragment
				.getProperties(switchListener.fragment.activity).getProperty(
						"FLASHING_NAME_COLUMN_OFF", "");
		switchListener.fragment.handler.sendMessage(msg);
	}
}
