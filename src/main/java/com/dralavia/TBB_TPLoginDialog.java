package com.dralavia;

import com.drateto.securities.object.SessionInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;

import app.net.ServerConnection;

/** This app's trade login dialog. */
public class TBB_TPLoginDialog extends TPLoginDialog {
	public TBB_TPLoginDialog(ITPLoginHelper helper, ServerConnection serverConnection, ITPNotification notification,
			TPLoginInfo loginInfo, SessionInfo sessionInfo) {
		super(helper, null, notification, loginInfo, sessionInfo);
	}
}
