/*
 * Shows a stock's profitability ratios as a chart or a table, with one tab for five profit ratios
 * and one for two return ratios, a subject popup that picks quarterly or total series, and a
 * season popup. Data comes from one of two request paths chosen by AppConfig.isQueryMode(). Either
 * path's callback parses the reply into NativeProfitLoss, caches it in percentData or amountData,
 * and posts message 0 to uiHandler, which redraws the title row, the chart for the active tab and
 * the table. Tab, subject, season, column and chart/table choices are saved as preferences in
 * onCreate's keys and restored there before onCreateView builds the views. uiHandler touches those
 * views, so messages must only be handled between onCreateView and onDestroyView.
 */
package app.brokerage;

import app.ui.AlertHelper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.widget.DratetoButton;

import app.adapter.BalanceSheetAdapter;
import app.listener.IndexSelectListener;
import app.ui.StockPopup;
import request.RequestBuilder;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.view.chart.ChartView;

import java.util.ArrayList;

/**
 * Fields such as activity, properties, stockProperties, appProperties, loadingIndicator,
 * noDataView, noDataText and the load/save preference helpers are not declared here and come from
 * BaseStockFragment.
 */
public class ProfitAbilityFragment extends BaseStockFragment{

	/**
	 * Besides tagging log output, logTag prefixes every preference key this fragment saves, except
	 * the season key "commonFourSeasonTimeIndex", which is used unprefixed.
	 */
	private static String logTag = "NativeProfitAblilityList";
	private static boolean DEBUG = false;

	/**
	 * Cached parse result for dataMode 0; amountData holds the dataMode 1 result. setStockItem
	 * clears both so the next redraw cannot show the previous stock, and case 0 of uiHandler shows
	 * the no-data view only when both are null.
	 */
	private NativeProfitLoss percentData;
	private NativeProfitLoss amountData;

	private View rootView;

	// 選單
	private TextView subjectText;
	/**
	 * Anchored to subjectText and filled from the comma-separated STOCK_PROFIT_LOSS_ITEM property;
	 * showing it swaps in closeArrow, and its dismiss listener restores openArrow.
	 */
	private ListPopupWindow subjectPopup;
	private Drawable openArrow;
	private Drawable closeArrow;
	/**
	 * Indexed by selectedSubjectIndex; index 0 selects the per-quarter series (pic_unit_q /
	 * list_unit_q), any other index selects the total series.
	 */
	private String[] subjectItems;
	private int selectedSubjectIndex = 0;
	private int minSubjectIndex = 0;
	/**
	 * minSubjectIndex and maxSubjectIndex are passed as the second and third arguments of loadInt
	 * when the saved subject index is restored in onCreate.
	 */
	private int maxSubjectIndex = 1;

	// 利潤比率 / 報酬比率 切換
	private DratetoButton yearButton;
	/**
	 * incomeButton switches to the profit-ratio tab (percentTab true); yearButton switches to the
	 * return-ratio tab (percentTab false).
	 */
	private DratetoButton incomeButton;
	private LinearLayout quarterItemLayout;

	// 圖
	private int[] subjectColors = {0xFFFFAF00, 0xFFA9C413, 0xFFE64D3E, 0xFF7A50A4, 0xFF0C8BCF}; // 利潤比率
	/**
	 * subjectColors holds five colours for the five profit series and payColors two for the return
	 * series; ProfitItemAdapter indexes them by row position, so on the return tab any row
	 * position of 2 or more would be out of range.
	 */
	private int[] payColors = {0xFFFFAF00, 0xFF0C8BCF}; // 報酬比率

	// X軸
	private String[] seasonLabels;
	/**
	 * Anchored to seasonTitleText and filled from FOUR_SEASON_TIME_SELECT_CONTENT;
	 * SeasonPopupAdapter highlights the entry equal to seasonIndex.
	 */
	private ListPopupWindow seasonPopup;
	private TextView seasonTitleText;
	private RelativeLayout seasonTitleLayout;
	private View seasonArrow;
	private LinearLayout seasonContentLayout;
	// 利潤比率
	private TextView grossMarginTitle;
	/**
	 * These title views form the legend row: the five profit titles are shown on the profit tab,
	 * the two return titles on the return tab, and the other set is set to GONE.
	 */
	private TextView operatingMarginTitle;
	private TextView preTaxMarginTitle;
	private TextView postTaxMarginTitle;
	private TextView epsTitle;
	// 報酬比率
	private TextView assetReturnTitle;
	private TextView equityReturnTitle;

	// Chart & Table
	private String[] subjectLabels;
	/**
	 * Row labels for the table; replaced from stockProperties each time a tab button is clicked
	 * (STOCK_PROFIT_ABILITY_PROFIT or STOCK_PROFIT_ABILITY_PAY), and indexed by row position, so
	 * it needs at least as many entries as there are rows.
	 */
	private String[] abilityLabels;
	/**
	 * Replaces itemAdapter on listView at every case-0 redraw, so once data has arrived the table
	 * rows come from this adapter.
	 */
	private BalanceSheetAdapter trendAdapter;
	/**
	 * Both charts are created in code and added to trendLayout and profitRateLayout; trendChart
	 * serves the profit tab and profitRateChart the return tab.
	 */
	private ChartView trendChart;
	private ChartView profitRateChart;
	private LinearLayout trendLayout;
	private LinearLayout profitRateLayout;

	// 切換 Chart & TableView
	private RelativeLayout chartToggleLayout;
	private ImageView chartToggleIcon;

	/**
	 * Holds the window returned by StockPopup.show when the ALL button is clicked.
	 */
	private PopupWindow financialPopup;

	// TableView
	private int item1Index = 0;
	/**
	 * item1Index, item2Index and item3Index pick which entries of ProfitItemAdapter's list fill
	 * columns q1, q2 and q3; they default to 0, 1 and 2 and are persisted by indexChangeListener.
	 */
	private int item2Index = 1;
	private int item3Index = 2;
	private final int legendIndexFirst = 0;
	private final int legendIndexSecond = 1;
	private final int legendIndexThird = 2;

	private LinearLayout seasonTitleBar;

