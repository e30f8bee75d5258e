package com.drateto.function;

import android.content.DialogInterface;

/**
 * Declining to turn the display off: the switch goes back on.
 */
class KBarNegativeListener implements android.content.DialogInterface.OnClickListener
{
    final KBarSwitchListener switchListener;

    KBarNegativeListener(KBarSwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        switchListener.switchButton.turnOn();
        // the switch's on path: both flags and the ON description
        switchListener.onCheckedChanged(true);
    }
}
