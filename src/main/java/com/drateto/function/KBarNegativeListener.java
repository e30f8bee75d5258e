package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Declining to turn the display off: the switch goes back on.
 */
class KBarNegativeListener implements android.content.DialogInterface.OnClickListener
{
    final KBarSwitchListener switchListener;

    KBarNegativeListener(KBarSwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        switchListener.switchButton.turnOn();
        switchListener.fragment.putBoolean("kBarShowEnable", true);
        switchListener.fragment.putBoolean(switchListener.key, true);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 11;
        msg.obj = switchListener.fragment.getProperties(switchListener.fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_ON", "");
        switchListener.fragment.handler.sendMessage(msg);
    }
}
