package com.drateto.function;

import android.content.DialogInterface;

/** Cancel button of the fallback rename AlertDialog: ends the rename and closes the dialog. */
class EditNameCancelListener implements DialogInterface.OnClickListener {

    final GroupRenameClickListener parentListener;

    EditNameCancelListener(GroupRenameClickListener listener) {
        this.parentListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.parentListener.manager.isRenaming = false;
        dialog.dismiss();
    }
}
