package otp;

public interface OtpAuthCallback {
}
