/*
 * Shows a three-tab line diagram for one market. onResume requests the full series, and a success
 * callback builds one DiagramData and three DiagramView instances (data types 0, 1 and 2) that all
 * share it. A handler-posted task then builds the tabs, registers this fragment for pushes and
 * subscribes to the market. Each push asks again for the latest series, and the update callbacks
 * append only points later than the last stored minute to the shared data before redrawing the
 * three views. AppConfig.isNewProtocol() picks the request pair: an exchange telegram answered in
 * response.data, or a diagram telegram answered in response.alternateData.
 */
package com.drateto.function;

import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ThemeColor;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import request.RequestBuilder;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.PushListener;
import app.net.TelegramResponse;
import theme.ThemeAttr;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DiagramData;
import com.drateto.widget.DiagramPoint;
import com.drateto.widget.DiagramView;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.OnIndexChangedListener;
import com.drateto.widget.TabHost;

import java.util.ArrayList;

/**
 * Implements PushListener so that, once tabBuildTask has registered it, each push triggers an
 * incremental update; onDestroyView removes the registration.
 */
public class JiangBoDiagramFragment extends BaseFragment implements PushListener {
	/**
	 * Same object as hostActivity, copied in onCreate; used as the Context for every view built
	 * here.
	 */
	private Activity activity;

	private View actionBarView = null;

	private String functionName;
	private String marketType;
	private int currentTab;
	private boolean compactLayout;
	private String[][] tabExplainKeys;

	private LinearLayout contentLayout;
	/**
	 * Three views built by one success callback, all holding the same DiagramData, so merging into
	 * diagrams[0].getData() reaches every tab. Null until the first successful response.
	 */
	private DiagramView[] diagrams;
	private TabHost tabHost;
	/**
	 * One wrapper per tab that holds its label row; created in buildTabs, then emptied and
	 * refilled each time that tab is selected.
	 */
	private LinearLayout[] tabContents;
	/**
	 * A Handler created without a looper argument binds to the thread that constructed the
	 * fragment; tabBuildTask is posted through it.
	 */
	private Handler handler = new Handler();


