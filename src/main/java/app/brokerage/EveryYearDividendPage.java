/*
 * Shows one stock's yearly dividends as a list with a bar chart, for the stock id taken from
 * setSTKItem, the fragment arguments or the saved state. refresh sends an "SpNewDividend" query
 * for that id, either through loadData with dataCallback or through requestNewDividend with
 * dividendCallback, as AppConfig.usesDefaultRequest decides. Each callback parses the reply into
 * the shared dividends field and posts message 0 to handler. The handler pushes the data into the
 * adapter and the chart and sets which of the list, chart and no-data views are visible. A bar
 * touch or a row tap stores selectedIndex and posts the same message, and the chart toggle is
 * saved as a preference.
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

import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;
import app.view.chart.DividendChartView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDividenditem;

import java.util.ArrayList;

public class EveryYearDividendPage extends BaseStockFragment {

    /**
     * TAG also prefixes the preference key that stores showChart, so changing it drops every saved
     * toggle state.
     */
    private static String TAG = "NativeEveryYearDividend";

    private static boolean DEBUG = false;

    private LinearLayout chartLayout;
    private DividendChartView chartView;
    private ImageView switchIcon;
    private ListView listView;
    private LinearLayout listLayout;

    private String stkId;
    /**
     * This list is shared by both callbacks, the handler and setSTKItem. Null means nothing is
     * loaded or the last dividendCallback reply failed, and the handler then shows the no-data
     * view.
     */
    private ArrayList<NativeDividenditem> dividends;

    private DividendAdapter adapter;
    private final int titleColor = 0xFFA3AEB2;
    private final int textColor = 0xFFE1E1E1;

    /**
     * The index order is cash, surplus and reserve. The adapter uses the same order for its text
     * colours, and the array is passed to the chart with the data.
     */
    private final int barColors[] = new int[]{0xFF0C8BCF, 0xFFFF5608, 0xFFA9C413};
    /**
     * Set to one fifth of the screen width in onCreateView.
     */
    private int columnWidth = 0;

    private View rootView;

    /**
     * Flipped by the switch icon and saved under TAG + "isShowChart". While it is true, the
     * handler and onCreateView hide chartLayout.
     */
    private boolean showChart = true;
    private boolean defaultShowChart = true;

    private final int defaultSelection = 0;
    /**
     * The index of the chosen year, set by a bar touch or a row tap. The handler scrolls the list
     * to it, and it starts at 0.
     */
    private int selectedIndex;

    /**
     * Handles replies to the send call in loadData. Success needs zero status and error codes and
     * "000" found in content at an index above 0, so a match at the very first character counts as
     * a failure. On failure dividends keeps its old value, the server message is toasted, and the
     * handler still redraws.
     */
    private PacketListener dataCallback = new PacketListener() {

        @Override
        public void onResponse(TelegramResponse telegramData) {
            // The dialog is dismissed before any branch, so success and failure both clear it.
            loadingIndicator.dismissProgressDialog();

            if (telegramData.statusCode == 0 && telegramData.errorCode == 0 && telegramData.content.indexOf("000") > 0) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                dividends = ParserTelegram.parseDividendList(telegramData.content);
                adapter.setDividends(dividends);
                // UI work is posted to handler, which runs on the looper of the thread that built
                // this page. The obtainMessage form below with what = 0 does the same thing.
                handler.sendEmptyMessage(0);
            } else {
                ToastUtil.show(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onClosed() {
            // Called when the link closes without a reply. It toasts the configured timeout text
            // and redraws with whatever dividends already holds.
            ToastUtil.show(activity, config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Handles replies to the sendQuery call in requestNewDividend. The status is parsed from the
     * raw data bytes and must equal "000" exactly. Unlike dataCallback, a failure sets dividends
     * to null, so the handler switches to the no-data view.
     */
    private PacketListener dividendCallback = new PacketListener() {

        @Override
        public void onResponse(TelegramResponse telegramData) {
            loadingIndicator.dismissProgressDialog();

            String state = ParserTelegram.parseStatusCode(ByteUtil.bytesToString(telegramData.data));

            if (telegramData.statusCode == 0 && telegramData.errorCode == 0 && state.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                // Parsed from the raw bytes rather than content, like the status check above.
                dividends = ParserTelegram.parseDividendList(ByteUtil.bytesToString(telegramData.data));
                adapter.setDividends(dividends);
                handler.sendEmptyMessage(0);
            } else {
                dividends = null;
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
                ToastUtil.show(activity, telegramData.message);
            }

        }

        @Override
        public void onClosed() {
            ToastUtil.show(activity, config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * A negative sendQuery result means nothing was sent and no callback will run, so the dialog
     * is closed and the error is shown here.
     */
    private void requestNewDividend() {
        String telegramContent = RequestBuilder.getInstance().buildQuery("SpNewDividend", stkId);
        int sendRet = PublishTelegram.getInstance().sendQuery("S", telegramContent, dividendCallback);

        if (sendRet < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, sendRet));
            loadingIndicator.dismissProgressDialog();
        }
    }

    // Refreshes the list, the chart and the no-data view from the current dividends
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 touches views created in onCreateView, and onDestroyView removes pending
            // messages so none arrive after the views are gone.
            switch (msg.what) {
                case 0:

                    // Setting the adapter's list again here also carries a null from setSTKItem or
                    // a failed reply. getCount then returns 0, so the list empties.
                    adapter.setDividends(dividends);
                    adapter.notifyDataSetChanged();

                    // The chart gets the data even when it is null. chartLayout is made visible
                    // before the null check, so with no data it stays visible while the list is
                    // hidden.
                    chartView.setData(dividends, barColors);
                    chartView.invalidate();
                    chartLayout.setVisibility(View.VISIBLE);

                    if (dividends == null) {
                        listLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }
                    listLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    // Same rule as the initial setup in onCreateView: a true flag hides the chart.
                    if (showChart) {
                        chartLayout.setVisibility(View.GONE);
                    } else {
                        chartLayout.setVisibility(View.VISIBLE);
                    }

                    // A touch that misses every bar leaves selectedIndex unchanged, so the list
                    // stays on the last chosen year.
                    listView.setSelection(selectedIndex);

                    return true;
            }
            return false;
        }
    });

    @Override
    public void setSTKItem(STKItem stkItem) {
        super.setSTKItem(stkItem);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        if (stkItem.code != null)
            stkId = stkItem.code;
        else
            stkId = "";
        dividends = null;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (AppConfig.usesDefaultRequest())
            loadData();
        else
            requestNewDividend();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            stkId = getArguments().getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }

        showChart = loadBoolean(TAG + "isShowChart", defaultShowChart);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);
        // The screen width in pixels divided by 5, for example 1080 / 5 = 216.
        columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
        rootView = inflater.inflate(LayoutIds.native_divided_every_year, container, false);

        RelativeLayout tabLayout = (RelativeLayout) rootView
                .findViewById(IdRes.tab_layout);
        // 30dp converted to pixels plus 20 raw pixels; at density 3 that is 90 + 20 = 110 px.
        tabLayout.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30) + 20;

        TextView titleText = (TextView) rootView
                .findViewById(IdRes.text_main_title);
        titleText.setText("股利分配");
        titleText.setTextColor(textColor);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.dpToPx(activity, 16));

        RelativeLayout iconLayout = (RelativeLayout) rootView
                .findViewById(IdRes.icon_background);
        iconLayout.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 30);
        iconLayout.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);
        iconLayout.setBackgroundColor(0xFF2C3235);

        switchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 16);
        switchIcon.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 12);

        // Flips and saves the flag, swaps the icon using the same mapping as the initial setup,
        // then posts message 0 so the handler recomputes visibility.
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart = !showChart;
                saveBoolean(TAG + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            switchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
                        } else {
                            switchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
                        }
                        EveryYearDividendPage.this.handler.sendEmptyMessage(0);
                    }
                });
            }
        });

        LinearLayout listHeader = (LinearLayout) rootView.findViewById(IdRes.list_item);
        listHeader.setBackgroundColor(0xFF090A0B);

        TextView textView = (TextView) rootView
                .findViewById(IdRes.item_year);
        textView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 20);
        textView.setText("年度");

        textView = (TextView) rootView
                .findViewById(IdRes.cash_item);
        textView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 20);
        textView.setText("現金股利");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.dpToPx(activity, 12));

        textView = (TextView) rootView.findViewById(IdRes.surplus_item);
        textView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 20);
        textView.setText("盈餘配股");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.dpToPx(activity, 12));

        textView = (TextView) rootView.findViewById(IdRes.reserve_item);
        textView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 20);
        textView.setText("公積配股");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.dpToPx(activity, 12));

        textView = (TextView) rootView.findViewById(IdRes.total_item);
        textView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 20);
        textView.setText("合計");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.dpToPx(activity, 12));

        chartLayout = (LinearLayout) rootView.findViewById(IdRes.month_layout);
        // One third of the screen height minus twice 14dp. For a 1920 px screen at density 3 that
        // is 640 - 42 * 2 = 556 px.
        chartLayout.getLayoutParams().height = (int) DisplayUtil.getScreenHeight(activity) / 3;
        chartLayout.getLayoutParams().height -= (int) DisplayUtil.dpToPx(activity, 14) * 2;

        chartView = new DividendChartView(activity);
        chartLayout.addView(chartView);

        // Runs for every touch event, moves included, and posts a redraw each time. It returns the
        // chart's own onTouchEvent result so the chart still handles the gesture.
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (DEBUG)
                    Log.d(TAG, "layout onTouch");

                // -1 means no bar was hit
                int index = chartView.getTouchedItem(event);
                if (index != -1) {
                    selectedIndex = index;
                }

                handler.sendEmptyMessage(0);
                return chartView.onTouchEvent(event);
            };
        });

        // Sets the starting icon and chart visibility from the saved flag before any data arrives.
        if (showChart) {
            switchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
            chartLayout.setVisibility(View.GONE);
        } else {
            switchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
            chartLayout.setVisibility(View.VISIBLE);
        }

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        adapter = new DividendAdapter();
        // dividends may already hold data when the view is rebuilt, which lets the list fill at
        // once. When it is null, setDividends is not called and the adapter's sizes stay 0 until
        // the handler calls it.
        if (dividends != null) {
            adapter.setDividends(dividends);
        }
        listView.setAdapter(adapter);
        listLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);

        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending message 0 posts from callbacks or touches so none reach the views of a
        // destroyed hierarchy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onCreate when the fragment is recreated.
        outState.putString("stkID", stkId);
    }

    @Override
    protected void loadData() {
        String telegramContent = RequestBuilder.getInstance().buildQuery("SpNewDividend", stkId);
        int sendRet = PublishTelegram.getInstance().send(telegramContent, dataCallback);

        if (sendRet < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, sendRet));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Caches a row's five TextViews and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {

        TextView yearText;
        TextView cashText;
        TextView surplusText;
        TextView reserveText;
        TextView totalText;
    }

    /**
     * Builds the list rows from its own reference to the dividend list. The highlighted row
     * follows the chart's selected bar.
     */
    private class DividendAdapter extends BaseAdapter {

        private ArrayList<NativeDividenditem> dividends;
        private int textSize;

        private int itemHeight;
        private final int normalBgColor = 0xFF111416;
        private final int selectedBgColor = 0xFF283337;

        private final int barColors[] = new int[]{0xFF0C8BCF, 0xFFFF5608, 0xFFA9C413};

        /**
         * Also computes the text size (14dp) and row height (32dp) in pixels. These stay 0 until
         * the first call, and the handler always calls this before notifyDataSetChanged.
         */
        public void setDividends(ArrayList<NativeDividenditem> dividends) {
            this.dividends = dividends;
            textSize = (int) DisplayUtil.dpToPx(activity, 14);

            itemHeight = (int) DisplayUtil.dpToPx(activity, 32);
        }

        @Override
        public int getCount() {
            // A null or empty list yields 0 rows, so getView only runs when entries exist.
            if (dividends == null || dividends == null || dividends.size() == 0) {
                return 0;
            }
            return dividends.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position, and getView reads the list directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row is inflated only when no recycled view is offered, and its holder is
            // attached as the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(LayoutIds.stock_every_year_dividend_item,
                        parent, false);
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView
                        .getLayoutParams();

                holder.yearText = (TextView) convertView
                        .findViewById(IdRes.item_year);

                holder.cashText = (TextView) convertView
                        .findViewById(IdRes.item_cash);

                holder.surplusText = (TextView) convertView
                        .findViewById(IdRes.item_surplus);

                holder.reserveText = (TextView) convertView
                        .findViewById(IdRes.item_reserve);

                holder.totalText = (TextView) convertView
                        .findViewById(IdRes.item_total);

                // Forces every row to itemHeight regardless of the layout file.
                convertView.getLayoutParams().height = itemHeight;

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The highlight follows the chart's selected bar rather than selectedIndex. A row tap
            // sets both, while a bar touch changes only selectedIndex here.
            if (position == chartView.getSelectBarItem()) {
                convertView.setBackgroundColor(selectedBgColor);
            } else {
                convertView.setBackgroundColor(normalBgColor);
            }

            // Text and styling are applied only for non-null entries.
            if (dividends.get(position) != null) {
                holder.yearText.setText(dividends.get(position).rentYear);
                holder.yearText.setTextColor(textColor);
                holder.yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.totalText.setText(dividends.get(position).total);
                holder.totalText.setTextColor(textColor);
                holder.totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.cashText.setText(dividends.get(position).cash);
                // The cash, surplus and reserve colours match the chart's bars by index.
                holder.cashText.setTextColor(barColors[0]);
                holder.cashText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.surplusText.setText(dividends.get(position).surplus);
                holder.surplusText.setTextColor(barColors[1]);
                holder.surplusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.reserveText.setText(dividends.get(position).reserve);
                holder.reserveText.setTextColor(barColors[2]);
                holder.reserveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            // The listener is rebound on every call because a recycled row can show a different
            // position. A tap records the position, selects the matching bar and posts a redraw
            // that rehighlights the row and scrolls the list.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder vh = (ViewHolder) v.getTag();

                    selectedIndex = position;
                    chartView.setSelectBarItem(selectedIndex);
                    handler.sendEmptyMessage(0);
                }
            });

            return convertView;

        }
    }
}
