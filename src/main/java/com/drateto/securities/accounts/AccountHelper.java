package com.drateto.securities.accounts;

public class AccountHelper {
}