	/**
	 * Handles the new-protocol first request. It needs transport status 0, error code 0 and the
	 * parsed telegram status "000"; otherwise it shows the server message and hides loading.
	 */
	private final PacketListener powDataCallback = new PacketListener() {
		@Override
		public void onResponse(final TelegramResponse response) {
			String str = ParserTelegram.getStatusCode(response.data);

			if (response.statusCode == 0 && response.errorCode == 0 && str.equals("000")) {
				 final Bundle param = new Bundle();
				param.putString("CODE", "POW00");
				param.putString("MARKET_TYPE", "01");
				param.putString("TYPE", "ZZ");

				hostActivity.runOnUiThread(new Runnable() {
					public void run() {
						DiagramData data = new DiagramData(response.data);
						// The range comes from AlertHelper under the fixed keys in param, not from
						// the telegram.
						data.range = AlertHelper.getRtDiagramRange(activity, param, "RTDiagram_Range");

						// set data
						diagrams = new DiagramView[3];
						// Each view gets the same data object but its own data type 0, 1 or 2,
						// which buildTabs places on tabs 0, 1 and 2.
						for (int i = 0; i < 3; i++) {
							diagrams[i] = new DiagramView(activity, new OnIndexChangedListener() {
								@Override
								public void onIndexChanged(int index) {
									// Do nothing
								}
							});
							diagrams[i].setData(data);
							diagrams[i].setDataType(i);
							diagrams[i].setDataMode(true);
							diagrams[i].refresh();
						}
					}
				});

				// Posted after the runOnUiThread call so that, with the handler on the main
				// looper, buildTabs runs after the views exist; buildTabs reads diagrams[i]
				// directly.
				handler.post(tabBuildTask);
			} else {
				ToastUtil.show(hostActivity, response.message);
				pageNavigator.hideLoading();
			}
		}

		@Override
		public void onClosed() {
			// The connection closed before a reply: the timeout text is shown and loading is
			// hidden, with no retry.
			ToastUtil.show(hostActivity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			pageNavigator.hideLoading();
		}
	};

	/**
	 * Old-protocol counterpart of powDataCallback. It reads response.alternateData, checks only
	 * statusCode and errorCode with no "000" parse, and also sets a content description on each
	 * view.
	 */
	private final PacketListener powRangeCallback = new PacketListener() {
		@Override
		public void onResponse(final TelegramResponse response) {
			if (response.statusCode == 0 && response.errorCode == 0) {
				final Bundle param = new Bundle();
				param.putString("CODE", "POW00");
				param.putString("MARKET_TYPE", "01");
				param.putString("TYPE", "ZZ");

				hostActivity.runOnUiThread(new Runnable() {
					public void run() {
						DiagramData data = new DiagramData(response.alternateData);
						data.range = AlertHelper.getRtDiagramRange(activity, param, "RTDiagram_Range");

						// set data
						diagrams = new DiagramView[3];
						for (int i = 0; i < 3; i++) {
							diagrams[i] = new DiagramView(activity, new OnIndexChangedListener() {
								@Override
								public void onIndexChanged(int index) {
									// Do nothing
								}
							});
							diagrams[i].setData(data);
							diagrams[i].setDataType(i);
							diagrams[i].setDataMode(true);
							diagrams[i].refresh();
							diagrams[i].setContentDescription("江波線圖");
						}
					}
				});

				handler.post(tabBuildTask);
			} else {
				ToastUtil.show(hostActivity, response.message);
				pageNavigator.hideLoading();
			}
		}

		@Override
		public void onClosed() {
			ToastUtil.show(hostActivity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			pageNavigator.hideLoading();
		}
	};

	/**
	 * Runs once per successful first response: it builds the tabs, dismisses the progress dialog,
	 * then starts pushes. The hasPushListener check keeps a later response from registering the
	 * fragment twice. The subscription key is marketType plus "00", so "01ZZ" becomes "01ZZ00".
	 */
	private Runnable tabBuildTask = new Runnable() {
		public void run() {
			buildTabs();
			loadingIndicator.dismissProgressDialog();

			if (!NetworkManager.getInstance().hasPushListener(JiangBoDiagramFragment.this)) {
				NetworkManager.getInstance().addPushListener(JiangBoDiagramFragment.this);
			}
			PublishTelegram.getInstance().subscribe("P", marketType + "00");
		}
	};

	/**
	 * Status pushes are ignored; only onPushData starts any work.
	 */
	@Override
	public void onPushMessage(String tag, String status) {
		// Do nothing
	}

	/**
	 * Handles new-protocol updates after a push, merging the fresh series into the stored one on
	 * the UI thread.
	 */
	private final PacketListener powUpdateCallback = new PacketListener() {
		@Override
		public void onResponse(final TelegramResponse response) {
			String str = ParserTelegram.getStatusCode(response.data);
			if (response.statusCode == 0 && response.errorCode == 0 && str.equals("000")) {
				hostActivity.runOnUiThread(new Runnable() {
					public void run() {
				// All three views share this object, so any change made here shows on every tab.
				DiagramData storedData = diagrams[0].getData();
				DiagramData newData = new DiagramData(response.data);

				// With no stored points nothing is merged, and the views are only refreshed with
				// their old data.
				if (storedData.count != 0) {
					int startIndex = -1;
					// Times compare as minutes of the day, hour * 60 + minute, with no date part;
					// the last stored point is found through the list size.
					double lastIndexTime = storedData.times.get(storedData.times.size() - 1).hour * 60.0 + storedData.times.get(storedData.times.size() - 1).minute;

					// Finds the first new point strictly later than the last stored one. Example:
					// a stored last time of 10:30 gives 630; new times 10:29, 10:30 and 10:31 give
					// 629, 630 and 631, so startIndex is 2 and only 10:31 is appended. If no new
					// point is later, startIndex stays -1 and nothing changes.
					for (int i = 0; i < newData.count; i++) {
						double time = newData.times.get(i).hour * 60.0 + newData.times.get(i).minute;
						if (lastIndexTime < time) {
							startIndex = i;
							break;
						}
					}

					if (startIndex > -1) {
						// The count grows by newData.count - startIndex, which is 3 - 2 = 1 in the
						// example above.
						storedData.count = storedData.count + newData.count - startIndex;

						ArrayList<DiagramPoint> storedPoints = storedData.times;
						storedData.times = null;
						storedData.times = new ArrayList<DiagramPoint>();
						// Each list is replaced by a fresh copy before appending, so any other
						// holder of the old list keeps its old contents.
						storedData.times = new ArrayList<DiagramPoint>(storedPoints);
						for (int i = startIndex; i < newData.times.size(); i++) {
							storedData.times.add(newData.times.get(i));
						}

						// values and values2 are extended from the same startIndex as times, which
						// keeps the three lists aligned point by point.
						storedPoints = storedData.values;
						storedData.values = null;
						storedData.values = new ArrayList<DiagramPoint>();
						storedData.values = new ArrayList<DiagramPoint>(storedPoints);
						for (int i = startIndex; i < newData.values.size(); i++) {
							storedData.values.add(newData.values.get(i));
						}

						storedPoints = storedData.values2;
						storedData.values2 = null;
						storedData.values2 = new ArrayList<DiagramPoint>();
						storedData.values2 = new ArrayList<DiagramPoint>(storedPoints);
						for (int i = startIndex; i < newData.values2.size(); i++) {
							storedData.values2.add(newData.values2.get(i));
						}

						// Each high keeps the larger and each low the smaller of the stored and
						// new values, so the extremes only widen over the session.
						storedData.high1 = Math.max(newData.high1, storedData.high1);
						storedData.low1 = Math.min(newData.low1, storedData.low1);
						storedData.high2 = Math.max(newData.high2, storedData.high2);
						storedData.low2 = Math.min(newData.low2, storedData.low2);
						storedData.high3 = Math.max(newData.high3, storedData.high3);
						storedData.low3 = Math.min(newData.low3, storedData.low3);
						storedData.high4 = Math.max(newData.high4, storedData.high4);
						storedData.low4 = Math.min(newData.low4, storedData.low4);
						storedData.high5 = Math.max(newData.high5, storedData.high5);
						storedData.low5 = Math.min(newData.low5, storedData.low5);
						storedData.high6 = Math.max(newData.high6, storedData.high6);
						storedData.low6 = Math.min(newData.low6, storedData.low6);
					}
				}

				// update data
				for (int i = 0; i < 3; i++) {
					// Every view is refreshed and invalidated, including when nothing was merged.
					diagrams[i].refresh();
					diagrams[i].postInvalidate();
				}
					}
				});
			} else {
				ToastUtil.show(hostActivity, response.message);
				pageNavigator.hideLoading();
			}
		}

		@Override
		public void onClosed() {
			ToastUtil.show(hostActivity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			pageNavigator.hideLoading();
		}
	};

	/**
	 * Handles old-protocol updates with the same merge as powUpdateCallback. It reads
	 * response.alternateData, skips the "000" status check, and finds the last stored point by
	 * count - 1 rather than by list size.
	 */
	private final PacketListener rangeUpdateCallback = new PacketListener() {
		@Override
		public void onResponse(final TelegramResponse response) {
			if (response.statusCode == 0 && response.errorCode == 0) {
				hostActivity.runOnUiThread(new Runnable() {
					public void run() {
				DiagramData storedData = diagrams[0].getData();
				DiagramData newData = new DiagramData(response.alternateData);

				if (storedData.count != 0) {
					int startIndex = -1;
					double lastIndexTime = storedData.times.get(storedData.count - 1).hour * 60.0 + storedData.times.get(storedData.count - 1).minute;

					for (int i = 0; i < newData.count; i++) {
						double time = newData.times.get(i).hour * 60.0 + newData.times.get(i).minute;
						if (lastIndexTime < time) {
							startIndex = i;
							break;
						}
					}

					if (startIndex > -1) {
						storedData.count = storedData.count + newData.count - startIndex;

						ArrayList<DiagramPoint> storedPoints = storedData.times;
						storedData.times = null;
						storedData.times = new ArrayList<DiagramPoint>();
						storedData.times = new ArrayList<DiagramPoint>(storedPoints);
						for (int i = startIndex; i < newData.times.size(); i++) {
							storedData.times.add(newData.times.get(i));
						}

						storedPoints = storedData.values;
						storedData.values = null;
						storedData.values = new ArrayList<DiagramPoint>();
						storedData.values = new ArrayList<DiagramPoint>(storedPoints);
						for (int i = startIndex; i < newData.values.size(); i++) {
							storedData.values.add(newData.values.get(i));
						}

						storedPoints = storedData.values2;
						storedData.values2 = null;
						storedData.values2 = new ArrayList<DiagramPoint>();
						storedData.values2 = new ArrayList<DiagramPoint>(storedPoints);
						for (int i = startIndex; i < newData.values2.size(); i++) {
							storedData.values2.add(newData.values2.get(i));
						}

						storedData.high1 = Math.max(newData.high1, storedData.high1);
						storedData.low1 = Math.min(newData.low1, storedData.low1);
						storedData.high2 = Math.max(newData.high2, storedData.high2);
						storedData.low2 = Math.min(newData.low2, storedData.low2);
						storedData.high3 = Math.max(newData.high3, storedData.high3);
						storedData.low3 = Math.min(newData.low3, storedData.low3);
						storedData.high4 = Math.max(newData.high4, storedData.high4);
						storedData.low4 = Math.min(newData.low4, storedData.low4);
						storedData.high5 = Math.max(newData.high5, storedData.high5);
						storedData.low5 = Math.min(newData.low5, storedData.low5);
						storedData.high6 = Math.max(newData.high6, storedData.high6);
						storedData.low6 = Math.min(newData.low6, storedData.low6);
					}
				}

				// update data
				for (int i = 0; i < 3; i++) {
					diagrams[i].refresh();
					diagrams[i].postInvalidate();
				}
					}
				});
			} else {
				ToastUtil.show(hostActivity, response.message);
				pageNavigator.hideLoading();
			}
		}

		@Override
		public void onClosed() {
			ToastUtil.show(hostActivity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			pageNavigator.hideLoading();
		}
	};

	/**
	 * Any push, whatever its event or payload, triggers a request for the latest series; the
	 * payload itself is not read. Reading diagrams[0] here relies on the listener being registered
	 * only in tabBuildTask, after the views exist.
	 */
	@Override
	public void onPushData(String event, String listProd, byte[] data) {
		int returnValue;

		if (AppConfig.isNewProtocol()) {
			// A marketType of "POW" selects exchange "1"; any other value selects "2".
			String exchange = marketType.equals("POW") ? "1" : "2";
			returnValue = PublishTelegram.getInstance().send(ConfigManager.getInstance().getExchangeTelegram(exchange), powUpdateCallback);
		} else {
			returnValue = PublishTelegram.getInstance().sendToServer("S", ConfigManager.getInstance().getDiagramTelegram(diagrams[0].getLastTime(), marketType), rangeUpdateCallback);
		}

		// A negative value means the send failed at once; AlertHelper turns the code into a
		// message.
		if (returnValue < 0) {
			ToastUtil.show(hostActivity, AlertHelper.getErrorMessage(activity, returnValue));
			loadingIndicator.dismissProgressDialog();
		}
	}

	// 左邊label
	private LinearLayout createLabelRow(int tabIndex) {
		// tabIndex must be 0, 1 or 2, since it indexes this three-label array; the row holds a
		// single yellow text view with weight 1 for that tab.
		String[] labels = { properties.getProperty("JB_NUMBER_TEXT"), properties.getProperty("JB_COUNT_TEXT"), properties.getProperty("JB_AVRAGE_NUMBER_TEXT") };
		LinearLayout horizontal = new LinearLayout(activity);
		horizontal.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		labelLayoutParams.weight = 1.0f;

		int minFont = 18;
		boolean isCenter = true;
		boolean hasShadow = false;
		int deltaH = 3;

		TextView tv = ViewUtil.createTextView(activity, labels[tabIndex], minFont, isCenter, compactLayout ? 0 : 1, Color.YELLOW,
				hasShadow, -999, deltaH);
		horizontal.addView(tv, labelLayoutParams);

		return horizontal;
	}

	// 上方action bar
	private void setupActionBar() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);
		View back_btn;
		// Style 3 pairs with the actionbar_normal_v2 layout inflated in onCreateView, so the ids
		// looked up here must match that layout. Other styles use the actionbar_style_simple ids.
		if (AppConfig.style == 3) {
			View title = (View) actionBarView.findViewById(IdRes.text);
			back_btn = (View) actionBarView.findViewById(IdRes.left);
			back_btn.setBackgroundResource(DrawableIds.btn_back_2);
			((TextView) title).setTextColor(Color.WHITE);
			((TextView) title).setText(functionName);
		} else {
			View title = (View) actionBarView.findViewById(IdRes.actionbar_title);
			back_btn = (View) actionBarView.findViewById(IdRes.actionbar_left);
			((DratetoActionBarButton) back_btn).setText(properties.getProperty("BACK", ""));
			((DratetoTextView) title).setGravity(Gravity.CENTER);
			((DratetoTextView) title).setTextSize(ViewUtil.toPixels(hostActivity, 20));
			((DratetoTextView) title).setText(functionName);
		}
		// Back pops this fragment off the back stack, which destroys its view and so runs
		// onDestroyView.
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must carry MarketType and FunctionName; a missing MarketType fails at the
		// equals call below.
		properties = LanguageManager.load(hostActivity);
		marketType = arguments.getString("MarketType");
		functionName = arguments.getString("FunctionName");
		activity = hostActivity;
		tabExplainKeys = new String[][] {
				{ "JB_TAB_EXPLAIN_7", "JB_TAB_EXPLAIN_8", "JB_TAB_EXPLAIN_9" },
				{ "JB_TAB_EXPLAIN_4", "JB_TAB_EXPLAIN_5", "JB_TAB_EXPLAIN_6" } };
		// Three slots, matching the three tabs filled in buildTabs.
		tabContents = new LinearLayout[3];
		if (!marketType.equals("01ZZ")) {
			marketType.equals("02ZZ");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The loading indicator is shown here and cleared once the tabs are built, or on the failure and timeout paths.
		loadingIndicator.setLoading(true);
		// The tab host is added into contentLayout later, by buildTabs, once data has arrived.
		contentLayout = (LinearLayout) inflater.inflate(LayoutIds.fragment_jiang_bo_diagram, container, false);
		actionBarView  = inflater.inflate(AppConfig.style == 3 ? LayoutIds.actionbar_normal_v2 : LayoutIds.actionbar_style_simple, container, false);
		setupActionBar();
		return contentLayout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here closes a dialog left open by a pending request, and removing the
		// listener stops further pushes from triggering updates.
		loadingIndicator.dismissProgressDialog();
		NetworkManager.getInstance().removePushListener(this);
	}


	@Override
	public void onResume() {
		super.onResume();
		int returnValue;
		// Each resume sends a fresh full request, so returning to the fragment rebuilds the
		// diagrams and tabs from new data.
		if (AppConfig.isNewProtocol()) {
			String exchange = marketType.equals("POW") ? "1" : "2";

			returnValue = PublishTelegram.getInstance().send(ConfigManager.getInstance().getExchangeTelegram(exchange), powDataCallback);
		} else {
			// An empty last time is passed here, while onPushData passes diagrams[0].getLastTime()
			// for updates.
			returnValue = PublishTelegram.getInstance().sendToServer("S", ConfigManager.getInstance().getDiagramTelegram("", marketType), powRangeCallback);
		}

		// 如果一開頭就有錯 就結束轉圈圈的動畫
		if (returnValue < 0) {
			loadingIndicator.dismissProgressDialog();
		}
	}




	public void buildTabs() {
		// Clears earlier content so that a repeated build, for example after another resume, does
		// not stack a second tab host.
		contentLayout.removeAllViews();
		tabHost = null;
		tabHost = (TabHost) LayoutInflater.from(activity).inflate(LayoutIds.jb_tab, null);
		tabHost.setup();
		// On every tab switch, the selected tab's wrapper is emptied and gets a new label row for
		// that index.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				currentTab = tabHost.getCurrentTab();
				tabContents[currentTab].removeAllViews();
				tabContents[currentTab].addView(createLabelRow(currentTab), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		});

		// Content ids in tab order; index i ties together tabContents[i], diagrams[i] and
		// labels[i].
		int[] tabs = new int[] { IdRes.tabcontent_01, IdRes.tabcontent_02,
				IdRes.tabcontent_03 };

		try {

			String[] labels = { properties.getProperty("INDEX_JB_TAB_NUMBER"), properties.getProperty("INDEX_JB_TAB_COUNT"), properties.getProperty("INDEX_JB_TAB_AVRAGE_NUMBER") };
			for (int i = 0; i < 3; i++) {
				// Each tab content stacks its label wrapper above the diagram, and the diagram
				// gets weight 1 for the remaining space.
				LinearLayout tabContent = (LinearLayout) tabHost.findViewById(tabs[i]);
				tabContents[i] = new LinearLayout(activity);
				tabContents[i].addView(createLabelRow(i), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				tabContent.addView(tabContents[i]);

				LinearLayout.LayoutParams diagramParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				diagramParams.weight = 1.0f;
				tabContent.addView(diagrams[i], diagramParams);

				// Indicator view for the tab, with sizes converted by ViewUtil.toPixels and
				// background and colour states taken from resources.
				TextView tbi = new TextView(activity);
				tbi.setTextColor(ThemeColor
						.getSkinColor(ThemeAttr.textColor));
				tbi.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						ViewUtil.toPixels(activity, 18));
				tbi.setHeight((int) (ViewUtil.toPixels(activity, 48)));
				tbi.setText(labels[i]);
				tbi.setContentDescription(labels[i]);
				tbi.setGravity(Gravity.CENTER);
				tbi.setBackgroundResource(DrawableIds.cht_tab_indicator_background);
				tbi.setTextColor(activity.getResources().getColorStateList(ColorRes.cht_tab_intent_indicator_text));

				tabHost.addTab(tabHost.newTabSpec(labels[i])
						.setIndicator(tbi).setContent(tabs[i]));
			}

			LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tabLayoutParams.weight = 1.0f;
			contentLayout.addView(tabHost, tabLayoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
