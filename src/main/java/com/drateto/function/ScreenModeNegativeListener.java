/*
 * Handles the Cancel button of the screen mode dialog exactly like ScreenModeCancelListener. The
 * switch goes back off, keep-screen-on is released through AlertHelper, false is stored under
 * "screenOn" and key, and SCREEN_MODE_OFF_COMPLETE is posted with what 3 and arg1 7.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import app.ui.AlertHelper;

class ScreenModeNegativeListener implements DialogInterface.OnClickListener
{
    final ScreenModeSwitchListener switchListener;

    ScreenModeNegativeListener(ScreenModeSwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        switchListener.switchButton.turnOff();
        AlertHelper.setKeepScreenOn(switchListener.fragment.activity, false);

        switchListener.fragment.putBoolean("screenOn", false);
        switchListener.fragment.putBoolean(switchListener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 7;
        // This path sends SCREEN_MODE_OFF_COMPLETE, not the SCREEN_MODE_OFF text that the switch
        // listener posts when the user unchecks directly.
        msg.obj = switchListener.fragment.getProperties(switchListener.fragment.activity).getProperty("SCREEN_MODE_OFF_COMPLETE", "");
        switchListener.fragment.handler.sendMessage(msg);
    }
}
