/*
 * Shows a modal two-button dialog for an expired password, normally made through the nested
 * DialogBuilder. The builder inflates the layout, fills in the title, message, alert text, button
 * labels and backgrounds, stores the listeners on a new dialog and hands it the inflated view.
 * Only in onCreate are both buttons wired and that view set as content, so the layout has to be
 * supplied before the dialog is first shown. Each button calls its listener, if one is set, with
 * the dialog and the positive or negative button constant, then dismisses.
 */
package com.dralavia

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import theme.ThemeColors
import app.util.SkinUtility

class PwdExpiredDialog(context: Context) : Dialog(context, R.style.DratetoDialogStyle) {

    /**
     * Stays null until setContentLayout; if still null at onCreate, no content is set and neither
     * button is wired.
     */
    private var layout: View? = null
    private var confirmListener: DialogInterface.OnClickListener? = null
    private var cancelListener: DialogInterface.OnClickListener? = null

    private fun onConfirmClick(view: View?) {
        // The listener runs before dismiss, so it still sees the dialog open.
        confirmListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
        dismiss()
    }

    private fun onCancelClick(view: View?) {
        cancelListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
        dismiss()
    }

    fun setContentLayout(layout: View) {
        this.layout = layout
    }

    fun setConfirmClickListener(listener: DialogInterface.OnClickListener?) {
        confirmListener = listener
    }

    fun setCancelClickListener(listener: DialogInterface.OnClickListener?) {
        cancelListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 設定客製化View Layout
        layout?.let { loadLayout ->
            // confirm
            loadLayout.findViewById<Button>(R.id.pwd_expired_button_confirm).setOnClickListener { v ->
                onConfirmClick(v)
            }
            // cancel
            loadLayout.findViewById<Button>(R.id.pwd_expired_button_cancel).setOnClickListener { v ->
                onCancelClick(v)
            }
            // Buttons are found on the inflated view itself, before it becomes the dialog's
            // content.
            setContentView(loadLayout)
        }
    }

    /**
     * Every text field defaults to an empty string, so any that is not set shows as blank.
     */
    class DialogBuilder(private val context: Context) {
        var title = ""
        var message = ""
        var confirmText = ""
        var cancelText = ""
        var alertMsg = ""
        var confirmListener: DialogInterface.OnClickListener? = null
        var cancelListener: DialogInterface.OnClickListener? = null

        fun build(): Dialog {
            // 取得 LayoutInflater 實例
            val inflater = context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater

            // dialog
            val dialog = PwdExpiredDialog(context)

            // inflate layout
            val v = inflater.inflate(R.layout.tbb_pwd_expired_dialog, null)
            v.isFocusable = true
            v.requestFocus()

            // title
            v.findViewById<TextView>(R.id.pwd_expired_dialog_title).text = title
            // message
            val message_tv = v.findViewById<TextView>(R.id.pwd_expired_dialog_context_message)
            // The message is made visible whatever the layout's default visibility is.
            message_tv.visibility = View.VISIBLE
            message_tv.text = message
            // alert
            v.findViewById<TextView>(R.id.pwd_expired_dialog_layout_alert_msg).text = alertMsg

            // confirm
            val confirm_btn = v.findViewById<Button>(R.id.pwd_expired_button_confirm)
            confirm_btn.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.CONFIRM_BUTTON_BG))
            confirm_btn.text = confirmText
            // Skipping a null confirm listener changes nothing, since onConfirmClick already
            // ignores a null listener and only dismisses.
            if (confirmListener != null) {
                dialog.setConfirmClickListener(confirmListener)
            }
            // cancel
            val cancel_btn = v.findViewById<Button>(R.id.pwd_expired_button_cancel)
            cancel_btn.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.CANCEL_BUTTON_BG))
            cancel_btn.text = cancelText
            dialog.setCancelClickListener(cancelListener)

            // layout
            dialog.setContentLayout(v)
            // With both turned off, neither the back key nor a tap outside closes the dialog; only
            // the two buttons dismiss it.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            return dialog
        }
    }
}
