/*
 * prepare looks up the sensor and sets available; authenticate listens for one session at a time,
 * signal being non-null while it runs, and reports each outcome to the callback. end clears signal
 * and closes the dialog; cancel, reset and release go on to drop the dialog, callback and sensor.
 */
package biometric;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/** Fingerprint sign-in through the device's fingerprint sensor. */
@SuppressWarnings("deprecation")
public class FingerAuth {
	public interface FingerCallback {
		void onError();

		void onCancel();

		void onSuccess();
	}

	/** The user chose fingerprint sign-in. */
	public static boolean selected;
	/** A sensor is there and a finger is enrolled. */
	public static boolean available;
	private static FingerprintManager manager;
	private static CancellationSignal signal;
	private static FingerCallback callback;
	private static boolean enabled = true;
	private static Dialog dialog;

	public static void prepare(Context context) {
		manager = context.getSystemService(FingerprintManager.class);
		// Without a FingerprintManager isSupported is false, and the && stops before
		// hasEnrolledFingerprints is called on null.
		available = isSupported() && manager.hasEnrolledFingerprints();
	}

	public static boolean isSupported() {
		return manager != null && manager.isHardwareDetected();
	}

	/** Available, enabled and not already listening. */
	public static boolean isReady() {
		// The signal check stops a second session from starting while one is listening.
		return available && enabled && signal == null;
	}

	public static void setCallback(FingerCallback fingerCallback) {
		callback = fingerCallback;
	}

	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	/** The dialog that asks for the finger; it closes when the sign-in ends. */
	public static void setDialog(Dialog fingerDialog) {
		dialog = fingerDialog;
	}

	public static void start() {
		authenticate(null);
	}

	public static void authenticate(FingerprintManager.CryptoObject crypto) {
		if (!isReady())
			return;
		final CancellationSignal current = new CancellationSignal();
		signal = current;
		manager.authenticate(crypto, signal, 0, new FingerprintManager.AuthenticationCallback() {
			@Override
			public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
				end();
				if (callback != null)
					callback.onSuccess();
			}

			@Override
			public void onAuthenticationError(int code, CharSequence message) {
				// After cancel, signal is null, so the old session's cancel error still reports
				// onCancel; once a new session has started, signal points to it and the stale
				// error is dropped.
				if (signal != null && signal != current)
					return;
				end();
				if (callback != null) {
					if (code == FingerprintManager.FINGERPRINT_ERROR_CANCELED || code == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED)
						callback.onCancel();
					else
						callback.onError();
				}
			}

			@Override
			public void onAuthenticationFailed() {
				if (callback != null)
					callback.onError();
			}
		}, null);
	}

	private static void end() {
		signal = null;
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public static void cancel() {
		if (signal != null)
			signal.cancel();
		end();
	}

	/** Stops listening and forgets the dialog. */
	public static void reset() {
		cancel();
		dialog = null;
	}

	/** Gives up the sensor and the callback. */
	public static void release() {
		reset();
		callback = null;
		// With manager gone and available false, isReady fails and authenticate returns until
		// prepare runs again.
		manager = null;
		available = false;
	}
}
