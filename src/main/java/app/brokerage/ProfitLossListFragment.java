/*
 * Shows a stock's profit-and-loss figures in two tabs: a chart tab with a TrendChartView2 above a
 * BalanceSheetAdapter list, and a table tab whose ProfitLossAdapter lists each subject against
 * three quarters the user picks. Data comes either from requestTelegram with profitLossCallback or
 * from sendPercentRequest with percentCallback, chosen by AppConfig.useDirectTelegram(). Each
 * parsed NativeProfitLoss is cached per percentMode in unitProfitLoss or percentProfitLoss, so
 * tab, function and quarter changes can redraw without a new request. Every network callback and
 * most UI events post to handler: message 0 rebuilds the visible content, 1 applies the chart
 * toggle, and 2 syncs the selected row between chart and list. View state (tab, function, percent
 * mode, season and the three quarter indexes) is saved with saveInt/saveBoolean and reloaded in
 * onCreate, which runs before onCreateView, where those values index the string arrays.
 */
package app.brokerage;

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
import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import app.ui.StockPopup;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;
import app.view.chart.TrendChartView2;

import java.util.ArrayList;

public class ProfitLossListFragment extends CustomListPicker {

    /**
     * Doubles as the prefix of every persisted preference key except the season key, so renaming
     * it makes onCreate fall back to defaults for all saved choices.
     */
    private static String logTag = "NativeProfitLossList";
    /**
     * Gates the Log.d output of raw response content and of chart touches; nothing else reads it.
     */
    private static boolean debugEnabled = false;

    private View rootView;
    /**
     * Header row for the table tab; the handler shows it and hides fourSeasonTitleLayout when
     * isUnitTab is false.
     */
    private LinearLayout quarterItemLayout;
    private LinearLayout listItemLayout;
    private LinearLayout fourSeasonTitleLayout;
    private LinearLayout trendLayout;
    private LinearLayout seasonContentTitleLayout;
    private LinearLayout q3ListLayout;
    /**
     * contentLayout and noDataText are toggled as a pair by handler message 0: content is shown
     * unless both caches are null.
     */
    private LinearLayout contentLayout;

    private TextView functionSpinnerText;
    private TextView seasonTitle;
    private TextView contentTitle1;
    private TextView contentTitle2;
    private TextView contentTitle3;
    private TextView subjectText;
    private TextView q1Text;
    private TextView q2Text;
    private TextView q3Text;

    private DratetoButton incomeTabButton;
    private DratetoButton yearTabButton;
    private RelativeLayout chartToggleLayout;
    private RelativeLayout seasonTitleLayout;
    private ImageView chartSwitchIcon;
    private View subjectArrowIcon;
    private View seasonTimeArrow;
    private View seasonEndArrow;

    /**
     * The list swaps between detailAdapter in the chart tab and profitLossAdapter in the table
     * tab; refreshContent and the handler both reset the adapter to match isUnitTab.
     */
    private ListView listView;
    private ListPopupWindow functionPopup;
    private ListPopupWindow seasonPopup;
    private ListPopupWindow subjectPopup;
    /**
     * Holds whichever popup StockPopup returned last, from the quarter cells or the all button;
     * the quarter cells attach dismissListener to it.
     */
    private PopupWindow activePopup;
    private TrendChartView2 trendChartView;
    private BalanceSheetAdapter detailAdapter;
    private ProfitLossAdapter profitLossAdapter;

    /**
     * Split from the STOCK_PROFIT_LOSS_ITEM property and indexed by functionIndex, so the property
     * needs at least functionIndex + 1 comma-separated entries.
     */
    private String[] profitLossItems;
    private String[] seasonItems;
    /**
     * Entries of the subject popup, indexed by percentMode when labelling subjectText.
     */
    private String[] percentSubjects;
    /**
     * Row labels indexed by list position; the tab buttons reload it from
     * STOCK_SUBJECT_SAMPLE_ITEM for the chart tab and STOCK_SUBJECT_DETAIL_ITEM for the table tab.
     */
    private String[] subjectNames;

    private Drawable functionArrowOpen;
    private Drawable functionArrowClose;
    private Drawable subjectArrowOpen;
    private Drawable subjectArrowClose;

    private String stockId;
    private int sizeUnit;
    /**
     * 0 selects the pic_unit_q / list_unit_q series and 1 selects pic_total / list_total; onCreate
     * bounds the stored value to 0..maxFunctionIndex.
     */
    private int functionIndex;
    /**
     * Selects both the cache (0 uses unitProfitLoss, 1 uses percentProfitLoss) and the request
     * parameter, "1" or "2", in both request builders.
     */
    private int percentMode;
    private int seasonPercentFlag = 0;
    /**
     * Row highlighted in both the chart and the list; -1 means none, and every tab, function or
     * season change resets it to -1.
     */
    private int selectedRow = -1;
    /**
     * q1Index, q2Index and q3Index are positions in the current quarter list for the three table
     * columns; they default to 0, 1 and 2 and are clamped against the list size by
     * clampQuarterIndexes.
     */
    private int q1Index = 0;
    private int q2Index = 1;
    private int q3Index = 2;
    /**
     * Loaded from "commonFourSeasonTimeIndex", the one key here without the logTag prefix, and
     * bounded to 0..4 by loadIntRange.
     */
    protected int seasonIndex = 0;

    /**
     * Defaults and upper bounds passed to loadIntRange and loadBoolean in onCreate when no value
     * has been saved yet.
     */
    private int defaultPercentMode = 0;
    private int maxPercentMode = 1;
    private int defaultFunctionIndex = 0;
    private int maxFunctionIndex = 1;
    private boolean defaultShowChart = false;
    private boolean showChart = false;
    private boolean defaultUnitTab = true;
    private boolean isUnitTab = true;

    private final int colorDimText = 0xffa3aeb2;
    private final int colorWhite = 0xffe1e1e1;
    private final int colorGrayText = 0xff777e81;
    /**
     * zeroIndex, oneIndex and twoIndex are the preferred fallback positions that
     * clampQuarterIndexes uses for the three columns.
     */
    private final int zeroIndex = 0;
    private final int oneIndex = 1;
    private final int twoIndex = 2;

    /**
     * Series colors passed to trendChartView.setData and, in the chart tab, the label color of
     * list row 0, 1 and 2 in ProfitLossAdapter.getView.
     */
    private int[] rowTextColors = {0xff0c8bcf, 0xffe44736, 0xffffaf00};

    /**
     * One cache per percentMode; setStockItem clears both, the callbacks fill them, and tab clicks
     * and pickListener reuse them when present instead of requesting again.
     */
    private NativeProfitLoss unitProfitLoss;
    private NativeProfitLoss percentProfitLoss;

