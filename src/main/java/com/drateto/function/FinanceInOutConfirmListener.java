/*
 * Handles the Confirm button of the dialog that FinanceInOutSwitchListener opens when its switch
 * is unchecked. It stores false under both "inOutShowEnable" and the switch listener's key, then
 * posts the off description to the fragment's handler.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class FinanceInOutConfirmListener implements android.content.DialogInterface.OnClickListener
{
    final FinanceInOutSwitchListener switchListener;

    FinanceInOutConfirmListener(FinanceInOutSwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The switch is not turned off here: the dialog only opens after the switch has already
        // gone unchecked.
        dialog.dismiss();

        switchListener.fragment.putBoolean("inOutShowEnable", false);
        switchListener.fragment.putBoolean(switchListener.key, false);

        // Uses what 3 and arg1 10, the same pair the switch listener sends when checked, with the
        // off text in obj.
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 10;
        msg.obj = switchListener.fragment.getProperties(switchListener.fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_OFF", "");
        switchListener.fragment.handler.sendMessage(msg);
    }
}
