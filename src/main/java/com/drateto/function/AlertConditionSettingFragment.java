/*
 * Shows the stocks that have alert conditions on the account, each with its condition count and
 * news flag, and lets the user add a stock, toggle a stock's type "33" news condition, or delete
 * one stock's alerts or all of them. Every server call goes through PublishTelegram with a
 * PacketListener. Successful responses reach the handler as messages, either directly or through a
 * new fetchAlerts. The handler alone edits the four parallel row lists and pushes copies of them
 * into AlertAdapter. onResume loads push condition state and calls fetchAlerts, whose parsed
 * Bundle is kept in receivedBundle so addNews and removeNews can rebuild a stock's whole condition
 * string. The push switch lives in pushEnabled and the PushConfig singleton, and saveStatus folds
 * both into a bitmask status string.
 */
package com.drateto.function;


import app.net.ByteCodec;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import auth.AuthorizeManager;
import dialog.DialogUtil;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.TelegramResponse;
import observer.ObserverHub;
import parse.ParseResult;
import app.popup.ListenerView;
import storage.PreferenceStore;
import request.RequestBuilder;
import theme.ThemeAttr;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.PushConfig;
import com.drateto.variable.object.PushConfig.PushItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchCallback;
import com.drateto.variable.object.StockRow2;
import com.drateto.widget.SwitchButton;

import java.math.BigInteger;
import java.util.ArrayList;

public class AlertConditionSettingFragment extends BaseFragment {
	private final String tag = "AlertConditionSetting";
	private final boolean flag = false;
	private final int gridColor = Color.GRAY;
	private int tabCount;
	private int tabTextSize;
	private int subtitleTextSize;
	private int stkNameTextSize;
	private int noItemTextSize;
	/**
	 * -999 is the reset value. loadSettings restores this from PreferenceStore, back navigation
	 * sets it to -999, a successful news change sets it to 9, and onDestroyView writes it back.
	 */
	private int currentCommand = -999;
	private View rootView = null;
	private View actionBarView = null;
	private Button leftButton;
	private Button rightButton;
	private LinearLayout rightLayout = null;
	private TextView titleView;
	/**
	 * "STOCK" is used only when no tab id is stored. loadSettings overwrites it from preferences,
	 * and both tab clicks and onDestroyView store it again.
	 */
	private String selectedTabId = "STOCK";
	private Button[] tabButtons;
	private View[] tabLines;
	private String[] tabNames;
	private String[] tabIds;
	private String[] subtitleNames;
	private String[] subtitleIds;
	/**
	 * Index i in these four lists describes one stock row. Every add, remove and clear in the
	 * handler touches all four at the same index, so they stay equal in length. loadSettings
	 * creates them before any handler message can run.
	 */
	private ArrayList<String> names;
	private ArrayList<String> codes;
	private ArrayList<Integer> conditionCounts;
	private ArrayList<Boolean> newsFlags;
	private LinearLayout middleFrame;
	/**
	 * Holds the last alert Bundle from fetchAlerts: string arrays under NAME and CODE, plus one
	 * list of condition Bundles per stock code. addNews and removeNews read a stock's conditions
	 * from here, so it must match the current rows.
	 */
	private Bundle receivedBundle;
	/**
	 * Mirrors the push switch. saveStatus copies it into condition "02" before encoding the
	 * status.
	 */
	private boolean pushEnabled = true;
	private AlertAdapter adapter;
	private Button deleteButton;
	private LinearLayout listviewLayout;
	private ConditionState conditionState;
	private int screenWidth = 0;
	private PopupWindow popupWindow;
	private int clickedIndex = 0;
	/**
	 * Network callbacks post these codes instead of touching the lists and views themselves, so
	 * list edits and adapter notifications run in handleMessage.
	 */
	private final int MSG_HIDE_PROGRESS = 1;
	private final int MSG_SHOW_PROGRESS = 2;
	private final int MSG_RECEIVE_ALERTS = 3;
	private final int MSG_REFRESH_LIST = 4;
	private final int MSG_ADD_STOCK = 5;
	private final int MSG_REMOVE_ITEM = 6;
	private final int MSG_CLEAR_ALL = 7;
	private final int MSG_INCREASE_COUNT = 8;
	private final int MSG_RESET_COMMAND = 9;
	private final int MSG_SHOW_EMPTY = 10;
	private final int MSG_NOTIFY_CHANGED = 11;

	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the fragment. Returning
	 * true marks a message handled, and unknown codes fall to default and return false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_PROGRESS:
				functionManager.dismissProgressDialog();
				break;
			case MSG_SHOW_PROGRESS:
				functionManager.showProgressDialog();
				break;
			case MSG_RECEIVE_ALERTS:
				// parseAlertList returned nothing. The current rows stay as they are; only
				// deletion is disabled and the progress dialog is closed.
				if (msg.obj == null) {
					deleteButton.setEnabled(false);
					handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
					return false;
				}
				Bundle bundle = (Bundle) msg.obj;
				receivedBundle = bundle;
				// No stock code means the account has no alerts. The list layout is looked up
				// again so showEmptyView has a target. MSG_CLEAR_ALL is queued only when an
				// adapter exists, because that case calls into it.
				if (bundle.getStringArray("CODE") == null || bundle.getStringArray("CODE")[0] == null) {
					listviewLayout = (LinearLayout) middleFrame
							.findViewById(R.id.listview_layout);
					showEmptyView();
					deleteButton.setEnabled(false);

					if (adapter != null) {
						handler.sendEmptyMessage(MSG_CLEAR_ALL);
					}
					handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
					return false;
				}

				// Clearing before refilling makes a refetch replace the rows rather than append to
				// them.
				if (names != null) {
					names.clear();
				}
				if (codes != null) {
					codes.clear();
				}
				if (conditionCounts != null) {
					conditionCounts.clear();
				}
				if (newsFlags != null) {
					newsFlags.clear();
				}

				// NAME sets the loop length, so CODE must be at least as long. Both arrays are
				// read at the same i, which keeps each name paired with its code.
				int nameSize = bundle.getStringArray("NAME").length;
				for (int i = 0; i < nameSize; i++) {
					names.add(bundle.getStringArray("NAME")[i]);
					codes.add(bundle.getStringArray("CODE")[i]);
				}

				Bundle tempBundle = new Bundle();

