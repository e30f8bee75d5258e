/*
 * Requests a "SpBuySellAbility" query for the current stock code and turns each successful reply
 * into chart data, shared by three AbilityDiagramView charts, and list rows shown by DataAdapter.
 * Three top tabs choose which chart is visible and which column set the title row and list show,
 * and the choice is saved to PreferenceStore. Every view change goes through one Handler with four
 * message codes. msgUpdateLayout sizes the chart and list areas from heights measured once after
 * the first layout, and in non-simple mode it re-posts itself every 100 ms until the adapter has
 * drawn a row. Simple mode shows only a full-height chart; otherwise an icon switches between
 * chart-plus-list and list-only.
 */
package com.drateto.function;

import config.ConfigManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AbilityDiagramData;
import com.drateto.variable.object.AbilityListData;
import com.drateto.variable.object.AbilityRow;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.AbilityDiagramView;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.OnIndexChangedListener;
import request.RequestBuilder;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.net.ValueRecord;
import observer.ObserverHub;
import observer.StockChangeListener;
import storage.PreferenceStore;
import theme.ThemeAttr;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

/**
 * Implementing StockChangeListener lets onStockItemChanged store the code that the next
 * requestData call sends; a stock change alone sends no request.
 */
public class BuySellAbilityFragment extends BaseFragment implements StockChangeListener {

    // -------------------------------------------------------------------------
    // 常量定義
    // -------------------------------------------------------------------------

    private final boolean enabled = false;

    /** 模組名稱 */
    private final String title = "BuySellAbility";

    /** 上方分頁索引 - 均量 */
    private final int tabIndexA = 0;

    /** 上方分頁索引 - 總量 */
    private final int tabIndexB = 1;

    /** 上方分頁索引 - 數量 */
    private final int tabIndexC = 2;

    /** 上方分頁列高度（dp） */
    private final int topTabHeight = 30;

    /** 下方標題文字大小 */
    private final int bottomTextSize = 14;

    /** 資料列文字大小 */
    private final int dataTextSize = 14;

    /** 分頁列高度（dp） */
    private final int tabLayoutHeight = 30;

    /** 分隔線顏色 */
    private final int dividerColor = -15262432;


    // -------------------------------------------------------------------------
    // 成員變數
    // -------------------------------------------------------------------------

    /** 根 View */
    private View rootView;

    /** 上方分頁按鈕 - 均量 */
    private DratetoButton tabButtonA;

    /** 上方分頁按鈕 - 總量 */
    private DratetoButton tabButtonB;

    /** 上方分頁按鈕 - 數量 */
    private DratetoButton tabButtonC;

    /** 下拉選單 */
    private Spinner spinner;

    /** 圖示 / 列表 切換按鈕 */
    private ImageView iconSwitch;

    /** 圖表區域 */
    private RelativeLayout diagramLayout;

    /** 圖表陣列 */
    private AbilityDiagramView[] charts;

    /** 下方標題列 */
    private LinearLayout titleLayout;

    /** 資料列區域 */
    private LinearLayout dataLayout;

    /** 日期標籤 */
    private TextView dateText;

    /** 資料列 A */
    private TextView dataAText;

    /** 資料列 B */
    private TextView dataBText;

    /** 資料列 C */
    private TextView dataCText;

    /** 資料列 D */
    private TextView dataDText;

    /** 上方分頁標題陣列 */
    private String[] titleNames;

    /** 上方分頁代碼陣列 */
    private String[] titleCodes;

    /** Spinner 選單項目名稱陣列 */
    private String[] spinnerNames;

    /** 下方標題名稱陣列 */
    private String[] bottomNames;

    /** 上方分頁目前選取索引 */
    private int tabIndex;

    /** Spinner 目前選取索引 */
    private int spinnerIndex;

    /** 清單資料 */
    private AbilityListData quoteData;

    /** 圖表資料 */
    private AbilityDiagramData abilityData;

    /** 是否顯示列表模式（否則為圖示模式） */
    private boolean isListIcon;

    /** 視窗狀態 */
    private int afterStatus;

    /** 手勢偵測器（用於雙擊） */
    private GestureDetector gestureDetector;

    /** 是否為簡易模式 */
    private boolean isSimpleMode = true;

    /** 清單 ListView */
    private ListView listView;

    /** 清單資料轉換器 */
    private DataAdapter adapter;

    /** 目前標的股票代碼 */
    private String idCode;

    /** 上方分頁按鈕字型大小 */
    private int topTabTextSize;

    /** 下方標題欄位數量 */
    private int bottomTitleNum;

    /** 每個標題欄位寬度（px） */
    private int itemWidth;

    /** 標題列高度（px） */
    private int titleHeight;

    /** 每個標題欄位高度（px） */
    private int itemHeight;

    /** 圖表區域高度（px） */
    private int diagramHeight;

    /** 圖表區域高度的一半（px） */
    private int halfDiagramHeight;

    /** 清單區域高度（px） */
    private int listHeight;

    /** 清單是否已繪製 */
    private boolean isDataLoaded = false;

    /** 是否需要重新向伺服器拉取資料 */
    private boolean needsRefresh = true;


    // -------------------------------------------------------------------------
    // Handler 訊息代碼
    // -------------------------------------------------------------------------

    /** 更新下方標題列 */
    private final int msgUpdateTitle = 1;

    /** 更新列表 / 圖示版面 */
    private final int msgUpdateLayout = 2;

    /** 重新整理資料清單 */
    private final int msgRefreshList = 3;

    /** 手勢觸控事件 */
    private final int msgTouchVisibility = 4;


    // -------------------------------------------------------------------------
    // 更新下方標題列與圖表可見性
    // -------------------------------------------------------------------------

    private void updateBottomTitles() {
        // The chart index equals the tab index, so the selected tab's chart is the only one left
        // visible. Call this only after onCreateView has built charts and titleLayout.
        if (tabIndex == tabIndexA) {
            // The key must exist in the properties: getProperty returns null for a missing key,
            // and split would then throw.
            bottomNames = properties.getProperty("BUY_SELL_ABILITY_BOTTOM_AVG_TITLE_NAMES")
                    .split(",");
            charts[0].setVisibility(View.VISIBLE);
            charts[1].setVisibility(View.GONE);
            charts[2].setVisibility(View.GONE);
        } else if (tabIndex == tabIndexB) {
            bottomNames = properties.getProperty("BUY_SELL_ABILITY_BOTTOM_TOTAL_TITLE_NAMES")
                    .split(",");
            charts[1].setVisibility(View.VISIBLE);
            charts[0].setVisibility(View.GONE);
            charts[2].setVisibility(View.GONE);
        } else {
            bottomNames = properties.getProperty("BUY_SELL_ABILITY_BOTTOM_NUM_TTITLE_NAMES")
                    .split(",");
            charts[2].setVisibility(View.VISIBLE);
            charts[1].setVisibility(View.GONE);
            charts[0].setVisibility(View.GONE);
        }

        // 更新標題列各欄文字
        int length = bottomNames.length;
        // Names are written by position into titleLayout's children, which onCreateView builds
        // from the average-tab name count. Each tab's name list must therefore have no more
        // entries than that row has children.
        for(int i=0; i<length; i++){
            // Only the R.id.text view of each title cell is rewritten; the circle, square and star
            // icon texts keep their setup from onCreateView.
            TextView textView = (TextView) titleLayout.getChildAt(i).findViewById(R.id.text);
            textView.setText(bottomNames[i]);
        }
    }

