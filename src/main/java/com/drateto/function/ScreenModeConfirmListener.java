/*
 * Handles Confirm in the screen mode dialog. It stores true under "screenOn" and key, then calls
 * AlertHelper.setKeepScreenOn with true on the fragment's activity. Finally it posts
 * SCREEN_MODE_ON with what 3 and arg1 7.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import app.ui.AlertHelper;

class ScreenModeConfirmListener implements DialogInterface.OnClickListener
{
    final ScreenModeSwitchListener switchListener;

    ScreenModeConfirmListener(ScreenModeSwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        switchListener.fragment.putBoolean("screenOn", true);
        switchListener.fragment.putBoolean(switchListener.key, true);
        // The switch keeps its checked position; only the stored values and the keep-screen-on
        // state change.
        AlertHelper.setKeepScreenOn(switchListener.fragment.activity, true);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 7;
        msg.obj = switchListener.fragment.getProperties(switchListener.fragment.activity).getProperty("SCREEN_MODE_ON", "");
        switchListener.fragment.handler.sendMessage(msg);
    }
}
