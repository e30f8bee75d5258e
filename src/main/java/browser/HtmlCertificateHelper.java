package browser;

public class HtmlCertificateHelper {
}
