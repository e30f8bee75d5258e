/*
 * Shows a stock's cash flow figures in two tabs: a trend chart with a list of its series, or a
 * table of three chosen quarters. Each tab can show either the unit_q lists or the total lists of
 * a parsed NativeProfitLoss. Data comes from one of two requests, chosen by login state. Their
 * listeners parse the reply, cache it in amountData or percentData according to percentMode, and
 * post it to uiHandler, whose message 0 redraws everything from unitTab, functionIndex and the
 * caches. Tab buttons, popups and the quarter picker change that shared state, persist it with the
 * save helpers, and then redraw from the cache or request again when the cache is empty. List
 * rows, adapter bars and chart touches share selectedIndex, so list and chart highlight the same
 * entry.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.PacketListener;
import app.net.TelegramResponse;
import app.ui.StockPopup;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;
import app.view.chart.TrendChartView;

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
import request.RequestBuilder;

import java.util.ArrayList;

/**
 * Members used here but not declared, such as activity, config, stockConfig, properties,
 * loadingIndicator, function, noDataText, deletedStockIds and the saveInt, loadInt, saveBoolean
 * and loadBoolean helpers, come from the superclass chain.
 */
public class CashFlowListFragment extends BaseStockFragment {


    /**
     * True selects the chart tab opened by incomeButton and false the table tab opened by
     * yearButton. It is persisted under logTag + "upTabIndex" and restored in onCreate.
     */
    private boolean unitTab = true;
    /**
     * Resting background of the three quarter headers. It is set at creation and restored whenever
     * the quarter picker closes or reports a pick.
     */
    private final int panelBgColor = 0xff182125;
    private LinearLayout listContainer;
    private LinearLayout contentLayout;
    private String stockId;
    /**
     * Holds the last popup returned by StockPopup, either the full report or the quarter picker.
     * The picker's dismiss listener is attached through this field.
     */
    private PopupWindow popupWindow;
    private LinearLayout contentTitleLayout;
    private int scrollIndex;

    /**
     * listAdapter feeds the table tab. chartAdapter feeds the list under the trend chart and is
     * swapped into listView whenever message 0 renders the chart tab.
     */
    private CashFlowListAdapter listAdapter;
    private BalanceSheetAdapter chartAdapter;

    /**
     * q1Text, q2Text and qListText show the quarter labels at item1Index, item2Index and
     * item3Index. Tapping one opens the picker for slot 0, 1 or 2.
     */
    private TextView q1Text;
    private TextView q2Text;
    private TextView qListText;

    private View arrowIcon;

    private LinearLayout qListLayout;
    /**
     * Positions in the currently shown quarter list for the three table columns, defaulting to 0,
     * 1 and 2. Each is persisted per slot and pulled back into range by clampItemIndexes before
     * the headers read them.
     */
    private int item1Index = 0;
    private int item2Index = 1;
    private int item3Index = 2;

    private TextView seasonText;

    /**
     * Prefix for this fragment's preference keys and tag for debug logging. The logging runs only
     * while debugEnabled is true.
     */
    private static String logTag = "NativeCashFlowList";
    private static boolean debugEnabled = false;


    private RelativeLayout seasonSelectLayout;

    private LinearLayout seasonLayout;
    /**
     * Selected entry of seasonItems, handed to chartAdapter on each chart-tab render. It is stored
     * under "commonFourSeasonTimeIndex", which, unlike this fragment's other keys, carries no
     * logTag prefix.
     */
    protected int seasonIndex = 0;


    private View seasonArrow;

    private LinearLayout qItemLayout;
    private final int normalTextColor = 0xffa3aeb2;
    private final int selectedTextColor = 0xffe1e1e1; //點選後的字體顏色
    private int itemWidth;
    private TextView selectorText;
    /**
     * Right-hand arrow of selectorText: openDrawable while the function popup is closed,
     * closeDrawable while it is showing.
     */
    private Drawable openDrawable, closeDrawable;
    private ListPopupWindow itemPopup;



    /**
     * Parsed replies cached per percentMode: amountData for 0 and percentData for 1. The tab,
     * picker and quarter-header handlers request again when the cache they check is null, and
     * setStockItem clears both.
     */
    private NativeProfitLoss amountData;
    private NativeProfitLoss percentData;

    private LinearLayout trendLayout;
    /**
     * When true, handler messages 0 and 1 hide the chart area and the switch icon shows the list
     * image. It is persisted under logTag + "isShowChart".
     */
    private boolean showChart = false;
    private boolean defaultShowChart = false;
    private TrendChartView trendChart;
    /**
     * Row or bar shared by the table adapter, chartAdapter and trendChart, with -1 meaning none.
     * Tab, function and season changes reset it to -1.
     */
    private int selectedIndex = -1;
    private final int subtitleColor = 0xff777e81; //上方標題顏色
    /**
     * Four colors used for the chart lines, for legend titles 2 to 4 and for row subjects on the
     * chart tab, where a row's position indexes this array directly.
     */
    private int[] lineColors = {
            0xff0080cb, 0xffe64d3e, 0xffffaf00, 0xff7a50a4,
    };

