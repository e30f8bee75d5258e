package com.drateto.trade.account;

public interface AccountEditorScreen {
}
