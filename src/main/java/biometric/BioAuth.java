package biometric;

public class BioAuth {
}