    // 0: show loaded data, 1: chart visibility toggled, 2: chart bar selected
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A null obj means a failed or timed-out request (or an empty cache). The no-data
            // text then replaces the content.
            if (msg.what == 0) {
                if (msg.obj == null) {
                    contentLayout.setVisibility(View.GONE);
                    deletedStockIds.setVisibility(View.VISIBLE);
                    return true;
                }
                NativeProfitLoss loss = (NativeProfitLoss) msg.obj;
                // Rendering also needs at least one cache filled. A non-null obj while both caches
                // are null still shows the no-data state.
                if (amountData == null && percentData == null) {
                    contentLayout.setVisibility(View.GONE);
                    deletedStockIds.setVisibility(View.VISIBLE);
                    return true;
                }
                contentLayout.setVisibility(View.VISIBLE);
                deletedStockIds.setVisibility(View.GONE);
                // profitLossItems must hold an entry at functionIndex; that index is restored
                // within 0 and 1.
                selectorText.setText(profitLossItems[functionIndex]);
                // Chart tab: show the season header, hide the quarter headers and load the chart.
                // With functionIndex 0 the chart takes pic_unit_q of the message's object;
                // otherwise it takes pic_total of amountData. In percent mode setData is skipped
                // and the chart keeps its earlier series.
                if (unitTab) {
                    seasonLayout.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.GONE);
                    if (functionIndex == 0) {
                        if (percentMode == 0 && loss != null) {
                            trendChart.setData(loss.pic_unit_q, lineColors);
                        }
                        trendChart.postInvalidate();
                        trendLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (percentMode == 0 && amountData != null) {
                            trendChart.setData(amountData.pic_total, lineColors);
                        }
                        trendChart.postInvalidate();
                        trendLayout.setVisibility(View.VISIBLE);
                    }
                    // Re-applies the shared selection and the chosen season after the data change
                    // so both carry over into the redraw.
                    trendChart.setSelectLineIndex(selectedIndex);
                    chartAdapter.setSeasonIndex(seasonIndex);
                } else {
                    // Table tab: the headers take the quarter labels at the three positions, but
                    // only once clampItemIndexes confirms the list is not empty. For example, with
                    // two quarters and saved positions 0, 1, 2, the third becomes 1, so two
                    // columns show the same quarter.
                    listContainer.setVisibility(View.VISIBLE);
                    seasonLayout.setVisibility(View.GONE);
                    if (functionIndex == 0) {
                        trendLayout.setVisibility(View.GONE);
                        if (clampItemIndexes(loss.list_unit_q)) {
                            q1Text.setText(loss.list_unit_q.get(item1Index).quarter);
                            q2Text.setText(loss.list_unit_q.get(item2Index).quarter);
                            qListText.setText(loss.list_unit_q.get(item3Index).quarter);
                        }
                    } else {
                        trendLayout.setVisibility(View.GONE);
                        if (clampItemIndexes(loss.list_total)) {
                            q1Text.setText(loss.list_total.get(item1Index).quarter);
                            q2Text.setText(loss.list_total.get(item2Index).quarter);
                            qListText.setText(loss.list_total.get(item3Index).quarter);
                        }
                    }
                }
                // Adapters read from the cache for the current percentMode, not from msg.obj.
                // chartAdapter gets a fresh copy from getDisplayItems, while listAdapter picks its
                // own list in setData.
                if (unitTab) {
                    listView.setAdapter(chartAdapter);
                    if (percentMode == 0 && amountData != null) {
                        chartAdapter.setItems(getDisplayItems(amountData));
                    } else if (percentMode == 1 && percentData != null) {
                        chartAdapter.setPercentItems(getDisplayItems(percentData), true);
                    }
                    chartAdapter.notifyDataSetInvalidated();
                } else {
                    if (percentMode == 0 && amountData != null) {
                        listAdapter.setData(amountData);
                    } else if (percentMode == 1 && percentData != null) {
                        listAdapter.setData(percentData);
                    }
                    listAdapter.notifyDataSetInvalidated();
                }
                // Applied last so the switch state overrides the VISIBLE set in the chart-tab
                // branch above.
                if (showChart) {
                    trendLayout.setVisibility(View.GONE);
                }
                return true;
            } else if (msg.what == 1) {
                // Message 1 only flips the chart area's visibility and refreshes the table
                // adapter; no data is reloaded.
                if (showChart) {
                    trendLayout.setVisibility(View.GONE);
                } else {
                    trendLayout.setVisibility(View.VISIBLE);
                }
                listAdapter.notifyDataSetChanged();
                return true;
            } else if (msg.what == 2) {
                // Message 2 pushes selectedIndex, already set by the sender, to the adapter
                // highlight, the list scroll position and the chart bar in one pass on the UI
                // thread.
                chartAdapter.setSelectedIndex(selectedIndex);
                chartAdapter.notifyDataSetInvalidated();
                listView.setSelection(selectedIndex);
                trendChart.setSelectBarItem(selectedIndex);
                trendChart.invalidate();
                return true;
            }
            return false;
        }
    });
    private final int columnLeft = 0;
    private final int columnCenter = 1;
    private final int columnRight = 2;
    /**
     * 0 shows amounts and 1 percentages, and the table adds a "%" suffix in mode 1. It is restored
     * between minPercentMode and maxPercentMode, and both tab buttons and resetToDefaults set it
     * back to 0.
     */
    private int percentMode = 0;
    private int minPercentMode = 0;
    private int maxPercentMode = 1;
    /**
     * Comma-split config strings. profitLossItems labels the function popup, percentSubjects[0]
     * labels the subject column, and seasonItems fills the season popup. cashFlowItems names the
     * rows and is reloaded from STOCK_CASH_FLOW_PIC or STOCK_CASH_FLOW_LIST on each tab click.
     */
    private String[] profitLossItems;
    private String[] percentSubjects;
    private String[] cashFlowItems;
    private ListPopupWindow seasonPopup;
    private String[] seasonItems;
    private RelativeLayout chartSwitchLayout;
    private ImageView chartSwitchIcon;
    private DratetoButton yearButton;
    private DratetoButton incomeButton;
    private View rootView;
    private ListView listView;
    /**
     * 0 or 1: chooses the unit_q lists or the total lists of the parsed result. It is set in the
     * function popup and persisted under logTag + "selectFunctionItemIndex".
     */
    private int functionIndex = 0;
    private int minFunctionIndex = 0;
    private int maxFunctionIndex = 1;
    private boolean defaultUnitTab = true;

    private TextView contentTitle4;
    private TextView contentTitle3;
    private TextView contentTitle2;
    private TextView contentTitle1;
    private TextView subjectText;

    /**
     * Answers requestData, the logged-in path, and reads the reply's text content directly.
     */
    private PacketListener amountListener = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse response) {
            loadingIndicator.dismissProgressDialog();
            // The progress dialog is dismissed first on every outcome. Success needs both codes to
            // be 0 and "000" found in content after its first character, so indexOf returning 0 or
            // -1 fails the test.
            if (response.resultCode == 0 && response.errorCode == 0 && response.content.indexOf("000") > 0) {
                if (debugEnabled) Log.d(logTag, "telegramData.content=" + response.content);
                NativeProfitLoss loss;
                // The content is parsed twice, so the message and the cache hold separate objects.
                // Which cache is filled depends on percentMode when the reply arrives, not when
                // the request was sent.
                if (percentMode == 0) {
                    loss = ParserTelegram.parseProfitLoss(response.content);
                    amountData = ParserTelegram.parseProfitLoss(response.content);
                } else {
                    loss = ParserTelegram.parseProfitLoss(response.content);
                    percentData = ParserTelegram.parseProfitLoss(response.content);
                }
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                msg.obj = loss;
                uiHandler.sendMessage(msg);
            } else {
                // On failure any earlier cache is kept, the server message is shown, and message 0
                // goes out with a null obj, which shows the no-data state.
                ToastUtil.show(activity, response.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            loadingIndicator.dismissProgressDialog();
            ToastUtil.show(activity, config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };
    /**
     * Answers requestCashFlow, the path when not logged in. It decodes rawData to text with
     * ByteUtil.readString and requires the parsed return code to equal "000" exactly, rather than
     * only contain it.
     */
    private PacketListener percentListener = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse response) {
            String returnCode = ParserTelegram.parseReturnCode(ByteUtil.readString(response.rawData));
            if (response.resultCode == 0 && response.errorCode == 0 && returnCode.equals("000")) {
                if (debugEnabled) Log.d(logTag, "telegramData.content=" + response.content);
                NativeProfitLoss loss;
                if (percentMode == 0) {
                    loss = ParserTelegram.parseProfitLoss(ByteUtil.readString(response.rawData));
                    amountData = ParserTelegram.parseProfitLoss(ByteUtil.readString(response.rawData));
                } else {
                    loss = ParserTelegram.parseProfitLoss(ByteUtil.readString(response.rawData));
                    percentData = ParserTelegram.parseProfitLoss(ByteUtil.readString(response.rawData));
                }
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                msg.obj = loss;
                uiHandler.sendMessage(msg);
            } else {
                // A failure here clears the cache for the current percentMode, so the next tab or
                // picker action requests again instead of reusing stale data.
                if (percentMode == 0) {
                    amountData = null;
                } else {
                    percentData = null;
                }
                ToastUtil.show(activity, response.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            // On timeout the caches are left as they are and a null-object render is posted.
            ToastUtil.show(activity, config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Whenever the quarter picker closes, restores the three headers and the arrow to their
     * resting look. This undoes the highlight set by whichever header opened it.
     */
    PopupWindow.OnDismissListener unitDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
            q1Text.setBackgroundColor(panelBgColor);
            q2Text.setBackgroundColor(panelBgColor);
            qListLayout.setBackgroundColor(panelBgColor);
            qListText.setBackgroundColor(panelBgColor);
            q1Text.setTextColor(normalTextColor);
            q2Text.setTextColor(normalTextColor);
            qListText.setTextColor(normalTextColor);
        }
    };
    /**
     * Receives the picker's three positions in slot order, so indexes needs at least three
     * entries. It persists each position, restores the header look, and then redraws from the
     * cache for the current percentMode or, when that cache is empty, requests again by login
     * state.
     */
    IndexSelectListener quarterPickListener = new IndexSelectListener() {
        @Override
        public void onIndexSelected(int[] indexes) {
            item1Index = indexes[0];
            item2Index = indexes[1];
            item3Index = indexes[2];
            saveInt(logTag + "item1Index", item1Index);
            saveInt(logTag + "item2Index", item2Index);
            saveInt(logTag + "item3Index", item3Index);
            arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
            q1Text.setBackgroundColor(panelBgColor);
            q2Text.setBackgroundColor(panelBgColor);
            qListLayout.setBackgroundColor(panelBgColor);
            qListText.setBackgroundColor(panelBgColor);
            q1Text.setTextColor(normalTextColor);
            q2Text.setTextColor(normalTextColor);
            qListText.setTextColor(normalTextColor);
            Message msg = uiHandler.obtainMessage();
            if (percentMode == 0 && amountData != null) {
                msg.obj = amountData;
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else if (percentMode == 1 && percentData != null) {
                msg.obj = percentData;
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                if (AppConfig.isLoggedIn()) {
                    requestData();
                } else {
                    requestCashFlow();
                }
            }
        }
    };

    /**
     * Returns false for an empty list so callers leave the headers alone. Any position at or past
     * the end resets to its default capped at the last position, then is saved. Example: size 2
     * with positions 0, 3, 2 gives 0, 1, 1; size 1 gives 0, 0, 0. Negative positions are left
     * unchanged.
     */
    private boolean clampItemIndexes(ArrayList<NativeProfitLossItem> items) {
        if (items.size() == 0) {
            return false;
        }
        if (items.size() <= item1Index) {
            item1Index = Math.min(0, items.size() - 1);
            saveInt(logTag + "item1Index", item1Index);
        }
        if (items.size() <= item2Index) {
            item2Index = Math.min(1, items.size() - 1);
            saveInt(logTag + "item2Index", item2Index);
        }
        if (items.size() <= item3Index) {
            item3Index = Math.min(2, items.size() - 1);
            saveInt(logTag + "item3Index", item3Index);
        }
        return true;
    }


    /**
     * Request used when not logged in. Parameters built by buildParams for "SpNewCashFlow" go out
     * through sendToServer with tag "S" and are answered by percentListener. A negative return
     * means the send failed, and the matching error text is shown; the progress dialog is not
     * touched here.
     */
    private void requestCashFlow() {
        String params = RequestBuilder.getInstance().buildParams("SpNewCashFlow", stockId);
        int res = PublishTelegram.getInstance().sendToServer("S", params, percentListener);
        if (res < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, res));
        }
    }


    @Override
    public void setStockItem(STKItem item) {
        super.setStockItem(item);
        if (debugEnabled) Log.d(logTag, "setSTKItem");

        String stkID = item.code;


        if (stkID != null) {
            this.stockId = stkID;
        } else {
            this.stockId = "";
        }
        this.amountData = null;
        this.percentData = null;
    }



    /**
     * Returns ArrayList.clone, a shallow copy, of the list chosen by unitTab and functionIndex:
     * pic_unit_q or pic_total on the chart tab, list_unit_q or list_total on the table tab. Items
     * stay shared with data; only the list object is new, so the adapter can reorder it freely.
     */
    public ArrayList<NativeProfitLossItem> getDisplayItems(NativeProfitLoss data) {
        if (unitTab && functionIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
        }
        if (unitTab && functionIndex == 1) {
            return (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
        }
        if (!unitTab && functionIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) data.list_unit_q.clone();
        }
        return (ArrayList<NativeProfitLossItem>) data.list_total.clone();
    }



    @Override
    public void resetToDefaults() {
        super.resetToDefaults();
        this.percentMode = 0;
        saveInt(logTag + "changeSubjectPercent", percentMode);
        seasonIndex = loadInt("commonFourSeasonTimeIndex", 0, 4);
        if (unitTab) {
            incomeButton.performClick();
        } else {
            yearButton.performClick();
        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            stockId = args.getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }
        showChart = loadBoolean(logTag + "isShowChart", defaultShowChart);
        unitTab = loadBoolean(logTag + "upTabIndex", defaultUnitTab);
        functionIndex = loadInt(logTag + "selectFunctionItemIndex", minFunctionIndex, maxFunctionIndex);
        percentMode = loadInt(logTag + "changeSubjectPercent", minPercentMode, maxPercentMode);
        seasonIndex = loadInt("commonFourSeasonTimeIndex", 0, 4);
        item1Index = loadInt(logTag + "item1Index", 0);
        item2Index = loadInt(logTag + "item2Index", 1);
        item3Index = loadInt(logTag + "item3Index", 2);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);
        itemWidth = (int) DisplayUtil.screenWidth(activity) / 5;
        percentSubjects = properties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
        cashFlowItems = properties.getProperty("STOCK_CASH_FLOW_PIC", "").split(",");
        rootView = inflater.inflate(LayoutIds.native_case_flow_list_layout, container, false);
        rootView.setBackgroundColor(0xff111416);

        // A third of the screen width left after a 30dp strip and 10px. At 1080px wide, with
        // dp(activity, 30) giving 90px, that is (1080 - 90 - 10) / 3 = 326px. The selector and
        // both tab buttons use it.
        int halfWidth = (int) (DisplayUtil.screenWidth(activity) - DisplayUtil.dp(activity, 30) - 10.0F) / 3;
        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) DisplayUtil.dp(activity, 30);
        selectorText = (TextView) rootView.findViewById(IdRes.spinner_item_text);
        selectorText.getLayoutParams().width = halfWidth;
        selectorText.setBackgroundColor(0xff2c3235);
        selectorText.setTextColor(selectedTextColor);
        selectorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        // Opens the function popup and switches the selector to the close arrow and blue text; the
        // dismiss listener below restores both.
        selectorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemPopup.show();
                selectorText.setCompoundDrawables(null, null, closeDrawable, null);
                selectorText.setTextColor(0xff0c8bcf);
            }
        });
        openDrawable = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
        openDrawable.setBounds(0, 0, (int) DisplayUtil.dp(activity, 15), (int) DisplayUtil.dp(activity, 12));
        closeDrawable = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
        closeDrawable.setBounds(0, 0, (int) DisplayUtil.dp(activity, 15), (int) DisplayUtil.dp(activity, 12));

        itemPopup = new ListPopupWindow(activity);
        // The function popup is half the screen wide and modal, so a tap outside dismisses it
        // before reaching the views behind.
        itemPopup.setWidth((int) DisplayUtil.screenWidth(activity) * 1 / 2);
        itemPopup.setModal(true);
        itemPopup.setAnchorView(selectorText);
        itemPopup.setHorizontalOffset((int) DisplayUtil.dp(activity, 12));

        profitLossItems = properties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
        selectorText.setText(profitLossItems[functionIndex]);
        selectorText.setCompoundDrawables(null, null, openDrawable, null);
        selectorText.setHeight((int) (DisplayUtil.dp(activity, 14) * 4.7));
        itemPopup.setAdapter(new ProfitLossItemAdapter(profitLossItems, true));
        itemPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectorText.setCompoundDrawables(null, null, openDrawable, null);
                selectorText.setTextColor(selectedTextColor);
            }
        });
        qItemLayout = (LinearLayout) rootView.findViewById(IdRes.quarter_item);

        incomeButton = (DratetoButton) rootView.findViewById(IdRes.the_income);
        yearButton = (DratetoButton) rootView.findViewById(IdRes.the_year);
        incomeButton.setText("走勢圖");
        incomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));

        incomeButton.getLayoutParams().width = halfWidth;
        incomeButton.setTextColor(selectedTextColor);
        incomeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
        // Chart tab: restyles both buttons, shows the chart switch, resets percentMode and the
        // selection, attaches chartAdapter and loads the chart row names. Since percentMode was
        // just set to 0, only the amountData branch or a new request can follow.
        incomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incomeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                incomeButton.setTextColor(selectedTextColor);
                yearButton.setTextColor(normalTextColor);
                yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

                chartSwitchLayout.setVisibility(View.VISIBLE);
                percentMode = 0;
                saveInt(logTag + "changeSubjectPercent", percentMode);
                scrollIndex = 0;
                unitTab = true;
                listView.setAdapter(chartAdapter);
                saveBoolean(logTag + "upTabIndex", unitTab);
                selectedIndex = -1;
                cashFlowItems = stockConfig.getProperty("STOCK_CASH_FLOW_PIC", "").split(",");
                Message msg = uiHandler.obtainMessage();
                if (percentMode == 0 && amountData != null) {
                    msg.obj = amountData;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                } else if (percentMode == 1 && percentData != null) {
                    msg.obj = percentData;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                } else {
                    if (AppConfig.isLoggedIn()) {
                        requestData();
                    } else {
                        requestCashFlow();
                    }
                }
            }
        });

        yearButton.setText("資料表");
        yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        yearButton.setTextColor(normalTextColor);

        yearButton.getLayoutParams().width = halfWidth;
        yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        // Table tab: mirrors the chart-tab click with listAdapter and the list row names. The
        // chart switch becomes INVISIBLE, so it keeps its space in the row.
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                yearButton.setTextColor(selectedTextColor);
                incomeButton.setTextColor(normalTextColor);
                incomeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

                chartSwitchLayout.setVisibility(View.INVISIBLE);
                percentMode = 0;
                saveInt(logTag + "changeSubjectPercent", percentMode);
                scrollIndex = 0;
                unitTab = false;
                listView.setAdapter(listAdapter);
                saveBoolean(logTag + "upTabIndex", unitTab);
                selectedIndex = -1;
                cashFlowItems = stockConfig.getProperty("STOCK_CASH_FLOW_LIST", "").split(",");
                Message msg = uiHandler.obtainMessage();
                if (percentMode == 0 && amountData != null) {
                    msg.obj = amountData;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                } else if (percentMode == 1 && percentData != null) {
                    msg.obj = percentData;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                } else {
                    if (AppConfig.isLoggedIn()) {
                        requestData();
                    } else {
                        requestCashFlow();
                    }
                }
            }
        });

        DratetoButton theAll = (DratetoButton) rootView.findViewById(IdRes.the_all);
        theAll.getLayoutParams().width = (int) DisplayUtil.dp(activity, 30);
        theAll.getLayoutParams().height = (int) DisplayUtil.dp(activity, 30);
        theAll.setText(getConfig(activity).getProperty("BTN_ALL"));
        theAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        theAll.setTextColor(normalTextColor);
        theAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the stock's full report popup and keeps it in popupWindow.
                popupWindow = StockPopup.showFinancialReportSimple(activity, stockId, "Stockinfo_financial_cashflow_sheet");
            }
        });

        chartSwitchLayout = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        chartSwitchLayout.getLayoutParams().width = (int) DisplayUtil.dp(activity, 30);
        chartSwitchLayout.getLayoutParams().height = (int) DisplayUtil.dp(activity, 30);
        chartSwitchLayout.setBackgroundColor(0xff2c3235);
        chartSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        chartSwitchIcon.getLayoutParams().width = (int) DisplayUtil.dp(activity, 16);
        chartSwitchIcon.getLayoutParams().height = (int) DisplayUtil.dp(activity, 12);

        if (showChart) {
            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
        } else {
            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
        }
        chartSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips and persists showChart, swaps the icon, then posts message 1 to show or
                // hide the chart area.
                showChart = !showChart;
                saveBoolean(logTag + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
                        } else {
                            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
                        }
                        uiHandler.sendEmptyMessage(1);
                    }
                });

            }
        });
        // Styles the buttons for the restored tab without replaying the click, so no data is
        // loaded or requested here.
        if (unitTab) {
            incomeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            incomeButton.setTextColor(selectedTextColor);
            yearButton.setTextColor(normalTextColor);
            yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
            chartSwitchLayout.setVisibility(View.VISIBLE);
        } else {
            yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            yearButton.setTextColor(selectedTextColor);
            incomeButton.setTextColor(normalTextColor);
            incomeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
            chartSwitchLayout.setVisibility(View.INVISIBLE);
        }

        listContainer = (LinearLayout) rootView.findViewById(IdRes.list_item);
        arrowIcon = (View) rootView.findViewById(IdRes.icon_arrow);
        arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);

        arrowIcon.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18) / 2;
        arrowIcon.getLayoutParams().width = (int) DisplayUtil.dp(activity, 18) / 2;
        LinearLayout list_item = (LinearLayout) rootView.findViewById(IdRes.list_item);
        list_item.setBackgroundColor(0xff090a0b);
        subjectText = (TextView) rootView.findViewById(IdRes.item_subject);
        subjectText.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        subjectText.setTextColor(subtitleColor);
        q1Text = (TextView) rootView.findViewById(IdRes.item_q1);
        q1Text.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        q1Text.setText("--");
        q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));
        q1Text.setTextColor(subtitleColor);
        q2Text = (TextView) rootView.findViewById(IdRes.item_q2);
        q2Text.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        q2Text.setText("--");
        q2Text.setTextColor(subtitleColor);
        q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));
        qListLayout = (LinearLayout) rootView.findViewById(IdRes.item_q_list_layout);
        qListText = (TextView) rootView.findViewById(IdRes.item_q_list);
        qListText.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        qListText.setText("--");
        qListText.setTextColor(subtitleColor);
        qListText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));
        // Each header opens the quarter picker for its own slot (q1Text 0, q2Text 1, qListText 2).
        // It passes the three current positions and the amountData list matching unitTab and
        // functionIndex. Nothing happens until amountData is loaded, whatever percentMode is.
        qListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountData == null) {
                    return;
                }
                int[] displayItems = new int[]{item1Index, item2Index, item3Index};
                if (unitTab && functionIndex == 0) {
                    popupWindow = StockPopup.showProfitLossPopup(activity,
                            loadingIndicator, function, amountData.pic_unit_q, displayItems, 2, quarterPickListener);
                } else if (unitTab && functionIndex == 1) {
                    popupWindow = StockPopup.showProfitLossPopup(activity,
                            loadingIndicator, function, amountData.pic_total, displayItems, 2, quarterPickListener);
                } else if (!unitTab && functionIndex == 0) {
                    popupWindow = StockPopup.showProfitLossPopup(activity,
                            loadingIndicator, function, amountData.list_unit_q, displayItems, 2, quarterPickListener);
                } else {
                    popupWindow = StockPopup.showProfitLossPopup(activity,
                            loadingIndicator, function, amountData.list_total, displayItems, 2, quarterPickListener);
                }
                // showProfitLossPopup can return null. The highlight and dismiss listener are
                // applied only when a popup was shown, so the look always has a matching restore.
                if (popupWindow != null) {
                    popupWindow.setOnDismissListener(unitDismissListener);
                    qListLayout.setBackgroundColor(0xff0c8bcf);
                    qListText.setBackgroundColor(0xff0c8bcf);
                    qListText.setTextColor(selectedTextColor);
                    arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
                }
            }
        });


        q1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountData == null) {
                    return;
                }
                int[] displayItems = new int[]{item1Index, item2Index, item3Index};
                if (unitTab && functionIndex == 0) {
                    popupWindow = StockPopup.showProfitLossPopup(activity,
                            loadingIndicator, function, amountData.pic_unit_q, displayItems, 0, quarterPickListener);
                } else if (unitTab && functionIndex == 1) {
                    popupWindow = StockPopup.showProfitLossPopup(activity,
                            loadingIndicator, function, amountData.pic_total, displayItems, 0, quarterPickListener);
                } else if (!unitTab && functionIndex == 0) {
                    popupWindow = StockPopup.showProfitLossPopup(activity,
                            loadingIndicator, function, amountData.list_unit_q, displayItems, 0, quarterPickListener);
                } else {
                    popupWindow = StockPopup.showProfitLossPopup(activity,
                            loadingIndicator, function, amountData.list_total, displayItems, 0, quarterPickListener);
                }
                if (popupWindow != null) {
                    popupWindow.setOnDismissListener(unitDismissListener);
                    q1Text.setBackgroundColor(0xff0c8bcf);
                    q1Text.setTextColor(selectedTextColor);
                    arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
                }

            }
        });

        q2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountData == null) {
                    return;
                }
                int[] displayItems = new int[]{item1Index, item2Index, item3Index};
                if (unitTab && functionIndex == 0) {
                    popupWindow = StockPopup.showProfitLossPopup(activity,
                            loadingIndicator, function, amountData.pic_unit_q, displayItems, 1, quarterPickListener);
                } else if (unitTab && functionIndex == 1) {
                    popupWindow = StockPopup.showProfitLossPopup(activity,
                            loadingIndicator, function, amountData.pic_total, displayItems, 1, quarterPickListener);
                } else if (!unitTab && functionIndex == 0) {
                    popupWindow = StockPopup.showProfitLossPopup(activity,
                            loadingIndicator, function, amountData.list_unit_q, displayItems, 1, quarterPickListener);
                } else {
                    popupWindow = StockPopup.showProfitLossPopup(activity,
                            loadingIndicator, function, amountData.list_total, displayItems, 1, quarterPickListener);
                }
                if (popupWindow != null) {
                    popupWindow.setOnDismissListener(unitDismissListener);
                    q2Text.setBackgroundColor(0xff0c8bcf);
                    q2Text.setTextColor(selectedTextColor);
                    arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
                }
            }
        });
        // Resting header backgrounds, the same color unitDismissListener restores.
        q1Text.setBackgroundColor(panelBgColor);
        q2Text.setBackgroundColor(panelBgColor);
        qListLayout.setBackgroundColor(panelBgColor);
        qListText.setBackgroundColor(panelBgColor);

        seasonLayout = (LinearLayout) rootView.findViewById(IdRes.four_season_title_layout);
        seasonLayout.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        seasonSelectLayout = (RelativeLayout) rootView.findViewById(IdRes.season_title_layout);
        seasonText = (TextView) rootView.findViewById(IdRes.season_title);
        seasonArrow = (View) rootView.findViewById(IdRes.four_season_time_arrow_icon);
        seasonArrow.setBackgroundResource(DrawableIds.b_btn_more_small_n);

        seasonArrow.getLayoutParams().height = (int) DisplayUtil.dp(activity, 8);
        seasonArrow.getLayoutParams().width = (int) DisplayUtil.dp(activity, 8);
        // Opens the season popup with the pressed arrow; the popup's dismiss listener sets the
        // arrow back.
        seasonSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seasonPopup.show();
                seasonArrow.setBackgroundResource(DrawableIds.b_btn_more_small_p);
            }
        });
        contentTitleLayout = (LinearLayout) rootView.findViewById(IdRes.season_content_title_layout);
        contentTitle1 = (TextView) rootView.findViewById(IdRes.season_content_title1);
        // Legend titles: the first uses a fixed blue and the other three use lineColors[1] to
        // lineColors[3]. getWidth is read before layout here, so it may still be 0.
        DisplayUtil.setTitleStyle(contentTitle1, "淨現金流", contentTitle1.getWidth(), DisplayUtil.dp(activity, 12), 0xff0c8bcf);
        contentTitle2 = (TextView) rootView.findViewById(IdRes.season_content_title2);
        DisplayUtil.setTitleStyle(contentTitle2, "營業活動", contentTitle2.getWidth(), DisplayUtil.dp(activity, 12), lineColors[1]);
        contentTitle3 = (TextView) rootView.findViewById(IdRes.season_content_title3);
        DisplayUtil.setTitleStyle(contentTitle3, "投資活動", contentTitle3.getWidth(), DisplayUtil.dp(activity, 12), lineColors[2]);
        contentTitle4 = (TextView) rootView.findViewById(IdRes.season_content_title4);
        DisplayUtil.setTitleStyle(contentTitle4, "融資活動", contentTitle4.getWidth(), DisplayUtil.dp(activity, 12), lineColors[3]);


        // The view starts in the chart-tab layout; message 0 switches sections according to
        // unitTab.
        seasonLayout.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
        seasonItems = properties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
        seasonPopup = new ListPopupWindow(activity);
        seasonPopup.setWidth((int) DisplayUtil.screenWidth(activity) * 1 / 4);
        seasonPopup.setModal(true);
        seasonPopup.setAnchorView(seasonText);
        seasonPopup.setHorizontalOffset((int) DisplayUtil.dp(activity, 12));
        seasonPopup.setAdapter(new SeasonItemAdapter(seasonItems, false));
        seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                seasonArrow.setBackgroundResource(DrawableIds.b_btn_more_small_n);
            }
        });

        subjectText.setText(percentSubjects[0]);
        subjectText.setCompoundDrawables(null, null, null, null);
        subjectText.setCompoundDrawablePadding((int) DisplayUtil.dp(activity, 5));

        trendLayout = (LinearLayout) rootView.findViewById(IdRes.trend_layout);

        // Chart area height is a third of the screen height minus two 14dp margins. At 2400px and
        // density 3 that is 800 - 42 * 2 = 716px.
        trendLayout.getLayoutParams().height = (int) DisplayUtil.screenHeight(activity) / 3 - (int) DisplayUtil.dp(activity, 14) * 2;
        trendChart = new TrendChartView(activity);
        trendChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (debugEnabled) Log.d(logTag, "layout onTouch");
                // getTouchedItem returns -1 when no item is hit. A hit stores its position and
                // posts message 2, and the event is always passed on to the chart's own
                // onTouchEvent.
                int touchIndex = trendChart.getTouchedItem(event);
                if (touchIndex != -1) {
                    selectedIndex = touchIndex;
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 2;
                    uiHandler.sendMessage(msg);
                }
                return trendChart.onTouchEvent(event);
            }
        });
        trendLayout.addView(trendChart);

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        listAdapter = new CashFlowListAdapter();

        chartAdapter = new BalanceSheetAdapter(activity, trendChart);
        // A bar picked in chartAdapter highlights the same item on the chart and in the shared
        // selection, then refreshes the adapter's rows.
        chartAdapter.setBarSelectListener(new BalanceSheetAdapter.BarSelectListener() {
            @Override
            public void onBarSelected(int index) {
                trendChart.setSelectBarItem(index);

                trendChart.invalidate();
                selectedIndex = index;
                chartAdapter.notifyDataSetChanged();
            }
        });
        // The table adapter starts attached; message 0 and the tab buttons swap adapters as the
        // tab changes.
        listView.setAdapter(listAdapter);
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(this.config.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        return rootView;
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued messages so none reaches views after they are torn down.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Table adapter: one row per value of the quarter at item1Index, with three columns for the
     * quarters at item1Index, item2Index and item3Index. It reads the fragment's unitTab,
     * functionIndex, percentMode and selectedIndex directly rather than copies.
     */
    private class CashFlowListAdapter extends BaseAdapter {

        private ArrayList<NativeProfitLossItem> displayItems;
        private NativeProfitLoss data;
        private int columnWidth;
        private int textSize;
        private String percentSuffix;
        private final int textColorValue = 0xffe1e1e1;
        private final int bgColor = 0xff111416;
        private final int selectedBgColor = 0xff283337;

        /**
         * Sizes are recomputed on each call. The list is chosen as in getDisplayItems, and the
         * suffix follows percentMode at call time, so setData must run after those fields change.
         */
        public void setData(NativeProfitLoss data) {
            this.data = data;
            textSize = (int) DisplayUtil.dp(activity, 14);
            columnWidth = (int) (DisplayUtil.screenWidth(activity) / 4f);
            if (unitTab && functionIndex == 0) {
                displayItems = (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
            } else if (unitTab && functionIndex == 1) {
                displayItems = (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
            } else if (!unitTab && functionIndex == 0) {
                displayItems = (ArrayList<NativeProfitLossItem>) data.list_unit_q.clone();
            } else {
                displayItems = (ArrayList<NativeProfitLossItem>) data.list_total.clone();
            }

            if (percentMode == 0) {
                percentSuffix = "";
            } else {
                percentSuffix = "%";
            }
        }

        @Override
        public int getCount() {
            // The row count is the length of the data array of the first selected quarter; an
            // empty or missing list, or a null item, gives 0 rows.
            if (displayItems == null || displayItems.size() == 0 || displayItems.get(item1Index) == null) {
                return 0;
            } else {
                return displayItems.get(item1Index).data.length;
            }
        }

        @Override
        public Object getItem(int position) {
            return displayItems.get(item1Index).data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.native_cashflowlist_item, parent, false);
                holder.subjectView = (TextView) convertView.findViewById(IdRes.item_subject);
                holder.q1View = (TextView) convertView.findViewById(IdRes.item_q1);
                holder.q2View = (TextView) convertView.findViewById(IdRes.item_q2);
                holder.q3View = (TextView) convertView.findViewById(IdRes.item_q3);

                // Row height is fixed when the row view is first inflated: 48dp on the table tab,
                // 32dp on the chart tab. Recycled rows keep their height.
                if (!unitTab) {
                    convertView.getLayoutParams().height = (int) DisplayUtil.dp(activity, 48);
                } else {
                    convertView.getLayoutParams().height = (int) DisplayUtil.dp(activity, 32);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every bind sets the background, because recycled rows would otherwise keep an
            // earlier highlight.
            if (selectedIndex != -1 && position == selectedIndex) {
                convertView.setBackgroundColor(selectedBgColor);
            } else {
                convertView.setBackgroundColor(bgColor);
            }
            // Row names come from cashFlowItems by position; past its end the subject keeps
            // whatever text the recycled view had.
            if (!unitTab) {
                if (position < cashFlowItems.length) {
                    holder.subjectView.setText(cashFlowItems[position]);
                }
                holder.subjectView.setTextColor(textColorValue);
            } else {
                String circle = activity.getResources().getString(StringIds.Circle) + " ";
                if (position < cashFlowItems.length) {
                    holder.subjectView.setText(circle + cashFlowItems[position]);
                }
                // On the chart tab the subject gets a circle prefix and takes
                // lineColors[position], so rows there need positions below four.
                holder.subjectView.setTextColor(lineColors[position]);
            }
            holder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Each column prints data[position] of its quarter plus the suffix, or "--" for a null
            // quarter. With amounts and a value of 120 this shows "120"; in percent mode it shows
            // "120%".
            if (displayItems != null && displayItems.get(item1Index) != null) {
                holder.q1View.setText(displayItems.get(item1Index).data[position] + percentSuffix);
            } else {
                holder.q1View.setText("--");
            }
            holder.q1View.setTextColor(textColorValue);

            holder.q1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (displayItems != null && displayItems.get(item2Index) != null) {
                holder.q2View.setText(displayItems.get(item2Index).data[position] + percentSuffix);
            } else {
                holder.q2View.setText("--");
            }
            holder.q2View.setTextColor(textColorValue);

            holder.q2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (displayItems != null && displayItems.get(item3Index) != null) {
                holder.q3View.setText(displayItems.get(item3Index).data[position] + percentSuffix);
            } else {
                holder.q3View.setText("--");
            }
            holder.q3View.setTextColor(textColorValue);

            holder.q3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.subjectView.invalidate();
            holder.q1View.invalidate();
            holder.q2View.invalidate();
            holder.q3View.invalidate();
            // A row tap selects the matching chart line, stores the shared selection and refreshes
            // all rows, so the previously highlighted row loses its color.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holderInfo = (ViewHolder) v.getTag();
                    trendChart.setSelectLineIndex(position);
                    trendChart.invalidate();
                    selectedIndex = position;
                    v.setBackgroundColor(selectedBgColor);
                    listAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {

            TextView subjectView;

            TextView q1View;
            TextView q2View;
            TextView q3View;
        }
    }


    /**
     * Drives the function popup. Choosing a different entry changes functionIndex, persists it and
     * redraws from the cache.
     */
    private class ProfitLossItemAdapter extends BaseAdapter {
        String[] items;
        boolean selectable;
        String prefix = "";
        /**
         * Its own highlight position, kept apart from the fragment's selectedIndex, which the
         * click handler reaches as CashFlowListFragment.this.selectedIndex.
         */
        int selectedIndex;

        public ProfitLossItemAdapter(String[] items, boolean selectable) {
            this.items = items;
            this.selectable = selectable;
            this.selectedIndex = functionIndex;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
            }
            TextView item = (TextView) convertView.findViewById(IdRes.textview_item);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));
            item.setText(prefix + items[position]);
            if (position == selectedIndex) {
                item.setBackgroundColor(0xff0c8bce);
            } else {
                item.setBackgroundColor(0xff2d3236);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the entry already chosen does nothing, and the popup then stays
                    // open.
                    if (selectedIndex != position) {
                        selectedIndex = position;

                        functionIndex = position;
                        saveInt(logTag + "selectFunctionItemIndex", functionIndex);
                        Message msg = uiHandler.obtainMessage();
                        // The cache for the current mode is posted as it is. When it is null,
                        // message 0 shows the no-data state rather than requesting.
                        if (percentMode == 0) {
                            msg.obj = amountData;
                        } else {
                            msg.obj = percentData;
                        }
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                        scrollIndex = 0;
                        // Clears the shared selection and the chart's line highlight, since
                        // positions in the old list do not match the new one.
                        CashFlowListFragment.this.selectedIndex = -1;
                        trendChart.setSelectLineIndex(CashFlowListFragment.this.selectedIndex);
                        selectorText.setText(profitLossItems[selectedIndex]);
                        itemPopup.dismiss();
                    }
                }
            });

            return convertView;
        }

    }


    /**
     * Drives the season popup; the selectable argument is accepted but not stored.
     */
    private class SeasonItemAdapter extends BaseAdapter {
        String[] items;

        public SeasonItemAdapter(String[] items, boolean selectable) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
            }
            TextView item = (TextView) convertView.findViewById(IdRes.textview_item);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));
            item.setText(items[position]);
            // The highlight follows the fragment's seasonIndex, so it stays correct when reopened
            // after a change.
            if (position == seasonIndex) {
                item.setBackgroundColor(0xff0c8bce);
            } else {
                item.setBackgroundColor(0xff2d3236);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new season is persisted under the shared key, clears the selection and
                    // triggers a redraw from the cache for the current percentMode.
                    if (seasonIndex != position) {
                        seasonIndex = position;
                        saveInt("commonFourSeasonTimeIndex", seasonIndex);
                        selectedIndex = -1;

                        Message msg = uiHandler.obtainMessage();
                        if (percentMode == 0) {
                            msg.obj = amountData;
                        } else {
                            msg.obj = percentData;
                        }
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                    }
                    // The popup closes on any tap, including the already-selected entry.
                    seasonPopup.dismiss();
                }
            });
            return convertView;
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves stockId so onCreate can restore it from savedInstanceState when the fragment is
        // recreated.
        outState.putString("stkID", stockId);
    }


    @Override
    protected void requestData() {
        String stockData = RequestBuilder.getInstance().buildQuery("SpNewCashFlow", stockId);
        int res = PublishTelegram.getInstance().send(stockData, amountListener);
        if (res < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, res));
            loadingIndicator.dismissProgressDialog();
        }
    }

}
