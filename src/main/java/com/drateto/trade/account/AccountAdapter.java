package com.drateto.trade.account;

/** Keeps the trade accounts in step with the trade server. */
public class AccountAdapter {
}
