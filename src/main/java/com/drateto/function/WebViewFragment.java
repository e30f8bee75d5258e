/*
 * Shows either an HTML string or a web address in a WebView below a custom action bar. onAttach
 * reads the address, title and HTML from the arguments. onCreateView prefers the HTML when it is
 * not empty, wrapping it with loadHtml, and otherwise loads the address. Back presses go through
 * leave, while the key listener set in onResume steps back through the page history. onDestroy
 * detaches and destroys the WebView.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoWebView;

import observer.ObserverHub;
import app.ui.AlertHelper;

/**
 * 用於顯示html內容或網址
 *
 */
public class WebViewFragment extends BaseFragment
{
	private TextView titleView = null;
	private LinearLayout rootLayout = null;
	private DratetoWebView webView = null;

	private String pageUrl = null;
	private String pageHtml = null;
	private String pageTitle = null;

	private class PageWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning false makes the WebView load clicked links itself instead of handing them
			// to another app.
			return false;
		}
	}

	private class ProgressWebChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Html内容載入
	 *
	 * @param htmlContent Html内容
	 */
	private void loadHtml(String htmlContent)
	{
		// Null content loads nothing. Missing html and body tags are added around the content, and
		// isHTML/isBody record whether the matching closing tag is needed. Example: "<p>Hi</p>"
		// becomes "<html><body><p>Hi</p></body></html>", while content already containing "<html>"
		// and "<body>" is passed unchanged.
		if (htmlContent != null)
		{
			StringBuffer sb = new StringBuffer();

			String basePath = null;

			//尾部加上</body>,需要先检查是否包含那两个标签,如果不包含,才加上去
			boolean isHTML = true;
			boolean isBody = true;
			if (htmlContent.contains("<html>") || htmlContent.contains("<Html") || htmlContent.contains("<HTML>"))
			{
				isHTML = false;
			}
			else
			{
				sb.append("<html>");
			}

			if (htmlContent.contains("<body>") || htmlContent.contains("<Body") || htmlContent.contains("<BODY>"))
			{
				isBody = false;
			}
			else
			{
				sb.append("<body>");
			}
			sb.append(htmlContent);
			if (isBody)
			{
				sb.append("</body>");
			}
			if (isHTML)
			{
				sb.append("</html>");
			}


			// The base URL points at the app's private files directory, so relative paths in the
			// HTML resolve to files stored there.
			basePath = "file://" + context.getFilesDir().getPath() + "/";

			webView.loadDataWithBaseURL(basePath, sb.toString(), "text/html", "utf-8", null);
		}

	}

	/**
	 * 当Fragment被加入到Activity时调用
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		pageUrl = arguments.getString("webviewrul");
		pageTitle = arguments.getString("webviewtitle");

		pageHtml = arguments.getString("webviewhtml");
	}

	/**
	 * 当Fragment第一次绘制其UI时调用
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParams);

		View view = inflater.inflate(LayoutIds.actionbar_normal, container, false);
		if (AppConfig.appType == 3)
		{
			view = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
		}

		titleView = (TextView) view.findViewWithTag("Text");
		titleView.setText(pageTitle);

		Button backButton = (Button) view.findViewWithTag("BtnLeft");
		backButton.setText(properties.getProperty("BACK", ""));
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The action bar's back button follows the same path as the hardware back key:
				// ObserverHub is disabled before leaving.
				ObserverHub.enabled = false;
				leave();
			}
		});

		Button rightButton = (Button) view.findViewWithTag("BtnRight");
		rightButton.setVisibility(View.INVISIBLE);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setCustomView(view);

		webView = new DratetoWebView(context);
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new ProgressWebChromeClient());
		// Non-empty HTML wins; the address is used only when no HTML was passed.
		if (TextUtils.isEmpty(pageHtml) == false)
		{
			loadHtml(pageHtml);
		}
		else
		{
			webView.loadUrl(pageUrl);
		}

		LinearLayout.LayoutParams layoutParamsWebView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the WebView take the space left in the vertical layout.
		layoutParamsWebView.weight = 1;
		rootLayout.addView(webView, layoutParamsWebView);

		return rootLayout;
	}

	/**
	 * 当Fragment被销毁时释放WebView
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The WebView is removed from its parent before it is destroyed. rootLayout is cleared so
		// that a second call skips this block.
		if (webView != null && rootLayout != null)
		{
			rootLayout.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			rootLayout = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back disables ObserverHub before leaving.
				ObserverHub.enabled = false;
				leave();
				return true;
			default:
		}
		return super.onKeyDown(keyCode, event);
	}

	/** A page opened from a list (on the back stack) goes back to it; one opened without going back ("Back" false) leaves through checkFingerTouchLogin. */
	private void leave()
	{
		// "Back" defaults to true, so without the argument the activity's back navigation is used.
		if (arguments.getBoolean("Back", true))
			activity.onBackPressed();
		else
			AlertHelper.checkFingerTouchLogin(context, pageNavigator);
	}

	/**
	 * 时Fragment进入前台并显示时调用
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// The root view must be focusable in touch mode to receive key events through this
		// listener.
		getView().setFocusableInTouchMode(true);
		getView().setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					// The back key is always consumed here. It goes back one page only on key down
					// and only when the WebView has history, so key up events and a page with no
					// history do nothing in this listener.
					if (event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack())
					{
						webView.goBack();
					}
					return true;
				}
				return false;
			}
		});
	}

	/** Set when the address came with a "free;" prefix. */
	protected boolean freeUrl;

	protected DratetoWebView getWebView()
	{
		return webView;
	}

	protected String getUrl()
	{
		return pageUrl;
	}

	protected void setUrl(String url)
	{
		pageUrl = url;
	}

	protected String getTitle()
	{
		return pageTitle;
	}

	protected void setTitle(String title)
	{
		pageTitle = title;
	}

	/** The back key, before the page's own back navigation (a subclass's hook). */
	public void handleBackPressed() {
	}

	public void navigateBack() {
	}
}
