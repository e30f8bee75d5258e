package com.drateto.securities.phone.login;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.FingerTouchHelper;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

/** The trade login dialog: user id and password, handed to the login helper. */
public class DefaultLoginView extends LoginView {
	private EditText idEdit;
	private EditText passwordEdit;

	public DefaultLoginView(ITPLoginHelper helper, TPLoginInfo loginInfo, UserInfo user, FingerTouchHelper fingerTouchHelper) {
		super(helper, loginInfo, user, fingerTouchHelper);
	}

	@Override
	protected String getTitle() {
		return ACCInfo.getMessageOrDefault("LOGIN_TITLE", "交易登入");
	}

	@Override
	protected View createContentView(Context context) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		idEdit = new EditText(context);
		idEdit.setHint(ACCInfo.getMessageOrDefault("LOGIN_ID", "身分證字號"));
		if (user != null)
			idEdit.setText(user.getId());
		passwordEdit = new EditText(context);
		passwordEdit.setHint(ACCInfo.getMessageOrDefault("LOGIN_PWD", "密碼"));
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		content.addView(idEdit);
		content.addView(passwordEdit);
		return content;
	}

	@Override
	protected boolean onConfirm() {
		String id = idEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (id.isEmpty() || password.isEmpty()) {
			loginHelper.showMessage(ACCInfo.getMessageOrDefault("LOGIN_EMPTY", "請輸入帳號與密碼"));
			return false;
		}
		// The sign-in goes out with the current user's id and password: the typed ones; another id (a second user after
		// 重新登入) is a user of its own, who becomes the current one, without the last one's accounts.
		UserGroup group = UserGroup.getInstance();
		UserInfo current = group.getUser(0) == null || !id.equals(group.getCurrentUser().getId()) ? new UserInfo() : group.getCurrentUser();
		current.setId(id);
		current.setMp(password);
		if (current != group.getCurrentUser())
			group.addUser(current);
		loginHelper.getHelper().sendLoginRequest(id, "", password);
		return true;
	}
}
