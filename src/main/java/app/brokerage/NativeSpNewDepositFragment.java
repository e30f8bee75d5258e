/*
 * Fetches deposit data for one stock code, parses the JSON reply and shows it as a list of rows
 * with an optional bar chart above it. refreshData picks one of two request paths with
 * AppConfig.isQueryMode(), and each path has its own PacketListener that stores the parsed reply
 * in depositJson and depositItems, feeds the adapter and posts message 0 to uiHandler. All view
 * changes go through uiHandler: message 0 redraws everything, 1 moves the chart selection to
 * selectedItem, and 2 moves the list selection and then sends 1. selectedItem is shared by list
 * taps and chart touches. The adapter is created only in onCreateView, so setStkItem and both
 * callbacks need the view to exist first.
 */
package app.brokerage;

import app.ui.AlertHelper;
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

import app.view.chart.ChartView;
import render.NumberFormatUtil;
import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewDepositFragment extends BaseStockFragment {
    /**
     * TAG also prefixes the preference key for chart visibility, giving
     * "NativeSpNewDepositisShowChart".
     */
    private static String TAG = "NativeSpNewDeposit";
    /**
     * DEBUG is not assigned in this class, so it stays false and every Log.d guarded by it is
     * skipped.
     */
    private static boolean DEBUG;
    /**
     * Stock code sent in both queries: read from arguments or saved state in onCreate, replaced in
     * setStkItem, written back in onSaveInstanceState.
     */
    private String stkId;
    private View rootView;
    /**
     * One colour per series, handed to chartView.setData on every redraw.
     */
    final int[] chartColors = {0xFF0C8BCF};
    private DepositAdapter adapter;
    /**
     * Whole parsed reply; null means there is nothing to show, and message 0 then shows
     * noDataText.
     */
    private JSONObject depositJson;
    /**
     * The root.item array of depositJson; case 1 returns early while it is null.
     */
    private JSONArray depositItems;
    private TextView chartTitle;
    private ImageView chartSwitchIcon;
    private LinearLayout chartLayout;
    private LinearLayout chartViewLayout;
    private LinearLayout listTitleLayout;
    private TextView firstTitle;
    private TextView secondTitle;
    private TextView thirdTitle;
    private LinearLayout contentLayout;
    private ListView listView;
    private ChartView chartView;
    /** The bars the chart shows: ChartView draws at most 12 items. */
    private final int barCount = 12;
    /**
     * Colours in this group are ARGB ints passed straight to the view setters.
     */
    private final int normalColor = 0xFFA3AEB2;
    private final int selectedColor = 0xFFE1E1E1;
    private final int headerTextColor = 0xFF777E81;
    private String[][] columnTitles;
    private boolean showChart = false;
    private boolean defaultShowChart = false;
    private int itemWidth = 0;
    /**
     * tabIndex is not changed in this class, so it stays 0, the only value for which the chart is
     * drawn and rows are filled.
     */
    private int tabIndex = 0;
    /**
     * Index of the highlighted row and bar, with -1 meaning none.
     */
    private int selectedItem = -1;
    private final int firstTab = 0;
    private final int secondTab = 1;
    private final int thirdTab = 2;
    private LinearLayout tabLayout;
    /**
     * Reply handler for requestDataFromServer: it succeeds only when the gateway and server codes
     * are both 0 and content holds "000" at an index above 0.
     */
    private PacketListener depositCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            // Every reply ends the progress indicator first, whether it succeeded or not.
            progressHandler.dismissProgress();
            if ((telegramData.gatewayCode == 0) && (telegramData.serverCode == 0)
                    && telegramData.content.indexOf("000") > 0) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                try {
                    // If parsing throws, depositJson is set to null, so the message below switches
                    // the screen to noDataText.
                    depositJson = new JSONObject(telegramData.content);
                    depositItems = depositJson.getJSONObject("root")
                            .getJSONArray("item");
                    adapter.setData(depositJson, tabIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                    depositJson = null;
                }
                // The reply may arrive off the UI thread, so view work is handed to uiHandler
                // instead of done here.
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                // On failure depositJson is left unchanged, so message 0 redraws whatever was
                // stored earlier.
                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onClosed() {
            // The timeout text comes from messageProperties, and the screen is still redrawn from
            // the current data.
            ToastUtil.show(activity, messageProperties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            progressHandler.dismissProgress();
        }
    };
    /**
     * Reply handler for requestDepositData: it parses the raw data bytes rather than content and
     * needs the return code to equal "000" exactly.
     */
    private PacketListener listCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            String rc = ParserTelegram.getReturnCode(ByteUtil.bytesToString(telegramData.data));
            if ((telegramData.gatewayCode == 0) && (telegramData.serverCode == 0) && rc.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                try {
                    depositJson = new JSONObject(ByteUtil.bytesToString(telegramData.data));
                    depositItems = depositJson.getJSONObject("root").getJSONArray(
                            "item");
                    adapter.setData(depositJson, tabIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                    depositJson = null;
                }
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                // Failure clears both fields and the adapter, so the redraw shows noDataText
                // instead of old rows.
                depositJson = null;
                depositItems = null;
                adapter.setData(depositJson, tabIndex);
                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onClosed() {
            ToastUtil.show(activity, messageProperties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };
    // 0: 更新畫面, 1: 同步圖形選取, 2: 同步列表選取
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks the message handled; only case 2 falls through to return false.
            switch (msg.what) {
                case 0:
                    try {
                        // For example {"root":{"rc":"000","item":[...]}} shows the content; a root
                        // without "rc" throws JSONException and takes the no-data branch.
                        if (depositJson != null && depositJson.has("root")
                                && depositJson.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }
                    // The chart block is drawn only when the user has turned the chart on and the
                    // first tab is active.
                    if (showChart) {
                        chartLayout.setVisibility(View.VISIBLE);
                        chartLayout.invalidate();
                        if (tabIndex == 0) {
                            chartView.setData(depositJson, chartColors, null);
                            chartView.setVisibility(View.VISIBLE);
                            // With selectedItem at -1 the check still passes and -1 is forwarded,
                            // which clears the bar selection. An index of 12 or more sends -1
                            // instead.
                            if (depositItems != null && selectedItem < barCount) {
                                chartView.setSelectBarItem(selectedItem);
                            } else {
                                chartView.setSelectBarItem(-1);
                            }
                            chartView.invalidate();
                        }

                    } else {
                        chartLayout.setVisibility(View.GONE);
                    }

                    adapter.setMode(tabIndex);
                    // Invalidating rather than just changing makes the list rebuild its rows, so
                    // the mode and highlight are reapplied.
                    adapter.notifyDataSetInvalidated();

                    return true;
                case 1:
                    if (depositItems == null)
                        return true;
                    // Same selection rule as case 0: row 15 tapped gives selectedItem 15, and
                    // since 15 is not below barCount the chart gets -1.
                    if (tabIndex == 0) {
                        if (depositItems != null && selectedItem < barCount) {
                            chartView.setSelectBarItem(selectedItem);
                        } else {
                            chartView.setSelectBarItem(-1);
                        }
                        chartView.invalidate();
                    }
                    return true;
                case 2:
                    adapter.setMode(tabIndex);
                    adapter.notifyDataSetInvalidated();
                    // Scrolls the list to the row of the touched bar.
                    listView.setSelection(selectedItem);
                    listView.invalidate();

                    // Chains to case 1 so the chart's highlighted bar matches the new list
                    // selection.
                    uiHandler.sendEmptyMessage(1);
                    break;
            }
            return false;
        }
    });

    /**
     * Row views cached in each row's tag, so a recycled row skips findViewById. position is
     * rewritten on every bind.
     */
    private class ItemHolder {
        int position;
        TextView dateText;
        TextView oneText;
        TextView oneSubText;
        TextView twoText;
        TextView threeText;
    }

    /**
     * Builds one row per entry of root.item, reading fields straight from the JSONArray rather
     * than through getItem.
     */
    private class DepositAdapter extends BaseAdapter {
        private JSONArray items;
        private JSONObject data;
        private int mode = 0;
        private int textSize;
        private final int textColor = 0xFFE1E1E1;
        private final int backgroundColor = 0xFF111416;
        private final int selectedBackgroundColor = 0xFF283337;

        public DepositAdapter() {
        }

        /**
         * When json is null, items is left as it was, so getCount still reports the last parsed
         * array.
         */
        public void setData(JSONObject json, int mode) {
            this.data = json;
            this.mode = mode;
            if (data != null) {
                try {
                    items = json.getJSONObject("root").getJSONArray("item");
                } catch (JSONException ex) {
                    items = null;
                }
            }
            // Text size is 14dp in pixels. getView runs only once items is set, and items is only
            // set here, so textSize is ready by then.
            textSize = (int) (DisplayUtil.dpToPx(activity, 14));
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.length();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows read items directly, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;

            // Each new row is inflated without attaching, given a fixed height of 48dp, and its
            // holder is stored as the tag for reuse.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.sp_native_deposit_listview_item, parent, false);

                holder.position = position;
                holder.dateText = (TextView) convertView.findViewById(IdRes.item_date);
                holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.dateText.setTextColor(textColor);
                holder.oneText = (TextView) convertView.findViewById(IdRes.item_one);
                holder.oneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.oneText.setTextColor(textColor);
                holder.oneSubText = (TextView) convertView
                        .findViewById(IdRes.item_one_sub);
                holder.oneSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.oneSubText.setTextColor(textColor);
                holder.twoText = (TextView) convertView.findViewById(IdRes.item_two);
                holder.twoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.twoText.setTextColor(textColor);
                holder.threeText = (TextView) convertView
                        .findViewById(IdRes.item_three);
                holder.threeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.threeText.setTextColor(textColor);

                convertView.getLayoutParams().height = (int) (DisplayUtil.dpToPx(
                        activity, 48));
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
                holder.position = position;
            }

            // Only the row equal to selectedItem gets the lighter background. Recycled rows are
            // reset to the normal one.
            if (selectedItem != -1 && position == selectedItem) {
                convertView.setBackgroundColor(selectedBackgroundColor);
            } else {
                convertView.setBackgroundColor(backgroundColor);
            }

            try {

                // Only mode 0 fills the texts. Any other mode leaves whatever a recycled row
                // showed before.
                if (mode == 0) {
                    holder.threeText.setVisibility(View.VISIBLE);

                    // Field a is shown without its first two characters when it has at least two.
                    String dateValue = items.getJSONObject(position).optString("a", "-");
                    DisplayUtil.setAutoSizeText(holder.dateText,
                            dateValue.length() >= 2 ? dateValue.substring(2) : dateValue,
                            (int) (DisplayUtil.getScreenWidth(activity)) / 4 - 10, textSize);

                    DisplayUtil.setAutoSizeText(holder.oneText, items.getJSONObject(position)
                                    .optString("b", "-"),
                            (int) (DisplayUtil.getScreenWidth(activity)) / 4 - 10, textSize);

                    DisplayUtil.setAutoSizeTextWithColor(holder.oneSubText, items.getJSONObject(position)
                            .optString("c", "-"), (int) (DisplayUtil.getScreenWidth(activity)) / 4 - 10, textSize,
                            NumberFormatUtil.getCompareColor(
                                    "0", items.getJSONObject(position).optString("c").replace(",", "")));

                    DisplayUtil.setAutoSizeText(holder.twoText, items.getJSONObject(position)
                                    .optString("e", "-"),
                            (int) (DisplayUtil.getScreenWidth(activity)) / 4 - 10, textSize);

                    DisplayUtil.setAutoSizeText(holder.threeText, items.getJSONObject(position)
                                    .optString("f", "-"),
                            (int) (DisplayUtil.getScreenWidth(activity)) / 4 - 10, textSize);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener is reset on each bind so it captures the current position. A tap stores
            // it, tells the chart via message 1 and redraws the rows for the new highlight.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemHolder holder = (ItemHolder) v.getTag();
                    selectedItem = position;
                    uiHandler.sendEmptyMessage(1);
                    adapter.notifyDataSetChanged();
                }
            });


            return convertView;
        }
    }

    @Override
    protected void requestDataFromServer() {
        // Query-mode path: send returns a sequence number, and a negative value means the request
        // did not go out.
        String body = RequestBuilder.getInstance().buildQuery("SpNewDeposit", stkId);
        int seq = PublishTelegram.getInstance().send(body,
                depositCallback);

        if (seq < 0) {
            ToastUtil.show(activity,
                    AlertHelper.getErrorMessage(activity, seq));
            // The progress is dismissed here because on this branch depositCallback, which
            // normally dismisses it, has no reply to handle.
            progressHandler.dismissProgress();
        }
    }

    private void requestDepositData() {
        String s = RequestBuilder.getInstance().buildServiceQuery("SpNewDeposit", stkId);
        // Service path, sent as service "S" with listCallback. It shows an error toast on a
        // negative sequence but does not touch the progress indicator.
        int seq = PublishTelegram.getInstance().sendService("S", s, listCallback);
        if (seq < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, seq));
        }
    }

    @Override
    public void setStkItem(STKItem item) {
        super.setStkItem(item);
        if (DEBUG) Log.d(TAG, "setSTKItem");

        // A null code becomes an empty string, so stkId is never null after this.
        if (item.code != null) {
            stkId = item.code;
        } else {
            stkId = "";
        }

        // Old data is dropped when the stock changes, so the next redraw does not show the
        // previous stock.
        depositJson = null;
        depositItems = null;

        adapter.setData(depositJson, tabIndex);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // The mode decides both the request builder and which callback parses the reply.
        if (AppConfig.isQueryMode()) {
            requestDataFromServer();
        } else {
            requestDepositData();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the code comes from the "stkID" argument (default empty); on
        // recreation it comes from the saved bundle.
        if (savedInstanceState == null) {
            stkId = getArguments().getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }

        // The chart on/off choice survives restarts through this stored setting, and is false when
        // never saved.
        showChart = loadBoolean(TAG + "isShowChart",
                defaultShowChart);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.getConfigProperties(activity);

        // itemWidth is one fifth of the screen width in pixels.
        itemWidth = ((int) DisplayUtil.getScreenWidth(activity)) / 5;
        rootView = inflater.inflate(LayoutIds.native_sp_new_m_deposit_layout,
                container, false);
        rootView.setBackgroundColor(0xFF111416);
        // titleWidth is (screen width - 30dp - 10px) / 4.
        int titleWidth = (int) ((DisplayUtil.getScreenWidth(activity)) - DisplayUtil.dpToPx(activity, 30) - 10F) / 4;

        tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, 30));

        chartTitle = (TextView) rootView.findViewById(IdRes.chart_title);
        // The chart title may use the full screen width and starts at 16dp before auto-sizing.
        DisplayUtil
                .setAutoSizeText(chartTitle, "週變化", (int) (DisplayUtil.getScreenWidth(activity)), DisplayUtil.dpToPx(activity, 16));

        // 轉圖按鈕
        RelativeLayout iconBackground = (RelativeLayout) rootView
                .findViewById(IdRes.icon_background);
        iconBackground.getLayoutParams().width = (int) (DisplayUtil.dpToPx(activity, 30));

        iconBackground.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, 30));

        iconBackground.setBackgroundColor(0xFF2C3235);

        chartSwitchIcon = (ImageView) rootView
                .findViewById(IdRes.icon_diagram_list_switch);

        chartSwitchIcon.getLayoutParams().width = (int) (DisplayUtil.dpToPx(activity, 16));

        chartSwitchIcon.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, 12));

        if (showChart) {
            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
        } else {
            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
        }

        // Each tap flips showChart, stores it, swaps the icon and sends message 0 to show or hide
        // the chart. onClick already runs on the UI thread, so runOnUiThread runs the block at
        // once.
        iconBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart = !showChart;
                putBooleanSetting(TAG + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            chartSwitchIcon
                                    .setImageResource(DrawableIds.b_btn_swchart_small_n);
                        } else {
                            chartSwitchIcon
                                    .setImageResource(DrawableIds.b_btn_swlist_small_n);
                        }

                        uiHandler.sendEmptyMessage(0);
                    }
                });

            }
        });

        // 圖形
        chartLayout = (LinearLayout) rootView.findViewById(IdRes.chart_layout);
        chartViewLayout = (LinearLayout) rootView
                .findViewById(IdRes.chart_view_layout);
        // The chart takes a third of the screen height minus 28dp. At 1920px and density 3 that is
        // 640 - 84 = 556px.
        chartViewLayout.getLayoutParams().height = (int) DisplayUtil.getScreenHeight(activity) / 3
                - (int) DisplayUtil.dpToPx(activity, 14) * 2;
        chartView = new ChartView(activity);
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) Log.d(TAG, "layout onTouch");
                // A touch that misses every bar returns -1 and keeps the previous selection.
                int selectedPos = chartView.getTouchedItem(event);

                if (selectedPos != -1) {
                    selectedItem = selectedPos;
                }

                // Message 2 is sent for every touch event, moves included, and the event is then
                // passed on to the chart's own handling.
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

        // Header texts by tab and column. Only row 0 is filled, and its indices 0 to 3 go to the
        // date, first, second and third titles.
        columnTitles = new String[1][5];
        columnTitles[firstTab] = new String[]{"年/月-週", "集保張數/增減", "流通張數", "集保/流通"};

        // 資料內容
        listTitleLayout = (LinearLayout) rootView
                .findViewById(IdRes.list_view_title);
        listTitleLayout.setBackgroundColor(0xFF090A0B);

        TextView dateTitle = (TextView) listTitleLayout
                .findViewById(IdRes.date_title);
        dateTitle.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, 18));
        dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (DisplayUtil.dpToPx(activity, 12)));
        dateTitle.setTextColor(headerTextColor);

        // Each header may use a quarter of the screen width and starts at 12dp.
        DisplayUtil.setAutoSizeText(dateTitle, columnTitles[tabIndex][0], (int) (DisplayUtil.getScreenWidth(activity)) / 4,
                (int) (DisplayUtil.dpToPx(activity, 12)));

        firstTitle = (TextView) listTitleLayout.findViewById(IdRes.first_title);
        firstTitle.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, 18));
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (DisplayUtil.dpToPx(activity, 12)));
        firstTitle.setTextColor(headerTextColor);
        DisplayUtil.setAutoSizeText(firstTitle, columnTitles[tabIndex][1], (int) (DisplayUtil.getScreenWidth(activity)) / 4,
                (int) (DisplayUtil.dpToPx(activity, 12)));

        secondTitle = (TextView) listTitleLayout.findViewById(IdRes.second_title);
        secondTitle.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, 18));
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (DisplayUtil.dpToPx(activity, 12)));
        secondTitle.setTextColor(headerTextColor);
        DisplayUtil.setAutoSizeText(secondTitle, columnTitles[tabIndex][2], (int) (DisplayUtil.getScreenWidth(activity)) / 4,
                (int) (DisplayUtil.dpToPx(activity, 12)));

        thirdTitle = (TextView) listTitleLayout.findViewById(IdRes.third_title);
        thirdTitle.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, 18));
        thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (DisplayUtil.dpToPx(activity, 12)));
        thirdTitle.setTextColor(headerTextColor);
        DisplayUtil.setAutoSizeText(thirdTitle, columnTitles[tabIndex][3], (int) (DisplayUtil.getScreenWidth(activity)) / 4,
                (int) (DisplayUtil.dpToPx(activity, 12)));

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        // If depositJson is still held when the view is rebuilt, the new adapter is filled at once
        // instead of waiting for another reply.
        adapter = new DepositAdapter();
        if (depositJson != null) {
            adapter.setData(depositJson, tabIndex);
        }
        // Single-choice mode lets setSelection in case 2 mark one row.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) rootView
                .findViewById(IdRes.content_layout);

        noDataText = (TextView) rootView
                .findViewById(IdRes.no_data_text);
        // Shown in place of contentLayout whenever message 0 finds no valid reply.
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending messages are dropped so uiHandler does not touch views of a destroyed layout.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the same stock code after recreation.
        outState.putString("stkID", stkId);
    }

}