				// a stock without conditions has no news flag
				boolean newsVipFlag = false;
				// A stock's count is the size of the condition list stored under its code. Its
				// news flag turns true at the first condition whose ConditionType is "33".
				// Example: conditions of types "12" and "33" give count 2 and flag true; a single
				// "12" gives count 1 and flag false.
				for (int i = 0; i < nameSize; i++) {
					newsVipFlag = false;
					conditionCounts.add(bundle.getParcelableArrayList(codes
							.get(i)).size());
					for (int j = 0; j < conditionCounts.get(i); j++) {
						tempBundle = (Bundle) bundle.getParcelableArrayList(
								codes.get(i)).get(j);
						if (tempBundle.getString("ConditionType").equals("33")) {
							newsVipFlag = true;
							break;
						}
						newsVipFlag = false;
					}
					newsFlags.add(newsVipFlag);
				}
				// The list view is rebuilt only after all four lists are filled.
				handler.sendEmptyMessage(MSG_REFRESH_LIST);
				break;
			case MSG_REFRESH_LIST:
				// A new ListView is made on each refresh and swapped into listviewLayout. The
				// adapter is kept and only receives fresh copies of the lists.
				ListView listView = new ListView(activity);
				listView.setBackgroundColor(Color.TRANSPARENT);

				if (adapter == null) {
					adapter = new AlertAdapter(activity, codes, names, conditionCounts,
							newsFlags);
				} else {
					adapter.updateData(codes, names, conditionCounts, newsFlags);
				}
				listView.setAdapter(adapter);

				if (listviewLayout != null) {
					// A single child is either the empty-state frame from showEmptyView or the
					// ListView from an earlier refresh. Removing it keeps one list on screen.
					if (listviewLayout.getChildCount() == 1) {
						listviewLayout.removeAllViews();
					}
				}

				listviewLayout.addView(listView, new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				break;
			case MSG_ADD_STOCK: {
				// Sent by queryStock once the stock query yields an item. It opens the same
				// AlertNotification event that a search selection fires.
				sendStockAlertEvent((STKItem) msg.obj);
				functionManager.dismissProgressDialog();
			}
			break;
			case MSG_REMOVE_ITEM: {
				// Unboxing to int makes each remove call remove(int index). On conditionCounts, an
				// Integer argument would pick remove(Object) and delete by value instead. Example:
				// with counts [1, 3] and index 0, the 1 at position 0 goes;
				// remove(Integer.valueOf(0)) would look for the value 0 and remove nothing.
				int index = (Integer) msg.obj;
				names.remove(index);
				codes.remove(index);

				conditionCounts.remove(index);
				newsFlags.remove(index);
				// When the last row is removed, the list area switches to the empty hint and
				// delete-all is disabled.
				if (names.size() == 0) {
					showEmptyView();
					deleteButton.setEnabled(false);
				}
				// The adapter holds its own copies, so updateData must run before
				// notifyDataSetChanged for the removed row to disappear.
				adapter.updateData(codes, names, conditionCounts, newsFlags);
				adapter.notifyDataSetChanged();
				functionManager.dismissProgressDialog();
			}
				break;
			// Needs the adapter to exist. All four lists are emptied and pushed to the adapter.
			// Then the empty view and the progress dismissal are queued, in that order.
			case MSG_CLEAR_ALL: {
				names.clear();
				codes.clear();
				conditionCounts.clear();
				newsFlags.clear();
				deleteButton.setEnabled(false);

				adapter.updateData(codes, names, conditionCounts, newsFlags);
				adapter.notifyDataSetChanged();
				handler.sendEmptyMessage(MSG_SHOW_EMPTY);
				handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			}
				break;
			case MSG_INCREASE_COUNT:
				// Adds one to the count at clickedIndex and flips that row's news flag, then
				// redraws and closes the progress dialog.
				conditionCounts.set(clickedIndex,
						conditionCounts.get(clickedIndex) + 1);
				newsFlags.set(clickedIndex,!newsFlags.get(clickedIndex));
				adapter.notifyDataSetChanged();
				functionManager.dismissProgressDialog();
			break;
			case MSG_SHOW_EMPTY:
				showEmptyView();
				break;
			case MSG_NOTIFY_CHANGED:
				adapter.notifyDataSetChanged();
				break;
			default:
				return false;
			}

