package com.drateto.securities.phone.login;

import com.drateto.securities.tpparser.TPTelegramData;

/** Receives a trade server reply, or a timeout, for a telegram the login helper sent. */
public interface TelegramCallback {
	void onResponse(TPTelegramData data);

	void onTimeout(String ip, String command);
}
