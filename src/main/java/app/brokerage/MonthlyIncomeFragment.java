/*
 * Shows one stock's monthly revenue as a list plus bar charts. There are two tabs: a month trend
 * and a year trend. There are two functions, monthly income and accumulated income, picked from a
 * spinner. A tab click or refreshTab asks the server for data when none is loaded: loadIncomeData
 * is used when the session is logged in and requestIncomeData otherwise. The PacketListener
 * callbacks parse the reply into incomeStatements and a padded incomeItems list, then post message
 * 0, and the Handler rebuilds the chart, legends, title row and list adapter from the shared
 * fields and selection indices. The chosen tab, chart mode and function index are saved under
 * prefix keys and read back in onCreate.
 */
package app.brokerage;

import app.ui.AlertHelper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SessionState;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;
import com.drateto.widget.DratetoButton;

import app.adapter.BarChartAdapter;
import app.view.chart.MonthBarView;
import app.view.chart.YearBarView;
import request.RequestBuilder;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.ui.StockPopup;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import dialog.DialogUtil;
import app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Relies on members it does not declare: activity, properties, stringProps, noDataText,
 * loadingIndicator and hasOtherPrice, and the helpers loadBoolean, loadInt, saveBoolean and
 * saveInt. While hasOtherPrice is true and incomeStatements is null, message 0 does nothing.
 */
public class MonthlyIncomeFragment extends BaseStockFragment {
    /**
     * Created with Handler(Callback), so it is bound to the Looper of the thread that constructs
     * the fragment. Click handlers and network callbacks post codes 0, 1 and 2 to it to refresh
     * the screen.
     */
    private Handler handler;

    // views
    private PopupWindow detailPopup;
    /**
     * There is a single list. Message 0 and the tab clicks swap its adapter between
     * monthlyAdapter, accumulatedAdapter and monthChartAdapter, depending on the tab and
     * selectedFunctionIndex.
     */
    private ListView listView;
    private MonthlyIncomeAdapter monthlyAdapter;
    private AccumulatedIncomeAdapter accumulatedAdapter;
    /**
     * Backs the year-tab list. Its OnSelectListener, set in onCreateView, copies a row pick into
     * yearBarView and yearSelectedIndex.
     */
    private BarChartAdapter monthChartAdapter;

    private TextView spinnerText;
    private DratetoButton incomeTrendButton;
    private DratetoButton yearTrendButton;
    private ImageView chartSwitchIcon;
    private TextView yearSelectText;
    private TextView headerTitleText;
    private TextView incomeItemText;
    private TextView rateItemText;
    private TextView priceItemText;
    /**
     * Arrow icons for the year selector and the spinner. Each is swapped when its popup opens and
     * when it is dismissed. Their bounds are set once in onCreateView, because
     * setCompoundDrawables draws with the bounds already set on a drawable.
     */
    private Drawable yearArrowDown;
    private Drawable yearArrowUp;
    private Drawable spinnerArrowDown;
    private Drawable spinnerArrowUp;

    /**
     * Starts with a two-entry placeholder adapter. Each year-tab click made while data is loaded
     * replaces that adapter with the loaded years.
     */
    private ListPopupWindow yearPopup;
    private ListPopupWindow spinnerPopup;
    private LinearLayout monthLayout;
    private LinearLayout yearLayout;
    private MonthBarView monthBarView;
    private YearBarView yearBarView;
    private LinearLayout contentLayout;
    private LinearLayout monthTabLayout;
    private LinearLayout twelveMonthTitleLayout;
    private TextView monthTitleText;
    private TextView yearTitleText1;
    private TextView yearTitleText2;
    private TextView yearTitleText3;
    private TextView yearTitleText4;
    private RelativeLayout monthEndLayout;
    private View monthEndArrowIcon;
    /**
     * Offers yearLabels from index 3 onward through YearFilterAdapter. Picking an entry moves
     * yearStartIndex and rebuilds the year view.
     */
    private ListPopupWindow monthTitlePopup;

    // data
    private String stockId;
    /**
     * Read from monthChartAdapter.getLabels during each year-tab refresh. updateYearLabels shows
     * entries 0 to 2 and the entry at yearStartIndex.
     */
    private String[] yearLabels;
    /**
     * Parsed reply with one statement per year. Index 0 is used as the current year and index 1 as
     * the year before. null means nothing is loaded for the current stock.
     */
    private ArrayList<NativeMISMonthIncome> incomeStatements;
    /**
     * A copy of the current year's items, padded with the previous year's items up to 12 entries.
     * monthlyAdapter, accumulatedAdapter and monthBarView all read it.
     */
    private ArrayList<NativeMISMonthIncomeItem> incomeItems;

    private View rootView;
    private LinearLayout tabLayout;

/**
 * Five colours indexed by year position. OptionListAdapter and yearSelectText use
 * chartColors[position], so a year list must not exceed five entries. Index 2 also colours the
 * rate legend on the income tab.
 */
final int[] chartColors = {0xFFFFAF00, 0xFF7A50A4, 0xFFE64D3E, 0xFF00C0BA, 0xFFA9C413};
private final int grayTextColor = 0xFFA3AEB2;    // 深灰色 文字
private final int whiteTextColor = 0xFFE1E1E1;   // 深白色 文字
private final int lightTextColor = 0xFF777E81;

    /**
     * Function names, split on commas from the STOCK_INCOME_STATEMENT property.
     * selectedFunctionIndex indexes this array, so the saved index must be smaller than the number
     * of options.
     */
    private String[] spinnerOptions;

    // flags
    private int yearStartIndex = 3; // 樹狀圖: 年初Index
    /**
     * 0 selects the monthly-income view and any other value selects the accumulated view. It is
     * saved under prefix + selectFunctionItemIndex.
     */
    private int selectedFunctionIndex = 0;    // 當前選擇的功能Item Index
    /**
     * Passed to loadInt in onCreate, together with fallbackFunctionIndex, when the saved function
     * index is read.
     */
    private int defaultFunctionIndex = 0;
    private int fallbackFunctionIndex = 1;
    /**
     * -1 means no year bar is selected. The year-tab click, touches on the year chart, the year
     * popup and monthChartAdapter's listener all write it.
     */
    private int yearSelectedIndex;            // 樹狀圖: 選取的Bar Item Index
    /**
     * Used as the list position restored after each income-tab refresh, and as the month chosen by
     * touching the month chart or a row. Either tab click resets it to 0.
     */
    private int monthSelectedIndex;           // 列表: 選取的Item Index
    private int itemWidth = 0;
    /**
     * When true, message 0 and onCreateView hide both bar-chart layouts, so only the list remains.
     * The chart switch toggles it and it is saved under prefix + isShowChart.
     */
    private boolean isShowChart = false;
    private boolean defaultShowChart = false;
    /**
     * Saved under prefix + upTabIndex by both tab clicks and read back in onCreate.
     */
    private boolean isIncomeTabSelected = true;   // 月增businessIncome 是否Tab選取中，否則年分
    private boolean defaultIncomeTab = true;
    private final int modeMonth = 0;
    private final int modeYear = 1;
    private final int modeAll = 2;

