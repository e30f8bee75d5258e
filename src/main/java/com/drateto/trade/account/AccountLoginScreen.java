package com.drateto.trade.account;

import com.drateto.securities.phone.login.LoginScreen;

/** The login library's account login screen. */
public interface AccountLoginScreen extends LoginScreen {
	void closeLogin();
}
