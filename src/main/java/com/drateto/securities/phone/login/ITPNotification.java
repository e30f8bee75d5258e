package com.drateto.securities.phone.login;

public interface ITPNotification {
}