			return true;
		}
	});

	/**
	 * StockPopup gets this as its selection callback. A picked stock is wrapped as stkItem in the
	 * Config Bundle of an EventManager/AlertNotification event, and the popup closes. It relies on
	 * popupWindow being set by the showDefaultPopup call that opened the popup.
	 */
	private SearchCallback alertListener = new SearchCallback() {
		
		@Override
		public void onItemSelected(STKItem item, int arg1) {
			Bundle data = new Bundle();
			data.putString("FunctionType", "EventManager");
			data.putString("FunctionEvent", "AlertNotification");
			Bundle c_data = new Bundle();
			c_data.putParcelable("stkItem", item);
			data.putBundle("Config", c_data);
			functionManager.doFunctionEvent(data);
			popupWindow.dismiss();
		}
		
		@Override
		public boolean onItemAction(STKItem item, StockRow2 detail, int position) {
			return false;
		}
	};

	/**
	 * Fills listviewLayout with a full-size frame holding a centered hint; tapping anywhere in it
	 * opens the stock search popup, as the add button does. It replaces the layout's children, and MSG_REFRESH_LIST
	 * removes it when it is the layout's single child.
	 */
	private void showEmptyView() {
		FrameLayout.LayoutParams parmas = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		FrameLayout rootLayout = new FrameLayout(activity);
		rootLayout.setLayoutParams(parmas);
		rootLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the hint opens the same stock search popup as the add button.
				// ListenerView also gets a callback that fires the AlertNotification event for the
				// picked stock.
				popupWindow = StockPopup.showDefaultPopup(activity,
						functionManager,
						popupHost,
						alertListener);

				ListenerView.setListener(new SearchCallback() {

					@Override
					public void onItemSelected(STKItem item, int arg1) {
						Bundle data = new Bundle();
						data.putString("FunctionType", "EventManager");
						data.putString("FunctionEvent", "AlertNotification");
						Bundle c_data = new Bundle();
						c_data.putParcelable("stkItem", item);
						data.putBundle("Config", c_data);
						functionManager.doFunctionEvent(data);
						popupWindow.dismiss();
					}
					
					@Override
					public boolean onItemAction(STKItem item, StockRow2 detail, int position) {
						return false;
					}
				});

			}
		});

		// The hint is two property strings on separate lines. A missing key gives an empty line.
		StringBuffer strb = new StringBuffer();
		strb.append(properties.getProperty("ALERT_CONDITION_SETTING_NO_ITEM", ""));
		strb.append("\n");
		strb.append(properties.getProperty(
				"ALERT_CONDITION_SETTING_TAP_SCREEN_TO_ADD_ALERT", ""));

		TextView emptyView = new TextView(activity);
		emptyView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		emptyView.setGravity(Gravity.CENTER);
		DisplayUtil.setTextFit(emptyView, strb.toString(),
				(int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, noItemTextSize),
				getResources().getColor(R.color.white));

		// Passing the MATCH_PARENT params here replaces the WRAP_CONTENT params set earlier. The
		// text view therefore fills the frame, and its CENTER gravity puts the text in the middle
		// of the list area.
		rootLayout.addView(emptyView, parmas);

		listviewLayout
				.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listviewLayout.removeAllViews();
		listviewLayout.addView(rootLayout);
	}

	/**
	 * Fills the four column headers from the first four entries of subtitleNames and subtitleIds.
	 * Each header is fitted to a fifth of screenWidth and tagged with its id, e.g. 216 px each on
	 * a 1080 px screen. Both arrays need at least four entries, or this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void bindSubtitles(LinearLayout root) {
		TextView tv = (TextView) middleFrame.findViewById(R.id.add_condition);
		DisplayUtil.setTextFit(tv, subtitleNames[0], screenWidth / 5,
				DisplayUtil.dpToPx(activity, subtitleTextSize),
				SkinUtility.getSkinColor(ThemeAttr.themecolor2_h1_textcolor));
		tv.setTag(subtitleIds[0]);

		tv = (TextView) middleFrame.findViewById(R.id.news);
		DisplayUtil.setTextFit(tv, subtitleNames[1], screenWidth / 5,
				DisplayUtil.dpToPx(activity, subtitleTextSize),
				SkinUtility.getSkinColor(ThemeAttr.themecolor2_h1_textcolor));
		tv.setTag(subtitleIds[1]);

		tv = (TextView) middleFrame.findViewById(R.id.notification);
		DisplayUtil.setTextFit(tv, subtitleNames[2], screenWidth / 5,
				DisplayUtil.dpToPx(activity, subtitleTextSize),
				SkinUtility.getSkinColor(ThemeAttr.themecolor2_h1_textcolor));
		tv.setTag(subtitleIds[2]);

		tv = (TextView) middleFrame.findViewById(R.id.delete_all);
		DisplayUtil.setTextFit(tv, subtitleNames[3], screenWidth / 5,
				DisplayUtil.dpToPx(activity, subtitleTextSize),
				SkinUtility.getSkinColor(ThemeAttr.themecolor2_h1_textcolor));
		tv.setTag(subtitleIds[3]);
	}

	/**
	 * The switch is added to the action bar only when ObserverHub.showPushSwitch is set; otherwise
	 * pushEnabled keeps its default of true. The switch starts in the state of the "02" PushConfig
	 * item.
	 */
	private void setupSwitch(LinearLayout rootLayout) {
		if (ObserverHub.showPushSwitch) {
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			final SwitchButton switchButton = new SwitchButton(activity);
			switchButton.setTitleSize(true);
			switchButton.initView();

			boolean isOnValue = false;
			PushConfig config = PushConfig.getInstance();
			for (PushItem item : config.getItems()) {
				// pushEnabled follows the state of the "02" item.
				if (item.id.equals("02")) {
					isOnValue = item.enabled;
					pushEnabled = isOnValue;
					if (isOnValue) {
						pushEnabled = isOnValue;
						break;
					}
				}
			}

			if (isOnValue) {
				switchButton.turnOn();
			} else {
				switchButton.turnOff();
			}

			// Turning the switch on saves push settings at once. Turning it off asks first:
			// confirm sets pushEnabled to false and saves, while cancel turns the switch back on
			// and keeps pushEnabled true. pushEnabled reaches condition "02" only through
			// saveStatus.
			switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {

				@Override
				public void onCheckedChanged(boolean isChecked) {
					if (isChecked) {
						AlertHelper.savePushSettings(activity);
					} else {
						DialogUtil.createConfirmDialog(
								activity,
								android.R.drawable.ic_dialog_alert,
								messageProps.getProperty("MSG_NOTIFICATION",
										"訊息通知"),
								messageProps.getProperty("ALERT_MESSAGE_CONTENT", ""),
								messageProps.getProperty("CONFIRM", "確定"),
								new DialogInterface.OnClickListener() {
						
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										pushEnabled = false;
										AlertHelper.savePushSettings(activity);
										dialog.dismiss();
									}
								}, messageProps.getProperty("CANCEL", "取消"),
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switchButton.turnOn();
										pushEnabled = true;
										dialog.dismiss();
									}
								}).show();
					}
				}
			});

			rootLayout.addView(switchButton);
		}

	}

	/**
	 * Inflates one tab for each of tabCount and records its button and underline for selectTab and
	 * resetTabs. Each tab gets an equal share of screenWidth, e.g. 540 px each for two tabs on
	 * 1080 px. Only the first tab keeps its click and plain name; later tabs show their name over
	 * a hint line and have clicks disabled.
	 */
	private void buildTabs(final LinearLayout btnLayout) {
		for (int i = 0; i < tabCount; i++) {
			LinearLayout root = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.tab_layout, null, false);
			tabButtons[i] = (Button) root.findViewById(R.id.text);
			tabButtons[i]
					.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.themecolor2_h1_backgrandcolor));
			tabLines[i] = (View) root.findViewById(R.id.line);
			tabLines[i].setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.themecolor2_o1_buycolor));
			btnLayout.addView(root, new LinearLayout.LayoutParams(screenWidth
					/ tabCount, LinearLayout.LayoutParams.MATCH_PARENT));
			tabButtons[i].setTag(tabIds[i]);
			tabButtons[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tab is chosen by the button's tag, and the id is stored at once under
					// the same key that loadSettings reads and onDestroyView writes.
					selectedTabId = v.getTag().toString();
					selectTab(selectedTabId);

					PreferenceStore sp = new PreferenceStore(activity);
					sp.load();
					sp.putString("AlertConditionSettingtabID", selectedTabId);
				}
			});

			if (i == 0) {
				DisplayUtil.setTextFit(tabButtons[i], tabNames[i], screenWidth
						/ tabCount, DisplayUtil.dpToPx(activity, tabTextSize),
						SkinUtility.getSkinColor(ThemeAttr.themecolor2_b1_fontcolor));
				tabLines[i].setVisibility(View.VISIBLE);
			} else {
				 DisplayUtil.fitText(tabButtons[i], String.format("%s\n%s", tabNames[i], properties.getProperty("ALERT_CONDITION_SETTING_BTN2_HINT", "(暫不開放)")),
				 screenWidth / tabCount, DisplayUtil.dpToPx(activity,
				 subtitleTextSize),
				 SkinUtility.getSkinColor(ThemeAttr.themecolor2_b1_fontcolor));
				tabButtons[i].setClickable(false);
				tabLines[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * codes is the comma-joined list built by the delete dialog, trailing comma included. Success
	 * is judged on status and resultCode alone and leads to MSG_CLEAR_ALL, which also closes the
	 * progress dialog. A negative return from send is reported here and closes the dialog.
	 */
	private void deleteAllAlerts(String codes) {
		functionManager.showProgressDialog();
		RequestBuilder requestBuilder = RequestBuilder.getInstance();
		int errorCode = PublishTelegram.getInstance().send(
				requestBuilder.deleteAlerts(codes, AuthorizeManager.account),
				new PacketListener() {

					@Override
					public void onTimeout() {
						ToastUtil.show(activity, messageProps.getProperty("DelAllAlertTimeout"));
						functionManager.dismissProgressDialog();
					}

					@Override
					public void onResponse(TelegramResponse response) {
						if (response.status == 0 && response.resultCode == 0) {
							handler.sendEmptyMessage(MSG_CLEAR_ALL);
						} else {
							ToastUtil.show(activity, messageProps.getProperty("DelAllAlertError"));
							functionManager.dismissProgressDialog();
						}

					}
				});
		if (errorCode < 0) {
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errorCode));
			functionManager.dismissProgressDialog();
		}
	}

	/**
	 * Copies each PushConfig item into ConditionState in iteration order, so index i here matches
	 * config.getItem(i) in saveStatus. init sizes the arrays from getItemCount, which must equal
	 * the number of items getItems yields.
	 */
	private void loadConditionState() {
		PushConfig config = PushConfig.getInstance();
		conditionState = new ConditionState();
		conditionState.init(config.getItemCount());
		int i = 0;
		for (PushItem item : config.getItems()) {
			conditionState.ids[i] = item.id;
			conditionState.names[i] = item.name;
			conditionState.enabled[i] = item.enabled;
			conditionState.editable[i] = item.editable;
			i++;
		}
	}

	/**
	 * Needs rootView inflated and loadSettings already run, since buildTabs and selectTab index
	 * the tab arrays. The tab bar takes the action bar's height, and selectTab highlights the
	 * restored tab.
	 */
	private void setupLayout() {
		middleFrame = (LinearLayout) rootView
				.findViewById(R.id.middle_frame_layout);

		listviewLayout = (LinearLayout) middleFrame
				.findViewById(R.id.listview_layout);
		LinearLayout btnLayout = (LinearLayout) middleFrame
				.findViewById(R.id.btn_layout);
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getSupportActionBar().getHeight());
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setLayoutParams(btnLayoutParams);
		buildTabs(btnLayout);
		selectTab(selectedTabId);

		LinearLayout layout_includeSubtitle = (LinearLayout) middleFrame
				.findViewById(R.id.include_alert_setting);
		ViewGroup.LayoutParams rootLayoutParams = layout_includeSubtitle
				.getLayoutParams();
		// The subtitle strip is fixed at 24 dp.
		rootLayoutParams.height = (int) DisplayUtil.dpToPx(activity, 24);
		layout_includeSubtitle.setLayoutParams(rootLayoutParams);
		layout_includeSubtitle
				.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.themecolor2_o2_outlinecolor));
		bindSubtitles(layout_includeSubtitle);
	}

	/**
	 * Restores the stored command and tab id, makes sure the four row lists exist and are empty,
	 * and reads tab and subtitle labels and ids from configProperties. It must follow
	 * loadDimensions, because tabButtons and tabLines are sized by tabCount.
	 */
	private void loadSettings() {
		PreferenceStore sp = new PreferenceStore(activity);
		sp.load();
		currentCommand = sp.getInt("currentCommand", -999);
		// 記錄最後停留的Tab
		selectedTabId = sp.getString("AlertConditionSettingtabID", selectedTabId);

		if (codes != null) {
			codes.clear();
		} else {
			codes = new ArrayList<String>();
		}

		if (names != null) {
			names.clear();
		} else {
			names = new ArrayList<String>();
		}

		if (conditionCounts != null) {
			conditionCounts.clear();
		} else {
			conditionCounts = new ArrayList<Integer>();
		}

		if (newsFlags != null) {
			newsFlags.clear();
		} else {
			newsFlags = new ArrayList<Boolean>();
		}

		tabButtons = new Button[tabCount];
		tabLines = new View[tabCount];

		tabNames = new String[tabCount];
		tabIds = new String[tabCount];
		// The split replaces the arrays just allocated, so their length comes from the property;
		// the default "STOCK,MARKET" gives two ids. buildTabs reads tabCount entries, so each
		// property needs at least that many.
		tabNames = configProperties.getProperty(
				"ALERT_CODITION_SETTING_TAB_NAMES", "個股,市場")
				.split(",");
		tabIds = configProperties.getProperty(
				"ALERT_CODITION_SETTING_TAB_IDS", "STOCK,MARKET")
				.split(",");

		subtitleNames = new String[tabCount];
		subtitleIds = new String[tabCount];
		subtitleNames = configProperties.getProperty(
				"ALERT_CODITION_SETTING_SUBTITLE_NAMES_V3",
				"商品名称,新闻,通知,删除").split(",");
		subtitleIds = configProperties.getProperty(
				"ALERT_CODITION_SETTING_SUBTITLE_IDS",
				"ADD_CONDITION,NEWS,NITIFICATION,DELETE_ALL")
				.split(",");
	}

	/**
	 * Uses the same event shape as the search callbacks: FunctionType EventManager, FunctionEvent
	 * AlertNotification, and the stock under Config/stkItem.
	 */
	private void sendStockAlertEvent(STKItem stkItem) {
		Bundle data = new Bundle();
		data.putString("FunctionType", "EventManager");
		data.putString("FunctionEvent", "AlertNotification");
		Bundle c_data = new Bundle();
		c_data.putParcelable("stkItem", stkItem);
		data.putBundle("Config", c_data);
		functionManager.doFunctionEvent(data);
	}

	/**
	 * Reads the tab count and the dp text sizes from integer resources. tabCount sizes arrays and
	 * divides screenWidth, so it must be positive.
	 */
	private void loadDimensions() {
		tabCount = AlertHelper.getIntegerValue(
				activity, R.integer.alert_condition_setting_btn_num);
		tabTextSize = AlertHelper.getIntegerValue(
				activity, R.integer.alert_condition_setting_tab_text_size);
		subtitleTextSize = AlertHelper.getIntegerValue(
				activity, R.integer.alert_condition_setting_subtitle_text_size);
		stkNameTextSize = AlertHelper.getIntegerValue(
				activity, R.integer.alert_condition_setting_stk_name_text_size);
		noItemTextSize = AlertHelper.getIntegerValue(
				activity, R.integer.alert_condition_setting_no_item_text_size);
	}

	/**
	 * Requests all alerts of the account and hands the parsed Bundle to MSG_RECEIVE_ALERTS. The
	 * three listed appId values send a query to server "S", and the raw bytes are decoded twice
	 * before parsing. Every other app sends an authorized query and also needs status code "000".
	 */
	private void fetchAlerts() {
		handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		RequestBuilder requestBuilder = RequestBuilder.getInstance();
		int errorCode = -1;
		if (AppConfig.appId.equals("FEA") || AppConfig.appId.equals("FET")
				|| AppConfig.appId.equals("FE1")) {
			errorCode = PublishTelegram.getInstance().sendToServer("S",
					requestBuilder.buildAltAlertQuery(""), new PacketListener() {
						@Override
						public void onTimeout() {
							ToastUtil.show(activity,
									messageProps.getProperty("GetAllAlertTimeout"));
							functionManager.dismissProgressDialog();
						}

						@Override
						public void onResponse(TelegramResponse response) {
							if (response.status == 0 && response.resultCode == 0) {
								String data = ConfigLoader.bytesToString(response.rawData);
								data = AlertHelper.bytesToString(data);

								Message msg = new Message();
								msg.what = MSG_RECEIVE_ALERTS;
								msg.obj = ParserTelegram.parseAlertList(data);
								handler.sendMessage(msg);
							} else {
								ToastUtil.show(activity,
										messageProps.getProperty("GetAllAlertError"));
								functionManager.dismissProgressDialog();
							}
						}
					});
		} else {
			errorCode = PublishTelegram.getInstance().send(
					requestBuilder.buildAlertQueryWithAuth("", AuthorizeManager.getAccountInfo()),
					new PacketListener() {
						@Override
						public void onTimeout() {
							ToastUtil.show(activity,
									messageProps.getProperty("GetAllAlertTimeout"));
							functionManager.dismissProgressDialog();
						}

						@Override
						public void onResponse(TelegramResponse response) {
							String code = ParserTelegram.getStatusCode(response.content);
							if (response.status == 0 && response.resultCode == 0
									&& code.equals("000")) {
								Message msg = new Message();
								msg.what = MSG_RECEIVE_ALERTS;
								msg.obj = ParserTelegram
										.parseAlertList(response.content);
								handler.sendMessage(msg);
							} else {
								// Status code "005" counts as an empty result: the rows are
								// cleared when an adapter exists, since MSG_CLEAR_ALL calls into
								// it, and otherwise only the empty hint is shown. Any other code
								// shows the error toast.
								if (code.equals("005")) {
									Message msg = Message.obtain();
									msg.what = adapter != null ? MSG_CLEAR_ALL : MSG_SHOW_EMPTY;
									handler.sendMessage(msg);
								} else {
									ToastUtil.show(activity,
											messageProps.getProperty("GetAllAlertError"));
								}
								functionManager.dismissProgressDialog();
							}
						}
					});
		}

		// A negative code means send failed before any response. The message for that code is
		// shown and the progress dialog closed.
		if (errorCode < 0) {
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errorCode));
			functionManager.dismissProgressDialog();
		}
	}

	/**
	 * Encodes editable conditions as a bit set: each enabled one adds 2^id, with the id parsed by
	 * Integer.parseInt, so a non-numeric id throws NumberFormatException. Example: enabled "02"
	 * and "05" give 4 + 32 = 36, so status is "136" when config.isEnabled() is true and "036"
	 * otherwise. Returns early if loadConditionState has not run.
	 */
	private void saveStatus() {
		PushConfig config = PushConfig.getInstance();
		BigInteger conditions = new BigInteger("0");
		String notifyConditions = "";
		BigInteger base = new BigInteger("2");
		String message_notify = "0";
		if (conditionState == null) {
			return;
		}
		for (int i = 0; i < conditionState.count; i++) {
			if (conditionState.editable[i] == false)
				continue;
			// The switch state overrides the stored flag of condition "02".
			if (conditionState.ids[i].equals("02")) {
				conditionState.enabled[i] = pushEnabled;
			}
			if (conditionState.enabled[i]) {
				conditions = conditions.add(base.pow(Integer
						.parseInt(conditionState.ids[i])));
			}

			// Builds entries such as "02,Y;05,N;" and copies each flag back into the PushConfig
			// item at the same index.
			notifyConditions += conditionState.ids[i] + ","
					+ (conditionState.enabled[i] ? "Y" : "N") + ";";

			PushItem item = config.getItem(i);
			item.enabled = conditionState.enabled[i];
		}

		if (config.isEnabled() == true) {
			message_notify = "1";
		}

		String status = message_notify + conditions.toString();

		PrefUtil.putString(activity, "pushMessageStatus",
                notifyConditions);

		AlertHelper.savePushStatus(activity, status);
	}

	private void resetTabs() {
		for (int i = 0; i < tabCount; i++) {
			tabButtons[i]
					.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.themecolor2_h1_backgrandcolor));
			tabLines[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Handles only the first two tabs: the match gets the buy color and a visible underline, the
	 * other gets the font color and no underline. Any other id leaves every underline hidden after
	 * resetTabs. At least two tabs must exist.
	 */
	private void selectTab(String tabID) {
		resetTabs();

		if (tabID.equals(tabIds[0])) {
			tabButtons[0]
					.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.themecolor2_h1_backgrandcolor));
			tabButtons[0].setTextColor(SkinUtility.getSkinColor(ThemeAttr.themecolor2_o1_buycolor));
			tabLines[0].setVisibility(View.VISIBLE);
			
			tabButtons[1]
					.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.themecolor2_h1_backgrandcolor));
			tabButtons[1].setTextColor(SkinUtility.getSkinColor(ThemeAttr.themecolor2_b1_fontcolor));
			tabLines[1].setVisibility(View.GONE);
		} else if (tabID.equals(tabIds[1])) {
			tabButtons[0]
					.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.themecolor2_h1_backgrandcolor));
			tabButtons[0].setTextColor(SkinUtility.getSkinColor(ThemeAttr.themecolor2_b1_fontcolor));
			tabLines[0].setVisibility(View.GONE);
			
			tabButtons[1]
					.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.themecolor2_h1_backgrandcolor));
			tabButtons[1].setTextColor(SkinUtility.getSkinColor(ThemeAttr.themecolor2_o1_buycolor));
			tabLines[1].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Parallel arrays indexed like the PushConfig items. init must run before any index is
	 * written.
	 */
	private class ConditionState {
		public int count;
		public String[] ids;
		public String[] names;
		public boolean[] enabled;
		public boolean[] editable;

		public void init(int len) {
			count = len;
			ids = new String[len];
			names = new String[len];
			enabled = new boolean[len];
			editable = new boolean[len];
		}
	}

	/**
	 * Keeps its own copies of the fragment's four lists, taken with addAll in the constructor and
	 * in updateData, so fragment list changes show only after updateData. getView inflates a new
	 * row on every call and ignores convertView.
	 */
	private class AlertAdapter extends BaseAdapter {
		private Context context;
		private final char stx = (char) 2;
		private final char etx = (char) 3;
		private ArrayList<String> codes = new ArrayList<String>();
		private ArrayList<String> names = new ArrayList<String>();
		private ArrayList<Integer> counts = new ArrayList<Integer>();
		private ArrayList<Boolean> newsFlags = new ArrayList<Boolean>();
		private String currentName;
		private String currentCode;
		private String params = "";

		public AlertAdapter(Context context, ArrayList<String> codes,
				ArrayList<String> names, ArrayList<Integer> counts,
				ArrayList<Boolean> newsFlags) {
			this.context = context;
			this.codes.addAll(codes);
			this.names.addAll(names);
			this.counts.addAll(counts);
			this.newsFlags.addAll(newsFlags);
		}

		public void updateData(ArrayList<String> codes,
				ArrayList<String> names, ArrayList<Integer> counts,
				ArrayList<Boolean> newsFlags) {
			this.codes.clear();
			this.names.clear();
			this.counts.clear();
			this.newsFlags.clear();
			this.codes.addAll(codes);
			this.names.addAll(names);
			this.counts.addAll(counts);
			this.newsFlags.addAll(newsFlags);
		}

		@Override
		public int getCount() {
			// The row count follows names, so the other three lists must be at least as long.
			return names == null ? 0 : names.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater li = LayoutInflater.from(context);
			View view = li.inflate(R.layout.include_alert_item, null);

			TextView stkName = (TextView) view.findViewById(R.id.stk_name);
			// Rows are numbered from 1, e.g. position 0 shows "1." plus the name. The name is
			// fitted to three fifths of screenWidth.
			String tempName = String.valueOf(position + 1) + "."
					+ names.get(position);
			DisplayUtil.setTextFit(stkName, tempName, (screenWidth * 3 / 5),
					DisplayUtil.dpToPx(activity, stkNameTextSize),
					getResources().getColor(R.color.white));

			LinearLayout stkNameLayout = (LinearLayout) view
					.findViewById(R.id.stk_name_layout);
			stkNameLayout.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 48);
			// Tapping the name, like the counter icon, queries the stock and then opens its
			// AlertNotification event through MSG_ADD_STOCK.
			stkNameLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					functionManager.showProgressDialog();
					queryStock(position);
				}
			});

			ImageView newsImageView = (ImageView) view
					.findViewById(R.id.add_delete_news_imgview);
			newsImageView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);
			newsImageView.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 30);
			if (newsFlags.get(position)) {
				newsImageView
						.setBackgroundResource(R.drawable.img_finance_edit_news_on);
			} else {
				newsImageView
						.setBackgroundResource(R.drawable.img_finance_edit_news_off);
			}
			newsImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is read at click time: a row that has the type "33" condition
					// removes it, and any other row adds it.
					if (newsFlags.get(position)) {
						removeNews(position);
					} else {
						addNews(position);
					}
				}
			});

			ImageView numberImageView = (ImageView) view
					.findViewById(R.id.alarm_setting_number_imgview);
			numberImageView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity,
					30);
			numberImageView.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 30);
			numberImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					functionManager.showProgressDialog();
					queryStock(position);
				}
			});

			TextView countTextView = (TextView) view
					.findViewById(R.id.condition_counter_tv);
			// A zero count shows the add-off icon and hides the counter; INVISIBLE keeps the
			// counter's space in the row.
			if (counts.get(position) == 0) {
				numberImageView
						.setBackgroundResource(R.drawable.img_finance_edit_warn_add_off);
				countTextView.setVisibility(View.INVISIBLE);
			} else {
				numberImageView
						.setBackgroundResource(R.drawable.img_finance_edit_warn_add_on);
				countTextView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.themecolor2_o1_buycolor));
				countTextView.setVisibility(View.VISIBLE);
				countTextView.setText(String.valueOf(counts.get(position)));
			}

			ImageButton imgbtn = (ImageButton) view
					.findViewById(R.id.delete_alarm_imgview);
			imgbtn.setBackgroundResource(0);
			imgbtn.setImageResource(R.drawable.img_finance_edit_func_del_b);
			imgbtn.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);
			imgbtn.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 30);
			imgbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteStockAlerts(position);
				}
			});
			return view;
		}

		/**
		 * Rebuilds the stock's whole condition list from receivedBundle as comma-separated
		 * type_value__count entries, then appends the type "33" entry, so the request carries
		 * every condition for the code. Example: one stored condition of type "12", value "100",
		 * count "1" yields "12_100__1,33_1__2147483647".
		 */
		private void addNews(int index) {
			currentCode = codes.get(index);
			currentName = names.get(index);
			StringBuilder strb = new StringBuilder();
			Bundle temp = new Bundle();
			for (int i = 0; i < counts.get(index); i++) {
				temp = (Bundle) receivedBundle.getParcelableArrayList(
						currentCode).get(i);
				if (!receivedBundle.isEmpty()) {
					strb.append(temp.getString("ConditionType"));
					strb.append("_");
					strb.append(temp.getString("ConditionValue"));
					strb.append("__");
					strb.append(temp.getString("ConditionCount"));
					strb.append(",");
				}
			}
			// params holds the type "33" entry while the request is out and is reset only on
			// success.
			params = "33_1__2147483647";
			strb.append(params);
			handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			RequestBuilder requestBuilder = RequestBuilder.getInstance();
			int errorCode = PublishTelegram.getInstance().send(
					requestBuilder.setAlertConditions(currentCode, strb.toString(), AuthorizeManager.account),
					new PacketListener() {
						@Override
						public void onTimeout() {
							ToastUtil.show(activity,
									messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							functionManager.dismissProgressDialog();
						}

						@Override
						public void onResponse(TelegramResponse response) {
							String code = ParserTelegram
										.getStatusCode(response.content);
							if (response.status == 0 && response.resultCode == 0
									&& code.equals("000")) {
								// 如果原本的使用者未開啟推播服務，這邊在背景送出修改，並修改勾選狀態為開啟推播
								PushConfig config = PushConfig.getInstance();
								for (PushItem item : config.getItems()) {
									if (item.id.equals("02")) {
										item.enabled = true;
										break;
									}
								}

								params = "";
								AlertHelper.savePushSettings(activity);
								currentCommand = 9;
								fetchAlerts();
							} else {
								ToastUtil.show(activity, response.message);
								functionManager.dismissProgressDialog();
							}
						}
					});
			if (errorCode < 0) {
				ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errorCode));
				functionManager.dismissProgressDialog();
			}
		}

		/**
		 * Rebuilds the stock's conditions without any type "33" entry and appends params. When
		 * the rebuilt string is empty, no other condition remains and the whole code goes
		 * through deleteAlerts instead. params is cleared either way.
		 */
		private void removeNews(final int index) {
			currentCode = codes.get(index);
			currentName = names.get(index);
			StringBuilder strb = new StringBuilder();
			Bundle temp = new Bundle();
			for (int i = 0; i < counts.get(index); i++) {
				temp = (Bundle) receivedBundle.getParcelableArrayList(
						currentCode).get(i);
				if (!temp.getString("ConditionType").equals("33")) {
					strb.append(temp.getString("ConditionType"));
					strb.append("_");
					strb.append(temp.getString("ConditionValue"));
					strb.append("__");
					strb.append(temp.getString("ConditionCount"));
					strb.append(",");
				}
			}
			strb.append(params);
			handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			RequestBuilder requestBuilder = RequestBuilder.getInstance();
			int errorCode = -1;
			// Example with params empty: conditions "12" and "33" keep only the "12" entry and
			// send setAlertConditions. A lone "33" condition leaves the string empty, so
			// deleteAlerts removes the whole code.
			if (strb.length() > 0) {
				errorCode = PublishTelegram.getInstance().send(
						requestBuilder.setAlertConditions(currentCode, strb.toString(), AuthorizeManager.account),
						telegramCallback);
			} else {
				errorCode = PublishTelegram.getInstance().send(
						requestBuilder.deleteAlerts(currentCode, AuthorizeManager.account),
						telegramCallback);
			}
			params = "";
			if (errorCode < 0) {
				ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errorCode));
				functionManager.dismissProgressDialog();
			}
		}

		/**
		 * Deletes every alert of the stock at index. On status "000" the same index goes to
		 * MSG_REMOVE_ITEM. The adapter position matches the fragment lists because updateData
		 * copies them in the same order.
		 */
		private void deleteStockAlerts(final int index) {
			functionManager.showProgressDialog();
			RequestBuilder requestBuilder = RequestBuilder.getInstance();
			int errorCode = PublishTelegram.getInstance().send(
					requestBuilder.deleteAlerts(codes.get(index), AuthorizeManager.account),
					new PacketListener() {

						@Override
						public void onTimeout() {
							ToastUtil.show(activity,
									messageProps.getProperty("DelStockAllAlertTimeout"));
							functionManager.dismissProgressDialog();
						}

						@Override
						public void onResponse(TelegramResponse response) {
							String code = ParserTelegram.getStatusCode(response.content);
							if (response.status == 0 && response.resultCode == 0
									&& code.equals("000")) {
								Message msg = new Message();
								msg.what = MSG_REMOVE_ITEM;
								msg.obj = index;
								handler.sendMessage(msg);
							} else {
								ToastUtil.show(activity,
										messageProps.getProperty("DelStockAllAlertError"));
								functionManager.dismissProgressDialog();
							}
						}
					});
			if (errorCode < 0) {
				ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errorCode));
				functionManager.dismissProgressDialog();
			}
		}

		/**
		 * Queries server "S" for the stock at index and passes the first parsed item to
		 * MSG_ADD_STOCK. An empty result or a failed response shows GetStockError. Callers open
		 * the progress dialog first; every branch shown closes it, the success branch through
		 * MSG_ADD_STOCK.
		 */
		private void queryStock(int index) {
			if (codes != null) {
				int errorCode = PublishTelegram
						.getInstance()
						.sendToServer("S", RequestBuilder.getInstance().queryStock(codes.get(index)),
								new PacketListener() {
									@Override
									public void onTimeout() {
										ToastUtil
												.show(activity,
														messageProps.getProperty("GetStockTimeout"));
										functionManager.dismissProgressDialog();
									}

									@Override
									public void onResponse(TelegramResponse response) {
										if (response.status == 0 && response.resultCode == 0) {
											STKItem stkItem = new STKItem();
											ParseResult result = ParserTelegram
													.parse(
															ParserTelegram.ParserType.QUERY,
															ConfigLoader.bytesToString(response.rawData));
											if (result.count > 0) {
												stkItem = result.items.get(0);
												Message msg = new Message();
												msg.what = MSG_ADD_STOCK;
												msg.obj = stkItem;
												handler.sendMessage(msg);
											} else {
												ToastUtil
														.show(activity,
																messageProps.getProperty("GetStockError"));
												functionManager.dismissProgressDialog();
											}
										} else {
											ToastUtil.show(activity,
													messageProps.getProperty("GetStockError"));
											functionManager.dismissProgressDialog();
										}
									}
								});
				if (errorCode < 0) {
					ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errorCode));
					functionManager.dismissProgressDialog();
				}
			} else {
				functionManager.dismissProgressDialog();
			}
		}

		/**
		 * Both requests of removeNews share this callback. On status "000" it turns on the "02"
		 * push item, saves, sets currentCommand to 9 and reloads through fetchAlerts, as addNews
		 * does on success.
		 */
		private PacketListener telegramCallback = new PacketListener() {

			@Override
			public void onTimeout() {
				ToastUtil.show(activity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				functionManager.dismissProgressDialog();
			}

			@Override
			public void onResponse(TelegramResponse data) {
				String code = ParserTelegram.getStatusCode(data.content);
				if (data.status == 0 && data.resultCode == 0 && code.equals("000")) {
					// 如果原本的使用者未開啟推播服務，這邊在背景送出修改，並修改勾選狀態為開啟推播
					PushConfig config = PushConfig.getInstance();
					for (PushItem item : config.getItems()) {
						if (item.id.equals("02")) {
							item.enabled = true;
							break;
						}
					}

					AlertHelper.savePushSettings(activity);
					currentCommand = 9;
					fetchAlerts();
				} else {
					ToastUtil.show(activity, data.message);
					functionManager.dismissProgressDialog();
				}
			}
		};
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both property sets come from the same ConfigLoader call before any view is built.
		// Labels, tab ids and hints are read from them later.
		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// screenWidth is cached here, before onCreateView sizes tabs, headers and row names from
		// it.
		screenWidth = (int) DisplayUtil.getScreenWidth(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		functionManager.setCustomActionBar(true);

		// uiVersion 3 gets a menu button that toggles the side menu. Every other version gets a
		// back button that runs saveStatus, resets currentCommand and pops the back stack.
		if(AppConfig.uiVersion == 3)
        {
		    actionBarView = inflater.inflate(R.layout.actionbar_alert_condition_setting_v3, container,false);

		    leftButton = (Button)actionBarView.findViewById(R.id.left);
		    leftButton.setBackgroundResource(R.drawable.btn_menu);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) leftButton.getLayoutParams();
            layoutParams.leftMargin = (int)DisplayUtil.dpToPx(activity, 5);
            layoutParams.width = (int)DisplayUtil.dpToPx(activity,30);
            layoutParams.height = (int)DisplayUtil.dpToPx(activity,30);

		    leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    functionManager.toggleMenu();
                }
            });

            titleView = (TextView)actionBarView.findViewById(R.id.text);
        }
		else
        {
            actionBarView = inflater.inflate(R.layout.actionbar_normal,
                    container, false);

            leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
            leftButton.setText(properties.getProperty("BACK", ""));
            leftButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveStatus();
                    currentCommand = -999;
                    functionManager.dismissProgressDialog();
                    getFragmentManager().popBackStack();
                }
            });

            rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
            rightButton.setVisibility(View.GONE);

            titleView = (TextView) actionBarView.findViewWithTag("Text");
        }
		
		titleView.setTextColor(getResources().getColor(
				R.color.white));
		titleView.setText(properties.getProperty(
				"ALERT_CONDITION_SETTING_TITLE", "警示設定"));

		// rightLayout is found by tag in either action bar layout, and setupSwitch adds the push
		// switch to it.
		rightLayout = (LinearLayout) actionBarView
				.findViewWithTag("ActionBarRightLayout");
		setupSwitch(rightLayout);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setCustomView(actionBarView);

		// Order matters: loadDimensions sets tabCount, and loadSettings sizes the tab arrays from
		// it. setupLayout runs last, after rootView and deleteButton exist.
		loadDimensions();
		loadSettings();
		rootView = inflater.inflate(R.layout.fragment_alert_condition_setting_v3, container, false);
		rootView.setBackgroundColor(Color.BLACK);
		Button addButton = (Button) rootView.findViewById(R.id.androidcht_ui_alerm_setting_confirm_button);
		addButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 40);
		addButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.themecolor2_o2_sellcolor));
		addButton.setText(properties.getProperty("ALERT_SETTING_ADD_ALERT", ""));
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow = StockPopup.showDefaultPopup(activity,
						functionManager,
						popupHost
						, alertListener);

				// Same search flow as tapping the empty hint.
				ListenerView.setListener(new SearchCallback() {

					@Override
					public void onItemSelected(STKItem item, int arg1) {
						Bundle data = new Bundle();
						data.putString("FunctionType", "EventManager");
						data.putString("FunctionEvent", "AlertNotification");
						Bundle c_data = new Bundle();
						c_data.putParcelable("stkItem", item);
						data.putBundle("Config", c_data);
						functionManager.doFunctionEvent(data);
						popupWindow.dismiss();
					}
					
					@Override
					public boolean onItemAction(STKItem item, StockRow2 detail, int position) {
						return false;
					}
				});
			}
		});

		deleteButton = (Button) rootView.findViewById(R.id.androidcht_ui_alerm_setting_delete_button);
		deleteButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 40);
		deleteButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.delete_button_background));
		deleteButton.setText(properties.getProperty("ALERT_SETTING_DELETE_ALERT", ""));
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				DialogUtil.createCancelableDialog(
						activity,
						android.R.drawable.ic_dialog_alert,
						messageProps.getProperty("MSG_NOTIFICATION", "訊息通知"),
						messageProps.getProperty("ALERT_CONDITION_SETTING_DELETE_ALL_MESSAGE",
								"確認刪除?"),
						messageProps.getProperty("OK", "確定"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Every code is joined with a trailing comma, e.g. codes [A, B]
								// give "A,B,", and all are sent in one delete request.
								StringBuilder strb = new StringBuilder();
								for (int i = 0; i < codes.size(); i++) {
									strb.append(codes.get(i));
									strb.append(",");
								}
								deleteAllAlerts(strb.toString());
								dialog.dismiss();
							}
						},
						messageProps.getProperty("CANCEL", "取消"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).show();

			}
		});
		setupLayout();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Persists the tab and currentCommand under the keys loadSettings reads, so the next view
		// restores them.
		PreferenceStore sp = new PreferenceStore(activity);
		sp.load();
		sp.putString("AlertConditionSettingtabID", selectedTabId);
		sp.putInt("currentCommand", currentCommand);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves push settings, resets currentCommand and pops the fragment; unlike the non-v3
		// back button, it does not run saveStatus. Every key dismisses the progress dialog and is
		// reported as consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertHelper.savePushSettings(activity);
			currentCommand = -999;
			getFragmentManager().popBackStack();
		}
		functionManager.dismissProgressDialog();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only while connection "S" is up. loadConditionState runs first so saveStatus has
		// state to encode, and fetchAlerts refreshes the rows on every resume.
		if (NetworkManager.getInstance().isConnected("S")) {
			loadConditionState();
			fetchAlerts();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
