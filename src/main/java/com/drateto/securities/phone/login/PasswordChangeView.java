/*
 * Shows three password fields and checks that the old and new passwords are filled and that the
 * new one matches its confirmation. It then sends a password notice for the user's stock account
 * to the trade server. The dialog stays open while the request is out. Only a successful reply
 * calls finish, which notifies the helper and closes it.
 */
package com.drateto.securities.phone.login;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralavia.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.FingerTouchHelper;
import com.drateto.securities.object.TelegramBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataParser;

import app.net.PacketListener;
import app.net.TelegramResponse;

/** The password change dialog: the old password and the new one twice, sent to the trade server. */
public class PasswordChangeView extends LoginView {
	protected EditText passOldEdit;
	protected EditText passNewEdit;
	protected EditText passEdit;
	/**
	 * Chooses only the title, the expired one or the plain change one, so it must be set before
	 * getView.
	 */
	private boolean pwdChanged;

	public PasswordChangeView(ITPLoginHelper helper, TPLoginInfo loginInfo, UserInfo user, FingerTouchHelper fingerTouchHelper) {
		super(helper, loginInfo, user, fingerTouchHelper);
	}

	/** True when the password has expired and must be changed. */
	public void setPwdChanged(boolean pwdChanged) {
		this.pwdChanged = pwdChanged;
	}

	@Override
	protected String getTitle() {
		return pwdChanged ? ACCInfo.getMessageOrDefault("PWD_EXPIRED_TITLE", "密碼已到期") : ACCInfo.getMessageOrDefault("PWD_CHANGE_TITLE", "變更密碼");
	}

	@Override
	protected View createContentView(Context context) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		passOldEdit = addRow(content, R.id.layout_orginalpw, ACCInfo.getMessageOrDefault("PWD_OLD", "原密碼"));
		passNewEdit = addRow(content, R.id.layout_new_pw, ACCInfo.getMessageOrDefault("PWD_NEW", "新密碼"));
		passEdit = addRow(content, R.id.layout_new_pw2, ACCInfo.getMessageOrDefault("PWD_CONFIRM", "確認新密碼"));
		return content;
	}

	private EditText addRow(LinearLayout content, int id, String label) {
		Context context = content.getContext();
		LinearLayout row = new LinearLayout(context);
		row.setId(id);
		row.setOrientation(LinearLayout.HORIZONTAL);
		TextView labelView = new TextView(context);
		labelView.setText(label);
		EditText edit = new EditText(context);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		row.addView(labelView);
		// Width 0 with weight 1 lets the field take all of the row's width that the label leaves.
		row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		content.addView(row);
		return edit;
	}

	@Override
	protected boolean onConfirm() {
		String oldPassword = passOldEdit.getText().toString();
		String newPassword = passNewEdit.getText().toString();
		if (oldPassword.isEmpty() || newPassword.isEmpty()) {
			loginHelper.showMessage(ACCInfo.getMessageOrDefault("PWD_EMPTY", "請輸入密碼"));
			return false;
		}
		// The match is exact and nothing is trimmed, so a trailing space makes the two differ.
		if (!newPassword.equals(passEdit.getText().toString())) {
			loginHelper.showMessage(ACCInfo.getMessageOrDefault("PWD_NOT_SAME", "新密碼與確認新密碼不一致"));
			return false;
		}
		// Without a stock account, the branch, account and status go out as empty strings.
		UserDetailInfo stock = user.getStkDetail();
		String brokerId = ACCInfo.getInstance().getBrokerId();
		String request = TelegramBuilder.buildPasswordNotice(user.getId(), stock == null ? "" : stock.getBranch(),
				stock == null ? "" : stock.getAccount(), stock == null ? "" : stock.getAstStatus(), "", oldPassword,
				newPassword, loginInfo.SN, loginInfo.PhoneIMEI, loginInfo.TimeMargin, brokerId, "", "", user.getId(),
				user.getMpType(), "", "N");
		// The notice goes to TP_SERVER on the "p" connection under the broker id; the reply
		// arrives later on this listener.
		PublishTelegram.getInstance().send("p", "TP_SERVER", brokerId, request, new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				// The server's message is shown either way; on failure the dialog stays for
				// another try.
				TPTelegramData reply = TelegramDataParser.parse(loginHelper.getContext(), response);
				loginHelper.showMessage(reply.message);
				if (reply.isSuccess())
					finish(reply);
			}

			@Override
			public void onClosed() {
				// A closed connection only shows the failure message and leaves the dialog open.
				loginHelper.showMessage(ACCInfo.getMessageOrDefault("PWD_CHANGE_FAIL", "密碼變更失敗"));
			}
		});
		// False keeps the dialog open at OK; success closes it from the listener through finish.
		return false;
	}
}
