package com.drateto.securities.object;

/** Told how a fingerprint or biometric sign-in ended. */
public interface FingerprintCallback {
	void onError();

	void onCancel();

	void onSuccess();
}
