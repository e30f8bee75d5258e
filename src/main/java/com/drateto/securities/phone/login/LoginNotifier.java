package com.drateto.securities.phone.login;

/** Told of a server connection's progress during the trade login. */
public interface LoginNotifier {
}
