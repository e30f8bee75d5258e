package com.drateto.securities.phone.login;

import android.app.Dialog;
import android.content.DialogInterface;

import com.drateto.securities.object.FingerTouchHelper;
import com.drateto.securities.object.UserGroup;

/** The trade login dialog as the login library opens it; only one shows at a time. */
public class TPLoginDialog {
	private static boolean showing;
	protected final ITPLoginHelper helper;
	protected final ITPNotification notification;
	protected final TPLoginInfo loginInfo;
	protected final FingerTouchHelper fingerTouchHelper;

	public TPLoginDialog(ITPLoginHelper helper, LoginScreen screen, ITPNotification notification, TPLoginInfo loginInfo,
			FingerTouchHelper fingerTouchHelper) {
		this.helper = helper;
		this.notification = notification;
		this.loginInfo = loginInfo;
		this.fingerTouchHelper = fingerTouchHelper;
	}

	public static boolean isShowing() {
		return showing;
	}

	/** Shows the login form; isShowing is true until it closes. */
	public Dialog show() {
		Dialog dialog = new DefaultLoginView(helper, loginInfo, UserGroup.getInstance().getCurrentUser(), fingerTouchHelper).getView();
		showing = true;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				showing = false;
			}
		});
		return dialog;
	}
}
