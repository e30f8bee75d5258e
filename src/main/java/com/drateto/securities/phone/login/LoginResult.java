package com.drateto.securities.phone.login;

/** What the login helper creates for a logged-in user; LoginView is one. */
public interface LoginResult {
}
