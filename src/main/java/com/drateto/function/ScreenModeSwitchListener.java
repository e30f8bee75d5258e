/*
 * Reacts to the screen mode switch. Checking opens a confirm dialog, and only its Confirm listener
 * stores true and calls AlertHelper.setKeepScreenOn with true. The dialog's Cancel button and a
 * dialog cancel both turn the switch back off. Unchecking applies at once: "screenOn" and key both
 * become false, keep-screen-on is cleared on the fragment's activity, and SCREEN_MODE_OFF is
 * posted. All messages use what 3 and arg1 7, with the text in obj.
 */
package com.drateto.function;

import android.os.Message;

import app.ui.AlertHelper;
import dialog.DialogUtil;
import com.drateto.widget.SwitchButton;

class ScreenModeSwitchListener implements  SwitchButton.CheckedChangeListener
{
    final SwitchButton switchButton;
    final SystemSettingFragment fragment;
    final String key;

    ScreenModeSwitchListener(SystemSettingFragment fragment, String key, SwitchButton switchButton)
    {
        this.fragment = fragment;
        this.key = key;
        this.switchButton = switchButton;
    }

    @Override
    public void onCheckedChanged(boolean isChecked)
    {
        if (isChecked)
        {
            // Each dialog listener receives this instance and reads its switchButton, fragment and
            // key fields.
            DialogUtil.showConfirmDialog(fragment.activity,
                                         fragment.getProperties(fragment.activity).getProperty("SCREEN_MODE_DESCRIPTION", ""),
                                         fragment.getProperties(fragment.activity).getProperty("CONFIRM"),
                                         new ScreenModeConfirmListener(this),
                                         fragment.getProperties(fragment.activity).getProperty("CANCEL"),
                                         new ScreenModeNegativeListener(this),
                                         new ScreenModeCancelListener(this)).show();
        }
        else
        {
            fragment.putBoolean("screenOn", false);
            fragment.putBoolean(key, false);
            AlertHelper.setKeepScreenOn(fragment.activity, false);

            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 7;
            msg.obj = fragment.getProperties(fragment.activity).getProperty("SCREEN_MODE_OFF", "");
            fragment.handler.sendMessage(msg);
        }
    }
}
