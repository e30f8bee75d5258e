package com.drateto.trade.account;

/** Marks the stocks the user can trade. */
public class AccountManager {
}
