/*
 * Handles the Cancel button of the offline push dialog. The switch the user checked is turned back
 * off, and false is stored under "offlinePushStatus" and key. The off text then goes to the
 * fragment's handler with what 3 and arg1 3, matching a dialog cancel.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class OfflinePushNegativeListener implements DialogInterface.OnClickListener
{
    final OfflinePushSwitchListener switchListener;

    OfflinePushNegativeListener(OfflinePushSwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        switchListener.switchButton.turnOff();
        switchListener.fragment.putBoolean("offlinePushStatus", false);
        switchListener.fragment.putBoolean(switchListener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 3;
        msg.obj = switchListener.fragment.getProperties(switchListener.fragment.activity).getProperty("OFFLINE_PUSH_OFF", "");
        switchListener.fragment.handler.sendMessage(msg);
    }
}
