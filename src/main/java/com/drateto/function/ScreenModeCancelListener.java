/*
 * Runs when the screen mode confirm dialog is dismissed without a button, which undoes the check.
 * The switch goes back off and AlertHelper.setKeepScreenOn is called with false. Then "screenOn"
 * and key are stored as false, and SCREEN_MODE_OFF_COMPLETE is posted with what 3 and arg1 7.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import app.ui.AlertHelper;

class ScreenModeCancelListener implements DialogInterface.OnCancelListener
{
    final ScreenModeSwitchListener switchListener;

    ScreenModeCancelListener(ScreenModeSwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        dialog.dismiss();

        switchListener.switchButton.turnOff();
        AlertHelper.setKeepScreenOn(switchListener.fragment.activity, false);

        switchListener.fragment.putBoolean("screenOn", false);
        switchListener.fragment.putBoolean(switchListener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 7;
        msg.obj = switchListener.fragment.getProperties(switchListener.fragment.activity).getProperty("SCREEN_MODE_OFF_COMPLETE", "");
        switchListener.fragment.handler.sendMessage(msg);
    }
}
