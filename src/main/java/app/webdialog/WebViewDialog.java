/*
 * Shows a full-screen dialog with a header row above a web view built on a shared bridge base
 * class. The constructor builds everything in initLayout: a back button and a centered title go
 * into the inflated header row, then the bridge web view is added below them and told to load. The
 * inner WebBridge handles commands passed to handleCommand by going back in web history, closing
 * the dialog or deferring to the activity. It also maps the dialog's channel to a request channel
 * and builds the query string from inherited request fields and the current user's key, logging a
 * copy with the idno, pwd and key values blanked.
 */
package app.webdialog;

import android.app.Activity;
import logging.EventTracker;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import logging.Logger;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.dralavia.R;

import webbridge.BaseWebBridge;

import java.net.URLEncoder;

import app.util.DisplayUtil;

/**
 * 顯示外部網頁
 */
public class WebViewDialog extends Dialog {

	/************************ ATTRIBUTE DECLARATIONS ************************/
	private String channel;
	/**
	 * html 標題
	 */
	private String title;
    private DratetoWebViewExt webView;
	private LinearLayout layout;
	private Activity parentActivity;

	/************************ OPERATION DECLARATIONS ************************/
	/**
	 * 實例化view
	 */
	public WebViewDialog(Activity context,String channel,String title) {
		super(context, android.R.style.Theme_Dialog);
		this.channel = channel;
		this.title = title;
        this.parentActivity = context;
		// Fields must be set before this call, because addTitle reads title and
		// WebBridge.getChannel reads channel.
		initLayout();
	}
    
