/*
 * Shows one stock's daily dealer figures as an optional bar chart above a five-column list, with
 * data fetched over the telegram layer. refreshState and onResume check that the stock has
 * function "100054" and that its market type is not restricted. They then call loadData in query
 * mode (answered through telegramCallback) or requestDealerData otherwise (answered through
 * pollCallback). Both callbacks parse root.item into responseData and itemArray and post message 0
 * to uiHandler, which feeds the adapter and chart and toggles the content and no-data views.
 * selectedRow links list rows and chart bars through messages 1 and 2, and showChart is persisted
 * so the chart/list choice survives restarts.
 */
package app.brokerage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.view.chart.ChartView2;
import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypeUtil;

import app.net.PacketListener;
import app.net.TelegramResponse;
import render.NumberFormatUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import request.RequestBuilder;
import app.ui.AlertHelper;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

public class SpNewMDealerFragment extends BaseStockFragment {
    /**
     * Also the prefix of the stored preference key "isShowChart", so renaming it silently resets
     * the saved chart/list choice.
     */
    private static String logTag = "NativeSpNewMDealer";
    /**
     * When true, both callbacks log the whole response content.
     */
    private static boolean debugEnabled = false;
    protected View rootView;
    protected LinearLayout tabLayout;
    private TextView chartTitle;
    private ImageView listSwitchIcon;
    protected LinearLayout chartLayout;
    private ChartView2 chartView;
    private LinearLayout chartViewLayout;
    private LinearLayout listTitleLayout;
    private TextView firstTitle;
    protected TextView secondTitle;
    protected TextView thirdTitle;
    protected TextView fourthTitle;
    protected ListView listView;
    private LinearLayout contentLayout;
    protected DealerListAdapter adapter;
    private JSONObject responseData;
    private JSONArray itemArray;
    protected String stkId;
    /**
     * Header strings indexed by tab, then by column (0 date, 1 to 4 value columns); onCreateView
     * allocates only one row, so only titleType 0 has headers.
     */
    protected String[][] titles;
    private View notSupportView;
    /**
     * Text colors for header columns 1 to 4; the date header is colored separately in
     * onCreateView.
     */
    final int[] titleColors = {-8946047, -15954993, -20736, -20736};
    /**
     * Single-element color arrays passed to chartView.setData for rising and falling bars.
     */
    final int[] upColors = {-15954993};
    final int[] downColors = {-20736};
    private final int headerBgColor = -6050126;
    private final int headerTextColor = -1973791;
    protected final int normalBgColor = -8946047;
    /**
     * Whether the chart section is shown; reloaded from the stored boolean in onCreate and on
     * request 1001, and flipped by the switch icon.
     */
    protected boolean showChart = true;
    private boolean defaultShowChart = true;
    private int itemWidth = 0;
    private int titleType = 0;
    /**
     * Row shared by the list highlight and the chart's selected bar; -1 means nothing is selected.
     */
    private int selectedRow = -1;
    /**
     * Tab indexes, also reused as column indexes into titles rows and titleColors.
     */
    private final int tabFirst = 0;
    private final int tabSecond = 1;
    private final int tabThird = 2;
    private PacketListener telegramCallback;
    private PacketListener pollCallback;
    private Handler uiHandler;
    /**
     * Rows at or beyond this index are not marked on the chart; for example selectedRow 15 sends
     * -1 to setSelectBarItem, while 14 selects bar 14.
     */
    protected int maxVisibleItems = 15;

