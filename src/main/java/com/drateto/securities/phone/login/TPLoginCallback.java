package com.drateto.securities.phone.login;

/** A callback of the trade login that the host may take over. */
public interface TPLoginCallback {
}
