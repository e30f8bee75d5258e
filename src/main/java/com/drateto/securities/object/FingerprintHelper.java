package com.drateto.securities.object;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import androidx.fragment.app.FragmentActivity;

/** What the login screens ask of the fingerprint and biometric sign-in. */
@SuppressWarnings("deprecation")
public interface FingerprintHelper extends SessionInfo {
	void prepare(Context context);

	boolean isFingerprintEnabled();

	void setSelected(boolean selected);

	boolean isAvailableBio();

	boolean isSupported();

	boolean isReady();

	void init(FragmentActivity activity);

	void setCallback(FingerprintCallback callback);

	/** Tries the biometric prompt; false lets the caller fall back to the fingerprint sensor. */
	boolean tryAuth(String title, String description);

	void start();

	void cancel();

	void reset();

	void release();

	void authenticate(FingerprintManager.CryptoObject crypto);

	void setEnabled(boolean enabled);

	void setDialog(Dialog dialog);
}
