package cert;

/** Shows the certificate pages the trade server sends. */
public interface CertificateStatus {
	/** Shows a certificate page for the given host (the trade library adapter). */
	void showHtml(Object host, String html);
}
