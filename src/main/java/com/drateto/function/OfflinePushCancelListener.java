/*
 * Runs when the offline push confirm dialog is dismissed without a button. It turns back off the
 * switch the user just checked, stores false under "offlinePushStatus" and key, and posts the
 * OFFLINE_PUSH_OFF text with what 3 and arg1 3. The effect is the same as
 * OfflinePushNegativeListener.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class OfflinePushCancelListener implements DialogInterface.OnCancelListener
{
    final OfflinePushSwitchListener switchListener;

    OfflinePushCancelListener(OfflinePushSwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    @Override
    public void onCancel(DialogInterface dialog)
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
