package com.drateto.trade.account;

/** A request about an account that the host may handle. */
public class AccountRequest {
}
