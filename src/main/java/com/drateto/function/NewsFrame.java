/*
 * Shows a list of news rows for one function and, in a second mode, a single article, with
 * adjustable text size. In list mode, loadNewsList sends a list request and its reply fills
 * newsRows. messageHandler then has showNewsView add a ListView to rootLayout. Tapping a row
 * requests that row's article, stores its text and title, and raises a function event whose Config
 * bundle uses the same keys onCreate reads from arguments. A frame created with isTitle false
 * skips the request and builds the detail view directly. The zoom buttons change zoomLevel, resize
 * whichever mode is showing, and persist the level under NEWS_FONT_SIZE.
 */
package com.drateto.function;

import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ConfigUtil;


import app.net.ByteCodec;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import charge.ChargeManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import dialog.DialogUtil;
import holder.NewsRowHolder;
import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import app.ui.AlertHelper;
import app.util.PrefUtil;
import app.util.ConfigLoader;
import app.util.ToastUtil;
import app.util.DisplayUtil;

public class NewsFrame extends BaseFragment {

	private String functionName;
	private String functionId;
	/**
	 * contentType, listCode and queryParam are the first three '_'-separated parts of functionID,
	 * split in onCreate.
	 */
	private String contentType;
	private String listCode;
	private String queryParam;
	private String newsContent;
	private String detailTitle;
	/**
	 * Rows parsed from the list reply: column 0 is a time string, column 1 the article key and
	 * column 4 the title. It stays null until a list reply succeeds, and the adapter then reports
	 * zero rows.
	 */
	private String[][] newsRows;

	/**
	 * Selects the branch in showNewsView and in the zoom handler: true builds or resizes the list,
	 * false the article view.
	 */
	private boolean showList;
	/**
	 * Set when the user accepts the charge dialog and cleared by the next link load that passes
	 * without a prompt, so each later charged link asks again.
	 */
	private boolean chargeConfirmed;

	/**
	 * fontSize is always baseFontSize + zoomLevel * zoomStep, which is 18 + 4 * level. The zoom
	 * bounds keep the level between -2 and 5, so sizes run from 10 to 38.
	 */
	private int baseFontSize;
	private int fontSize;
	private int zoomStep;
	private int zoomLevel;
	private int scrollPosition;

	private final String moduleTag = "L_MB_MTK";
	private final boolean flag = false;
	private final String mimeType = "text/html";
	private final String encoding = "utf-8";

	private View rootLayout = null;
	private View actionBarView = null;
	private ViewGroup detailsView;

	private WebView webView;

	public NewsFrame() {
		zoomLevel = 0;
		zoomStep = 4;
		showList = true;
		detailTitle = null;
		newsContent = null;
	}

	/**
	 * Both are constant variables, so the handler's switch can use them as case labels.
	 */
	private final int refreshMessage = 1;
	private final int contentMessage = 2;

	/**
	 * The Handler is built with no Looper, so it runs on the thread that constructs the fragment.
	 * The network callbacks post here instead of changing views or raising events themselves.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case refreshMessage:
				showNewsView();
				break;
			// The Config keys match those onCreate reads, and isTitle is false here, so a frame
			// opened with this bundle starts in article mode with the fetched text. The progress
			// dialog is dismissed again here after the event has been raised.
			case contentMessage:
				Bundle data = new Bundle();
				data.putString("FunctionType", "EventManager");
				data.putString("FunctionEvent", "L_MB_MTK_CONTENT");

				Bundle config = new Bundle();
				config.putString("newsContent", newsContent);
				config.putString("detailTitle", detailTitle);
				config.putString("functionName", functionName);
				config.putString("functionID", functionId);
				// isTitle carries showList, which a successful content response sets to false
				// before this message is sent.
				config.putBoolean("isTitle", showList);
				data.putBundle("Config", config);
				loadingIndicator.doFunctionEvent(data);
			    loadingIndicator.dismissProgressDialog();

				break;
			default:
				// Returning false leaves other message codes unhandled by this callback.
				return false;
			}
			return true;
		}
	});

	/**
	 * A stored zoom level overrides the default of 0. For example, "2" gives 18 + 2 * 4 = 26. The
	 * stored value is parsed as is, without clamping, and a non-numeric value makes parseInt
	 * throw.
	 */
	private void loadFontSize() {
		String value = null;

		baseFontSize = 18;
		fontSize = baseFontSize;

		value = ConfigUtil.readValue(activity, "NEWS_FONT_SIZE");
		if (value != null) {
			zoomLevel = Integer.parseInt(value);
			fontSize = baseFontSize + (zoomLevel * zoomStep);
		}
	}