    /**
     * Serves both as the log tag and as the start of every preference key this fragment saves.
     */
    private static String prefix = "NativeMonthlyIncomeStatement";
    /** 檢查用參數 */
    private static boolean debugEnabled = false;

    /**
     * Only creates the handler. Case 0 uses views created in onCreateView, so a full refresh needs
     * the view to exist, and onDestroyView drops pending messages.
     */
    public MonthlyIncomeFragment() {
        // === Handler事件處理 ===
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Code 0 rebuilds the whole screen from the current fields. Code 1 re-marks the
                // selected year. Code 2 only redraws both bar views. Any other code returns false,
                // which makes Handler fall back to its own handleMessage.
                switch (msg.what) {
                    case 0:
                        // 直接return不處理它
                        if (incomeStatements == null && hasOtherPrice)
                            return true;

                        // When data exists, the branches below choose the chart, legend texts,
                        // header and list adapter from isIncomeTabSelected and
                        // selectedFunctionIndex. A null or empty list reaches the else branch.
                        if (incomeStatements != null && incomeStatements.size() != 0) {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);

                            accumulatedAdapter.notifyDataSetChanged();
                            monthlyAdapter.notifyDataSetChanged();

                            // Keeps the spinner label matched to selectedFunctionIndex after any
                            // change that posts this message, including one made from the saved
                            // setting.
                            spinnerText.setText(spinnerOptions[selectedFunctionIndex]);

                            // The income tab shows the month legend row, and the year tab shows
                            // the row of year column titles instead.
                            if (isIncomeTabSelected) { // 營收
                                monthTabLayout.setVisibility(View.VISIBLE);
                                twelveMonthTitleLayout.setVisibility(View.GONE);
                            } else {
                                monthTabLayout.setVisibility(View.GONE);
                                twelveMonthTitleLayout.setVisibility(View.VISIBLE);
                            }

                            // 月營收圖表
                            if (isIncomeTabSelected) {
                                // Function 0 passes mode 0 to monthBarView and shows three
                                // legends: income, the month-over-month rate in chartColors[2],
                                // and the month close price.
                                if (selectedFunctionIndex == 0) {
                                    // 營收
                                    monthBarView.setData(incomeItems, new int[]{0xFF0C8BCF}, new int[]{0xFFE64D3E}, 0);
                                    monthBarView.postInvalidate();

                                    yearLayout.setVisibility(View.GONE);
                                    monthLayout.setVisibility(View.VISIBLE);

                                    headerTitleText.setText("月別");
                                    headerTitleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                                    // 本月本年item
                                    incomeItemText.setVisibility(View.VISIBLE);
                                    incomeItemText.setText(activity.getResources().getString(StringIds.Circle) + "營業收入");

                                    // 增長率
                                    rateItemText.setVisibility(View.VISIBLE);
                                    rateItemText.setText(activity.getResources().getString(StringIds.Circle) + "月增率");
                                    rateItemText.setTextColor(chartColors[2]);

                                    // 月收盤價
                                    priceItemText.setVisibility(View.VISIBLE);
                                    priceItemText.setText("月收盤價");
                                    priceItemText.setTextColor(whiteTextColor);

                                    // setItems copies incomeItems, so rebinding here picks up a
                                    // list that a newer reply has replaced.
                                    monthlyAdapter.setItems(incomeItems);
                                    monthlyAdapter.notifyDataSetChanged();
                                    listView.setAdapter(monthlyAdapter);

                                }
                                // 本年/月累計營收
                                else {
                                    // Accumulated function: same colour arrays but mode 1. The
                                    // rate legend slot is relabelled to the month close price and
                                    // the price legend is hidden, matching the three cells of
                                    // AccumulatedIncomeAdapter.
                                    monthBarView.setData(incomeItems, new int[]{0xFF0C8BCF}, new int[]{0xFFE64D3E}, 1);
                                    monthBarView.postInvalidate();

                                    headerTitleText.setText("月別");
                                    headerTitleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                                    yearLayout.setVisibility(View.GONE);
                                    incomeItemText.setVisibility(View.VISIBLE);
                                    incomeItemText.setText(activity.getResources().getString(StringIds
                                            .Circle) + "本年累計營收");
                                    rateItemText.setVisibility(View.VISIBLE);
                                    rateItemText.setText(activity.getResources().getString(StringIds
                                            .Circle) + "月收盤價");
                                    rateItemText.setTextColor(chartColors[2]);
                                    priceItemText.setVisibility(View.GONE);

                                    monthLayout.setVisibility(View.VISIBLE);

                                    // accumulatedAdapter keeps the passed list itself, not a copy.
                                    accumulatedAdapter.setItems(incomeItems);
                                    accumulatedAdapter.notifyDataSetChanged();
                                    listView.setAdapter(accumulatedAdapter);
                                }

                                // 還原所選取的項目
                                listView.setSelection(monthSelectedIndex);
                            }
                            // 年增率圖表
                            else {
                                // Year tab: yearBarView draws every statement with chartColors and
                                // marks yearSelectedIndex. The list switches to monthChartAdapter,
                                // whose labels feed the year title row.
                                if (selectedFunctionIndex == 0) {
                                    // 營收
                                    yearBarView.setData(incomeStatements, chartColors, selectedFunctionIndex);
                                    yearBarView.setSelectBarItem(yearSelectedIndex);
                                    yearBarView.invalidate();

                                    headerTitleText.setText("月營收");
                                    headerTitleText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                                    yearLayout.setVisibility(View.VISIBLE);
                                    incomeItemText.setVisibility(View.GONE);
                                    rateItemText.setVisibility(View.VISIBLE);
                                    rateItemText.setText("年增率");
                                    rateItemText.setTextColor(lightTextColor);
                                    priceItemText.setVisibility(View.GONE);
                                    monthLayout.setVisibility(View.GONE);

                                    // 只有資料年度，沒有月份
                                    String[] years;
                                    // Takes each year's text from the first four characters of its
                                    // first item's date, so every statement needs at least one
                                    // item with a date of that length.
                                    years = new String[incomeStatements.size()];
                                    for (int i = 0; i < incomeStatements.size(); i++) {
                                        years[i] = incomeStatements.get(i).items.get(0).date.substring(0, 4);
                                    }

                                    // Data, start index and selection are given to the adapter
                                    // before getLabels reads yearLabels. updateYearLabels then
                                    // indexes yearLabels with yearStartIndex, so the labels must
                                    // hold more entries than yearStartIndex.
                                    monthChartAdapter.setData(incomeStatements, selectedFunctionIndex);
                                    monthChartAdapter.setStartIndex(yearStartIndex);
                                    monthChartAdapter.setSelectedIndex(yearSelectedIndex);

                                    yearLabels = monthChartAdapter.getLabels();
                                    updateYearLabels();

                                    monthChartAdapter.notifyDataSetChanged();
                                    listView.setAdapter(monthChartAdapter);
                                } else {
                                    // 累計營收
                                    yearBarView.setData(incomeStatements, chartColors, selectedFunctionIndex);
                                    yearBarView.setSelectBarItem(yearSelectedIndex);
                                    yearBarView.invalidate();

                                    yearLayout.setVisibility(View.VISIBLE);

                                    monthLayout.setVisibility(View.GONE);

                                    headerTitleText.setText("月營收");
                                    headerTitleText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                                    incomeItemText.setVisibility(View.GONE);
                                    rateItemText.setVisibility(View.VISIBLE);
                                    rateItemText.setText("年增率");
                                    rateItemText.setTextColor(lightTextColor);
                                    priceItemText.setVisibility(View.GONE);

                                    String[] years;
                                    years = new String[incomeStatements.size()];
                                    // 只有資料年度，沒有月份
                                    for (int i = 0; i < incomeStatements.size(); i++) {
                                        years[i] = incomeStatements.get(i).items.get(0).date.substring(0, 4);
                                    }

                                    monthChartAdapter.setData(incomeStatements, selectedFunctionIndex);
                                    monthChartAdapter.setStartIndex(yearStartIndex);
                                    monthChartAdapter.setSelectedIndex(yearSelectedIndex);

                                    // 更新年度標題
                                    yearLabels = monthChartAdapter.getLabels();
                                    updateYearLabels();

                                    monthChartAdapter.notifyDataSetChanged();
                                    listView.setAdapter(monthChartAdapter);
                                }

                                // 還原所選取的項目
                                listView.setSelection(yearSelectedIndex);
                            }

                            // 如果為顯示圖表模式
                            if (isShowChart) {
                                // Runs after both tab branches so that chart mode overrides the
                                // layout visibility they set.
                                yearLayout.setVisibility(View.GONE);
                                monthLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Reached for a null or empty statement list once hasOtherPrice is
                            // false, for example after a failed or closed request, or for an empty
                            // parse result.
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        // Posted by the year popup. It repaints the list highlight and the
                        // selected bar without rebuilding adapters or labels.
                        monthChartAdapter.notifyDataSetChanged();

                        yearBarView.setSelectBarItem(yearSelectedIndex);
                        yearBarView.invalidate();
                        break;
                    case 2:
                        // Posted by list row clicks, after they set the bar selection.
                        // postInvalidate queues a redraw of both charts.
                        monthBarView.postInvalidate();
                        yearBarView.postInvalidate();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    @Override
    public void setStkItem(STKItem stkItem) {
        super.setStkItem(stkItem);

        //Log
        if (debugEnabled) Log.d(prefix, "setSTKItem");

        // A null code is stored as an empty string, so the request builders always receive a
        // non-null id.
        if (stkItem.code != null)
            stockId = stkItem.code;
        else
            stockId = "";

        yearStartIndex = 3;
        hasOtherPrice = true;
        incomeStatements = null;
        incomeItems = null;
    }

    @Override
    public void refreshTab() {
        super.refreshTab();
        if (isIncomeTabSelected) {
            incomeTrendButton.performClick();
        } else {
            yearTrendButton.performClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Needs arguments to be set on the fragment. If the stkID key is missing, the id
            // becomes an empty string.
            stockId = getArguments().getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }

        // 載入使用者設定
        isShowChart = loadBoolean(prefix + "isShowChart", defaultShowChart);
        isIncomeTabSelected = loadBoolean(prefix + "upTabIndex", defaultIncomeTab);
        selectedFunctionIndex = loadInt(prefix + "selectFunctionItemIndex", defaultFunctionIndex, fallbackFunctionIndex);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        // 單一Item寬度
        itemWidth = (int) DisplayUtil.screenWidth(activity) / 5;

        rootView = inflater.inflate(LayoutIds.native_monthly_income_statement_layout, container, false);
        rootView.setBackgroundColor(0xFF111416);

        // The cast applies before the division, so the result truncates. For example, with a 1080
        // px screen and dp(activity, 30) returning 90: (1080 - 90 - 10) / 3 = 980 / 3 = 326.
        final int tabWidth = (int) (DisplayUtil.screenWidth(activity) - DisplayUtil.dp(activity, 30) - 10) / 3;

        // -- 月/年 --
        tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) DisplayUtil.dp(activity, 30);

        // 月/年項目 下拉選單
        spinnerText = (TextView) rootView.findViewById(IdRes.spinner_item_text);
        spinnerText.getLayoutParams().width = tabWidth;
        spinnerText.setBackgroundColor(0xFF2C3235);
        spinnerText.setTextColor(whiteTextColor);
        spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        // Opening the function popup turns the arrow up and recolours the label. The dismiss
        // listener below restores both, whether the popup closes by a pick or by an outside tap.
        spinnerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerPopup.show();
                spinnerText.setCompoundDrawables(null, null, spinnerArrowUp, null);
                spinnerText.setTextColor(0xFF0C8BCF);
            }
        });
        // 設定下拉選單圖示
        spinnerArrowDown = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
        spinnerArrowUp = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
        spinnerArrowDown.setBounds(0, 0, (int) DisplayUtil.dp(activity, 15), (int) DisplayUtil.dp(activity, 12));
        spinnerArrowUp.setBounds(0, 0, (int) DisplayUtil.dp(activity, 15), (int) DisplayUtil.dp(activity, 12));

