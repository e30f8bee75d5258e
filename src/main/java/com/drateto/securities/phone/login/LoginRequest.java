package com.drateto.securities.phone.login;

/** A request the login helper sends during the trade login. */
public class LoginRequest {
}
