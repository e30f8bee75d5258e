/*
 * Shows a rules or declaration page as HTML in a web view, with a back button that exits the app
 * and an agree button. In declaration mode, a map table lists declaration files, and the entries
 * the current user has not yet agreed to are shown one at a time. Agreeing stores a per-user flag,
 * sends a GET to the entry's link, and then either shows the next pending entry or continues into
 * the app. Otherwise the precautions page is shown, and agreeing opens the mobile-authorize
 * function. Both the back key and the back button end the process.
 */
package com.drateto.function;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ThemeColor;
import app.util.ConfigUtil;


import app.net.ByteCodec;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.drateto.function.util.OnFinishService;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

import app.ad.AdStatus;
import app.ui.Analytics;
import app.ui.AlertHelper;
import action.ActionHub;
import app.net.DataRecord;
import app.net.HttpClient;
import app.net.HttpRequest;
import app.net.HttpGetTask;
import app.net.MessageListener;
import observer.ObserverHub;
import theme.ThemeAttr;
import app.util.PrefUtil;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.DisplayUtil;

public class RuleConfirmFragment extends BaseFragment {

	protected final String tag = "RuleConfirmFragment";
	protected final boolean debug = false;

	protected Button backButton, agreeButton;
	protected DratetoWebView webView;
	protected View rootView;
	private View contentView;

	/**
	 * Page HTML as read from the file, possibly reworked by transformHtml.
	 */
	protected String htmlContent;
	protected boolean isDeclaration;
	private String _title;

	private final int backgroundColor = 0xffbed6ff;

	/**
	 * Read from the "DirectIntoMainMenu" argument. When it is set, agreeing to the last
	 * declaration leads into the app instead of going back.
	 */
	private boolean directToMainMenu;

	private final String mimeType = "text/html";
	private final String encoding = "utf-8";

	/**
	 * True while more than one map-table row remains unagreed, so that agreeing shows the next
	 * row.
	 */
	private boolean hasMultipleItems;
	/**
	 * Fields of the map-table row being shown: the title at index 0, the file suffix at index 1
	 * and the link template at index 2. It is null when no row has been chosen.
	 */
	private String[] _entries;

	private String getCustomHtmlUrl() {
		String customHtmlUrl = null;
		// An empty session value and a null one both give null.
		if (!TextUtils.isEmpty(ActionHub.session.getCustomHtmlUrl()))
			customHtmlUrl = ActionHub.session.getCustomHtmlUrl();
		return customHtmlUrl;
	}

	// 尋找同意格式的對應檔
	private String findDeclarationFile() {
		String declarationName = "agree_" + AppConfig.productId + "_";
		byte[] mapTableBuffer = LanguageManager.readFile(activity, declarationName + "MapTable.txt");
		if (mapTableBuffer != null) {
			String data = LanguageManager.decodeText(mapTableBuffer);
			// Map-table rows are separated by CRLF. Rows starting with # are skipped, and a row
			// counts only if it has at least three semicolon-separated fields.
			String[] entries = data.split("\r\n");
			int count = 0;
			for (int i = 0; i < entries.length; ++i) {
				if (entries[i].startsWith("#"))
					continue;
				String[] list = entries[i].split(";");
				if (list.length < 3)
					continue;
				// 尚未同意的項目需再瀏覽
				String key = declarationName + ActionHub.session.getUserId() + "_" + list[1];
				String value = ConfigUtil.getValue(activity, key);
				if(value == null || !value.equals("1")) {
					count++;
					// Every pending row is counted, but only the first one is kept. Example: with
					// three rows where only the first is agreed, count is 2, the second row is
					// picked and hasMultipleItems becomes true.
					if (_entries == null)
						_entries = list;
				}
			}
			hasMultipleItems = count > 1;
			// The row's title overrides the title chosen in onCreateView, because bindViews runs
			// after it.
			_title = _entries[0];
			return declarationName + _entries[1];
		} else {
			// Without a map table, the single fixed declaration file is used and _entries stays
			// null.
			return "declaration.txt";
		}
	}

	// 子類別在讀取到 htmlContent 可以繼續加工文字
	protected String transformHtml(String html) {
		return html;
	}

