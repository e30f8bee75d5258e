/*
 * Shows a certificate page by turning the HTML the trade server sends into a ShowHtmlPage event
 * for the app's HTML screen.
 */
package browser;

import android.os.Bundle;

import com.drateto.variable.object.IFunction;

import cert.CertificateStatus;

/** Shows certificate pages in the app's HTML page screen. */
public class HtmlCertificateHelper implements CertificateStatus {
	private final IFunction function;

	public HtmlCertificateHelper(IFunction function) {
		this.function = function;
	}

	@Override
	public void showHtml(Object host, String html) {
		// Only the HTML text goes in Config; unlike BrowserHelper, no URL, title or request code
		// is set, and host is not read.
		Bundle config = new Bundle();
		config.putString("HTML", html);
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "ShowHtmlPage");
		bundle.putBundle("Config", config);
		function.doFunctionEvent(bundle);
	}
}
