package biometric;

public class FingerAuth {
}
