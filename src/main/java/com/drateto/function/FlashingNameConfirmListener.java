/*
 * Handles Confirm in the dialog shown when the flashing name switch is checked. It stores true
 * under the switch listener's key and posts the on text to the fragment's handler. The switch
 * stays in the checked position the user chose.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import app.util.ConfigLoader;

class FlashingNameConfirmListener implements
        android.content.DialogInterface.OnClickListener
{
    final FlashingNameSwitchListener switchListener;

    FlashingNameConfirmListener(FlashingNameSwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        switchListener.fragment.putBoolean(switchListener.key, true);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 13;

        // Fills the fragment's properties field from ConfigLoader if it is still null, before
        // getProperties is asked for the on text.
        if (switchListener.fragment.properties == null)
            switchListener.fragment.properties = ConfigLoader.loadProperties(switchListener.fragment.activity);

        msg.obj = switchListener.fragment.getProperties(switchListener.fragment.activity).getProperty("FLASHING_NAME_COLUMN_ON", "");
        switchListener.fragment.handler.sendMessage(msg);
    }
}