    /**
     * Restores the idle look of the quarter header cells and the subject arrow once a quarter
     * popup closes; the q1, q2 and q3 click handlers attach it to activePopup.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            subjectArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
            q1Text.setBackgroundColor(0xff182125);
            q2Text.setBackgroundColor(0xff182125);
            q3ListLayout.setBackgroundColor(0xff182125);
            q3Text.setBackgroundColor(0xff182125);
            q1Text.setTextColor(colorDimText);
            q2Text.setTextColor(colorDimText);
            q3Text.setTextColor(colorDimText);
        }
    };

    /**
     * Called by the quarter popup with all three column indexes; it stores and persists them,
     * resets the header highlight as dismissListener does, then redraws from the cache or requests
     * data when the cache for percentMode is empty.
     */
    IndexSelectListener pickListener = new IndexSelectListener() {
        @Override
        public void onIndexSelected(int[] indexes) {
            q1Index = indexes[0];
            q2Index = indexes[1];
            q3Index = indexes[2];

            saveInt(logTag + "item1Index", q1Index);
            saveInt(logTag + "item2Index", q2Index);
            saveInt(logTag + "item3Index", q3Index);

            subjectArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
            q1Text.setBackgroundColor(0xff182125);
            q2Text.setBackgroundColor(0xff182125);
            q3ListLayout.setBackgroundColor(0xff182125);
            q3Text.setBackgroundColor(0xff182125);
            q1Text.setTextColor(colorDimText);
            q2Text.setTextColor(colorDimText);
            q3Text.setTextColor(colorDimText);

            // The message goes unused if the branch below requests data instead; the later
            // callback obtains its own.
            Message message = handler.obtainMessage();
            if (percentMode == 0 && unitProfitLoss != null) {
                message.obj = unitProfitLoss;
                message.what = 0;
                handler.sendMessage(message);
            } else if (percentMode == 1 && percentProfitLoss != null) {
                message.obj = percentProfitLoss;
                message.what = 0;
                handler.sendMessage(message);
            } else {
                if (AppConfig.useDirectTelegram()) {
                    requestTelegram();
                } else {
                    sendPercentRequest();
                }
            }
        }
    };

