/*
 * Packs what an account query hands on (its reply, variable and parameter) into one Bundle under
 * three keys. AccountsDetail finds that Bundle under "args" and reads ACCOUNTS and PARAMETER back
 * from it.
 */
package com.drateto.trade.account;

import android.os.Bundle;

import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.AccountsObject;

/** What an account query hands on to the AccountsDetail screen, packed in one Bundle. */
public class PassArguments {
	public static final String ACCOUNTS = "accounts";
	public static final String VARIABLE = "variable";
	public static final String PARAMETER = "parameter";

	private final AccountsObject accounts;
	private final AccountVariable variable;
	private final AccountsDetail.Parameter parameter;

	public PassArguments(AccountsObject accounts, AccountVariable variable, AccountsDetail.Parameter parameter) {
		this.accounts = accounts;
		this.variable = variable;
		this.parameter = parameter;
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		// The reply goes in as a nested Bundle, which AccountsDetail turns back into an
		// AccountsObject with readFromBundle.
		bundle.putBundle(ACCOUNTS, accounts.toBundle());
		bundle.putSerializable(VARIABLE, variable);
		bundle.putSerializable(PARAMETER, parameter);
		return bundle;
	}
}
