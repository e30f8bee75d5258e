/*
 * Shows a branch's place as Google Maps' web search page, in a WebView that is the fragment's
 * whole view and is built fresh on each onCreateView.
 */
package map;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.fragment.app.Fragment;

/** A branch's place on Google Maps' web page; the "address" argument names the place. */
public class GoogleMapFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(inflater.getContext());
		// A plain WebViewClient keeps page loads and followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		String address = getArguments() == null ? null : getArguments().getString("address");
		// A missing argument bundle or address becomes an empty query.
		webView.loadUrl("https://www.google.com/maps/search/?api=1&query=" + Uri.encode(address == null ? "" : address));
		return webView;
	}
}
