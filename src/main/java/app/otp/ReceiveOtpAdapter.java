package app.otp;

public class ReceiveOtpAdapter {
}
