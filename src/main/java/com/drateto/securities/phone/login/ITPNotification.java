package com.drateto.securities.phone.login;

/** Receives the trade login's notifications; a TPLogin is one. */
public interface ITPNotification {
}
