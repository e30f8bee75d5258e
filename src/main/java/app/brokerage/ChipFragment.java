/*
 * Shows one stock's breakdown as a ring chart and a three-column list, both filled from a single
 * JSON response. One of two request paths sends the query: requestData uses rawTelegramCallback
 * and requestDataFallback uses parsedTelegramCallback. Each callback stores the parsed reply in
 * quoteJson, or null on a parse failure, and then posts message 0 to uiHandler. That handler
 * rebuilds the header, chart and list from quoteJson and shows the no-data view when it cannot.
 * The handler and the row clicks touch views created in onCreateView, so message 0 depends on that
 * method having run.
 */
package app.brokerage;

import app.ui.AlertHelper;
import app.util.ScreenUtil;
import app.util.DeviceUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.command.CommandBuilder;
import app.net.TelegramCallback;
import app.net.TelegramData;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import dialog.DialogUtil;
import app.util.DisplayUtil;
import app.view.chart.ChipCircleListener;
import app.view.chart.ChipCircleView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChipFragment extends BaseStockFragment {
    /**
     * Also prefixes the preference key for the chart toggle, so changing it makes previously saved
     * toggle choices unreachable.
     */
    private static String logTag = "NativeSpNewChip";
    private static boolean DEBUG = false;
    /**
     * Stock code sent in every request; it comes from the fragment arguments, saved state or
     * setStockItem, and is "" when none is known.
     */
    private String stkId;
    private View rootView;
    private LinearLayout tabLayout, circleLayout, contentLayout;
    private TextView dateView, totalHoldView, itemTitleView, holdTitleView, rateTitleView;
    private ListView listView;
    private ImageView switchIcon;
    private ChipCircleView circleView;
    private ChipCircleListener circleListener;
    private ChipAdapter chipAdapter;
    /**
     * Latest reply shared by both callbacks, the handler, the adapter and the chart listener; null
     * means there is no usable data and leads to the no-data view.
     */
    private JSONObject quoteJson;
    /**
     * ARGB colours; colorTitle tints the three column headers built in onCreateView.
     */
    private final int colorPositive = 0xffa3aeb2, colorLight = 0xffe1e1e1, colorTitle = 0xff777e81;
    /**
     * Highlighted list row, with -1 meaning none; in the shown code only a row click assigns it.
     */
    private int selectedIndex = -1;
    /**
     * showChart is the current chart-visible state; defaultShowChart is the value used when no
     * preference has been stored yet.
     */
    private boolean showChart = true, defaultShowChart = true;
    private final int defaultSelection = 0;

    // Response carrying the JSON text directly in the content field
    private TelegramCallback rawTelegramCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramData telegramData) {
            loadingIndicator.dismissProgressDialog();

            if (telegramData.status == 0 && telegramData.errorCode == 0 && telegramData.content.indexOf("000") > 0) {

                if (DEBUG)
                    Log.d(logTag, "telegramData.content=" + telegramData.content);
                try {
                    // A parse failure sets quoteJson to null, so the handler falls through to the
                    // no-data view instead of showing stale content.
                    quoteJson = new JSONObject(telegramData.content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    quoteJson = null;
                }
                uiHandler.sendEmptyMessage(0);

            } else {
                // This branch leaves quoteJson as it was; refreshData has already nulled it before
                // the request, so a failed refresh normally ends on the no-data view.
                DialogUtil.showMessage(activity, telegramData.message);
                Message uiMessage = uiHandler.obtainMessage();
                uiMessage.what = 0;
                uiHandler.sendMessage(uiMessage);
            }

        }

        @Override
        public void onClosed() {
            // Connection closed without a reply: shows the timeout text from the properties and
            // still posts message 0 so the screen leaves its loading state.
            DialogUtil.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            uiHandler.sendMessage(uiMessage);
        }
    };

    // Response carrying the JSON text as raw bytes
    private TelegramCallback parsedTelegramCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramData telegramData) {
            loadingIndicator.dismissProgressDialog();
            String rciValue = ParserTelegram.getReturnCode(ByteUtil.bytesToString(telegramData.data));

            if (telegramData.status == 0 && telegramData.errorCode == 0 && rciValue.equals("000")) {

                if (DEBUG)
                    Log.d(logTag, "telegramData.content=" + telegramData.content);
                try {
                    quoteJson = new JSONObject(ByteUtil.bytesToString(telegramData.data));
                } catch (JSONException e) {
                    e.printStackTrace();
                    quoteJson = null;
                }
                uiHandler.sendEmptyMessage(0);

            } else {
                // Cleared here so a failed fallback reply always ends on the no-data view,
                // whatever was shown before.
                quoteJson = null;
                DialogUtil.showMessage(activity, telegramData.message);
                Message uiMessage = uiHandler.obtainMessage();
                uiMessage.what = 0;
                uiHandler.sendMessage(uiMessage);
            }

        }

        @Override
        public void onClosed() {
            DialogUtil.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            uiHandler.sendMessage(uiMessage);
        }
    };

    // Message 0 refreshes the whole view from quoteJson
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    try {
                        // A missing root, rc, date, s or item key throws here and ends in the
                        // catch below. There the content is hidden and the no-data view is
                        // shown.
                        if (quoteJson != null && quoteJson.has("root") && quoteJson.getJSONObject("root").getString("rc").equals("000")) {
                            // Reached only when quoteJson has a root object whose rc is "000"; the
                            // content area replaces the no-data view.
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                            ScreenUtil.setFitColorText(dateView, quoteJson.getJSONObject("root").getString("date"), dateView.getWidth(), ScreenUtil.dpToPx(activity, 12), 0xffffaf00);
                            ScreenUtil.setFitText(totalHoldView, "總發行張數 " + quoteJson.getJSONObject("root").getString("s"), totalHoldView.getWidth(), ScreenUtil.dpToPx(activity, 16));

                            // Visibility follows showChart on every refresh, which is why the
                            // toggle button only needs to flip the flag and post message 0.
                            if (showChart) {
                                circleLayout.setVisibility(View.VISIBLE);
                            } else {
                                circleLayout.setVisibility(View.GONE);
                            }
                            circleLayout.invalidate();

                            // The adapter gets the new object before the chart, and
                            // notifyDataSetChanged makes the list rebind its rows.
                            chipAdapter.setData(quoteJson);
                            chipAdapter.notifyDataSetChanged();

                            chipAdapter.setData(quoteJson);

                            // Collects each item's "c" in array order, so chart slice i and list
                            // row i describe the same item and a row position can be passed
                            // straight to setSelectItem.
                            String[] strData = new String[quoteJson.getJSONObject("root").getJSONArray("item").length()];
                            for (int i = 0; i < quoteJson.getJSONObject("root").getJSONArray("item").length(); i++) {
                                strData[i] = quoteJson.getJSONObject("root").getJSONArray("item").getJSONObject(i).getString("c");
                            }
                            circleView.setData(strData);

                            // A new listener is installed on each refresh. It reads quoteJson at
                            // call time rather than a copy, so it always reflects the latest
                            // reply. A negative position or a missing key yields "".
                            circleListener = new ChipCircleListener() {

                                @Override
                                public String getName(int position) {
                                    if (position > -1) {
                                        try {
                                            return quoteJson.getJSONObject("root").getJSONArray("item").getJSONObject(position).getString("a");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return "";
                                        }
                                    } else {
                                        return "";
                                    }
                                }

                                @Override
                                public String getValue(int position) {
                                    if (position > -1) {
                                        try {
                                            return quoteJson.getJSONObject("root").getJSONArray("item").getJSONObject(position).getString("c");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return "";
                                        }
                                    } else {
                                        return "";
                                    }
                                }
                            };
                            circleView.setCommonCircleViewInterface(circleListener);
                            circleView.invalidate();
                        } else {
                            // The reply lacked root, or its rc was not "000".
                            contentLayout.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        contentLayout.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Fallback path: builds the command with buildCommand and sends it on channel "S". A negative
     * return means the send failed at once, so the error text is shown and the progress dialog is
     * dismissed here.
     */
    private void requestDataFallback() {
        String newChipSymbol = CommandBuilder.getInstance().buildCommand("SpNewChip", stkId);
        int ret = PublishTelegram.getInstance().send("S", newChipSymbol, parsedTelegramCallback);
        if (ret < 0) {
            DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, ret));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Switches the fragment to another stock. stkId becomes item.code, or "" when the code is
     * null. Old data is dropped, but nothing is requested; refreshData does that.
     */
    @Override
    public void setStockItem(STKItem item) {
        super.setStockItem(item);
        if (DEBUG)
            Log.d(logTag, "setSTKItem");
        String itemId = item.code;
        if (itemId != null) {
            stkId = itemId;
        } else {
            stkId = "";
        }
        quoteJson = null;
    }

    /**
     * AppConfig.isRequestMode decides which path runs: requestData with the raw callback, or
     * requestDataFallback with the parsed one.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        // The old data is dropped before the request is sent; the callback fills quoteJson again
        // when a response arrives.
        quoteJson = null;
        if (AppConfig.isRequestMode()) {
            requestData();
        } else {
            requestDataFallback();
        }
    }

    /**
     * On first creation stkId comes from the "stkID" argument, defaulting to ""; on re-creation it
     * comes from the same key written by onSaveInstanceState. The chart toggle is restored from
     * preferences under logTag + "isShowChart".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            stkId = getArguments().getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }
        showChart = loadBoolean(logTag + "isShowChart", defaultShowChart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        properties = DeviceUtil.getMessageProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        rootView = inflater.inflate(LayoutIds.native_sp_new_chip_layout, container, false);
        rootView.setBackgroundColor(0xff111416);
        tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        // Header rows are sized in code to 30dp, converted to pixels for the current screen
        // density.
        tabLayout.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 30);

        dateView = (TextView) rootView.findViewById(IdRes.date);
        dateView.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 30);
        totalHoldView = (TextView) rootView.findViewById(IdRes.total_hold);
        totalHoldView.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 30);

        int totalViewWidth = (int) (ScreenUtil.getScreenWidth(activity) - ScreenUtil.dpToPx(activity, 30) - 10) / 2;

        RelativeLayout iconBackground = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        iconBackground.getLayoutParams().width = (int) ScreenUtil.dpToPx(activity, 30);
        iconBackground.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 30);
        iconBackground.setBackgroundColor(0xff2c3235);
        switchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = (int) ScreenUtil.dpToPx(activity, 16);
        switchIcon.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 12);

        if (showChart) {
            switchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
        } else {
            switchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
        }
        // Flips the chart toggle and saves it under the same key onCreate reads. The icon is then
        // swapped to match, and message 0 redraws the content with the chart shown or hidden.
        iconBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChart = !showChart;
                saveBooleanPreference(logTag + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            switchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
                        } else {
                            switchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
                        }
                        uiHandler.sendEmptyMessage(0);
                    }
                });
            }
        });
        LinearLayout listItem = (LinearLayout) rootView.findViewById(IdRes.list_item);
        listItem.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        listItem.setBackgroundColor(0xff090a0b);

        itemTitleView = (TextView) rootView.findViewById(IdRes.item_title);
        itemTitleView.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        itemTitleView.setTextColor(colorTitle);
        itemTitleView.setText("項目");
        itemTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 12));
        holdTitleView = (TextView) rootView.findViewById(IdRes.hold_title);
        holdTitleView.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        holdTitleView.setText("持股張數");
        holdTitleView.setTextColor(colorTitle);
        holdTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 12));
        rateTitleView = (TextView) rootView.findViewById(IdRes.rate_title);
        rateTitleView.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        rateTitleView.setText("持股比");
        rateTitleView.setTextColor(colorTitle);
        rateTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 12));

        circleLayout = (LinearLayout) rootView.findViewById(IdRes.circle_layout);
        // The chart area is one third of the screen height minus 28dp. For example, a 1920px-tall
        // screen at density 3 gives 640 - 84 = 556px.
        circleLayout.getLayoutParams().height = (int) ScreenUtil.getScreenHeight(activity) / 3 - (int) ScreenUtil.dpToPx(activity, 14) * 2;

        circleView = new ChipCircleView(activity);
        circleLayout.addView(circleView);
        if (showChart) {
            circleLayout.setVisibility(View.VISIBLE);
        } else {
            circleLayout.setVisibility(View.GONE);
        }
        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        chipAdapter = new ChipAdapter();
        // If a reply arrived before the view was built, the new adapter starts with it. The chart
        // still waits for the next message 0.
        if (quoteJson != null) {
            chipAdapter.setData(quoteJson);
        }
        listView.setAdapter(chipAdapter);
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        // The no-data text comes from the properties loaded above.
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued message 0s, so no handler run touches views that belong to the destroyed
        // layout.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", stkId);
    }

    /**
     * Request-mode path: builds the command with buildRequestCommand and sends it through
     * sendRequest with the raw-content callback. A negative return is reported here, as in the
     * fallback path.
     */
    @Override
    protected void requestData() {
        String newChipSymbol = CommandBuilder.getInstance().buildRequestCommand("SpNewChip", stkId);
        int ret = PublishTelegram.getInstance().sendRequest(newChipSymbol, rawTelegramCallback);
        if (ret < 0) {
            DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, ret));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Binds the "item" array of root to list rows, with one row per element, showing fields a, b
     * and c. getItem returns null, so rows are bound by position only.
     */
    private class ChipAdapter extends BaseAdapter {
        private JSONObject data;
        private JSONArray items;
        private final int normalTextColor = 0xffe1e1e1, normalBackground = 0xff111416, selectedBackground = 0xff283337;
        /**
         * Resource string drawn inside each row's coloured font tag, giving every row a colour
         * marker.
         */
        private final String squareLabel = activity.getResources().getString(StringIds.Square);
        private final int[] colors = new int[]{0xFFAF00, 0x0C8BCF, 0xE64D3E, 0x7A50A4, 0xA9C413, 0xFF5608, 0xAA204A, 0x00C0BA};
        /**
         * Eight markers, chosen by position % 8, so rows past the eighth reuse colours; for
         * example position 10 gets index 2, the '#e64d3e' marker.
         */
        private final String[] labels = new String[]{"<font color='#ffaf00'>" + squareLabel + "</font>", "<font color='#0c8bcf'>" + squareLabel + "</font>", "<font color='#e64d3e'>" + squareLabel + "</font>", "<font color='#7a50a4'>" + squareLabel + "</font>", "<font color='#a9c413'>" + squareLabel + "</font>", "<font color='#ff5608'>" + squareLabel + " </font>", "<font color='#aa204a'>" + squareLabel + "</font>", "<font color='#00c0ba'>" + squareLabel + "</font>"};
        private int textSize;

        /**
         * Passing null keeps the previous items array, and a root without an item array sets items
         * to null so getCount returns 0. textSize is computed only here, so rows created before
         * any setData call would use size 0.
         */
        public void setData(JSONObject jsonObject) {
            data = jsonObject;
            if (data != null) {
                try {
                    items = data.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    items = null;
                }
            }
            textSize = (int) ScreenUtil.dpToPx(activity, 16);
        }

        /**
         * Zero whenever items is null, which covers no data yet and a reply lacking root.item.
         */
        @Override
        public int getCount() {
            try {
                if (items == null) {
                    return 0;
                }
                return items.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ChipViewHolder, so the text views are looked up and styled
         * only when a row is first inflated. Background colour, texts and the click listener are
         * reapplied on every bind because a recycled view may carry another position's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChipViewHolder holder;
            if (convertView == null) {
                holder = new ChipViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.sp_new_chip_item, parent, false);
                holder.nameView = (TextView) convertView.findViewById(IdRes.item_name);
                holder.nameView.setTextColor(normalTextColor);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.holdView = (TextView) convertView.findViewById(IdRes.item_hold);
                holder.holdView.setTextColor(normalTextColor);
                holder.holdView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.rateView = (TextView) convertView.findViewById(IdRes.item_rate);
                holder.rateView.setTextColor(normalTextColor);
                holder.rateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.position = position;
                convertView.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (ChipViewHolder) convertView.getTag();
                holder.position = position;
            }
            // Only the row matching selectedIndex gets the selected background; every other row is
            // reset to normal, undoing a recycled view's highlight.
            if (selectedIndex != -1 && position == selectedIndex) {
                convertView.setBackgroundColor(selectedBackground);
            } else {
                convertView.setBackgroundColor(normalBackground);
            }
            try {
                if (items != null && items.getJSONObject(position) != null) {
                    // The name is HTML-encoded so that only the coloured marker is treated as
                    // markup. Missing fields show "-".
                    holder.nameView.setText(Html.fromHtml(labels[position % labels.length] + " " + TextUtils.htmlEncode(items.getJSONObject(position).optString("a", "-"))));
                    // Hold and rate are fitted to a third of the screen width minus 10px, for
                    // example 1080 / 3 - 10 = 350px.
                    ScreenUtil.setFitText(holder.holdView, items.getJSONObject(position).optString("b", "-"), (int) ScreenUtil.getScreenWidth(activity) / 3 - 10, textSize);
                    ScreenUtil.setFitText(holder.rateView, items.getJSONObject(position).optString("c", "-"), (int) ScreenUtil.getScreenWidth(activity) / 3 - 10, textSize);
                }
                // The listener captures this bind's position and is replaced on every bind. A
                // click records the selection, highlights the matching chart slice, posts message
                // 0 and rebinds the list so the highlight moves.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChipViewHolder viewHolder = (ChipViewHolder) view.getTag();
                        selectedIndex = position;
                        circleView.setSelectItem(position);
                        uiHandler.sendEmptyMessage(0);
                        chipAdapter.notifyDataSetChanged();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Per-row cache of the three text views and the position of the last bind, stored in the row's
     * tag.
     */
    private class ChipViewHolder {
        int position;
        TextView nameView, holdView, rateView;
    }

}