    public SpNewMDealerFragment() {
        // Handles replies to loadData and dismisses the progress dialog on every outcome,
        // including the closed connection.
        this.telegramCallback = new PacketListener() {
            @Override
            public void onResponse(TelegramResponse telegramData) {
                loadingIndicator.dismissProgressDialog();
                // Success needs both codes to be zero and "000" to appear in the content somewhere
                // after its first character.
                if ((telegramData.resultCode == 0) && (telegramData.statusCode == 0) && (telegramData.content.indexOf("000") > 0)) {
                    if (debugEnabled) {
                        Log.d(logTag, "telegramData.content=" + telegramData.content);
                    }
                    // If parsing fails at any step, responseData becomes null but itemArray keeps
                    // whatever it held before.
                    try {
                        responseData = new JSONObject(telegramData.content);
                        JSONObject rootObject = responseData.getJSONObject("root");
                        itemArray = rootObject.getJSONArray("item");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        responseData = null;
                    }
                    // Rendering is handed to uiHandler as message 0, carrying the parsed object or
                    // null.
                    Message message = uiHandler.obtainMessage();
                    message.what = 0;
                    message.obj = responseData;
                    uiHandler.sendMessage(message);
                } else {
                    // The failure message carries no obj, so the handler treats it as no data and
                    // shows noDataText.
                    ToastUtil.show(activity, telegramData.message);
                    Message message = uiHandler.obtainMessage();
                    message.what = 0;
                    uiHandler.sendMessage(message);
                }
            }

            @Override
            public void onClosed() {
                // A closed connection shows the timeout text and then the no-data view, via
                // message 0 with a null obj.
                loadingIndicator.dismissProgressDialog();
                ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        };
        // Handles replies to requestDealerData; it works on the raw byte payload and never touches
        // the progress dialog.
        this.pollCallback = new PacketListener() {
            @Override
            public void onResponse(TelegramResponse telegramData) {
                String bodyContent = ByteUtil.bytesToString(telegramData.data);
                // The return code is read from the decoded body and must equal "000" exactly.
                String rc = ParserTelegram.getReturnCode(bodyContent);
                if ((telegramData.resultCode == 0) && (telegramData.statusCode == 0) && (rc.equals("000"))) {
                    if (debugEnabled) {
                        Log.d(logTag, "telegramData.content=" + telegramData.content);
                    }
                    try {
                        responseData = new JSONObject(ByteUtil.bytesToString(telegramData.data));
                        JSONObject rootObject = responseData.getJSONObject("root");
                        itemArray = rootObject.getJSONArray("item");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        responseData = null;
                    }
                    Message message = uiHandler.obtainMessage();
                    message.what = 0;
                    message.obj = responseData;
                    uiHandler.sendMessage(message);
                } else {
                    // Both cached fields are cleared, so message 1 returns early and message 0
                    // hides the content.
                    responseData = null;
                    itemArray = null;
                    ToastUtil.show(activity, telegramData.message);
                    Message message = uiHandler.obtainMessage();
                    message.what = 0;
                    message.obj = responseData;
                    uiHandler.sendMessage(message);
                }
            }

            @Override
            public void onClosed() {
                ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        };
        // 0: data received, 1: sync chart selection with list, 2: chart bar touched
        this.uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        // Message 0 renders whatever responseData holds; both callbacks, the icon
                        // click and request 1001 use it.
                        JSONObject canvasData = (JSONObject) message.obj;
                        if (canvasData != null) {
                            // A null payload leaves the adapter's previous rows in place, but the
                            // content view is hidden below.
                            adapter.setData(canvasData, titleType);
                        }
                        try {
                            // Content is shown only when root.rc equals "000"; a missing root.rc
                            // throws and lands in the catch, which also shows no data.
                            if ((canvasData == null) || (!canvasData.has("root")) || (!canvasData.getJSONObject("root").getString("rc").equals("000"))) {
                                contentLayout.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                return true;
                            } else {
                                contentLayout.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        }
                        // The chart gets data and a selection only on the first tab; other tabs
                        // just show the chart layout.
                        if (showChart) {
                            chartLayout.setVisibility(View.VISIBLE);
                            chartLayout.invalidate();
                            if (titleType == tabFirst) {
                                chartView.setData(canvasData, upColors, downColors);
                                chartView.setVisibility(View.VISIBLE);
                                if (itemArray != null) {
                                    if (selectedRow < maxVisibleItems) {
                                        chartView.setSelectBarItem(selectedRow);
                                    } else {
                                        chartView.setSelectBarItem(-1);
                                    }
                                } else {
                                    chartView.setSelectBarItem(-1);
                                }
                                chartView.invalidate();
                            }
                        } else {
                            chartLayout.setVisibility(View.GONE);
                        }
                        // Invalidation makes the list rebuild every row from the data set above.
                        adapter.setTabType(titleType);
                        adapter.notifyDataSetInvalidated();
                        return true;
                    case 1:
                        // Message 1 only re-marks the chart bar for selectedRow, so it does
                        // nothing before any data has arrived.
                        if (itemArray == null) {
                            return true;
                        }
                        if (titleType == tabFirst) {
                            if (itemArray != null) {
                                if (selectedRow < maxVisibleItems) {
                                    chartView.setSelectBarItem(selectedRow);
                                } else {
                                    chartView.setSelectBarItem(-1);
                                }
                            } else {
                                chartView.setSelectBarItem(-1);
                            }
                            chartView.invalidate();
                        }
                        return true;
                    case 2:
                        // Message 2 follows a chart touch: it rebuilds the list, scrolls to the
                        // touched row, then queues message 1 to mark the matching bar.
                        adapter.setTabType(titleType);
                        adapter.notifyDataSetInvalidated();
                        listView.setSelection(selectedRow);
                        listView.invalidate();
                        uiHandler.sendEmptyMessage(1);
                        break;
                }
                // Message 2 breaks out to here, so it returns false and the Handler's own
                // handleMessage also runs.
                return false;
            }
        });
    }

    /**
     * Builds the query with buildQueryRequest and sends it on the "S" route with pollCallback; a
     * negative send result only shows the mapped error toast.
     */
    protected void requestDealerData() {
        String dealerPayload = RequestBuilder.getInstance().buildQueryRequest("SpNewMDealer", stkId);
        int result = PublishTelegram.getInstance().sendToServer("S", dealerPayload, pollCallback);
        if (result < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
        }
    }

    /**
     * Switching stock clears the cached reply and rebinds the adapter; a null code becomes an
     * empty id. Passing null to setData clears only rootData, so the old items remain until the
     * next reply. The adapter must already exist, so this may only run after onCreateView.
     */
    @Override
    public void setStockItem(STKItem stockItem) {
        super.setStockItem(stockItem);
        if (debugEnabled) {
            Log.d(logTag, "setSTKItem");
        }
        if (stockItem.code != null) {
            stkId = stockItem.code;
        } else {
            stkId = "";
        }
        responseData = null;
        itemArray = null;
        adapter.setData(null, titleType);
    }

    /**
     * Fills only row 0, prefixing the circle symbol from resources to two headers; titles must be
     * allocated first, which onCreateView does just before calling this.
     */
    public void initTitles() {
        String circleSymbol = activity.getResources().getString(StringIds.Circle);
        titles[tabFirst] = new String[]{"日期", "主力增減", circleSymbol + "10日累計", circleSymbol + "收盤價", "股價幅度"};
    }

    @Override
    public void refreshState() {
        // The gate and the request choice match the branch in onResume: content is shown and data
        // requested only when the stock has function "100054" and its market type is not
        // restricted.
        super.refreshState();
        if (AppConfig.isQueryMode()) {
            if (AlertHelper.containsItemFunction(activity, stkItem, "100054") && (!StockTypeUtil.isRestricted(activity, stkItem.marketType))) {
                contentLayout.setVisibility(View.VISIBLE);
                notSupportView.setVisibility(View.GONE);
                loadData();
            } else {
                contentLayout.setVisibility(View.GONE);
                notSupportView.setVisibility(View.VISIBLE);
            }
        } else {
            if (AlertHelper.containsItemFunction(activity, stkItem, "100054") && (!StockTypeUtil.isRestricted(activity, stkItem.marketType))) {
                contentLayout.setVisibility(View.VISIBLE);
                notSupportView.setVisibility(View.GONE);
                requestDealerData();
            } else {
                contentLayout.setVisibility(View.GONE);
                notSupportView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 is handled: the stored chart flag is reread, the icon updated,
        // and the cached reply re-rendered without a new request.
        switch (requestCode) {
            case 1001:
                showChart = loadBoolean(logTag + "isShowChart", defaultShowChart);
                if (showChart) {
                    listSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
                } else {
                    listSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
                }
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                message.obj = responseData;
                uiHandler.sendMessage(message);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the stock comes from the arguments, which must be set; after
        // recreation it comes from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            stkId = getArguments().getString("stkID", "");
            stkItem = (STKItem) getArguments().getParcelable("stkItem");
        } else {
            stkId = savedInstanceState.getString("stkID");
            stkItem = (STKItem) savedInstanceState.getParcelable("stkItem");
        }
        showChart = loadBoolean(logTag + "isShowChart", defaultShowChart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.getConfigProperties(activity);
        // One fifth of the screen width per column; for example, a screen 1080 px wide gives 216.
        itemWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
        // Sizes throughout are given in dp and converted to px with dpToPx before being applied.
        rootView = inflater.inflate(LayoutIds.native_sp_new_m_dealer_layout, container, false);
        rootView.setBackgroundColor(-15657962);
        int cellWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 30) - 10.0F) / 4;
        tabLayout = ((LinearLayout) rootView.findViewById(IdRes.tab_layout));
        tabLayout.getLayoutParams().height = ((int) (DisplayUtil.dpToPx(activity, 30)));
        chartTitle = ((TextView) rootView.findViewById(IdRes.chart_title));
        chartTitle.setText("10日累計");
        RelativeLayout iconBackground = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        iconBackground.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 30);
        iconBackground.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);
        iconBackground.setBackgroundColor(-13880779);
        listSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        listSwitchIcon.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 16);
        listSwitchIcon.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 12);
        if (showChart) {
            listSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
        } else {
            listSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
        }
        // The click flips and stores showChart, asks a BaseEntryExitFragment parent to update its
        // layout, then switches the icon and re-renders the cached reply through message 0.
        iconBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart = !showChart;
                saveBoolean(logTag + "isShowChart", showChart);
                BaseFragment fromHostFrgment = (BaseFragment) SpNewMDealerFragment.this.getParentFragment();
                if ((fromHostFrgment != null) && (fromHostFrgment instanceof BaseEntryExitFragment)) {
                    ((BaseEntryExitFragment) fromHostFrgment).updateLayout();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            listSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
                        } else {
                            listSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
                        }
                        Message message = uiHandler.obtainMessage();
                        message.what = 0;
                        message.obj = responseData;
                        uiHandler.sendMessage(message);
                    }

                });
            }

        });
        chartLayout = ((LinearLayout) rootView.findViewById(IdRes.chart_layout));
        chartViewLayout = ((LinearLayout) rootView.findViewById(IdRes.chart_view_layout));
        // The chart takes a third of the screen height minus 2 × 14 dp; for example, a 1920 px
        // screen at density 3 gives 640 − 84 = 556 px.
        chartViewLayout.getLayoutParams().height = (int) DisplayUtil.getScreenHeight(activity) / 3 - ((int) DisplayUtil.dpToPx(activity, 14)) * 2;
        chartView = new ChartView2(activity);
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (debugEnabled) {
                    Log.d(logTag, "layout onTouch");
                }
                // getTouchedItem gives -1 when no bar is hit, and then the previous selection is
                // kept; message 2 is still sent for every touch event.
                int barIndex = chartView.getTouchedItem(event);
                if (barIndex != -1) {
                    selectedRow = barIndex;
                }
                uiHandler.sendEmptyMessage(2);
                return chartView.onTouchEvent(event);
            }
        });
        chartViewLayout.addView(chartView);
        if (showChart) {
            chartLayout.setVisibility(View.VISIBLE);
        } else {
            chartLayout.setVisibility(View.GONE);
        }
        // One header row of five columns, matching initTitles.
        titles = new String[1][5];
        initTitles();
        listTitleLayout = ((LinearLayout) rootView.findViewById(IdRes.list_view_title));
        listTitleLayout.setBackgroundColor(-16184821);
        TextView dateTitle = (TextView) listTitleLayout.findViewById(IdRes.date_title);
        dateTitle.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
        dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
        dateTitle.setTextColor(-8946047);
        // Column 0 goes to the date header, and columns 1 to 4 go to the first through fourth
        // headers below.
        dateTitle.setText(titles[titleType][tabFirst]);
        firstTitle = (TextView) listTitleLayout.findViewById(IdRes.first_title);
        firstTitle.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
        firstTitle.setTextColor(titleColors[tabFirst]);
        firstTitle.setText(titles[titleType][tabSecond]);
        secondTitle = (TextView) listTitleLayout.findViewById(IdRes.second_title);
        secondTitle.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
        secondTitle.setTextColor(titleColors[tabSecond]);
        secondTitle.setText(titles[titleType][tabThird]);
        thirdTitle = (TextView) listTitleLayout.findViewById(IdRes.third_title);
        thirdTitle.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
        thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
        thirdTitle.setTextColor(titleColors[tabThird]);
        thirdTitle.setText(titles[titleType][3]);
        fourthTitle = (TextView) listTitleLayout.findViewById(IdRes.fourth_title);
        fourthTitle.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
        fourthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
        fourthTitle.setTextColor(titleColors[3]);
        fourthTitle.setText(titles[titleType][4]);
        listView = ((ListView) rootView.findViewById(IdRes.basedata_listview));
        adapter = new DealerListAdapter();
        // responseData lives on the fragment, so a reply cached before the view was recreated is
        // shown again straight away.
        if (responseData != null) {
            adapter.setData(responseData, titleType);
        }
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        contentLayout = ((LinearLayout) rootView.findViewById(IdRes.content_layout));
        // noDataText and notSupportView are the alternatives to contentLayout that the handler and
        // the function gate switch on.
        noDataText = ((TextView) rootView.findViewById(IdRes.no_data_text));
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        notSupportView = rootView.findViewById(IdRes.view_not_support);
        notSupportView.setBackgroundColor(0xFF000000);
        ((TextView) notSupportView.findViewById(IdRes.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        ((TextView) notSupportView.findViewById(IdRes.text)).setText(properties.getProperty("FUNCTION_NOT_SUPPORT_2"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued messages so the handler does not update views that belong to the destroyed
        // layout.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests on resume only when selfChooseIds is set; the gate and the request choice are
        // the same as in refreshState.
        if (selfChooseIds) {
            if (AppConfig.isQueryMode()) {
                if (AlertHelper.containsItemFunction(activity, stkItem, "100054") && (!StockTypeUtil.isRestricted(activity, stkItem.marketType))) {
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    loadData();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    notSupportView.setVisibility(View.VISIBLE);
                }
            } else {
                if (AlertHelper.containsItemFunction(activity, stkItem, "100054") && (!StockTypeUtil.isRestricted(activity, stkItem.marketType))) {
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    requestDealerData();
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
        // These keys are the ones onCreate reads back when savedInstanceState is not null.
        outState.putString("stkID", stkId);
        outState.putParcelable("stkItem", stkItem);
    }

    @Override
    protected void loadData() {
        // The query-mode path uses buildQuery and send with telegramCallback; on a negative send
        // result it shows the error and dismisses the progress dialog itself.
        String dealerPayload = RequestBuilder.getInstance().buildQuery("SpNewMDealer", stkId);
        int result = PublishTelegram.getInstance().send(dealerPayload, telegramCallback);
        if (result < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Caches one row's five text views so recycled rows skip the findViewById calls.
     */
    private class ViewHolder {
        int position;
        TextView dateText;
        TextView itemOneText;
        TextView itemTwoText;
        TextView itemThreeText;
        TextView itemFourText;
    }

    /**
     * Backs the list with the item array from root.item; tabType picks how cells are filled, and
     * only tab 0 fills them.
     */
    public class DealerListAdapter extends BaseAdapter {
        protected JSONArray items;
        private int textSize;
        private JSONObject rootData;
        private final int textColor = -1973791;
        private final int normalBgColor = -15657962;
        private final int selectedBgColor = -14142665;
        private int tabType = 0;

        public DealerListAdapter() {
        }

        /**
         * items is replaced only for non-null data; a reply without root.item sets it to null,
         * which makes the list empty.
         */
        public void setData(JSONObject data, int tabType) {
            rootData = data;
            this.tabType = tabType;
            if (data != null) {
                try {
                    JSONObject rootObject = rootData.getJSONObject("root");
                    items = rootObject.getJSONArray("item");
                } catch (JSONException e) {
                    items = null;
                }
            }
            // Row text size is 14 dp in px; getView relies on it, and rows exist only after
            // setData has provided items.
            textSize = (int) DisplayUtil.dpToPx(activity, 14);
        }

        public void setTabType(int type) {
            this.tabType = type;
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
            // Rows are addressed by position alone, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A new row is inflated and styled once; a recycled row reuses its holder and only
            // updates the position.
            if (view == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutIds.sp_native_common_listview_five_item, parent, false);
                holder.position = position;
                holder.dateText = (TextView) view.findViewById(IdRes.item_date);
                holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.dateText.setTextColor(-1973791);
                holder.itemOneText = (TextView) view.findViewById(IdRes.item_one);
                holder.itemOneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.itemOneText.setTextColor(-1973791);
                holder.itemTwoText = (TextView) view.findViewById(IdRes.item_two);
                holder.itemTwoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.itemTwoText.setTextColor(-1973791);
                holder.itemThreeText = (TextView) view.findViewById(IdRes.item_three);
                holder.itemThreeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.itemThreeText.setTextColor(-1973791);
                holder.itemFourText = (TextView) view.findViewById(IdRes.item_four);
                holder.itemFourText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.itemFourText.setTextColor(-1973791);
                view.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 32);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                holder.position = position;
            }
            // The selected row gets the highlight color and every other row the normal one, so
            // recycled views never keep a stale highlight.
            if ((selectedRow != -1) && (position == selectedRow)) {
                view.setBackgroundColor(-14142665);
            } else {
                view.setBackgroundColor(-15657962);
            }
            switch (tabType) {
                case 0:
                    holder.itemThreeText.setVisibility(View.VISIBLE);
                    try {
                        // Fields a to e fill the five cells, each at most a fifth of the screen
                        // minus 10 px wide; for example, a screen 1080 px wide gives 206 px.
                        DisplayUtil.setTextFit(holder.dateText, this.items.getJSONObject(position).optString("a"), (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize);
                        // The value color comes from comparing "0" with the number after commas
                        // are stripped; field e has its "%" stripped instead.
                        DisplayUtil.fitText(holder.itemOneText, this.items.getJSONObject(position).optString("b"), (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize, NumberFormatUtil.getCompareColor("0", items.getJSONObject(position).optString("b").replace(",", "")));
                        DisplayUtil.fitText(holder.itemTwoText, this.items.getJSONObject(position).optString("c"), (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize, NumberFormatUtil.getCompareColor("0", items.getJSONObject(position).optString("c").replace(",", "")));
                        DisplayUtil.setTextFit(holder.itemThreeText, this.items.getJSONObject(position).optString("d"), (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize);
                        DisplayUtil.fitText(holder.itemFourText, this.items.getJSONObject(position).optString("e"), (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize, NumberFormatUtil.getCompareColor("0", items.getJSONObject(position).optString("e").replace("%", "")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Each bind attaches a listener that captures this row's position: it stores the row
            // as selectedRow, sends message 1 to mark the chart bar, and refreshes the list so the
            // highlight moves.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    selectedRow = position;
                    uiHandler.sendEmptyMessage(1);
                    adapter.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

}
