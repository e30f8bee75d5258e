package com.drateto.securities.phone.login;

public interface LoginResult {
}
