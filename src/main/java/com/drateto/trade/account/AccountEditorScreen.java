package com.drateto.trade.account;

import com.drateto.securities.phone.login.LoginScreen;

/** The login library's account editor screen. */
public interface AccountEditorScreen extends LoginScreen {
	void closeEditor();
}