        // 月/年項目 Popup選單
        spinnerPopup = new ListPopupWindow(activity);
        // Half the screen width in integer math. For example, 1080 px gives 540.
        spinnerPopup.setWidth(((int) DisplayUtil.screenWidth(activity) * 1 / 2));
        spinnerPopup.setModal(true);
        spinnerPopup.setAnchorView(spinnerText);
        spinnerPopup.setHorizontalOffset((int) DisplayUtil.dp(activity, 12));
        spinnerOptions = properties.getProperty("STOCK_INCOME_STATEMENT", "").split(",");
        // Shown before any data arrives, so the saved function index must already be a valid index
        // into spinnerOptions.
        spinnerText.setText(spinnerOptions[selectedFunctionIndex]);
        spinnerText.setCompoundDrawables(null, null, spinnerArrowDown, null);
        // true selects spinner mode: no prefix, and the first highlight is selectedFunctionIndex.
        spinnerPopup.setAdapter(new OptionListAdapter(spinnerOptions, true));
        spinnerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                spinnerText.setCompoundDrawables(null, null, spinnerArrowDown, null);
                spinnerText.setTextColor(whiteTextColor);
            }
        });

        // -- 月營收 --
        monthTabLayout = (LinearLayout) rootView.findViewById(IdRes.list_item);
        ((LinearLayout) rootView.findViewById(IdRes.list_item)).setBackgroundColor(0xFF090A0B);
        incomeTrendButton = (DratetoButton) rootView.findViewById(IdRes.the_income);
        yearTrendButton = (DratetoButton) rootView.findViewById(IdRes.the_year);
        incomeTrendButton.setText("營收走勢");
        incomeTrendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        incomeTrendButton.getLayoutParams().width = tabWidth;
        incomeTrendButton.setTextColor(0xFFE1E1E1);
        incomeTrendButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
        // Restyles the two tab buttons. It then either fetches (loadIncomeData when logged in,
        // requestIncomeData otherwise) or rebinds the list for the current function. Either way it
        // clears the month selection, saves the tab and posts message 0; while data is null and
        // hasOtherPrice is true, that message does nothing.
        incomeTrendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incomeTrendButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                incomeTrendButton.setTextColor(0xFFE1E1E1);
                yearTrendButton.setTextColor(grayTextColor);
                yearTrendButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

                // 沒有資料，要求Server
                if (incomeStatements == null) {
                    if (SessionState.isLoggedIn())
                        loadIncomeData();
                    else
                        requestIncomeData();
                }
                else {
                    if (selectedFunctionIndex == 0) {
                        monthlyAdapter.setItems(incomeItems);
                        monthlyAdapter.notifyDataSetChanged();
                        listView.setAdapter(monthlyAdapter);
                    } else {
                        accumulatedAdapter.setItems(incomeItems);
                        accumulatedAdapter.notifyDataSetChanged();
                        listView.setAdapter(accumulatedAdapter);
                    }
                }

                monthBarView.setSelectBarItem(-1);   // 將樹狀圖上已選取的項目取消
                monthSelectedIndex = 0;
                isIncomeTabSelected = true;
                saveBoolean(prefix + "upTabIndex", isIncomeTabSelected);

                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = 0;
                handler.sendMessage(msg);
            }
        });

        // -- 年度走勢 --
        yearTrendButton.setText("年度走勢");
        yearTrendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        yearTrendButton.setTextColor(grayTextColor);
        yearTrendButton.getLayoutParams().width = tabWidth;
        yearTrendButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        // Works like the income click, but when data exists it rebuilds the year popup from each
        // statement's year field. It sets yearSelectedIndex to -1, so no bar or year row is marked
        // until the user picks one.
        yearTrendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearTrendButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                yearTrendButton.setTextColor(0xFFE1E1E1);
                incomeTrendButton.setTextColor(grayTextColor);
                incomeTrendButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

                // 沒有資料，要求Server
                if (incomeStatements == null) {
                    if (SessionState.isLoggedIn())
                        loadIncomeData();
                    else
                        requestIncomeData();
                } else {
                    // 設定年度年份Popup
                    String[] years;
                    if (selectedFunctionIndex == 0) {
                        // 營收
                        years = new String[5];
                        for (int i = 0; i < incomeStatements.size(); i++) {
                            years[i] = incomeStatements.get(i).year;
                        }
                    } else {
                        // 累積營收
                        years = new String[5];
                        for (int i = 0; i < incomeStatements.size(); i++) {
                            years[i] = incomeStatements.get(i).year;
                        }
                    }
                    // false selects year mode: each row gets the Circle string prefix and its
                    // chartColors colour, and selection is tracked through yearSelectedIndex.
                    yearPopup.setAdapter(new OptionListAdapter(years, false));
                }
                yearBarView.setSelectBarItem(-1);   // 將樹狀圖上已選取的項目取消
                yearSelectedIndex = -1;
                monthSelectedIndex = 0;
                isIncomeTabSelected = false;
                saveBoolean(prefix + "upTabIndex", isIncomeTabSelected);

                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = 0;
                handler.sendMessage(msg);
            }
        });

        // 根據記憶中的選項來決定月營收或年增率
        if (isIncomeTabSelected) {
            incomeTrendButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            incomeTrendButton.setTextColor(whiteTextColor);
            yearTrendButton.setTextColor(grayTextColor);
            yearTrendButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        } else {
            yearTrendButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            yearTrendButton.setTextColor(whiteTextColor);
            incomeTrendButton.setTextColor(grayTextColor);
            incomeTrendButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        }

        // -- 所有項目 --
        DratetoButton allButton = (DratetoButton) rootView.findViewById(IdRes.the_all);
        allButton.getLayoutParams().width = (int) DisplayUtil.dp(activity, 30);
        allButton.getLayoutParams().height = (int) DisplayUtil.dp(activity, 30);
        allButton.setText(getStringProps(activity).getProperty("BTN_ALL"));
        allButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        allButton.setTextColor(grayTextColor);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the fuller financial report for this stock. The returned window is stored
                // in detailPopup.
                detailPopup = StockPopup
                        .showFinancialReportSimple(activity, stockId, "Stockinfo_financial_monthincome");
            }
        });

        // -- 圖表開關 --
        RelativeLayout iconLayout = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        iconLayout.getLayoutParams().width = (int) DisplayUtil.dp(activity, 30);
        iconLayout.getLayoutParams().height = (int) DisplayUtil.dp(activity, 30);
        iconLayout.setBackgroundColor(0xFF2C3235);

        chartSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        chartSwitchIcon.getLayoutParams().width = (int) DisplayUtil.dp(activity, 16);
        chartSwitchIcon.getLayoutParams().height = (int) DisplayUtil.dp(activity, 12);
        // The icon is set from the chart mode loaded in onCreate. The toggle below swaps it the
        // same way.
        if (isShowChart) {
            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
        } else {
            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
        }

        // Flips chart mode and saves it, then swaps the icon and posts message 0 on the UI thread,
        // which hides or restores the chart layouts to match.
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowChart = !isShowChart;
                saveBoolean(prefix + "isShowChart", isShowChart);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 設定圖示
                        if (isShowChart) {
                            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
                        } else {
                            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
                        }

                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });

        // -- 月/年 item 標題文字 --
        headerTitleText = (TextView) rootView.findViewById(IdRes.item_month_year);
        headerTitleText.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        headerTitleText.setTextColor(lightTextColor);

        // -- 月/年 下拉選單 --
        yearSelectText = (TextView) rootView.findViewById(IdRes.year_item);
        yearSelectText.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        yearSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));
        yearSelectText.setTextColor(lightTextColor);
        yearSelectText.setVisibility(View.GONE);

        // -- 月/年 本月/年 item 標題文字 --
        incomeItemText = (TextView) rootView.findViewById(IdRes.income_item);
        incomeItemText.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        incomeItemText.setTextColor(0xFF0C8BCF);
        incomeItemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));

        // -- 月/年 本月/年 增長率 item 標題文字 --
        rateItemText = (TextView) rootView.findViewById(IdRes.month_year_rate_item);
        rateItemText.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        rateItemText.setTextColor(0xFFE64D3E);
        rateItemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));

        // -- 月/年 月/年底收盤 item 標題文字 --
        priceItemText = (TextView) rootView.findViewById(IdRes.month_price_item);
        priceItemText.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        priceItemText.setTextColor(lightTextColor);
        priceItemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));

        // 設置下拉選單Icon
        yearArrowDown = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
        yearArrowUp = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
        yearArrowDown.setBounds(0, 0, (int) DisplayUtil.dp(activity, 15), (int) DisplayUtil.dp(activity, 12));
        yearArrowUp.setBounds(0, 0, (int) DisplayUtil.dp(activity, 15), (int) DisplayUtil.dp(activity,
                12));

        headerTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));
        headerTitleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // 點選下拉選單符號
        yearSelectText.setCompoundDrawables(null, null, yearArrowDown, null);
        yearSelectText.setCompoundDrawablePadding((int) DisplayUtil.dp(activity, 5));
        // Opening the year popup turns the arrow up. The dismiss listener restores it.
        yearSelectText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                yearPopup.show();
                yearSelectText.setCompoundDrawables(null, null, yearArrowUp, null);
            }
        });

        // 年度選單
        yearPopup = new ListPopupWindow(activity);
        yearPopup.setWidth(((int) DisplayUtil.screenWidth(activity) * 1 / 2));
        // The cast applies before the multiplication. For example, if dp(activity, 14) returns 42,
        // the popup is 42 * 8 = 336 px tall.
        yearPopup.setHeight((int) DisplayUtil.dp(activity, 14) * 8);
        yearPopup.setModal(true);
        yearPopup.setAnchorView(yearSelectText);
        yearPopup.setHorizontalOffset((int) DisplayUtil.dp(activity, 12));
        // Placeholder rows until a year-tab click made with data loaded sets an adapter of the
        // loaded years.
        final String[] items = {"--", "++"};
        yearPopup.setAdapter(new OptionListAdapter(items, false));
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                yearSelectText.setCompoundDrawables(null, null, yearArrowDown, null);
            }
        });

        // -- 月營收圖表、年增率圖表 --
        monthLayout = (LinearLayout) rootView.findViewById(IdRes.month_layout);
        // A third of the screen height minus two 14 dp rows. For example, 1920 / 3 = 640, minus 2
        // * 42 = 556 if dp(activity, 14) returns 42.
        monthLayout.getLayoutParams().height =
                (int) DisplayUtil.screenHeight(activity) / 3 - (int) DisplayUtil.dp(activity, 14) * 2;
        monthBarView = new MonthBarView(activity);
        monthLayout.addView(monthBarView);
        // Every touch event, moves included, posts a full refresh. A touch that hits no bar
        // returns -1 and keeps the previous month. The event is then passed to the bar view, and
        // its result becomes this listener's result.
        monthBarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (debugEnabled) Log.d(prefix, "layout onTouch");
                int pos = monthBarView.getTouchedItem(event);
                if (pos != -1)
                    monthSelectedIndex = pos;
                handler.sendEmptyMessage(0);
                return monthBarView.onTouchEvent(event);
            }
        });

        yearLayout = (LinearLayout) rootView.findViewById(IdRes.year_layout);
        yearLayout.getLayoutParams().height = (int) DisplayUtil.screenHeight(activity) / 3 - (int) DisplayUtil.dp(activity, 14) * 2;
        yearBarView = new YearBarView(activity);
        yearLayout.addView(yearBarView);
        // Same pattern as the month chart, but a touched bar updates yearSelectedIndex.
        yearBarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (debugEnabled) Log.d(prefix, "layout onTouch");
                int pos = yearBarView.getTouchedItem(event);
                if (pos != -1)
                    yearSelectedIndex = pos;
                handler.sendEmptyMessage(0);
                return yearBarView.onTouchEvent(event);
            }
        });

        // 如果為顯示圖表模式，把它們隱藏起來
        if (isShowChart) {
            yearLayout.setVisibility(View.GONE);
            monthLayout.setVisibility(View.GONE);
        }

        // -- 年度標題列 --
        twelveMonthTitleLayout = (LinearLayout) rootView.findViewById(IdRes.twelve_month_title_layout);
        twelveMonthTitleLayout.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        monthTitleText = (TextView) rootView.findViewById(IdRes.month_title);
        // The first title cell is a seventh of the screen minus 2 dp. For example, 1080 / 7 = 154,
        // minus 6 if dpInt returns 6, gives 148 px.
        DisplayUtil
                .applyText(monthTitleText,
                        "營收(年增)",
                        ((int) DisplayUtil.screenWidth(activity) / 7) - DisplayUtil.dpInt(activity, 2),
                        DisplayUtil.dp(activity, 11),
                        grayTextColor
                );
        // The year title cells start empty. updateYearLabels fills them once a year-tab refresh
        // has read yearLabels.
        yearTitleText1 = (TextView) rootView.findViewById(IdRes.year_title_1);
        DisplayUtil.applyText(yearTitleText1,
                "",
                yearTitleText1.getWidth(),
                DisplayUtil.dp(activity, 12),
                grayTextColor
        );
        yearTitleText2 = (TextView) rootView.findViewById(IdRes.year_title_2);
        DisplayUtil.applyText(yearTitleText2,
                "",
                yearTitleText2.getWidth(),
                DisplayUtil.dp(activity, 12),
                grayTextColor
        );
        yearTitleText3 = (TextView) rootView.findViewById(IdRes.year_title_3);
        DisplayUtil.applyText(yearTitleText3,
                "",
                yearTitleText3.getWidth(),
                DisplayUtil.dp(activity, 12),
                grayTextColor
        );
        monthEndLayout = (RelativeLayout) rootView.findViewById(IdRes.month_end_layout);

        yearTitleText4 = (TextView) rootView.findViewById(IdRes.year_title_4);
        DisplayUtil.applyText(yearTitleText4,
                "",
                yearTitleText4.getWidth(),
                DisplayUtil.dp(activity, 12),
                grayTextColor
        );
        monthEndArrowIcon = rootView.findViewById(IdRes.month_end_arrow_icon);
        monthEndArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
        monthEndArrowIcon.getLayoutParams().height = (int) DisplayUtil.dp(activity, 8);
        monthEndArrowIcon.getLayoutParams().width = (int) DisplayUtil.dp(activity, 8);
        // Opens the year filter only when there are more than four labels, the same threshold
        // updateYearLabels uses to show the arrow. The offset of 0.7 screen widths replaces the
        // 0.6 set when the popup is created. monthTitlePopup is assigned below; the listener reads
        // the field only when tapped.
        monthEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yearLabels != null && yearLabels.length > 4) {
                    monthTitlePopup.setAdapter(new YearFilterAdapter(yearLabels));
                    monthTitlePopup.setAnchorView(monthTitleText);
                    monthTitlePopup.setHorizontalOffset((int) (DisplayUtil.screenWidth(activity) * 0.7));
                    monthTitlePopup.show();

                    // 變更背景圖示
                    monthEndArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
                }
            }
        });

        // 切換年度Popup
        monthTitlePopup = new ListPopupWindow(activity);
        // A quarter of the screen width. It is anchored at the first title cell and offset toward
        // the right end of the row.
        monthTitlePopup.setWidth(((int) DisplayUtil.screenWidth(activity) * 1 / 4));
        monthTitlePopup.setModal(true);
        monthTitlePopup.setAnchorView(monthTitleText);
        monthTitlePopup.setHorizontalOffset((int) (DisplayUtil.screenWidth(activity) * 0.6));
        monthTitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 變更背景圖示
                monthEndArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
            }
        });

        // -- 列表 --
        if (isIncomeTabSelected) {  // 營收列表
            monthTabLayout.setVisibility(View.VISIBLE);
            twelveMonthTitleLayout.setVisibility(View.GONE);
        } else {
            monthTabLayout.setVisibility(View.GONE);
            twelveMonthTitleLayout.setVisibility(View.VISIBLE);
        }
        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        monthlyAdapter = new MonthlyIncomeAdapter();
        accumulatedAdapter = new AccumulatedIncomeAdapter();
        // yearBarView is passed to BarChartAdapter. The select listener below copies a row pick
        // onto the chart, stores it in yearSelectedIndex and refreshes the rows.
        monthChartAdapter = new BarChartAdapter(activity, yearBarView);
        monthChartAdapter.setOnSelectListener(new BarChartAdapter.OnSelectListener() {
            @Override
            public void onSelect(int selectIndex) {
                yearBarView.setSelectBarItem(selectIndex);
                yearBarView.invalidate();
                yearSelectedIndex = selectIndex;
                monthChartAdapter.notifyDataSetChanged();
            }
        });

        // Fragment fields outlive the view, so when onCreateView runs again with data already
        // loaded, the month list is filled at once. Otherwise getCount returns 0 until data
        // arrives.
        if (incomeStatements != null)
            monthlyAdapter.setItems(incomeItems);
        listView.setAdapter(monthlyAdapter);

        // -- 內容 --
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);

        // 訊息內容
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        // Text shown in place of contentLayout when message 0 finds no statements.
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", stockId);
    }

    @Override
    protected void loadIncomeData() {
        String userId = RequestBuilder.getInstance().getStoredString("SpNewRev", stockId);
        int reqID = PublishTelegram.getInstance().send(userId, monthlyCallback);

        if (reqID < 0) {
            DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, reqID));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Other path: builds the SpNewRev request with getString and sends it with sendToServer under
     * the type string "S". The reply is handled in exchangeCallback. A negative id only shows the
     * error text.
     */
    private void requestIncomeData() {
        String userId = RequestBuilder.getInstance().getString("SpNewRev", stockId);
        int reqID = PublishTelegram.getInstance().sendToServer("S", userId, exchangeCallback);
        if (reqID < 0) {
            DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, reqID));
        }
    }

    /**
     * Rows for function 0: date, income, month close price and yearly rate. On the income tab, the
     * row whose position equals monthBarView's selected bar is highlighted.
     */
    private class MonthlyIncomeAdapter extends BaseAdapter {
        private ArrayList<NativeMISMonthIncomeItem> items;
        private int textSize;
        private int columnWidth;
        private final int whiteColor = 0xFFE1E1E1;
        private final int backgroundColor = 0xFF111416;
        private final int selectedColor = 0xFF283337;

        public void setItems(ArrayList<NativeMISMonthIncomeItem> items) {
            // ArrayList.clone is a shallow copy: the list belongs to the adapter, but the item
            // objects are shared with incomeItems. Text size and column width are recomputed on
            // every call.
            this.items = (ArrayList<NativeMISMonthIncomeItem>) items.clone();
            this.textSize = (int) DisplayUtil.dp(activity, 14);
            this.columnWidth = (int) (DisplayUtil.screenWidth(activity) / 4f);
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero rows, so getView never runs before setItems has
            // supplied items and a text size.
            if (items == null || items.size() == 0)
                return 0;
            else
                return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            MonthlyIncomeHolder holder;
            // Only new rows are inflated and their four TextViews cached in a holder. Recycled
            // rows reuse the holder stored in their tag.
            if (view == null) {

                holder = new MonthlyIncomeHolder();
                view = activity.getLayoutInflater().inflate(LayoutIds.native_mis_mi_item, parent, false);
                AbsListView.LayoutParams param = (AbsListView.LayoutParams) view.getLayoutParams();

                holder.dateText = (TextView) view.findViewById(IdRes.item_date);
                holder.incomeText = (TextView) view.findViewById(IdRes.item_income);
                holder.priceText = (TextView) view.findViewById(IdRes.item_price);
                holder.addRateText = (TextView) view.findViewById(IdRes.item_add_rate);

                // Fixed row height of 32 dp, set directly on the inflated layout params.
                view.getLayoutParams().height = (int) DisplayUtil.dp(activity, 32);

                view.setTag(holder);
            } else
                holder = (MonthlyIncomeHolder) view.getTag();

            // 感應月份
            if (isIncomeTabSelected && monthBarView.getSelectBarItem() == position) {
                view.setBackgroundColor(selectedColor);
            } else {
                view.setBackgroundColor(0xFF111416);
            }

            // 日期
            holder.dateText.setText(((NativeMISMonthIncomeItem) getItem(position)).date);
            holder.dateText.setTextColor(whiteTextColor);
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // 營業收入
            String str = (((NativeMISMonthIncomeItem) getItem(position)).income != null) ? ((NativeMISMonthIncomeItem) getItem(position)).income : "--";
            holder.incomeText.setText(str);
            holder.incomeText.setTextColor(whiteTextColor);
            holder.incomeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // 月收盤價
            str = (((NativeMISMonthIncomeItem) getItem(position)).month_price != null) ? ((NativeMISMonthIncomeItem) getItem(position)).month_price : "--";
            holder.priceText.setText(str);
            holder.priceText.setTextColor(whiteTextColor);
            holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // 年增率
            str = (((NativeMISMonthIncomeItem) getItem(position)).add_rate != null) ? ((NativeMISMonthIncomeItem) getItem(position)).add_rate + "%" : "--";
            holder.addRateText.setText(str);
            holder.addRateText.setTextColor(whiteTextColor);
            holder.addRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Set again on each bind because a recycled row may now show another position. Clicks
            // are ignored on the year tab. Otherwise the click moves the bar selection, posts
            // message 2 to redraw the charts and notifies this adapter to move the row highlight.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonthlyIncomeHolder holder = (MonthlyIncomeHolder) v.getTag();
                    if (!isIncomeTabSelected)
                        return;

                    // 月份
                    monthSelectedIndex = position;
                    monthBarView.setSelectBarItem(position);

                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);

                    monthlyAdapter.notifyDataSetChanged();
                }
            });


            return view;
        }
    }

    /**
     * Rows for the accumulated function: date, total_income and month close price, using the
     * portfolio item layout. Highlighting and clicks work as in MonthlyIncomeAdapter.
     */
    private class AccumulatedIncomeAdapter extends BaseAdapter {
        private ArrayList<NativeMISMonthIncomeItem> items;
        private int textSize;
        private int columnWidth;
        private final int whiteColor = 0xFFE1E1E1;
        private final int backgroundColor = 0xFF111416;
        private final int selectedColor = 0xFF283337;

        public void setItems(ArrayList<NativeMISMonthIncomeItem> items) {
            // Keeps the passed list itself. A reply that assigns a new incomeItems reaches this
            // adapter only through another setItems call.
            this.items = items;
            this.textSize = (int) DisplayUtil.dp(activity, 14);
            this.columnWidth = (int) (DisplayUtil.screenWidth(activity) / 3f);
        }

        @Override
        public int getCount() {
            if (items == null || items.size() == 0)
                return 0;
            else
                return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            AccumulatedIncomeHolder holder;
            if (view == null) {

                holder = new AccumulatedIncomeHolder();
                view = activity.getLayoutInflater().inflate(LayoutIds.stock_pm_portfolio_item, parent, false);
                AbsListView.LayoutParams param = (AbsListView.LayoutParams) view.getLayoutParams();

                holder.nameText = (TextView) view.findViewById(IdRes.item_pm_name);
                holder.moneyText = (TextView) view.findViewById(IdRes.item_money);
                holder.rateText = (TextView) view.findViewById(IdRes.item_rate);

                view.getLayoutParams().height = (int) DisplayUtil.dp(activity, 32);

                view.setTag(holder);
            } else
                holder = (AccumulatedIncomeHolder) view.getTag();

            // 感應月份
            if (isIncomeTabSelected && monthBarView.getSelectBarItem() == position) {
                view.setBackgroundColor(selectedColor);
            } else {
                view.setBackgroundColor(backgroundColor);
            }

            holder.nameText.setText(((NativeMISMonthIncomeItem) getItem(position)).date);
            holder.nameText.setTextColor(whiteTextColor);
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            String str = (((NativeMISMonthIncomeItem) getItem(position)).total_income != null) ? ((NativeMISMonthIncomeItem) getItem(position)).total_income : "--";
            holder.moneyText.setText(str);
            holder.moneyText.setTextColor(whiteTextColor);
            holder.moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // The third cell is named rateText but shows month_price, matching the legend that
            // message 0 sets for this function.
            str = (((NativeMISMonthIncomeItem) getItem(position)).month_price != null) ? ((NativeMISMonthIncomeItem) getItem(position)).month_price : "--";
            holder.rateText.setText(str);
            holder.rateText.setTextColor(whiteTextColor);
            holder.rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Same click flow as the monthly rows: it is ignored on the year tab, then sets the
            // selection, posts message 2 and refreshes this adapter's highlight.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccumulatedIncomeHolder holder = (AccumulatedIncomeHolder) v.getTag();
                    if (!isIncomeTabSelected)
                        return;

                    // 月份
                    monthSelectedIndex = position;
                    monthBarView.setSelectBarItem(position);

                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = items;
                    handler.sendMessage(msg);

                    accumulatedAdapter.notifyDataSetChanged();
                }
            });


            return view;
        }
    }

    // 功能/年度選單
    private class OptionListAdapter extends BaseAdapter {
        String[] labels;
        boolean isSpinner;
        int selectedIndex;
        String prefix;

        // labels = 要顯示的項目
        // isSpinner = true: 功能選單
        //           = false: 年度選單
        public OptionListAdapter(String[] labels, boolean isSpinner) {
            // The highlight index is copied once here. Later changes to selectedFunctionIndex or
            // yearSelectedIndex show only in a newly built adapter or after a click inside this
            // one.
            this.labels = labels;
            this.isSpinner = isSpinner;

            // 根據類型來記錄初始選項
            if (isSpinner) {
                selectedIndex = selectedFunctionIndex;
                this.prefix = "";
            } else {
                selectedIndex = yearSelectedIndex;
                // Year rows get the Circle string plus a space in front of each label. The same
                // prefix is applied to yearSelectText when a year is picked.
                this.prefix = activity.getResources().getString(StringIds.Circle) + " ";
            }
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are not told apart by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(IdRes.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));

            textView.setText(prefix + labels[position]);
            // Year rows take chartColors[position], so a year list longer than five would index
            // past the colour array.
            if (!isSpinner) {
                // 設定每年對應的顏色
                textView.setTextColor(chartColors[position]);

            }
            // Marks the current choice. selectedIndex changes only through the click below.
            if (position == selectedIndex)
                textView.setBackgroundColor(0xFF0C8BCE);
            else
                textView.setBackgroundColor(0xFF2D3236);

            // Tapping the current choice returns early and leaves the popup open. Any other tap
            // records the choice, then branches by mode.
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (selectedIndex == position)
                        return;

                    selectedIndex = position;

                    Message msg = handler.obtainMessage();
                    msg.obj = 0;

                    // 功能選單
                    if (isSpinner) {
                        selectedFunctionIndex = position;
                        saveInt(MonthlyIncomeFragment.prefix + "selectFunctionItemIndex", selectedFunctionIndex);
                        msg.what = 0;
                        handler.sendMessage(msg);

                        spinnerText.setText(spinnerOptions[selectedIndex]);
                        spinnerPopup.dismiss();
                    } else {
                        yearSelectedIndex = position;
                        msg.what = 1;
                        handler.sendMessage(msg);

                        yearSelectText.setText(prefix + labels[position]);
                        yearSelectText.setTextColor(chartColors[position]);
                        yearPopup.dismiss();
                    }

                    // 年內表:將樹狀圖上已選取的項目取消
                    monthBarView.setSelectBarItem(-1);
                }
            });

            return convertView;
        }
    }

    // 年度濾鏡
    private class YearFilterAdapter extends BaseAdapter {
        private String[] labels;

        // 只顯示從第四個項目開始
        public YearFilterAdapter(String[] labels) {
            // For example, 7 labels give copyOfRange(3, 7), which is 4 entries. Three or fewer
            // labels give an empty list.
            if (labels.length > 3)
                this.labels = Arrays.copyOfRange(labels, 3, labels.length);
            else
                this.labels = new String[0];
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(IdRes.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));

            textView.setText(labels[position]);
            // 項目從第四個開始，所以位置要加 3 才對應到 yearStartIndex
            if (position + 3 == yearStartIndex)
                textView.setBackgroundColor(0xFF0C8BCE);
            else
                textView.setBackgroundColor(0xFF2D3236);

            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // For example, tapping position 1 sets yearStartIndex to 4 and posts message
                    // 0, which rebuilds the year view so the fourth title shows yearLabels[4].
                    // Tapping the entry already in use only dismisses the popup.
                    if (yearStartIndex != position + 3) {
                        yearStartIndex = position + 3;
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = 0;
                        handler.sendMessage(msg);
                    }

                    monthTitlePopup.dismiss();
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's TextViews in its tag, so recycled rows skip findViewById.
     */
    private class MonthlyIncomeHolder {
        TextView dateText;
        TextView priceText;
        TextView incomeText;
        TextView addRateText;
    }

    /**
     * Same idea for the three cells of the accumulated rows.
     */
    private class AccumulatedIncomeHolder {
        TextView nameText;
        TextView moneyText;
        TextView rateText;
    }

    /**
     * Called from message 0 right after yearLabels is read. The first title is set only when there
     * are more than three labels, while the others read indexes 1 and 2 and yearStartIndex
     * unconditionally. For example, 5 labels with a start index of 3 show labels 0, 1, 2 and 3,
     * and the arrow appears because 5 > 4.
     */
    private void updateYearLabels() {
        if (yearLabels != null && yearLabels.length > 3) {
            DisplayUtil.applyText(yearTitleText1,
                    yearLabels[0],
                    yearTitleText1.getWidth(),
                    DisplayUtil.dp(activity, 12),
                    grayTextColor
            );
        }
        DisplayUtil.applyText(yearTitleText2,
                yearLabels[1],
                yearTitleText2.getWidth(),
                DisplayUtil.dp(activity, 12),
                grayTextColor
        );
        DisplayUtil.applyText(yearTitleText3,
                yearLabels[2],
                yearTitleText3.getWidth(),
                DisplayUtil.dp(activity, 12),
                grayTextColor
        );

        // 第四個請加入點點的圖示，按下後會跳出濾鏡選單
        DisplayUtil.applyText(yearTitleText4,
                yearLabels[yearStartIndex],
                yearTitleText4.getWidth(),
                DisplayUtil.dp(activity, 12),
                grayTextColor
        );
        // 濾鏡內有四個以上，顯示點點
        if (yearLabels.length > 4) {
            // With more than four labels, the fourth cell gets a highlighted background and the
            // arrow, matching the condition under which tapping monthEndLayout opens the filter.
            monthEndLayout.setBackgroundColor(0xFF182125);
            monthEndArrowIcon.setVisibility(View.VISIBLE);
        } else {
            monthEndLayout.setBackgroundColor(0xFF090A0B);
            monthEndArrowIcon.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Handles the reply to loadIncomeData. It closes the progress dialog, checks the codes, parses
     * content into incomeStatements, builds the padded incomeItems and posts message 0.
     */
    private PacketListener monthlyCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegram) {
            loadingIndicator.dismissProgressDialog();

            // Success needs a zero errorCode and subCode and "000" found in content after index 0.
            // indexOf returns -1 when the text is absent and 0 when content starts with it, and
            // both count as failure.
            if (!(telegram.errorCode == 0 && telegram.subCode == 0) || telegram.content.indexOf("000") <= 0) {
                // Existing incomeStatements are kept on this path. With hasOtherPrice false,
                // message 0 draws either the earlier data or the no-data text.
                hasOtherPrice = false;
                DialogUtil.show(activity, telegram.errorMessage);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
                return;
            }
            // Log
            if (debugEnabled) Log.d(prefix, "telegramData.content=" + telegram.content);

            // parseMonthIncome must return at least one statement, because get(0) follows.
            incomeStatements = ParserTelegram.parseMonthIncome(telegram.content);

            // 本年(月)累計營收
            incomeItems = (ArrayList<NativeMISMonthIncomeItem>) incomeStatements.get(0).items.clone();

            // 如果本年不足12個月，補上去年資料
            if (incomeItems.size() < 12 && incomeStatements.size() > 1) {
                // Pads the current year's items with items taken from the front of the previous
                // year's list, up to 12 in total. With 4 current items, remain is 8; a previous
                // year of 12 items adds its items 0..7, giving 12. A previous year of 5 items
                // passes the size check only for i = 0..4, giving 9 in total.
                int remain = 12 - incomeItems.size();
                for (int i = 0; i < remain; i++) {
                    if (incomeStatements.get(1).items.size() > i)
                        incomeItems.add(incomeStatements.get(1).items.get(i));
                }
            }

            Message msg = handler.obtainMessage();
            msg.what = 0;
            // The list is attached as obj, but message 0 reads the fields directly.
            msg.obj = incomeStatements;
            handler.sendMessage(msg);
        }

        @Override
        public void onClosed() {
            // The connection closed without a reply. The timeout text is shown, and message 0 runs
            // with hasOtherPrice false, so a screen with no data shows the no-data text.
            hasOtherPrice = false;
            DialogUtil.show(activity, stringProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);

        }
    };

    // 回應的原始資料先轉為字串，再交給Parser剖析
    private PacketListener exchangeCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegram) {

            // The status is taken from the raw bytes converted to text, and it must equal "000"
            // exactly, together with zero errorCode and subCode.
            final String errorCode = ParserTelegram.parseErrorCode(ByteUtil.toText(telegram.rawData));

            if (!(telegram.errorCode == 0 && telegram.subCode == 0) || !errorCode.equals("000")) {
                // Unlike monthlyCallback, a failure here clears the loaded data, so message 0
                // shows the no-data text.
                hasOtherPrice = false;
                incomeStatements = null;
                incomeItems = null;
                DialogUtil.show(activity, telegram.errorMessage);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
                return;
            }
            // Log
            if (debugEnabled) Log.d(prefix, "telegramData.content=" + telegram.content);


            // Parses the raw bytes as text, not telegram.content.
            incomeStatements = ParserTelegram.parseMonthIncome(ByteUtil.toText(telegram.rawData));

            // 本年(月)累計營收
            incomeItems = (ArrayList<NativeMISMonthIncomeItem>) incomeStatements.get(0).items.clone();

            // 如果本年不足12個月，補上去年資料
            if (incomeItems.size() < 12 && incomeStatements.size() > 1) {
                // For example, 10 current items give remain = 2, so the previous year's items 0
                // and 1 are appended, making 12.
                int remain = 12 - incomeItems.size();
                for (int i = 0; i < remain; i++) {
                    if (incomeStatements.get(1).items.size() > i)
                        incomeItems.add(incomeStatements.get(1).items.get(i));
                }
            }

            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = incomeStatements;
            handler.sendMessage(msg);


        }

        @Override
        public void onClosed() {
            // Only shows the timeout text and posts message 0 with hasOtherPrice false. Data
            // loaded earlier stays in place, unlike in the failure branch of onResponse.
            DialogUtil.show(activity, stringProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            hasOtherPrice = false;
            msg.what = 0;
            handler.sendMessage(msg);

        }
    };
}
