/*
 * Closes the styled rename dialog without saving: it clears the manager's renaming flag and the
 * static name-error flag so the next dialog does not start with a stale error, hides the keyboard
 * for the edit field and dismisses the dialog.
 */
package com.drateto.function;

import android.content.DialogInterface;

import com.drateto.widget.DratetoEditText;

import app.ui.AlertHelper;

class RenameCancelListener implements DialogInterface.OnClickListener {

    final GroupRenameClickListener parentListener;
    final DratetoEditText editText;

    RenameCancelListener(GroupRenameClickListener listener, DratetoEditText editText) {
        this.parentListener = listener;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.parentListener.manager.isRenaming = false;
        try {
            FinanceListEditManager.hasNameError = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertHelper.hideKeyboard(this.parentListener.manager.activity, this.editText);
        dialog.dismiss();
    }
}
