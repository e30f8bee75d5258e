/*
 * Handles Confirm in the dialog that KBarSwitchListener opens when its switch is unchecked. It
 * stores false under "kBarShowEnable" and under key, then posts the KBar off description with what
 * 3 and arg1 11. The switch is left alone because it is already unchecked.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class KBarConfirmListener implements android.content.DialogInterface.OnClickListener
{
    final KBarSwitchListener switchListener;

    KBarConfirmListener(KBarSwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        switchListener.fragment.putBoolean("kBarShowEnable", false);
        switchListener.fragment.putBoolean(switchListener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 11;
        msg.obj = switchListener.fragment.getProperties(switchListener.fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_OFF", "");
        switchListener.fragment.handler.sendMessage(msg);
    }
}
