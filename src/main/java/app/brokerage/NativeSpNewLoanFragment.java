/*
 * Shows a stock's margin-trading history in one of three views chosen by showMode (the 進出, 資券餘額
 * and 券資比 tabs), with a bar chart above a list of dated rows. refreshOnShow sends a request on one
 * of two telegram paths; the matching PacketListener parses the reply into responseJson and its
 * root.item array, hands it to NewLoanDataAdapter and posts message 0. Most redraws after setup go
 * through the handler: message 0 rebuilds chart, titles, tab styling and list, 1 moves the chart's
 * selected bar, and 2 scrolls the list and then posts 1. selectedIndex is shared by chart touches
 * and row clicks so both point at the same row, and showMode, showChart and column4Mode are
 * persisted and read back in onCreate.
 */
package app.brokerage;

import app.ui.AlertHelper;
import app.util.ScreenUtil;
import app.util.DeviceUtil;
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

import app.command.CommandBuilder;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import dialog.DialogUtil;
import app.util.DisplayUtil;
import app.view.chart.FirstChartView;
import app.view.chart.SecondChartView;
import app.view.chart.ThirdChartView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewLoanFragment extends BaseStockFragment {
    /**
     * Prefix for both log output and the preference keys (showMode, column4ShowMode, isShowChart),
     * so changing it makes earlier saved settings unreachable.
     */
    private static String logTag = "NativeSpNewLoan";
    /**
     * Gates the Log.d calls; nothing in this class sets it, so it keeps Java's default false.
     */
    private static boolean debug;

    private View rootView;
    private LinearLayout tabLayout;
    private DratetoButton inOutButton;
    private DratetoButton holdButton;
    private DratetoButton ratioButton;
    private ImageView chartSwitchIcon;
    private LinearLayout chartLayout;
    private FirstChartView firstChartView;
    private SecondChartView secondChartView;
    private ThirdChartView thirdChartView;
    private LinearLayout titleLayout;
    private ListView listView;
    private LinearLayout contentLayout;
//    四欄目
    private TextView firstTitle;
    private TextView secondTitle;
    private TextView thirdTitle;
    private TextView fourthTitle;
    private NewLoanDataAdapter dataAdapter;

    private LinearLayout chartViewLayout;

//    商品ID
    private String stockCode;
    /**
     * Whole parsed reply; null means no data, which message 0 turns into the no-data view.
     */
    private JSONObject responseJson;
//    jsonArray物件則是從jsonObject中取得"item"這個Key取得jsonArray.
    private JSONArray responseItems;

    private ListPopupWindow columnPopup;
    private Drawable openIcon;
    private Drawable closeIcon;

    /**
     * Header texts per mode: the row index is showMode, entry 0 is the date column, entries 1 to 3
     * the next three columns, and entry 4 the fourth column for modes 1 and 2.
     */
    private String [][] groupTitles;         // 群組標題
    /**
     * Title text colours per mode, one ARGB int for each of the four value columns, read by
     * refreshTitles as colorList[showMode][column].
     */
    final int[][] colorList = new int[][]{
            new int[] {-15954993, -1684162, -8946047, -20736},
            new int[] {-15954993, -1684162, -20736, -20736},
            new int[] {-15954993, -20736, -20736, -8946047},
    };
    final int[] integraColorList = {-15954993};
    final int[] dayTradeColorList = {-20736};

    private final int normalTextColor = -6050126;
    private final int selectRowTextColor = -1973791;
    private final int titleTextColor = -8946047;
    private int columnWidth=0;

    /**
     * Whether the chart area sits above the list; toggled by the switch icon and persisted under
     * logTag + isShowChart.
     */
    private boolean showChart = true;
    private boolean defaultShowChart = true;

    /**
     * Also the index into groupTitles, colorList and the tab children, so it has to stay within
     * 0..2.
     */
    private int showMode = 0;           // 顯示模式- 0: 進出, 1: 資券餘額, 2: 券資比
    private int defaultShowMode = 0;    // 預設顯示模式
    private int maxShowMode = 2;        // 顯示模式上限
    /**
     * Picks the item key for the fourth list column in mode 0 (0 reads h, 1 reads i) and indexes
     * popupItems for the title.
     */
    private int column4Mode = 0;        // 第四欄顯示- 0: 股價, 1: 股價幅度
    private int defaultColumn4Mode = 0; // 預設顯示模式
    private int maxColumn4Mode = 1;     // 顯示模式上限

    /**
     * Position in this array is the column4Mode value written when an entry is clicked.
     */
    private String[] popupItems = new String[] {
            "股價", "股價幅度"
    };

    /**
     * Row shared by chart and list; -1 means no selection, and then every row gets the plain
     * background.
     */
    private int selectedIndex = -1;

    /**
     * These equal the tab button tags and the showMode values the handler compares against.
     */
    private final int modeInOut = 0;
    private final int modeHold = 1;
    private final int modeRatio = 2;

    /**
     * Chart selection is forwarded only for indices below this; a list selection at row 15 or
     * later clears the chart's selected bar instead.
     */
    protected int maxItems = 15;


    public NativeSpNewLoanFragment() {

    }


    /**
     * Switching stock drops the old reply and hands the adapter null, so the list empties. The
     * adapter is built in onCreateView, so this relies on the view already existing. A null code
     * is stored as an empty string rather than null.
     */
    @Override
    public void setStockItem(STKItem item) {
        super.setStockItem(item);
        if (debug) {
            Log.d(logTag, "setSTKItem");
        }
        if (item.code != null) {
            stockCode = item.code;
        } else {
            stockCode = "";
        }
        responseJson = null;
        responseItems = null;
        dataAdapter.setData(responseJson, showMode);
        // Message 0 sees the null reply and swaps the content for the no-data view.
        handler.sendEmptyMessage(0);
    }


    /**
     * Push mode sends through fetchData and responseCallback; otherwise sendRequest sends a JSON
     * command answered through parsedCallback. Both reply paths end by posting message 0.
     */
    @Override
    public void refreshOnShow() {
        super.refreshOnShow();
        if (AppConfig.isPushMode()) {
            fetchData();
        } else {
            sendRequest();
        }
    }


    /**
     * The stock code comes from the stkID argument on first creation and from the saved state
     * afterwards, the same key onSaveInstanceState writes. The display settings are read back from
     * the keys the click handlers write, each with a default and, for the ints, an upper limit
     * argument.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // getArguments() must be non-null here, so the fragment has to be created with an
            // arguments bundle.
            stockCode = getArguments().getString("stkID", "");
        } else {
            stockCode = savedInstanceState.getString("stkID");
        }
        showChart = readBoolean(logTag + "isShowChart", defaultShowChart);
        showMode = readInt(logTag + "showMode", defaultShowMode, maxShowMode);
        column4Mode = readInt(logTag + "column4ShowMode", defaultColumn4Mode, maxColumn4Mode);
    }

    /**
     * Builds every view and listener, then attaches an adapter that reuses any reply held from an
     * earlier view. properties and deviceConfig are reloaded from the activity each time. Messages
     * posted by the listeners land on the handler, which expects every view field set here to be
     * non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        properties = ConfigLoader.getProperties(activity);
        deviceConfig = DeviceUtil.getConfigProperties(activity);
        int listWidth = (int) (ScreenUtil.getScreenWidth(activity));
        columnWidth = listWidth / 5;
        rootView = inflater.inflate(LayoutIds.native_sp_new_loan_layout, container, false);
        rootView.setBackgroundColor(-15657962);

        // Width left for the tabs after the 30 dp switch icon and a 10 px margin; each of the
        // three buttons takes a quarter. Example: on a 1080 px screen where 30 dp is 90 px, (1080
        // - 90 - 10) / 4 = 245 px per button.
        int tabItemWidth = (int) (ScreenUtil.getScreenWidth(activity) - ScreenUtil.dpToPx(activity, 30) - 10.0f);
        tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 30);
        inOutButton = (DratetoButton) rootView.findViewById(IdRes.inout);
        inOutButton.setText("進出");
        inOutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity,13));
        // The tag carries the mode so the listener reads it back; the three tab listeners differ
        // only in this tag.
        inOutButton.setTag(Integer.valueOf(modeInOut));
        inOutButton.getLayoutParams().width = tabItemWidth / 4;
        inOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing selectedIndex keeps a row picked in one mode from being highlighted in
                // another; message 0 then redraws chart, titles, tabs and list for the new mode.
                int mode = (Integer) view.getTag();
                showMode = mode;
                writeInt(logTag + "showMode", showMode);
                selectedIndex = -1;
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);

            }
        });
        // Same setup as the in/out button, tagged modeHold.
        holdButton = (DratetoButton) rootView.findViewById(IdRes.hold);
        holdButton.setText("資券餘額");
        holdButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity,13));
        holdButton.setTag(Integer.valueOf(modeHold));
        holdButton.getLayoutParams().width = tabItemWidth / 4;
        holdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int mode = (Integer) view.getTag();
                showMode = mode;
                writeInt(logTag + "showMode", showMode);
                selectedIndex = -1;
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);

            }
        });
        // Same setup again, tagged modeRatio.
        ratioButton = (DratetoButton) rootView.findViewById(IdRes.ratio);
        ratioButton.setText("券資比");
        ratioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity,13));
        ratioButton.setTag(Integer.valueOf(modeRatio));
        ratioButton.getLayoutParams().width = tabItemWidth / 4;
        ratioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int mode = (Integer) view.getTag();
                showMode = mode;
                writeInt(logTag + "showMode", showMode);
                selectedIndex = -1;
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);

            }
        });
        // The last child of tabLayout is left out, so only the three mode buttons are restyled.
        // Each of them must be a DratetoButton for the cast.
        for (int i = 0 ;i< tabLayout.getChildCount()-1 ; i++){
            if(i == showMode){
                tabLayout.getChildAt(i).setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                ((DratetoButton) tabLayout.getChildAt(i)).setTextColor(selectRowTextColor);
            }else{
                tabLayout.getChildAt(i).setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                ((DratetoButton) tabLayout.getChildAt(i)).setTextColor(normalTextColor);
            }
        }

//        圖表/列表切換按鈕
        RelativeLayout iconBackground = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        iconBackground.getLayoutParams().width =(int) ScreenUtil.dpToPx(activity, 30);
        iconBackground.getLayoutParams().height =(int) ScreenUtil.dpToPx(activity, 30);
        iconBackground.setBackgroundColor(-13880779);
        chartSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        chartSwitchIcon.getLayoutParams().width = (int) ScreenUtil.dpToPx(activity,16);
        chartSwitchIcon.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity,12);
        // The icon reflects the persisted showChart value before any click.
        if(showChart){
            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
        }else{
            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
        }
        iconBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped and persisted first, so the runnable and the message 0 it
                // posts both see the new value; message 0 then shows or hides chartLayout.
                showChart = !showChart;
                writeBoolean( logTag + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(showChart){
                            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
                        }else{
                            chartSwitchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
                        }
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });




//        圖表顯示區
        chartLayout = (LinearLayout) rootView.findViewById(IdRes.chart_layout);
        chartViewLayout = (LinearLayout) rootView.findViewById(IdRes.chart_view_layout);
        // A third of the screen height minus two 14 dp margins; for example, with a 1920 px screen
        // and 14 dp = 42 px it is 640 - 84 = 556 px.
        chartViewLayout.getLayoutParams().height = (int) ScreenUtil.getScreenHeight(activity) / 3 - (int) ScreenUtil.dpToPx(activity, 14) * 2;
        // All three charts are added at once; message 0 later shows only the one matching showMode
        // and hides the other two.
        firstChartView = new FirstChartView(activity);
        firstChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(debug) Log.d(logTag,"layout onTouch");

                // getTouchedItem gives -1 when no bar is under the touch, and then the previous
                // selection is kept.
                int selectedBarItem = firstChartView.getTouchedItem(event);

                if(selectedBarItem != -1){
                    selectedIndex = selectedBarItem;
                }
                // Message 2 scrolls the list to the selection and then posts 1 to redraw the
                // chart's bar; the event still goes to the chart's own onTouchEvent, whose result
                // is returned.
                handler.sendEmptyMessage(2);
                return firstChartView.onTouchEvent(event);
            }
        });
        chartViewLayout.addView(firstChartView);

        // Same touch handling as the first chart.
        secondChartView = new SecondChartView(activity);
        secondChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(debug) Log.d(logTag,"layout onTouch");

                int selectedBarItem = secondChartView.getTouchedItem(event);

                if(selectedBarItem != -1){
                    selectedIndex = selectedBarItem;
                }
                handler.sendEmptyMessage(2);
                return secondChartView.onTouchEvent(event);
            }
        });
        chartViewLayout.addView(secondChartView);

        // Same touch handling as the first chart.
        thirdChartView = new ThirdChartView(activity);
        thirdChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(debug) Log.d(logTag,"layout onTouch");

                int selectedBarItem = thirdChartView.getTouchedItem(event);

                if(selectedBarItem != -1){
                    selectedIndex = selectedBarItem;
                }
                handler.sendEmptyMessage(2);
                return thirdChartView.onTouchEvent(event);
            }
        });
        chartViewLayout.addView(thirdChartView);
        // Initial visibility follows the persisted flag before any data arrives.
        if (showChart) {
            chartLayout.setVisibility(View.VISIBLE);
        } else {
            chartLayout.setVisibility(View.GONE);
        }

        String circle = activity.getResources().getString(StringIds.Circle);
        // The [3][4] allocation is replaced row by row with five-entry arrays; entry 4 is the
        // fourth title for modes 1 and 2, while mode 0 takes its fourth title from popupItems and
        // never reads its entry 4.
        groupTitles = new String[3][4];
        groupTitles[0] = new String[] {"日期", circle + "融資", circle + "融券", "資券相抵", "股價,股價幅度"};
        groupTitles[1] = new String[] {"日期", circle + "融資餘額", circle + "融券餘額", circle + "股價", "股價幅度"};
        groupTitles[2] = new String[] {"日期", circle + "券資比", circle + "股價", "股價幅度", ""};

//        表格標題列
        titleLayout = (LinearLayout) rootView.findViewById(IdRes.list_view_title);
        titleLayout.setBackgroundColor(-16184821);

        TextView dateCol = (TextView) titleLayout.findViewById(IdRes.date_title);
        dateCol.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        dateCol.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 11));
        dateCol.setTextColor(titleTextColor);
        // Set once here and not touched by refreshTitles; all three modes use the same date title.
        dateCol.setText(groupTitles[showMode][0]);
        firstTitle = (TextView) titleLayout.findViewById(IdRes.first_title);
        firstTitle.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 11));
        secondTitle = (TextView) titleLayout.findViewById(IdRes.second_title);
        secondTitle.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 11));
        thirdTitle = (TextView) titleLayout.findViewById(IdRes.third_title);
        thirdTitle.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 11));
        fourthTitle = (TextView) titleLayout.findViewById(IdRes.fourth_title);
        fourthTitle.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        fourthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 11));

        // Icons are loaded and sized before refreshTitles, which attaches openIcon in mode 0;
        // setBounds is needed because setCompoundDrawables draws with the drawable's own bounds.
        openIcon = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
        openIcon.setBounds(0, 0, (int) ScreenUtil.dpToPx(activity, 10), (int) ScreenUtil.dpToPx(activity, 8));
        closeIcon = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
        closeIcon.setBounds(0, 0, (int) ScreenUtil.dpToPx(activity, 10), (int) ScreenUtil.dpToPx(activity, 8));
        // The popup opens only in mode 0, the only mode whose fourth column can be switched;
        // closeIcon shows while it is open and the dismiss listener restores openIcon. columnPopup
        // is assigned below, before any click can arrive.
        fourthTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showMode == 0) {
                    columnPopup.show();
                    fourthTitle.setCompoundDrawables(null, null, closeIcon, null);
                }
            }
        });

        refreshTitles();

        columnPopup = new ListPopupWindow(activity);
        // One fifth of the screen, the width of a mode 0 list cell.
        columnPopup.setWidth((int) ScreenUtil.getScreenWidth(activity) / 5);
        columnPopup.setModal(true);
        columnPopup.setAnchorView(fourthTitle);
        // The adapter copies column4Mode when built, so its highlighted entry starts in step with
        // the title.
        columnPopup.setAdapter(new ColumnPopupAdapter(popupItems));
        columnPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fourthTitle.setCompoundDrawables(null, null, openIcon, null);
            }
        });

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        dataAdapter = new NewLoanDataAdapter();
        // A reply kept from before a view rebuild is handed to the new adapter so the list is
        // filled on return.
        if (responseJson != null) {
            dataAdapter.setData(responseJson, showMode);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(dataAdapter);
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        // noDataText comes from the base class; its text is the LISTVIEW_NO_DATA property.
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 16));
        return rootView;
    }

    /**
     * Applies the current mode's colours and texts to the four value titles. Mode 0 shows the
     * popupItems entry for column4Mode with the open icon; mode 1 shows groupTitles entry 4 with
     * no icon; mode 2 hides the fourth title, since its list has three value columns. Example:
     * mode 1 gives 融資餘額, 融券餘額, 股價, 股價幅度 after the circle prefixes.
     */
    private void refreshTitles() {
        firstTitle.setTextColor(colorList[showMode][0]);
        firstTitle.setText(groupTitles[showMode][1]);
        secondTitle.setTextColor(colorList[showMode][1]);
        secondTitle.setText(groupTitles[showMode][2]);
        thirdTitle.setTextColor(colorList[showMode][2]);
        thirdTitle.setText(groupTitles[showMode][3]);
        fourthTitle.setTextColor(colorList[showMode][3]);
        if (showMode == 0) {
            fourthTitle.setText(popupItems[column4Mode]);
            fourthTitle.setCompoundDrawables(null, null, openIcon, null);
            fourthTitle.setCompoundDrawablePadding((int) ScreenUtil.dpToPx(activity, 5));
        } else {
            fourthTitle.setText(groupTitles[showMode][4]);
            fourthTitle.setCompoundDrawables(null, null, null, null);
        }
        if (showMode == 2) {
            fourthTitle.setVisibility(View.GONE);
        } else {
            fourthTitle.setVisibility(View.VISIBLE);
        }
    }

//    查詢融資融券資料
    private void sendRequest() {
        // Builds the SpNewLoan JSON command with the stock code and a fixed "1", and sends it with
        // "S" as the first argument and parsedCallback for the reply. A negative return means
        // nothing was sent, and the error text for that code is shown; no message is posted, so
        // the screen keeps its current state.
        String jsonContent = CommandBuilder.getInstance().buildJsonCommand("SpNewLoan", stockCode, "1");
        int ret = PublishTelegram.getInstance().sendToServer("S", jsonContent, parsedCallback);
        if (ret < 0) {
            DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, ret));
        }
    }

    /**
     * Reply handler for the push-mode request. The progress dialog is dismissed first whatever the
     * outcome. A reply is used only when status and error codes are 0 and "000" occurs after the
     * first character of content; other replies show their message and leave the earlier data in
     * place. Every path ends in message 0, which rebuilds the screen from whatever responseJson
     * now holds.
     */
    private PacketListener responseCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            loadingIndicator.dismissProgressDialog();
            if (telegramData.statusCode == 0 && telegramData.errorCode == 0 && telegramData.content.indexOf("000") > 0) {
                if (debug) Log.d(logTag, "telegramData.content=" + telegramData.content);
                try {
                    responseJson = new JSONObject(telegramData.content);
                    responseItems = responseJson.getJSONObject("root").getJSONArray("item");
                    dataAdapter.setData(responseJson, showMode);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            } else {
                DialogUtil.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        // The connection closed before a reply: the timeout text from configProps is shown and the
        // screen is redrawn with the data it already had.
        @Override
        public void onClosed() {
            DialogUtil.showMessage(activity, configProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Reply handler for the JSON request path. Here the code is read from the raw bytes with
     * ParserTelegram.getReturnCode and must equal "000" exactly, and the JSON is parsed from
     * rawData rather than content. A rejected reply clears responseJson, responseItems and the
     * adapter, so the no-data view appears along with the server's message.
     */
    private PacketListener parsedCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse response) {
            String resultCode = ParserTelegram.getReturnCode(ByteUtil.bytesToString(response.rawData));
            if(response.statusCode == 0 && response.errorCode == 0 && resultCode.equals("000")) {
                if (debug) Log.d(logTag, "telegramData.content=" + response.content);
                try {
                    responseJson = new JSONObject(ByteUtil.bytesToString(response.rawData));
                    responseItems = responseJson.getJSONObject("root").getJSONArray("item");
                    dataAdapter.setData(responseJson,showMode);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            } else {
                responseJson = null;
                responseItems = null;
                dataAdapter.setData(responseJson, showMode);
                DialogUtil.showMessage(activity, response.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }
        // Same timeout handling as responseCallback.
        @Override
        public void onClosed() {
            DialogUtil.showMessage(activity, configProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };




    // 0: 重新整理畫面, 1: 更新圖表選取項目, 2: 更新列表選取項目
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every case touches views built in onCreateView, which is why onDestroyView drops
            // pending messages.
            switch (msg.what) {
                case 0:
                    try {
                        // Data counts as present only if responseJson exists, has root and root.rc
                        // equals "000"; a missing rc throws and lands in the catch with the same
                        // result. The early return skips the chart, title and tab updates, so a
                        // tab clicked while there is no data keeps the previous styling.
                        if (responseJson == null || !responseJson.has("root") || !responseJson.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }
                    if (showChart) {
                        chartLayout.setVisibility(View.VISIBLE);
                        chartLayout.invalidate();
                        if (showMode == modeInOut) {
                            // Each chart gets the whole reply plus two colour arrays; only the
                            // chart for the current mode is made visible.
                            firstChartView.setData(responseJson, new int[]{-15954993, -1684162}, new int[]{-20736});
                            firstChartView.setVisibility(View.VISIBLE);
                            if(responseItems != null){
                                // Example: selectedIndex 3 with maxItems 15 selects bar 3;
                                // selectedIndex 20 clears the chart selection; -1 passes through
                                // as no selection.
                                if(selectedIndex < maxItems){
                                    firstChartView.setSelectBarItem(selectedIndex);
                                }else{
                                    firstChartView.setSelectBarItem(-1);
                                }
                            }else{
                                firstChartView.setSelectBarItem(-1);
                            }
                            secondChartView.setVisibility(View.GONE);
                            thirdChartView.setVisibility(View.GONE);
                            firstChartView.invalidate();
                        } else if (showMode == modeHold) {
                            secondChartView.setData(responseJson, new int[]{-15954993, -1684162}, new int[]{-20736});
                            secondChartView.setVisibility(View.VISIBLE);
                            if(responseItems != null){
                                if(selectedIndex < maxItems){
                                    secondChartView.setSelectBarItem(selectedIndex);
                                }else{
                                    secondChartView.setSelectBarItem(-1);
                                }
                            }else{
                                secondChartView.setSelectBarItem(-1);
                            }
                            firstChartView.setVisibility(View.GONE);
                            thirdChartView.setVisibility(View.GONE);
                            secondChartView.invalidate();
                        }else if (showMode == modeRatio) {
                            // The ratio chart gets a single colour in its first array, where the
                            // other two charts get two.
                            thirdChartView.setData(responseJson, new int[]{-15954993}, new int[]{-20736});
                            thirdChartView.setVisibility(View.VISIBLE);
                            if(responseItems != null){
                                if(selectedIndex < maxItems){
                                    thirdChartView.setSelectBarItem(selectedIndex);
                                }else{
                                    thirdChartView.setSelectBarItem(-1);
                                }
                            }else{
                                thirdChartView.setSelectBarItem(-1);
                            }
                            firstChartView.setVisibility(View.GONE);
                            secondChartView.setVisibility(View.GONE);
                            thirdChartView.invalidate();
                        }
                    } else {
                        chartLayout.setVisibility(View.GONE);
                    }
                    // Titles and tab highlights are refreshed after the chart; the loop again
                    // leaves out the last tabLayout child.
                    refreshTitles();
                    for (int i = 0; i < tabLayout.getChildCount() - 1 ; i++) {
                        if (i == showMode) {
                            tabLayout.getChildAt(i).setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                            ((DratetoButton) tabLayout.getChildAt(i)).setTextColor(selectRowTextColor);
                        } else {
                            tabLayout.getChildAt(i).setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                            ((DratetoButton) tabLayout.getChildAt(i)).setTextColor(normalTextColor);
                        }
                    }
                    // The adapter keeps its own showMode copy, so it has to be updated before the
                    // list is invalidated or rows would use the old mode's keys and widths.
                    dataAdapter.setShowMode(showMode);
                    dataAdapter.notifyDataSetInvalidated();
                    return true;
                case 1:
                    // Only the chart's selected bar changes here; nothing is done when there are
                    // no rows.
                    if (responseItems == null) {
                        return true;
                    }
                    if (showMode == modeInOut) {
                        if(responseItems != null){
                            if(selectedIndex < maxItems){
                                firstChartView.setSelectBarItem(selectedIndex);
                            }else{
                                firstChartView.setSelectBarItem(-1);
                            }
                        }else{
                            firstChartView.setSelectBarItem(-1);
                        }
                        firstChartView.invalidate();
                    } else if (showMode == modeHold) {
                        if(responseItems != null){
                            if(selectedIndex < maxItems){
                                secondChartView.setSelectBarItem(selectedIndex);
                            }else{
                                secondChartView.setSelectBarItem(-1);
                            }
                        }else{
                            secondChartView.setSelectBarItem(-1);
                        }
                        secondChartView.invalidate();
                    }
                    else {
                        if(responseItems != null){
                            if(selectedIndex < maxItems){
                                thirdChartView.setSelectBarItem(selectedIndex);
                            }else{
                                thirdChartView.setSelectBarItem(-1);
                            }
                        }else{
                            thirdChartView.setSelectBarItem(-1);
                        }
                        thirdChartView.invalidate();
                    }
                    return true;
                case 2:
                    // The adapter is brought in step with showMode before the list is redrawn and
                    // scrolled to the selected row; message 1 then updates the chart.
                    dataAdapter.setShowMode(showMode);
                    dataAdapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedIndex);
                    listView.invalidate();
                    handler.sendEmptyMessage(1);
                    // break leads to return false, which lets the Handler's own handleMessage run,
                    // a no-op for a plain Handler.
                    break;
            }
            return false;
        }
    });

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued messages so none reaches the views of a destroyed layout; the data fields
        // stay and are reused by the next onCreateView.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key onCreate reads back after recreation.
        outState.putString("stkID", stockCode);
    }

    /**
     * Push-mode request: builds the plain SpNewLoan command and sends it with responseCallback. On
     * a negative return the error text is shown and the progress dialog is dismissed here, since
     * this path otherwise relies on responseCallback to dismiss it.
     */
    @Override
    protected void fetchData() {
        String jsonContent = CommandBuilder.getInstance().buildCommand("SpNewLoan", stockCode);
        int ret = PublishTelegram.getInstance().send(jsonContent, responseCallback);
        if (ret < 0) {
            DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, ret));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Binds root.item rows to five text views, choosing item keys and cell widths from its own
     * showMode copy. Its responseJson and showMode fields shadow the fragment's, so they change
     * only through setData and setShowMode, while selectedIndex and column4Mode are read straight
     * from the fragment.
     */
    private class  NewLoanDataAdapter extends BaseAdapter{

        private int itemTextSize;
        private JSONObject responseJson;
        private JSONArray items;
        private final int normalTextColor = -1973791;
        private final int selectedTextColor = -15657962;
        private final int highlightColor = -14142665;
        private int showMode = 0;

        public NewLoanDataAdapter(){

        }
        /**
         * A null json clears items. Callers drive the no-data view through responseJson,
         * not through the adapter.
         */
        public void setData(JSONObject json, int showMode) {
            // itemTextSize is set here too, so it stays 0 until the first setData; getCount is 0
            // until then as well, so no row is drawn with that size.
            this.responseJson = json;
            this.showMode = showMode;
            if (json != null) {
                try {
                    items = json.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    items = null;
                }
            } else {
                items = null;
            }
            itemTextSize = (int) ScreenUtil.dpToPx(activity, 14);
        }
        public void setShowMode(int showMode) {
            this.showMode = showMode;
        }
        @Override
        public int getCount() {
            // Missing root or item also leaves items null, so such a reply shows as an empty list.
            return (items != null) ? items.length() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Rows are read by position from items inside getView, so no item object is handed
            // out.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycled rows reuse their holder, so text size and colour are set only when a view is
         * inflated; background, texts and the click listener are reset on every call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            RowViewHolder holder = null;
            if (convertView == null) {
                holder = new RowViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.sp_native_common_listview_four_item, viewGroup, false);
                holder.rowIndex = position;
                holder.dateText = (TextView) convertView.findViewById(IdRes.item_date);
                holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
                holder.dateText.setTextColor(selectRowTextColor);
                holder.oneText = (TextView) convertView.findViewById(IdRes.item_one);
                holder.oneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
                holder.oneText.setTextColor(selectRowTextColor);
                holder.twoText = (TextView) convertView.findViewById(IdRes.item_two);
                holder.twoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
                holder.twoText.setTextColor(selectRowTextColor);
                holder.threeText = (TextView) convertView.findViewById(IdRes.item_three);
                holder.threeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
                holder.threeText.setTextColor(selectRowTextColor);
                holder.fourText = (TextView) convertView.findViewById(IdRes.item_four);
                holder.fourText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
                holder.fourText.setTextColor(selectRowTextColor);
                convertView.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (RowViewHolder) convertView.getTag();
                holder.rowIndex = position;
            }
            // Only the row equal to selectedIndex gets highlightColor; all others, and every row
            // when nothing is selected, use selectedTextColor.
            if (selectedIndex == -1) {
                convertView.setBackgroundColor(selectedTextColor);
            } else if (position == selectedIndex) {
                convertView.setBackgroundColor(highlightColor);
            } else {
                convertView.setBackgroundColor(selectedTextColor);
            }

            try {
                // Mode 0 shows keys a, b, c, d and a fourth column picked by column4Mode, each
                // fitted to a fifth of the screen less 10 px (206 px on a 1080 px screen); missing
                // keys show "-".
                if (showMode == 0) {
                    holder.fourText.setVisibility(View.VISIBLE);
                    ScreenUtil.setFitText(holder.dateText, items.getJSONObject(position).optString("a", "-"), (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, itemTextSize);
                    ScreenUtil.setFitColoredText(holder.oneText, items.getJSONObject(position).optString("b", "-"), (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, itemTextSize, selectRowTextColor);
                    ScreenUtil.setFitColoredText(holder.twoText, items.getJSONObject(position).optString("c", "-"), (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, itemTextSize, selectRowTextColor);
                    ScreenUtil.setFitColoredText(holder.threeText, items.getJSONObject(position).optString("d", "-"), (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, itemTextSize, selectRowTextColor);
                    if (column4Mode == 0) {
                        ScreenUtil.setFitColoredText(holder.fourText, items.getJSONObject(position).optString("h", "-"), (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, itemTextSize, selectRowTextColor);
                    } else {
                        // The colour comes from ByteUtil.getChangeColor, given "0" and the i value
                        // stripped of its '%' sign; a missing i gives an empty string there.
                        DisplayUtil.fitText(holder.fourText, items.getJSONObject(position).optString("i", "-"), (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, itemTextSize, ByteUtil.getChangeColor("0",items.getJSONObject(position).optString("i").replace("%", "")));
                    }
                } else if (showMode == 1) {
                    // Mode 1 uses keys a, e, f, h and i in quarter-width cells less 10 px (260 px
                    // on a 1080 px screen), except the h column, which keeps the fifth-width
                    // limit. Without a default, optString returns an empty string for a missing
                    // key.
                    holder.fourText.setVisibility(View.VISIBLE);
                    ScreenUtil.setFitText(holder.dateText, items.getJSONObject(position).optString("a"), (int) ScreenUtil.getScreenWidth(activity) / 4 - 10, itemTextSize);
                    ScreenUtil.setFitColoredText(holder.oneText, items.getJSONObject(position).optString("e"), (int) ScreenUtil.getScreenWidth(activity) / 4 - 10, itemTextSize, selectRowTextColor);
                    ScreenUtil.setFitColoredText(holder.twoText, items.getJSONObject(position).optString("f"), (int) ScreenUtil.getScreenWidth(activity) / 4 - 10, itemTextSize, selectRowTextColor);
                    ScreenUtil.setFitColoredText(holder.threeText, items.getJSONObject(position).optString("h", "-"), (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, itemTextSize, selectRowTextColor);
                    DisplayUtil.fitText(holder.fourText, items.getJSONObject(position).optString("i", "-"), (int) DisplayUtil.getScreenWidth(activity) / 4 - 10, itemTextSize, ByteUtil.getChangeColor("0",items.getJSONObject(position).optString("i").replace("%", "")));

                } else if (showMode == 2) {
                    // Mode 2 has three value columns (g, h, i), so the fourth view is hidden,
                    // matching the hidden fourth title.
                    holder.fourText.setVisibility(View.GONE);
                    ScreenUtil.setFitText(holder.dateText, items.getJSONObject(position).optString("a"), (int) ScreenUtil.getScreenWidth(activity) / 4 - 10, itemTextSize);
                    ScreenUtil.setFitColoredText(holder.oneText, items.getJSONObject(position).optString("g"), (int) ScreenUtil.getScreenWidth(activity) / 4 - 10, itemTextSize, selectRowTextColor);
                    ScreenUtil.setFitColoredText(holder.twoText, items.getJSONObject(position).optString("h"), (int) ScreenUtil.getScreenWidth(activity) / 4 - 10, itemTextSize, selectRowTextColor);
                    DisplayUtil.fitText(holder.threeText, items.getJSONObject(position).optString("i", "-"), (int) DisplayUtil.getScreenWidth(activity) / 4 - 10, itemTextSize, ByteUtil.getChangeColor("0",items.getJSONObject(position).optString("i").replace("%", "")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new listener per bind captures this call's position; the click sets the shared
            // selection, posts 1 for the chart and redraws the list so the highlight moves. Unlike
            // a chart touch, it does not scroll the list.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RowViewHolder holder = (RowViewHolder) v.getTag();
                    selectedIndex =  position;
                    handler.sendEmptyMessage(1);
                    dataAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    };

    /**
     * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById;
     * rowIndex is updated on every bind.
     */
    private class RowViewHolder {
        int rowIndex;
        TextView dateText;
        TextView oneText;
        TextView twoText;
        TextView threeText;
        TextView fourText;
    }

    /**
     * Lists the fourth-column choices for mode 0; clicking a new entry stores it as column4Mode,
     * persists it, closes the popup and posts message 0 so the title and the list switch to the
     * chosen key.
     */
    private class ColumnPopupAdapter extends BaseAdapter {

        String[] items;
        int selectedColumn;
        public ColumnPopupAdapter(String[] items) {
            this.items = items;
            // Copied once at construction; afterwards only clicks change it, keeping it equal to
            // column4Mode.
            selectedColumn = column4Mode;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, viewGroup, false);
            }
            TextView itemLabel = (TextView) convertView.findViewById(IdRes.textview_item);
            itemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 11));
            itemLabel.setText(items[position]);
            // The current choice gets its own background; the other entry shares a plain one.
            if (position == selectedColumn) {
                convertView.setBackgroundColor(-15954994);
            } else {
                convertView.setBackgroundColor(-13815242);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the entry already chosen does nothing, and the popup stays open.
                    if (selectedColumn != position) {
                        selectedColumn = position;
                        items[position].split(",");
                        column4Mode = position;
                        writeInt(logTag + "column4ShowMode", column4Mode);
                        columnPopup.dismiss();
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                }
            });
            return convertView;
        }
    }
}
