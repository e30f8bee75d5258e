/*
 * Shows a stock's operating-capacity figures in three tabs, each as a trend chart plus a list, all
 * drawn from one NativeBalanceSheet fetched for stockId. The tab buttons, the unit popup, the
 * season popup and the three column pickers each change a selection field (tabIndex, unitIndex,
 * seasonIndex or the column indexes). Each then either posts message 0 to uiHandler with the
 * cached balanceSheet, or starts a request whose callback parses the reply and posts message 0.
 * uiHandler does the rendering on its looper: it picks one of six series by tabIndex and unitIndex
 * and feeds TrendChartView and BalanceSheetAdapter; it also handles the chart/list toggle and the
 * chart-to-list selection sync. onCreate loads the saved tab, chart flag, season and column
 * choices before onCreateView builds and styles the views; message 0 touches those views, so
 * onDestroyView clears pending messages.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.BalanceSheetAdapter;
import app.listener.IndexSelectListener;
import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import app.ui.StockPopup;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;
import app.view.chart.TrendChartView;

import com.drateto.function.R;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class OperatingCapacityFragment extends BaseStockFragment {
    /**
     * Packed ARGB colors written as signed ints. This one marks unselected tab buttons and column
     * headers, and dismissListener and itemSelectListener restore it.
     */
    private final int normalTextColor = -6050126;
    private final int selectedTextColor = -1973791;
    private final int subtleTextColor = -8946047;
    /**
     * Besides tagging logs, TAG prefixes the preference keys for the tab, the chart flag and the
     * three column choices, so renaming it loses those stored values; the season key
     * "commonFourSeasonTimeIndex" is written without the prefix.
     */
    private static String TAG = "NativeOperatingCapacityList";
    /**
     * Gates the Log.d calls; with it false, neither the raw telegram content nor touch traces are
     * logged.
     */
    private static boolean DEBUG = false;
    private View rootView;
    private LinearLayout listLayout;
    private LinearLayout contentLayout;
    private TextView itemSubject;
    private TextView itemQ1;
    private TextView itemQ2;
    private LinearLayout itemQListLayout;
    private TextView itemQList;
    private View iconArrow;
    private DratetoButton incomeButton;
    private DratetoButton yearButton;
    private DratetoButton cashButton;
    private TextView spinnerText;
    private Drawable openDrawable;
    private Drawable closeDrawable;
    private ListPopupWindow spinnerPopup;
    private RelativeLayout iconBackground;
    private ImageView switchIcon;
    /**
     * The three column indexes pick which items of the current series fill the three value columns
     * in DetailAdapter. They start at 0, 1 and 2, and onCreate reloads saved values.
     */
    private int column1Index = 0;
    private int column2Index = 1;
    private int column3Index = 2;
    /**
     * Read from a key shared with other screens. It is handed to BalanceSheetAdapter on every
     * display and marks the highlighted row in SeasonAdapter.
     */
    protected int seasonIndex = 0;
    private LinearLayout quarterItemLayout;
    private ListView listView;
    private BalanceSheetAdapter balanceSheetAdapter;
    private DetailAdapter detailAdapter;
    private PopupWindow dialog;
    private LinearLayout trendLayout;
    private TrendChartView trendChart;
    /**
     * Unit labels from the STOCK_OPERATING_CAPACITY_ITEM property split on commas; unitIndex
     * indexes this array, and the unit popup lists exactly these entries.
     */
    private String[] capacityItems;
    private int tabOffset = 0;
    /**
     * 0 selects the per-quarter series and 1 the total series in getSheetItems, message 0 and
     * DetailAdapter. It starts at 0, is changed only by the unit popup and is not persisted.
     */
    private int unitIndex;
    //細項
    private LinearLayout seasonTitleBar;
    private RelativeLayout seasonTitleLayout;
    private TextView seasonTitle;
    private View seasonArrow;
    private ListPopupWindow seasonPopup;
    private LinearLayout seasonContentLayout;
    private TextView seasonContentTitle1;
    private TextView seasonContentTitle2;
    private TextView seasonContentTitle3;
    private TextView seasonContentTitle4;
    private TextView seasonContentTitle5;
    private String[] seasonItems;
    private int columnWidth = 0;
    private String[] percentSubjects;
    /**
     * When true, the trend layout is hidden, in onCreateView and in message 1, and the switch icon
     * shows the list glyph; the value is persisted under TAG + "isShowChart".
     */
    private boolean showChart = false;
    private boolean defaultShowChart = false;
    /**
     * Row labels for DetailAdapter, read by row position. Each tab click reloads them from its own
     * property key.
     */
    private String[] growNames;
    private int tabIndex = 0;
    private int defaultTabIndex = 0;
    /**
     * Cache of the last parsed reply. It stays null until a reply arrives, and setStockItem and a
     * failed sessionCallback reply reset it. While it is non-null and reloadMode is 0, tab and
     * picker actions redisplay it instead of requesting again.
     */
    private NativeBalanceSheet balanceSheet;
    private String stockId;
    /**
     * Every assignment in the file sets 0, so with a sheet cached the display branch is taken in
     * the tab and picker handlers.
     */
    private int reloadMode;
    /**
     * Upper bound passed when the saved tab index is loaded in onCreate.
     */
    private int maxTabIndex = 2;
    /**
     * Index of the highlighted line or row, -1 for none. Chart touches, bar selection and
     * detail-row clicks set it; tab, unit and season changes reset it.
     */
    private int selectedLineIndex = -1;
    /**
     * Only its length, 4, is read: in DetailAdapter a row at position 4 or later does not move the
     * chart's line selection.
     */
    private int[] lineColors = {0xFFFFAF00, 0xFF0C8BCF, 0xFFE44736, 0xFFA2BB00};
    /**
     * One color row per tab, with 5, 4 and 2 entries to match the legend titles set in
     * updateSeasonTitles. DetailAdapter indexes a row by list position, so there must be no more
     * detail rows than colors in the current row.
     */
    private int[][] lineColorsByTab = {
            {0xFFFFAF00, 0xFFA9C413, 0xFFE64D3E, 0xFF7A50A4, 0xFF0C8BCF},
            {0xFFFFAF00, 0xFF0C8BCF, 0xFFE64D3E, 0xFFA9C413},
            {0xFFFFAF00, 0xFF0C8BCF}};
    /**
     * These three constants equal the tabIndex values 0, 1 and 2, and are also passed to
     * TrendChartView.setData as the chart's mode.
     */
    private final int tabIndexIncome = 0;
    private final int tabIndexYear = 1;
    private final int tabIndexCash = 2;
    private int selectedQuarterIndex;
    /**
     * Returns the column header row to its unselected look when a column picker closes. It is
     * attached only when StockPopup returns a popup.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            iconArrow.setBackgroundResource(R.drawable.b_btn_more_small_n);
            itemQ1.setBackgroundColor(0xFF182125);
            itemQ2.setBackgroundColor(0xFF182125);
            itemQListLayout.setBackgroundColor(0xFF182125);
            itemQList.setBackgroundColor(0xFF182125);
            itemQ1.setTextColor(normalTextColor);
            itemQ2.setTextColor(normalTextColor);
            itemQList.setTextColor(normalTextColor);
        }
    };
    /**
     * Receives the three column indexes chosen in a picker, so indexArray must hold at least three
     * entries. The fields are stored and persisted before the display message is posted, so the
     * redraw reads the new choices.
     */
    IndexSelectListener itemSelectListener = new IndexSelectListener() {
        @Override
        public void onIndexSelected(int[] indexArray) {
            column1Index = indexArray[0];
            column2Index = indexArray[1];
            column3Index = indexArray[2];
            saveIntPreference(TAG + "item1Index", column1Index);
            saveIntPreference(TAG + "item2Index", column2Index);
            saveIntPreference(TAG + "item3Index", column3Index);
            iconArrow.setBackgroundResource(R.drawable.b_btn_more_small_n);
            itemQ1.setBackgroundColor(0xFF182125);
            itemQ2.setBackgroundColor(0xFF182125);
            itemQListLayout.setBackgroundColor(0xFF182125);
            itemQList.setBackgroundColor(0xFF182125);
            itemQ1.setTextColor(normalTextColor);
            itemQ2.setTextColor(normalTextColor);
            itemQList.setTextColor(normalTextColor);
            Message msg = uiHandler.obtainMessage();
            // With a cached sheet the display is refreshed at once. Otherwise a request goes out:
            // the direct path through requestData and requestCallback, or the server path through
            // requestFinancialData and sessionCallback.
            if (reloadMode == 0 && balanceSheet != null) {
                msg.obj = balanceSheet;
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else if (AppConfig.useDirectRequest()) {
                requestData();
            } else {
                requestFinancialData();
            }
        }

    };
    /**
     * Reply handler for requestData. It hides the loading view first on every reply, so both the
     * success and failure branches end with the spinner gone.
     */
    private PacketListener requestCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            loadingView.hide();
            // Success needs resultCode and statusCode of 0 and "000" found in content at an index
            // above 0. indexOf gives -1 when absent and 0 when content starts with it, so content
            // "X000..." passes (index 1) while "000..." does not.
            if ((telegramData.resultCode == 0) && (telegramData.statusCode == 0) && (telegramData.content.indexOf("000")) > 0) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                // The reply is parsed twice into two separate sheets: tempSheet rides in the
                // message while balanceSheet caches the other one. Message 0 draws tab 0 and tab 1
                // per-quarter series from the message object, but the tab 1 total, both tab 2
                // series and the list from the cache.
                NativeBalanceSheet tempSheet = ParserTelegram.parseBalanceSheet(telegramData.content, true);
                balanceSheet = ParserTelegram.parseBalanceSheet(telegramData.content, true);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                message.obj = tempSheet;
                uiHandler.sendMessage(message);

            } else {
                //與後端溝通錯誤
                ToastUtil.show(activity, telegramData.message);
                // With no object attached, display case 0 takes its else branch. That branch hides
                // the content area and shows the no-data text. On this path balanceSheet keeps
                // whatever it held before.
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onClosed() {
            // A closed connection shows the timeout text from messages and posts an empty message
            // 0, which switches the screen to the no-data view.
            ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }
    };
    /**
     * Reply handler for requestFinancialData. It parses the raw bytes turned into a string, not
     * the content field.
     */
    private PacketListener sessionCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            String packResponse = ParserTelegram.parseResultCode(ByteUtil.bytesToString(telegramData.rawData));
            // Unlike requestCallback, the result code is taken from rawData and must equal "000"
            // exactly, rather than merely appear in the text.
            if ((telegramData.resultCode == 0) && (telegramData.statusCode == 0) && packResponse.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                NativeBalanceSheet tempSheet = ParserTelegram.parseBalanceSheet(ByteUtil.bytesToString(telegramData.rawData), true);
                balanceSheet = ParserTelegram.parseBalanceSheet(ByteUtil.bytesToString(telegramData.rawData), true);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                message.obj = tempSheet;
                uiHandler.sendMessage(message);
            } else {
                // Clearing the cache makes the next tab click request again rather than redisplay
                // an older sheet.
                balanceSheet = null;
                ToastUtil.show(activity, telegramData.message);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onClosed() {
            ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Builds the "SpNewFinRatio3" server query for stockId and sends it on channel "S" with
     * sessionCallback. A negative return is an error code, shown as a toast through AlertHelper.
     */
    private void requestFinancialData() {
        String Packet = RequestBuilder.getInstance().buildServerQuery("SpNewFinRatio3", stockId);
        int socketResID = PublishTelegram.getInstance().sendToServer("S", Packet, sessionCallback);
        if (socketResID < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, socketResID));
        }
    }

    // what: 0 顯示資料, 1 切換圖表/列表, 2 圖表點選同步到列表
    private Handler uiHandler = new Handler(new Handler.Callback() {

        // Built with Handler(Callback), so it runs on the looper of the thread that constructed
        // the fragment; the packet callbacks and click handlers hand their rendering work to that
        // looper by posting here.
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // A message without a sheet, or a sheet while the cache is null, shows the
                    // no-data text. The unit and season popups post balanceSheet as is, so before
                    // any reply they land here too.
                    if (msg.obj != null) {
                        NativeBalanceSheet sheet = (NativeBalanceSheet) msg.obj;
                        if (balanceSheet == null) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                            // Re-syncs the unit label and the legend titles with the current tab
                            // before the chart is fed.
                            spinnerText.setText(capacityItems[unitIndex]);
                            updateSeasonTitles();
                            if (tabIndex == 0) {
                                if (unitIndex == 0) {
                                    // On this tab the first unit charts the quarterly pic_unit_q
                                    // series and the second the pic_total series. Only the second
                                    // choice also forces the chart layout visible.
                                    trendChart.setData(sheet.pic_unit_q, lineColorsByTab[tabIndex], tabIndexIncome);
                                    trendChart.postInvalidate();
                                } else {
                                    trendChart.setData(sheet.pic_total, lineColorsByTab[tabIndex], tabIndexIncome);
                                    trendChart.postInvalidate();
                                    trendLayout.setVisibility(View.VISIBLE);
                                }
                                trendChart.setSelectLineIndex(selectedLineIndex);
                            } else if (tabIndex == 1) {
                                if (unitIndex == 0) {
                                    trendChart.setData(sheet.rate_unit_q, lineColorsByTab[tabIndex], tabIndexYear);
                                    trendChart.postInvalidate();
                                    trendLayout.setVisibility(View.VISIBLE);
                                } else {
                                    trendChart.setData(balanceSheet.rate_total, lineColorsByTab[tabIndex], tabIndexYear);
                                    trendChart.postInvalidate();
                                    trendLayout.setVisibility(View.VISIBLE);
                                }
                                trendChart.setSelectLineIndex(selectedLineIndex);
                            } else {
                                if (unitIndex == 0) {
                                    trendChart.setData(balanceSheet.list_unit_q, lineColorsByTab[tabIndex], tabIndexCash);
                                    trendChart.postInvalidate();
                                } else {
                                    trendChart.setData(balanceSheet.list_total, lineColorsByTab[tabIndex], tabIndexCash);
                                    trendChart.postInvalidate();
                                }
                                trendChart.setSelectLineIndex(selectedLineIndex);
                            }
                            // The adapter is set again on every display, and the list gets a fresh
                            // shallow copy of the chosen series from getSheetItems, so the adapter
                            // never holds the sheet's own list object.
                            listView.setAdapter(balanceSheetAdapter);
                            if (balanceSheet != null) {
                                final ArrayList<NativeProfitLossItem> list = getSheetItems(balanceSheet);
                                balanceSheetAdapter.setItems(list);
                                balanceSheetAdapter.notifyDataSetChanged();
                                balanceSheetAdapter.notifyDataSetInvalidated();
                            }
                            balanceSheetAdapter.setSeasonIndex(seasonIndex);
                            trendChart.invalidate();
                            // When the flag is on, the chart layout is hidden and DetailAdapter is
                            // rebuilt from the message's sheet using the current tab and unit.
                            if (showChart) {
                                trendLayout.setVisibility(View.GONE);
                                detailAdapter.setSheet(sheet);
                                detailAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    return true;
                // Posted by the switch icon after showChart has been flipped and saved; it only
                // flips the chart layout's visibility and refreshes DetailAdapter.
                case 1:
                    if (showChart) {
                        trendLayout.setVisibility(View.GONE);
                    } else {
                        trendLayout.setVisibility(View.VISIBLE);
                    }
                    detailAdapter.notifyDataSetChanged();
                    return true;
                // Posted from the chart's touch listener only when a line was hit, so
                // selectedLineIndex is never -1 here. It highlights that list row, scrolls the
                // list to it and marks the same bar in the chart.
                case 2:
                    balanceSheetAdapter.setSelectedIndex(selectedLineIndex);
                    balanceSheetAdapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedLineIndex);
                    trendChart.setSelectBarItem(selectedLineIndex);
                    trendChart.invalidate();
                    return true;
            }
            // Any other message code is not handled and returns false.
            return false;
        }
    });


    /**
     * Sets the season header and one colored title per series: five on tab 0, four on tab 1, two
     * on tab 2. The colors come from the same lineColorsByTab row the chart uses, so titles and
     * lines match. Each title fits the legend's row: its own width is that of the word it held before.
     */
    private void updateSeasonTitles() {
        // The three blocks are independent checks on tabIndex; a value outside 0..2 leaves every
        // title and its visibility unchanged. The first call, from onCreateView, runs before
        // layout, so the widths passed at that point are 0.
        if (tabIndex == 0) {
            seasonContentTitle1.setVisibility(View.VISIBLE);
            seasonContentTitle2.setVisibility(View.VISIBLE);
            seasonContentTitle3.setVisibility(View.VISIBLE);
            seasonContentTitle4.setVisibility(View.VISIBLE);
            seasonContentTitle5.setVisibility(View.VISIBLE);
            // The season header is fitted to its own width, while each series title is fitted
            // against the whole title bar's width.
            DisplayUtil.setFittedText(seasonTitle, "季/%", seasonTitle.getWidth(), DisplayUtil.toPixels(activity, 12));
            DisplayUtil.setFittedColorText(seasonContentTitle1, "營業收入", seasonTitleBar.getWidth(), DisplayUtil.toPixels(activity, 12), lineColorsByTab[tabIndex][0]);
            DisplayUtil.setFittedColorText(seasonContentTitle2, "營收利益", seasonTitleBar.getWidth(), DisplayUtil.toPixels(activity, 12), lineColorsByTab[tabIndex][1]);
            DisplayUtil.setFittedColorText(seasonContentTitle3, "稅前淨利", seasonTitleBar.getWidth(), DisplayUtil.toPixels(activity, 12), lineColorsByTab[tabIndex][2]);
            DisplayUtil.setFittedColorText(seasonContentTitle4, "稅後淨利", seasonTitleBar.getWidth(), DisplayUtil.toPixels(activity, 12), lineColorsByTab[tabIndex][3]);
            DisplayUtil.setFittedColorText(seasonContentTitle5, "EPS(元)", seasonTitleBar.getWidth(), DisplayUtil.toPixels(activity, 12), lineColorsByTab[tabIndex][4]);
        }
        if (tabIndex == 1) {
            seasonContentTitle1.setVisibility(View.VISIBLE);
            seasonContentTitle2.setVisibility(View.VISIBLE);
            seasonContentTitle3.setVisibility(View.VISIBLE);
            seasonContentTitle4.setVisibility(View.VISIBLE);
            // Tab 1 has four series, so the fifth title is hidden.
            seasonContentTitle5.setVisibility(View.GONE);
            DisplayUtil.setFittedText(seasonTitle, "季別", seasonTitle.getWidth(), DisplayUtil.toPixels(activity, 12));
            DisplayUtil.setFittedColorText(seasonContentTitle1, "應收帳款", seasonTitleBar.getWidth(), DisplayUtil.toPixels(activity, 12), lineColorsByTab[tabIndex][0]);
            DisplayUtil.setFittedColorText(seasonContentTitle2, "存貨", seasonTitleBar.getWidth(), DisplayUtil.toPixels(activity, 12), lineColorsByTab[tabIndex][1]);
            DisplayUtil.setFittedColorText(seasonContentTitle3, "固定資產", seasonTitleBar.getWidth(), DisplayUtil.toPixels(activity, 12), lineColorsByTab[tabIndex][2]);
            DisplayUtil.setFittedColorText(seasonContentTitle4, "總資產", seasonTitleBar.getWidth(), DisplayUtil.toPixels(activity, 12), lineColorsByTab[tabIndex][3]);
        }
        if (tabIndex == 2) {
            seasonContentTitle1.setVisibility(View.VISIBLE);
            seasonContentTitle2.setVisibility(View.VISIBLE);
            // Tab 2 has two series, so titles three to five are hidden.
            seasonContentTitle3.setVisibility(View.GONE);
            seasonContentTitle4.setVisibility(View.GONE);
            seasonContentTitle5.setVisibility(View.GONE);
            DisplayUtil.setFittedText(seasonTitle, "季別", seasonTitle.getWidth(), DisplayUtil.toPixels(activity, 12));
            DisplayUtil.setFittedColorText(seasonContentTitle1, "平均收現天數", seasonTitleBar.getWidth(), DisplayUtil.toPixels(activity, 12), lineColorsByTab[tabIndex][0]);
            DisplayUtil.setFittedColorText(seasonContentTitle2, "平均售貨天數", seasonTitleBar.getWidth(), DisplayUtil.toPixels(activity, 12), lineColorsByTab[tabIndex][1]);
        }
    }

    /**
     * Switching stocks maps a null code to "" and drops the cached sheet, so the next tab click or
     * reload requests data for the new stock instead of showing the old one.
     */
    @Override
    public void setStockItem(STKItem stkItem) {
        super.setStockItem(stkItem);
        if (DEBUG) Log.d(TAG, "setSTKItem");
        if (stkItem.code != null) {
            stockId = stkItem.code;
        } else {
            stockId = "";
        }
        balanceSheet = null;
    }

    /**
     * Maps tab and unit to one of six series and returns a shallow copy; the items themselves are
     * shared with the sheet. Any pair not listed falls through to list_total. For example,
     * tabIndex 1 with unitIndex 1 returns rate_total.
     */
    public ArrayList<NativeProfitLossItem> getSheetItems(NativeBalanceSheet sheet) {
        if (tabIndex == 0 && unitIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) sheet.pic_unit_q.clone();
        } else if (tabIndex == 0 && unitIndex == 1) {
            return (ArrayList<NativeProfitLossItem>) sheet.pic_total.clone();
        } else if (tabIndex == 1 && unitIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) sheet.rate_unit_q.clone();
        } else if (tabIndex == 1 && unitIndex == 1) {
            return (ArrayList<NativeProfitLossItem>) sheet.rate_total.clone();
        } else if (tabIndex == 2 && unitIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) sheet.list_unit_q.clone();
        } else {
            return (ArrayList<NativeProfitLossItem>) sheet.list_total.clone();
        }
    }

    //重load tab
    @Override
    public void reloadTab() {
        // Resets reloadMode and rereads the shared season index, which another screen may have
        // changed. It then clicks the current tab button, which runs that button's listener at
        // once: redisplay the cache or request. A tabIndex outside 0..2 does nothing, and the
        // buttons must already exist from onCreateView.
        super.reloadTab();
        reloadMode = 0;
        seasonIndex = loadInt("commonFourSeasonTimeIndex", 0, 4);
        if (tabIndex == 0) {
            incomeButton.performClick();
        } else if (tabIndex == 1) {
            yearButton.performClick();
        } else if (tabIndex == 2) {
            cashButton.performClick();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the stock id comes from the "stkID" argument, so arguments must be
        // set; after recreation it comes from the value onSaveInstanceState stored.
        if (savedInstanceState == null) {
            stockId = getArguments().getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }
        // The saved choices are loaded here, before onCreateView, because it styles the tab
        // buttons and chart layout from these fields.
        showChart = loadBoolean(TAG + "isShowChart", defaultShowChart);
        tabIndex = loadInt(TAG + "upTabIndex", defaultTabIndex, maxTabIndex);
        seasonIndex = loadInt("commonFourSeasonTimeIndex", 0, 4);
        // Defaults 0, 1 and 2 match the field initializers, so a first run shows the first three
        // items.
        column1Index = loadInt(TAG + "item1Index", 0);
        column2Index = loadInt(TAG + "item2Index", 1);
        column3Index = loadInt(TAG + "item3Index", 2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);
        columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
        // An empty property yields a one-element array holding "", since splitting "" gives [""].
        percentSubjects = properties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
        growNames = properties.getProperty("STOCK_OPERATING_CAPACITY_GROW", "").split(",");
        rootView = inflater.inflate(R.layout.native_operating_capacity_list_layout, container, false);
        rootView.setBackgroundColor(0xFF111416);
        // Shared width for the unit spinner and the three tab buttons: (screen width −
        // toPixels(30) − 10) / 4, truncated. For example, a 1080 px screen with toPixels(30) of 90
        // gives (1080 − 90 − 10) / 4 = 245.
        int width = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.toPixels(activity, 30) - 10) / 4;
        //spinner
        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 30);
        spinnerText = (TextView) rootView.findViewById(R.id.spinner_item_text);
        spinnerText.getLayoutParams().width = width;
        spinnerText.setBackgroundColor(0xFF2C3235);
        spinnerText.setTextColor(selectedTextColor);
        spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 11));
        // Opening the unit popup swaps in the close icon and a highlight color; the popup's
        // dismiss listener below restores both. closeDrawable is read only when the click fires,
        // after its assignment below has run.
        spinnerText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                spinnerPopup.show();
                spinnerText.setCompoundDrawables(null, null, closeDrawable, null);
                spinnerText.setTextColor(0xFF0C8BCF);
            }
        });
        openDrawable = getResources().getDrawable(
                R.drawable.stockinfo_btn_open);
        // setCompoundDrawables draws a drawable at the bounds it already has, so each icon gets
        // explicit bounds here; without them it would have zero size.
        openDrawable.setBounds(0, 0, (int) DisplayUtil.toPixels(activity,
                15), (int) DisplayUtil.toPixels(activity, 12));
        closeDrawable = getResources().getDrawable(
                R.drawable.stockinfo_btn_close);
        closeDrawable.setBounds(0, 0, (int) DisplayUtil.toPixels(activity,
                15), (int) DisplayUtil.toPixels(activity, 12));
        spinnerPopup = new ListPopupWindow(activity);
        spinnerPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 1 / 2);
        spinnerPopup.setModal(true);
        spinnerPopup.setAnchorView(spinnerText);
        spinnerPopup.setHorizontalOffset((int) DisplayUtil.toPixels(activity, 12));
        capacityItems = properties.getProperty("STOCK_OPERATING_CAPACITY_ITEM", "").split(",");

        // unitIndex is 0 at this point, and split always yields at least one element, so the first
        // label can be shown.
        spinnerText.setText(capacityItems[unitIndex]);
        spinnerText.setCompoundDrawables(null, null, openDrawable, null);
        spinnerPopup.setAdapter(new UnitAdapter(capacityItems, true));
        spinnerPopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                spinnerText.setCompoundDrawables(null, null, openDrawable, null);
                spinnerText.setTextColor(selectedTextColor);
            }
        });
        //季度tab
        quarterItemLayout = (LinearLayout) rootView.findViewById(R.id.quarter_item);
        incomeButton = (DratetoButton) rootView.findViewById(R.id.the_income);
        yearButton = (DratetoButton) rootView.findViewById(R.id.the_year);
        cashButton = (DratetoButton) rootView.findViewById(R.id.the_cash);


        incomeButton.setText("成長率");
        incomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 13));
        incomeButton.getLayoutParams().width = width;
        incomeButton.setTextColor(selectedTextColor);
        incomeButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);

        // Each tab button follows the same order: restyle the three buttons, select and persist
        // its tab, clear the line selection and load its row labels. Only then does it display the
        // cached sheet or request one, so the redraw sees the new tab.
        incomeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                incomeButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                incomeButton.setTextColor(selectedTextColor);
                yearButton.setTextColor(normalTextColor);
                yearButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                cashButton.setTextColor(normalTextColor);
                cashButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                iconBackground.setVisibility(View.VISIBLE);
                reloadMode = 0;
                selectedQuarterIndex = 0;
                tabIndex = tabIndexIncome;
                saveIntPreference(TAG + "upTabIndex", tabIndex);
                selectedLineIndex = -1;
                // Row labels come from a different key per tab: GROW here, TRANS for the second
                // tab and CASH for the third. The values are read from config, while onCreateView
                // first read GROW from properties.
                growNames = config.getProperty("STOCK_OPERATING_CAPACITY_GROW", "").split(",");
                Message msg = uiHandler.obtainMessage();
                if (reloadMode == 0 && balanceSheet != null) {
                    msg.obj = balanceSheet;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                } else if (AppConfig.useDirectRequest()) {
                    requestData();
                } else {
                    requestFinancialData();
                }
            }
        });

        yearButton.setText("週轉率");
        yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 13));
        yearButton.setTextColor(normalTextColor);
        yearButton.getLayoutParams().width = width;
        yearButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        yearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //button改顏色
                yearButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                yearButton.setTextColor(selectedTextColor);
                incomeButton.setTextColor(normalTextColor);
                incomeButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                cashButton.setTextColor(normalTextColor);
                cashButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                iconBackground.setVisibility(View.VISIBLE);
                reloadMode = 0;
                selectedQuarterIndex = 0;
                tabIndex = tabIndexYear;
                saveIntPreference(TAG + "upTabIndex", tabIndex);
                selectedLineIndex = -1;
                growNames = config.getProperty("STOCK_OPERATING_CAPACITY_TRANS", "").split(",");
                Message msg = uiHandler.obtainMessage();
                if (reloadMode == 0 && balanceSheet != null) {
                    msg.obj = balanceSheet;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                } else if (AppConfig.useDirectRequest()) {
                    requestData();
                } else {
                    requestFinancialData();
                }
            }
        });

        cashButton.setText("變現率");
        cashButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 13));
        cashButton.setVisibility(View.VISIBLE);
        cashButton.setTextColor(normalTextColor);
        cashButton.getLayoutParams().width = width;
        cashButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        cashButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //button改顏色
                cashButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                cashButton.setTextColor(selectedTextColor);
                incomeButton.setTextColor(normalTextColor);
                incomeButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                yearButton.setTextColor(normalTextColor);
                yearButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                iconBackground.setVisibility(View.VISIBLE);
                reloadMode = 0;
                selectedQuarterIndex = 0;
                tabIndex = tabIndexCash;
                saveIntPreference(TAG + "upTabIndex", tabIndex);
                selectedLineIndex = -1;
                growNames = config.getProperty("STOCK_OPERATING_CAPACITY_CASH", "").split(",");
                Message msg = uiHandler.obtainMessage();
                if (reloadMode == 0 && balanceSheet != null) {
                    msg.obj = balanceSheet;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                } else if (AppConfig.useDirectRequest()) {
                    requestData();
                } else {
                    requestFinancialData();
                }
            }
        });

        // Only styles the restored tab; no data is loaded here. Loading waits for a tab click,
        // such as the one reloadTab performs.
        if (tabIndex == 0) {
            incomeButton.setTextColor(selectedTextColor);
            incomeButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            yearButton.setTextColor(normalTextColor);
            yearButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            cashButton.setTextColor(normalTextColor);
            cashButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        } else if (tabIndex == 1) {
            incomeButton.setTextColor(normalTextColor);
            incomeButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            yearButton.setTextColor(selectedTextColor);
            yearButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            cashButton.setTextColor(normalTextColor);
            cashButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        } else if (tabIndex == 2) {
            incomeButton.setTextColor(normalTextColor);
            incomeButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            yearButton.setTextColor(normalTextColor);
            yearButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            cashButton.setTextColor(selectedTextColor);
            cashButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        }

        DratetoButton theAll = (DratetoButton) rootView.findViewById(R.id.the_all);
        theAll.getLayoutParams().width = (int) DisplayUtil.toPixels(activity, 30);
        theAll.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 30);
        theAll.setText(getCommonProperties(activity).getProperty("BTN_ALL"));
        theAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 13));
        theAll.setTextColor(normalTextColor);
        theAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The returned popup replaces whatever the dialog field held, including a column
                // picker reference.
                dialog = StockPopup.showAllPopup(activity, stockId, "Stockinfo_financial_management_capacity");
            }
        });
        // 圖表切換
        iconBackground = (RelativeLayout) rootView.findViewById(R.id.icon_background);
        iconBackground.getLayoutParams().width = (int) DisplayUtil.toPixels(activity, 30);
        iconBackground.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 30);
        iconBackground.setBackgroundColor(0xFF2C3235);
        switchIcon = (ImageView) rootView.findViewById(R.id.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = (int) DisplayUtil.toPixels(activity, 16);
        switchIcon.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 12);
        if (showChart) {
            switchIcon.setImageResource(R.drawable.b_btn_swlist_small_n);
        } else {
            switchIcon.setImageResource(R.drawable.b_btn_swchart_small_n);
        }
        // Flips and persists the chart flag, then swaps the icon and posts message 1. Click
        // listeners run on the UI thread, so runOnUiThread runs the block at once rather than
        // queueing it.
        iconBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChart = !showChart;
                saveBooleanPreference(TAG + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (showChart) {
                            switchIcon.setImageResource(R.drawable.b_btn_swlist_small_n);
                        } else {
                            switchIcon.setImageResource(R.drawable.b_btn_swchart_small_n);
                        }
                        uiHandler.sendEmptyMessage(1);
                    }
                });
            }
        });

        // list 收合項目
        listLayout = (LinearLayout) rootView.findViewById(R.id.list_item);
        listLayout.setVisibility(View.GONE);
        iconArrow = (View) rootView.findViewById(R.id.icon_arrow);
        iconArrow.setBackgroundResource(R.drawable.b_btn_more_small_n);
        // The arrow is a square of half of toPixels(18), so it fits inside the 18-unit-high header
        // row.
        iconArrow.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 18) / 2;
        iconArrow.getLayoutParams().width = (int) DisplayUtil.toPixels(activity, 18) / 2;
        ((LinearLayout) rootView.findViewById(R.id.list_item)).setBackgroundColor(0xFF090A0B);
        itemSubject = (TextView) rootView.findViewById(R.id.item_subject);
        itemSubject.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 18);
        itemSubject.setTextColor(subtleTextColor);
        itemQ1 = (TextView) rootView.findViewById(R.id.item_q1);
        itemQ1.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 18);
        itemQ1.setText("--");
        itemQ1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixels(activity, 12));
        itemQ1.setTextColor(subtleTextColor);
        itemQ2 = (TextView) rootView.findViewById(R.id.item_q2);
        itemQ2.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 18);
        itemQ2.setText("--");
        itemQ2.setTextColor(subtleTextColor);
        itemQ2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixels(activity, 12));
        itemQListLayout = (LinearLayout) rootView.findViewById(R.id.item_q_list_layout);
        itemQList = (TextView) rootView.findViewById(R.id.item_q_list);
        itemQList.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 18);
        itemQList.setText("--");
        itemQList.setTextColor(subtleTextColor);
        itemQList.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixels(activity, 12));
        itemQList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current three indexes are sent to the picker so it can show the present
                // choice; the third column is edited here.
                int[] indexArray = {column1Index, column2Index, column3Index};
                if (balanceSheet == null) return;
                if (tabIndex == tabIndexIncome && unitIndex == 0) {
                    // The column pickers offer list_* series on tab 1 and rate_* series on tab 2.
                    // They read balanceSheet directly, and open nothing until a sheet is loaded.
                    // The int argument names the column being edited: 0 for itemQ1, 1 for
                    // itemQ2, 2 for itemQList.
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.pic_unit_q,
                            indexArray, 2, itemSelectListener);
                } else if (tabIndex == tabIndexIncome && unitIndex == 1) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.pic_total,
                            indexArray, 2, itemSelectListener);
                } else if (tabIndex == tabIndexYear && unitIndex == 0) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.list_unit_q,
                            indexArray, 2, itemSelectListener);
                } else if (tabIndex == tabIndexYear && unitIndex == 1) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.list_total,
                            indexArray, 2, itemSelectListener);
                } else if (tabIndex == tabIndexCash && unitIndex == 0) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.rate_unit_q,
                            indexArray, 2, itemSelectListener);
                } else {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.rate_total,
                            indexArray, 2, itemSelectListener);
                }
                // Highlighting follows only a popup that actually opened, and dismissListener
                // removes it again when the popup closes.
                if (dialog != null) {
                    dialog.setOnDismissListener(dismissListener);
                    itemQListLayout.setBackgroundColor(0xFF0C8BCF);
                    itemQList.setBackgroundColor(0xFF0C8BCF);
                    itemQList.setTextColor(selectedTextColor);
                    iconArrow.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });
        // Picker for the first value column, index 0, using the same tab and unit series mapping
        // as the third-column picker.
        itemQ1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int[] indexArray = {column1Index, column2Index, column3Index};
                if (balanceSheet == null) return;
                if (tabIndex == tabIndexIncome && unitIndex == 0) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.pic_unit_q,
                            indexArray, 0, itemSelectListener);
                } else if (tabIndex == tabIndexIncome && unitIndex == 1) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.pic_total,
                            indexArray, 0, itemSelectListener);
                } else if (tabIndex == tabIndexYear && unitIndex == 0) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.list_unit_q,
                            indexArray, 0, itemSelectListener);
                } else if (tabIndex == tabIndexYear && unitIndex == 1) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.list_total,
                            indexArray, 0, itemSelectListener);
                } else if (tabIndex == tabIndexCash && unitIndex == 0) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.rate_unit_q,
                            indexArray, 0, itemSelectListener);
                } else {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.rate_total,
                            indexArray, 0, itemSelectListener);
                }
                if (dialog != null) {
                    dialog.setOnDismissListener(dismissListener);
                    itemQ1.setBackgroundColor(0xFF0C8BCF);
                    itemQ1.setTextColor(selectedTextColor);
                    iconArrow.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });
        // Picker for the second value column, index 1, with the same series mapping.
        itemQ2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int[] indexArray = {column1Index, column2Index, column3Index};
                if (balanceSheet == null) return;
                if (tabIndex == tabIndexIncome && unitIndex == 0) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.pic_unit_q,
                            indexArray, 1, itemSelectListener);
                } else if (tabIndex == tabIndexIncome && unitIndex == 1) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.pic_total,
                            indexArray, 1, itemSelectListener);
                } else if (tabIndex == tabIndexYear && unitIndex == 0) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.list_unit_q,
                            indexArray, 1, itemSelectListener);
                } else if (tabIndex == tabIndexYear && unitIndex == 1) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.list_total,
                            indexArray, 1, itemSelectListener);
                } else if (tabIndex == tabIndexCash && unitIndex == 0) {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.rate_unit_q,
                            indexArray, 1, itemSelectListener);
                } else {
                    dialog = StockPopup.showItemSelectPopup(activity, loadingView, itemData,
                            balanceSheet.rate_total,
                            indexArray, 1, itemSelectListener);
                }
                if (dialog != null) {
                    dialog.setOnDismissListener(dismissListener);
                    itemQ2.setBackgroundColor(0xFF0C8BCF);
                    itemQ2.setTextColor(selectedTextColor);
                    iconArrow.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });

        // The starting header background is the same color dismissListener restores, so opening
        // and closing a picker comes back to this look.
        itemQ1.setBackgroundColor(0xFF182125);
        itemQ2.setBackgroundColor(0xFF182125);
        itemQListLayout.setBackgroundColor(0xFF182125);
        itemQList.setBackgroundColor(0xFF182125);


        //4季不同的時間點
        seasonTitleBar = (LinearLayout) rootView.findViewById(R.id.four_season_title_layout);
        seasonTitleBar.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 18);
        seasonTitleLayout = (RelativeLayout) rootView.findViewById(R.id.season_title_layout);
        seasonTitle = (TextView) rootView.findViewById(R.id.season_title);
        seasonArrow = (View) rootView.findViewById(R.id.four_season_time_arrow_icon);
        seasonArrow.setBackgroundResource(R.drawable.b_btn_more_small_n);
        seasonArrow.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 8);
        seasonArrow.getLayoutParams().width = (int) DisplayUtil.toPixels(activity, 8);
        // Opens the season list and shows the pressed arrow; the popup's dismiss listener restores
        // the normal arrow.
        seasonTitleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                seasonPopup.show();
                seasonArrow.setBackgroundResource(R.drawable.b_btn_more_small_p);
            }
        });

        seasonContentLayout = (LinearLayout) rootView.findViewById(R.id.season_content_title_layout);
        seasonContentTitle1 = (TextView) rootView.findViewById(R.id.season_content_title1);
        seasonContentTitle2 = (TextView) rootView.findViewById(R.id.season_content_title2);
        seasonContentTitle3 = (TextView) rootView.findViewById(R.id.season_content_title3);
        seasonContentTitle4 = (TextView) rootView.findViewById(R.id.season_content_title4);
        seasonContentTitle5 = (TextView) rootView.findViewById(R.id.season_content_title5);
        // Called before any data so the legend matches the restored tab from the first frame.
        updateSeasonTitles();

        seasonItems = properties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
        seasonPopup = new ListPopupWindow(activity);
        seasonPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 1 / 4);
        seasonPopup.setModal(true);
        seasonPopup.setAnchorView(seasonTitle);
        seasonPopup.setHorizontalOffset((int) DisplayUtil.toPixels(activity, 12));
        // The second constructor argument is ignored by SeasonAdapter.
        seasonPopup.setAdapter(new SeasonAdapter(seasonItems, false));
        seasonPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                seasonArrow.setBackgroundResource(R.drawable.b_btn_more_small_n);
            }
        });
        itemSubject.setText("科目");
        itemSubject.setCompoundDrawables(null, null, null, null);
        itemSubject.setCompoundDrawablePadding((int) DisplayUtil.toPixels(activity, 5));
        itemSubject.setGravity(Gravity.LEFT);

        //trend chart
        trendLayout = (LinearLayout) rootView.findViewById(R.id.trend_layout);
        // One third of the screen height minus twice toPixels(14), using integer math. For
        // example, a 1920 px screen with toPixels(14) of 42 gives 640 − 84 = 556.
        trendLayout.getLayoutParams().height = (int) DisplayUtil.getScreenHeight(activity) / 3 - (int) DisplayUtil.toPixels(activity, 14) * 2;
        trendChart = new TrendChartView(activity);
        // getTouchedItem maps the touch to a line index, or -1 for none, and only a hit posts
        // message 2. The event is still passed to the chart's own onTouchEvent, whose result is
        // returned, so the chart keeps its own touch handling.
        trendChart.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) Log.d(TAG, "layout onTouch");
                int index = trendChart.getTouchedItem(event);
                if (index != -1) {
                    selectedLineIndex = index;
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 2;
                    uiHandler.sendMessage(msg);
                }
                return trendChart.onTouchEvent(event);
            }
        });
        trendLayout.addView(trendChart);
        if (showChart) {
            trendLayout.setVisibility(View.GONE);
        } else {
            trendLayout.setVisibility(View.VISIBLE);
        }


        listView = (ListView) rootView.findViewById(R.id.basedata_listview);
        detailAdapter = new DetailAdapter();
        balanceSheetAdapter = new BalanceSheetAdapter(activity, trendChart);
        // Selecting a bar in the list marks it in the chart and stores the index, so the detail
        // rows and later redraws agree on the selection.
        balanceSheetAdapter.setBarSelectListener(new BalanceSheetAdapter.BarSelectListener() {
            @Override
            public void onBarSelected(int position) {
                trendChart.setSelectBarItem(position);
                trendChart.invalidate();
                selectedLineIndex = position;
                balanceSheetAdapter.notifyDataSetChanged();
            }
        });

        listView.setAdapter(balanceSheetAdapter);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued display messages so none run against the destroyed view hierarchy.
        uiHandler.removeCallbacksAndMessages(null);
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
    protected void requestData() {
        String Packet = RequestBuilder.getInstance().buildQuery("SpNewFinRatio3", stockId);
        int socketResID = PublishTelegram.getInstance().send(Packet, requestCallback);
        if (socketResID < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, socketResID));
            loadingView.hide();
        }
    }

    /**
     * Detail list in which each row is one position in the data arrays and each of the three
     * columns is the item picked by a column index. Row labels come from growNames and colors from
     * the current tab's color row.
     */
    private class DetailAdapter extends BaseAdapter {
        private NativeBalanceSheet sheet;
        private ArrayList<NativeProfitLossItem> items;
        private int lineWidth;
        private int itemWidth;
        private String unitSuffix;
        private final int whiteColor = 0xFFE1E1E1;
        private final int backgroundColor = 0xFF111416;
        private final int selectedColor = 0xFF283337;

        /**
         * Rebuilds the row source from the given sheet with the same tab and unit mapping as
         * getSheetItems, keeping a shallow copy. It must run after tabIndex and unitIndex are set
         * for the display being drawn.
         */
        public void setSheet(NativeBalanceSheet sheet) {
            this.sheet = sheet;
            lineWidth = (int) DisplayUtil.toPixels(activity, 14);
            itemWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4.0F);

            if (tabIndex == tabIndexIncome && unitIndex == 0) {
                items = (ArrayList<NativeProfitLossItem>) sheet.pic_unit_q.clone();
            } else if (tabIndex == tabIndexIncome && unitIndex == 1) {
                items = (ArrayList<NativeProfitLossItem>) sheet.pic_total.clone();
            } else if (tabIndex == tabIndexYear && unitIndex == 0) {
                items = (ArrayList<NativeProfitLossItem>) sheet.rate_unit_q.clone();
            } else if (tabIndex == tabIndexYear && unitIndex == 1) {
                items = (ArrayList<NativeProfitLossItem>) sheet.rate_total.clone();
            } else if (tabIndex == tabIndexCash && unitIndex == 0) {
                items = (ArrayList<NativeProfitLossItem>) sheet.list_unit_q.clone();
            } else {
                items = (ArrayList<NativeProfitLossItem>) sheet.list_total.clone();
            }
            if (reloadMode == 0) {
                unitSuffix = "%";
            } else {
                unitSuffix = "%";
            }
        }

        @Override
        public int getCount() {
            // The row count is the length of the first column item's data. It is 0 when no items
            // are set, the list is empty or that item is null. column1Index must be below the list
            // size.
            return items != null && items.size() != 0 && items.get(column1Index) != null ? items.get(column1Index).data.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(column1Index).data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = null;
            // Rows are inflated once and their child views cached in the tag, so recycled rows
            // skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.native_profit_loss_item, parent, false);
                holder.subjectText = (TextView) view.findViewById(R.id.item_subject);
                holder.iconText = (TextView) view.findViewById(R.id.subject_icon);
                holder.iconText.getLayoutParams().width = lineWidth;
                holder.iconText.setVisibility(View.VISIBLE);
                holder.iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 12));
                holder.iconText.setText(activity.getResources().getString(R.string.Circle));
                holder.q1Text = (TextView) view.findViewById(R.id.item_q1);
                holder.q2Text = (TextView) view.findViewById(R.id.item_q2);
                holder.q3Text = (TextView) view.findViewById(R.id.item_q3);
                view.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 32);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Highlights the row matching the shared selection, so a chart or list selection shows
            // here too.
            if (selectedLineIndex != -1 && position == selectedLineIndex) {
                view.setBackgroundColor(selectedColor);
            } else {
                view.setBackgroundColor(backgroundColor);
            }

            // growNames and the tab's color row are indexed by position, so both need at least
            // getCount() entries.
            holder.subjectText.setText(growNames[position]);
            holder.subjectText.setTextColor(lineColorsByTab[tabIndex][position]);
            holder.iconText.setTextColor(lineColorsByTab[tabIndex][position]);
            holder.subjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineWidth);
            // Each column shows the value followed by its unit string when one exists, or "--"
            // when the item or value is missing. For example, a value 12.5 with unit "%" shows as
            // 12.5%.
            if (items != null && items.get(column1Index) != null && items.get(column1Index).data[position] != null) {
                holder.q1Text.setText(items.get(column1Index).data[position] + (items.get(column1Index).dataUnitStr[position] != null ? items.get(column1Index).dataUnitStr[position] : ""));
            } else {
                holder.q1Text.setText("--");
            }
            holder.q1Text.setTextColor(whiteColor);
            holder.q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineWidth);
            if (items != null && items.get(column2Index) != null && items.get(column2Index).data[position] != null) {
                holder.q2Text.setText(items.get(column2Index).data[position] + (items.get(column2Index).dataUnitStr[position] != null ? items.get(column2Index).dataUnitStr[position] : ""));
            } else {
                holder.q2Text.setText("--");
            }
            holder.q2Text.setTextColor(whiteColor);
            holder.q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineWidth);
            if (items != null && items.get(column3Index) != null && items.get(column3Index).data[position] != null) {
                holder.q3Text.setText(items.get(column3Index).data[position] + (items.get(column3Index).dataUnitStr[position] != null ? items.get(column3Index).dataUnitStr[position] : ""));
            } else {
                holder.q3Text.setText("--");
            }
            holder.q3Text.setTextColor(whiteColor);
            holder.q3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineWidth);
            holder.subjectText.invalidate();
            holder.q1Text.invalidate();
            holder.q2Text.invalidate();
            holder.q3Text.invalidate();
            // The listener is rebuilt on every bind so it captures this row's position. Rows at
            // position 4 or later only highlight themselves; earlier rows also select the matching
            // chart line and become the shared selection.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    ViewHolder holder = (ViewHolder) v.getTag();

                    if (position >= OperatingCapacityFragment.this.lineColors.length) {
                        v.setBackgroundColor(selectedColor);
                        detailAdapter.notifyDataSetChanged();
                        return;
                    }

                    trendChart.setSelectLineIndex(position);
                    trendChart.invalidate();
                    selectedLineIndex = position;
                    v.setBackgroundColor(selectedColor);
                    detailAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }

    }

    /**
     * Holds a detail row's child views, stored in the row's tag.
     */
    private class ViewHolder {
        TextView iconText;
        TextView subjectText;
        TextView q1Text;
        TextView q2Text;
        TextView q3Text;
    }

    /**
     * Lists the unit labels for the spinner popup. selectedUnit starts from unitIndex when the
     * adapter is built and afterwards tracks the clicked row.
     */
    private class UnitAdapter extends BaseAdapter {

        String[] names;
        boolean withPrefix;
        String prefix = "";
        int selectedUnit;

        public UnitAdapter(String[] names, boolean withPrefix) {
            this.names = names;
            this.withPrefix = withPrefix;
            selectedUnit = unitIndex;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater()
                        .inflate(R.layout.listpopup_item, parent, false);
            }
            TextView textView = ((TextView) convertView
                    .findViewById(R.id.textview_item));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixels(activity, 12));
            textView.setText(prefix + names[position]);
            // The current unit's row is drawn highlighted.
            if (position == selectedUnit) {
                textView.setBackgroundColor(0xFF0C8BCE);
            } else {
                textView.setBackgroundColor(0xFF2D3236);
            }
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current unit does nothing and leaves the popup open. Otherwise
                    // unitIndex changes and the display message is queued. The handler runs it
                    // only after this click returns, so it already sees the cleared selection set
                    // below.
                    if (selectedUnit != position) {
                        selectedUnit = position;
                        unitIndex = position;
                        Message msg = uiHandler.obtainMessage();
                        msg.obj = balanceSheet;
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                        selectedQuarterIndex = 0;
                        selectedLineIndex = -1;
                        trendChart.setSelectLineIndex(selectedLineIndex);

                        // capacityItems is indexed with positions from the popup list, which is
                        // capacityItems itself.
                        spinnerText.setText(capacityItems[selectedUnit]);
                        spinnerPopup.dismiss();
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Lists the season choices; the constructor's second argument is ignored.
     */
    private class SeasonAdapter extends BaseAdapter {

        private String[] seasonNames;

        public SeasonAdapter(String[] names, boolean withPrefix) {
            this.seasonNames = names;
        }

        @Override
        public int getCount() {
            return seasonNames.length;
        }

        @Override
        public Object getItem(int position) {
            return seasonNames[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater()
                        .inflate(R.layout.listpopup_item, parent, false);
            }
            TextView textView = ((TextView) convertView
                    .findViewById(R.id.textview_item));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixels(activity, 12));
            textView.setText(seasonNames[position]);
            // Reads the fragment's seasonIndex directly, so the highlight also reflects a value
            // reloaded by reloadTab.
            if (position == seasonIndex) {
                textView.setBackgroundColor(0xFF0C8BCE);
            } else {
                textView.setBackgroundColor(0xFF2D3236);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new season is persisted under the shared key, the selection is cleared and
                    // the cached sheet is redrawn. Unlike the unit list, the popup closes even
                    // when the current row is tapped.
                    if (seasonIndex != position) {
                        seasonIndex = position;
                        saveIntPreference("commonFourSeasonTimeIndex", position);
                        selectedLineIndex = -1;
                        Message msg = uiHandler.obtainMessage();
                        msg.obj = balanceSheet;
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                    }
                    seasonPopup.dismiss();
                }
            });

            return convertView;
        }

    }

}
