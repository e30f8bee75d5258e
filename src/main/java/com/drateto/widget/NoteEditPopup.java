/*
 * Shows a centered popup for writing a new note or editing an existing note's body, and saves it
 * through AutoSyncTask. The constructor sizes the window from the screen width. showEditor
 * inflates the layout, fills in the title and text, wires the save and cancel buttons, and sets
 * the content view. showAtLocation then displays the popup, so showEditor must run first. Save
 * outcomes reach the caller through NoteSaveCallback.
 */
package com.drateto.widget;

import com.drateto.function.LayoutIds;
import com.drateto.function.IdRes;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.DisplayUtil;

import app.sync.AutoSyncTask;
import note.NoteRequest;

public class NoteEditPopup {
    Context context;
    PopupWindow popupWindow;
    View view;
    NoteRequest note;
    NoteSaveCallback saveCallback;
    EditText editText;
    DratetoButton saveButton, cancelButton;
    int width;

    public NoteEditPopup(Context context) {
        this.context = context;
        this.popupWindow = new PopupWindow(this.context);


        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float screenDpi = context.getResources().getDisplayMetrics().xdpi;

        // The width is 90% of the screen and the height is 0.84 of that width, so a 1080 px screen
        // gives 972 by 816. The context is cast to Activity, so any other context throws
        // ClassCastException.
        width = (int) (9 * DisplayUtil.getScreenWidth((Activity) context) / 10F);
        popupWindow.setWidth(width);// 显示窗口的宽度
        popupWindow.setHeight((int) (width * 0.84));// 窗口的高度
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Focus lets the edit text receive input, and outside-touchable, together with the
        // background drawable below, lets a touch outside close the window.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.RED));// 设置popupwindow弹出窗体的背景（点击popupwindow周围可取消）


    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    /**
     * Each call inflates a new view and replaces the stored note and callback. isNew chooses the
     * title text and whether the existing body is loaded into the editor.
     */
    public void showEditor(final NoteRequest note, NoteSaveCallback cb, final Boolean isNew) {
        this.note = note;
        final AutoSyncTask autoSync = new AutoSyncTask(context);
        this.saveCallback = cb;
        String title;
        view = LayoutInflater.from(context).inflate(LayoutIds.popup_type_note, null);
        title = isNew ? "新增筆記" : "編輯筆記";
        ((TextView) view.findViewById(IdRes.tv_title)).setText(title);

        editText = (EditText) view.findViewById(IdRes.content_layout);
        if (!isNew) {
            editText.setText(this.note.getBody());
        }

        saveButton = (DratetoButton) view.findViewById(IdRes.btn_note_finish);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An unchanged body only closes the popup, so the callback is not called at all in
                // that case.
                if (NoteEditPopup.this.note.getBody().equals(editText.getText().toString())) {
                    // no change -> just dimiss popup
                    dismiss();
                    return;
                }
                // One millisecond timestamp fills both fields, so a new note's create and update
                // times match.
                String timeStamp = String.valueOf(System.currentTimeMillis());
                if (isNew) {
                    NoteEditPopup.this.note.setCreateTime(timeStamp);
                }// isNew
                NoteEditPopup.this.note.setUpdateTime(timeStamp);
                NoteEditPopup.this.note.setBody(editText.getText().toString());
                // Only SQLException is caught. The callback then gets false, and the popup closes
                // either way.
                try {
                    autoSync.saveNote(NoteEditPopup.this.note);
                    saveCallback.onResult(true);
                } catch (SQLException e) {
                    e.printStackTrace();
                    saveCallback.onResult(false);
                }

                dismiss();
            }

        });

        cancelButton = (DratetoButton) view.findViewById(IdRes.btn_note_cancel);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        popupWindow.setContentView(view);
    }

    /**
     * Centers the popup in the window of parent, with no offset.
     */
    public void showAtLocation(View parent) {
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);// 设置layout在PopupWindow中显示的位置
    }

    public interface NoteSaveCallback {
        /**
         * @param result the result of operation is success or fail
         */
        void onResult(Boolean result);
    }
}
