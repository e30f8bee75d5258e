package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Dialog closed without a button: the display stays on, as when declining.
 */
class FinanceInOutCancelListener implements DialogInterface.OnCancelListener
{
    final FinanceInOutSwitchListener switchListener;

    FinanceInOutCancelListener(FinanceInOutSwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        dialog.dismiss();
        switchListener.switchButton.turnOn();
        switchListener.fragment.putBoolean("inOutShowEnable", true);
        switchListener.fragment.putBoolean(switchListener.key, true);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 10;
        msg.obj = switchListener.fragment.getProperties(switchListener.fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_ON", "");
        switchListener.fragment.handler.sendMessage(msg);
    }
}
