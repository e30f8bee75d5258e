/*
 * Opens a rename dialog for a group when its view is clicked. When a stock service exists and
 * reports a positive maximum name length, it builds a styled dialog whose field is prefilled from
 * the manager's title, checked by GroupNameTextWatcher and closed by RenameConfirmListener or
 * RenameCancelListener. Otherwise it shows a plain AlertDialog built from the manager's own edit
 * view, handled by EditNameConfirmListener and EditNameCancelListener. Those listeners reach the
 * manager and the original group name through this object's fields.
 */
package com.drateto.function;

import util.LanguageManager;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.StyledDialog;

import dialog.DialogUtil;
import action.ActionHub;
import theme.ThemeAttr;
import app.util.DisplayUtil;
import app.util.ConfigLoader;
import app.util.SkinUtility;

class GroupRenameClickListener implements View.OnClickListener {

    final FinanceListEditManager manager;
    /**
     * The name at construction time; EditNameConfirmListener compares the entered text against it
     * to skip saving an unchanged name.
     */
    final String groupName;

    GroupRenameClickListener(FinanceListEditManager manager, String groupName) {
        this.manager = manager;
        this.groupName = groupName;
    }

    @Override
    public void onClick(View v) {
        // count stays 0 when no stock service is set, and any value of 0 or below selects the
        // plain dialog further down.
        int count = 0;
        if (ActionHub.stockService != null) {
            count = ActionHub.stockService.getGroupNameMaxLength(this.manager.activity);
        }
        if (count > 0) {
            // Marks the manager as renaming; RenameCancelListener clears this flag when the user
            // cancels.
            this.manager.isRenaming = true;
            View view = this.manager.activity.getLayoutInflater().inflate(R.layout.rename_group_layout, null);
            TextView renameGroupHintOne = (TextView) view.findViewById(R.id.rename_group_hintone);
            TextView renameGroupHintTwo = (TextView) view.findViewById(R.id.rename_group_hinttwo);
            TextView groupNameText = (TextView) view.findViewById(R.id.group_name_change_txt);
            DratetoEditText groupNameEdit = (DratetoEditText) view.findViewById(R.id.group_name_change_edit);
            TextInputLayout textInput = (TextInputLayout) view.findViewById(R.id.textInput);
            DisplayUtil.fitText(groupNameText, ConfigLoader.getProperties(this.manager.activity).getProperty("SELF_GROUP_NAME", "群組名稱"), (int) (DisplayUtil.getScreenWidth(this.manager.activity) * 0.0F), DisplayUtil.getScaledSize(this.manager.activity, 16), -12303292);
            groupNameEdit.setContentDescription("新群組名");
            if (this.manager.titleView != null) {
                // Prefills the field with the currently displayed title, and the next steps apply
                // the skin color and put the cursor after the last character.
                groupNameEdit.setText(((TextView) this.manager.titleView).getText().toString());
            }
            groupNameEdit.setTextColor(SkinUtility.getSkinColor(ThemeAttr.editTextColor));
            groupNameEdit.setSelection(groupNameEdit.getText().length());
            // The byte limit is twice the reported length, so a maximum length of 8 gives 16
            // bytes.
            groupNameEdit.addTextChangedListener(new GroupNameTextWatcher(this, count * 2, groupNameEdit, textInput));
            DisplayUtil.fitText(renameGroupHintOne, ConfigLoader.getProperties(this.manager.activity).getProperty("CHANGE_NAME_HINTONE", "*最多輸入8個國字或16個英數字。"), (int) DisplayUtil.getScreenWidth(this.manager.activity), DisplayUtil.getScaledSize(this.manager.activity, 10), -7829368);
            DisplayUtil.fitText(renameGroupHintTwo, ConfigLoader.getProperties(this.manager.activity).getProperty("CHANGE_NAME_HINTTWO", "*請勿使用半形「=」、「;」、「:」及「@」特殊符號。"), (int) DisplayUtil.getScreenWidth(this.manager.activity), DisplayUtil.getScaledSize(this.manager.activity, 10), -7829368);
            StyledDialog form = DialogUtil.createCustomDialog(this.manager.activity, -999, LanguageManager.getProperties(this.manager.activity).getProperty("SELF_GROUP_RENAME", "更改名稱"), view, LanguageManager.getProperties(this.manager.activity).getProperty("CONFIRM", "確定"), new RenameConfirmListener(this, groupNameEdit), LanguageManager.getProperties(this.manager.activity).getProperty("CANCEL", ""), new RenameCancelListener(this, groupNameEdit), false);
            // Confirm does not close the dialog by itself; RenameConfirmListener dismisses it only
            // after a save with no name error, so an invalid name keeps it open.
            form.setDismissOnConfirm(false);
            form.show();
            // Returning here keeps the fallback dialog below from opening as well.
            return;
        }
        AlertDialog.Builder displayResult = new AlertDialog.Builder(this.manager.activity);
        displayResult.setIcon(android.R.drawable.ic_menu_edit).setTitle("編輯自選群組名稱").setView(this.manager.createEditDialogView());
        displayResult.setPositiveButton(this.manager.messages.getProperty("DIALOG_OK"), new EditNameConfirmListener(this));
        displayResult.setNegativeButton(this.manager.messages.getProperty("DIALOG_CANCEL"), new EditNameCancelListener(this));
        displayResult.show();
    }
}
