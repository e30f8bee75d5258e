/*
 * Extends the parent password-change view for the expired-password case: once the parent has built
 * its content view, this view can cap the length of the three password fields and then appends an
 * eye icon to each field's row. Each icon toggles only its own field between masked and visible
 * input, swapping the icon image and keeping the cursor where it was. A completion flag, set from
 * outside through setPwdChangeCompleted, decides whether cancelling the dialog shows the cancel
 * message after the parent's own cancel handling.
 */
package com.dralavia

import android.content.Context
import android.content.DialogInterface
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.drateto.securities.`object`.ACCInfo
import com.drateto.securities.`object`.FingerTouchHelper
import com.drateto.securities.`object`.UserInfo
import com.drateto.securities.phone.login.ITPLoginHelper
import com.drateto.securities.phone.login.PasswordChangeView
import com.drateto.securities.phone.login.TPLoginInfo
import app.util.DisplayUtil

class ExpiredPwdLoginView(
    itlHelper: ITPLoginHelper,
    tpLogininfo: TPLoginInfo,
    user: UserInfo,
    fingerTouchHelper: FingerTouchHelper
) : PasswordChangeView(itlHelper, tpLogininfo, user, fingerTouchHelper) {

    // 在原密碼、新密碼、確認新密碼欄位旁加上顯示/隱藏密碼的眼睛圖示
    override fun createContentView(context: Context?): View {
        // The rows are looked up in the view the parent returns, so that view must be built before
        // any icon can be added.
        val src = super.createContentView(context)

        if(ACCInfo.LOGIN_PW_LIMIT){
            val limitValue = ACCInfo.LOGIN_PW_LIMIT_MAX
            // Assigning the filters array replaces any filters the field already had instead of
            // adding to them; if the limit were 12, a 13th typed character would be rejected.
            passOldEdit.filters = arrayOf(InputFilter.LengthFilter(limitValue))
            passNewEdit.filters = arrayOf(InputFilter.LengthFilter(limitValue))
            passEdit.filters = arrayOf(InputFilter.LengthFilter(limitValue))
        }

        // 找顯示原密碼的區域
        val oldPasswordRow = src.findViewById<LinearLayout>(R.id.layout_orginalpw)

        // addView without an index appends, so the icon ends up after the field at the end of the
        // row.
        oldPasswordRow.addView(createVisibilityToggle(passOldEdit))

        // 找顯示新密碼的區域
        val newPasswordRow = src.findViewById<LinearLayout>(R.id.layout_new_pw)
        newPasswordRow.addView(createVisibilityToggle(passNewEdit))

        // 找顯示確認新密碼的區域
        val confirmPasswordRow = src.findViewById<LinearLayout>(R.id.layout_new_pw2)
        confirmPasswordRow.addView(createVisibilityToggle(passEdit))

        return src
    }

    // 建立眼睛圖示的輔助函式
    private fun createVisibilityToggle(editText: EditText): ImageView {
        // The icon is built with the helper's context, not the context passed to
        // createContentView.
        val toggleImageView = ImageView(loginHelper.getContext())
        // 設定預設圖示 (預設為隱藏密碼)
        toggleImageView.setImageResource(R.drawable.visible_off_20_dark_n)

        // The width is 24dp converted to pixels, but the height of 100 and the margins of 4 are
        // raw pixels, so they do not scale with screen density.
        val params = LinearLayout.LayoutParams(DisplayUtil.dpToPx(loginHelper.getContext(), 24).toInt(), 100)
        params.gravity = Gravity.CENTER
        params.setMargins(4, 0, 4, 0) // 左右留點空隙

        toggleImageView.setLayoutParams(params)

        // The lambda captures this field and this icon, so each of the three icons switches only
        // its own field.
        toggleImageView.setOnClickListener { view: View? ->
            toggleInputVisibility(
                editText,
                toggleImageView
            )
        }
        return toggleImageView
    }

    // 切換密碼輸入框顯示/隱藏的函式
    private fun toggleInputVisibility(editText: EditText, toggleImageView: ImageView) {
        // 獲取原始位置
        val selectionStart = editText.getSelectionStart()

        // 判斷目前的 inputType
        val currentInputType = editText.getInputType()
        // Only the exact flag combinations match: TYPE_CLASS_TEXT (0x1) with PASSWORD (0x80) gives
        // 0x81 and turns visible; 0x91 turns masked; any other value, including one with extra
        // flags, falls to the last branch and is forced to masked. The selection read above is put
        // back afterwards because changing the input type can move the cursor.
        if (currentInputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            // 目前是隱藏密碼 -> 改為顯示密碼
            editText.setInputType(
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            )
            toggleImageView.setImageResource(R.drawable.visible_20_dark_n)
        } else if (currentInputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            // 目前是顯示密碼 -> 改為隱藏密碼
            editText.setInputType(
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            )
            toggleImageView.setImageResource(R.drawable.visible_off_20_dark_n)
        } else {
            // 其他狀況，統一設定為隱藏
            editText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            toggleImageView.setImageResource(R.drawable.visible_off_20_dark_n)
        }

        // 還原選取位置
        editText.setSelection(selectionStart)
    }

    /**
     * Starts false, so the cancel message appears unless a caller sets true before the dialog is
     * cancelled; nothing here resets it.
     */
    private var _pwdChangeCompleted = false

    fun setPwdChangeCompleted(completed: Boolean) {
        _pwdChangeCompleted = completed
    }

    /**
     * The parent's cancel handling runs first. The message is shown afterwards, and only when the
     * flag is false.
     */
    override fun onDialogCancel(di: DialogInterface?) {
        super.onDialogCancel(di)

        // The flag is read at cancel time, so it must be set before cancelling to suppress the
        // message.
        if (!_pwdChangeCompleted) {
            loginHelper.showMessage(
                ACCInfo.getMessage(
                    "PWD_EXPIRED_CANCEL_MSG",
                    "密碼變更取消，請於下次變更或選擇[繼續使用]原密碼。 "
                )
            )
        }
    }
}
