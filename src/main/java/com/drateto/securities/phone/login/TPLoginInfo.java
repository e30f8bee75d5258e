package com.drateto.securities.phone.login;

public class TPLoginInfo {
}
