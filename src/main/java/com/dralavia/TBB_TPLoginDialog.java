/*
 * Supplies the trade library with this app's own type of login dialog.
 */
package com.dralavia;

import com.drateto.securities.object.SessionInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;

import com.drateto.securities.phone.login.LoginScreen;

/** This app's trade login dialog. */
public class TBB_TPLoginDialog extends TPLoginDialog {
	public TBB_TPLoginDialog(ITPLoginHelper helper, LoginScreen screen, ITPNotification notification,
			TPLoginInfo loginInfo, SessionInfo sessionInfo) {
		// The five arguments pass unchanged to TPLoginDialog; the subclass adds no fields or
		// behaviour of its own.
		super(helper, screen, notification, loginInfo, sessionInfo);
	}
}
