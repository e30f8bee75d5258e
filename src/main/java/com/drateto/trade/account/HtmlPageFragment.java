package com.drateto.trade.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.securities.widget.DratetoWebViewExt;

/** Shows a page the trade server sent: the config's HTML text, or its URL. */
public class HtmlPageFragment extends BaseTradeFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DratetoWebViewExt web = new DratetoWebViewExt(requireContext());
		String html = arguments.getString("HTML");
		if (html != null)
			web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		else
			web.loadPage(arguments.getString("URL", "about:blank"));
		return web;
	}
}