    // -------------------------------------------------------------------------
    // 主執行緒 Handler
    // -------------------------------------------------------------------------

    private Handler handler = new Handler(new Handler.Callback() {
        // The Handler has no explicit Looper, so its messages run on the looper of the thread that
        // constructs the fragment, one at a time and in the order they were sent.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Titles and chart visibility are updated first. The three tab buttons are then
                // restyled so that only the selected one gets the pressed drawable and highlight
                // text colour.
                case msgUpdateTitle:
                    // 更新下方標題列欄位名稱
                    updateBottomTitles();

                    if (tabIndex == tabIndexA) {
                        tabButtonA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        tabButtonA.setTextColor(SkinUtility.getSkinColor(ThemeAttr.HIGHLIGHT_TEXT));
                        tabButtonB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabButtonB.setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
                        tabButtonC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabButtonC.setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
                    } else if (tabIndex == tabIndexB) {
                        tabButtonA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabButtonA.setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
                        tabButtonB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        tabButtonB.setTextColor(SkinUtility.getSkinColor(ThemeAttr.HIGHLIGHT_TEXT));
                        tabButtonC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabButtonC.setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
                    } else {
                        tabButtonA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabButtonA.setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
                        tabButtonB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabButtonB.setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
                        tabButtonC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        tabButtonC.setTextColor(SkinUtility.getSkinColor(ThemeAttr.HIGHLIGHT_TEXT));
                    }

                    // Returning true tells the Handler the message was consumed.
                    return true;

                // The message object carries the Boolean list-mode flag; a message without one is
                // treated as list mode.
                case msgUpdateLayout:
                    // 切換列表 / 圖示版面
                    final boolean isList = msg.obj == null ? true : (boolean) msg.obj;

                    // The non-simple path sets the switch icon first, so the icon matches the
                    // requested mode even when the layout work below has to wait.
                    if(!isSimpleMode) {
                        if (isList) {
                            iconSwitch.setImageResource(R.drawable.icon_list);
                        } else {
                            iconSwitch.setImageResource(R.drawable.icon_diagram);
                        }

                        // dataCallback clears isDataLoaded on every reply, and only
                        // DataAdapter.getView sets it again. Until then the adapter is rebound and
                        // the same request is re-sent after 100 ms. With zero rows getView never
                        // runs, so the retry keeps going until onDestroyView clears the queue.
                        if (!isDataLoaded) {
                            // 清單尚未繪製，延遲 100ms 後再檢查
                            adapter.setData(quoteData);
                            adapter.notifyDataSetChanged();
                            Message fakeMsg = Message.obtain();
                            fakeMsg.obj = isList;
                            fakeMsg.what = msgUpdateLayout;
                            handler.sendMessageDelayed(fakeMsg, 100L);
                            return false;
                        }

                        // List mode needs all three series to be non-empty. Otherwise the message
                        // returns without touching the layout, and the next reply sends a new one.
                        if (isList) {
                            // 列表模式：確認所有資料陣列皆存在
                            if (abilityData == null || abilityData.thirdSeries.size() == 0 || abilityData.secondSeries.size() == 0 || abilityData.firstSeries.size() == 0) {
                                return false;
                            }

                            // 設定圖表區域高度為一半
                            diagramLayout.getLayoutParams().height = halfDiagramHeight;
                            diagramLayout.requestLayout();
                            diagramLayout.postInvalidate();

                            // 設定清單區域高度
                            listView.getLayoutParams().height = listHeight;
                            listView.requestLayout();
                            listView.postInvalidate();

                            // 顯示所有列表相關 UI 元件
                            diagramLayout.setVisibility(View.VISIBLE);
                            titleLayout.setVisibility(View.VISIBLE);
                            dataLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);

                            // The cursors of all three charts are hidden whenever the layout is
                            // rebuilt, so no earlier cursor stays on screen after a mode change.
                            charts[0].setCursorVisible(false);
                            charts[1].setCursorVisible(false);
                            charts[2].setCursorVisible(false);
                        } else {
                            // 圖示模式：隱藏圖表，只顯示標題列與清單
                            diagramLayout.setVisibility(View.GONE);

                            // 設定標題列高度
                            titleLayout.getLayoutParams().height = titleHeight;
                            titleLayout.requestLayout();
                            titleLayout.postInvalidate();

                            // 設定清單高度為自動撐開（內容多少顯示多少）
                            listView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            listView.requestLayout();
                            listView.postInvalidate();

                            titleLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // 簡易模式：只顯示圖表，完全隱藏清單與資料列
                        if (abilityData == null || abilityData.thirdSeries.size() == 0 || abilityData.secondSeries.size() == 0 || abilityData.firstSeries.size() == 0) {
                            // Simple mode applies the same non-empty check as list mode and leaves
                            // the layout unchanged until a complete reply arrives.
                            return false;
                        }

                        // dataCallback gives all three charts the same AbilityDiagramData object,
                        // so checking chart 0 is enough to know the charts have data.
                        AbilityDiagramView chart = charts[0];

                        if (chart.getData() == null) {
                            return false;
                        }

                        // 設定圖表區域為全高
                        diagramLayout.getLayoutParams().height = diagramHeight;
                        // With no list shown, the chart area takes the whole diagramHeight
                        // measured in onGlobalLayout.
                        diagramLayout.requestLayout();
                        diagramLayout.postInvalidate();

                        // 清單高度設為 0（完全不顯示）
                        listView.getLayoutParams().height = 0;
                        // A height of 0 together with GONE below keeps the list from taking any
                        // space in simple mode.
                        listView.requestLayout();
                        listView.postInvalidate();

                        diagramLayout.setVisibility(View.VISIBLE);
                        dataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);

                        charts[0].setCursorVisible(false);
                        charts[1].setCursorVisible(false);
                        charts[2].setCursorVisible(false);

                        // This branch runs only when isSimpleMode is true, so here the switch icon
                        // is always hidden.
                        if(isSimpleMode) {
                            iconSwitch.setVisibility(View.GONE);
                        }else{
                            iconSwitch.setVisibility(View.VISIBLE);
                        }
                    }

                    return true;

                // The tab index is copied into the adapter before the data is rebound, so getView
                // reads the column set of the current tab.
                case msgRefreshList:
                    // 重新整理清單資料
                    adapter.setDataType(tabIndex);
                    adapter.setData(quoteData);
                    adapter.notifyDataSetChanged();
                    return true;

                // Applies only when the PAGE argument differs from the frame height given by
                // AlertHelper. An event of "TOUCH_DOWN " hides the whole view; any other
                // value shows it again.
                case msgTouchVisibility:
                    // 手勢觸控時隱藏或顯示根 View
                    if (arguments.getInt("PAGE ") != AlertHelper.getFrameHeight(arguments)) {
                        // The Bundle comes from the extra passed to onNotification. It must hold
                        // the "TOUCH " key, because equals is called on the value it returns.
                        String event = msg.getData().getString("TOUCH ");
                        if (event.equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
            }
            return false;
        }
    });


    // -------------------------------------------------------------------------
    // 手勢偵測：雙擊
    // -------------------------------------------------------------------------

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * In layoutMode 3, a double tap goes to the parent fragment's onActivityResult: request
         * code 100 with the "Area" argument as the result code when "Simple" is set, otherwise
         * request code 101. In any other mode it posts NOTIFICATION_WINDOW_CHANGE with the FRAME
         * argument. Without a FRAME it does nothing but still consumes the tap.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (AppConfig.layoutMode == 3) {
                if(arguments.getBoolean("Simple")){
                    getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
                }else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String frame = arguments.getString("FRAME");
                if (frame == null) return true;

                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }
            return true;
        }
    }


    // -------------------------------------------------------------------------
    // 伺服器回應監聽器
    // -------------------------------------------------------------------------

    private PacketListener dataCallback = new PacketListener() {
        // The reply is used only when statusCode and errorCode are both 0. The same content is
        // parsed twice: once as chart data and once as list rows.
        @Override
        public void onResponse(TelegramResponse response) {
            if (response.statusCode == 0 && response.errorCode == 0) {

                // 解析圖表資料
                abilityData = new AbilityDiagramData(response.content);

                // 設定圖表顯示範圍
                abilityData.diagramRange = getDiagramRange();

                // 將資料餵給三個圖表
                final int size = 3;
                // Chart i gets data type i, which matches tab index i, so each chart draws the
                // series of its own tab from the shared data.
                for (int i=0; i<size; i++){
                    charts[i].setData(abilityData);
                    charts[i].setDataType(i);
                    charts[i].setDataMode(true);
                    charts[i].refresh();
                }

                // Cleared before the list data changes, so the layout message sent below waits
                // until getView has drawn the new rows.
                isDataLoaded = false;

                // 解析清單資料
                quoteData = ParserTelegram.parseAbilityList(response.content);

                // 將清單資料餵給 Adapter, on the main thread: the list's views may be touched only there
                handler.sendEmptyMessage(msgRefreshList);

                // needsRefresh gates refreshData, so leaving it true lets the next refreshData
                // call request again.
                needsRefresh = true;

                // 通知 Handler 更新版面
                Message msg = Message.obtain();
                // The current list or icon mode goes with the message, so a reply keeps the mode
                // the user last picked.
                msg.obj = isListIcon;
                msg.what = msgUpdateLayout;
                handler.sendMessage(msg);

            } else {
                // 伺服器回應錯誤，顯示錯誤訊息
                ToastUtil.showToast(activity, response.message);
            }
        }

        // Called when the connection closes without a reply; the user sees the configured timeout
        // text.
        @Override
        public void onClosed() {
            // 連線逾時
            ToastUtil.showToast(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };


    // -------------------------------------------------------------------------
    // 選取上方分頁
    // -------------------------------------------------------------------------

    /**
     * 選取指定分頁，儲存偏好設定，並觸發版面更新與清單重新整理
     *
     * @param index 分頁索引（0=均量，1=總量，2=數量）
     */
    private void selectTab(int index) {
        // tabIndex is set before the messages are queued. Both messages read it when they run, and
        // the Handler runs them in order: titles and buttons first, then the list rebind.
        // onCreateView also calls this with the saved index to apply the initial state.
        tabIndex = index;

        // 儲存目前分頁選取索引
        PreferenceStore store = new PreferenceStore(activity);
        // The store is loaded before putInt, the same load-then-write order used for the spinner
        // index.
        store.load();
        store.putInt(PrefKeys.BUY_SELL_ABILITY_TAB_INDEX, index);

        handler.sendEmptyMessage(msgUpdateTitle);
        handler.sendEmptyMessage(msgRefreshList);
    }


    // -------------------------------------------------------------------------
    // 取得圖表顯示範圍
    // -------------------------------------------------------------------------

    /**
     * 從設定檔取得圖表的顯示範圍設定
     * 優先順序：POW00_RTDiagram_Range > 01ZZ_RTDiagram_Range > _ZZ_RTDiagram_Range > 01_RTDiagram_Range > RTDiagram_Range
     *
     * @return 設定字串陣列，找不到時回傳 null
     */
    private String[] getDiagramRange() {
        // The keys are tried from index 0 to 4, and the first non-empty value wins. Example: if
        // only "01_RTDiagram_Range" is set, to "10,20", the loop skips three keys and returns
        // {"10","20"}.
        String[] keys = new String[5];
        keys[0] = "POW00" + "_" + "RTDiagram_Range";
        keys[1] = "01ZZ"  + "_" + "RTDiagram_Range";
        keys[2] = "_ZZ"   + "_" + "RTDiagram_Range";
        keys[3] = "01"    + "_" + "RTDiagram_Range";
        keys[4] = "RTDiagram_Range";

        final int size = 5;
        for (int i=0; i<size; i++) {
            String key = keys[i];
            // The "" default makes a missing key and an empty value behave the same, so null is
            // returned only when all five keys are absent or empty.
            String config = ConfigLoader.getConfigProperties(getActivity()).getProperty(key, "");
            if (!config.equals("")) {
                return config.split(",");
            }
        }

        return null;
    }


    // -------------------------------------------------------------------------
    // 公開介面
    // -------------------------------------------------------------------------

    /** 股票切換時更新標的代碼 */
    @Override
    public void onStockItemChanged(STKItem stkItem) {
        // A null code becomes "", so requestData never receives a null code from this method.
        if(stkItem.code != null) {
            idCode = stkItem.code;
        }else{
            idCode = "";
        }
    }

    /** 接收推播資料（不處理） */
    @Override
    protected void onPushData(ValueRecord value) {}

    /** 向伺服器重新拉取資料 */
    @Override
    public void refreshData() {
        // Returns without sending when needsRefresh is false. "2" is passed through as the last
        // argument of buildQuery.
        if (!needsRefresh) return;
        requestData("2");
    }

    /** 向伺服器送出行情請求 */
    private void requestData(String id) {
        // A negative return means the send failed, and the user sees the matching error text from
        // AlertHelper. Otherwise the result arrives later through dataCallback.
        int ret = PublishTelegram.getInstance().send(ConfigManager.getInstance().buildQuery("SpBuySellAbility", idCode, id), dataCallback);
        if (ret < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, ret));
        }
    }

    /** 重設資料列文字 */
    private void resetDataViews() {
        // Each tab index gets the same placeholders: the date cell shows the
        // BUY_SELL_ABILITY_BOTTOM_COUNT label and the four value cells show "-". All five cells
        // are fitted to itemWidth at 14 dp.
        if (tabIndex == tabIndexA) {
            DisplayUtil.setAutoFitText(dateText,  properties.getProperty("BUY_SELL_ABILITY_BOTTOM_COUNT"), itemWidth, DisplayUtil.dpToPx(activity, 14));
            DisplayUtil.setAutoFitText(dataAText, "-", itemWidth, DisplayUtil.dpToPx(activity, 14));
            DisplayUtil.setAutoFitText(dataBText, "-", itemWidth, DisplayUtil.dpToPx(activity, 14));
            DisplayUtil.setAutoFitText(dataCText, "-", itemWidth, DisplayUtil.dpToPx(activity, 14));
            DisplayUtil.setAutoFitText(dataDText, "-", itemWidth, DisplayUtil.dpToPx(activity, 14));
        } else if (tabIndex == tabIndexB) {
            DisplayUtil.setAutoFitText(dateText,  properties.getProperty("BUY_SELL_ABILITY_BOTTOM_COUNT"), itemWidth, DisplayUtil.dpToPx(activity, 14));
            DisplayUtil.setAutoFitText(dataAText, "-", itemWidth, DisplayUtil.dpToPx(activity, 14));
            DisplayUtil.setAutoFitText(dataBText, "-", itemWidth, DisplayUtil.dpToPx(activity, 14));
            DisplayUtil.setAutoFitText(dataCText, "-", itemWidth, DisplayUtil.dpToPx(activity, 14));
            DisplayUtil.setAutoFitText(dataDText, "-", itemWidth, DisplayUtil.dpToPx(activity, 14));
        } else  {
            DisplayUtil.setAutoFitText(dateText,  properties.getProperty("BUY_SELL_ABILITY_BOTTOM_COUNT"), itemWidth, DisplayUtil.dpToPx(activity, 14));
            DisplayUtil.setAutoFitText(dataAText, "-", itemWidth, DisplayUtil.dpToPx(activity, 14));
            DisplayUtil.setAutoFitText(dataBText, "-", itemWidth, DisplayUtil.dpToPx(activity, 14));
            DisplayUtil.setAutoFitText(dataCText, "-", itemWidth, DisplayUtil.dpToPx(activity, 14));
            DisplayUtil.setAutoFitText(dataDText, "-", itemWidth, DisplayUtil.dpToPx(activity, 14));
        }
    }


    // -------------------------------------------------------------------------
    // Fragment 生命週期
    // -------------------------------------------------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only when the fragment is embedded in layoutMode 3. "Medium" reports request code 1
        // and turns simple mode off; "Simple" reports 111 with the "Area" argument and keeps it
        // on. With neither flag, isSimpleMode keeps its default of true. This runs after
        // onCreateView, so the title-row visibility chosen there reads the earlier value, while
        // later layout messages read the new one.
        if (embedded && AppConfig.layoutMode == 3) {
            if (arguments.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
                isSimpleMode = false;
            } else if (arguments.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, arguments.getInt("Area"), intent);
                isSimpleMode = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 載入設定檔
        properties = ConfigLoader.getMessageProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        // On first creation, names come from the properties and the tab and spinner indexes come
        // from PreferenceStore. A stored tab index that is missing defaults to the average tab.
        if (savedInstanceState == null) {
            // 首次建立：從 Properties 與 PreferenceStore 讀取設定值
            final PreferenceStore store = new PreferenceStore(activity);
            store.load();

            titleNames     = properties.getProperty("BUY_SELL_ABILITY_TOP_TAB_TITLE_NEMES").split(",");
            titleCodes     = properties.getProperty("BUY_SELL_ABILITY_TOP_TAB_TITLE_CODES").split(",");
            spinnerNames   = properties.getProperty("BUY_SELL_ABILITY_SPINNER_ITEM_NAMES").split(",");
            bottomNames    = properties.getProperty("BUY_SELL_ABILITY_BOTTOM_AVG_TITLE_NAMES").split(",");
            topTabTextSize = (int) DisplayUtil.dpToPx(activity, 14);
            tabIndex       = store.getInt(PrefKeys.BUY_SELL_ABILITY_TAB_INDEX, tabIndexA);
            isListIcon     = true;
            bottomTitleNum = bottomNames.length;
            // The screen width is split evenly across the bottom title columns, e.g. 1080 px with
            // 5 names gives 216 px per column. split always returns at least one element, so the
            // divisor is never zero.
            itemWidth      = (int) (DisplayUtil.getScreenWidth(activity) / bottomTitleNum);
            itemHeight     = (int) DisplayUtil.dpToPx(activity, 30);
            spinnerIndex   = store.getInt(PrefKeys.BUY_SELL_ABILITY_SPINNER_INDEX, 0);
            idCode         = "";
        } else {
            // 從暫存狀態還原（螢幕旋轉等情境）
            titleNames     = savedInstanceState.getStringArray("titlteNames");
            titleCodes     = savedInstanceState.getStringArray("titleCodes");
            spinnerNames   = savedInstanceState.getStringArray("spinnerNames");
            bottomNames    = savedInstanceState.getStringArray("bottomNames");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            tabIndex       = savedInstanceState.getInt("tabIndex");
            isListIcon     = savedInstanceState.getBoolean("isListIcon");
            bottomTitleNum = savedInstanceState.getInt("bottomTitleNum");
            itemWidth      = savedInstanceState.getInt("itemWidth");
            itemHeight     = savedInstanceState.getInt("itemHeight");
            spinnerIndex   = savedInstanceState.getInt("spinnerIndex");
            idCode         = savedInstanceState.getString("idCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The flag is set before super.onCreateView runs, so the base class already sees the view
        // as inflated during that call.
        isViewInflated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // 載入版面並套用底色
        rootView = inflater.inflate(R.layout.fragment_buy_sell_ability, container, false);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.PAGE_BACKGROUND));

        // ── 初始化上方分頁列 ──
        rootView.findViewById(R.id.tab_layout).getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, topTabHeight);
        rootView.findViewById(R.id.tab_layout).setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.LIST_BAR_BACKGROUND));

        // ── 初始化 Spinner ──
        spinner = (Spinner) rootView.findViewById(R.id.spinner);
        // The spinner width is the text size in pixels times the first name's length plus two.
        // Example: 14 dp at density 3 is 42 px, and a 4-character name gives 42 × 6 = 252 px.
        spinner.getLayoutParams().width = (int) (DisplayUtil.dpToPx(activity, bottomTextSize) * (spinnerNames[0].length() + 2));
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity,
                LayoutIds.spinner_textview, spinnerNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is stored and saved; selecting an item sends no request and does
                // not redraw anything.
                spinnerIndex = position;
                // 儲存下拉選單選取索引
                PreferenceStore store = new PreferenceStore(activity);
                store.load();
                store.putInt(PrefKeys.BUY_SELL_ABILITY_SPINNER_INDEX, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        spinner.setSelection(spinnerIndex);

        // ── 初始化上方分頁按鈕（A、B、C）──
        tabButtonA = (DratetoButton) rootView.findViewById(R.id.tab_a);
        // setId replaces the layout id with the tab index. The click handler compares v.getId()
        // with tabIndex, so tapping the tab that is already selected does nothing.
        tabButtonA.setId(tabIndexA);
        tabButtonA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Each tab label may use up to a quarter of the screen width.
        DisplayUtil.setAutoFitTextColor(tabButtonA, titleNames[tabIndexA], (int) (DisplayUtil.getScreenWidth(activity) / 4.0F), topTabTextSize, SkinUtility.getSkinColor(ThemeAttr.normalText));
        tabButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    selectTab(tabIndexA);
                }
            }
        });

        tabButtonB = (DratetoButton) rootView.findViewById(R.id.tab_b);
        tabButtonB.setId(tabIndexB);
        tabButtonB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        DisplayUtil.setAutoFitTextColor(tabButtonB, titleNames[tabIndexB], (int) (DisplayUtil.getScreenWidth(activity) / 4.0F), topTabTextSize, SkinUtility.getSkinColor(ThemeAttr.normalText));
        tabButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    selectTab(tabIndexB);
                }
            }
        });

        tabButtonC = (DratetoButton) rootView.findViewById(R.id.tab_c);
        tabButtonC.setId(tabIndexC);
        tabButtonC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        DisplayUtil.setAutoFitTextColor(tabButtonC, titleNames[tabIndexC], (int) (DisplayUtil.getScreenWidth(activity) / 4.0F), topTabTextSize, SkinUtility.getSkinColor(ThemeAttr.normalText));
        tabButtonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    selectTab(tabIndexC);
                }
            }
        });

        // ── 初始化圖示 / 列表切換按鈕 ──
        iconSwitch = (ImageView) rootView.findViewById(R.id.icon_diagram_list_switch);
        iconSwitch.getLayoutParams().width  = (int) DisplayUtil.dpToPx(activity, 30);
        iconSwitch.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);
        iconSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the icon update and the layout message. runOnUiThread
                // runs at once when it is called from the UI thread, as a click is, so the icon
                // changes before the message is queued.
                isListIcon = !isListIcon;
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (isListIcon) {
                            iconSwitch.setImageResource(R.drawable.icon_list);
                        } else {
                            iconSwitch.setImageResource(R.drawable.icon_diagram);
                        }
                    }
                });

                Message msg = Message.obtain();
                msg.obj = isListIcon;
                msg.what = msgUpdateLayout;
                handler.sendMessage(msg);
            }
        });

        // ── 初始化圖表區域與圖表 ──
        diagramLayout = (RelativeLayout) rootView.findViewById(R.id.diagram);
        diagramLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.LIST_BACKGROUND));
        // 初始化時隱藏圖表（等資料載入後再顯示）
        diagramLayout.setVisibility(View.INVISIBLE);

        // Three charts are created and stacked in one area. updateBottomTitles later leaves only
        // the chart of the current tab visible.
        charts = new AbilityDiagramView[3];

        // 設定 LinearLayout 佈局參數（寬充滿、高自適應）
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0F;

        final int size = 3;
        for (int i=0; i<size; i++) {
            charts[i] = new AbilityDiagramView(getActivity(), new OnIndexChangedListener() {
                @Override
                public void onIndexChanged(int index) {
                }
            });

            // 圖表觸控事件交由手勢偵測器處理（僅視窗模式有手勢偵測器）
            charts[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Without a gesture detector, which is created only when the fragment is
                    // embedded, chart touches are not consumed.
                    return gestureDetector != null && gestureDetector.onTouchEvent(event);
                }
            });
            diagramLayout.addView(charts[i], layoutParams);
        }

        // ── 初始化下方標題列 ──
        titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
        titleLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.PAGE_BACKGROUND));

        titleLayout.setVisibility(View.INVISIBLE);

        // 上下間距
        int marginValue = (int) DisplayUtil.dpToPx(activity, 5);
        // 設定欄位 LayoutParams
        final LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightParams.gravity = Gravity.CENTER;
        rightParams.setMargins(0, marginValue, 0, marginValue);

        // Recomputed from the saved or freshly loaded names, so the number of columns built always
        // matches bottomNames.
        bottomTitleNum = bottomNames.length;
        final int titleSize = bottomTitleNum;
        for (int i=0; i<titleSize; i++) {
            View itemView;
            // Column 1 has a circle icon, column 2 a square and column 3 a star. Their colours
            // match the FIRST, SECOND and THIRD line colours of data cells A, B and C. Column 0
            // and any column past 3 are plain text.
            if (i == 1) {
                // 第 2 欄：圓形圖示
                itemView = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                itemView.getLayoutParams().width = itemWidth;

                TextView iconText = (TextView) itemView.findViewById(R.id.icon);
                iconText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.FIRST_LINE));
                iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, bottomTextSize));
                iconText.setGravity(Gravity.CENTER);
                iconText.setText(getString(R.string.Circle));

                TextView title = (TextView) itemView.findViewById(R.id.text);
                title.setGravity(Gravity.CENTER);
                DisplayUtil.setAutoFitTextColor(title, bottomNames[i], itemWidth, DisplayUtil.dpToPx(activity, bottomTextSize), SkinUtility.getSkinColor(ThemeAttr.NORMAL_TEXT));
                titleLayout.addView(itemView, rightParams);
            } else if (i == 2) {
                // 第 3 欄：方形圖示
                itemView = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                itemView.getLayoutParams().width = itemWidth;
                itemView.setPadding(0, 0, marginValue, 0);  // 右側留白

                TextView iconText = (TextView) itemView.findViewById(R.id.icon);
                iconText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.SECOND_LINE));
                iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, bottomTextSize));
                iconText.setGravity(Gravity.CENTER);
                iconText.setText(getString(R.string.Square));

                TextView title = (TextView) itemView.findViewById(R.id.text);
                title.setGravity(Gravity.CENTER);
                // The title width leaves room for the icon (one text size) and the 5 dp padding.
                // Example: 216 px - 42 px - 15 px = 159 px at density 3.
                DisplayUtil.setAutoFitTextColor(title, bottomNames[i], (int) (itemWidth - DisplayUtil.dpToPx(
                        activity, bottomTextSize) - DisplayUtil.dpToPx(activity, 5)),
                        DisplayUtil.dpToPx(activity, bottomTextSize), SkinUtility.getSkinColor(ThemeAttr.NORMAL_TEXT));
                titleLayout.addView(itemView, rightParams);
            } else if (i == 3) {
                // 第 4 欄：星形圖示
                itemView = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                itemView.getLayoutParams().width = itemWidth;
                itemView.setPadding(0, 0, marginValue, 0);  // 右側留白

                TextView iconText = (TextView) itemView.findViewById(R.id.icon);
                iconText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.THIRD_LINE));
                // The star icon uses 10 dp instead of the 14 dp used for the circle and square
                // icons.
                iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 10));
                iconText.setGravity(Gravity.CENTER);
                iconText.setText(getString(R.string.Star));

                TextView title = (TextView) itemView.findViewById(R.id.text);
                title.setGravity(Gravity.CENTER);
                DisplayUtil.setAutoFitTextColor(title, bottomNames[i], (int) (itemWidth - DisplayUtil.dpToPx(
                        activity, bottomTextSize) - DisplayUtil.dpToPx(activity, 5)),
                        DisplayUtil.dpToPx(activity, bottomTextSize), SkinUtility.getSkinColor(ThemeAttr.NORMAL_TEXT));
                titleLayout.addView(itemView, rightParams);
            } else {
                // 其餘欄：純文字（無圖示）
                itemView = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                itemView.getLayoutParams().width = itemWidth;
                TextView iconText = (TextView) itemView.findViewById(R.id.icon);
                iconText.setVisibility(View.GONE);

                TextView title = (TextView) itemView.findViewById(R.id.text);
                title.setGravity(Gravity.CENTER);
                DisplayUtil.setAutoFitTextColor(title, bottomNames[i], itemWidth, DisplayUtil.dpToPx(activity, bottomTextSize), SkinUtility.getSkinColor(ThemeAttr.NORMAL_TEXT));
                titleLayout.addView(itemView, rightParams);
            }
        }

        // 依模式決定標題列可見性
        if(isSimpleMode) {
            // isSimpleMode here is still the default or a value from an earlier lifecycle, because
            // onActivityCreated runs after this method.
            titleLayout.setVisibility(View.GONE);
        }else{
            titleLayout.setVisibility(View.VISIBLE);
        }

        // ── 初始化資料列（日期 + A/B/C/D 數值）──
        dataLayout = (LinearLayout) rootView.findViewById(R.id.title_layout_data);
        // The data row and each of its cells use itemHeight, which is 30 dp converted to pixels in
        // onCreate.
        dataLayout.getLayoutParams().height = itemHeight;
        dataLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.LIST_BACKGROUND));

        dateText = (TextView) rootView.findViewById(R.id.date);
        dateText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.DATE_TEXT));
        dateText.getLayoutParams().height = itemHeight;
        dateText.getLayoutParams().width  = itemWidth;
        dateText.setGravity(Gravity.CENTER);

        dataAText = (TextView) rootView.findViewById(R.id.data_a);
        dataAText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.FIRST_LINE));
        dataAText.getLayoutParams().height = itemHeight;
        dataAText.getLayoutParams().width  = itemWidth;
        dataAText.setGravity(Gravity.RIGHT | Gravity.CENTER);

        dataBText = (TextView) rootView.findViewById(R.id.data_b);
        dataBText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.SECOND_LINE));
        dataBText.getLayoutParams().height = itemHeight;
        dataBText.getLayoutParams().width  = itemWidth;
        dataBText.setGravity(Gravity.RIGHT | Gravity.CENTER);

        dataCText = (TextView) rootView.findViewById(R.id.data_c);
        dataCText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.THIRD_LINE));
        dataCText.getLayoutParams().height = itemHeight;
        dataCText.getLayoutParams().width  = itemWidth;
        dataCText.setGravity(Gravity.RIGHT | Gravity.CENTER);

        dataDText = (TextView) rootView.findViewById(R.id.data_d);
        dataDText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.HIGHLIGHT_TEXT));
        dataDText.getLayoutParams().height = itemHeight;
        dataDText.getLayoutParams().width  = itemWidth;
        dataDText.setGravity(Gravity.RIGHT | Gravity.CENTER);

        // Placeholders are shown until a row is selected or new data arrives.
        resetDataViews();

        // ── 分隔線 ──
        rootView.findViewById(R.id.divide_line).setBackgroundColor(dividerColor);

        // ── 初始化清單 ListView ──
        listView = (ListView) rootView.findViewById(R.id.listview_down);
        // Stays INVISIBLE until a layout message shows it, because the adapter starts without
        // data.
        listView.setVisibility(View.INVISIBLE);  // 等資料載入後顯示
        adapter = new DataAdapter();
        // With null data getCount is 0, so the list draws no rows and getView cannot yet set
        // isDataLoaded.
        adapter.setData(null);
        adapter.setItemSize(itemWidth, itemHeight);
        listView.setAdapter(adapter);

        // 等待版面完成後才取得各區域實際尺寸
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener removes itself first, so the heights are measured only on the first
            // layout pass.
            @Override
            public void onGlobalLayout() {
                // 只執行一次
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // 計算各區域高度
                titleHeight    = titleLayout.getHeight();
                // diagramHeight is the root height minus the 30 dp tab bar and the title row.
                // Example: 1500 px - 90 px - 100 px = 1310 px. A title row that is GONE at this
                // moment measures 0, so simple mode keeps its full height.
                diagramHeight  = (int) (rootView.getHeight()
                        - DisplayUtil.dpToPx(activity, tabLayoutHeight)
                        - titleHeight);
                // Integer halving: an odd 1311 px gives 655 px to the chart, and the list then
                // gets 1311 - 655 - itemHeight.
                halfDiagramHeight = diagramHeight / 2;
                listHeight     = diagramHeight - halfDiagramHeight - itemHeight;

                // 觸發版面更新
                Message msg = Message.obtain();
                // Makes the first layout pass with the measured sizes; without data the message
                // returns early and waits for the reply.
                msg.obj = isListIcon;
                msg.what = msgUpdateLayout;
                handler.sendMessage(msg);
            }
        });

        // ── 套用儲存的分頁選取狀態 ──
        selectTab(tabIndex);

        // ── 視窗模式：安裝雙擊手勢監聽 ──
        if (embedded) {
            // The detector exists only when the fragment is embedded. Root and list touches are
            // routed to it here, and chart touches through their own listeners.
            gestureDetector = new GestureDetector(activity, new DoubleTapListener());
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageNavigator.reset();
        // Clearing all queued messages stops the 100 ms layout retry and any pending update that
        // would otherwise run after the views are gone.
        handler.removeCallbacksAndMessages(null);
        if (embedded) {
            // Observer removal happens only in embedded mode.
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only configuration and selection state is saved. Downloaded chart and list data are not,
        // so after a restore nothing is drawn until a new reply arrives.
        super.onSaveInstanceState(outState);
        // 儲存所有 UI 狀態，以便螢幕旋轉後還原
        outState.putStringArray("titlteNames",    titleNames);
        outState.putStringArray("titleCodes",     titleCodes);
        outState.putStringArray("spinnerNames",   spinnerNames);
        outState.putStringArray("bottomNames",    bottomNames);
        outState.putInt("topTabTextSize",         topTabTextSize);
        outState.putInt("tabIndex",               tabIndex);
        outState.putBoolean("isListIcon",         isListIcon);
        outState.putInt("bottomTitleNum",         bottomTitleNum);
        outState.putInt("itemWidth",              itemWidth);
        outState.putInt("itemHeight",             itemHeight);
        outState.putInt("spinnerIndex",           spinnerIndex);
        outState.putString("idCode",              idCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onNotification(EnumSet.ObserverType eventType, Bundle data, Bundle extra) {
        // WINDOW_CHANGE only records AFTER_STATUS. WINDOW_TOUCH passes its extra Bundle through
        // the Handler, so the visibility change runs on the Handler's thread.
        if (eventType == EnumSet.ObserverType.WINDOW_CHANGE) {
            afterStatus = data.getInt("AFTER_STATUS");
        } else if (eventType == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = msgTouchVisibility;
            msg.setData(extra);
            handler.sendMessage(msg);
        }
    }


    // -------------------------------------------------------------------------
    // 清單資料轉換器
    // -------------------------------------------------------------------------

    private class DataAdapter extends BaseAdapter {

        /** 代碼 A */
        private final String keyA;

        /** 代碼 B */
        private final String keyB;

        /** 目前使用的代碼（預設 A） */
        private String keyCurrent;

        /** 清單資料 */
        private AbilityListData data;

        /** 每個欄位寬度（px） */
        private int itemWidth;

        /** 每列高度（px） */
        private int itemHeight;

        /** 資料顯示類型（0=均量，1=總量，2=數量） */
        private int dataType;

        /**
         * The three keys are fixed at construction; keyCurrent starts equal to keyA.
         */
        private DataAdapter() {
            keyA = "A0";
            keyB = "B0";
            keyCurrent = "A0";
        }

        /** 設定清單資料 */
        public void setData(AbilityListData data) {
            this.data = data;
        }

        /** 設定欄位尺寸 */
        public void setItemSize(int itemWidth, int itemHeight) {
            this.itemWidth  = itemWidth;
            this.itemHeight = itemHeight;
        }

        /** 設定資料顯示類型 */
        public void setDataType(int tabIndex) {
            this.dataType = tabIndex;
        }

        @Override
        public int getCount() {
            // Returns 0 when there is no data or no row list. The ListView then asks for no views,
            // so getItem is only called with positions below this count.
            return data != null && data.rows != null ? data.rows.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Does not check for null; it depends on the ListView calling it only for positions
            // counted by getCount.
            return data.rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // A new row is inflated and styled only when none is recycled. Recycled rows reuse the
            // ViewHolder stored in their tag, so cell sizes and colours are set once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_legal_person_left_layout, parent, false);
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.LIST_BACKGROUND));

                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                holder.dateView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.HIGHLIGHT_TEXT));
                holder.dateView.getLayoutParams().height = itemHeight;
                holder.dateView.getLayoutParams().width  = itemWidth;
                holder.dateView.setGravity(Gravity.CENTER);

                holder.dataAView = (TextView) convertView.findViewById(R.id.data_a);
                holder.dataAView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.FIRST_LINE));
                holder.dataAView.getLayoutParams().height = itemHeight;
                holder.dataAView.getLayoutParams().width  = itemWidth;
                holder.dataAView.setGravity(Gravity.RIGHT | Gravity.CENTER);

                holder.dataBView = (TextView) convertView.findViewById(R.id.data_b);
                holder.dataBView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.SECOND_LINE));
                holder.dataBView.getLayoutParams().height = itemHeight;
                holder.dataBView.getLayoutParams().width  = itemWidth;
                holder.dataBView.setGravity(Gravity.RIGHT | Gravity.CENTER);

                holder.dataCView = (TextView) convertView.findViewById(R.id.data_c);
                holder.dataCView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.THIRD_LINE));
                holder.dataCView.getLayoutParams().height = itemHeight;
                holder.dataCView.getLayoutParams().width  = itemWidth;
                holder.dataCView.setGravity(Gravity.RIGHT | Gravity.CENTER);

                holder.dataDView = (TextView) convertView.findViewById(R.id.data_d);
                holder.dataDView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.HIGHLIGHT_TEXT));
                holder.dataDView.getLayoutParams().height = itemHeight;
                holder.dataDView.getLayoutParams().width  = itemWidth;
                holder.dataDView.setGravity(Gravity.RIGHT | Gravity.CENTER);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 初始化為無資料
            holder.dateView.setText("++");
            holder.dataAView.setText("++");
            holder.dataBView.setText("++");
            holder.dataCView.setText("++");
            holder.dataDView.setText("++");

            // Cells are fitted to the fragment's own itemWidth, which is the same value passed to
            // setItemSize.
            final int columnWidth = BuySellAbilityFragment.this.itemWidth;

            // dataType, set from tabIndex, picks the average, total or count fields of the row.
            if (dataType == tabIndexA) {
                // ── 均量 ──
                DisplayUtil.setAutoFitText(holder.dateView,  ((AbilityRow) getItem(position)).date, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));
                DisplayUtil.setAutoFitText(holder.dataAView, ((AbilityRow) getItem(position)).avgCircle, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));
                DisplayUtil.setAutoFitText(holder.dataBView, ((AbilityRow) getItem(position)).avgSquare, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));
                DisplayUtil.setAutoFitText(holder.dataCView, ((AbilityRow) getItem(position)).avgStar, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));

                // 取得三欄數值（用於排名）
                float aNum = Float.parseFloat(((AbilityRow) getItem(position)).avgCircle);
                // The three values are parsed with parseFloat, which throws on a null or
                // non-numeric string, so every row must carry numeric strings for this tab.
                float bNum = Float.parseFloat(((AbilityRow) getItem(position)).avgSquare);
                float cNum = Float.parseFloat(((AbilityRow) getItem(position)).avgStar);

                // 第四欄 D 顯示文字
                String text = "";

                // 依數值大小排列圖示：A=circle, B=square, C=star
                if (aNum > bNum && bNum > cNum) {
                    // A > B > C
                    text = getString(R.string.Circle)
                            + ">" + getString(R.string.Square)
                            + ">" + getString(R.string.Star);

                } else if (bNum > aNum && aNum > cNum) {
                    // B > A > C
                    text = getString(R.string.Square)
                            + ">" + getString(R.string.Circle)
                            + ">" + getString(R.string.Star);

                } else if (aNum > cNum && cNum > bNum) {
                    // A > C > B
                    text = getString(R.string.Circle)
                            + ">" + getString(R.string.Star)
                            + ">" + getString(R.string.Square);

                } else if (cNum > aNum && aNum > bNum) {
                    // C > A > B
                    text = getString(R.string.Star)
                            + ">" + getString(R.string.Circle)
                            + ">" + getString(R.string.Square);

                } else if (bNum > cNum && cNum > aNum) {
                    // B > C > A
                    text = getString(R.string.Square)
                            + ">" + getString(R.string.Star)
                            + ">" + getString(R.string.Circle);

                } else if (cNum > bNum && bNum > aNum) {
                    // C > B > A
                    text = getString(R.string.Star)
                            + ">" + getString(R.string.Square)
                            + ">" + getString(R.string.Circle);
                }

                // Each of the six cases needs strict inequalities, so any tie leaves the ranking
                // cell empty. Example: circle 3.2, square 1.5, star 2.0 meets circle > star >
                // square and shows the three symbols in that order, joined by ">".
                DisplayUtil.setAutoFitText(holder.dataDView, text, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));

            } else if (dataType == tabIndexB) {
                // ── 總量 ──
                DisplayUtil.setAutoFitText(holder.dateView,  ((AbilityRow) getItem(position)).date, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));
                DisplayUtil.setAutoFitText(holder.dataAView, ((AbilityRow) getItem(position)).totalCircle, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));
                DisplayUtil.setAutoFitText(holder.dataBView, ((AbilityRow) getItem(position)).totalSquare, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));
                DisplayUtil.setAutoFitText(holder.dataCView, ((AbilityRow) getItem(position)).totalStar, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));

                // The total fields use the same six-way strict ranking as the average tab.
                float aNum = Float.parseFloat(((AbilityRow) getItem(position)).totalCircle);
                float bNum = Float.parseFloat(((AbilityRow) getItem(position)).totalSquare);
                float cNum = Float.parseFloat(((AbilityRow) getItem(position)).totalStar);

                String text = "";
                // The order of the symbols in the text follows the order of the values, largest
                // first; equal values match no case.
                if (aNum > bNum && bNum > cNum) {
                    text = getString(R.string.Circle)  + ">" + getString(R.string.Square) + ">" + getString(R.string.Star);
                } else if (bNum > aNum && aNum > cNum) {
                    text = getString(R.string.Square)  + ">" + getString(R.string.Circle) + ">" + getString(R.string.Star);
                } else if (aNum > cNum && cNum > bNum) {
                    text = getString(R.string.Circle) + ">" + getString(R.string.Star) + ">" + getString(R.string.Square);
                } else if (cNum > aNum && aNum > bNum) {
                    text = getString(R.string.Star) + ">" + getString(R.string.Circle) + ">" + getString(R.string.Square);
                } else if (bNum > cNum && cNum > aNum) {
                    text = getString(R.string.Square)  + ">" + getString(R.string.Star) + ">" + getString(R.string.Circle);
                } else if (cNum > bNum && bNum > aNum) {
                    text = getString(R.string.Star) + ">" + getString(R.string.Square) + ">" + getString(R.string.Circle);
                }
                DisplayUtil.setAutoFitText(holder.dataDView, text, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));

            } else {
                // ── 數量 ──
                DisplayUtil.setAutoFitText(holder.dateView,  ((AbilityRow) getItem(position)).date, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));
                DisplayUtil.setAutoFitText(holder.dataAView, ((AbilityRow) getItem(position)).numCircle, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));
                DisplayUtil.setAutoFitText(holder.dataBView, ((AbilityRow) getItem(position)).numSquare, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));
                DisplayUtil.setAutoFitText(holder.dataCView, ((AbilityRow) getItem(position)).numStar, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));

                // The count fields are parsed and ranked in the same way, with the same parsing
                // and tie behaviour.
                float aNum = Float.parseFloat(((AbilityRow) getItem(position)).numCircle);
                float bNum = Float.parseFloat(((AbilityRow) getItem(position)).numSquare);
                float cNum = Float.parseFloat(((AbilityRow) getItem(position)).numStar);

                String text = "";
                if (aNum > bNum && bNum > cNum) {
                    text = getString(R.string.Circle) + ">" + getString(R.string.Square) + ">" + getString(R.string.Star);
                } else if (bNum > aNum && aNum > cNum) {
                    text = getString(R.string.Square) + ">" + getString(R.string.Circle) + ">" + getString(R.string.Star);
                } else if (aNum > cNum && cNum > bNum) {
                    text = getString(R.string.Circle) + ">" + getString(R.string.Star) + ">" + getString(R.string.Square);
                } else if (cNum > aNum && aNum > bNum) {
                    text = getString(R.string.Star) + ">" + getString(R.string.Circle) + ">" + getString(R.string.Square);
                } else if (bNum > cNum && cNum > aNum) {
                    text = getString(R.string.Square) + ">" + getString(R.string.Star) + ">" + getString(R.string.Circle);
                } else if (cNum > bNum && bNum > aNum) {
                    text = getString(R.string.Star) + ">" + getString(R.string.Square) + ">" + getString(R.string.Circle);
                }
                DisplayUtil.setAutoFitText(holder.dataDView, text, columnWidth, DisplayUtil.dpToPx(activity, bottomTextSize));
            }

            // Marks that at least one row has been drawn, which ends the 100 ms retry in
            // msgUpdateLayout.
            isDataLoaded = true;
            return convertView;
        }

        /** 清單 Item ViewHolder */
        private class ViewHolder {
            /**
             * Holds the five cells of one row (date, A, B, C and the ranking cell) so recycled
             * rows skip findViewById.
             */
            TextView dateView;
            TextView dataAView;
            TextView dataBView;
            TextView dataCView;
            TextView dataDView;
        }
    }
}
