package com.drateto.securities.phone.login;

public class TPLogin {
}
