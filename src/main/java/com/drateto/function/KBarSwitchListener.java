/*
 * Reacts to the KBar switch with the same pattern as the finance in/out switch. Checking stores
 * true under "kBarShowEnable" and under key and posts the on description right away. Unchecking
 * opens a confirm dialog whose Confirm, Cancel and dismiss events go to three listeners that read
 * this instance's fields. KBarConfirmListener is the one that stores false for both values.
 */
package com.drateto.function;

import android.os.Message;

import dialog.DialogUtil;
import com.drateto.widget.SwitchButton;

class KBarSwitchListener implements  SwitchButton.CheckedChangeListener
{
    final SwitchButton switchButton;
    final SystemSettingFragment fragment;
    final String key;

    KBarSwitchListener(SystemSettingFragment fragment,
                               String key, SwitchButton switchButton)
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
            fragment.putBoolean("kBarShowEnable", true);
            fragment.putBoolean(key, true);

            // Every KBar message here uses what 3 with arg1 11, carrying the localized text in
            // obj.
            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 11;
            msg.obj = fragment.getProperties(fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_ON", "");
            fragment.handler.sendMessage(msg);
        }
        else
        {
            // The description falls back to an empty string, while the CONFIRM and CANCEL labels
            // are looked up with no default.
            DialogUtil.showConfirmDialog(fragment.activity,
                                         fragment.getProperties(fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION", ""),
                                         fragment.getProperties(fragment.activity).getProperty("CONFIRM"),
                                         new KBarConfirmListener(this),
                                         fragment.getProperties(fragment.activity).getProperty("CANCEL"),
                                         new KBarNegativeListener(this),
                                         new KBarCancelListener(this)).show();
        }
    }
}
