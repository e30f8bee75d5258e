/*
 * Handles Confirm in the offline push dialog, the one path here that turns the setting on. It
 * stores true under "offlinePushStatus" and key, then posts the OFFLINE_PUSH_ON text with what 3
 * and arg1 3. The switch stays checked.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class OfflinePushConfirmListener implements android.content.DialogInterface.OnClickListener
{
    final OfflinePushSwitchListener switchListener;

    OfflinePushConfirmListener(OfflinePushSwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        switchListener.fragment.putBoolean("offlinePushStatus", true);
        switchListener.fragment.putBoolean(switchListener.key, true);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 3;
        msg.obj = switchListener.fragment.getProperties(switchListener.fragment.activity).getProperty("OFFLINE_PUSH_ON", "");
        switchListener.fragment.handler.sendMessage(msg);
    }
}
