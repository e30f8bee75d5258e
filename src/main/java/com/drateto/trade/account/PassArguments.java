package com.drateto.trade.account;

/** What an account query hands on to the AccountsDetail screen, packed in one Bundle. */
public class PassArguments {
	public static final String ACCOUNTS = "accounts";
	public static final String VARIABLE = "variable";
	public static final String PARAMETER = "parameter";
}