	private ListView listView;
	private ProfitItemAdapter itemAdapter;
	private LinearLayout contentLayout;

	/**
	 * Receives the three column choices, persists them, then redraws from the cache matching
	 * dataMode; on a cache miss it starts a request through the path chosen by query mode.
	 */
	IndexSelectListener indexChangeListener = new IndexSelectListener() {

		// check must hold at least three entries, since indexes 0 to 2 are read without a length
		// check.
		@Override
		public void onIndexSelected(int[] check) {
			item1Index = check[0];
			item2Index = check[1];
			item3Index = check[2];

			saveIntPreference(logTag + "item1Index", item1Index);
			saveIntPreference(logTag + "item2Index", item2Index);
			saveIntPreference(logTag + "item3Index", item3Index);

			Message message = uiHandler.obtainMessage();

			if (dataMode == 0 && percentData != null) {
				message.obj = percentData;
				message.what = 0;

				uiHandler.sendMessage(message);
			} else if (dataMode == 1  && amountData != null) {
				message.obj = amountData;
				message.what = 0;

				uiHandler.sendMessage(message);
			} else if (AppConfig.isQueryMode()) {
				fetchProfitLoss();
			} else {
				requestProfitLoss();
			}
		}


	};

	/**
	 * Builds a telegram query for "SpNewFinRatio1" and the current stockId and publishes it on
	 * channel "S"; the reply arrives in profitLossTelegramCallback.
	 */
	private void requestProfitLoss() {
		RequestBuilder requestBuilder = RequestBuilder.getInstance();

		String query = requestBuilder.buildTelegramQuery("SpNewFinRatio1", stockId);

		int taskId = PublishTelegram.getInstance()
				.publish("S", query, profitLossTelegramCallback);
		// A negative task id means the publish call failed at once; AlertHelper turns that id into
		// the toast text.
		if (taskId < 0) {
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, taskId));
		}

	}

	private final int colorNormalText = 0xFFA3AEB2;
	private final int colorSelectedText = 0xFFE1E1E1;
	private final int colorPanel = 0xFF182125;
	private final int colorMuted = 0xFF777E81;

	private int itemWidth = 0;
	/**
	 * Taken from the "stkID" argument or saved state in onCreate, and set to "" by setStockItem
	 * when the item has no code.
	 */
	private String stockId;

	/**
	 * Toggled by chartToggleLayout and saved under "isShowChart"; uiHandler hides both chart
	 * layouts while it is true.
	 */
	private boolean showChart = false;
	private boolean defaultShowChart = false;

	/**
	 * Message codes for uiHandler: 0 redraws everything, SHOW_CHART only updates chart visibility,
	 * DRAW_CHART syncs the selected item across table and charts.
	 */
	static final int SHOW_CHART = 1;
	static final int DRAW_CHART = 2;

	/**
	 * Saved under "upTabIndex"; it decides which legend titles, which chart, which colour array
	 * and which series getChartItems returns.
	 */
	private boolean percentTab = true;
	private boolean defaultPercentTab = true;
	/**
	 * Shared across screens through the unprefixed "commonFourSeasonTimeIndex" key; passed to
	 * trendAdapter on each redraw and used as the highlighted entry of the season popup.
	 */
	protected int seasonIndex = 0;
	private int defaultSeasonIndex = 0;
	/**
	 * -1 means no selection; tab, subject and season changes reset it, while chart touches, bar
	 * selection in trendAdapter and row clicks set it.
	 */
	private int selectedIndex = -1;

	// 0 = By percent
	// 1 = By amount
	private int dataMode = 0;
	/**
	 * dataModeCount is passed as the upper argument of loadInt when dataMode is restored.
	 */
	private int defaultDataMode = 0;
	private int dataModeCount = 1;

	/**
	 * Created at field initialisation, so it is bound to the looper of the thread that constructs
	 * the fragment; network callbacks post here so that view updates run on that thread.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 更新圖表與表格資料
				// Error and timeout callbacks send message 0 without obj, as can the popups when
				// the cache for dataMode is empty; content stays visible and nothing is redrawn,
				// so the previous chart and table remain.
				if (msg.obj == null) {
					contentLayout.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					return true;
				}

				NativeProfitLoss data = (NativeProfitLoss) msg.obj;
				// A non-null obj with both caches empty shows the no-data view instead of the
				// content.
				if (percentData == null && amountData == null) {
					contentLayout.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					return true;
				}

				contentLayout.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				subjectText.setText(subjectItems[selectedSubjectIndex]);

				// Same legend visibility rule as the initial setup in onCreateView, applied again
				// because the tab may have changed since.
				if (percentTab) {
					grossMarginTitle.setVisibility(View.VISIBLE);
					operatingMarginTitle.setVisibility(View.VISIBLE);
					preTaxMarginTitle.setVisibility(View.VISIBLE);
					postTaxMarginTitle.setVisibility(View.VISIBLE);
					epsTitle.setVisibility(View.VISIBLE);
					assetReturnTitle.setVisibility(View.GONE);
					equityReturnTitle.setVisibility(View.GONE);
				} else {
					grossMarginTitle.setVisibility(View.GONE);
					operatingMarginTitle.setVisibility(View.GONE);
					preTaxMarginTitle.setVisibility(View.GONE);
					postTaxMarginTitle.setVisibility(View.GONE);
					epsTitle.setVisibility(View.GONE);
					assetReturnTitle.setVisibility(View.VISIBLE);
					equityReturnTitle.setVisibility(View.VISIBLE);
				}

				if (percentTab) {
					trendLayout.setVisibility(View.VISIBLE);
					profitRateLayout.setVisibility(View.GONE);
					// Subject 0 draws the per-quarter series of the message data; other subjects
					// draw the total series of percentData.
					if (selectedSubjectIndex == 0) {
						trendChart.setData(data.pic_unit_q, subjectColors, 0);
						trendChart.postInvalidate();
					} else {
						trendChart.setData(percentData.pic_total, subjectColors, 0);
						trendChart.postInvalidate();
					}
					// Reapplies the current selection after new data is set; after a tab, subject
					// or season change this is -1.
					trendChart.setSelectLineIndex(selectedIndex);
				} else {
					trendLayout.setVisibility(View.GONE);
					profitRateLayout.setVisibility(View.VISIBLE);
					// The return tab draws list_unit_q for subject 0 and list_total otherwise,
					// with two colours and the third argument 1 instead of 0.
					if (selectedSubjectIndex == 0) {
						profitRateChart.setData(data.list_unit_q, payColors, 1);
						profitRateChart.postInvalidate();
					} else {
						profitRateChart.setData(data.list_total, payColors, 1);
						profitRateChart.postInvalidate();
					}
				}

				// Swaps the ListView from itemAdapter to trendAdapter before giving it new rows.
				listView.setAdapter(trendAdapter);
				if (percentData != null) {
					// The adapter gets a shallow copy of the series list chosen by tab and
					// subject, always built from percentData.
					ArrayList<NativeProfitLossItem> chartItems = getChartItems(percentData);
					trendAdapter.setItems(chartItems);
				}
				// Passing seasonIndex keeps the table in line with the season popup's choice.
				trendAdapter.setSeasonIndex(seasonIndex);
				trendAdapter.notifyDataSetChanged();
				trendAdapter.notifyDataSetInvalidated();

				// showChart true means table mode: its toggle icon is the table icon and both
				// charts stay hidden after each redraw.
				if (showChart) {
					trendLayout.setVisibility(View.GONE);
					profitRateLayout.setVisibility(View.GONE);
				}
				return true;

			case SHOW_CHART: // 切換圖表顯示
				// Table mode hides both charts; chart mode shows only the active tab's chart,
				// which is enough because case 0 already set the inactive one to GONE.
				if (showChart) {
					trendLayout.setVisibility(View.GONE);
					profitRateLayout.setVisibility(View.GONE);
				} else if (percentTab) {
					trendLayout.setVisibility(View.VISIBLE);
				} else {
					profitRateLayout.setVisibility(View.VISIBLE);
				}
				itemAdapter.notifyDataSetChanged();
				return true;

			case DRAW_CHART: // 同步選取的項目
				// Only the chart touch listeners send this message, and only with an index that is
				// not -1, so setSelection always receives a real row.
				trendAdapter.setSelectedIndex(selectedIndex);
				trendAdapter.notifyDataSetInvalidated();
				listView.setSelection(selectedIndex);
				trendChart.setSelectBarItem(selectedIndex);
				trendChart.invalidate();
				profitRateChart.setSelectBarItem(selectedIndex);
				profitRateChart.invalidate();
				return true;

			default:
				return false;
			}
		}
	});

	/**
	 * Query-mode path: builds the "SpNewFinRatio1" query for stockId, sends it with
	 * profitLossCallback and, if the send fails at once, shows the error and dismisses the loading
	 * indicator.
	 */
	@Override
	protected void fetchProfitLoss() {
		RequestBuilder requestBuilder = RequestBuilder.getInstance();
		String query = requestBuilder.buildQuery("SpNewFinRatio1", stockId);

		int taskId = PublishTelegram.getInstance().send(query, profitLossCallback);
		if (taskId < 0) {
			ToastUtil.show(activity,  AlertHelper.getErrorMessage(activity, taskId));
			loadingIndicator
					.dismiss();
		}
	}

	/**
	 * item must be non-null because item.code is read directly; clearing both caches makes the
	 * next redraw fetch data for the new stock.
	 */
	@Override
	public void setStockItem(STKItem item) {
		super.setStockItem(item);
		if (DEBUG)
			Log.d(logTag, "setSTKItem");
		if (item.code != null)
			stockId = item.code;
		else
			stockId = "";

		percentData = null;
		amountData = null;
	}

	/**
	 * Returns a copy of one of four series chosen by tab and subject; for example percentTab true
	 * with index 1 gives pic_total, while any pair not matched above, such as percentTab true with
	 * index 2, falls to list_total.
	 */
	public ArrayList<NativeProfitLossItem> getChartItems(NativeProfitLoss data) {
		if (percentTab && selectedSubjectIndex == 0) {
			return (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
		} else if (percentTab && selectedSubjectIndex == 1) {
			return (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
		} else if(!percentTab && selectedSubjectIndex == 0) {
			return (ArrayList<NativeProfitLossItem>) data.list_unit_q.clone();
		} else  {
			return (ArrayList<NativeProfitLossItem>) data.list_total.clone();
		}
	}

	/**
	 * Restores the default data mode and saves it, then rereads the shared season key so a season
	 * chosen on another screen wins over defaultSeasonIndex. Finally it clicks the button of the
	 * current tab, which keeps the tab, clears the selection and redraws or refetches.
	 */
	@Override
	public void resetView() {
		super.resetView();
		dataMode = defaultDataMode;
		saveInt(logTag + "changeSubjectPercent", dataMode);
		seasonIndex = defaultSeasonIndex;
		seasonIndex = loadInt("commonFourSeasonTimeIndex", seasonIndex, 4);
		if (percentTab) {
			incomeButton.performClick();
		} else {
			yearButton.performClick();
		}
	}

	/**
	 * On a first creation the arguments bundle must exist, since getString is called on it
	 * directly; afterwards stockId comes from the state written in onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			Bundle bundle = getArguments();
			stockId = bundle.getString("stkID",
					"");
		} else {
			stockId = savedInstanceState
					.getString("stkID");
		}

		// Restores all saved view choices before onCreateView runs, so views are built in their
		// saved state.
		showChart = loadBoolean(logTag + "isShowChart", defaultShowChart);
		percentTab = loadBoolean(logTag + "upTabIndex", defaultPercentTab);
		selectedSubjectIndex = loadInt(logTag + "selectFunctionItemIndex", minSubjectIndex, maxSubjectIndex);
		dataMode = loadInt(logTag + "changeSubjectPercent", defaultDataMode, dataModeCount);
		seasonIndex = loadInt("commonFourSeasonTimeIndex", defaultSeasonIndex, 4);

		// Column indexes use the two-argument loadInt, with the same 0, 1 and 2 defaults as the
		// fields.
		item1Index = loadInt(logTag + "item1Index", 0);
		item2Index = loadInt(logTag + "item2Index", 1);
		item3Index = loadInt(logTag + "item3Index", 2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		properties = ConfigLoader.getProperties(activity);
		properties = ConfigLoader.getProperties(activity);

		// Integer division after the cast; a 1080 px wide screen gives itemWidth 216.
		itemWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;

		// Each label array is split on commas from a property string.
		subjectLabels = properties.getProperty("STOCK_PERCENT_SUBJECT",
				"").split(",");
		abilityLabels = properties.getProperty(
				"STOCK_PROFIT_ABILITY_PROFIT", "").split(","); // 獲利能力
		// Inflated with attachToRoot false; the returned root is attached by the fragment
		// framework.
		rootView = inflater.inflate(
				LayoutIds.native_profit_ablitity_list_layout,
				container, false);

		rootView.setBackgroundColor(0xFF111416);

		// 選單
		int itemTextWidth = (int) (DisplayUtil.getScreenWidth(activity)
				- DisplayUtil.dpToPx(activity, 30) - 10) / 3;
		// itemTextWidth is the screen width minus 30 dp and 10 px, split three ways; at density 3
		// on a 1080 px screen, (1080 - 90 - 10) / 3 gives 326. The menu tab row is fixed at 30 dp
		// high.
		LinearLayout menuTab = (LinearLayout) rootView
				.findViewById(IdRes.tab_layout);
		menuTab.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity,
				30);
		subjectText = (TextView) rootView.findViewById(IdRes.spinner_item_text);
		subjectText.getLayoutParams().width = itemTextWidth;
		subjectText.setBackgroundColor(0xFF2C3235);
		subjectText.setTextColor(colorSelectedText);
		// Height is 14 dp times 4.7, truncated; at density 3 that is 42 * 4.7 = 197.4, so 197 px.
		subjectText.setHeight((int) (DisplayUtil.dpToPx(activity,
				14) * 4.7));
		subjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dpToPx(activity, 13));
		subjectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subjectPopup.show();
				subjectText.setCompoundDrawables(null, null, closeArrow, null);
				subjectText.setTextColor(0xFF0C8BCF);
			}
		});

		// setCompoundDrawables draws each drawable at its own bounds, so both arrows get explicit
		// 15 x 12 dp bounds before use.
		openArrow = getResources().getDrawable(
				DrawableIds.stockinfo_btn_open);
		openArrow.setBounds(
				0,
				0,
				(int) DisplayUtil.dpToPx(activity, 15),
				(int) DisplayUtil.dpToPx(activity,
						12));
		closeArrow = getResources().getDrawable(
				DrawableIds.stockinfo_btn_close);
		closeArrow
				.setBounds(
						0,
						0,
						(int) DisplayUtil.dpToPx(activity,
								15),
						(int) DisplayUtil
								.dpToPx(activity, 12));

		subjectPopup = new ListPopupWindow(activity);
		// The popup is half the screen wide and modal, so it takes touch input until dismissed.
		subjectPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 1 / 2);
		subjectPopup.setModal(true);
		subjectPopup.setAnchorView(subjectText);
		subjectPopup.setHorizontalOffset((int) DisplayUtil.dpToPx(activity,
				12));
		subjectItems = properties.getProperty("STOCK_PROFIT_LOSS_ITEM",
				"").split(",");
		// The restored selectedSubjectIndex must be below the number of STOCK_PROFIT_LOSS_ITEM
		// entries, or this lookup throws.
		subjectText.setText(subjectItems[selectedSubjectIndex]);
		subjectText.setCompoundDrawables(null, null, openArrow, null);
		subjectPopup.setAdapter(new SubjectPopupAdapter(subjectItems, true));
		subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				subjectText
						.setCompoundDrawables(null, null, openArrow, null);
				subjectText.setTextColor(0xFFE1E1E1);
			}
		});

		// 利潤比率、報酬比率 切換
		quarterItemLayout = (LinearLayout) rootView
				.findViewById(IdRes.quarter_item);
		// 利潤比率
		incomeButton = (DratetoButton) rootView
				.findViewById(IdRes.the_income);
		// 報酬比率
		yearButton = (DratetoButton) rootView
				.findViewById(IdRes.the_year);

		// 利潤比率
		incomeButton.setText("利潤比率");
		incomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dpToPx(activity, 13));
		incomeButton.getLayoutParams().width = itemTextWidth;
		incomeButton.setTextColor(0xFFE1E1E1);
		incomeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
		// Restyles both buttons, sets dataMode to 0 and percentTab to true, saves both, clears the
		// selection and loads the profit labels. With dataMode just set to 0, a cached percentData
		// is redrawn at once; otherwise a request is started.
		incomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				incomeButton
						.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				incomeButton.setTextColor(0xFFE1E1E1);
				yearButton.setTextColor(0xFFA3AEB2); // text Color
				yearButton
						.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				chartToggleLayout.setVisibility(View.VISIBLE);

				dataMode = 0;
				saveIntPreference(logTag + "changeSubjectPercent", dataMode);
				percentTab = true;
				saveBooleanPreference(logTag + "upTabIndex", percentTab);
				selectedIndex = -1;

				// Labels come from stockProperties here, while onCreateView's first load reads
				// properties.
				abilityLabels = stockProperties.getProperty(
						"STOCK_PROFIT_ABILITY_PROFIT", "").split(",");

				Message message = uiHandler.obtainMessage();

				if (dataMode == 0 && percentData != null) {
					message.obj = percentData;
					message.what = 0;
					uiHandler.sendMessage(message);

				} else if (dataMode == 1 && amountData != null) {
					message.obj = amountData;
					message.what = 0;
					uiHandler.sendMessage(message);
				} else if (AppConfig.isQueryMode()) {
					fetchProfitLoss();
				} else {
					requestProfitLoss();
				}
			}
		});

		// 報酬比率
		yearButton.setText("報酬比率");
		yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dpToPx(activity, 13));
		yearButton.setTextColor(colorNormalText);
		yearButton.getLayoutParams().width = itemTextWidth;
		yearButton
				.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		// Mirror of the income handler for the return tab: percentTab false and the
		// STOCK_PROFIT_ABILITY_PAY labels.
		yearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yearButton
						.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				yearButton.setTextColor(0xFFE1E1E1);
				incomeButton.setTextColor(0xFFA3AEB2);
				incomeButton
						.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				chartToggleLayout.setVisibility(View.VISIBLE);

				dataMode = 0;
				saveIntPreference(logTag + "changeSubjectPercent", dataMode);
				percentTab = false;
				saveBooleanPreference(logTag + "upTabIndex", percentTab);
				selectedIndex = -1;

				abilityLabels = stockProperties.getProperty(
						"STOCK_PROFIT_ABILITY_PAY", "").split(",");

				Message message = uiHandler.obtainMessage();

				if (dataMode == 0 && percentData != null) {
					message.obj = percentData;
					message.what = 0;
					uiHandler.sendMessage(message);

				} else if (dataMode == 1 && amountData != null) {
					message.obj = amountData;
					message.what = 0;
					uiHandler.sendMessage(message);
				} else if (AppConfig.isQueryMode()) {
					fetchProfitLoss();
				} else {
					requestProfitLoss();
				}
			}
		});

		// 依儲存的分頁設定按鈕狀態
		if (percentTab) {
			// Styles the buttons from the restored tab without running their listeners, so no
			// request is started here.
			incomeButton
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
			incomeButton.setTextColor(0xFFE1E1E1);
			yearButton.setTextColor(0xFFA3AEB2);
			yearButton
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		} else {
			yearButton
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
			yearButton.setTextColor(0xFFE1E1E1);
			incomeButton.setTextColor(0xFFA3AEB2);
			incomeButton
					.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		}

		// The ALL button is a 30 dp square whose text comes from the BTN_ALL UI property; clicking
		// it opens a StockPopup for the current stockId.
		DratetoButton ALL = (DratetoButton) rootView.findViewById(IdRes.the_all);
		ALL.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 30);
		ALL.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);
		ALL.setText(getUiProperties(activity).getProperty("BTN_ALL"));
		ALL.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dpToPx(activity, 13));
		ALL.setTextColor(colorNormalText);

		ALL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				financialPopup = StockPopup.show(activity, stockId, "Stockinfo_financial_profitablity");
			}
		});

		// 切換 Chart & TableView
		chartToggleLayout = (RelativeLayout) rootView
				.findViewById(IdRes.icon_background);
		chartToggleLayout.getLayoutParams().width = (int) DisplayUtil.dpToPx(
				activity, 30);
		chartToggleLayout.getLayoutParams().height = (int) DisplayUtil.dpToPx(
				activity, 30);
		chartToggleLayout.setBackgroundColor(0xFF2C3235);

		chartToggleIcon = (ImageView) rootView
				.findViewById(IdRes.icon_diagram_list_switch);
		chartToggleIcon.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity,
				16);
		chartToggleIcon.getLayoutParams().height = (int) DisplayUtil.dpToPx(
				activity, 12);
		// The icon starts in line with the restored showChart; the click listener below keeps it
		// in line after each toggle.
		if (showChart) {
			chartToggleIcon.setImageResource(DrawableIds.b_btn_swlist_small_n); // 表格圖示
		} else {
			chartToggleIcon
					.setImageResource(DrawableIds.b_btn_swchart_small_n); // 圖表圖示
		}
		// Flips and saves showChart, then swaps the icon and queues SHOW_CHART. A click already
		// runs on the UI thread, so runOnUiThread runs the block at once.
		chartToggleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showChart = !showChart;
				saveBooleanPreference(logTag + "isShowChart", showChart);

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (showChart) {
							chartToggleIcon
									.setImageResource(DrawableIds.b_btn_swlist_small_n); // 表格圖示
						} else {
							chartToggleIcon
									.setImageResource(DrawableIds.b_btn_swchart_small_n); // 圖表圖示
						}

						uiHandler.sendEmptyMessage(SHOW_CHART);
					}
				});
			}
		});

		// X軸 年、季切換
		seasonTitleBar = (LinearLayout) rootView
				.findViewById(IdRes.four_season_title_layout);
		// The season title bar is 18 dp high; clicking the title opens the season popup with the
		// pressed arrow image, and its dismiss listener restores the normal arrow.
		seasonTitleBar.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity,
				18);
		seasonTitleLayout = (RelativeLayout) rootView
				.findViewById(IdRes.season_title_layout);
		seasonTitleText = (TextView) rootView.findViewById(IdRes.season_title);
		seasonArrow = (View) rootView
				.findViewById(IdRes.four_season_time_arrow_icon);
		seasonArrow
				.setBackgroundResource(DrawableIds.b_btn_more_small_n);
		seasonArrow.getLayoutParams().height = (int) DisplayUtil
				.dpToPx(activity, 8);
		seasonArrow.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 8);
		seasonTitleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				seasonPopup.show();
				seasonArrow
						.setBackgroundResource(DrawableIds.b_btn_more_small_p);
			}
		});

		seasonContentLayout = (LinearLayout) rootView
				.findViewById(IdRes.season_content_title_layout);

		grossMarginTitle = (TextView) rootView
				.findViewById(IdRes.season_content_title1);
		// Profit titles take one seventh of the screen width each, and the two return titles one
		// third; on a 1080 px screen that is 154 px and 360 px.
		DisplayUtil.setupTextView(grossMarginTitle,
				"毛利率", (int)DisplayUtil.getScreenWidth(activity)/7, DisplayUtil.dpToPx(activity,
						12), 0xFFFFAF00);

		operatingMarginTitle = (TextView) rootView
				.findViewById(IdRes.season_content_title2);
		DisplayUtil.setupTextView(operatingMarginTitle,
				"營益率", (int)DisplayUtil.getScreenWidth(activity)/7, DisplayUtil.dpToPx(activity,
						12), 0xFFA9C413);

		preTaxMarginTitle = (TextView) rootView
				.findViewById(IdRes.season_content_title3);
		DisplayUtil.setupTextView(preTaxMarginTitle,
				"稅前淨利率", (int)DisplayUtil.getScreenWidth(activity)/7, DisplayUtil.dpToPx(activity,
						12), 0xFFE64D3E);

		postTaxMarginTitle = (TextView) rootView
				.findViewById(IdRes.season_content_title4);
		DisplayUtil.setupTextView(postTaxMarginTitle,
				"稅後淨利率", (int)DisplayUtil.getScreenWidth(activity)/7, DisplayUtil.dpToPx(activity,
						12), 0xFF7A50A4);

		epsTitle = (TextView) rootView
				.findViewById(IdRes.season_content_title5);
		DisplayUtil.setupTextView(epsTitle,
				"EPS(元)", (int)DisplayUtil.getScreenWidth(activity)/7, DisplayUtil.dpToPx(activity,
						12), 0xFF0C8BCF);

		assetReturnTitle = (TextView) rootView
				.findViewById(IdRes.season_content_title6);
		DisplayUtil.setupTextView(assetReturnTitle,
				"資產報酬率", (int)DisplayUtil.getScreenWidth(activity)/3, DisplayUtil.dpToPx(activity,
						12), 0xFFFFAF00);

		equityReturnTitle = (TextView) rootView
				.findViewById(IdRes.season_content_title7);
		DisplayUtil.setupTextView(equityReturnTitle,
				"股東權益報酬率", (int)DisplayUtil.getScreenWidth(activity)/3, DisplayUtil.dpToPx(activity, 12), 0xFF0C8BCF);

		// Initial legend visibility from the restored tab; uiHandler applies the same rule on each
		// redraw.
		if (percentTab) {
			grossMarginTitle.setVisibility(View.VISIBLE);
			operatingMarginTitle.setVisibility(View.VISIBLE);
			preTaxMarginTitle.setVisibility(View.VISIBLE);
			postTaxMarginTitle.setVisibility(View.VISIBLE);
			epsTitle.setVisibility(View.VISIBLE);
			assetReturnTitle.setVisibility(View.GONE);
			equityReturnTitle.setVisibility(View.GONE);
		} else {
			grossMarginTitle.setVisibility(View.GONE);
			operatingMarginTitle.setVisibility(View.GONE);
			preTaxMarginTitle.setVisibility(View.GONE);
			postTaxMarginTitle.setVisibility(View.GONE);
			epsTitle.setVisibility(View.GONE);
			assetReturnTitle.setVisibility(View.VISIBLE);
			equityReturnTitle.setVisibility(View.VISIBLE);
		}

		seasonLabels = properties.getProperty(
				"FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
		seasonPopup = new ListPopupWindow(activity);
		// Quarter of the screen wide; the boolean passed to SeasonPopupAdapter is not stored by
		// its constructor.
		seasonPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 1 / 4);
		seasonPopup.setModal(true);
		seasonPopup.setAnchorView(seasonTitleText);
		seasonPopup.setHorizontalOffset((int) DisplayUtil.dpToPx(activity,
				12));
		seasonPopup.setAdapter(new SeasonPopupAdapter(seasonLabels, false));
		seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				seasonArrow
						.setBackgroundResource(DrawableIds.b_btn_more_small_n);
			}
		});

		// chart
		profitRateLayout = (LinearLayout) rootView
				.findViewById(IdRes.profit_rate_layout);
		// Each chart area is a third of the screen height minus 28 dp; a 1920 px screen at density
		// 3 gives 640 - 84 = 556 px.
		profitRateLayout.getLayoutParams().height = (int) DisplayUtil
				.getScreenHeight(activity) / 3
				- (int) DisplayUtil.dpToPx(activity, 14) * 2;
		profitRateChart = new ChartView(activity);
		// getTouchedItem gives -1 when no item is hit; a hit stores the index and sends
		// DRAW_CHART. The event is still passed to the chart's own onTouchEvent, whose result is
		// returned.
		profitRateChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (DEBUG)
					Log.d(logTag, "layout onTouch");

				int selectIndex = profitRateChart.getTouchedItem(event);
				if(selectIndex != -1) {
					selectedIndex = selectIndex;
					Message message = uiHandler
							.obtainMessage();
					message.what = DRAW_CHART;
					uiHandler.sendMessage(message);
				}

				return profitRateChart.onTouchEvent(event);
			}
		});
		profitRateLayout.addView(profitRateChart);

		// trendChart
		trendLayout = (LinearLayout) rootView.findViewById(IdRes.trend_layout);
		trendLayout.getLayoutParams().height = (int) DisplayUtil
				.getScreenHeight(activity) / 3
				- (int) DisplayUtil.dpToPx(activity, 14) * 2;
		trendChart = new ChartView(activity);
		trendChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (DEBUG)
					Log.d(logTag, "layout onTouch");

				int selectIndex = trendChart.getTouchedItem(event);
				if(selectIndex != -1) {
					selectedIndex = selectIndex;
					Message message = uiHandler
							.obtainMessage();
					message.what = DRAW_CHART;
					uiHandler.sendMessage(message);
				}

				return trendChart.onTouchEvent(event);
			}
		});
		trendLayout.addView(trendChart);

		// Table
		listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
		// itemAdapter is the ListView's adapter until the first case-0 redraw replaces it with
		// trendAdapter.
		itemAdapter = new ProfitItemAdapter();


		// Bar selection in the table moves the highlight on both charts and records selectedIndex,
		// then refreshes the table rows.
		trendAdapter = new BalanceSheetAdapter(activity, trendChart);
		trendAdapter.setBarSelectListener(new BalanceSheetAdapter.BarSelectListener() {
			@Override
			public void onBarSelected(int index) {
				trendChart.setSelectBarItem(index);
				trendChart.invalidate();
				profitRateChart.setSelectBarItem(index);
				profitRateChart.invalidate();

				selectedIndex = index;
				trendAdapter.notifyDataSetChanged();
			}
		});


		contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);

		// Text shown in the no-data state, from the LISTVIEW_NO_DATA property.
		noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
		noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dpToPx(activity, 16));

		// table
		listView.setAdapter(itemAdapter);

		return rootView;
	}

	/**
	 * Passing null removes every queued message and callback of uiHandler, so a pending redraw
	 * cannot run against views that have been torn down.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Saves stockId under "stkID", the key onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("stkID", stockId);
	}

	private PacketListener profitLossCallback = new PacketListener() {

		// Reply handler for the query-mode path; it dismisses the progress dialog first so every
		// outcome clears it.
		@Override
		public void onResponse(TelegramResponse response) {
			loadingIndicator.dismissProgressDialog();
			// Failure when either code is non-zero or "000" is not found after the first
			// character: content starting with "000" gives indexOf 0 and fails, while content with
			// "000" at index 1 passes.
			if (response.resultCode != 0
					|| response.errorCode != 0
					|| response.content
							.indexOf("000") <= 0) {
				ToastUtil.show(activity,
						response.message);

				Message message = uiHandler.obtainMessage();
				message.what = 0;
				uiHandler.sendMessage(message);
				return;
			}

			if (DEBUG)
				Log.d(logTag, "telegramData.content="
						+ response.content);

			NativeProfitLoss data = null;

			// In dataMode 0 both the returned data and percentData are parsed from content; in
			// mode 1 amountData is parsed from the raw data bytes instead.
			if (dataMode == 0) {
				data = ParserTelegram.parseProfitLoss(response.content);
				percentData = ParserTelegram.parseProfitLoss(response.content);
			} else {
				data = ParserTelegram.parseProfitLoss(response.content);
				amountData = ParserTelegram.parseProfitLoss(
						ByteUtil.bytesToString(response.data));
			}

			Message message = uiHandler.obtainMessage();
			message.what = 0;
			message.obj = data;
			uiHandler.sendMessage(message);
		};

		// Connection closed: shows the timeout text and sends message 0 without obj, which keeps
		// the current content on screen.
		@Override
		public void onClosed() {
			ToastUtil.show(activity,
					 appProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

			Message message = uiHandler.obtainMessage();
			message.what = 0;
			uiHandler.sendMessage(message);
		}
	};

	/**
	 * Reply handler for the publish path; success requires both codes to be zero and the error
	 * code parsed from the data bytes to equal "000".
	 */
	private PacketListener profitLossTelegramCallback = new PacketListener() {

		@Override
		public void onResponse(TelegramResponse response) {

			String errorCode = ParserTelegram.parseErrorCode(
					ByteUtil.bytesToString(response.data));

			if (response.resultCode != 0
					|| response.errorCode != 0
					|| !errorCode
							.equals("000")) {
				// On failure the cache for the current mode is cleared, so a later redraw with
				// both caches empty shows the no-data view.
				if (dataMode == 0) {
					percentData = null;
				} else {
					amountData = null;
				}
				ToastUtil.show(activity,
						response.message);

				Message message = uiHandler.obtainMessage();
				message.what = 0;
				uiHandler.sendMessage(message);
				return;
			}

			if (DEBUG)
				Log.d(logTag, "telegramData.content="
						+ response.content);

			NativeProfitLoss data = null;

			// Both the returned data and the cache for the current mode are parsed from the data
			// bytes.
			if (dataMode == 0) {
				data = ParserTelegram.parseProfitLoss(
						ByteUtil.bytesToString(response.data));
				percentData = ParserTelegram.parseProfitLoss(
						ByteUtil.bytesToString(response.data));
			} else {
				data = ParserTelegram.parseProfitLoss(
						ByteUtil.bytesToString(response.data));
				amountData = ParserTelegram.parseProfitLoss(
						ByteUtil.bytesToString(response.data));
			}

			Message message = uiHandler.obtainMessage();
			message.what = 0;
			message.obj = data;
			uiHandler.sendMessage(message);
		};

		@Override
		public void onClosed() {

			ToastUtil.show(activity,
					 appProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

			Message message = uiHandler.obtainMessage();
			message.what = 0;
			uiHandler.sendMessage(message);
		}
	};

	/**
	 * Lists the subject choices and highlights selectedItemIndex, taken from selectedSubjectIndex
	 * when the adapter is built and updated on each click.
	 */
	private class SubjectPopupAdapter extends BaseAdapter {

		int selectedItemIndex;
		String[] items;
		String prefix = "";
		boolean showPrefix;

		public SubjectPopupAdapter(String[] items, boolean show) {
			this.items = items;
			showPrefix = show;

			selectedItemIndex = selectedSubjectIndex;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		/**
		 * Every row reports id 0; rows are told apart by position only.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;

			if (convertView == null) {
				view = activity.getLayoutInflater().inflate(
						LayoutIds.listpopup_item, parent, false);
			} else {
				view = convertView;
			}

			TextView itemText = (TextView) view
					.findViewById(IdRes.textview_item);
			itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) DisplayUtil.dpToPx(activity, 12));
			// prefix is never assigned anything but "", so rows show the plain item text.
			itemText.setText(prefix + items[position]);
			if (position == selectedItemIndex) {
				itemText.setBackgroundColor(0xFF0C8BCE);
			} else {
				itemText.setBackgroundColor(0xFF2D3236);
			}
			itemText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the item that is already selected does nothing and leaves the popup
					// open.
					if (selectedItemIndex != position) {
						selectedItemIndex = position;
						selectedSubjectIndex = selectedItemIndex;
						saveIntPreference(logTag + "selectFunctionItemIndex", selectedSubjectIndex);

						// Sends the cached data for the current mode, which may be null. The
						// handler runs after this click handler returns, so it already sees
						// selectedIndex reset to -1 below.
						Message message = uiHandler.obtainMessage();
						if (dataMode == 0) {
							message.obj = percentData;
						} else {
							message.obj = amountData;
						}
						message.what = 0;
						uiHandler.sendMessage(message);
						selectedIndex = -1;
						trendChart.setSelectLineIndex(selectedIndex);
						subjectText.setText(subjectItems[selectedItemIndex]);

						subjectPopup.dismiss();
					}
				}
			});

			return view;
		}
	}


	/**
	 * Cached on each row view with setTag, so recycled rows skip the findViewById lookups.
	 */
	private class ItemViewHolder {
		TextView subjectText;
		TextView q1Text;
		TextView q2Text;
		TextView q3Text;
	}

	/**
	 * Rows follow the data array of the entry at item1Index, and each row is one series position;
	 * columns q1 to q3 read that same position from the entries at item1Index, item2Index and
	 * item3Index.
	 */
	private class ProfitItemAdapter extends BaseAdapter {
		private ArrayList<NativeProfitLossItem> items;
		private int textSize;

		private final int textColor = 0xFFE1E1E1; // text Color
		private final int backgroundColor = 0xFF111416;
		private final int selectedBackgroundColor = 0xFF283337;

		/**
		 * Returns 0 when the list is null or empty or its item1Index entry is null; a list shorter
		 * than item1Index would throw here.
		 */
		@Override
		public int getCount() {
			if (items == null || items.size() == 0
					|| items.get(item1Index) == null)
				return 0;

			return items.get(item1Index).data.length;
		}

		@Override
		public Object getItem(int position) {
			return items.get(item1Index).data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ItemViewHolder holder;

			if (convertView == null) {
				holder = new ItemViewHolder();
				v = activity.getLayoutInflater().inflate(
						LayoutIds.native_profit_ability_item,
						parent, false);
				holder.subjectText = (TextView) v
						.findViewById(IdRes.item_subject);
				holder.q1Text = (TextView) v.findViewById(IdRes.item_q1);
				holder.q2Text = (TextView) v.findViewById(IdRes.item_q2);
				holder.q3Text = (TextView) v.findViewById(IdRes.item_q3);

				v.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 32);
				v.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			// Only the row equal to selectedIndex gets the selected background; every other row is
			// reset, which matters because views are recycled.
			if (selectedIndex != -1 && position == selectedIndex) {
				v.setBackgroundColor(selectedBackgroundColor);
			} else {
				v.setBackgroundColor(backgroundColor);
			}

			// subject
			if (!percentTab) {// 報酬比率
				// Both tabs build the same label with the Circle string prefix; only the colour
				// array differs.
				String circle = activity.getResources().getString(
						StringIds.Circle)
						+ " ";
				holder.subjectText.setText(circle + abilityLabels[position]);
				holder.subjectText.setTextColor(payColors[position]);
			} else {
				String circle = activity.getResources().getString(
						StringIds.Circle)
						+ " ";
				holder.subjectText.setText(circle + abilityLabels[position]);
				holder.subjectText.setTextColor(subjectColors[position]);
			}

			holder.subjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			// Values get a percent sign, except in the row whose label equals the literal below,
			// where no unit is appended.
			String unitText = "%";
			if ("每股稅後淨利".equals(abilityLabels[position])) {
				unitText = "";
			}

			// q1
			if (items != null && items.get(item1Index) != null
					&& items.get(item1Index).data[position] != null) {
				// Any null along the way (the list, the chosen entry or the cell) shows "--"
				// instead of a value.
				holder.q1Text
						.setText(items.get(item1Index).data[position] + unitText);
			} else {
				holder.q1Text.setText("--");
			}

			holder.q1Text.setTextColor(textColor);
			holder.q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			// q2
			if (items != null && items.get(item2Index) != null
					&& items.get(item2Index).data[position] != null) {
				holder.q2Text
						.setText(items.get(item2Index).data[position] + unitText);
			} else {
				holder.q2Text.setText("--");
			}
			holder.q2Text.setTextColor(textColor);
			holder.q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			// q3
			if (items != null && items.get(item3Index) != null
					&& items.get(item3Index).data[position] != null) {
				holder.q3Text
						.setText(items.get(item3Index).data[position] + unitText);
			} else {
				holder.q3Text.setText("--");
			}
			holder.q3Text.setTextColor(textColor);
			holder.q3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			holder.subjectText.invalidate();
			holder.q1Text.invalidate();
			holder.q2Text.invalidate();
			holder.q3Text.invalidate();

			// Highlights the row's line on the active tab's chart, records the row as
			// selectedIndex and refreshes the list so the previously selected row is repainted.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ItemViewHolder holder = (ItemViewHolder) v.getTag();

					if (percentTab) {
						trendChart.setSelectLineIndex(position);
						trendChart.invalidate();
						selectedIndex = position;
						v.setBackgroundColor(selectedBackgroundColor);
						itemAdapter.notifyDataSetChanged();
					} else {
						profitRateChart.setSelectLineIndex(position);
						profitRateChart.invalidate();
						selectedIndex = position;
						v.setBackgroundColor(selectedBackgroundColor);
						itemAdapter.notifyDataSetChanged();
					}

				}
			});

			return v;
		}
	}

	/**
	 * Lists season choices; the selected entry is read straight from seasonIndex, so the highlight
	 * stays current without a separate copy.
	 */
	private class SeasonPopupAdapter extends BaseAdapter {

		private String[] items;

		public SeasonPopupAdapter(String[] items, boolean showPrefix) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = null;

			if (convertView == null) {
				view = activity.getLayoutInflater().inflate(
						LayoutIds.listpopup_item, parent, false);
			} else {
				view = convertView;
			}

			TextView itemText = (TextView) view
					.findViewById(IdRes.textview_item);
			itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) DisplayUtil.dpToPx(activity, 12));
			itemText.setText(items[position]);
			if (position == seasonIndex) {
				itemText.setBackgroundColor(0xFF0C8BCE);
			} else {
				itemText.setBackgroundColor(0xFF2D3236);
			}
			itemText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new season is saved under the shared key, clears the selection and redraws
					// from the cache for the current mode.
					if (seasonIndex != position) {
						seasonIndex = position;
						saveIntPreference("commonFourSeasonTimeIndex", seasonIndex);

						selectedIndex = -1;
						Message message = uiHandler.obtainMessage();
						if (dataMode == 0) {
							message.obj = percentData;
						} else {
							message.obj = amountData;
						}
						message.what = 0;
						uiHandler.sendMessage(message);
					}

					// Unlike the subject popup, this one is dismissed even when the current season
					// is clicked again.
					seasonPopup.dismiss();
				}
			});

			return view;
		}
	}
}
