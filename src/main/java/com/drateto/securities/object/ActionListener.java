package com.drateto.securities.object;

import event.ActionEvent;

/** What the trade account adapter asks of the app: settings, and the account and certificate replies it gets. */
public interface ActionListener {
	void onLogout(String id, String message);

	void onAction(String html, String code);

	void onLoginRequest(String id, String server, String appId);

	void onEvent(ActionEvent event);

	boolean hasProperty(String tag);

	String getPropertyOrDefault(String tag, String defaultValue);

	void onNotify(String message);

	void onTelegram(Object tp);
}
