/*
 * Reacts to the flashing name column switch. Checking only opens a confirm dialog, and the stored
 * value becomes true only when FlashingNameConfirmListener runs. Its Cancel button and a dialog
 * cancel both turn the switch back off. Unchecking stores false under key at once and posts the
 * off text. Only the key itself is written, with no second flag.
 */
package com.drateto.function;

import android.os.Message;

import dialog.DialogUtil;
import com.drateto.widget.SwitchButton;

class FlashingNameSwitchListener implements SwitchButton.CheckedChangeListener
{
    final SwitchButton switchButton;
    final SystemSettingFragment fragment;
    final String key;

    FlashingNameSwitchListener(SystemSettingFragment fragment,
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
            // Each of the three dialog listeners receives this instance and reads its
            // switchButton, fragment and key fields.
            DialogUtil.showConfirmDialog(fragment.activity,
                                         fragment.getProperties(fragment.activity).getProperty("FLASHING_NAME_COLUMN_DESCRIPTION", ""),
                                         fragment.getProperties(fragment.activity).getProperty("CONFIRM"),
                                         new FlashingNameConfirmListener(this),
                                         fragment.getProperties(fragment.activity).getProperty("CANCEL"),
                                         new FlashingNameNegativeListener(this),
                                         new FlashingNameCancelListener(this)).show();
        }
        else
        {
            fragment.putBoolean(key, false);

            // Every path that ends in the off state posts the same FLASHING_NAME_COLUMN_OFF text
            // with what 3 and arg1 13.
            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 13;
            msg.obj = fragment.getProperties(fragment.activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
            fragment.handler.sendMessage(msg);
        }
    }
}
