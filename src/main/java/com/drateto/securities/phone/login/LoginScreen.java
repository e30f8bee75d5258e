package com.drateto.securities.phone.login;

/** A screen of the trade login library. */
public interface LoginScreen {
}
