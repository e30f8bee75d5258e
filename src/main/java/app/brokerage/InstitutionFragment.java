/*
 * Shows a stock's institutional-investor figures (foreign investors, investment trusts and
 * dealers) as a bar chart above a dated list, with an in/out tab and a holdings tab. refreshData
 * checks whether the stock supports the function, then queries either through requestData or
 * through requestSpNewCorp on the "S" publish channel. The matching callback parses the JSON reply
 * into data and items and posts messages to uiHandler, which updates the views: message 3 hands
 * data to the adapter, 0 redraws everything, and 1 and 2 keep the chart's selected bar and the
 * list's selected row in step. The chart/list toggle, the tab and the extra-column choice are
 * saved under keys prefixed with logPrefix and read back in onCreate, so onCreate must run before
 * onCreateView uses them.
 */
package app.brokerage;

import app.color.ColorUtil;

import android.content.Intent;
import app.util.ScreenUtil;
import app.util.DeviceUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import request.RequestBuilder;
import app.net.TelegramCallback;
import app.net.TelegramData;
import app.ui.AlertHelper;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import dialog.DialogUtil;
import app.util.DisplayUtil;
import app.view.chart.HoldingBarChartView;
import app.view.chart.InOutBarChartView;

import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.ServerSettings;
import com.drateto.widget.DratetoButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstitutionFragment extends BaseStockFragment {
	/**
	 * Used both as the log tag and as the prefix of every preference key this fragment saves, so
	 * changing it loses the saved display settings.
	 */
	private static String logPrefix = "NativeSpNewCorp";
	private static boolean debug = false;
	protected View rootView;
	protected DratetoButton inoutButton;
	protected DratetoButton holdButton;
	protected LinearLayout chartLayout;
	private LinearLayout barLayout;
	protected ListView listView;
	protected InstitutionAdapter adapter;
	private LinearLayout contentLayout;
	/**
	 * Series colours in the order foreign, investment trust, dealer; the three header titles use
	 * them and both chart views receive the whole array.
	 */
	final int[] colors = new int[]{0xFF0C8BCF, 0xFFE64D3E, 0xFF7A50A4};
	private Drawable openArrow;
	private Drawable closeArrow;
	private LinearLayout titleLayout;
	protected TextView foreignTitle;
	protected TextView investTitle;
	protected TextView dealerTitle;
	private ListPopupWindow sortPopup;
	private final int selectedColor = 0xFFA3AEB2;
	private final int normalColor = 0xFFE1E1E1;
	protected final int headerColor = 0xFF777E81;
	private TextView totalTitle;
	/**
	 * Index into tabTitles and tabColors choosing what the last list column shows in the in/out
	 * tab: 0 uses field "e", 1 field "m", 2 field "n"; it is kept within
	 * columnModeMin..columnModeMax when loaded.
	 */
	private int columnMode = 0;
	private int columnModeMin = 0;
	private int columnModeMax = 2;
	private TelegramCallback queryCallback;
	private TelegramCallback queryCallbackS;
	private JSONArray items;
	private ImageView chartSwitchIcon;
	/**
	 * Whether chartLayout is shown; a click on the switch icon flips it, it is saved under
	 * logPrefix + "isShowChart", and onActivityResult reloads it.
	 */
	protected boolean showChart = true;
	protected boolean defaultShowChart = true;
	private InOutBarChartView barChart;
	/**
	 * Row or bar picked by the user, -1 for none; the list and the chart share it, but the chart
	 * only highlights indices below selectableCount.
	 */
	private int selectedIndex = -1;
	/**
	 * 0 is the in/out tab (bar chart, five single-line columns including the total), 1 the
	 * holdings tab (list chart, four two-line columns, no total column).
	 */
	private int showMode = 0;
	private int showModeMin = 0;
	private int showModeMax = 1;
	private HoldingBarChartView listChart;
	/**
	 * Header text for each columnMode: total, stock price and price change; tabColors gives the
	 * matching header colour by the same index.
	 */
	private String[] tabTitles = new String[]{"合計", "股價", "股價幅度"};
	private int[] tabColors = new int[]{0xFF777E81, 0xFFFFAF00, 0xFFFFAF00};
	/**
	 * Last parsed reply; both callbacks assign it and handler message 0 tests its root "rc"
	 * against "000" before drawing anything.
	 */
	private JSONObject data;
	private int columnWidth = 0;
	private final int optionAll = 0;
	private final int optionOne = 1;
	private final int optionTwo = 2;
	private final int optionThree = 3;
	/**
	 * Built in an instance initializer below, so it exists before onCreate and before any callback
	 * can post to it.
	 */
	private Handler uiHandler;
	protected String stockId;
	private String titleSuffix;
	/**
	 * Number of leading entries the charts can highlight; a selectedIndex of 20 still highlights
	 * list row 20 but passes -1 to the chart.
	 */
	protected int selectableCount = 15;
	private View notSupportView;

	@Override
	protected void requestData() {
		// Builds the query key for the "SpNewCorp" function and this stock, and sends it so that
		// queryCallback receives the reply.
		String strKey = RequestBuilder.getInstance().buildQuery("SpNewCorp", stockId);
		PublishTelegram publishTelegram = PublishTelegram.getInstance();
		int c = publishTelegram.send(strKey, queryCallback);
		// A negative send result means the request never left, so no callback will dismiss the
		// progress dialog; it is dismissed here alongside the error message.
		if (c < 0) {
			DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, c));
			loadingIndicator.dismissProgressDialog();
		}
	}

	/**
	 * Drops the old reply first, so a stock without the function or a failed request never leaves
	 * the previous stock's rows on screen.
	 */
	public void refreshData() {
		data = null;
		items = null;
		adapter.setData(null, showMode);
		// The two branches differ only in the request path: requestData when the query server is
		// in use, requestSpNewCorp otherwise; both show notSupportView instead of the content when
		// the stock lacks function "100054".
		if (ServerSettings.isQueryServer()) {
			if (AlertHelper.containsItemFunction(activity, stkItem, "100054")) {
				contentLayout.setVisibility(View.VISIBLE);
				notSupportView.setVisibility(View.GONE);
				requestData();
			} else {
				contentLayout.setVisibility(View.GONE);
				notSupportView.setVisibility(View.VISIBLE);
			}
		} else {
			if (AlertHelper.containsItemFunction(activity, stkItem, "100054")) {
				contentLayout.setVisibility(View.VISIBLE);
				notSupportView.setVisibility(View.GONE);
				requestSpNewCorp();
			} else {
				contentLayout.setVisibility(View.GONE);
				notSupportView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Publishes on the "S" channel; the reply arrives in queryCallbackS as raw bytes. Unlike
	 * requestData, a failure here does not dismiss loadingIndicator.
	 */
	private void requestSpNewCorp() {
		final String telegram = RequestBuilder.getInstance().buildServerQuery("SpNewCorp", stockId);
		// Negative return values are error codes that AlertHelper turns into a message for the
		// dialog.
		final int c = PublishTelegram.getInstance().publish("S", telegram, queryCallbackS);
		if (c < 0) {
			DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, c));
		}
	}

	@Override
	public void setSTKItem(STKItem stockItem) {
		super.setSTKItem(stockItem);
		if (debug) Log.d(logPrefix, "setSTKItem");
		stkItem = stockItem;
		final String stkID = stockItem.code;
		// A stock without a code becomes an empty stockId rather than null, so building the query
		// string never concatenates null.
		if (stkID != null) {
			stockId = stkID;
		} else {
			stockId = "";
		}

		// Data is only requested while the page is active; otherwise onViewCreated or onResume
		// will load it later.
		if (pageActive) {
			refreshData();
		}
	}

	// 外資
	protected void updateForeignTitle() {
		// The three update methods share one pattern: the series colour from colors and
		// titleSuffix in front of the label; they are protected so subclasses can restyle the
		// headers.
		foreignTitle.setTextColor(colors[0]);
		foreignTitle.setText(titleSuffix + "外資");
	}

	// 投信
	protected void updateInvestTitle() {
		investTitle.setTextColor(colors[1]);
		investTitle.setText(titleSuffix + "投信");
	}

	// 自營商
	protected void updateDealerTitle() {
		dealerTitle.setTextColor(colors[2]);
		dealerTitle.setText(titleSuffix + "自營商");
	}

	@Override
	public void onPageRefresh() {
		super.onPageRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1001 returns from a screen that may have changed the saved chart setting, so the
		// flag is reread from preferences and message 0 redraws with it.
		if (requestCode == 1001) {
			showChart = loadBoolean(logPrefix + "isShowChart", defaultShowChart);
			if (showChart) {
				chartSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
			} else {
				chartSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
			}
			uiHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A first creation reads the stock from the fragment arguments, defaulting stkID to ""; a
		// recreation uses the values that onSaveInstanceState stored under the same keys.
		if (savedInstanceState == null) {
			stockId = getArguments().getString("stkID", "");
			stkItem = getArguments().getParcelable("stkItem");
		} else {
			stockId = savedInstanceState.getString("stkID");
			stkItem = savedInstanceState.getParcelable("stkItem");
		}
		// Preferences are read here, before onCreateView, because the view setup below chooses tab
		// styles, chart visibility and the header title from these three fields.
		showChart = loadBoolean(logPrefix + "isShowChart", defaultShowChart);
		showMode = loadInt(logPrefix + "showMode", showModeMin, showModeMax);
		columnMode = loadInt(logPrefix + "column4ShowMode", columnModeMin, columnModeMax);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		properties = ConfigLoader.getProperties(activity);
		configProperties = DeviceUtil.getConfigProperties(activity);
		// One fifth of the screen width, matching the five list columns of the in/out tab.
		columnWidth = (int) ScreenUtil.getScreenWidth(activity) / 5;

		rootView = inflater.inflate(LayoutIds.native_sp_new_corp_layout, container, false);
		rootView.setBackgroundColor(0xFF111416);
		// Four button widths fit across what is left after 30dp and 10px; for example a 1080px
		// screen at density 3 gives (1080 - 90 - 10) / 4 = 245px each.
		int btnWidth = (int) (ScreenUtil.getScreenWidth(activity) - ScreenUtil.dpToPx(activity, 30) - 10.0F) / 4;
		LinearLayout tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
		tabLayout.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 30);
		inoutButton = (DratetoButton) rootView.findViewById(IdRes.inout);
		inoutButton.setText("進出");
		inoutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 13));
		inoutButton.getLayoutParams().width = btnWidth;
		// Switching tabs resets the selection to -1, because row indices do not carry over between
		// the in/out and holdings data, then message 0 redraws the charts, header and list for the
		// new mode.
		inoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				selectInoutTab();
				inoutButton.setTextColor(normalColor);
				holdButton.setTextColor(selectedColor);
				showMode = 0;
				putIntPreference(logPrefix + "showMode", showMode);
				selectedIndex = -1;
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		});

		holdButton = (DratetoButton) rootView.findViewById(IdRes.hold);
		holdButton.setText("持股");
		holdButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 13));
		holdButton.getLayoutParams().width = btnWidth;
		holdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				selectHoldTab();
				holdButton.setTextColor(normalColor);
				inoutButton.setTextColor(selectedColor);
				showMode = 1;
				putIntPreference(logPrefix + "showMode", showMode);
				selectedIndex = -1;
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		});
		// Restores the tab styling for the saved showMode; handler message 0 reapplies the same
		// styling after each redraw.
		if (showMode == 0) {
			inoutButton.setTextColor(normalColor);
			holdButton.setTextColor(normalColor);
			selectInoutTab();
		} else {
			holdButton.setTextColor(normalColor);
			inoutButton.setTextColor(normalColor);
			selectHoldTab();
		}
		RelativeLayout contentSwitchLayout = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
		contentSwitchLayout.getLayoutParams().width = (int) ScreenUtil.dpToPx(activity, 30);
		contentSwitchLayout.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 30);
		contentSwitchLayout.setBackgroundColor(0xFF2C3235);

		chartSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
		chartSwitchIcon.getLayoutParams().width = (int) ScreenUtil.dpToPx(activity, 16);
		chartSwitchIcon.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 12);
		if (showChart) {
			chartSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
		} else {
			chartSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
		}
		// Toggling the chart flips and saves showChart, lets the parent
		// InstitutionalInvestorsFragment relayout itself, then updates the icon and redraws
		// through message 0.
		contentSwitchLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showChart = !showChart;
				saveBoolean(logPrefix + "isShowChart", showChart);
				BaseFragment parentFragment = (BaseFragment) getParentFragment();
				if (parentFragment != null && parentFragment instanceof InstitutionalInvestorsFragment) {
					InstitutionalInvestorsFragment institutionalInvestorsFragment = (InstitutionalInvestorsFragment) parentFragment;
					// 更新畫面配置
					institutionalInvestorsFragment.updateLayout();
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (showChart) {
							chartSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
						} else {
							chartSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
						}
						uiHandler.sendEmptyMessage(0);
					}
				});
			}
		});

		chartLayout = (LinearLayout) rootView.findViewById(IdRes.chart_layout);
		barLayout = (LinearLayout) rootView.findViewById(IdRes.bar_layout);
		// The chart area takes a third of the screen height less two 14dp margins; for example
		// 1920px at density 3 gives 640 - 84 = 556px.
		int bodyHeight = (int) ScreenUtil.getScreenHeight(activity) / 3 - (int) ScreenUtil.dpToPx(activity, 14) * 2;
		barLayout.getLayoutParams().height = bodyHeight;

		barChart = new InOutBarChartView(activity);
		// Both charts share barLayout; handler message 0 keeps only the one matching showMode
		// visible.
		barChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (debug) Log.d(logPrefix, "layout onTouch");

				// getTouchedItem returns -1 when no bar is under the finger, and the previous
				// selection is kept in that case.
				int item = barChart.getTouchedItem(event);
				if (item != -1) {
					selectedIndex = item;
				}
				// Message 2 scrolls the list to the selection and then sends message 1 to redraw
				// the chart's highlight.
				uiHandler.sendEmptyMessage(2);
				// The chart still receives the event itself so its own touch handling keeps
				// working.
				return barChart.onTouchEvent(event);
			}

		});
		barLayout.addView(barChart);

		listChart = new HoldingBarChartView(activity);
		listChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (debug) Log.d(logPrefix, "layout onTouch");

				int item = listChart.getTouchedItem(event);
				if (item != -1) {
					selectedIndex = item;
				}
				uiHandler.sendEmptyMessage(2);
				return listChart.onTouchEvent(event);
			}

		});
		barLayout.addView(listChart);
		if (showChart) {
			chartLayout.setVisibility(View.VISIBLE);
		} else {
			chartLayout.setVisibility(View.GONE);
		}
		titleLayout = (LinearLayout) rootView.findViewById(IdRes.list_view_title);
		titleLayout.setBackgroundColor(0xFF090A0B);
		TextView itemTitle = (TextView) titleLayout.findViewById(IdRes.date_title);
		itemTitle.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
		itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 11));
		itemTitle.setTextColor(0xFF777E81);
		itemTitle.setText("日期");

		// The string resource is used as a prefix for all three column titles.
		titleSuffix = activity.getResources().getString(StringIds.Circle);
		foreignTitle = (TextView) titleLayout.findViewById(IdRes.foreign_title);
		foreignTitle.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
		foreignTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 11));
		updateForeignTitle();

		investTitle = (TextView) titleLayout.findViewById(IdRes.invest_title);
		investTitle.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
		investTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 11));
		updateInvestTitle();

		dealerTitle = (TextView) titleLayout.findViewById(IdRes.dealer_title);
		dealerTitle.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
		dealerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 11));
		updateDealerTitle();

		openArrow = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
		openArrow.setBounds(0, 0, (int) ScreenUtil.dpToPx(activity, 10), (int) ScreenUtil.dpToPx(activity, 8));
		closeArrow = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
		closeArrow.setBounds(0, 0, (int) ScreenUtil.dpToPx(activity, 10), (int) ScreenUtil.dpToPx(activity, 8));

		totalTitle = (TextView) titleLayout.findViewById(IdRes.total_title);
		totalTitle.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
		totalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 11));
		// The header starts from the saved columnMode; the popup below changes it later through
		// ColumnModeAdapter.
		totalTitle.setTextColor(tabColors[columnMode]);
		totalTitle.setText(tabTitles[columnMode]);
		totalTitle.setCompoundDrawables(null, null, openArrow, null);
		totalTitle.setCompoundDrawablePadding((int) ScreenUtil.dpToPx(activity, 5));
		totalTitle.setBackgroundColor(0xFF182125);
		// The extra column exists only in the in/out tab, so its header is hidden in holdings
		// mode.
		if (showMode == 0) {
			totalTitle.setVisibility(View.VISIBLE);
		} else {
			totalTitle.setVisibility(View.GONE);
		}
		// Opening the popup swaps the arrow to the close icon; the dismiss listener below swaps it
		// back, however the popup was closed.
		totalTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortPopup.show();
				totalTitle.setCompoundDrawables(null, null, closeArrow, null);
			}
		});

		sortPopup = new ListPopupWindow(activity);
		sortPopup.setWidth((int) ScreenUtil.getScreenWidth(activity) / 4);
		sortPopup.setModal(true);
		sortPopup.setAnchorView(totalTitle);
		// Shifts the popup left of its anchor by a twentieth of the screen plus 10px; for example
		// -(1080 / 20) - 10 = -64px.
		sortPopup.setHorizontalOffset((int) -ScreenUtil.getScreenWidth(activity) / 20 - 10);
		sortPopup.setAdapter(new ColumnModeAdapter(tabTitles));
		sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				totalTitle.setCompoundDrawables(null, null, openArrow, null);
			}
		});

		listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
		adapter = new InstitutionAdapter();
		// A reply parsed before the view was recreated is handed straight to the new adapter so
		// the rows appear without a new request.
		if (data != null) adapter.setData(data, showMode);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);

		contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);

		noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
		noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
		notSupportView = rootView.findViewById(IdRes.view_not_support);
		notSupportView.setBackgroundColor(0xFF000000);
		((TextView) notSupportView.findViewById(IdRes.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 16));
		((TextView) notSupportView.findViewById(IdRes.text)).setText(properties.getProperty("FUNCTION_NOT_SUPPORT_2"));

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops messages still queued for the destroyed views; a message posted after this point
		// is still delivered.
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When selfChooseIds is set, resuming repeats refreshData's check-and-request step without
		// first clearing the old data.
		if (selfChooseIds) {
			if (ServerSettings.isQueryServer()) {
				if (AlertHelper.containsItemFunction(activity, stkItem, "100054")) {
					contentLayout.setVisibility(View.VISIBLE);
					notSupportView.setVisibility(View.GONE);
					requestData();
				} else {
					contentLayout.setVisibility(View.GONE);
					notSupportView.setVisibility(View.VISIBLE);
				}
			} else {
				if (AlertHelper.containsItemFunction(activity, stkItem, "100054")) {
					contentLayout.setVisibility(View.VISIBLE);
					notSupportView.setVisibility(View.GONE);
					requestSpNewCorp();
				} else {
					contentLayout.setVisibility(View.GONE);
					notSupportView.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("stkID", stockId);
		outState.putParcelable("stkItem", stkItem);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// If the page is already shown when the view is ready, the first load starts here rather
		// than waiting for setSTKItem.
		if (pageShown) {
			refreshData();
		}
	}


	protected void selectHoldTab() {
		holdButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
		inoutButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
	}

	protected void selectInoutTab() {
		inoutButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
		holdButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
	}

	{
		// 0:更新畫面 1:同步圖表選取 2:同步列表選取 3:套用資料
		uiHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Messages run on the looper of the thread that constructs the fragment. The
				// network callbacks send 3 before 0, and because messages are handled in order,
				// the adapter has the new data before the redraw.
				switch (msg.what) {
					case 0:
						try {
							// Anything other than a parsed reply whose root "rc" is "000" hides
							// the content and shows deletedStockIds instead, and the chart and
							// list are not touched.
							if (data == null || !data.has("root") || !data.getJSONObject("root").getString("rc").equals("000")) {
								contentLayout.setVisibility(View.GONE);
								deletedStockIds.setVisibility(View.VISIBLE);
								return true;
							} else {
								contentLayout.setVisibility(View.VISIBLE);
								deletedStockIds.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							contentLayout.setVisibility(View.GONE);
							deletedStockIds.setVisibility(View.VISIBLE);
							return true;
						}
						if (showChart) {
							chartLayout.setVisibility(View.VISIBLE);
							chartLayout.invalidate();
							// In/out mode feeds the bar chart, holdings mode the list chart, and
							// the unused one is hidden; both receive the whole reply plus one
							// extra colour.
							if (showMode == 0) {
								barChart.setData(data, colors, new int[]{0xFFFFAF00});
								barChart.setVisibility(View.VISIBLE);
								if (items != null) {
									// With no item array nothing can be selected, so -1 is passed;
									// otherwise indices at or above selectableCount also map to
									// -1.
									if (selectedIndex < selectableCount) {
										barChart.setSelectBarItem(selectedIndex);
									} else {
										barChart.setSelectBarItem(-1);
									}
								} else {
									barChart.setSelectBarItem(-1);
								}
								listChart.setVisibility(View.GONE);
								barChart.invalidate();
							} else {
								listChart.setData(data, colors, new int[]{0xFFFFAF00});
								listChart.setVisibility(View.VISIBLE);
								if (items != null) {
									if (selectedIndex < selectableCount) {
										listChart.setSelectBarItem(selectedIndex);
									} else {
										listChart.setSelectBarItem(-1);
									}
								} else {
									listChart.setSelectBarItem(-1);
								}
								barChart.setVisibility(View.GONE);
								listChart.invalidate();
							}
						} else {
							chartLayout.setVisibility(View.GONE);
						}
						if (showMode == 0) {
							inoutButton.setTextColor(normalColor);
							holdButton.setTextColor(normalColor);
							selectInoutTab();
							totalTitle.setVisibility(View.VISIBLE);
							totalTitle.setText(tabTitles[columnMode]);
							totalTitle.setTextColor(tabColors[columnMode]);
						} else {
							holdButton.setTextColor(normalColor);
							inoutButton.setTextColor(normalColor);
							selectHoldTab();
							totalTitle.setVisibility(View.GONE);
						}
						// The row mode is set before invalidating so rebuilt rows use the height
						// and columns of the current tab.
						adapter.setRowMode(showMode);
						adapter.notifyDataSetInvalidated();
						return true;
					case 1:
						// Message 1 only refreshes the chart highlight and does nothing until a
						// reply with items has arrived.
						if (items == null) return true;
						if (showMode == 0) {
							if (items != null) {
								if (selectedIndex < selectableCount) {
									barChart.setSelectBarItem(selectedIndex);
								} else {
									barChart.setSelectBarItem(-1);
								}
							} else {
								barChart.setSelectBarItem(-1);
							}
							if (items != null) {
								if (selectedIndex < selectableCount) {
									barChart.setSelectBarItem(selectedIndex);
								} else {
									barChart.setSelectBarItem(-1);
								}
							}
							barChart.invalidate();
						} else {
							if (items != null) {
								if (selectedIndex < selectableCount) {
									listChart.setSelectBarItem(selectedIndex);
								} else {
									listChart.setSelectBarItem(-1);
								}
							}
							listChart.invalidate();
						}
						return true;
					case 2:
						adapter.setRowMode(showMode);
						adapter.notifyDataSetInvalidated();
						// Scrolls the list to the bar picked on the chart; -1 comes only from the
						// initial state because chart touches never store -1.
						listView.setSelection(selectedIndex);
						listView.invalidate();
						uiHandler.sendEmptyMessage(1);
						return true;
					case 3:
						// Message 3 returns false after storing the reply and passing it to the
						// adapter; the redraw itself comes from the message 0 the callback sends
						// right after.
						data = (JSONObject) msg.obj;
						adapter.setData(data, showMode);
						break;
				}
				return false;
			}
		});
	}

	{
		// Handles replies to requestData. It always dismisses the progress dialog and always ends
		// by sending message 0, so the screen reflects success, a server error, a parse failure or
		// a closed connection.
		queryCallback = new TelegramCallback() {
			@Override
			public void onResponse(TelegramData telegramData) {
				loadingIndicator.dismissProgressDialog();
				String strTranCode = ParserTelegram.getReturnCode(telegramData.content);
				// Both transport codes must be 0 and the reply's own code "000"; otherwise the
				// server's message is shown and message 0 hides the content because data is not a
				// valid reply.
				if (telegramData.resultCode == 0 && telegramData.statusCode == 0) {
					if (strTranCode.equals("000")) {
						if (debug) {
							Log.d(logPrefix, "telegramData.content=" + telegramData.content);
						}
						try {
							// data and items are assigned here on the callback's thread; the same
							// object then travels to the UI thread in message 3.
							data = new JSONObject(telegramData.content);
							items = data.getJSONObject("root").getJSONArray("item");
							Message msg = uiHandler.obtainMessage();
							msg.what = 3;
							msg.obj = data;
							uiHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							data = null;

						}

						// Sent even after a parse failure; with data set to null, message 0 shows
						// the no-data state.
						Message msg = uiHandler.obtainMessage();
						msg.what = 0;
						uiHandler.sendMessage(msg);
						//出現錯誤訊息
					} else {
						DialogUtil.showMessage(activity, telegramData.message);
						Message msg = uiHandler.obtainMessage();
						msg.what = 0;
						uiHandler.sendMessage(msg);
					}
				} else {
					DialogUtil.showMessage(activity, telegramData.message);
					Message msg = uiHandler.obtainMessage();
					msg.what = 0;
					uiHandler.sendMessage(msg);
				}
			}

			@Override
			public void onClosed() {
				DialogUtil.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		};
	}

	{
		queryCallbackS = new TelegramCallback() {
			@Override
			public void onResponse(TelegramData telegramData) {
				// Same flow as queryCallback, except the reply is read from contentBytes converted
				// to a string.
				String strTranCode = ParserTelegram.getReturnCode(ByteUtil.bytesToString(telegramData.contentBytes));
				if (telegramData.resultCode == 0 && telegramData.statusCode == 0) {
					if (strTranCode.equals("000")) {
						if (debug) {
							Log.d(logPrefix, "telegramData.content=" + telegramData.content);
						}
						try {
							data = new JSONObject(ByteUtil.bytesToString(telegramData.contentBytes));
							items = data.getJSONObject("root").getJSONArray("item");
							Message msg = uiHandler.obtainMessage();
							msg.what = 3;
							msg.obj = data;
							uiHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							data = null;
						}

						Message msg = uiHandler.obtainMessage();
						msg.what = 0;
						uiHandler.sendMessage(msg);
						//出現錯誤訊息
					} else {
						// Unlike queryCallback, failures here also clear the stored reply and the
						// adapter, so the previous stock's rows cannot remain; the adapter's
						// notify is posted to the UI thread.
						data = null;
						items = null;
						adapter.setData(data, showMode);
						DialogUtil.showMessage(activity, telegramData.message);
						Message msg = uiHandler.obtainMessage();
						msg.what = 0;
						uiHandler.sendMessage(msg);
					}
				} else {
					data = null;
					items = null;
					adapter.setData(data, showMode);
					DialogUtil.showMessage(activity, telegramData.message);
					Message msg = uiHandler.obtainMessage();
					msg.what = 0;
					uiHandler.sendMessage(msg);
				}
			}

			@Override
			public void onClosed() {
				DialogUtil.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		};
	}

	/**
	 * Rows of the column-choice popup; it keeps its own selectedIndex, unrelated to the outer row
	 * selection, to highlight the current columnMode.
	 */
	private class ColumnModeAdapter extends BaseAdapter {
		String[] titles;

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Copied from columnMode when the adapter is created in onCreateView, and updated only by
		 * clicks in this popup.
		 */
		int selectedIndex;

		public ColumnModeAdapter(String[] datas) {
			this.titles = datas;
			selectedIndex = columnMode;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
			}
			TextView textView = (TextView) view.findViewById(IdRes.textview_item);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 11));
			textView.setText(titles[position]);
			if (position == selectedIndex) {
				view.setBackgroundColor(0xFF0C8BCE);
			} else {
				view.setBackgroundColor(0xFF2D3236);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking the current choice again does nothing, and the popup stays open. A
					// new choice is saved under logPrefix + "column4ShowMode", and message 0
					// updates the header and redraws the last column.
					if (ColumnModeAdapter.this.selectedIndex != position) {
						ColumnModeAdapter.this.selectedIndex = position;
						titles[position].split(",");
						columnMode = position;
						putIntPreference(logPrefix + "column4ShowMode", columnMode);
						sortPopup.dismiss();
						Message msg = uiHandler.obtainMessage();
						msg.what = 0;
						uiHandler.sendMessage(msg);

					}
				}
			});

			return view;
		}
	}

	/**
	 * Binds the reply's "root"/"item" array to list rows. In rowMode 0 each row shows fields "a"
	 * to "d" plus one of "e", "m" or "n" chosen by columnMode. In rowMode 1 each row shows "a" and
	 * the pairs "f"/"g", "h"/"i", "j"/"k" on two lines.
	 */
	public class InstitutionAdapter extends BaseAdapter {
		protected JSONArray items;
		private JSONObject data;
		private int textSize;
		private final int normalColor = 0xFFE1E1E1;
		private final int selectedColor = 0xFFA3AEB2;
		private final int evenColor = 0xFF111416;
		private final int oddColor = 0xFF283337;
		protected int rowMode = 0;

		public void setData(JSONObject data, int rowMode) {
			this.data = data;
			this.rowMode = rowMode;
			// A reply without "root"/"item" leaves items null, so getCount returns 0 and the list
			// shows no rows.
			if (data != null) {
				try {
					items = data.getJSONObject("root").getJSONArray("item");
				} catch (JSONException e) {
					items = null;
				}
			} else {
				items = null;
				// a failed reply calls this on the network thread, so the list is told on the UI thread
				uiHandler.post(this::notifyDataSetChanged);
			}

			// Text size is fixed at 14dp and computed here, so getView relies on setData having
			// been called at least once.
			textSize = (int) ScreenUtil.dpToPx(activity, 14);
		}

		public void setRowMode(int rowMode) {
			this.rowMode = rowMode;
		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.length();
			} else {
				return 0;
			}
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
		public View getView(final int position, View view, ViewGroup parent) {
			RowHolder rowHolder;
			// New rows are inflated once and their views cached in a RowHolder; recycled rows only
			// update the position and height, because the tab may have changed since the row was
			// built.
			if (view == null) {
				rowHolder = new RowHolder();
				view = activity.getLayoutInflater().inflate(LayoutIds.sp_new_corp_item, parent, false);
				rowHolder.rowPosition = position;
				rowHolder.dateView = (TextView) view.findViewById(IdRes.item_date);
				rowHolder.dateView.setTextColor(normalColor);
				rowHolder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				rowHolder.foreignView = (TextView) view.findViewById(IdRes.item_foreign);
				rowHolder.foreignView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				rowHolder.foreignSubView = (TextView) view.findViewById(IdRes.item_foreign_sub);
				rowHolder.foreignSubView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				rowHolder.investView = (TextView) view.findViewById(IdRes.item_invest);
				rowHolder.investView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				rowHolder.investSubView = (TextView) view.findViewById(IdRes.item_invest_sub);
				rowHolder.investSubView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				rowHolder.dealerView = (TextView) view.findViewById(IdRes.item_dealer);
				rowHolder.dealerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				rowHolder.dealerSubView = (TextView) view.findViewById(IdRes.item_dealer_sub);
				rowHolder.dealerSubView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				rowHolder.totalView = (TextView) view.findViewById(IdRes.item_total);
				rowHolder.totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				if (rowMode == 0) {
					// In/out rows are 32dp high; holdings rows are 48dp because each cell stacks a
					// main value and a sub value.
					view.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 32);
				} else if (rowMode == 1) {
					view.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 48);
				}
				view.setTag(rowHolder);
			} else {
				rowHolder = (RowHolder) view.getTag();
				rowHolder.rowPosition = position;
				if (rowMode == 0) {
					view.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 32);
				} else if (rowMode == 1) {
					view.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 48);
				}
			}
			// The selected row gets oddColor and all others evenColor, using the fragment-wide
			// selectedIndex shared with the charts.
			if (selectedIndex != -1 && position == selectedIndex) {
				view.setBackgroundColor(oddColor);
			} else {
				view.setBackgroundColor(evenColor);
			}
			try {
				if (rowMode == 0) {
					rowHolder.totalView.setVisibility(View.VISIBLE);
					rowHolder.foreignSubView.setVisibility(View.GONE);
					rowHolder.investSubView.setVisibility(View.GONE);
					rowHolder.dealerSubView.setVisibility(View.GONE);
					// In/out mode splits the width into five columns, each a fifth of the screen
					// minus 10px, for example 1080 / 5 - 10 = 206px; missing fields show "-".
					ScreenUtil.setFitText(rowHolder.dateView, items.getJSONObject(position).optString("a", "-"), (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize);
					// Colour comes from comparing the value with "0" after removing thousands
					// separators, so "1,234" is compared as "1234".
					ScreenUtil.setFitColorText(rowHolder.foreignView, items.getJSONObject(position).optString("b", "-"), (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize,
							ColorUtil.getCompareColor("0", items.getJSONObject(position).optString("b").replace(",", "")));
					ScreenUtil.setFitColorText(rowHolder.investView, items.getJSONObject(position).optString("c", "-"), (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize,
							ColorUtil.getCompareColor("0", items.getJSONObject(position).optString("c").replace(",", "")));
					ScreenUtil.setFitColorText(rowHolder.dealerView, items.getJSONObject(position).optString("d", "-"), (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize,
							ColorUtil.getCompareColor("0", items.getJSONObject(position).optString("d").replace(",", "")));
					// columnMode chooses the last column: the "e" value coloured by sign, the "m"
					// value in normalColor, or the "n" value compared after its "%" is removed.
					if (columnMode == 0) {
						ScreenUtil.setFitColorText(rowHolder.totalView, items.getJSONObject(position).optString("e", "-"), (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize,
								ColorUtil.getCompareColor("0", items.getJSONObject(position).optString("e").replace(",", "")));
					} else if (columnMode == 1) {
						ScreenUtil.setFitColorText(rowHolder.totalView, items.getJSONObject(position).optString("m", "-"), (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize,
								normalColor);
					} else if (columnMode == 2) {
						ScreenUtil.setFitColorText(rowHolder.totalView, items.getJSONObject(position).optString("n", "-"), (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize,
								ColorUtil.getCompareColor("0", items.getJSONObject(position).optString("n").replace("%", "")));
					}
				} else if (rowMode == 1) {
					rowHolder.totalView.setVisibility(View.GONE);
					rowHolder.foreignSubView.setVisibility(View.VISIBLE);
					rowHolder.investSubView.setVisibility(View.VISIBLE);
					rowHolder.dealerSubView.setVisibility(View.VISIBLE);
					// Holdings mode uses four columns, each a quarter of the screen minus 10px,
					// for example 270 - 10 = 260px on a 1080px screen. Main values use normalColor
					// and sub values selectedColor.
					ScreenUtil.setFitText(rowHolder.dateView, items.getJSONObject(position).optString("a", "-"), rowHolder.dateView.getWidth(), textSize);
					ScreenUtil.setFitColorText(rowHolder.foreignView, items.getJSONObject(position).optString("f", "-"), (int) ScreenUtil.getScreenWidth(activity) / 4 - 10, textSize,
							normalColor);
					ScreenUtil.setFitColorText(rowHolder.foreignSubView, items.getJSONObject(position).optString("g", "-"), (int) ScreenUtil.getScreenWidth(activity) / 4 - 10, textSize,
							selectedColor);
					ScreenUtil.setFitColorText(rowHolder.investView, items.getJSONObject(position).optString("h", "-"), (int) ScreenUtil.getScreenWidth(activity) / 4 - 10, textSize,
							normalColor);
					ScreenUtil.setFitColorText(rowHolder.investSubView, items.getJSONObject(position).optString("i", "-"), (int) ScreenUtil.getScreenWidth(activity) / 4 - 10, textSize,
							selectedColor);
					ScreenUtil.setFitColorText(rowHolder.dealerView, items.getJSONObject(position).optString("j", "-"), (int) ScreenUtil.getScreenWidth(activity) / 4 - 10, textSize,
							normalColor);
					ScreenUtil.setFitColorText(rowHolder.dealerSubView, items.getJSONObject(position).optString("k", "-"), (int) ScreenUtil.getScreenWidth(activity) / 4 - 10, textSize,
							selectedColor);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Tapping a row makes it the shared selection, sends message 1 to move the chart
			// highlight, and rebinds the rows so the background colours follow.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RowHolder rowHolder = (RowHolder) v.getTag();
					selectedIndex = position;
					uiHandler.sendEmptyMessage(1);
					adapter.notifyDataSetChanged();
				}
			});
			return view;
		}
	}

	/**
	 * View cache stored as each row's tag; rowPosition is refreshed on every bind.
	 */
	public class RowHolder {
		int rowPosition;
		TextView dateView;
		TextView foreignView;
		TextView foreignSubView;
		TextView investView;
		TextView investSubView;
		TextView dealerView;
		TextView dealerSubView;
		TextView totalView;
	}
}
