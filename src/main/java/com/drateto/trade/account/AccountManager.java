package com.drateto.trade.account;

import android.app.Activity;

/** Marks the stocks the user can trade. */
public class AccountManager {
	public AccountManager(Activity activity) {
	}
}