	protected void agreeAndContinue() {
		if (_entries != null) {
			String productID = AppConfig.productId;
			String userID = ActionHub.session.getUserId();
			// 已同意免責聲明
			// agree_{PID}_{ID}_{FID}=1
			String agreeKey = "agree_" + productID + "_" + userID + "_" + _entries[1];
			ConfigUtil.setValue(activity, agreeKey, "1");
			// 向 server 發出同意
			String finalLink = _entries[2].replace("{SERVER}", FlowManager.getInstance().getServerHost()).replace("{PID}", productID)
					.replace("{ID}", userID).replace("{ORG}", "GPHONE")
					.replace("{HID}", DeviceInfo.hardwareId);

			// Before the request, the link's placeholders are filled with the server host, the
			// product id, the user id, a fixed "GPHONE" tag and the hardware id. The listener
			// ignores both outcomes, so the flow goes on whatever the reply is.
			HttpRequest httpRequest = new HttpRequest();
			httpRequest.url = finalLink;
			httpRequest.userAgent = AppConfig.getUserAgent();
			httpRequest.listener = new MessageListener() {

				@Override
				public void onError(int errorCode, String message) {
				}

				@Override
				public void onMessage(DataRecord data) {
				}
			};

			HttpClient.execute(new HttpGetTask(httpRequest));
		}

		// Clearing both fields makes bindViews rescan from the start. The row just agreed now
		// reads "1", so the next pending row is picked and the count is recomputed.
		if (hasMultipleItems) {
			hasMultipleItems = false;
			_entries = null;
			bindViews(contentView);
		} else if (directToMainMenu) {
			// If the session has a custom HTML URL, a ShowHtmlPage event is sent and the shown
			// flag is set. Otherwise the flag is cleared and the fingerprint-login check runs.
			if (!TextUtils.isEmpty(getCustomHtmlUrl())) {
				ObserverHub.htmlPageShown = true;
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "ShowHtmlPage");
				bundle.putBundle("Config", new Bundle());

				loadingIndicator.doFunctionEvent(bundle);
			} else {
				ObserverHub.htmlPageShown = false;
				AlertHelper.checkFingerTouchLogin(activity, loadingIndicator);
			}
		} else {
			activity.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both flags come from the fragment arguments and default to false.
		isDeclaration = arguments.getBoolean("Declaration", false);
		directToMainMenu = arguments.getBoolean("DirectIntoMainMenu", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Show the custom action bar view and hide the normal Home icon and
		// title.
		getSupportActionBar().show();
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// rootView is the action bar view, not the page content. bindViews updates its title on
		// each rebind.
		rootView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
		// background
        rootView.setBackgroundResource(DrawableIds.background_black);
		
		// title
		_title = isDeclaration ? properties.getProperty(
				"DECLARATION_TITLE", "注意事項") : properties.getProperty(
				"RULE_CONFIRM_TITLE", "注意事項");

		// hide back button
		rootView.findViewById(IdRes.actionbar_left).setVisibility(View.INVISIBLE);

		getSupportActionBar().setCustomView(rootView);

		// Declaration mode has its own layout. The precautions layout gets the fixed
		// backgroundColor.
		if (isDeclaration) {
			contentView = inflater.inflate(LayoutIds.fragment_rule_confirm, container, false);
		} else {
			contentView = inflater.inflate(LayoutIds.fragment_mobile_authorize_precautions, container, false);
			contentView.setBackgroundColor(backgroundColor);
		}
		bindViews(contentView);

		return contentView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key always exits the whole app and the event is consumed. Other keys go to
			// the base class.
			exitApp();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	protected void bindViews(View view) {
		// In declaration mode, choosing the file also refreshes _title, _entries and
		// hasMultipleItems. That is why this must run before the title is set below.
		String path = isDeclaration ? findDeclarationFile() : "precautions.txt";

		webView = (DratetoWebView) view.findViewById(IdRes.content);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClient(new WebViewClient());
		htmlContent =  AlertHelper.bytesToString(ConfigLoader.readFile(activity, path));
		if(isCustomHtml())
			htmlContent = transformHtml(htmlContent);
		// The page is loaded with about:blank as its base URL, using the text/html type and utf-8
		// encoding fields.
		webView.loadDataWithBaseURL("about:blank", htmlContent, mimeType, encoding, null);

		((DratetoTextView) rootView.findViewById(IdRes.actionbar_title)).setText(_title);
		((DratetoTextView) rootView.findViewById(IdRes.actionbar_title)).setTextSize(ViewUtil.toPixels(activity, 20));
		((DratetoTextView) rootView.findViewById(IdRes.actionbar_title)).setGravity(Gravity.CENTER);
		backButton = (Button) view.findViewById(IdRes.back);
		backButton.setBackgroundResource(ThemeColor.resolve(ThemeAttr.backButtonBackground));
		backButton.setTextColor(ThemeColor.resolve(ThemeAttr.primaryColor));
		// Button labels are fitted to half the screen width, starting from 18 converted by dpToPx.
		DisplayUtil.fitText(backButton, properties.getProperty("BACK", ""), (int) (DisplayUtil.getScreenWidth(activity) / 2f), DisplayUtil.dpToPx(activity, 18));

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitApp();
			}
		});

		agreeButton = (Button) view.findViewById(IdRes.agree);
		agreeButton.setContentDescription("閱讀並同意");
		agreeButton.setBackgroundResource(ThemeColor.resolve(ThemeAttr.agreeButtonBackground));
		agreeButton.setTextColor(Color.WHITE);
		DisplayUtil.fitText(agreeButton, properties.getProperty("READANDAGREE", ""), (int) (DisplayUtil.getScreenWidth(activity) / 2f), DisplayUtil.dpToPx(activity, 18));

		agreeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In declaration mode the button records agreement. Otherwise it opens the
				// MobileAuthorizeChangeNumber function with Back set to false.
				if (isDeclaration) {
					agreeAndContinue();
				} else {
					Bundle b = new Bundle();
					b.putBoolean("Back", false);
					b.putString("functionName", strings.getProperty("AUTHORIZE_MOBILE_TITLE"));
					startFunction("MobileAuthorizeChangeNumber", b);
				}
			}
		});
	}

	/**
	 * Releases analytics and ad state, starts OnFinishService when configured, finishes the
	 * activity and then ends the process with System.exit(0). Nothing after this call runs.
	 */
	protected void exitApp() {
		Analytics.getInstance().release();
		AdStatus.getInstance().release();
		if(AppConfig.useFinishService)
			activity.startService(new Intent(activity, OnFinishService.class));
		activity.finish();
		System.exit(0);
	}

	/** 子類別回傳 true 時，htmlContent 會再經 transformHtml 加工 */
	protected boolean isCustomHtml() {
		return false;
	}
}
