package cert;

public class CertificateStatus {
}
