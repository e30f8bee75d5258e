package com.drateto.trade.account;

public interface AccountLoginScreen {
}
