package com.drateto.securities.model;

import android.os.Message;

import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.tpparser.TPTelegramData;

/** The host's side of the trade login: told of its statuses, messages, telegrams and user. */
public interface TPLoginAction {
	enum Status {
		loginCallback, loginCallbackFinish
	}

	void onLoginStatus(int result, Status status, Object data);

	boolean onLoginMessage(Message message, Object caller);

	boolean onTelegram(TPTelegramData data);

	void onUserUpdated(UserInfo user);

	boolean onCaStatus(ICAOrder.Status status, Object listener);

	default void onLoginFinish(int result, Object data) {
		onLoginStatus(result, Status.loginCallbackFinish, data);
	}

	default boolean handleMessage(Message message, Object caller) {
		return onLoginMessage(message, caller);
	}

	default boolean processTelegram(TPTelegramData data) {
		return onTelegram(data);
	}

	default void onUserInfo(UserInfo user) {
		onUserUpdated(user);
	}

	default boolean onOrderStatus(ICAOrder.Status status, Object listener) {
		return onCaStatus(status, listener);
	}

	/** A login callback the host does not take over returns false. */
	default boolean handleCallback(TPLoginCallback caller) {
		return false;
	}
}
