/*
 * Reacts to the offline push switch. Checking asks first: a confirm dialog shows the description
 * and passes its Confirm, Cancel and dismiss events to three listeners built around this instance.
 * Those listeners read its switchButton, fragment and key. Unchecking needs no confirmation and
 * stores false under "offlinePushStatus" and key at once. Every path ends by posting a message
 * with what 3 and arg1 3, whose obj is the on or off text.
 */
package com.drateto.function;

import android.os.Message;

import dialog.DialogUtil;
import com.drateto.widget.SwitchButton;

/**
 * 斷線推播
 */

class OfflinePushSwitchListener implements SwitchButton.CheckedChangeListener
{
    final SwitchButton switchButton;
    final SystemSettingFragment fragment;
    final String key;

    OfflinePushSwitchListener(SystemSettingFragment fragment, String key, SwitchButton switchButton)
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
            // The description text has an empty-string default; the CONFIRM and CANCEL labels have
            // none.
            DialogUtil.showConfirmDialog(fragment.activity,
                                         fragment.getProperties(fragment.activity).getProperty("SYSTEM_SETTING_OFFLINE_PUSH_DESCRIPTION", ""),
                                         fragment.getProperties(fragment.activity).getProperty("CONFIRM"),
                                         new OfflinePushConfirmListener(this),
                                         fragment.getProperties(fragment.activity).getProperty("CANCEL"),
                                         new OfflinePushNegativeListener(this),
                                         new OfflinePushCancelListener(this)).show();
        }
        else
        {
            fragment.putBoolean("offlinePushStatus", false);
            fragment.putBoolean(key, false);

            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 3;
            msg.obj = fragment.getProperties(fragment.activity).getProperty("OFFLINE_PUSH_OFF", "");
            fragment.handler.sendMessage(msg);
        }
    }
}
