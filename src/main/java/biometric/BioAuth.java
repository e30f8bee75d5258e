/*
 * prepare and init must run before authenticate, which otherwise returns silently: prepare decides
 * available and init gives the activity that builds and hosts the prompt. Results go to the
 * FingerAuth.FingerCallback set by setCallback, on the activity's main thread, and are dropped
 * when none is set.
 */
package biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.fragment.app.FragmentActivity;

/** Sign-in through the system's biometric prompt (Android 10 and later). */
@SuppressWarnings("deprecation")
public class BioAuth {
	/** The device can authenticate the user biometrically. */
	public static boolean available;
	private static FragmentActivity activity;
	private static FingerAuth.FingerCallback callback;

	public static void prepare(Context context) {
		// BiometricManager only exists from Android 10, so older devices are marked unavailable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			available = false;
			return;
		}
		BiometricManager manager = context.getSystemService(BiometricManager.class);
		available = manager != null && manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
	}

	public static void init(FragmentActivity fragmentActivity) {
		activity = fragmentActivity;
	}

	public static void setCallback(FingerAuth.FingerCallback fingerCallback) {
		callback = fingerCallback;
	}

	public static void authenticate(String title, String description) {
		if (!available || activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			return;
		BiometricPrompt prompt = new BiometricPrompt.Builder(activity).setTitle(title).setDescription(description)
				.setNegativeButton(activity.getString(android.R.string.cancel), activity.getMainExecutor(), (dialog, which) -> {
					if (callback != null)
						callback.onCancel();
				}).build();
		prompt.authenticate(new CancellationSignal(), activity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
			@Override
			public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
				if (callback != null)
					callback.onSuccess();
			}

			@Override
			public void onAuthenticationError(int code, CharSequence message) {
				if (callback != null) {
					// A system or user cancellation maps to onCancel; any other error code, such
					// as a lockout, reaches onError.
					if (code == BiometricPrompt.BIOMETRIC_ERROR_CANCELED || code == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED)
						callback.onCancel();
					else
						callback.onError();
				}
			}
		});
	}
}
