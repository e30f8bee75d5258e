package com.drateto.securities.phone.login;

/** Told when a user's login state changes. */
public interface LoginStateListener {
}
