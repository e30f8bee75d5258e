package com.drateto.securities.model;

public interface TPLoginAction {
}
