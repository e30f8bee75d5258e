/*
 * Saves the name from the styled rename dialog, but only while the static error flag set by
 * GroupNameTextWatcher is clear.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.widget.TextView;

import com.drateto.widget.DratetoEditText;

import observer.ObserverHub;
import app.util.DisplayUtil;

class RenameConfirmListener implements DialogInterface.OnClickListener {

    final GroupRenameClickListener parentListener;
    final DratetoEditText editText;

    RenameConfirmListener(GroupRenameClickListener listener, DratetoEditText editText) {
        this.parentListener = listener;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With an error set, nothing happens and the dialog stays open, since
        // GroupRenameClickListener turned off dismiss-on-confirm.
        if (!FinanceListEditManager.hasNameError) {
            try {
                this.parentListener.manager.hasEdited = true;
                FinanceListEditManager manager = this.parentListener.manager;
                manager.groupItemStore.saveGroup(manager.activity, manager.groupCode, this.editText.getText().toString().trim(), "SEC");
                DisplayUtil.setTextWithWidth((TextView) manager.titleView, this.editText.getText().toString().trim(), ((int) DisplayUtil.getScreenWidth(manager.activity)) / 2, DisplayUtil.getScaledSize(manager.activity, 20));
                ObserverHub.currentGroupName = this.editText.getText().toString().trim();
                // Dismissal comes only after the save and title update succeed; an exception is
                // printed and leaves the dialog open.
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
