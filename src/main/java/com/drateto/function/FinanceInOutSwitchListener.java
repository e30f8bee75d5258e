/*
 * Reacts to the finance in/out switch. Checking it takes effect at once: true is stored under
 * "inOutShowEnable" and under key, and the on description is posted to the fragment's handler.
 * Unchecking only opens a confirm dialog. Three listeners receive this instance and handle its
 * Confirm, Cancel and dismiss events, reading switchButton, fragment and key directly. The stored
 * values become false once FinanceInOutConfirmListener runs.
 */
package com.drateto.function;

import android.os.Message;

import dialog.DialogUtil;
import com.drateto.widget.SwitchButton;

class FinanceInOutSwitchListener implements SwitchButton.CheckedChangeListener
{
    final SwitchButton switchButton;
    final SystemSettingFragment fragment;
    final String key;

    FinanceInOutSwitchListener(SystemSettingFragment fragment,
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
            fragment.putBoolean("inOutShowEnable", true);
            fragment.putBoolean(key, true);

            // The message carries what 3 and arg1 10, with the localized on text in obj.
            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 10;
            msg.obj = fragment.getProperties(fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_ON", "");
            fragment.handler.sendMessage(msg);
        }
        else
        {
            // The description is looked up with an empty-string default, while the CONFIRM and
            // CANCEL labels are looked up without one.
            DialogUtil.showConfirmDialog(fragment.activity,
                                         fragment.getProperties(fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION", ""),
                                         fragment.getProperties(fragment.activity).getProperty("CONFIRM"),
                                         new FinanceInOutConfirmListener(this),
                                         fragment.getProperties(fragment.activity).getProperty("CANCEL"),
                                         new FinanceInOutNegativeListener(this),
                                         new FinanceInOutCancelListener(this)).show();
        }
    }
}
