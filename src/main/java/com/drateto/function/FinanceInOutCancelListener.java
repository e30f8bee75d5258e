package com.drateto.function;

import android.content.DialogInterface;

/**
 * Dialog closed without a button: the display stays on, as when declining.
 */
class FinanceInOutCancelListener extends FinanceInOutNegativeListener implements DialogInterface.OnCancelListener
{
    FinanceInOutCancelListener(FinanceInOutSwitchListener switchListener)
    {
        super(switchListener);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
