/*
 * Checks the group-name field of the styled rename dialog on every edit and shows an error on the
 * input layout when the text contains @, :, ; or =, or is empty. The result is kept in
 * FinanceListEditManager's static hasNameError flag, which RenameConfirmListener reads before
 * saving and RenameCancelListener clears.
 */
package com.drateto.function;

import util.LanguageManager;

import com.google.android.material.textfield.TextInputLayout;
import com.drateto.widget.ByteLimitTextWatcher;
import com.drateto.widget.DratetoEditText;

import app.util.ConfigLoader;

class GroupNameTextWatcher extends ByteLimitTextWatcher {

    final GroupRenameClickListener parentListener;
    final DratetoEditText editText;
    final TextInputLayout inputLayout;

    GroupNameTextWatcher(GroupRenameClickListener listener, int maxBytes, DratetoEditText editText, TextInputLayout inputLayout) {
        super(maxBytes);
        this.parentListener = listener;
        this.editText = editText;
        this.inputLayout = inputLayout;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The superclass runs first with the maxBytes given at construction; the checks below then
        // read the field's current text.
        super.onTextChanged(s, start, before, count);
        // The text is not trimmed, so a name made only of spaces passes this watcher without an
        // error.
        if (this.editText.getText().toString().indexOf("@") != -1 || this.editText.getText().toString().indexOf(":") != -1 || this.editText.getText().toString().indexOf(";") != -1 || this.editText.getText().toString().indexOf("=") != -1) {
            this.inputLayout.setErrorEnabled(true);
            this.inputLayout.setError(LanguageManager.getProperties(this.parentListener.manager.activity).getProperty("DONOT_USE_LIMIT_WORD", "請勿使用特殊字元"));
            FinanceListEditManager.hasNameError = true;
        } else if (this.editText.getText().toString().equals("")) {
            this.inputLayout.setErrorEnabled(true);
            this.inputLayout.setError(LanguageManager.getProperties(this.parentListener.manager.activity).getProperty("DONOT_USE_NULL", "群組名稱不可為空"));
            FinanceListEditManager.hasNameError = true;
        } else {
            // Clearing the flag here lets the confirm button save again once the text is fixed.
            this.inputLayout.setErrorEnabled(false);
            FinanceListEditManager.hasNameError = false;
        }
    }
}