    /**
     * Response handler for requestTelegram; it dismisses the loading dialog first and then always
     * posts message 0, carrying the parsed object on success and no object on failure.
     */
    private PacketListener profitLossCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            loadingIndicator.dismissProgressDialog();
            // Success needs zero result and error codes and the substring "000" somewhere after
            // the first character of content, since indexOf must return more than 0.
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && telegramData.content.indexOf("000") > 0){
                if (debugEnabled){
                    Log.d(logTag, "telegramData.content="+ telegramData.content);
                }
                // Parses twice, so the object sent to the handler and the cached object are
                // separate instances built from the same content.
                NativeProfitLoss nativeProfitLoss = null;
                if (percentMode == 0){
                    nativeProfitLoss = ParserTelegram.parseProfitLoss(telegramData.content);
                    unitProfitLoss = ParserTelegram.parseProfitLoss(telegramData.content);
                } else {
                    nativeProfitLoss = ParserTelegram.parseProfitLoss(telegramData.content);
                    percentProfitLoss = ParserTelegram.parseProfitLoss(telegramData.content);
                }

                Message message = handler.obtainMessage();
                message.what = 0;
                message.obj = nativeProfitLoss;

                handler.sendMessage(message);
            } else {
                ToastUtil.showToast(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onClosed() {
            ToastUtil.showToast(activity, commonProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Response handler for sendPercentRequest; it reads rawData rather than content and requires
     * the parsed result code to equal "000" exactly.
     */
    private PacketListener percentCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            // The result code is parsed before any check, from the bytes turned into a string by
            // ByteUtil.
            String returnCode = ParserTelegram.parseResultCode(ByteUtil.bytesToString(telegramData.rawData));
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && returnCode.equals("000")){
                if (debugEnabled){
                    Log.d(logTag, "telegramData.content="+ telegramData.content);
                }
                NativeProfitLoss nativeProfitLoss = null;
                if (percentMode == 0){
                    nativeProfitLoss = ParserTelegram.parseProfitLoss(ByteUtil.bytesToString(telegramData.rawData));
                    unitProfitLoss = ParserTelegram.parseProfitLoss(ByteUtil.bytesToString(telegramData.rawData));
                } else {
                    nativeProfitLoss = ParserTelegram.parseProfitLoss(ByteUtil.bytesToString(telegramData.rawData));
                    percentProfitLoss = ParserTelegram.parseProfitLoss(ByteUtil.bytesToString(telegramData.rawData));
                }

                Message message = handler.obtainMessage();
                message.what = 0;
                message.obj = nativeProfitLoss;

                handler.sendMessage(message);
            } else {
                // On failure the cache for the current percentMode is cleared, so the next tab
                // click or quarter pick requests again instead of reusing stale data.
                if (percentMode == 0){
                    unitProfitLoss = null;
                } else {
                    percentProfitLoss = null;
                }
                ToastUtil.showToast(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onClosed() {
            ToastUtil.showToast(activity, commonProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Builds the typed "SpNewProfit" query for stockId with "1" for percentMode 0 or "2" for 1,
     * and sends it with percentCallback; a negative send result is shown as a toast through
     * getErrorMessage.
     */
    private void sendPercentRequest() {
        String telegram = "";
        int result;
        if (percentMode == 0){
            telegram = RequestBuilder.getInstance().buildTypedQuery("SpNewProfit", stockId, "1");
        } else if (percentMode == 1){
            telegram = RequestBuilder.getInstance().buildTypedQuery("SpNewProfit", stockId, "2");
        }

        result = PublishTelegram.getInstance().sendTyped("S", telegram, percentCallback);

        if (result < 0) {
            ToastUtil.showToast(activity, getErrorMessage(result));
        }
    }

    /**
     * Built with a Callback on the Looper of the thread that constructs the fragment; the
     * callbacks post here so that all view changes run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case 0:
                    // A null obj comes from failed or closed requests and from redraws with an
                    // empty cache; it only reveals contentLayout.
                    if (message.obj != null) {
                        NativeProfitLoss nativeProfitLoss = (NativeProfitLoss) message.obj;
                        // Both caches empty means nothing was ever loaded for this stock, so the
                        // no-data text replaces the content.
                        if (unitProfitLoss == null && percentProfitLoss == null) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);

                            functionSpinnerText.setText(profitLossItems[functionIndex]);

                            // Chart tab: the season title row replaces the quarter header row, and
                            // the chart gets the series for functionIndex.
                            if (isUnitTab) {
                                fourSeasonTitleLayout.setVisibility(View.VISIBLE);
                                listItemLayout.setVisibility(View.GONE);

                                // Function 0 draws pic_unit_q from the message object, while
                                // function 1 draws pic_total from the cache; the last setData
                                // argument is the percent mode, 0 or 1.
                                if (functionIndex == 0) {
                                    if (percentMode == 0 && nativeProfitLoss != null){
                                        trendChartView.setData(nativeProfitLoss.pic_unit_q, rowTextColors, 0);
                                    } else if (percentMode == 1 && nativeProfitLoss != null){
                                        trendChartView.setData(nativeProfitLoss.pic_unit_q, rowTextColors, 1);
                                    }
                                    trendChartView.postInvalidate();
                                    trendLayout.setVisibility(View.VISIBLE);
                                } else {
                                    if (percentMode == 0 && unitProfitLoss != null) {
                                        trendChartView.setData(unitProfitLoss.pic_total, rowTextColors, 0);
                                    } else if (percentMode == 1 && percentProfitLoss != null) {
                                        trendChartView.setData(percentProfitLoss.pic_total, rowTextColors, 1);
                                    }
                                    trendChartView.postInvalidate();
                                    trendLayout.setVisibility(View.VISIBLE);
                                }
                                // Keeps the bar highlight matched with selectedRow, which is -1
                                // right after a tab, function or season change.
                                trendChartView.setSelectBarItem(selectedRow);

                                detailAdapter.setSeasonIndex(seasonIndex);
                            } else {
                                listItemLayout.setVisibility(View.VISIBLE);
                                fourSeasonTitleLayout.setVisibility(View.GONE);

                                // Table tab: the chart is hidden and the three header cells get
                                // the quarter names at the clamped indexes; an empty list leaves
                                // the cells unchanged.
                                if (functionIndex == 0) {
                                    trendLayout.setVisibility(View.GONE);
                                    // nativeProfitLoss cannot be null here because the null obj
                                    // case was handled above.
                                    if (clampQuarterIndexes(nativeProfitLoss.list_unit_q)){
                                        q1Text.setText(nativeProfitLoss.list_unit_q.get(q1Index).quarter);
                                        q2Text.setText(nativeProfitLoss.list_unit_q.get(q2Index).quarter);
                                        q3Text.setText(nativeProfitLoss.list_unit_q.get(q3Index).quarter);
                                    }
                                } else {
                                    trendLayout.setVisibility(View.GONE);
                                    if (clampQuarterIndexes(nativeProfitLoss.list_total)){
                                        q1Text.setText(nativeProfitLoss.list_total.get(q1Index).quarter);
                                        q2Text.setText(nativeProfitLoss.list_total.get(q2Index).quarter);
                                        q3Text.setText(nativeProfitLoss.list_total.get(q3Index).quarter);
                                    }
                                }
                                // Re-registers the same subject click behaviour that onCreateView
                                // installs, and restores the open arrow on subjectText.
                                subjectText.setCompoundDrawables(null, null, subjectArrowOpen, null);
                                subjectText.setCompoundDrawablePadding((int) DisplayUtil.dp(activity, 5));
                                subjectText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        subjectPopup.setAnchorView(subjectText);
                                        subjectPopup.setHorizontalOffset((int) DisplayUtil.dp(activity, 12));
                                        subjectPopup.show();
                                        subjectText.setCompoundDrawables(null, null, subjectArrowClose, null);
                                    }
                                });
                            }

                            // The chart tab feeds detailAdapter a clone of the series from
                            // getDisplayItems, adding a true flag in percent mode; the table tab
                            // gives the whole object to profitLossAdapter, which picks its own
                            // list.
                            if (isUnitTab){
                                listView.setAdapter(detailAdapter);
                                if (percentMode == 0 && unitProfitLoss != null) {
                                    ArrayList<NativeProfitLossItem> sourceArray = getDisplayItems(unitProfitLoss);
                                    detailAdapter.setItems(sourceArray);
                                } else if (percentMode == 1 && percentProfitLoss != null) {
                                    ArrayList<NativeProfitLossItem> sourceArray = getDisplayItems(percentProfitLoss);
                                    detailAdapter.setItems(sourceArray, true);
                                }
                                detailAdapter.setSelectedIndex(selectedRow);
                                detailAdapter.notifyDataSetInvalidated();
                            } else {
                                listView.setAdapter(profitLossAdapter);
                                if (percentMode == 0 && unitProfitLoss != null) {
                                    profitLossAdapter.setData(unitProfitLoss);
                                } else if (percentMode == 1 && percentProfitLoss != null) {
                                    profitLossAdapter.setData(percentProfitLoss);
                                }
                                profitLossAdapter.notifyDataSetInvalidated();
                            }
                            // When showChart is set the chart area stays hidden even after the
                            // branches above showed it; this is the state whose toggle icon is
                            // b_btn_swlist_small_n.
                            if (showChart){
                                trendLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    return true;
                // Sent by the chart toggle after it flips showChart; only trendLayout visibility
                // and the table rows are refreshed, with no new data.
                case 1:
                    if (showChart){
                        trendLayout.setVisibility(View.GONE);
                    } else {
                        trendLayout.setVisibility(View.VISIBLE);
                    }
                    profitLossAdapter.notifyDataSetChanged();
                    return true;
                // Sent by a chart touch that hit a bar: highlights the same row in detailAdapter,
                // scrolls the list to it and redraws the chart.
                case 2:
                    detailAdapter.setSelectedIndex(selectedRow);
                    detailAdapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedRow);
                    trendChartView.setSelectBarItem(selectedRow);
                    trendChartView.invalidate();
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * Pulls each stored column index back into range when the list has shrunk, persisting any
     * changed index, and returns false only for an empty list. Example: size 2 with indexes 0, 1,
     * 2 leaves q1 and q2 and sets q3 to min(2, 1) = 1; size 1 turns q2 and q3 into 0.
     */
    private boolean clampQuarterIndexes(ArrayList<NativeProfitLossItem> quarters) {
        if (quarters.size() == 0)
            return false;
        if (quarters.size() <= q1Index) {
            q1Index = Math.min(zeroIndex, quarters.size() - 1);
            saveInt(logTag + "item1Index", q1Index);
        }
        if (quarters.size() <= q2Index) {
            q2Index = Math.min(oneIndex, quarters.size() - 1);
            saveInt(logTag + "item2Index", q2Index);
        }
        if (quarters.size() <= q3Index) {
            q3Index = Math.min(twoIndex, quarters.size() - 1);
            saveInt(logTag + "item3Index", q3Index);
        }
        return true;
    }

    @Override
    public void setStockItem(STKItem stkItem) {
        super.setStockItem(stkItem);
        if (debugEnabled){
            Log.d(logTag, "setSTKItem");
        }
        if (stkItem.code != null) {
            stockId = stkItem.code;
        } else {
            stockId = "";
        }

        unitProfitLoss = null;
        percentProfitLoss = null;
    }

    /**
     * Picks one of the four series by tab and function, the same mapping ProfitLossAdapter.setData
     * and the quarter cells use, and returns ArrayList.clone(), a new list holding the same item
     * objects.
     */
    public ArrayList<NativeProfitLossItem> getDisplayItems(NativeProfitLoss sourceNeutrality) {
        if (isUnitTab && functionIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) sourceNeutrality.pic_unit_q.clone();
        }
        if (isUnitTab && functionIndex == 1) {
            return (ArrayList<NativeProfitLossItem>) sourceNeutrality.pic_total.clone();
        }
        if (!isUnitTab && functionIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) sourceNeutrality.list_unit_q.clone();
        }
        return (ArrayList<NativeProfitLossItem>) sourceNeutrality.list_total.clone();
    }

    @Override
    public void refreshContent() {
        super.refreshContent();

        seasonIndex = loadIntRange("commonFourSeasonTimeIndex", 0, 4);
        if (isUnitTab){
            listView.setAdapter(detailAdapter);
        } else {
            listView.setAdapter(profitLossAdapter);
        }

        if (isUnitTab){
            incomeTabButton.performClick();
        } else {
            yearTabButton.performClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // getArguments() must be non-null on first creation, so the fragment has to be created
            // with an arguments bundle.
            stockId = getArguments().getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }

        showChart = loadBoolean(logTag + "isShowChart", defaultShowChart);
        isUnitTab = loadBoolean(logTag + "upTabIndex", defaultUnitTab);
        functionIndex = loadIntRange(logTag + "selectFunctionItemIndex", defaultFunctionIndex, maxFunctionIndex);
        percentMode = loadIntRange(logTag + "changeSubjectPercent", defaultPercentMode, maxPercentMode);
        seasonIndex = loadIntRange("commonFourSeasonTimeIndex", 0, 4);
        // The quarter indexes are loaded without an upper bound; clampQuarterIndexes brings them
        // into range once a quarter list is known.
        q1Index = loadInt(logTag + "item1Index", 0);
        q2Index = loadInt(logTag + "item2Index", 1);
        q3Index = loadInt(logTag + "item3Index", 2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        commonProperties = ConfigLoader.loadCommonProperties(activity);
        stockProperties = ConfigLoader.loadStockProperties(activity);

        sizeUnit = (int) DisplayUtil.getScreenWidth(activity) / 5;
        // Splitting a missing property, which defaults to an empty string, gives a one-element
        // array holding an empty string.
        percentSubjects = stockProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
        subjectNames = stockProperties.getProperty("STOCK_SUBJECT_SAMPLE_ITEM", "").split(",");

        rootView = inflater.inflate(LayoutIds.native_profit_loss_list_layout, container, false);
        rootView.setBackgroundColor(0xff111416);

        // spinner 的大小
        int funBtnSizeX = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dp(activity, 30) - 10) / 3;
        // The width used for the spinner and tab buttons, funBtnSizeX, is the screen width less
        // 30dp and 10px, divided into three. Example: 1080px at density 3 gives (1080 − 90 − 10) /
        // 3 = 326px.
        LinearLayout tabbar = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        tabbar.getLayoutParams().height = (int) DisplayUtil.dp(activity, 30);
        // function spinner
        functionSpinnerText = (TextView) rootView.findViewById(IdRes.spinner_item_text);
        functionSpinnerText.getLayoutParams().width = funBtnSizeX;
        functionSpinnerText.setBackgroundColor(0xff2c3235);
        functionSpinnerText.setTextColor(colorWhite);
        functionSpinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        // Opens the function popup and marks it open with the close arrow and blue text; the
        // dismiss listener below restores both.
        functionSpinnerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionPopup.show();
                functionSpinnerText.setCompoundDrawables(null, null, functionArrowClose, null);
                functionSpinnerText.setTextColor(0xff0c8bcf);
            }
        });

        // setCompoundDrawables draws drawables at their own bounds, so each arrow gets explicit
        // 15dp by 12dp bounds before use.
        functionArrowOpen = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
        functionArrowOpen.setBounds(0, 0, (int) DisplayUtil.dp(activity, 15), (int) DisplayUtil.dp(activity, 12));

        functionArrowClose = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
        functionArrowClose.setBounds(0, 0, (int) DisplayUtil.dp(activity, 15), (int) DisplayUtil.dp(activity, 12));

        // Modal popup half the screen wide, anchored under the spinner text.
        functionPopup = new ListPopupWindow(activity);
        functionPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 1 / 2);
        functionPopup.setModal(true);
        functionPopup.setAnchorView(functionSpinnerText);
        functionPopup.setHorizontalOffset((int) DisplayUtil.dp(activity, 12));

        profitLossItems = stockProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");

        functionSpinnerText.setText(profitLossItems[functionIndex]);
        functionSpinnerText.setCompoundDrawables(null, null, functionArrowOpen, null);
        // Function-mode adapter: its clicks change functionIndex and redraw from the cache instead
        // of requesting.
        functionPopup.setAdapter(new PopupItemAdapter(profitLossItems, true));
        functionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                functionSpinnerText.setCompoundDrawables(null, null, functionArrowOpen, null);
                functionSpinnerText.setTextColor(colorWhite);
            }
        });

        // the tab line
        quarterItemLayout = (LinearLayout) rootView.findViewById(IdRes.quarter_item);

        incomeTabButton = (DratetoButton) rootView.findViewById(IdRes.the_income);
        yearTabButton = (DratetoButton) rootView.findViewById(IdRes.the_year);

        incomeTabButton.setText("走勢圖");
        incomeTabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        incomeTabButton.getLayoutParams().width = funBtnSizeX;
        incomeTabButton.setTextColor(colorWhite);
        incomeTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
        // Switches to the chart tab: restyles both buttons, shows the chart toggle, persists the
        // tab, clears the row selection, reloads the sample subject names and redraws or requests
        // data.
        incomeTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incomeTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                incomeTabButton.setTextColor(colorWhite);
                yearTabButton.setTextColor(colorDimText);
                yearTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                chartToggleLayout.setVisibility(View.VISIBLE);
                isUnitTab = true;
                saveBoolean(logTag + "upTabIndex", isUnitTab);
                selectedRow = -1;

                subjectNames = stockProperties.getProperty("STOCK_SUBJECT_SAMPLE_ITEM", "").split(",");
                Message message = handler.obtainMessage();
                if (percentMode == 0 && unitProfitLoss != null) {
                    message.obj = unitProfitLoss;
                    message.what = 0;
                    handler.sendMessage(message);
                } else if (percentMode == 1 && percentProfitLoss != null) {
                    message.obj = percentProfitLoss;
                    message.what = 0;
                    handler.sendMessage(message);
                } else {
                    if (AppConfig.useDirectTelegram()) {
                        requestTelegram();
                    } else {
                        sendPercentRequest();
                    }
                }

                // A new adapter reads percentMode at construction, so the subject popup highlights
                // the current mode.
                subjectPopup.setAdapter(new PopupItemAdapter(percentSubjects, false));
            }
        });

        yearTabButton.setText("資料表");
        yearTabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        yearTabButton.setTextColor(colorDimText);
        yearTabButton.getLayoutParams().width = funBtnSizeX;
        yearTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        // Switches to the table tab the same way, but loads the detail subject names and makes the
        // chart toggle INVISIBLE, which keeps its space in the layout.
        yearTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                yearTabButton.setTextColor(colorWhite);
                incomeTabButton.setTextColor(colorDimText);
                incomeTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                chartToggleLayout.setVisibility(View.INVISIBLE);
                isUnitTab = false;
                saveBoolean(logTag + "upTabIndex", isUnitTab);
                selectedRow = -1;

                subjectNames = stockProperties.getProperty("STOCK_SUBJECT_DETAIL_ITEM", "").split(",");
                Message message = handler.obtainMessage();
                if (percentMode == 0 && unitProfitLoss != null) {
                    message.obj = unitProfitLoss;
                    message.what = 0;
                    handler.sendMessage(message);
                } else if (percentMode == 1 && percentProfitLoss != null) {
                    message.obj = percentProfitLoss;
                    message.what = 0;
                    handler.sendMessage(message);
                } else {
                    if (AppConfig.useDirectTelegram()) {
                        requestTelegram();
                    } else {
                        sendPercentRequest();
                    }
                }

                subjectPopup.setAdapter(new PopupItemAdapter(percentSubjects, false));
            }
        });

        DratetoButton allButton = (DratetoButton) rootView.findViewById(IdRes.the_all);
        allButton.getLayoutParams().width = (int) DisplayUtil.dp(activity, 30);
        allButton.getLayoutParams().height = (int) DisplayUtil.dp(activity, 30);
        allButton.setText(getStringProperties(activity).getProperty("BTN_ALL"));
        allButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        allButton.setTextColor(colorDimText);
        // Opens a simple income-statement popup for stockId and keeps it in activePopup.
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activePopup = StockPopup.showFinancialReportSimple(activity, stockId, "Stockinfo_financial_income_statement");
            }
        });

        chartToggleLayout = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        chartToggleLayout.getLayoutParams().width = (int) DisplayUtil.dp(activity, 30);
        chartToggleLayout.getLayoutParams().height = (int) DisplayUtil.dp(activity, 30);
        chartToggleLayout.setBackgroundColor(0xff2c3235);

        chartSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        chartSwitchIcon.getLayoutParams().width = (int) DisplayUtil.dp(activity, 16);
        chartSwitchIcon.getLayoutParams().height = (int) DisplayUtil.dp(activity, 12);
        if (showChart) {
            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
        } else {
            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
        }
        // Flips and persists showChart, then swaps the icon and posts message 1 on the UI thread
        // to show or hide the chart area.
        chartToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                        handler.sendEmptyMessage(1);
                    }
                });

            }
        });

        // Applies the persisted tab's styling without a click, so no request starts here;
        // refreshContent performs the click.
        if (isUnitTab) {
            incomeTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            incomeTabButton.setTextColor(colorWhite);
            yearTabButton.setTextColor(colorDimText);
            yearTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
            chartToggleLayout.setVisibility(View.VISIBLE);
        } else {
            yearTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            yearTabButton.setTextColor(colorWhite);
            incomeTabButton.setTextColor(colorDimText);
            incomeTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
            chartToggleLayout.setVisibility(View.INVISIBLE);
        }

        listItemLayout = (LinearLayout) rootView.findViewById(IdRes.list_item);

        subjectArrowIcon = (View) rootView.findViewById(IdRes.icon_arrow);
        subjectArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
        // The arrow is half of 18dp in whole pixels. Example: at density 3, 54 / 2 = 27px square.
        subjectArrowIcon.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18) / 2;
        subjectArrowIcon.getLayoutParams().width = (int) DisplayUtil.dp(activity, 18) / 2;

        subjectText = (TextView) rootView.findViewById(IdRes.item_subject);
        subjectText.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        subjectText.setTextColor(colorGrayText);
        subjectText.setBackgroundColor(0xff182125);

        q1Text = (TextView) rootView.findViewById(IdRes.item_q1);
        q1Text.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        // Header cells show "--" until the handler sets quarter names.
        q1Text.setText("--");
        q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));
        q1Text.setTextColor(colorGrayText);

        q2Text = (TextView) rootView.findViewById(IdRes.item_q2);
        q2Text.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        q2Text.setText("--");
        q2Text.setTextColor(colorGrayText);
        q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));

        q3ListLayout = (LinearLayout) rootView.findViewById(IdRes.item_q_list_layout);

        q3Text = (TextView) rootView.findViewById(IdRes.item_q_list);
        q3Text.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);
        q3Text.setText("--");
        q3Text.setTextColor(colorGrayText);
        q3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));
        q3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes column 2, so the popup edits the third pick. The list follows the same
                // tab and function mapping as getDisplayItems. Nothing is shown while the cache
                // for the current percentMode is empty.
                int[] selectedIndexes = {q1Index, q2Index, q3Index};
                if ((percentMode == 0 ? unitProfitLoss : percentProfitLoss) == null) {
                    return;
                }
                
                // Each branch passes the same selectedIndexes and pickListener, so the popup
                // returns all three indexes even though only the third is edited.
                if (percentMode == 0){
                    if (isUnitTab && functionIndex == 0) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, unitProfitLoss.pic_unit_q, selectedIndexes, 2, pickListener);
                    } else if (isUnitTab && functionIndex == 1) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, unitProfitLoss.pic_total, selectedIndexes, 2, pickListener);
                    } else if (!isUnitTab && functionIndex == 0) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, unitProfitLoss.list_unit_q, selectedIndexes, 2, pickListener);
                    } else {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, unitProfitLoss.list_total, selectedIndexes, 2, pickListener);
                    }
                } else {
                    if (isUnitTab && functionIndex == 0) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, percentProfitLoss.pic_unit_q, selectedIndexes, 2, pickListener);
                    } else if (isUnitTab && functionIndex == 1) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, percentProfitLoss.pic_total, selectedIndexes, 2, pickListener);
                    } else if (!isUnitTab && functionIndex == 0) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, percentProfitLoss.list_unit_q, selectedIndexes, 2, pickListener);
                    } else {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, percentProfitLoss.list_total, selectedIndexes, 2, pickListener);
                    }
                }

                // Highlights the cell only when a popup actually opened; dismissListener then
                // restores the idle colours when it closes.
                if (activePopup!=null) {
                    activePopup.setOnDismissListener(dismissListener);
                    q3ListLayout.setBackgroundColor(0xff0c8bcf);
                    q3Text.setBackgroundColor(0xff0c8bcf);
                    q3Text.setTextColor(colorWhite);
                    subjectArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
                }
            }
        });

        // Same flow as the third cell but with column 0, so the popup edits the first pick.
        q1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] selectedIndexes = {q1Index, q2Index, q3Index};
                if ((percentMode == 0 ? unitProfitLoss : percentProfitLoss) == null) {
                    return;
                }

                if (percentMode == 0){
                    if (isUnitTab && functionIndex == 0) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, unitProfitLoss.pic_unit_q, selectedIndexes, 0, pickListener);
                    } else if (isUnitTab && functionIndex == 1) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, unitProfitLoss.pic_total, selectedIndexes, 0, pickListener);
                    } else if (!isUnitTab && functionIndex == 0) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, unitProfitLoss.list_unit_q, selectedIndexes, 0, pickListener);
                    } else {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, unitProfitLoss.list_total, selectedIndexes, 0, pickListener);
                    }
                } else {
                    if (isUnitTab && functionIndex == 0) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, percentProfitLoss.pic_unit_q, selectedIndexes, 0, pickListener);
                    } else if (isUnitTab && functionIndex == 1) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, percentProfitLoss.pic_total, selectedIndexes, 0, pickListener);
                    } else if (!isUnitTab && functionIndex == 0) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, percentProfitLoss.list_unit_q, selectedIndexes, 0, pickListener);
                    } else {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, percentProfitLoss.list_total, selectedIndexes, 0, pickListener);
                    }
                }

                if (activePopup!=null) {
                    activePopup.setOnDismissListener(dismissListener);
                    q1Text.setBackgroundColor(0xff0c8bcf);
                    q1Text.setTextColor(colorWhite);
                    subjectArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
                }
            }
        });

        // Same flow with column 1, so the popup edits the second pick.
        q2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] selectedIndexes = {q1Index, q2Index, q3Index};
                if ((percentMode == 0 ? unitProfitLoss : percentProfitLoss) == null) {
                    return;
                }

                if (percentMode == 0){
                    if (isUnitTab && functionIndex == 0) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, unitProfitLoss.pic_unit_q, selectedIndexes, 1, pickListener);
                    } else if (isUnitTab && functionIndex == 1) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, unitProfitLoss.pic_total, selectedIndexes, 1, pickListener);
                    } else if (!isUnitTab && functionIndex == 0) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, unitProfitLoss.list_unit_q, selectedIndexes, 1, pickListener);
                    } else {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, unitProfitLoss.list_total, selectedIndexes, 1, pickListener);
                    }
                } else {
                    if (isUnitTab && functionIndex == 0) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, percentProfitLoss.pic_unit_q, selectedIndexes, 1, pickListener);
                    } else if (isUnitTab && functionIndex == 1) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, percentProfitLoss.pic_total, selectedIndexes, 1, pickListener);
                    } else if (!isUnitTab && functionIndex == 0) {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, percentProfitLoss.list_unit_q, selectedIndexes, 1, pickListener);
                    } else {
                        activePopup = StockPopup.showProfitLossPopup(activity, loadingIndicator, helper, percentProfitLoss.list_total, selectedIndexes, 1, pickListener);
                    }
                }

                if (activePopup!=null) {
                    activePopup.setOnDismissListener(dismissListener);
                    q2Text.setBackgroundColor(0xff0c8bcf);
                    q2Text.setTextColor(colorWhite);
                    subjectArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
                }
            }
        });

        // Starts every header cell with the idle background that dismissListener and pickListener
        // also restore.
        q1Text.setBackgroundColor(0xff182125);
        q2Text.setBackgroundColor(0xff182125);
        q3ListLayout.setBackgroundColor(0xff182125);
        q3Text.setBackgroundColor(0xff182125);

        // 走勢圖下方的四季
        fourSeasonTitleLayout = (LinearLayout) rootView.findViewById(IdRes.four_season_title_layout);
        // The season title row under the chart gets a fixed 18dp height.
        fourSeasonTitleLayout.getLayoutParams().height = (int) DisplayUtil.dp(activity, 18);

        seasonTitleLayout = (RelativeLayout) rootView.findViewById(IdRes.season_title_layout);

        seasonTitle = (TextView) rootView.findViewById(IdRes.season_title);

        seasonTimeArrow = (View) rootView.findViewById(IdRes.four_season_time_arrow_icon);
        seasonTimeArrow.setBackgroundResource(DrawableIds.b_btn_more_small_n);
        seasonTimeArrow.getLayoutParams().height = (int) DisplayUtil.dp(activity, 8);
        seasonTimeArrow.getLayoutParams().width = (int) DisplayUtil.dp(activity, 8);

        // Opens the season popup and marks the arrow pressed; the popup's dismiss listener resets
        // it.
        seasonTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seasonPopup.show();
                seasonTimeArrow.setBackgroundResource(DrawableIds.b_btn_more_small_p);
            }
        });

        seasonContentTitleLayout = (LinearLayout) rootView.findViewById(IdRes.season_content_title_layout);

        contentTitle1 = (TextView) rootView.findViewById(IdRes.season_content_title1);
        DisplayUtil.setColoredLabel(contentTitle1, "營業毛利", contentTitle1.getWidth(), DisplayUtil.dp(activity, 12), 0xff0c8bcf);

        contentTitle2 = (TextView) rootView.findViewById(IdRes.season_content_title2);
        DisplayUtil.setColoredLabel(contentTitle2, "營業淨利", contentTitle2.getWidth(), DisplayUtil.dp(activity, 12), 0xffe64d3e);

        contentTitle3 = (TextView) rootView.findViewById(IdRes.season_content_title3);
        DisplayUtil.setColoredLabel(contentTitle3, "稅後淨利", contentTitle3.getWidth(), DisplayUtil.dp(activity, 12), 0xffffaf00);

        seasonEndArrow = (View) rootView.findViewById(IdRes.four_season_end_arrow_icon);
        seasonEndArrow.setBackgroundResource(DrawableIds.b_btn_more_small_n);
        seasonEndArrow.getLayoutParams().height = (int) DisplayUtil.dp(activity, 8);
        seasonEndArrow.getLayoutParams().width = (int) DisplayUtil.dp(activity, 8);

        fourSeasonTitleLayout.setVisibility(View.VISIBLE);
        listItemLayout.setVisibility(View.GONE);

        // Reuses the subject popup, re-anchoring it under seasonTitle at 60% of the screen width,
        // because the subject cell re-anchors the same popup to itself.
        seasonContentTitleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                subjectPopup.setAnchorView(seasonTitle);
                subjectPopup.setHorizontalOffset((int) (DisplayUtil.getScreenWidth(activity) * 0.6));
                subjectPopup.show();
                seasonEndArrow.setBackgroundResource(DrawableIds.b_btn_more_small_p);
            }
        });

        // Season choices; SeasonItemAdapter highlights the entry at seasonIndex.
        seasonItems = stockProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");

        seasonPopup = new ListPopupWindow(activity);
        // Modal season popup a quarter of the screen wide, anchored under seasonTitle.
        seasonPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 1 / 4);
        seasonPopup.setModal(true);
        seasonPopup.setAnchorView(seasonTitle);
        seasonPopup.setHorizontalOffset((int) DisplayUtil.dp(activity, 12));

        seasonPopup.setAdapter(new SeasonItemAdapter(seasonItems, false));
        seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                seasonTimeArrow.setBackgroundResource(DrawableIds.b_btn_more_small_n);
            }
        });

        // Subject arrows get the same explicit 15dp by 12dp bounds as the function arrows, for the
        // same reason.
        subjectArrowOpen = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
        subjectArrowOpen.setBounds(0, 0, (int) DisplayUtil.dp(activity, 15), (int) DisplayUtil.dp(activity, 12));

        subjectArrowClose = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
        subjectArrowClose.setBounds(0, 0, (int) DisplayUtil.dp(activity, 15), (int) DisplayUtil.dp(activity, 12));

        // Labels the subject cell with the subject for the persisted percentMode, so
        // percentSubjects needs at least percentMode + 1 entries.
        DisplayUtil.setLabel(subjectText, percentSubjects[percentMode], (int) (DisplayUtil.getScreenWidth(activity) / 6f), DisplayUtil.dp(activity, 12));
        subjectText.setCompoundDrawables(null, null, subjectArrowOpen, null);
        subjectText.setCompoundDrawablePadding((int) DisplayUtil.dp(activity, 5));
        subjectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectPopup.setAnchorView(subjectText);
                subjectPopup.setHorizontalOffset((int) DisplayUtil.dp(activity, 12));
                subjectPopup.show();
                subjectText.setCompoundDrawables(null, null, subjectArrowClose, null);
            }
        });

        // Created after the listeners that show it; they only run on clicks, which come after this
        // line.
        subjectPopup = new ListPopupWindow(activity);
        subjectPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) / 3);
        subjectPopup.setModal(true);
        subjectPopup.setAnchorView(seasonTitle);
        subjectPopup.setHorizontalOffset((int) (DisplayUtil.getScreenWidth(activity) * 0.6));

        subjectPopup.setAdapter(new PopupItemAdapter(percentSubjects, false));
        // Restores the subject arrow and the season end arrow whichever anchor opened the popup.
        subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                subjectText.setCompoundDrawables(null, null, subjectArrowOpen, null);
                if (seasonEndArrow!=null)
                    seasonEndArrow.setBackgroundResource(DrawableIds.b_btn_more_small_n);
            }
        });

        trendLayout = (LinearLayout) rootView.findViewById(IdRes.trend_layout);
        // The chart area is a third of the screen height minus 2 × 14dp. Example: 1920px at
        // density 3 gives 640 − 42 × 2 = 556px.
        trendLayout.getLayoutParams().height = (int) DisplayUtil.getScreenHeight(activity) / 3 - (int) DisplayUtil.dp(activity, 14) * 2;
        trendChartView = new TrendChartView2(activity);
        // A touch on a bar stores its row and posts message 2 to sync the list; getTouchedItem
        // returns -1 off any bar, and the event is always passed on to the chart's own
        // onTouchEvent.
        trendChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (debugEnabled){
                    Log.d(logTag, "layout onTouch");
                }

                int selectedIndex = trendChartView.getTouchedItem(event);
                if (selectedIndex != -1) {
                    selectedRow = selectedIndex;

                    Message message = handler.obtainMessage();
                    message.what = 2;
                    handler.sendMessage(message);
                }

                return trendChartView.onTouchEvent(event);
            }
        });
        trendLayout.addView(trendChartView);

        if (showChart) {
            trendLayout.setVisibility(View.GONE);
        } else {
            trendLayout.setVisibility(View.VISIBLE);
        }

        // 資料表內容
        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);

        profitLossAdapter = new ProfitLossAdapter();

        // detailAdapter is given the chart view, and its bar listener reports list row picks back
        // here, where they update the chart highlight and selectedRow.
        detailAdapter = new BalanceSheetAdapter(activity, trendChartView);
        detailAdapter.setBarSelectListener(new BalanceSheetAdapter.BarSelectListener() {
            @Override
            public void onBarSelected(int index) {
                trendChartView.setSelectBarItem(index);

                trendChartView.invalidate();

                selectedRow = index;
                detailAdapter.notifyDataSetChanged();
            }
        });

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView)rootView.findViewById(IdRes.no_data_text);
        // Text shown when both caches are empty, sized 16dp.
        noDataText.setText(commonProperties.getProperty("LISTVIEW_NO_DATA"));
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
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);


        savedInstanceState.putString("stkID", stockId);
    }

    /**
     * Table adapter: one row per subject value, with three columns taken from the quarters at
     * q1Index, q2Index and q3Index of the list chosen in setData.
     */
    private class ProfitLossAdapter extends BaseAdapter{

        private NativeProfitLoss profitData;
		private ArrayList<NativeProfitLossItem> itemList;

		private int textSize;
		private int itemWidth;
		private final int colorWhite = 0xffe1e1e1;
		private final int colorRowBg = 0xff111416;
		private final int colorSelectedBg = 0xff283337;

        /**
         * Picks the list by tab and function like getDisplayItems, and sets the row text size to
         * 14dp.
         */
        public void setData(NativeProfitLoss profitData) {
            this.profitData = profitData;

            textSize = (int)DisplayUtil.dp(activity, 14);

            itemWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4f);

            if (isUnitTab && functionIndex == 0) {
                this.itemList = (ArrayList<NativeProfitLossItem>) profitData.pic_unit_q.clone();
            } else if (isUnitTab && functionIndex == 1) {
                this.itemList = (ArrayList<NativeProfitLossItem>) profitData.pic_total.clone();
            } else if (!isUnitTab && functionIndex == 0) {
                this.itemList = (ArrayList<NativeProfitLossItem>) profitData.list_unit_q.clone();
            } else {
                this.itemList = (ArrayList<NativeProfitLossItem>) profitData.list_total.clone();
            }
        }

        /**
         * The row count is the number of values in the quarter at q1Index, so all quarters are
         * read as having that many values. Example: a first-column quarter with 6 values yields 6
         * rows; an empty or missing list yields 0.
         */
        @Override
        public int getCount() {
            if (itemList == null || itemList.size() == 0 || itemList.get(q1Index) == null){
                return 0;
            }
            return itemList.get(q1Index).data.length;
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(q1Index).data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern; the row height, 48dp in the table tab and 32dp in the
         * chart tab, is set only when a row is inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ProfitLossViewHolder holder;

            if(convertView == null){
                holder = new ProfitLossViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.native_profit_loss_item, parent, false);

                holder.subjectText = (TextView) convertView.findViewById(IdRes.item_subject);
                holder.q1Text = (TextView) convertView.findViewById(IdRes.item_q1);
                holder.q2Text = (TextView) convertView.findViewById(IdRes.item_q2);
                holder.q3Text = (TextView) convertView.findViewById(IdRes.item_q3);

                if (!isUnitTab) {
                    convertView.getLayoutParams().height = (int) DisplayUtil.dp(activity, 48);
                } else {
                    convertView.getLayoutParams().height = (int) DisplayUtil.dp(activity, 32);
                }

                convertView.setTag(holder);
            }else {
                holder = (ProfitLossViewHolder) convertView.getTag();
            }
            // Only the row at selectedRow gets the lighter background; every other row, including
            // all rows when selectedRow is -1, gets the base colour.
            if (selectedRow != -1) {
                if (position == selectedRow) {
                    convertView.setBackgroundColor(0xff283337);
                } else {
                    convertView.setBackgroundColor(0xff111416);
                }
            } else {
                convertView.setBackgroundColor(0xff111416);
            }

            // Table-tab labels are plain white names; chart-tab labels get the StringIds.Circle
            // prefix and the series colour of their position, matching the chart legend.
            if (!isUnitTab){
                if (subjectNames.length > position){
                    holder.subjectText.setText(subjectNames[position]);
                }
                holder.subjectText.setTextColor(colorWhite);
            } else {
                String prefix = activity.getResources().getString(StringIds.Circle) + " ";

                if (subjectNames.length > position){
                    holder.subjectText.setText(prefix + subjectNames[position]);
                }
                holder.subjectText.setTextColor(rowTextColors[position]);
            }
            holder.subjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // In percent mode every value gets "%" except the row named by the EPS literal; rows
            // past the end of subjectNames also get "%". Example: percentMode 1 with that name at
            // position 3 leaves row 3 unsuffixed.
            String unit = "";
            if (percentMode != 0 && (subjectNames.length <= position || !"EPS/(每股盈餘)".equals(subjectNames[position]))){
                unit = "%";
            }

            // Each column reads the value at this row's position from its own chosen quarter, or
            // shows "--" when that quarter entry is null.
            if (itemList != null && itemList.get(q1Index) != null) {
                holder.q1Text.setText(itemList.get(q1Index).data[position] + unit);
            } else {
                holder.q1Text.setText("--");
            }
            holder.q1Text.setTextColor(colorWhite);
            holder.q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (itemList != null && itemList.get(q2Index) != null) {
                holder.q2Text.setText(itemList.get(q2Index).data[position] + unit);
            } else {
                holder.q2Text.setText("--");
            }
            holder.q2Text.setTextColor(colorWhite);
            holder.q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (itemList != null && itemList.get(q3Index) != null) {
                holder.q3Text.setText(itemList.get(q3Index).data[position] + unit);
            } else {
                holder.q3Text.setText("--");
            }
            holder.q3Text.setTextColor(colorWhite);
            holder.q3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            holder.subjectText.invalidate();
            holder.q1Text.invalidate();
            holder.q2Text.invalidate();
            holder.q3Text.invalidate();

            // A row click stores the row, shows the highlight at once and then refreshes the list
            // so the previously selected row is drawn plain again.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ProfitLossViewHolder holder = (ProfitLossViewHolder) v.getTag();

                    trendChartView.invalidate();

                    selectedRow = position;
                    v.setBackgroundColor(0xff283337);
                    profitLossAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }

    private class ProfitLossViewHolder{
        TextView subjectText;
        TextView q1Text;
        TextView q2Text;
        TextView q3Text;
    }

    /*
     * 顯示popup_listView_item_textView的FUNCTION
     */
    private class PopupItemAdapter extends BaseAdapter {


        String prefix;
        String[] items;
        /**
         * Highlighted entry: a snapshot of functionIndex or percentMode at construction, updated
         * by later clicks, which is why the tab buttons rebuild the subject adapter.
         */
        int selectedIndex;
        /**
         * True for the function popup and false for the subject popup; it decides which state a
         * click changes.
         */
        boolean isFunctionMode;

        public PopupItemAdapter(String[] items, boolean isFunctionMode){

            super();

            prefix = "";
            this.items = items;
            this.isFunctionMode = isFunctionMode;

            if (isFunctionMode) {
                selectedIndex = functionIndex;
            } else {
                selectedIndex = percentMode;
            }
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
            if (convertView == null){
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
            }

            TextView itemView = (TextView) convertView.findViewById(IdRes.textview_item);

            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 10));
            itemView.setText(prefix + items[position]);

            if (position == selectedIndex) {
                itemView.setBackgroundColor(0xff0c8bce);
            } else {
                itemView.setBackgroundColor(0xff2d3236);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the already selected entry changes nothing and leaves the popup
                    // open.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        // Function change: stores and persists functionIndex and redraws from the
                        // cache for percentMode; an empty cache sends a null obj, which only
                        // reveals content.
                        if (isFunctionMode) {
                            functionIndex = position;
                            saveInt(logTag + "selectFunctionItemIndex", functionIndex);

                            Message message = handler.obtainMessage();
                            if (percentMode == 0) {
                                message.obj = unitProfitLoss;
                            } else {
                                message.obj = percentProfitLoss;
                            }

                            message.what = 0;
                            handler.sendMessage(message);

                            // sendMessage only queues the message, so when the handler runs on
                            // this same thread it sees selectedRow already reset to -1.
                            selectedRow = -1;
                            trendChartView.setSelectBarItem(selectedRow);

                            functionSpinnerText.setText(profitLossItems[selectedIndex]);
                            functionPopup.dismiss();
                        } else {
                            // Subject change: stores and persists percentMode, relabels
                            // subjectText and always requests new data, even when the cache for
                            // the new mode is filled.
                            percentMode = position;
                            saveInt(logTag + "changeSubjectPercent", percentMode);

                            subjectText.setText(prefix + items[position]);

                            if (AppConfig.useDirectTelegram()) {
                                requestTelegram();
                            } else {
                                sendPercentRequest();
                            }

                            subjectPopup.dismiss();
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Season popup adapter; it highlights seasonIndex read live at bind time, and a click on a new
     * entry persists it, clears the selection and redraws from the cache.
     */
    private class SeasonItemAdapter extends BaseAdapter{

        private String[] items;

        public SeasonItemAdapter(String[] items, boolean unit) {
            super();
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
            if (convertView == null){
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
            }

            TextView itemView = (TextView) convertView.findViewById(IdRes.textview_item);

            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));
            itemView.setText(items[position]);

            if (position == seasonIndex) {
                itemView.setBackgroundColor(0xff0c8bce);
            } else {
                itemView.setBackgroundColor(0xff2d3236);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing the current season skips the redraw, but the popup is still
                    // dismissed, unlike PopupItemAdapter.
                    if (seasonIndex != position) {
                        seasonIndex = position;
                        // Written under the same unprefixed key that onCreate and refreshContent
                        // read with a 0..4 range.
                        saveInt("commonFourSeasonTimeIndex", seasonIndex);

                        selectedRow = -1;
                        Message message = handler.obtainMessage();
                        if (percentMode == 0) {
                            message.obj = unitProfitLoss;
                        } else {
                            message.obj = percentProfitLoss;
                        }
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                    seasonPopup.dismiss();
                }
            });
            return convertView;
        }
    }

    @Override
    protected void requestTelegram() {
        String telegram = "";
        int result;
        if (percentMode == 0){
            telegram = RequestBuilder.getInstance().buildQuery("SpNewProfit", stockId, "1");
        } else if (percentMode == 1){
            telegram = RequestBuilder.getInstance().buildQuery("SpNewProfit", stockId, "2");
        }

        result = PublishTelegram.getInstance().send(telegram, profitLossCallback);

        if (result < 0) {
            ToastUtil.showToast(activity, getErrorMessage(result));
            loadingIndicator.dismissProgressDialog();
        }
    }
}
