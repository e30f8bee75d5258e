package app.otp;

public class ReceiveOTP {
}
