/*
 * Shows a per-stock breakdown whose rows are labelled 股東類別, 人數, 張數 and 比例, either as a scrollable
 * list or as a bar chart with the picked row's four values beside it. setStockItem clears the rows
 * and the selection, and resetToDefaults then sends one of two telegram requests. The matching
 * PacketListener parses the reply into the shared data array, hands it to the chart and the
 * adapter, and posts message 0. After onCreateView, every visibility change is made in the
 * handler, driven by data, hasOtherPrice, monthSelected and selectedIndex. Tab clicks and chart
 * touches also post message 0 rather than changing the layout themselves.
 */
package app.brokerage;

import app.ui.AlertHelper;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import request.RequestBuilder;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;
import app.view.chart.ChartView;
import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.Sofeware;
import com.drateto.widget.DratetoButton;

/**
 * The tab choice in monthSelected is stored through saveBoolean. The stock code in stockId
 * survives recreation through the saved-instance bundle.
 */
public class StockJurisdictionFragment extends BaseStockFragment {

    private static boolean DEBUG = false;
    private static String TAG = "NativeStockJurisdictionDistribution";

    private DratetoButton monthButton;
    private DratetoButton yearButton;
    private LinearLayout listItemLayout;
    private LinearLayout listViewLayout;
    private TextView itemTitleType;
    private TextView itemContentType;
    private TextView itemTitleNumber;
    private TextView itemContentNumber;
    private TextView itemTitleCount;
    private TextView itemContentCount;
    private TextView itemTitleRate;
    private TextView itemContentRate;
    private LinearLayout statisticsLayout;
    private ChartView chartView;
    private ListView listView;
    private JurisdictionAdapter adapter;
    private LinearLayout contentLayout;

    private View rootView;

    private final int colorSelectedText = 0xFFA3AEB2;
    private final int colorNormalText = 0xFFE1E1E1;
    private final int colorBackground = 0xFF777E81;

    /**
     * The row of data shown in the chart tab's detail fields. It is set by chart touches, kept
     * when a touch hits no bar, and reset to 0 by setStockItem.
     */
    private int selectedIndex = 0;
    private int columnWidth = 0;

    private String stockId;

    /**
     * true shows the list tab (labelled 明細) and false shows the chart tab (統計圖). It is read with
     * loadBoolean in onCreate and written on each tab click.
     */
    private boolean monthSelected = true;
    private boolean defaultMonthSelected = true;
    /**
     * The parsed rows; null means there are no rows. Both the handler and the adapter's getView
     * index into this array, with columns 0 to 3 shown under the 股東類別, 人數, 張數 and 比例 titles.
     */
    private String[][] data;

    private final int unusedFlag = 0;
    /**
     * Receives replies to requestData. Unlike ownerCallback, a failed reply does not clear data,
     * so any rows already held stay on screen.
     */
    private PacketListener monthCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            // The dialog is dismissed first, so it closes on both success and error replies.
            loadingDialog.dismiss();
            // Success needs zero result and status codes and "000" found in the content text at an
            // index above 0.
            if (telegramData.resultCode == 0 && telegramData.statusCode == 0
                    && telegramData.contentText.indexOf("000") > 0) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                // The rows reach the chart and the adapter before message 0 is posted, so the
                // handler finds them already filled in.
                data = ParserTelegram.parseOwnerDistribution(telegramData.contentText);

