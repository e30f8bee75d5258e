package com.drateto.securities.phone.login;

public class DefaultLoginView {
}
