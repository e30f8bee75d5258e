/*
 * Shows a stock's solvency ratios, fetched with the "SpNewFinRatio2" query, as a three-line trend
 * chart above a scrollable list. onCreate restores the stock id and saved choices, onCreateView
 * builds the views and popups, and refresh sends the query through sendQuery or sendServerQuery
 * depending on AppConfig.isDefaultServer. Both response callbacks parse the reply into
 * quarterProfitLoss and yearProfitLoss and post message 0 to uiHandler, which redraws from those
 * caches. Every control funnels through the same handler: the subject popup, the season popup, the
 * chart/list toggle, the column pickers and chart touches. dataSourceIndex chooses which cache is
 * read, and selectedFunctionIndex chooses between its pic_unit_q and pic_total series.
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
import app.view.chart.TrendChartView3;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import java.util.ArrayList;

public class SolvencyFragment extends BaseStockFragment {
    /**
     * Also used as the prefix of every per-screen setting key, for example TAG + "item1Index".
     * Renaming it would make previously saved choices unreachable.
     */
    private static String TAG = "NativeSolvencyList";
    /**
     * Gates the logging of raw response content in both callbacks.
     */
    private static boolean DEBUG = false;
    private ListPopupWindow subjectPopup;
    private TextView subjectSpinnerText;
    private Drawable openDrawable;
    private Drawable closeDrawable;
    private LinearLayout quarterItem;
    private DratetoButton incomeButton;
    private RelativeLayout iconBackground;
    private ImageView diagramSwitchIcon;
    private LinearLayout listLayout;
    private View arrowIcon;
    private TextView subjectText;
    private TextView q1Text;
    private TextView q2Text;
    private LinearLayout qListLayout;
    private TextView qListText;
    private View rootView;
    /**
     * Comma-split config label lists. solvencyLabels is indexed by row position in
     * ProfitAbilityAdapter.getView, so it needs at least as many entries as that adapter has rows.
     */
    private String[] profitLabels;
    private String[] solvencyLabels;
    /**
     * Colors for the unselected state of the column header cells; both dismiss paths restore them.
     */
    private final int colorGrayText = 0xffa3aeb2;
    private final int colorWhiteText = 0xffe1e1e1;
    private final int colorBlueBackground = 0xff182125;
    private final int colorGrayHint = 0xff777e81;
    private LinearLayout seasonTitleLayout;
    private RelativeLayout seasonLayout;
    private TextView seasonTitle;
    private View seasonArrowIcon;
    private ListPopupWindow seasonPopup;
    private LinearLayout seasonContentLayout;
    private TextView contentTitle1;
    private TextView contentTitle2;
    private TextView contentTitle3;
    private String[] seasonItems;
    /**
     * 0 reads quarterProfitLoss and 1 reads yearProfitLoss, in the handler, the listeners and the
     * adapters. refresh resets it to 0.
     */
    private int dataSourceIndex;
    /**
     * Positions in the selected series list that feed the three value columns of
     * ProfitAbilityAdapter. indexSelectListener persists them, and onCreate reloads them without
     * an upper bound.
     */
    private int item1Index = 0;
    private int item2Index = 1;
    private int item3Index = 2;
    /**
     * Shared season choice saved under a key with no TAG prefix. It is handed to chartListAdapter
     * on each redraw and never triggers a new query.
     */
    protected int seasonTimeIndex = 0;
    private int newestDateIndex = 0;
    private int defaultFunctionIndex = 0;
    /**
     * Upper bound given to loadInt for selectedFunctionIndex. It matches getProfitItems and the
     * handler, which only distinguish subject 0 from any other value.
     */
    private int maxFunctionIndex = 1;
    private int selectedFunctionIndex;
    private int lastSelectIndex;
    private int itemWidth = 0;
    /**
     * When true, the trend chart is hidden and abilityAdapter receives the data. The value is
     * persisted under TAG + "isShowChart".
     */
    private boolean showChart = false;
    private boolean defaultShowChart = false;
    /**
     * Combined with selectedFunctionIndex in getProfitItems to choose one of four series lists.
     */
    private boolean showQuarterly = true;
    private PopupWindow popupWindow;
    /**
     * Highlighted row and bar, or -1 for none. It is reset to -1 when the season or the subject
     * changes.
     */
    private int selectedLineIndex = -1;
    /**
     * Exactly three chart line colors. ProfitAbilityAdapter also indexes this array by row
     * position, so a fourth row would go past its end.
     */
    private int[] lineColors = new int[]{0xff0080cb, 0xffe64d3e, 0xffffaf00};
    private String[] profitItems;
    private TrendChartView3 trendChartView;
    private LinearLayout trendLayout;
    private BalanceSheetAdapter chartListAdapter;
    private ListView listView;
    private ProfitAbilityAdapter abilityAdapter;
    private String stockId;
    private LinearLayout contentLayout;
    private final int indexLeft = 0;
    private final int indexCenter = 1;
    private final int indexRight = 2;
    /**
     * Response caches. Both are filled from the same reply and cleared by setSTKItem, so switching
     * stocks cannot redraw the old stock's data.
     */
    private NativeProfitLoss yearProfitLoss;
    private NativeProfitLoss quarterProfitLoss;
    /**
     * Returns the column header cells and their arrow to the unselected look when a column-picking
     * popup closes without a selection.
     */
    PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
            q1Text.setBackgroundColor(colorBlueBackground);
            q2Text.setBackgroundColor(colorBlueBackground);
            qListLayout.setBackgroundColor(colorBlueBackground);
            qListText.setBackgroundColor(colorBlueBackground);
            q1Text.setTextColor(colorGrayText);
            q2Text.setTextColor(colorGrayText);
            qListText.setTextColor(colorGrayText);
        }
    };
    /**
     * Receives the three indexes picked in the column popup, persists them, and resets the header
     * look, because the dismiss listener may not cover this path. It then redraws from the cache
     * chosen by dataSourceIndex, or sends a new query when that cache is empty.
     */
    IndexSelectListener indexSelectListener = new IndexSelectListener() {
        @Override
        public void onIndexSelected(int[] indexArray) {
            item1Index = indexArray[0];
            item2Index = indexArray[1];
            item3Index = indexArray[2];
            saveIntSetting(TAG + "item1Index", item1Index);
            saveIntSetting(TAG + "item2Index", item2Index);
            saveIntSetting(TAG + "item3Index", item3Index);
            arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
            q1Text.setBackgroundColor(colorBlueBackground);
            q2Text.setBackgroundColor(colorBlueBackground);
            qListLayout.setBackgroundColor(colorBlueBackground);
            qListText.setBackgroundColor(colorBlueBackground);
            q1Text.setTextColor(colorGrayText);
            q2Text.setTextColor(colorGrayText);
            qListText.setTextColor(colorGrayText);
            Message msg = uiHandler.obtainMessage();
            if (dataSourceIndex == 0 && quarterProfitLoss != null) {
                msg.obj = quarterProfitLoss;
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else if (dataSourceIndex == 1 && yearProfitLoss != null) {
                msg.obj = yearProfitLoss;
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                // Same server choice as refresh, so a re-query goes through the matching callback.
                if(AppConfig.isDefaultServer()) {
                    sendQuery();
                } else {
                    sendServerQuery();
                }
            }
        }
    };

    /**
     * Response handler for sendQuery. Every path dismisses the progress dialog and posts message
     * 0, so the screen always leaves its loading state.
     */
    private PacketListener quarterCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            loadingIndicator.dismissProgressDialog();
            if (telegramData.statusCode == 0 && telegramData.errorCode == 0) {
                // indexOf returns -1 when "000" is absent and 0 when it starts the content, so
                // only an occurrence after the first character passes. For example, "x000..."
                // gives 1 > 0 and is accepted, while "000..." gives 0 and is rejected.
                if(telegramData.content.indexOf("000") > 0) {
                    if (DEBUG) {
                        Log.d(TAG, "telegramData.content=" + telegramData.content);
                    }
                    // The reply is parsed three times from the same content, so the message
                    // payload and both caches all hold the same parsed result.
                    NativeProfitLoss data = ParserTelegram.parseProfitLoss(telegramData.content);
                    quarterProfitLoss = ParserTelegram.parseProfitLoss(telegramData.content);
                    yearProfitLoss = ParserTelegram.parseProfitLoss(telegramData.content);
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = data;
                    uiHandler.sendMessage(msg);
                } else {
                    ToastUtil.show(activity, telegramData.message);
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }

            } else {
                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onClosed() {
            loadingIndicator.dismissProgressDialog();
            ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };
    /**
     * Created without an explicit Looper, so it is bound to the looper of the thread that
     * constructs the fragment. Callbacks and listeners reach the views only through it.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 0: show loaded data, 1: switch between chart and list, 2: chart item touched
            switch (msg.what) {
                case 0:
                    // A null payload comes from the failure and timeout paths. It also comes from
                    // a season or subject change made while the matching cache is empty. The
                    // no-data text then replaces the content.
                    if (msg.obj != null) {
                        NativeProfitLoss data = (NativeProfitLoss) msg.obj;
                        contentLayout.setVisibility(View.VISIBLE);
                        deletedStockIds.setVisibility(View.GONE);
                        // profitItems must have an entry at selectedFunctionIndex. That value is
                        // loaded with an upper bound of 1, so the config list needs at least two
                        // entries.
                        subjectSpinnerText.setText(profitItems[selectedFunctionIndex]);
                        seasonTitleLayout.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.GONE);
                        // Subject 0 plots the pic_unit_q series; any other subject plots
                        // pic_total. This matches the quarterly branches of getProfitItems.
                        if (selectedFunctionIndex == 0) {
                            trendChartView.setData(data.pic_unit_q, lineColors);
                            trendChartView.postInvalidate();
                            trendLayout.setVisibility(View.VISIBLE);
                        } else {
                            trendChartView.setData(data.pic_total, lineColors);
                            trendChartView.postInvalidate();
                            trendLayout.setVisibility(View.VISIBLE);
                        }
                        // Re-applies the current selection after new data. With selectedLineIndex
                        // at -1, no bar or line is marked.
                        trendChartView.setSelectBarItem(selectedLineIndex);
                        chartListAdapter.setSeasonIndex(seasonTimeIndex);
                        trendChartView.setSelectLineIndex(selectedLineIndex);
                        listView.setAdapter(chartListAdapter);
                        // The list reads from the cache chosen by dataSourceIndex, not from
                        // msg.obj. If that cache is null, the list keeps its previous items.
                        if (dataSourceIndex == 0 && quarterProfitLoss != null) {
                            ArrayList<NativeProfitLossItem> profitItems = getProfitItems(quarterProfitLoss);
                            chartListAdapter.setItems(profitItems);
                        } else if (dataSourceIndex == 1 && yearProfitLoss != null) {
                            ArrayList<NativeProfitLossItem> profitItems = getProfitItems(yearProfitLoss);
                            chartListAdapter.setItems(profitItems);
                        }
                        chartListAdapter.notifyDataSetChanged();
                        // In this mode the chart is hidden and the row adapter is refilled from
                        // the message payload.
                        if (showChart) {
                            trendLayout.setVisibility(View.GONE);
                            abilityAdapter.setData(data);
                        }

                    } else {
                        contentLayout.setVisibility(View.GONE);
                        deletedStockIds.setVisibility(View.VISIBLE);
                    }
                    return true;
                // Sent after the chart/list toggle. It only flips visibility and refreshes rows,
                // without re-querying.
                case 1:
                    if (showChart) {
                        trendLayout.setVisibility(View.GONE);
                    } else {
                        trendLayout.setVisibility(View.VISIBLE);
                    }
                    abilityAdapter.notifyDataSetChanged();
                    return true;
                // Sent when a chart touch hits an item. It copies selectedLineIndex into the list
                // and the chart so both mark the same entry.
                case 2:
                    chartListAdapter.setSelectedIndex(selectedLineIndex);
                    chartListAdapter.notifyDataSetInvalidated();
                    // Scrolls the list so the touched item is visible.
                    listView.setSelection(selectedLineIndex);
                    trendChartView.setSelectBarItem(selectedLineIndex);
                    trendChartView.invalidate();
                    return true;
            }

            return false;
        }
    });

    /**
     * Builds the same "SpNewFinRatio2" request in server form and publishes it with yearCallback.
     * A negative return from publishToServer means the request was not sent, and AlertHelper maps
     * that code to a message.
     */
    private void sendServerQuery() {
        String add = RequestBuilder.getInstance().buildServerQuery("SpNewFinRatio2", stockId);
        int i = PublishTelegram.getInstance().publishToServer("S", add, yearCallback);
        if (i < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, i));
        }
    }

    /**
     * Response handler for sendServerQuery. Success additionally requires the result code parsed
     * from the raw bytes to equal "000". Unlike quarterCallback, a failure also clears both
     * caches, so later season or subject changes show the no-data view.
     */
    private PacketListener yearCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            loadingIndicator.dismissProgressDialog();
            String code = ParserTelegram.parseResultCode(ByteUtil.decode(telegramData.rawData));
            if (telegramData.statusCode == 0 && telegramData.errorCode == 0 && code.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                // Parses from the raw bytes rather than the content string, three times, giving
                // the payload and both caches the same result.
                NativeProfitLoss data = ParserTelegram.parseProfitLoss(ByteUtil.bytesToString(telegramData.rawData));
                quarterProfitLoss = ParserTelegram.parseProfitLoss(ByteUtil.bytesToString(telegramData.rawData));
                yearProfitLoss = ParserTelegram.parseProfitLoss(ByteUtil.bytesToString(telegramData.rawData));
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                msg.obj = data;
                uiHandler.sendMessage(msg);
            } else {
                quarterProfitLoss = null;
                yearProfitLoss = null;
                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onClosed() {
            loadingIndicator.dismissProgressDialog();
            ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    @Override
    public void setSTKItem(STKItem stkItem) {
        super.setSTKItem(stkItem);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        if (stkItem.code != null) {
            stockId = stkItem.code;
        } else {
            stockId = "";
        }
        quarterProfitLoss = null;
        yearProfitLoss = null;
    }

    @Override
    public void refresh() {
        super.refresh();
        dataSourceIndex = 0;
        seasonTimeIndex = loadInt("commonFourSeasonTimeIndex", 0, 4);
        if(AppConfig.isDefaultServer()) {
            sendQuery();
        } else {
            sendServerQuery();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            stockId = bundle.getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }
        showChart = loadBooleanSetting(TAG + "isShowChart", defaultShowChart);
        // The subject index is loaded with range bounds 0 and 1, and the season index with 0 and
        // 4. The three column indexes get defaults 0, 1 and 2 but no bound.
        selectedFunctionIndex = loadInt(TAG + "selectFunctionItemIndex", defaultFunctionIndex, maxFunctionIndex);
        seasonTimeIndex = loadInt("commonFourSeasonTimeIndex", 0, 4);
        item1Index = loadInt(TAG + "item1Index", 0);
        item2Index = loadInt(TAG + "item2Index", 1);
        item3Index = loadInt(TAG + "item3Index", 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.loadConfig(activity);
        itemWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;

        profitLabels = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
        solvencyLabels = configProperties.getProperty("STOCK_SOLVENCY_ABILITY", "").split(",");

        rootView = inflater.inflate(LayoutIds.native_solvency_list_layout, container, false);
        rootView.setBackgroundColor(0xff111416);

        // Tab width is one third of the screen width minus a 30dp margin and 10 pixels. For
        // example, a 1080px screen at density 3 gives (1080 - 90 - 10) / 3 = 326px; the subject
        // text takes one tab and the income button two.
        int windowWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.toPixels(activity, 30) - 10);
        int tabWidth = windowWidth / 3;
        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 30);
        subjectSpinnerText = (TextView) rootView.findViewById(IdRes.spinner_item_text);
        subjectSpinnerText.getLayoutParams().width = tabWidth;
        subjectSpinnerText.setBackgroundColor(0xff2c3235);
        subjectSpinnerText.setTextColor(0xffe1e1e1);
        subjectSpinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 13));
        // Opening the subject popup swaps in the close arrow and a blue text color. The popup's
        // dismiss listener restores both.
        subjectSpinnerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectPopup.show();
                subjectSpinnerText.setCompoundDrawables(null, null, closeDrawable, null);
                subjectSpinnerText.setTextColor(0xff0c8bcf);
            }
        });
        // setCompoundDrawables draws with the bounds already set on each drawable, so both arrows
        // get a fixed 15x12dp size before use.
        openDrawable = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
        openDrawable.setBounds(0, 0, (int) DisplayUtil.toPixels(activity, 15), (int) DisplayUtil.toPixels(activity, 12));
        closeDrawable = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
        closeDrawable.setBounds(0, 0, (int) DisplayUtil.toPixels(activity, 15), (int) DisplayUtil.toPixels(activity, 12));

        subjectPopup = new ListPopupWindow(activity);
        subjectPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 1 / 2);
        subjectPopup.setModal(true);
        subjectPopup.setAnchorView(subjectSpinnerText);
        subjectPopup.setHorizontalOffset((int) DisplayUtil.toPixels(activity, 12));
        // Subject labels come from config. The spinner text is indexed directly by
        // selectedFunctionIndex, so the list must be long enough for the saved value.
        profitItems = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
        subjectSpinnerText.setText(profitItems[selectedFunctionIndex]);
        subjectSpinnerText.setCompoundDrawables(null, null, openDrawable, null);
        subjectPopup.setAdapter(new PopupItemAdapter(profitItems, true));
        subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                subjectSpinnerText.setCompoundDrawables(null, null, openDrawable, null);
                subjectSpinnerText.setTextColor(0xffe1e1e1);
            }
        });

        quarterItem = (LinearLayout) rootView.findViewById(IdRes.quarter_item);
        incomeButton = (DratetoButton) rootView.findViewById(IdRes.the_income);
        // The year button is hidden. The income button spans two tabs with no background and is
        // given no click handler here, so it serves as the chart caption.
        DratetoButton yearButton = (DratetoButton) rootView.findViewById(IdRes.the_year);
        yearButton.setVisibility(View.GONE);
        incomeButton.setText("走勢圖");
        incomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 13));
        incomeButton.getLayoutParams().width = tabWidth * 2;
        incomeButton.setTextColor(colorWhiteText);
        incomeButton.setBackgroundResource(0);
        DratetoButton allButton = (DratetoButton) rootView.findViewById(IdRes.the_all);
        allButton.getLayoutParams().width = (int) DisplayUtil.toPixels(activity, 30);
        allButton.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 30);
        allButton.setText(getMessages(activity).getProperty("BTN_ALL"));
        allButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 13));
        allButton.setTextColor(colorGrayText);
        // Opens the full financial report popup for the current stock; the returned window is kept
        // in popupWindow.
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow = StockPopup.showFinancialReportSimple(activity, stockId, "Stockinfo_financial_solvency");
            }
        });
        iconBackground = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        iconBackground.getLayoutParams().width = (int) DisplayUtil.toPixels(activity, 30);
        iconBackground.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 30);
        iconBackground.setBackgroundColor(0xff2c3235);
        diagramSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        diagramSwitchIcon.getLayoutParams().width = (int) DisplayUtil.toPixels(activity, 16);
        diagramSwitchIcon.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 12);
        if (showChart) {
            diagramSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
        } else {
            diagramSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
        }
        // The toggle flips showChart, persists it and swaps the icon to show the other mode.
        // Message 1 then applies the visibility change.
        iconBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart = !showChart;
                saveBooleanSetting(TAG + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            diagramSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
                        } else {
                            diagramSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
                        }
                        uiHandler.sendEmptyMessage(1);
                    }
                });
            }
        });
        listLayout = (LinearLayout) rootView.findViewById(IdRes.list_item);
        arrowIcon = rootView.findViewById(IdRes.icon_arrow);
        arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
        // The arrow is drawn at half of 18dp on each side.
        arrowIcon.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 18) / 2;
        arrowIcon.getLayoutParams().width = (int) DisplayUtil.toPixels(activity, 18) / 2;
        LinearLayout item = (LinearLayout) rootView.findViewById(IdRes.list_item);
        item.setBackgroundColor(0xff090a0b);
        subjectText = (TextView) rootView.findViewById(IdRes.item_subject);
        subjectText.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 18);
        subjectText.setTextColor(colorGrayHint);
        q1Text = (TextView) rootView.findViewById(IdRes.item_q1);
        q1Text.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 18);
        q1Text.setText("--");
        q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixels(activity, 12));
        q1Text.setTextColor(colorGrayHint);
        q2Text = (TextView) rootView.findViewById(IdRes.item_q2);
        q2Text.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 18);
        q2Text.setText("--");
        q2Text.setTextColor(colorGrayHint);
        q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixels(activity, 12));
        qListLayout = (LinearLayout) rootView.findViewById(IdRes.item_q_list_layout);
        qListText = (TextView) rootView.findViewById(IdRes.item_q_list);
        qListText.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 18);
        qListText.setText("--");
        qListText.setTextColor(colorGrayHint);
        qListText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixels(activity, 12));
        // Column picker for the third value slot, slot number 2. Nothing opens until the active
        // cache holds data. The popup lists the same series the chart shows for the current
        // subject.
        qListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] indexDialog = new int[]{item1Index, item2Index, item3Index};
                if ((dataSourceIndex == 0 ? quarterProfitLoss : yearProfitLoss) == null) return;
                if (dataSourceIndex == 0) {
                    if (showQuarterly && selectedFunctionIndex == 0) {
                        popupWindow = StockPopup.showProfitLossPopup(activity, loadingIndicator, host, quarterProfitLoss.pic_unit_q, indexDialog, 2, indexSelectListener);
                    } else {
                        popupWindow = StockPopup.showProfitLossPopup(activity, loadingIndicator, host, quarterProfitLoss.pic_total, indexDialog, 2, indexSelectListener);
                    }
                } else {
                    if (showQuarterly && selectedFunctionIndex == 0) {
                        popupWindow = StockPopup.showProfitLossPopup(activity, loadingIndicator, host, yearProfitLoss.pic_unit_q, indexDialog, 2, indexSelectListener);
                    } else {
                        popupWindow = StockPopup.showProfitLossPopup(activity, loadingIndicator, host, yearProfitLoss.pic_total, indexDialog, 2, indexSelectListener);
                    }
                }
                // The cell is highlighted only when a popup actually opened. popupDismissListener
                // or indexSelectListener later removes the highlight.
                if (popupWindow != null) {
                    popupWindow.setOnDismissListener(popupDismissListener);
                    qListLayout.setBackgroundColor(0xff0c8bcf);
                    qListText.setBackgroundColor(0xff0c8bcf);
                    qListText.setTextColor(colorWhiteText);
                    arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
                }
            }
        });
        // Same as the third-slot picker, but for slot 0.
        q1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] indexDialog = new int[]{item1Index, item2Index, item3Index};
                if ((dataSourceIndex == 0 ? quarterProfitLoss : yearProfitLoss) == null) return;
                if (dataSourceIndex == 0) {
                    if (showQuarterly && selectedFunctionIndex == 0) {
                        popupWindow = StockPopup.showProfitLossPopup(activity, loadingIndicator, host, quarterProfitLoss.pic_unit_q, indexDialog, 0, indexSelectListener);
                    } else {
                        popupWindow = StockPopup.showProfitLossPopup(activity, loadingIndicator, host, quarterProfitLoss.pic_total, indexDialog, 0, indexSelectListener);
                    }
                } else {
                    if (showQuarterly && selectedFunctionIndex == 0) {
                        popupWindow = StockPopup.showProfitLossPopup(activity, loadingIndicator, host, yearProfitLoss.pic_unit_q, indexDialog, 0, indexSelectListener);
                    } else {
                        popupWindow = StockPopup.showProfitLossPopup(activity, loadingIndicator, host, yearProfitLoss.pic_total, indexDialog, 0, indexSelectListener);
                    }
                }
                if (popupWindow != null) {
                    popupWindow.setOnDismissListener(popupDismissListener);
                    q1Text.setBackgroundColor(0xff0c8bcf);
                    q1Text.setTextColor(colorWhiteText);
                    arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
                }
            }
        });
        // Same as the third-slot picker, but for slot 1.
        q2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] indexDialog = new int[]{item1Index, item2Index, item3Index};
                if ((dataSourceIndex == 0 ? quarterProfitLoss : yearProfitLoss) == null) return;
                if (dataSourceIndex == 0) {
                    if (showQuarterly && selectedFunctionIndex == 0) {
                        popupWindow = StockPopup.showProfitLossPopup(activity, loadingIndicator, host, quarterProfitLoss.pic_unit_q, indexDialog, 1, indexSelectListener);
                    } else {
                        popupWindow = StockPopup.showProfitLossPopup(activity, loadingIndicator, host, quarterProfitLoss.pic_total, indexDialog, 1, indexSelectListener);
                    }
                } else {
                    if (showQuarterly && selectedFunctionIndex == 0) {
                        popupWindow = StockPopup.showProfitLossPopup(activity, loadingIndicator, host, yearProfitLoss.pic_unit_q, indexDialog, 1, indexSelectListener);
                    } else {
                        popupWindow = StockPopup.showProfitLossPopup(activity, loadingIndicator, host, yearProfitLoss.pic_total, indexDialog, 1, indexSelectListener);
                    }
                }
                if (popupWindow != null) {
                    popupWindow.setOnDismissListener(popupDismissListener);
                    q2Text.setBackgroundColor(0xff0c8bcf);
                    q2Text.setTextColor(colorWhiteText);
                    arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
                }
            }
        });
        // Initial unselected look, the same state the dismiss listener restores.
        q1Text.setBackgroundColor(colorBlueBackground);
        q2Text.setBackgroundColor(colorBlueBackground);
        qListLayout.setBackgroundColor(colorBlueBackground);
        qListText.setBackgroundColor(colorBlueBackground);
        // season item
        seasonTitleLayout = (LinearLayout) rootView.findViewById(IdRes.four_season_title_layout);
        seasonTitleLayout.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 18);
        seasonLayout = (RelativeLayout) rootView.findViewById(IdRes.season_title_layout);
        seasonTitle = (TextView) rootView.findViewById(IdRes.season_title);
        seasonArrowIcon = rootView.findViewById(IdRes.four_season_time_arrow_icon);
        seasonArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
        seasonArrowIcon.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 8);
        seasonArrowIcon.getLayoutParams().width = (int) DisplayUtil.toPixels(activity, 8);
        // Opens the season popup with the pressed arrow; the popup's dismiss listener restores the
        // normal arrow.
        seasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seasonPopup.show();
                seasonArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
            }
        });
        seasonContentLayout = (LinearLayout) rootView.findViewById(IdRes.season_content_title_layout);
        contentTitle1 = (TextView) rootView.findViewById(IdRes.season_content_title1);
        // Column titles for the three ratio series, each given a fixed color and a 12dp text size
        // through DisplayUtil.setAutoFitText.
        DisplayUtil.setAutoFitText( contentTitle1, "流動比率", contentTitle1.getWidth() , DisplayUtil.toPixels(activity, 12), 0xff0c8bcf
        );
        contentTitle2 = (TextView) rootView.findViewById(IdRes.season_content_title2);
        DisplayUtil.setAutoFitText( contentTitle2, "速動比率", contentTitle2.getWidth() , DisplayUtil.toPixels(activity, 12), 0xffe64d3e
        );
        contentTitle3 = (TextView) rootView.findViewById(IdRes.season_content_title3);
        DisplayUtil.setAutoFitText( contentTitle3, "負債比率", contentTitle3.getWidth() , DisplayUtil.toPixels(activity, 12), 0xffffaf00
        );
        // Initial header state, matching what message 0 sets: the season header is shown and the
        // column header row is hidden.
        seasonTitleLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        // Season labels from config, listed in a popup a quarter of the screen wide.
        seasonItems = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
        seasonPopup = new ListPopupWindow(activity);
        seasonPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 1 / 4);
        seasonPopup.setModal(true);
        seasonPopup.setAnchorView(seasonTitle);
        seasonPopup.setHorizontalOffset((int) DisplayUtil.toPixels(activity, 12));
        seasonPopup.setAdapter(new SeasonAdapter(seasonItems, false));
        seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                seasonArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
            }
        });

        // trend chart
        trendLayout = (LinearLayout) rootView.findViewById(IdRes.trend_layout);
        // Chart height is a third of the screen height minus two 14dp margins. For example, a
        // 1920px screen at density 3 gives 640 - 84 = 556px.
        trendLayout.getLayoutParams().height = (int) DisplayUtil.getScreenHeight(activity) / 3 - (int) DisplayUtil.toPixels(activity, 14) * 2;
        trendChartView = new TrendChartView3(activity);
        // getTouchedItem returns -1 on a miss. A hit stores the index and posts message 2 to sync
        // the list. The event is still passed to the chart's own onTouchEvent, whose result is
        // returned.
        trendChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) {
                    Log.d(TAG, "layout onTouch");
                }
                int index = trendChartView.getTouchedItem(event);
                if (index != -1) {
                    selectedLineIndex = index;
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 2;
                    uiHandler.sendMessage(msg);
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
        // scroll item
        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);

        abilityAdapter = new ProfitAbilityAdapter();
        // The list adapter holds the chart view so rows can relate to it. Its bar-select callback
        // updates the chart, the shared selection and the list in one step.
        chartListAdapter = new BalanceSheetAdapter(activity, trendChartView);
        chartListAdapter.setBarSelectListener(new BalanceSheetAdapter.BarSelectListener() {
            @Override
            public void onBarSelected(int index) {
                trendChartView.setSelectBarItem(index);
                trendChartView.invalidate();
                selectedLineIndex = index;
                chartListAdapter.notifyDataSetChanged();
            }
        });
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        // The no-data text sits beside contentLayout, and message 0 shows exactly one of the two.
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        listView.setAdapter(chartListAdapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
    protected void sendQuery() {
        String add = RequestBuilder.getInstance().buildQuery("SpNewFinRatio2", stockId);
        int i = PublishTelegram.getInstance().publish(add, quarterCallback);
        if (i < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, i));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Picks the list from showQuarterly and selectedFunctionIndex. For example, showQuarterly true
     * with subject 1 gives pic_total, and showQuarterly false with subject 0 gives list_unit_q.
     * ArrayList.clone is shallow, so the adapter gets its own list holding the same item objects
     * as the cache.
     */
    public ArrayList<NativeProfitLossItem> getProfitItems(NativeProfitLoss data) {
        if (showQuarterly && selectedFunctionIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
        } else if (showQuarterly && selectedFunctionIndex == 1) {
            return (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
        } else if (!showQuarterly && selectedFunctionIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) data.list_unit_q.clone();
        } else {
            return (ArrayList<NativeProfitLossItem>) data.list_total.clone();
        }
    }

    /**
     * Season popup rows. The current seasonTimeIndex is drawn highlighted.
     */
    private class SeasonAdapter extends BaseAdapter {
        private String[] seasonLabels;

        public SeasonAdapter(String seasons[], boolean isMonthType) {
            seasonLabels = seasons;
        }

        @Override
        public int getCount() {
            return seasonLabels.length;
        }

        @Override
        public Object getItem(int index) {
            return seasonLabels[index];
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View item = convertView;
            if (item == null) {
                item = activity.getLayoutInflater().inflate(
                        LayoutIds.listpopup_item, parent, false);
            }
            TextView textView = (TextView) item.findViewById(IdRes.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixels(activity, 12));
            textView.setText(seasonLabels[position]
            );
            if (position == seasonTimeIndex) {
                textView.setBackgroundColor(0xff0c8bce);
            } else {
                textView.setBackgroundColor(0xff2d3236);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a different season changes state: it is persisted, the selection is
                    // cleared, and the active cache is re-rendered. The popup closes on every tap.
                    if (seasonTimeIndex != position) {
                        seasonTimeIndex = position;
                        saveIntSetting("commonFourSeasonTimeIndex", seasonTimeIndex);
                        selectedLineIndex = -1;
                        Message msg = uiHandler.obtainMessage();
                        if (dataSourceIndex == 0) {
                            msg.obj = quarterProfitLoss;
                        } else {
                            msg.obj = yearProfitLoss;
                        }
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                    }
                    seasonPopup.dismiss();
                }
            });

            return item;
        }
    }

    /**
     * Row adapter for the chart-hidden mode. Each row is one ratio, and its three value columns
     * come from the series entries at item1Index, item2Index and item3Index.
     */
    private class ProfitAbilityAdapter extends BaseAdapter {
        private ArrayList<NativeProfitLossItem> items;
        private int itemCount = 0, itemTextSize = 0;
        private String unitSuffix;
        private NativeProfitLoss profitLoss;
        private final int colorText = 0xffe1e1e1;
        private final int colorBackground = 0xff111416;
        private final int colorSelected = 0xff283337;

        private ProfitAbilityAdapter() {
        }

        public void setData(NativeProfitLoss data) {
            profitLoss = data;
            // itemCount holds a 14dp pixel size, used as the text size for every cell.
            itemCount = (int) DisplayUtil.toPixels(activity, 14);
            itemTextSize = (int) (DisplayUtil.getScreenWidth(activity) / 4);
            if (showQuarterly && selectedFunctionIndex == 0) {
                items = (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
            } else {
                items = (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
            }
            // Cache 0 values are shown bare, and cache 1 values get a "%" suffix.
            if (dataSourceIndex == 0) {
                unitSuffix = "";
            } else {
                unitSuffix = "%";
            }
        }

        @Override
        public int getCount() {
            // The row count is the length of the data array of the item1Index entry, or 0 before
            // data arrives. item1Index must be below the list size, or get throws.
            if (items == null || items.size() == 0 || items.get(item1Index) == null) {
                return 0;
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View item = convertView;
            ItemViewHolder holder;
            if (item == null) {
                holder = new ItemViewHolder();
                item = activity.getLayoutInflater().inflate(LayoutIds.native_profit_ability_item, parent, false);
                holder.subjectView = (TextView) item.findViewById(IdRes.item_subject);
                holder.q1View = (TextView) item.findViewById(IdRes.item_q1);
                holder.q2View = (TextView) item.findViewById(IdRes.item_q2);
                holder.q3View = (TextView) item.findViewById(IdRes.item_q3);
                item.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 32);
                item.setTag(holder);
            } else {
                holder = (ItemViewHolder) item.getTag();
            }
            if (selectedLineIndex != -1 && position == selectedLineIndex) {
                item.setBackgroundColor(colorSelected);
            } else {
                item.setBackgroundColor(colorBackground);
            }
            // Each subject label is prefixed with the bullet string resource and a space, then
            // colored with the matching chart line color.
            String bullet = activity.getResources().getString(StringIds.Circle) + " ";
            holder.subjectView.setText(bullet + solvencyLabels[position]);
            holder.subjectView.setTextColor(lineColors[position]);
            holder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemCount);
            // Each column falls back to "--" when its series entry is null. All three indexes must
            // still be valid list positions.
            if (items != null && items.get(item1Index) != null) {
                holder.q1View.setText(items.get(item1Index).data[position] + unitSuffix);
            } else {
                holder.q1View.setText("--");
            }
            holder.q1View.setTextColor(colorText);
            holder.q1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemCount);
            if (items != null && items.get(item2Index) != null) {
                holder.q2View.setText(items.get(item2Index).data[position] + unitSuffix);
            } else {
                holder.q2View.setText("--");
            }
            holder.q2View.setTextColor(colorText);
            holder.q2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemCount);
            if (items != null && items.get(item3Index) != null) {
                holder.q3View.setText(items.get(item3Index).data[position] + unitSuffix);
            } else {
                holder.q3View.setText("--");
            }
            holder.q3View.setTextColor(colorText);
            holder.q3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemCount);
            holder.subjectView.invalidate();
            holder.q1View.invalidate();
            holder.q2View.invalidate();
            holder.q3View.invalidate();
            // Tapping a row selects that line on the chart and marks the row. notifyDataSetChanged
            // then redraws the other rows so only one stays highlighted.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemViewHolder holder = (ItemViewHolder) v.getTag();
                    trendChartView.setSelectLineIndex(position);
                    trendChartView.invalidate();
                    selectedLineIndex = position;
                    v.setBackgroundColor(colorSelected);
                    abilityAdapter.notifyDataSetChanged();
                }
            });
            return item;
        }
    }

    /**
     * Holds a row's four text views, stored with setTag, so reused rows skip findViewById.
     */
    private class ItemViewHolder {

        TextView subjectView;
        TextView q1View;
        TextView q2View;
        TextView q3View;
    }

    /**
     * Subject popup rows. selectedIndex starts from the loaded selectedFunctionIndex so the saved
     * subject is highlighted.
     */
    private class PopupItemAdapter extends BaseAdapter {
        int selectedIndex = 0;
        String[] labels;
        String prefix = "";
        boolean multiSelect;

        public PopupItemAdapter(String[] names, boolean isSeason) {
            labels = names;
            multiSelect = isSeason;
            selectedIndex = selectedFunctionIndex;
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
            View item = convertView;
            if (item == null) {
                item = activity.getLayoutInflater().inflate(
                        LayoutIds.listpopup_item, parent, false);
            }
            TextView textView = (TextView) item.findViewById(IdRes.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixels(activity, 12));
            textView.setText(prefix + labels[position]);
            if (position == selectedIndex) {
                textView.setBackgroundColor(0xff0c8bce);
            } else {
                textView.setBackgroundColor(0xff2d3236);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected subject does nothing and leaves the popup open.
                    // A new subject is persisted, the selection is cleared on the chart, and the
                    // active cache is re-rendered through message 0 before the popup closes.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        selectedFunctionIndex = selectedIndex;
                        saveIntSetting(TAG + "selectFunctionItemIndex", selectedFunctionIndex);
                        Message msg = uiHandler.obtainMessage();
                        if (dataSourceIndex == 0) {
                            msg.obj = quarterProfitLoss;
                        } else {
                            msg.obj = yearProfitLoss;
                        }
                        lastSelectIndex = 0;
                        selectedLineIndex = -1;
                        trendChartView.setSelectLineIndex(selectedLineIndex);
                        subjectSpinnerText.setText(profitItems[selectedIndex]);
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                        subjectPopup.dismiss();
                    }
                }
            });

            return item;
        }
    }
}