                chartView.setData(data);
                chartView.setSelectBarItem(selectedIndex);
                adapter.setData(data);
                handler.sendEmptyMessage(0);
            } else {
                // Clearing hasOtherPrice lets the handler reach its no-data branch when data is
                // null, instead of returning early.
                hasOtherPrice = false;
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onClosed() {
            hasOtherPrice = false;
            ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Receives replies to requestOwnerData. Here the return code is parsed from the raw content
     * bytes and must equal "000" exactly.
     */
    private PacketListener ownerCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            loadingDialog.dismiss();
            String ret = ParserTelegram.parseReturnCode(ByteUtil.bytesToString(telegramData.content));
            if (telegramData.resultCode == 0 && telegramData.statusCode == 0 && ret.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                data = ParserTelegram.parseOwnerDistribution(ByteUtil
                        .bytesToString(telegramData.content));

                chartView.setData(data);
                chartView.setSelectBarItem(selectedIndex);
                adapter.setData(data);
                handler.sendEmptyMessage(0);
            } else {
                hasOtherPrice = false;
                // data is cleared so the chart, the adapter and then the handler's no-data branch
                // all show that this stock has no rows.
                data = null;
                chartView.setData(data);
                chartView.setSelectBarItem(selectedIndex);
                adapter.setData(data);
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onClosed() {
            hasOtherPrice = false;
            ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Built without an explicit Looper, so messages run on the looper of the thread that creates
     * the fragment. Only what == 0 is handled, and the callbacks, tab clicks and chart touches all
     * send it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // setStockItem sets hasOtherPrice to true. Between a stock change and its
                    // reply, the layout is therefore left as it is rather than switching to the
                    // no-data text.
                    if (data == null && hasOtherPrice) {
                        return true;
                    }
                    // With no request pending and no rows, the content is replaced by the no-data
                    // text.
                    if (data == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }

                    {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // List tab: hides the chart and the detail block, then refreshes the list
                        // from the current rows.
                        if (monthSelected) {
                            statisticsLayout.setVisibility(View.GONE);
                            listItemLayout.setVisibility(View.GONE);
                            adapter.setData(data);
                            adapter.notifyDataSetChanged();
                            listViewLayout
                                    .setVisibility(View.VISIBLE);
                        } else {
                            // Chart tab: redraws with the current selection and shows the chart,
                            // the detail block and listView while hiding listViewLayout.
                            chartView.setSelectBarItem(selectedIndex);
                            chartView.invalidate();

                            statisticsLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            listItemLayout.setVisibility(View.VISIBLE);
                            listViewLayout.setVisibility(View.GONE);
                            // Precondition: selectedIndex must be below data.length and each row
                            // must hold at least four columns. selectedIndex is reset to 0 when
                            // the stock changes.
                            itemContentType
                                    .setText(data[selectedIndex][0]);
                            itemContentNumber
                                    .setText(data[selectedIndex][1]);
                            itemContentCount
                                    .setText(data[selectedIndex][2]);
                            itemContentRate
                                    .setText(data[selectedIndex][3]);
                        }
                    }
                    break;
                default:
                    // Returning false lets the Handler's own handleMessage see any other message
                    // code.
                    return false;
            }
            return true;
        }
    });

    /**
     * Used when Sofeware.isAlternateServer() is false. It builds a server telegram for
     * "SpNewOwner" and sends it with the "S" argument, answered by ownerCallback.
     */
    private void requestOwnerData() {
        String tlgString = RequestBuilder.getInstance().buildServerTelegram("SpNewOwner", stockId);
        int ret = PublishTelegram.getInstance().sendTelegram("S", tlgString,
                ownerCallback);

        // A negative return is treated as a send error: the error text from AlertHelper is shown
        // and the dialog is closed here.
        if (ret < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, ret));
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void requestData() {
        // Used when Sofeware.isAlternateServer() is true. It sends the same "SpNewOwner" request
        // as a query telegram answered by monthCallback.
        String tlgString = RequestBuilder.getInstance().buildTelegram("SpNewOwner", stockId);
        int ret = PublishTelegram.getInstance().sendQueryTelegram(tlgString, monthCallback);
        if (ret < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, ret));
            loadingDialog.dismiss();
        }
    }

    @Override
    public void setStockItem(STKItem item) {
        super.setStockItem(item);
        if (DEBUG) Log.d(TAG, "setSTKItem");

        // A null code becomes an empty stockId, so the request builders are not handed null.
        if (item.code != null)
            stockId = item.code;
        else
            stockId = "";

        // These resets make the next handler run keep the current layout until a reply arrives,
        // and start the chart selection at the first row. adapter is created in onCreateView, so
        // this method needs the view to exist.
        hasOtherPrice = true;
        data = null;
        selectedIndex = 0;
        adapter.setData(data);
    }

    @Override
    public void resetToDefaults() {
        super.resetToDefaults();

        // The request goes out before the tab click is replayed; the reply arrives later through
        // the chosen callback.
        if (Sofeware.isAlternateServer()) {
            requestData();
        } else {
            requestOwnerData();
        }
        // Replaying the current tab's click refreshes the button look, saves the tab and posts
        // message 0. After setStockItem and before any reply, data is null and hasOtherPrice is
        // true, so that message leaves the layout untouched.
        if(monthSelected){
            monthButton
                    .performClick();
        }else{
            yearButton
                    .performClick();
        }
        // The adapter is given data again, so it holds the current array, null included.
        adapter.setData(data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation reads the code from the "stkID" argument, which needs arguments to be
        // set. Recreation reads it back from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            stockId = getArguments().getString("stkID", "");

        } else {
            stockId = savedInstanceState.getString("stkID");

        }
        // The key is TAG + "tabSelectPos", the same key both tab click listeners write.
        monthSelected = loadBoolean(TAG + "tabSelectPos",
                defaultMonthSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Context context = this.activity;

        properties = ConfigLoader.getProperties(context);
        configProperties = ConfigLoader.getConfigProperties(context);

        // A fifth of the screen width, for example 216 px on a 1080 px wide screen.
        columnWidth = (int) DisplayUtil
                .getScreenWidth(context) / 5;

        rootView = inflater.inflate(
                LayoutIds.native_stockjurisdition_distribution, container, false);
        rootView.setBackgroundColor(0xFF111416);
        LinearLayout tabLayout = (LinearLayout) rootView
                .findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) DisplayUtil
                .dpToPx(context, 30);
        monthButton = (DratetoButton) rootView.findViewById(IdRes.the_month);
        yearButton = (DratetoButton) rootView.findViewById(IdRes.the_year);

        monthButton.setText("明細");
        monthButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToPx(context, 13));
        ViewGroup.LayoutParams lp = monthButton
                .getLayoutParams();
        // Each tab gets half the screen width, for example 540 px on a 1080 px wide screen.
        int size_month = (int) DisplayUtil.getScreenWidth(context) / 2;
        lp.width = size_month;
        monthButton.setTextColor(0xFFE1E1E1);
        // Selecting the list tab swaps the pressed background and text colours between the two
        // buttons. It then stores the choice and lets the handler switch the layout.
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthButton
                        .setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                monthButton.setTextColor(0xFFE1E1E1);
                yearButton.setTextColor(0xFFA3AEB2);
                yearButton
                        .setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                monthSelected = true;
                saveBoolean(TAG + "tabSelectPos",
                        monthSelected);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = unusedFlag;
                handler.sendMessage(msg);
            }
        });

        yearButton.setText("統計圖");
        yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToPx(context, 13));
        yearButton.setTextColor(0xFFA3AEB2);
        lp = yearButton.getLayoutParams();
        lp.width = size_month;
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearButton
                        .setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                yearButton.setTextColor(0xFFE1E1E1);
                monthButton.setTextColor(0xFFA3AEB2);
                monthButton
                        .setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                adapter.setData(data);
                adapter.notifyDataSetChanged();

                // Same steps as the list tab with the roles swapped. The handler then shows the
                // chart and the detail block for selectedIndex.
                monthSelected = false;
                saveBoolean(TAG + "tabSelectPos",
                        monthSelected);
                Message msg = handler.obtainMessage();
                msg.obj = unusedFlag;
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });

        // Restores the button look for the tab read in onCreate, since performClick is only called
        // later from resetToDefaults.
        if (monthSelected) {
            monthButton
                    .setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            monthButton.setTextColor(0xFFE1E1E1);
            yearButton.setTextColor(0xFFA3AEB2);
            yearButton
                    .setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        } else {
            yearButton
                    .setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            yearButton.setTextColor(0xFFE1E1E1);
            monthButton.setTextColor(0xFFA3AEB2);
            monthButton
                    .setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        }
        listItemLayout = (LinearLayout) rootView
                .findViewById(IdRes.list_item);
        listItemLayout.setBackgroundColor(0xFF090A0B);

        listViewLayout = (LinearLayout) rootView
                .findViewById(IdRes.layout_listview);

        listItemLayout.setVisibility(View.GONE);
        listViewLayout.setVisibility(View.GONE);
        itemTitleType = (TextView) rootView
                .findViewById(IdRes.item_title_type);
        DisplayUtil.setFittedText(itemTitleType,
                "股東類別", (int) (DisplayUtil
                        .getScreenWidth(context) / 5f), DisplayUtil
                        .dpToPx(context, 12));
        itemContentType = (TextView) rootView
                .findViewById(IdRes.item_conten_type);
        itemContentType.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.dpToPx(context, 12));
        itemContentType.setSingleLine(false);

        LinearLayout numberLayout = (LinearLayout) rootView
                .findViewById(IdRes.item_number_layout);
        numberLayout.getLayoutParams().height = (int) DisplayUtil
                .dpToPx(context, 32);
        itemTitleNumber = (TextView) rootView
                .findViewById(IdRes.item_title_number);
        DisplayUtil.setFittedText(itemTitleNumber, "人數",
                (int) (DisplayUtil.getScreenWidth(context) / 5f), DisplayUtil
                        .dpToPx(context, 16));
        itemContentNumber = (TextView) rootView
                .findViewById(IdRes.item_conten_number);
        itemContentNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.dpToPx(context, 16));

        LinearLayout countLayout = (LinearLayout) rootView
                .findViewById(IdRes.item_count_layout);
        countLayout.getLayoutParams().height = (int) DisplayUtil
                .dpToPx(context, 32);
        itemTitleCount = (TextView) rootView
                .findViewById(IdRes.item_title_count);
        DisplayUtil.setFittedText(itemTitleCount, "張數",
                (int) (DisplayUtil.getScreenWidth(context) / 5f), DisplayUtil
                        .dpToPx(context, 16));
        itemContentCount = (TextView) rootView
                .findViewById(IdRes.item_conten_count);
        itemContentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.dpToPx(context, 16));

        LinearLayout rateLayout = (LinearLayout) rootView
                .findViewById(IdRes.item_rate_layout);
        rateLayout.getLayoutParams().height = (int) DisplayUtil
                .dpToPx(context, 32);
        itemTitleRate = (TextView) rootView
                .findViewById(IdRes.item_title_rate);
        DisplayUtil
                .setFittedText(itemTitleRate, "比例", (int) (DisplayUtil
                        .getScreenWidth(context) / 5f), DisplayUtil
                        .dpToPx(context, 16));
        itemContentRate = (TextView) rootView
                .findViewById(IdRes.item_conten_rate);
        itemContentRate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.dpToPx(context, 16));
        DisplayUtil.dpToPx(context, 15);
        DisplayUtil.getScreenWidth(context);

        LinearLayout statisticsTitleLayout = (LinearLayout) rootView
                .findViewById(IdRes.item_list);
        statisticsTitleLayout.setBackgroundColor(0xFF090A0B);
        TextView title_date = (TextView) rootView
                .findViewById(IdRes.item_type);
        title_date.getLayoutParams().height = (int) DisplayUtil
                .dpToPx(context, 32);
        title_date.setText("股東類別");
        title_date.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.dpToPx(context, 12));
        TextView title_percent_1 = (TextView) rootView
                .findViewById(IdRes.item_man_number);
        title_percent_1.getLayoutParams().height = (int) DisplayUtil
                .dpToPx(context, 18);
        title_percent_1.setText("人數");
        title_percent_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.dpToPx(context, 12));

        TextView title_percent_2 = (TextView) rootView
                .findViewById(IdRes.item_stock_number);
        title_percent_2.getLayoutParams().height = (int) DisplayUtil
                .dpToPx(context, 18);
        title_percent_2.setText("張數");
        title_percent_2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.dpToPx(context, 12));

        TextView title_percent_4 = (TextView) rootView
                .findViewById(IdRes.item_rate);
        title_percent_4.getLayoutParams().height = (int) DisplayUtil
                .dpToPx(context, 18);
        title_percent_4.setText("比例");
        title_percent_4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.dpToPx(context, 12));

        statisticsLayout = (LinearLayout) rootView
                .findViewById(IdRes.statistics_layout);
        // The chart area is a third of the screen height minus twice 14 dp. On a 1920 px tall
        // screen where dpToPx gives 42 for 14 dp, that is 640 - 84 = 556 px.
        statisticsLayout.getLayoutParams().height = (int) DisplayUtil
                .getScreenHeight(context) / 3 - (int) DisplayUtil.dpToPx(context, 14) * 2;
        chartView = new ChartView(context);
        statisticsLayout.addView(chartView);
        statisticsLayout.setVisibility(View.GONE);

        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTouchedItem gives -1 when no bar is hit, and the old selection is then kept.
                int selectPosition = chartView.getTouchedItem(event);
                if (selectPosition != -1) {

                    selectedIndex = selectPosition;
                }

                // 觸發UI更新
                handler.sendEmptyMessage(0);

                // The event still goes to the chart's own onTouchEvent, and its return value
                // becomes this listener's result.
                return chartView.onTouchEvent(event);
            }
        });

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        adapter = new JurisdictionAdapter();
        // data can already hold rows when the view is recreated while the fragment object lives
        // on.
        if (data != null) {
            adapter.setData(data);
        }
        listView.setAdapter(adapter);
        contentLayout = (LinearLayout) rootView
                .findViewById(IdRes.content_layout);

        noDataText = (TextView) rootView
                .findViewById(IdRes.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(
                context, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // 釋放資源
        super.onDestroyView();

        // Drops pending message 0 posts so the handler does not touch views of a destroyed layout.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the bundle read in onCreate.
        outState.putString("stkID", stockId);
    }

    /**
     * List rows for the 明細 tab. The row count comes from the adapter's own field, while getView
     * reads the fragment's data. Every setData call passes the fragment's data, so both refer to
     * the same rows.
     */
    private class JurisdictionAdapter extends BaseAdapter {

        private String[][] data;
        private int textSize;
        private int columnWidth;

        private final String squareText = activity.getResources()
                .getString(StringIds.Square);
        private final int colorSelectedText = 0xFFE1E1E1;
        private final int colorNormalText = 0xFF111416;
        private final int colorBackground = 0xFF283337;

        @Override
        public int getCount() {
            if (data == null) {
                return 0;
            } else {
                return data.length;
            }
        }

        /**
         * Besides storing the rows, this recomputes textSize as 15 dp in pixels and columnWidth as
         * a quarter of the screen width.
         */
        public void setData(String[][] data) {
            this.data = data;

            textSize = (int) DisplayUtil.dpToPx(activity, 15);
            columnWidth = (int) (DisplayUtil
                    .getScreenWidth(activity) / 4f);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A row view is inflated only when the list has none to recycle. Its views are found
            // once and kept in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.native_jurisdiction_item, viewGroup, false);

                View positionAnchor = convertView
                        .findViewById(IdRes.height_anchor);
                positionAnchor.getLayoutParams().height = (int) DisplayUtil
                        .dpToPx(activity, 40);

                holder.subjectView = (TextView) convertView
                        .findViewById(IdRes.item_subject);
                holder.subjectView.setGravity(Gravity.CENTER);
                holder.q1View = (TextView) convertView
                        .findViewById(IdRes.item_q1);
                holder.q1View.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.q2View = (TextView) convertView
                        .findViewById(IdRes.item_q2);
                holder.q2View.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.q3View = (TextView) convertView
                        .findViewById(IdRes.item_q3);
                holder.q3View.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // position is valid only while this is the same array that getCount measured.
            String[][] rows = StockJurisdictionFragment.this.data;
            holder.subjectView.setText(rows[position][0]);
            // The count columns are fitted to their layout width less 40 px at textSize.
            DisplayUtil.setFittedColoredText(holder.q1View,
                    rows[position][1], holder.q1View.getLayoutParams().width - 40, textSize, 0xFFE1E1E1);
            DisplayUtil.setFittedColoredText(holder.q2View,
                    rows[position][2], holder.q2View.getLayoutParams().width - 40, textSize, 0xFFE1E1E1);
            // Rows reach this point as percentage strings such as "12.376%", "0.97%", "5.5%" or
            // "5%". The digit after the second decimal decides the carry; without one it is 0.
            float a = Float.parseFloat(rows[position][3].replaceAll("%", ""));

            // 依百分比字串中的位數進位，再取到小數第二位
            int dot = rows[position][3].indexOf(".");
            // pp is the single character after the second decimal, taken only when that position
            // lies before the %. For "0.97%" the dot is at 1 and % at 4, so there is no such digit
            // and pp is "0".
            String pp = dot >= 0 && dot + 3 < rows[position][3].indexOf("%") ? rows[position][3].substring(dot + 3, dot + 4) : "0";
            // A non-digit character in that position would make parseInt throw.
            int p = Integer.parseInt(pp);
            String str = "";
            // Only a digit of 6 to 9 adds 0.01. A digit of exactly 5 leaves the value alone. For
            // "12.376%" the digit is 6, so a becomes 12.386.
            if (p > 5) {
                a = (float) (a + 0.01);
            }
            // Multiplying by 100 and casting to int truncates to two decimals, so 12.386 becomes
            // 1238 and then 12.38. The appended 0 pads one-decimal results, so "5.5%" gives
            // "5.50".
            str = String.valueOf((int) (a * 100) / 100f) + "0";
            String s = str.substring(str.indexOf(".") + 1);
            // Three digits after the dot mean the value already had two decimals, so the padding 0
            // is dropped: "12.380" keeps "38".
            if (s.length() == 3) {
                s = s.substring(0, 2);
            }
            // Rebuilds the integer part, the dot, two decimals and the %, so "12.376%" shows as
            // "12.38%" and "5%" as "5.00%".
            s = str.substring(0, str.indexOf(".") + 1) + s + "%";
            // The ratio column is fitted with a 20 px margin rather than 40.
            DisplayUtil.setFittedColoredText(holder.q3View,
                    s, holder.q3View.getLayoutParams().width - 20, textSize, 0xFFE1E1E1);

            // Subject text is reset on every bind, so recycled views keep the same colour and a 12
            // dp size.
            holder.subjectView.setTextColor(0xFFE1E1E1);
            holder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ViewHolder itemViewHolder = (ViewHolder) view.getTag();
                }
            });

            return convertView;
        }

    }

    /**
     * Holds the four text views of one row so getView can skip findViewById on recycled views.
     */
    private class ViewHolder {
        TextView subjectView;
        TextView q1View;
        TextView q2View;
        TextView q3View;
    }

}
