/*
 * Handles the OK button of the plain alert-dialog rename path. It reads the trimmed text of the
 * manager's dialog edit field and rejects a blank name or one containing listed symbols with a
 * toast. A valid name that differs from the original is saved, shown in the title view and stored
 * as the shared current group name. The dialog is dismissed in every case.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import observer.ObserverHub;
import app.util.DisplayUtil;
import com.drateto.variable.object.AppConfig;

class EditNameConfirmListener implements DialogInterface.OnClickListener {

    final GroupRenameClickListener parentListener;

    EditNameConfirmListener(GroupRenameClickListener listener) {
        this.parentListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The pattern matches only when the whole trimmed text is made of characters outside the
        // listed symbol set, so "abc" matches and "a@b" does not.
        Matcher m = Pattern.compile("[^/,'*:<>!~@#$%^&()+=?()\\\\\"|!\\[#$-]+").matcher(this.parentListener.manager.dialogEditText.getText().toString().trim());
        if (this.parentListener.manager.dialogEditText.getText().toString().trim().equals("")) {
            this.parentListener.manager.showToast("群組名稱欄位內容不可為空白。");
        } else if (m.matches() || this.parentListener.manager.dialogEditText.getText().toString().trim().equals("")) {
            // Only a name different from the one captured when the rename button was clicked is
            // saved; confirming the same name just dismisses.
            if (!this.parentListener.groupName.equals(this.parentListener.manager.dialogEditText.getText().toString().trim())) {
                this.parentListener.manager.hasEdited = true;
                this.parentListener.manager.groupItemStore.saveGroup(this.parentListener.manager.activity, this.parentListener.manager.groupCode, this.parentListener.manager.dialogEditText.getText().toString().trim(), "SEC");
                // Layout type 3 sets the title text directly; other layouts fit it to half the
                // screen width at scaled size 20.
                if (AppConfig.layoutType == 3) {
                    ((TextView) this.parentListener.manager.titleView).setText(this.parentListener.manager.dialogEditText.getText().toString().trim());
                } else {
                    DisplayUtil.setTextWithWidth((TextView) this.parentListener.manager.titleView, this.parentListener.manager.dialogEditText.getText().toString().trim(), ((int) DisplayUtil.getScreenWidth(this.parentListener.manager.activity)) / 2, DisplayUtil.getScaledSize(this.parentListener.manager.activity, 20));
                }
                ObserverHub.currentGroupName = this.parentListener.manager.dialogEditText.getText().toString().trim();
            }
        } else {
            this.parentListener.manager.showToast("群組名稱欄位內容不得包含符號");
        }
        // This runs after every branch, so an invalid entry also closes the dialog and the user
        // must reopen it to retry.
        dialog.dismiss();
    }
}
