package otp;

/** The activity that starts one-time-password authentication for a certificate code. */
public interface OtpAuthCallback {
	void requestOtpMediaList(String caCode, boolean reLogin);
}
