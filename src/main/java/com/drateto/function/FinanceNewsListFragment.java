/*
 * Shows a list of finance news for a function ID whose third underscore-separated part names a
 * news category, or "CUSTOM" for the user's custom stock lists. Requests go out on channel "S"
 * through PublishTelegram: from onResume when that socket is connected, and whenever a telegram
 * event for "S" reports status 0. For a category, a news-list command is answered in newsCallback.
 * For custom lists, the saved lists are loaded, a stock-info query is sent, the matching codes are
 * filtered, and a stock-news command follows, also answered in newsCallback. newsCallback
 * reformats timestamps and posts message 0, and uiHandler then fills the adapter. Item clicks open
 * the detail event with the raw bytes, and the returned news ID sets a pending scroll position.
 */
package com.drateto.function;

import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;


import app.net.ByteCodec;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoRecyclerView;
import com.drateto.widget.DratetoTextView;
import request.RequestBuilder;
import app.customlist.ResultCallback;
import network.PushManager;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import parse.ParseResult;
import app.util.ConfigLoader;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FinanceNewsListFragment extends NewsListFragment {
	private final boolean isCustomList = false;
	/**
	 * Rows parsed from the latest news response. Column 0 holds the time, rewritten in display
	 * form; column 4 becomes the list item's value.
	 */
	private String[][] newsRows;
	/**
	 * Raw bytes of the last successful news response. They are passed to the detail page and
	 * parsed again in onActivityResult.
	 */
	private byte[] rawData;

	/**
	 * Reads the function ID and title from the keys "marketType" and "titleName", which
	 * onSaveInstanceState writes. A first start uses the arguments instead.
	 */
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		properties = LanguageManager.getMessageProperties(activity);
		if (savedInstance != null) {
			functionId = savedInstance.getString("marketType");
			titleName = savedInstance.getString("titleName");
		} else {
			functionId = arguments.getString("FunctionID");
			titleName = arguments.getString("FunctionName");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		isViewReady = true;
		baseView = super.onCreateView(inflater, container, bundle);

		pageNavigator.setBottomMenuEnabled(true);
		// phoneMapping 3 builds an image-button action bar with a text-size button; other values
		// build one with separate zoom-up and zoom-down buttons.
		if (AppConfig.phoneMapping == 3) {
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_image_button, container, false);
			TextView tvTitle = (TextView) actionBarView.findViewById(IdRes.text);
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setText(titleName);
						
			Button backBtn = (Button) actionBarView.findViewById(IdRes.left);
			backBtn.setBackgroundResource(DrawableIds.btn_back_2);
			backBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			textSizeButton = (ImageButton) actionBarView.findViewById(IdRes.right);
			textSizeButton.setBackgroundColor(Color.TRANSPARENT);
			ViewGroup.LayoutParams textSizeLayout = textSizeButton.getLayoutParams();
			// Forces the text-size button to the action bar button height so it lines up with the
			// back button.
			textSizeLayout.height = getResources().getDimensionPixelSize(DimenIds.actionbar_button_height);
			textSizeButton.setLayoutParams(textSizeLayout);
			textSizeButton.setImageDrawable(getResources().getDrawable(DrawableIds.tbar_fsize_n));
			textSizeButton.setOnClickListener(textSizeClickListener);
		}else{
			actionBarView = inflater.inflate(
					LayoutIds.actionbar_style_zoom, container, false);
			DratetoActionBarButton leftButton = (DratetoActionBarButton) actionBarView
					.findViewById(IdRes.actionbar_left);
			leftButton.setText(properties.getProperty("BACK", ""));
			leftButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			DratetoTextView titleTextView = (DratetoTextView) actionBarView
					.findViewById(IdRes.actionbar_title);
			titleTextView.setTextSize(ViewUtil.dpToPx(activity, 20));
			titleTextView.setGravity(Gravity.CENTER);
			titleTextView.setText(titleName);
			increaseFontButton = (DratetoActionBarButton) actionBarView
					.findViewById(IdRes.actionbar_zoom_right);
			decreaseFontButton = (DratetoActionBarButton) actionBarView
					.findViewById(IdRes.actionbar_zoom_left);
			((DratetoActionBarButton) decreaseFontButton).setText(activity.getResources().getString(
					StringIds.BtnZoomDown));
			((DratetoActionBarButton) increaseFontButton)
					.setText(activity.getResources().getString(StringIds.BtnZoomUp));
			increaseFontButton.setContentDescription("ZoomUp");
			decreaseFontButton.setContentDescription("ZoomDown");
			decreaseFontButton.setOnClickListener(decreaseFontListener);
			increaseFontButton.setOnClickListener(increaseFontListener);
		}
		
		getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarView);

		pageNavigator.updateMenu();

		// Stays false until a response arrives; every success, failure and timeout path sets it
		// back to true.
		listReady = false;

		// Disables each zoom button at its limit. For example, a font size equal to zoomMax
		// disables increase, and one equal to zoomMin disables decrease.
		if (getFontSize() == zoomMax) {
			increaseFontButton.setEnabled(false);
		} else {
			increaseFontButton.setEnabled(true);
		}

		if (getFontSize() == zoomMin) {
			decreaseFontButton.setEnabled(false);
		} else {
			decreaseFontButton.setEnabled(true);
		}
		return baseView;
	}

	/**
	 * Each time a telegram event for server "S" reports status 0, the list is requested again.
	 */
	@Override
	protected void onTelegramResponse(TelegramEvent event) {
		super.onTelegramResponse(event);
		if (event.status == 0) {
			if (event.server.equals("S")) {
				requestNewsList();
			}
		}
	}
	
	private void requestNewsList() {
		// Splits the function ID on "_" and branches on the third part, so the ID needs at least
		// three parts; for example, "x_y_CUSTOM" takes the custom-list path.
		final String[] TMPARAM = functionParts = functionId.split("_");
		listReady = false;
		if (TMPARAM[2].equals("CUSTOM")) {
			requestCustomNews();
		} else {
			String inqStr = "";
			// With productType 100002 the category is passed as the fourth argument of
			// getNewsListCommand; otherwise it is the third. The other arguments are the same.
			if(AppConfig.productType == 100002){
				inqStr = ConfigManager.
						 	getInstance().getNewsListCommand(AppConfig.appCode, "NEWS", 
						 			"", functionParts[2], "100");
			}else{
				inqStr = ConfigManager.
						getInstance().getNewsListCommand(AppConfig.appCode, "NEWS", 
								functionParts[2], "", "100");
			}
			
			int index = PublishTelegram.
					getInstance().send("S", inqStr, newsCallback);
			// A negative index from send means nothing was sent, so the error is shown and the
			// progress dialog dismissed.
			if (index < 0) {
				ToastUtil.showMessage(activity, getErrorMessage(index));
				pageNavigator.dismissProgressDialog();
			}

		}
	}
	
	/**
	 * The loaded custom lists arrive in customListReceiver, which starts the stock-info query.
	 */
	private void requestCustomNews(){
		groupItemStore.loadCustomList(activity, 0, customListReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// find the position of the news returned from the detail page
		if (resultCode == NewsListFragment.detailRequestCode && rawData != null) {
			// Parses rawData again and compares column 1 of each row with the returned NEWS_ID.
			// The first match becomes pendingScrollPosition; with no match the value is left
			// unchanged.
			title = data.getStringExtra("NEWS_ID");
			String[][] datalist = ParserTelegram.parseNewsList(rawData);
			for (int i = 0, size = datalist.length; i < size; i++) {
				String s = datalist[i][1];
				if (s.equals(title)) {
					pendingScrollPosition = i;
					break;
				}
			}
		}
	}

	/**
	 * Built by newsCallback and read by uiHandler case 0, so it is replaced on every successful
	 * response.
	 */
	private List<NameValuePair> newsItems;
	private String[] functionParts;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * the adapter updates in case 0 run there rather than on the callback thread.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				listReady = true;
				// Replaces the adapter items, redraws, dismisses the progress dialog, then scrolls
				// back to the saved position.
				getAdapter().setItems(newsItems);
				getAdapter().notifyDataSetChanged();
				refreshList();
				pageNavigator.dismissProgressDialog();
				scrollToSavedPosition();
				break;
			case 1: // 自選
				// msg.obj is the comma-separated code list built in customListCallback.
				String stkStr = msg.obj.toString();
				requestStockNews(stkStr);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uses listPosition, not pendingScrollPosition, and puts that row at the top with zero offset
	 * when listPosition is 0 or more.
	 */
	private void scrollToSavedPosition() {
		if (listPosition >= 0) {
			((LinearLayoutManager) getRecyclerView().getLayoutManager()).
					scrollToPositionWithOffset(listPosition, 0);
		}
	}

	/**
	 * Handles the stock-info reply for the custom-list path and turns it into a list of codes for
	 * the stock-news request.
	 */
	QueryCallback customListCallback = new QueryCallback() {
		public void onResponse(QueryResult qResult) {
			if (qResult.resultCode == 0 && qResult.errorCode == 0) {
				String xmlStr = LanguageManager.bytesToString(qResult.content);
				ParserTelegram.ParserType type = ParserTelegram.ParserType.QUERY;
				ParseResult result = ParserTelegram.parse(type,
						xmlStr);

				int count = result.count;
				// Keeps codes in market "01", "02" or "06" whose type is not "ZZ", each followed
				// by a comma. For example, A in "01", B typed "ZZ" and C in "03" give "A,". If
				// functionParts is null, no code is kept.
				if (count > 0) {
					StringBuilder buffer = new StringBuilder();
					for (STKItem itemInfo : result.items) {
						String market = itemInfo.marketType;
						if (market != null) {
							if (market.equals("01") || market.equals("02")
									|| market.equals("06")) {
								if (functionParts != null) {
									if (!itemInfo.type.equals("ZZ")) {
										buffer.append(itemInfo.code);
										buffer.append(",");
									}
								}
							}
						}
					}

					// Hands the code list to uiHandler with what=1, and that message sends the
					// stock-news request.
					Message msg = uiHandler.obtainMessage();
					msg.obj = buffer.toString();
					msg.what = 1;
					uiHandler.sendMessage(msg);
				} else {
					// An empty result ends loading without changing the list.
					listReady = true;
					pageNavigator.dismissProgressDialog();
				}

			} else {
				listReady = true;
				ToastUtil.showMessage(activity, qResult.message);
				pageNavigator.dismissProgressDialog();
			}
		}

		public void onClosed() {
			listReady = true;
			ToastUtil.showMessage(
					activity,
					LanguageManager
							.getMessageProperties(activity)
							.getProperty(
									"WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			pageNavigator.dismissProgressDialog();
		}
	};

	/**
	 * Attached in onResume. Opens the detail event and expects a result under request code 100,
	 * which comes back through onActivityResult.
	 */
	private DratetoRecyclerView.OnItemClickListener itemClickListener = new DratetoRecyclerView.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			Bundle bundle = new Bundle();
			Bundle data = new Bundle();
			data.putString("TitleName", titleName);
			data.putString("functionID", functionId);
			// rows with ads are not counted as news
			if(interleaveAds){
				// Subtracts one row per six positions; for example, position 13 gives 13 - 2 = 11.
				data.putInt("newsIndex", position - position / 6);
			}else{
				data.putInt("newsIndex", position);
			}
			data.putByteArray("rawData", rawData);
			bundle.putString("FunctionEvent", "FinanceNewsDetail");
			bundle.putString("FunctionType", "EventManager");
			bundle.putBundle("Config", data);
			pageNavigator
					.doFunctionEventForResult(bundle, 100, FinanceNewsListFragment.this);
		}
	};

	private ResultCallback customListReceiver = new ResultCallback() {
		@Override
		public void onResult(Bundle data, int code) {
			// Merges codes from every group in order and drops repeats; for example, groups [A,B]
			// and [B,C] give A, B, C.
			ArrayList<String> stores = groupItemStore
					.getGroupIds(activity, EnumSet.CustomListType.ALL);

			ArrayList<String> itemList = new ArrayList<String>();
			for (int i = 0; i < stores.size(); i++) {
				String temp[] = data.getStringArray(stores.get(i));

				if (temp != null && temp.length > 0) {
					for (String stk : temp) {
						if (!itemList.contains(stk)) {
							itemList.add(stk);
						}
					}
				}
			}

			String[] items = itemList.toArray(new String[itemList.size()]);

			String header = "S";
			String str = "";
			// Builds the stock-info command for the merged codes with the "012" argument; the
			// reply goes to customListCallback.
			str = ConfigManager.getInstance().getStockInfoCommand(items, "012");
			int index = PublishTelegram.getInstance().send(header, str, customListCallback);
			if (index < 0) {
				ToastUtil.showMessage(activity, getErrorMessage(index));
				pageNavigator.dismissProgressDialog();
			}
		}
	};

	/**
	 * rptid is the comma-separated code list; the reply uses the same newsCallback as category
	 * news.
	 */
	private void requestStockNews(String rptid) {
		String str = ConfigManager.getInstance().getStockNewsCommand("STK", rptid);
		int index = PublishTelegram.getInstance().send("S", str, newsCallback);
		if (index < 0) {
			ToastUtil.showMessage(activity, getErrorMessage(index));
			pageNavigator.dismissProgressDialog();
		}
	}

	/**
	 * Opens the same detail event but uses the raw position without the ad adjustment, and asks
	 * for no result.
	 */
	private AdapterView.OnItemClickListener adapterClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bParam = new Bundle();
			Bundle bConfig = new Bundle();
			bConfig.putString("TitleName", titleName);
			bConfig.putString("functionID", functionId);
			bConfig.putInt("newsIndex", position);
			bConfig.putByteArray("rawData", rawData);
			bParam.putString("FunctionEvent", "FinanceNewsDetail");
			bParam.putString("FunctionType", "EventManager");
			bParam.putBundle("Config", bConfig);
			pageNavigator.doFunctionEvent(bParam);
		}
	};

	private QueryCallback newsCallback = new QueryCallback() {

		public void onResponse(QueryResult qResult) {
			if (qResult.resultCode == 0 && qResult.errorCode == 0) {
				// Stored before parsing so the detail page and onActivityResult get the same bytes
				// the list was built from.
				rawData = qResult.rawData;
				newsRows = ParserTelegram.parseNewsList(qResult.content);
				// convert the time format
				StringBuffer tempBuffer = new StringBuffer();
				newsItems = new ArrayList<NameValuePair>(newsRows.length);
				for (int i = 0; i < newsRows.length; i++) {
					tempBuffer.delete(0, tempBuffer.length());
					// Needs at least 12 characters in column 0. With characters "abcdefghijkl",
					// phoneMapping 3 gives " abcd/ef/gh ij:kl"; other values drop the first four
					// characters and give "ef/gh ij:kl".
					if (AppConfig.phoneMapping == 3) {
						tempBuffer.append(" ");
						tempBuffer.append(newsRows[i][0].substring(0, 4));
						tempBuffer.append("/");
						tempBuffer.append(newsRows[i][0].substring(4, 6));
						tempBuffer.append("/");
						tempBuffer.append(newsRows[i][0].substring(6, 8));
						tempBuffer.append(" ");
						tempBuffer.append(newsRows[i][0].substring(8, 10));
						tempBuffer.append(":");
						tempBuffer.append(newsRows[i][0].substring(10, 12));
					} else {
						tempBuffer.append(newsRows[i][0].substring(4, 6));
						tempBuffer.append("/");
						tempBuffer.append(newsRows[i][0].substring(6, 8));
						tempBuffer.append(" ");
						tempBuffer.append(newsRows[i][0].substring(8, 10));
						tempBuffer.append(":");
						tempBuffer.append(newsRows[i][0].substring(10, 12));
					}
					newsRows[i][0] = tempBuffer.toString();
					// Each pair holds the formatted time as name and column 4 of the row as value.
					NameValuePair nvp = new BasicNameValuePair(
							tempBuffer.toString(), newsRows[i][4]);
					newsItems.add(nvp);
				}
				
				// Sends message 0 so the adapter is updated on the handler's thread.
				uiHandler.sendEmptyMessage(0);
			} else {
				listReady = true;
				ToastUtil.showMessage(activity, qResult.message);
				pageNavigator.dismissProgressDialog();
			}
		}

		public void onClosed() {
			listReady = true;
			ToastUtil.showMessage(
					activity,
					properties
							.getProperty(
									"WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			pageNavigator.dismissProgressDialog();
		}
	};

	private String functionId;
	private String titleName;
	private final String screenName = "FinanceNewsList";
	private View actionBarView = null;
	private View baseView;

	public void onResume() {
		// The click listener is set before super.onResume. The list is requested only if socket
		// "S" is connected; otherwise the next "S" telegram event with status 0 triggers the
		// request.
		getRecyclerView().setOnItemClickListener(itemClickListener);
		super.onResume();
		if (PushManager.getInstance().isSocketConnected("S")) {
			requestNewsList();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);

		// These keys must match the ones onCreate reads back.
		out.putString("marketType", functionId);
		out.putString("titleName", titleName);
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending messages so no adapter update or stock request runs after the view is
		// destroyed.
		uiHandler.removeCallbacksAndMessages(null);
	}
}
