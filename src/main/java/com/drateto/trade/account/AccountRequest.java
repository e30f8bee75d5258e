package com.drateto.trade.account;

public class AccountRequest {
}