	/**
	 * Puts the frame in list mode, shows progress and sends the list request. The progress dialog
	 * is closed on every path: a reply, a closed connection, or an immediate send failure.
	 */
	public void loadNewsList() {
		int code = 0;
		final String hour = "50";

		loadingIndicator.showProgressDialog();
		showList = true;

		String s = ConfigManager.getInstance().getNewsListTelegram(listCode, queryParam, hour);
		// The request is sent asynchronously. The returned code only reports whether it could be
		// queued, and the listener handles the reply later.
		code = PublishTelegram.getInstance().send("S", s, new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				String rawData = null;

				// Only a reply with both resultCode and subCode zero counts as success. Otherwise
				// the server's message is shown and newsRows keeps its previous value.
				if(response.resultCode==0
						&&response.subCode==0) {
					rawData = LanguageManager.bytesToString(response.data);
					newsRows = ParserTelegram.parseNewsList(rawData);
					messageHandler.sendEmptyMessage(refreshMessage);
				}else{
					ToastUtil.showMessage(activity,response.message);
				}
				loadingIndicator.dismissProgressDialog();
			}

			@Override
			public void onClosed() {
				ToastUtil.showMessage(activity,languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				loadingIndicator.dismissProgressDialog();
			}
		});
		// A negative code means the send failed before any reply, so the listener will not close
		// the dialog.
		if(code<0){
			ToastUtil.showMessage(activity,errorMessage(code));
			loadingIndicator.dismissProgressDialog();
		}
	}

	/**
	 * Appends the view for the current mode to rootLayout without removing existing children. It
	 * needs rootLayout and fontSize to be set, which onCreateView does before any queued message
	 * runs.
	 */
	public void showNewsView() {

		if (showList) {
			ListView newsList = new ListView(activity);
			newsList.setCacheColorHint(0x00000000);
			// The zoom handler finds the list by this fixed id to resize its rows.
			newsList.setId(1980);
			NewsListAdapter adapter = new NewsListAdapter(fontSize);
			newsList.setAdapter(adapter);
			newsList.setOnItemClickListener(itemClickListener);
			newsList.setOnItemLongClickListener(itemLongClickListener);
			newsList.requestFocus();
			((ViewGroup) rootLayout).addView(newsList);
			newsList.setSelection(scrollPosition);

		} else {
			detailsView = (ViewGroup) activity.getLayoutInflater().inflate(
					LayoutIds.news_details, null);

			// detail title
			TextView detailTitleView = (TextView) detailsView
					.findViewById(IdRes.news_details_title);
			detailTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			detailTitleView.setText(detailTitle);

			// detail content
			TextView detailContentView = (TextView) detailsView
					.findViewById(IdRes.news_details_content);
			webView = (WebView)detailsView.findViewById(IdRes.news_detail_html);

			// Content type "W" treats the article as HTML in the WebView. Any other type,
			// including null, shows it as plain text in the scroll view.
			if (contentType != null && contentType.equals("W")) {
				webView.setVisibility(View.VISIBLE);
				webView.setWebViewClient(new ArticleWebViewClient());
				webView.getSettings().setJavaScriptEnabled(true);
				//增加縮放按鈕
				webView.getSettings().setBuiltInZoomControls(true);
				//增加頁面內縮放功能
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
					webView.getSettings().setUseWideViewPort(true);
				}
				webView.clearHistory();
				webView.clearCache(true);
				webView.requestFocus();
				// With an about:blank base URL, the HTML string is rendered as text/html in UTF-8.
				// Links inside it then go through ArticleWebViewClient.
				webView.loadDataWithBaseURL("about:blank", newsContent, mimeType, encoding, null);

			} else {
				// The plain-text path sizes the text with the screen width and fontSize scaled by
				// DisplayUtil.
				detailsView.findViewById(IdRes.news_details_scroll).setVisibility(View.VISIBLE);
				int viewWidth = (int) ViewUtil.getScreenWidth(activity);
				int textSize = (int) DisplayUtil.getScaledSize(activity, fontSize);
				ViewUtil.setText(detailContentView, newsContent, viewWidth,
						textSize);
			}
			LinearLayout.LayoutParams lpIntroDetail = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			((ViewGroup) rootLayout).addView(detailsView, lpIntroDetail);
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The detail view is chosen once the request succeeds. Column 4 is the shown title,
			// and column 1 is the key sent for the article body.
			detailTitle = newsRows[position][4];

			loadingIndicator.showProgressDialog();

			String s = ConfigManager.getInstance().getNewsContentTelegram(listCode, newsRows[position][1]);
			// A second request for the article body of the tapped row. The same three paths close
			// the progress dialog as in loadNewsList.
			int code = PublishTelegram.getInstance().send("S",s, new PacketListener() {
				@Override
				public void onResponse(TelegramResponse response) {
					if(response.resultCode==0
							&&response.subCode==0){
						// The whole reply payload is decoded as UTF-8 to form the article text.
						newsContent = AlertHelper.decodeUtf8(response.data,0,response.data.length);
						showList = false;
						messageHandler.sendEmptyMessage(contentMessage);
					}else{
						ToastUtil.showMessage(activity,response.message);
					}
					loadingIndicator.dismissProgressDialog();
				}

				@Override
				public void onClosed() {
					ToastUtil.showMessage(activity,languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					loadingIndicator.dismissProgressDialog();
				}
			});
			if(code<0){
				ToastUtil.showMessage(activity,errorMessage(code));
				loadingIndicator.dismissProgressDialog();
			}

		}
	};

	/**
	 * Reads newsRows from the enclosing frame on each call. When the zoom handler changes the text
	 * size, the rows are bound again with the new size.
	 */
	private class NewsListAdapter extends BaseAdapter {

		private float textSize;

		public NewsListAdapter(float textSize) {
			this.textSize = textSize;
		}

		public void setFontSize(int fontSize) {
			this.textSize = fontSize;
		}

		@Override
		public int getCount() {
			if (newsRows != null) {
				return newsRows.length;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		/**
		 * Reuses the recycled row with the NewsRowHolder stored in its tag. Only a new row is
		 * inflated and gets a holder, so each row is inflated once.
		 */
		@Override
		public View getView(int position, View cellView, ViewGroup parent) {
			NewsRowHolder holder = null;
			if (cellView == null) {

				cellView = activity.getLayoutInflater().inflate(
						LayoutIds.news_row, parent, false);

				holder = new NewsRowHolder(cellView);
				cellView.setTag(holder);
				holder.bindView(cellView);
			} else {
				holder = (NewsRowHolder) cellView.getTag();
			}

			TextView dateContent = holder.getTimeView();
			TextView titleContent = holder.getTitleView();
			// Both text views take the current size. The time text takes characters 4–5 and 6–7 of
			// column 0 joined by "/", then 8–9 and 10–11 joined by ":". A value shorter than 12
			// characters throws.
			dateContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			titleContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

			// message time row[0]
			dateContent.setText(newsRows[position][0].substring(4, 6) + "/"
					+ newsRows[position][0].substring(6, 8) + " "
					+ newsRows[position][0].substring(8, 10) + ":"
					+ newsRows[position][0].substring(10, 12));

			// title row[4]
			titleContent.setText(newsRows[position][4]);

			return cellView;
		}
	}

	private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {

			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);

		// arguments must carry functionID. A missing value fails at the split below.
		functionName = arguments.getString("functionName");
		functionId = arguments.getString("functionID");
		// an announcement's text (L_MB_MTK_CONTENT): the article of the list's row, shown by this screen's own branch
		showList = arguments.getBoolean("isTitle", true);
		newsContent = arguments.getString("newsContent");
		detailTitle = arguments.getString("detailTitle");

		// functionID needs at least three '_' parts. For example, "W_A_B" gives contentType "W",
		// listCode "A" and queryParam "B". Fewer parts throw.
		String[] functionIds = functionId.split("_");
		contentType = functionIds[0];
		listCode = functionIds[1];
		queryParam = functionIds[2];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// When messageHandler runs on this thread, the list is added only after this method
		// returns, so fontSize and rootLayout are already set. A row's article reply clears showList, so the list, shown
		// again by the back key, is chosen by its arguments.
		if (arguments.getBoolean("isTitle", true)) {
			loadNewsList();
		} else {
			messageHandler.sendEmptyMessage(refreshMessage);
		}
		loadFontSize();

		// Layout style 3 uses a two-button action bar, and the other styles use the zoom bar. In
		// both, the zoom buttons are told apart only by their "btnSmall" or "btnBig" tags, which
		// zoomClickListener reads.
		if (AppConfig.layoutStyle == 3) {
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_two_button, container, false);
			Button leftBtn = (Button) actionBarView.findViewById(IdRes.left);
			leftBtn.setBackgroundResource(DrawableIds.btn_back_2);
			TextView titleTextView = (TextView) actionBarView.findViewById(IdRes.text);
			Button zoomInButton = (Button)actionBarView.findViewById(IdRes.button_left);
			Button zoomOutButton = (Button)actionBarView.findViewById(IdRes.button_right);
			// The button found as button_left gets the "btnSmall" tag and shrinks text.
			// button_right gets "btnBig" and enlarges it.
			zoomInButton.setTag("btnSmall");
			zoomInButton.setText(StringIds.BtnZoomDown);
			zoomOutButton.setTag("btnBig");
			zoomOutButton.setText(StringIds.BtnZoomUp);
			zoomInButton.setOnClickListener(zoomClickListener);
			zoomOutButton.setOnClickListener(zoomClickListener);

			leftBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});

			//設定Title
			titleTextView.setTextColor(Color.WHITE);
			titleTextView.setText(functionName);
		} else {
			actionBarView = inflater.inflate(LayoutIds.actionbar_style_zoom, container, false);
			DratetoActionBarButton leftBtn = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
			leftBtn.setText(properties.getProperty("BACK", ""));
			leftBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			DratetoTextView title = (DratetoTextView)actionBarView.findViewById(IdRes.actionbar_title);
			title.setTextSize(ViewUtil.scaleTextSize(activity,20));
			title.setGravity(Gravity.CENTER);
			title.setText(functionName);

			DratetoActionBarButton ZoomOut = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_zoom_right);
			DratetoActionBarButton ZoomIn = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_zoom_left);
			ZoomIn.setText(activity.getResources().getString(StringIds.BtnZoomDown));
			ZoomOut.setText(activity.getResources().getString(StringIds.BtnZoomUp));
			ZoomIn.setTag("btnSmall");
			ZoomOut.setTag("btnBig");
			ZoomIn.setOnClickListener(zoomClickListener);
			ZoomOut.setOnClickListener(zoomClickListener);
		}
		// Only the custom view is shown: the home icon and the background are turned off, so the
		// inflated bar fills the action bar.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setCustomView(actionBarView);

		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout = ll;

		// set the background color to black, so that when redraw the different
		// size of the text, it will cover old one.
		((LinearLayout) rootLayout).setBackgroundColor(0xff000000);

		return rootLayout;
	}

	/**
	 * Handles links in the HTML article. A charge confirmation guards links without the "free;"
	 * marker, and URLs that carry the marker are loaded without it.
	 */
	private class ArticleWebViewClient extends WebViewClient {

		/**
		 * Drops everything up to and including the first "free;". For example, "xfree;page"
		 * becomes "page". A URL without the marker is returned unchanged.
		 */
		private String stripFreeMarker(String url) {
			return (true == hasFreeMarker(url)) ? url.substring(url
					.indexOf("free;") + 5) : url;
		}

		private boolean hasFreeMarker(String url) {
			return (url.length() > 5 && url.indexOf("free;") > -1) ? true
					: false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView wv, final String url) {
			// A prompt is needed only when all four hold: the URL is longer than 5 characters, it
			// has no marker, the charge type is nonzero, and no confirmation is pending. URLs of 5
			// characters or fewer never prompt.
			boolean needChargeConfirm = (url.length() > 5
					&& url.indexOf("free;") < 0
					&& ChargeManager.getChargeType() != 0 && !chargeConfirmed) ? true
					: false;

			if (needChargeConfirm) {
				Dialog dialog = null;

				dialog = DialogUtil.createConfirmDialog(
						activity,
						android.R.drawable.ic_dialog_alert,
						properties.getProperty("MSG_NOTIFICATION"),
						properties.getProperty("TO_SAY_CHARGE"),
						properties.getProperty("OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								chargeConfirmed = true;
								// The user accepted, so the flag is set and the link is loaded
								// here. The earlier return of true had cancelled the WebView's own
								// load.
								wv.loadUrl(stripFreeMarker(url));
							}
						},
						properties.getProperty("CANCEL"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						});
				dialog.show();
				return true;
			} else {
				// A marked URL is loaded without its marker. Resetting the flag means the next
				// unmarked link prompts again, and returning false lets the WebView handle this
				// URL itself.
				if (true == hasFreeMarker(url)) {
					wv.loadUrl(stripFreeMarker(url));
				}

				chargeConfirmed = false;
				return false;
			}
		}
	}

	/**
	 * The enlarge and shrink paths are the same except for the direction and the bound. Each
	 * change recomputes fontSize, resizes the active mode and saves the level right away.
	 */
	private OnClickListener zoomClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String value = (String)v.getTag();
			if (value.equals("btnBig")) {
				// Caps the level at 5. Pressing enlarge at 5 gives 6 < 6, which is false, so
				// nothing changes.
				if ((zoomLevel + 1) < 6) {
					zoomLevel++;
					fontSize = baseFontSize + (zoomLevel * zoomStep);
					if (showList) {
						ListView newsListView = (ListView) activity.findViewById(1980);
						if (newsListView != null) {
							NewsListAdapter adapter = (NewsListAdapter) newsListView.getAdapter();
							adapter.setFontSize(fontSize);
							adapter.notifyDataSetChanged();
							// Setting the same adapter again rebuilds the visible rows at the new
							// size.
							newsListView.setAdapter(adapter);
						}
					}
					else {
						// Article mode resizes the title and the plain-text view by id. The
						// WebView's HTML is not resized here, and it relies on its built-in zoom
						// controls.
						TextView detailTitleView = (TextView) activity.findViewById(IdRes.news_details_title);
						TextView detailContentView = (TextView) activity.findViewById(IdRes.news_details_content);
						detailTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
						detailContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					}

					ConfigUtil.saveValue(activity, "NEWS_FONT_SIZE", Integer.toString(zoomLevel));
				}

			} else if (value.equals("btnSmall")) {
				// Keeps the level at -2 or above. At -2, -3 > -3 is false, so shrinking stops
				// there.
				if ((zoomLevel - 1) > -3) {
					zoomLevel--;
					fontSize = baseFontSize + (zoomLevel * zoomStep);
					if (showList) {
						ListView newsListView = (ListView) activity.findViewById(1980);
						if (newsListView != null) {
							NewsListAdapter adapter = (NewsListAdapter) newsListView.getAdapter();
							adapter.setFontSize(fontSize);
							adapter.notifyDataSetChanged();
							newsListView.setAdapter(adapter);
						}
					}
					else {
						TextView detailTitleView = (TextView) activity.findViewById(IdRes.news_details_title);
						TextView detailContentView = (TextView) activity.findViewById(IdRes.news_details_content);
						detailTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
						detailContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					}

					ConfigUtil.saveValue(activity, "NEWS_FONT_SIZE", Integer.toString(zoomLevel));
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is detached from detailsView before it is destroyed, and the field is nulled
		// so this cleanup runs once.
		if(webView!=null){
			if(detailsView!=null){
				detailsView.removeView(webView);
			}
			webView.removeAllViews();
			webView.clearCache(true);
			webView.clearHistory();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The level is saved again when the view goes away, so the next frame's loadFontSize
		// starts at the same size.
		ConfigUtil.saveValue(activity, "NEWS_FONT_SIZE", Integer.toString(zoomLevel));
	}

}