	/**
	 * 實例化layout
	 */
	private void initLayout() {
		this.setOwnerActivity(parentActivity);

		// This must run before setContentView below, as Android requires for window features; it
		// removes the system title so the custom header row is the only title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		layout = (LinearLayout) LayoutInflater.from(parentActivity).inflate(R.layout.tbb_security_webview, null);
		LinearLayout layout_view = (LinearLayout) layout.findViewById(R.id.layout_view);
		layout_view.setVisibility(View.VISIBLE);
		layout_view.setBackgroundColor(parentActivity.getResources().getColor(android.R.color.background_dark));
		layout_view.setGravity(Gravity.TOP);

		// 標題旁的上一頁按鈕
		int buttonHeight = (int)DisplayUtil.dpToPx(parentActivity, 35);
		// The same width is passed to addTitle to reserve room for the button on both sides of the
		// title.
		int buttonWidth = (int)DisplayUtil.dpToPx(parentActivity, 78);
		layout_view.setMinimumHeight(buttonHeight);
		
		// 上一頁button
		addButton(buttonWidth, buttonHeight, layout_view, true, "返回");

		addTitle(buttonWidth, layout_view);

        // An inner class is used so the bridge can reach this dialog's channel, handleBack and
        // dismiss.
        webView = new WebBridge(parentActivity);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
        // Loading the URL here and returning true keeps all link navigation inside this web view
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
		});
        
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		webView.invalidate();
        
		layout.requestLayout();
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(param);
		layout.invalidate();
		setContentView(layout);
		
		// The back key and outside touches cannot close the dialog; it closes only through the
		// header button or a "login" command.
		setCancelable(false);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.loadPage(true);
	}

	/**
	 * WebView上一頁
	 */
	private boolean handleBack() {
        // Steps back through the web view's history first. At the first page, the activity's own
        // back handling runs instead, and the dialog is not dismissed here. Always returns true.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            parentActivity.onBackPressed();
        }
		return true;
	}
	
	/**
	 * 標題旁的上一頁按鈕
	 */
	private void addButton(int buttonWidth, int buttonHeight, LinearLayout layout,
			Boolean visible ,String text) {
		Button back = new Button(parentActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		params.gravity = Gravity.CENTER_VERTICAL;

		// Unlike handleBack, the visible button dismisses the dialog directly, whatever the web
		// history holds.
		if (visible) {
			back.setText(text);
            back.setTextColor(Color.WHITE);
            back.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
			layout.addView(back, params);
			back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			back.setVisibility(View.VISIBLE);
	    } else {
	    	// INVISIBLE rather than GONE keeps the button's width in the row, so the title stays
	    	// centered.
	    	layout.addView(back, params);
	    	back.setVisibility(View.INVISIBLE);
	    }
	}

	/**
	 * 標題
	 */
	private void addTitle(int paddingTop, LinearLayout layout) {
		TextView textline = new TextView(parentActivity);;
		textline.setText(title);
		textline.setTextColor(Color.WHITE);
		// The size is already converted to pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
		// second time.
		textline.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(parentActivity,18));
		int padding = 5;
		textline.setPadding(padding,padding,padding,padding);
		textline.setGravity(Gravity.CENTER);
		// The parameter carries the button width, and the title spans the screen minus one button
		// width per side; for example, a 1080 px screen and a 234 px button give a 612 px title.
		int width = (int) (DisplayUtil.getScreenWidth(parentActivity) - (paddingTop * 2));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		layout. addView(textline, params);
	}
	
	private class WebBridge extends BaseWebBridge {
        public WebBridge(Activity activity) {
            super(activity);
        }

        @Override
        public void handleCommand(String dsturl, String protocol) {
            // Command values other than "back" and "login" are ignored.
            if (dsturl.equals("back")) {
                handleBack();
            } else if (dsturl.equals("login")) {
                WebViewDialog.this.dismiss();
            }
        }
        @Override
        public String getChannel() {
            String dstChannel = "";
            // Only "stockSavings" has a mapping, to "save"; any other channel yields an empty
            // string.
            switch (WebViewDialog.this.channel) {
                case "stockSavings":
                    dstChannel = "save";
                    break;
            }
            return dstChannel;
        }

        @Override
        protected String buildRequestUrl() {
            StringBuilder sb = new StringBuilder();

            // These values come from fields inherited from BaseWebBridge and are appended as they
            // stand, without URL encoding, unlike the user key below.
            sb.append("?org=").append(org)
                    .append("&pid=").append(pid)
                    .append("&piddesc=").append(pidDesc)
                    .append("&os=").append(os)
                    .append("&hid=").append(hid)
                    .append("&ver=").append(ver)
                    .append("&apname=").append(apName)
                    .append("&apver=").append(apVer)
                    .append("&idno=").append(idNo)
                    .append("&pwd=").append(pwd);
            // dsturl is added only when it is non-empty, while extra is always added, with null
            // turned into an empty value.
            if (!getDsturl().equals("")) {
                sb.append("&dsturl=").append(getDsturl());
            }
            String extra = getExtra();

            sb.append("&bid=").append(bid)
                    .append("&acc=").append(acc)
                    .append("&extra=").append(extra == null ? "" : extra)
                    .append("&channel=mobile");
            // The key is appended, URL-encoded, only when a current user exists and that user's
            // key is non-empty.
            UserInfo user = UserGroup.getInstance().getCurrentUser();
            if (user != null) {
                String tw_key = user.getKey();
                if (!TextUtils.isEmpty(tw_key)) {
                    String encodeKey = URLEncoder.encode(tw_key);
                    sb.append("&key=").append(encodeKey);
                }
            }
            // The logged and returned value is the inherited requestUrl, read after
            // setHttpParameter has received this query string.
            setHttpParameter(sb.toString());
            EventTracker.track(withoutCredentials(requestUrl));
            return requestUrl;
        }

        private String withoutCredentials(String url) {
            if (url == null) {
                return null;
            }
            // Keeps each idno, pwd or key parameter name but drops its value up to the next & or
            // #; for example, "?idno=A1&pwd=x&org=1" becomes "?idno=&pwd=&org=1". Null is returned
            // unchanged.
            return url.replaceAll("([?&](?:idno|pwd|key)=)[^&#]*", "$1");
        }
	}
}
