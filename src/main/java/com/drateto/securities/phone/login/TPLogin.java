package com.drateto.securities.phone.login;

import android.os.Message;

import com.drateto.securities.object.FingerprintHelper;

import app.net.NetworkManager;

/** One trade login run: the helper that carries it out, the device's login data and the fingerprint option. */
public class TPLogin implements ITPNotification {
	/** The outcome of a login step. */
	public static class LoginResult {
		public int status;
		public String data;
		public String message;
		public String extra;
	}

	public interface ResultCallback {
		void onResult(int step, LoginResult result);
	}

	public interface ConnectCallback {
		/** what 3: a custom connect, 4: the normal login may go on. */
		void onConnected(Message message);
	}

	private final ITPLoginHelper helper;
	private final TPLoginInfo info;
	private final FingerprintHelper fingerprint;
	private int loginType;

	public TPLogin(ITPLoginHelper helper, TPLoginInfo info, FingerprintHelper fingerprint) {
		this.helper = helper;
		this.info = info;
		this.fingerprint = fingerprint;
	}

	/**
	 * Starts the login of the given type (0 the normal login, 8 the login back to a given id) once the trade server
	 * "p" is connected (the helper connects it and reports it): the app's custom login screen when it has one, else
	 * the login dialog.
	 */
	public void login(int type) {
		loginType = type;
		if (NetworkManager.getInstance().isConnected("p")) {
			open();
			return;
		}
		helper.setCallback(new ConnectCallback() {
			@Override
			public void onConnected(Message message) {
				helper.getActivity().runOnUiThread(TPLogin.this::open);
			}
		});
	}

	private void open() {
		if (!helper.registerNotification(loginType, this, fingerprint))
			helper.createLoginDialog(null, this, fingerprint).show();
	}

	public int getLoginType() {
		return loginType;
	}

	public TPLoginInfo getLoginInfo() {
		return info;
	}

	public FingerprintHelper getFingerprint() {
		return fingerprint;
	}
}
