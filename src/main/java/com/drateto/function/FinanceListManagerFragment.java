/*
 * Shows a live quote list in one of three modes, chosen from the arguments: a stored custom group
 * ("Custom"), a hot sub-list ("Hot"), or a paged market or international list. A list request
 * fills the row items: requestQuotes for a page, loadItemQuotes for a group. positionMap then maps
 * each product code to its row index, and rows get chart requests whose replies reschedule
 * themselves through itemRefreshHandler. Push data, price replies and chart replies each reach the
 * list as a Message whose what is the row index. pushHandler, priceHandler and ncHandler merge
 * that into the stored item and redraw only a visible row whose view tags still hold that index.
 * uiHandler runs the other screen steps by message code, and reloadGroupData must run before
 * loadItemQuotes because it purges every queue and rebuilds the code-to-row map that the replies
 * depend on.
 */
package com.drateto.function;

import app.util.NumberUtil;

import util.LanguageManager;


import app.net.ByteCodec;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CloudSyncHost;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.widget.DiagramBigNC;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StyledDialog;
import com.drateto.function.kernal.TradeMainActivity;

import connection.ConnectionManager;
import app.customlist.CustomListLimits;
import finance.FinanceDataSource;
import dialog.DialogUtil;
import listener.AddCustomListener;
import app.observer.ItemClickListener;
import observer.ObserverHub;
import app.ui.AddCustomDialog;
import app.ui.Analytics;
import app.ui.AlertHelper;
import app.ui.CustomStockChecker;
import app.ui.StockPopup;
import app.ui.StockRowBinder;
import action.ActionHub;
import app.net.NetworkManager;
import app.net.PushListener;
import network.PushManager;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import parse.ParseResult;
import app.popup.BaseCustomAddView;
import storage.PreferenceStore;
import request.RequestBuilder;
import theme.ThemeAttr;
import app.util.DisplayUtil;
import app.util.ConfigLoader;
import app.util.PrefUtil;
import util.PriceFormatUtil;
import app.util.ByteUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import java.util.ArrayList;

public class FinanceListManagerFragment extends BaseFragment {
    /**
     * Market code from the "MarketType" argument. It picks the query and push servers through
     * getServerName, and a page reply adds it to subscribedMarkets.
     */
    private String marketType;
    /**
     * Set by onRefresh and cleared by msgPullFinished. While it is set, onPull ignores drags, so
     * the header stays at the refresh height until the timer closes it.
     */
    private boolean pullRefreshing;
    private String hotTab;
    /**
     * Codes that pushHandler has marked as having received a push. It is cleared on pause and on a
     * tab change, and a successful delete reply removes its item's code.
     */
    private Bundle selectedItems;
    /**
     * Maps a group id to its display name. It is filled in onCreateView in custom mode and read
     * for the title, the tab labels and the group dialog.
     */
    private Bundle groupNames;
    /**
     * A single chart snapshot. When it holds times, requestItemDetail asks for an incremental
     * chart from its last time instead of a full one. A reply whose code does not match sets it
     * back to null.
     */
    private NCData ncData;
    /**
     * Custom-mode row items keyed by product code. getGroup reads row i as
     * customItems[groupItemCodes[i]], so the two must be rebuilt together.
     */
    private Bundle customItems;
    /**
     * One chart slot per row index. Every list build adds one empty NCData per row, so ncHandler
     * can set() the slot of any row.
     */
    private ArrayList<NCData> ncDatas;
    /**
     * Maps a product code to its row index. Push, price and chart replies carry only a code, and
     * this map turns it into the Message.what that each handler uses as the row.
     */
    private Bundle positionMap;
    /**
     * Codes of the current custom group in display order, read from groupStore under groupId.
     * Index i is row i of the list.
     */
    private String[] groupItemCodes;
    private String[] originalNames;
    private String[] showNames;
    private String[] itemCodes;
    /**
     * Query batches from groupCodes, one per market: [0] is the market code and [1] the batch's
     * codes. [2] is "NO" until the batch's first reply after a reset, then "YES".
     */
    private String[][] pendingRequests;
    /**
     * Rows of the market list. msgUpdateList refills it from receivedItems and hands this same
     * list to the adapter.
     */
    private ArrayList<STKItem> stockItems;
    private LinearLayout groupTabLayout;
    /**
     * Items of the last page reply, kept until msgUpdateList copies them into stockItems.
     */
    private ArrayList<STKItem> receivedItems;
    private ArrayList<STKItem> displayItems;
    /**
     * Items gathered from batch replies while their batch is still "NO". They are handed to
     * customListEditor when the batch turns "YES".
     */
    private ArrayList<STKItem> soundData;
    /**
     * Half the screen width, set in onCreateView. The name column and the chart column of a row
     * each take one, so a 1080 px screen gives 540 px each.
     */
    private int columnWidth;
    private Bundle tabPositionBundle;
    private HorizontalScrollView tabScrollView;
    /**
     * Current custom group id, persisted under "GID_" + app code + "_" + account. reloadGroupData
     * reads it back from that preference, so callers write the preference before reloading.
     */
    private String groupId;
    /**
     * Group ids in stored order. Tab i and dialog child i both stand for groupIds[i].
     */
    private String[] groupIds;
    private String[] searchResultsSSN;
    private FinanceDataSource customListEditor;
    private String[] internationalNames;
    private String[] internationalCodes;
    /**
     * Comma-joined names of the saved international list. Null means none was saved, so the next
     * reply writes one from its own order.
     */
    private String customizedList;
    private int tabTextColor;
    private String showList;
    private View rootView;
    private View actionBarView;
    private TextView titleText;
    private StyledDialog groupDialog;
    private ExpandableListView groupListView;
    private GroupTabAdapter groupListAdapter;
    private DratetoButton pageUpButton;
    private RelativeLayout tabItemLayout;
    private DratetoButton pageDownButton;
    private FinanceListExpanableListView quoteListView;
    private StockGroupAdapter quoteAdapter;
    private LinearLayout pullHeaderLayout;
    /**
     * Passed to setScreenTag in onResume.
     */
    private final String logTag = "FinanceListManagerBigQuoteV3";
    private final boolean debugEnabled = false;
    private final int accentColor = SkinUtility.getValue(ThemeAttr.ACCENT_COLOR);

    // 畫面更新用的訊息代碼
    private final int msgUpdateList = 0;
    private final int msgDismissProgress = 1;
    private final int msgReserved = 2;
    private final int msgNotifyList = 3;
    private final int msgPushNotify = 4;
    private final int msgDeleteAlert = 5;
    private final int msgScrollToTop = 6;
    private final int msgPullFinished = 7;
    private final int msgHidePullHeader = 8;
    private final int msgCreateAdapter = 10;
    private final int msgLoadQuotes = 11;
    private final int msgOpenAlert = 13;
    private final int msgRestoreScroll = 14;
    private final int msgReloadGroup = 15;
    private final int msgPullDownState = 16;
    private final int msgDataReady = 17;
    private final int msgToast = 18;
    private final int msgNoMatchData = 19;
    private final int msgTimeout = 20;
    private final int msgScrollTabs = 21;
    /**
     * Same value as msgRestoreScroll, so sending it moves the list to scrollPosition and
     * scrollTop.
     */
    private final int scrollMessageWhat = 14;
    /**
     * After onRefresh, the header stays open for this many milliseconds before msgPullFinished
     * closes it.
     */
    private final int pullDelayMillis = 3000;
    /**
     * Delay before a row's chart is asked for again after a good reply. Mismatched, unreadable or
     * closed replies retry after 5000 ms instead.
     */
    private final int chartRefreshMillis = 60000;
    private final int delayMillis = 3000;
    private final int refreshRequestCode = 100;

    /**
     * Turns on when the first delayed-quote item is met and stays on until a group or tab switch
     * resets it. The value is mirrored to the list view, and to pageNavigator through
     * msgPullDownState.
     */
    private boolean pullDownEnable = false;
    /**
     * Both are set in onCreate from the screen height. The header stops growing at one fifteenth
     * of it and shows its text beyond one twenty-fourth, so 1920 px gives 128 and 80.
     */
    private int maxPullDistance = 0;
    private int pullTriggerDistance = 0;
    /**
     * Saved list position: the first visible index, taken on idle, and that child's top offset.
     * msgRestoreScroll restores both.
     */
    private int scrollPosition = 0;
    private int scrollTop = 0;
    private boolean scrollToPending = false;
    /**
     * Gate for leaving the list. It closes on the first row tap, so a double tap opens one detail
     * page, and onDestroyView opens it again.
     */
    private boolean returnEnabled = true;
    private int titleTapCount = 0;
    /**
     * While true, a page reply copies each row code into itemCodes. It is cleared after the first
     * reply and set again by the page buttons and by onDestroyView.
     */
    private boolean encodeRequest = true;
    private String editGroupName = "";
    /**
     * Five label slots indexed by group id minus one, written by tabSelectedMessage.
     */
    private TextView[] tabViews = new TextView[5];
    private final int tabSelectedMessage = 101;
    private final int tabUnselectedMessage = 102;
    private boolean listViewReady = false;
    /**
     * From the "FlashingItemNameSetting" preference. True flashes the name background on a price
     * change; false flashes the line under the deal price.
     */
    private boolean flashingNameEnabled = true;
    /**
     * Gate for pushHandler. It is false while the list is rebuilt or unsubscribed, and true once a
     * reply has subscribed its codes to pushes.
     */
    private boolean listRequestEnabled = false;
    private boolean listSwitching = true;
    /**
     * From the "StockDescriptionTagSetting" preference. It shows or hides the horn and state icons
     * of each row.
     */
    private boolean stockDescriptionTag = true;
    /**
     * True while the tab strip below the title is open; tapping the title toggles it.
     */
    private boolean headerFlag = false;
    /**
     * Index into the international code and name lists, taken from the "tabIndex" argument.
     */
    private int selectedTabIndex = 0;
    private boolean crossExchangeEnabled = false;
    /**
     * Which international tab is open. Each tab uses its own preference keys for the saved name
     * lists and its own action bar buttons.
     */
    private boolean isInternationalTab0501 = false;
    private boolean isInternationalTab0502 = false;
    private boolean isInternationalTab0504 = false;
    private int tabCount = 0;
    /**
     * One-shot gate for the editor button, opened again in onDestroyView.
     */
    private boolean editorOpenable = true;
    /**
     * Paging state of the market list. totalCount and showCount come from the reply, pageSize from
     * the "ListCount" config, and pageStartIndex is the zero-based page shown.
     */
    private int totalCount = 0;
    private int showCount = 0;
    private int totalPages = 0;
    private int pageSize = 0;
    private int pageStartIndex = 0;
    /**
     * Set true in onCreate and onCreateView, so list queries ask for the full field list.
     */
    private boolean requestAllFields = true;
    String[] hotSubCodes = null;
    String[] hotSubNames = null;
    private boolean chartRequested = false;
    private boolean requestPending = false;
    private boolean headerSwitching = false;
    private boolean headerRefreshing = false;
    private int lastResultCode = -999;
    /**
     * Comma-terminated market codes subscribed so far, such as "01,05,". unsubscribeAll splits it,
     * and the indexOf checks keep a code from being added twice.
     */
    private String subscribedMarkets = "";
    private boolean isOverSea = false;
    private boolean isUsQuote = false;
    /**
     * Rough width of all custom tabs, summed as label length times 14 dp. msgScrollTabs divides it
     * by the tab count.
     */
    private int totalTabWidth = 0;
    /**
     * Index of the custom tab whose group is open, set while the tabs are built.
     */
    private int selectedCustomIndex = 0;
    private String internationalGroupCode = null;
    /**
     * groupId minus one, so "3" gives 2. It is used to find the open group's tab label.
     */
    private int groupIndex = 0;

    /**
     * Closes the progress dialog. The reply's return message is shown when the status, the error
     * code and return code "000" all mark success; a closed connection shows the timeout text
     * instead.
     */
    private QueryCallback checkCallback = new QueryCallback() {
        @Override
        public void onResponse(QueryResult result) {
            pageNavigator.dismissProgressDialog();
            String returnCode = ParserTelegram.getReturnCode(result.data);
            if (result.status == 0 && result.errorCode == 0 && returnCode.equals("000")) {
                ParserTelegram.showReturnMessage(result.data);
            }
        }

        @Override
        public void onClosed() {
            ToastUtil.show(activity, langProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            pageNavigator.dismissProgressDialog();
        }
    };

    /**
     * Reply to a page query. Both branches rebuild the rows, positionMap and one empty chart slot
     * per row, ask for each row's chart, subscribe the rows to pushes and post msgUpdateList. The
     * international branch also sorts the rows by the saved display list.
     */
    private QueryCallback pageRequestCallback = new QueryCallback() {

        @SuppressLint("LongLogTag")
        @Override
        public void onResponse(QueryResult result) {
            pageNavigator.dismissProgressDialog();

            if (result.status == 0 && result.errorCode == 0) {
                if (!isInternationalTab0502 && !isInternationalTab0501 && !isInternationalTab0504) {
                    ParseResult parsedResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(result.content));
                    // The page count rounds up: 45 items with pageSize 20 give ceil(2.25) = 3
                    // pages, indices 0 to 2.
                    totalCount = parsedResult.total;
                    showCount = parsedResult.count;
                    totalPages = (int) Math.ceil((double) totalCount / pageSize);
                    receivedItems = parsedResult.items;

                    // An empty page skips the subscription but still posts msgUpdateList, which
                    // then empties the list.
                    if (receivedItems.size() > 0) {
                        String[] pushCodes = new String[receivedItems.size()];

                        // Cleared first so push routing matches the new page; a code from the
                        // previous page no longer resolves to a row.
                        positionMap.clear();
                        // A new list of chart slots, one a row: msgUpdateList hands it to the adapter
                        // with the rows.
                        ncDatas = new ArrayList<NCData>();
                        // Allocated only when null. The page buttons set itemCodes to null, so
                        // each new page gets a fresh array sized to its rows.
                        if (itemCodes == null) {
                            itemCodes = new String[receivedItems.size()];
                        }

                        displayItems = new ArrayList<STKItem>();
                        for (int i = 0; i < receivedItems.size(); i++) {
                            displayItems.add(receivedItems.get(i));

                            // The first delayed item turns pull-down on for the list and, through
                            // msgPullDownState, for pageNavigator. Later items skip the check.
                            if (pullDownEnable == false) {
                                if (AppConfig.isDelayItem(receivedItems.get(i))) {
                                    pullDownEnable = true;

                                    quoteListView.setPullDownEnable(pullDownEnable);
                                    uiHandler.sendEmptyMessage(msgPullDownState);
                                }
                            }
                            pushCodes[i] = receivedItems.get(i).code;
                            // The row index equals the item's position in the reply, which is also
                            // its index in stockItems after msgUpdateList.
                            positionMap.putInt(receivedItems.get(i).code, i);

                            if (encodeRequest) {
                                itemCodes[i] = receivedItems.get(i).code;
                            }

                            ncDatas.add(new NCData());
                        }

                        // Charts are requested in a second pass, after positionMap is complete,
                        // because each chart reply looks up its row by code.
                        for (int i = 0; i < receivedItems.size(); i++) {
                            requestItemDetail(receivedItems.get(i));
                        }

                        // Later replies leave itemCodes alone until a page button sets the flag
                        // again.
                        encodeRequest = false;

                        // Registered once; hasPushListener keeps the same listener from being
                        // added again over repeated replies.
                        if (!PushManager.getInstance().hasPushListener(pushCallback)) {
                            PushManager.getInstance().addPushListener(pushCallback);
                        }

                        PublishTelegram publishTelegram = PublishTelegram.getInstance();
                        publishTelegram.subscribe(
                                publishTelegram.getServerName(marketType, false),
                                pushCodes);

                        // Records the market so unsubscribeAll can drop it on leave or reload.
                        if (subscribedMarkets.indexOf(marketType) == -1) {
                            subscribedMarkets = subscribedMarkets + marketType + ",";
                        }

                        listRequestEnabled = true;
                    }
                    // Posted even for an empty page, so the adapter still receives the new lists.
                    uiHandler.sendEmptyMessage(msgUpdateList);
                } else {
                    // International branch: the content is decoded with LanguageManager instead of
                    // ByteCodec.
                    ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, LanguageManager.decode(result.content)).items;

                    if (receivedItems == null) {
                        receivedItems = new ArrayList<STKItem>();
                    } else {
                        receivedItems.clear();
                    }

                    if (items.size() > 0) {
                        // 依照使用者設定的顯示清單排序
                        if (showNames != null) {
                            // The nested loop keeps the saved order and drops names that are not
                            // in it. showNames [B, A] with reply items A, B, C gives rows B, A. A
                            // name listed twice in showNames yields two rows.
                            for (int j = 0; j < showNames.length; j++) {
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).name.equals(showNames[j])) {
                                        receivedItems.add(items.get(i));
                                    }
                                }
                            }
                        } else {
                            // Without a saved display list, the reply order stands.
                            receivedItems = items;
                        }

                        String[] pushCodes = new String[receivedItems.size()];

                        positionMap.clear();
                        ncDatas = new ArrayList<NCData>();
                        // Allocated on every reply of this branch, sized to the sorted rows.
                        itemCodes = new String[receivedItems.size()];

                        // No saved list yet, so the names of this reply are joined to become the
                        // tab's saved list.
                        boolean Custom = false;
                        if (customizedList == null) {
                            Custom = true;
                        }

                        StringBuilder customInternationList = new StringBuilder();
                        for (int i = 0; i < receivedItems.size(); i++) {
                            if (pullDownEnable == false) {
                                if (AppConfig.isDelayItem(receivedItems.get(i))) {
                                    pullDownEnable = true;

                                    quoteListView.setPullDownEnable(pullDownEnable);
                                    uiHandler.sendEmptyMessage(msgPullDownState);
                                }
                            }

                            if (Custom) {
                                // The last name gets no comma: names A, B, C build "A,B,C".
                                if (i == receivedItems.size() - 1) {
                                    customInternationList.append(receivedItems.get(i).name);
                                } else {
                                    customInternationList.append(receivedItems.get(i).name).append(",");
                                }
                            }
                            pushCodes[i] = receivedItems.get(i).code;
                            positionMap.putInt(receivedItems.get(i).code, i);

                            if (encodeRequest) {
                                itemCodes[i] = receivedItems.get(i).code;
                            }

                            ncDatas.add(new NCData());
                        }

                        for (int i = 0; i < receivedItems.size(); i++) {
                            requestItemDetail(receivedItems.get(i));
                        }

                        // The same list is stored as the original, customised and shown list of
                        // the open tab. It is also kept in customizedList, so the next reply does
                        // not write it again.
                        if (Custom) {
                            if (isInternationalTab0502) {
                                PrefUtil.putString(activity, "ORIGNALINTERNATIONLIST", customInternationList.toString());
                                PrefUtil.putString(activity, "CUSTOMERINTERNATIONLIST", customInternationList.toString());
                                PrefUtil.putString(activity, "SHOWINTERNATIONLIST", customInternationList.toString());
                                customizedList = customInternationList.toString();
                            } else if (isInternationalTab0501) {
                                PrefUtil.putString(activity, "ORIGNALINTERNATIONLIST0501", customInternationList.toString());
                                PrefUtil.putString(activity, "CUSTOMERINTERNATIONLIST0501", customInternationList.toString());
                                PrefUtil.putString(activity, "SHOWINTERNATIONLIST0501", customInternationList.toString());
                                customizedList = customInternationList.toString();
                            } else if (isInternationalTab0504) {
                                PrefUtil.putString(activity, "ORIGNALINTERNATIONLIST0504", customInternationList.toString());
                                PrefUtil.putString(activity, "CUSTOMERINTERNATIONLIST0504", customInternationList.toString());
                                PrefUtil.putString(activity, "SHOWINTERNATIONLIST0504", customInternationList.toString());
                                customizedList = customInternationList.toString();
                            }
                        }

                        encodeRequest = false;

                        if (!PushManager.getInstance().hasPushListener(pushCallback)) {
                            PushManager.getInstance().addPushListener(pushCallback);
                        }

                        // International rows subscribe on push server "P" and are recorded under
                        // market "01" for unsubscribeAll.
                        PublishTelegram.getInstance().subscribe("P", pushCodes);

                        if (subscribedMarkets.indexOf("01") == -1) {
                            subscribedMarkets = subscribedMarkets + "01,";
                        }
                        listRequestEnabled = true;
                    }
                    uiHandler.sendEmptyMessage(msgUpdateList);
                }

                // Posted on every successful reply, empty or not. It enables the action buttons
                // and sets up paging.
                uiHandler.sendEmptyMessage(msgDataReady);
            } else {
                // A failed reply shows the server's message and leaves the rows as they were.
                ToastUtil.show(activity, result.message);
                pageNavigator.dismissProgressDialog();
            }
        }

        @Override
        public void onClosed() {
            ToastUtil.show(activity, langProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            pageNavigator.dismissProgressDialog();
        }

    };

    /**
     * Receives push traffic for subscribed codes. Both callbacks hand the work to a Handler
     * instead of touching views here.
     */
    private PushListener pushCallback = new PushListener() {
        @Override
        public void onPushMessage(String sourceName, String msg) {
            pageNavigator.handlePushMessage(activity, msg);
            try {
                // The text after the first ";" is split on "@@", and the field at index 6 is
                // matched against the row codes. A malformed message throws and is printed.
                String[] str = msg.split(";")[1].split("@@");

                if (arguments.getBoolean("Custom", false) && positionMap != null
                        && positionMap.containsKey(str[6])) {
                    uiHandler.sendEmptyMessage(msgPushNotify);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPushData(String type, String transKey, byte[] message) {
            // Only the first parsed item is used. Only codes that are rows here are forwarded,
            // with the row index as Message.what.
            STKItem push = ParserTelegram.parse(ParserTelegram.ParserType.PUSH,
                    LanguageManager.decode(message)).items.get(0);

            // positionMap must exist; onCreate creates it or restores it.
            if (positionMap.containsKey(push.code)) {
                Message msg = new Message();
                msg.what = positionMap.getInt(push.code);
                msg.obj = push;
                pushHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Runs screen steps one message at a time on the looper of the thread that built the fragment.
     * Most branches assume quoteAdapter and quoteListView already exist.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgUpdateList:
                    // stockItems must exist whenever receivedItems is set; onCreateView creates it
                    // in market mode.
                    if (stockItems != null) {
                        stockItems.clear();
                    }
                    if (receivedItems != null) {
                        for (int i = 0; i < receivedItems.size(); i++) {
                            stockItems.add(receivedItems.get(i));
                        }
                    }

                    if (quoteAdapter != null) {
                        // The adapter keeps these references, not copies, so later changes to
                        // stockItems or ncDatas show on the next redraw.
                        quoteAdapter.setStockItems(stockItems);
                        quoteAdapter.setNCDatas(ncDatas);
                        quoteAdapter.notifyDataSetChanged();
                    }
                    break;
                case msgDismissProgress:
                    pageNavigator.dismissProgressDialog();
                    break;
                case msgNotifyList:
                    quoteAdapter.notifyDataSetChanged();
                    break;
                case msgPushNotify:
                    quoteAdapter.notifyDataSetChanged();
                    break;
                // arg1 is the row and arg2 the alert's child index. The alert is removed from the
                // PUSH_DATA list stored under the row's code, and the list is written back.
                case msgDeleteAlert: {
                    Bundle tempGroupItems = ObserverHub.settingsStore.getBundle("PUSH_DATA");
                    if (tempGroupItems != null) {
                        // The row's code comes from groupItemCodes, so this applies to custom
                        // rows.
                        ArrayList<Bundle> cArrayList = tempGroupItems.getParcelableArrayList(groupItemCodes[msg.arg1]);
                        if (cArrayList != null) {
                            cArrayList.remove(msg.arg2);
                            tempGroupItems.putSerializable(groupItemCodes[msg.arg1], cArrayList);
                            ObserverHub.settingsStore.putBundle("PUSH_DATA", tempGroupItems);
                            quoteAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                case msgScrollToTop:
                    // setSelectionFromTop(0, 0) also clears any partial offset that setSelection
                    // leaves.
                    quoteListView.setSelection(0);
                    quoteListView.setSelectionFromTop(0, 0);
                    quoteAdapter.notifyDataSetChanged();
                    break;
                case msgPullFinished: {
                    // Purging with null drops every pending uiHandler message, including a delayed
                    // msgScrollToTop or msgLoadQuotes, not only this one.
                    pullRefreshing = false;

                    uiHandler.removeCallbacksAndMessages(null);
                    pullHeaderLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullHeaderLayout.getLayoutParams();
                    layoutParams.height = 0;
                    layoutParams.bottomMargin = 0;
                    quoteListView.setRefreshingStatus(false);
                }
                break;
                case msgHidePullHeader: {
                    pullHeaderLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullHeaderLayout.getLayoutParams();
                    layoutParams.height = 0;
                    layoutParams.bottomMargin = 0;
                }
                break;
                // Created through a message, so it runs after setupListView returns. Every row
                // group is then expanded so that its alert children show.
                case msgCreateAdapter:
                    quoteAdapter = new StockGroupAdapter();
                    quoteListView.setAdapter(quoteAdapter);

                    if (quoteListView != null && quoteAdapter != null) {
                        for (int i = 0; i < quoteAdapter.getGroupCount(); i++) {
                            quoteListView.expandGroup(i);
                        }
                    }
                    break;
                case msgLoadQuotes:
                    loadItemQuotes(true);
                    break;
                // SN and TYPE are read before the entry is removed, then passed to the message
                // detail page.
                case msgOpenAlert: {
                    Bundle tempGroupItems = ObserverHub.settingsStore.getBundle("PUSH_DATA");
                    if (tempGroupItems != null) {
                        ArrayList<Bundle> cArrayList = tempGroupItems.getParcelableArrayList(groupItemCodes[msg.arg1]);
                        if (cArrayList != null) {
                            String SSN = cArrayList.get(msg.arg2).getString("SN");
                            String func = cArrayList.get(msg.arg2).getString("TYPE");

                            cArrayList.remove(msg.arg2);
                            tempGroupItems.putSerializable(groupItemCodes[msg.arg1], cArrayList);
                            ObserverHub.settingsStore.putBundle("PUSH_DATA", tempGroupItems);

                            Bundle info = new Bundle();
                            info.putString("Act", func);
                            info.putString("Sn", SSN);
                            switchFragment("PersonalMessageDetail", info);
                        }
                    }
                }
                break;
                case msgRestoreScroll:
                    quoteListView.setSelectionFromTop(scrollPosition, scrollTop);
                    break;
                case msgReloadGroup: {
                    // Reload comes before the query: the reload purges the queues and rebuilds the
                    // code-to-row map that the query's replies use.
                    reloadGroupData();
                    loadItemQuotes(false);
                    quoteAdapter.notifyDataSetChanged();
                    // and the group tabs' counts, as the tabs were labelled, which the sync's download changes in any group
                    ArrayList<String> groupCodesCollect = groupItemStore.getGroupIds(activity, EnumSet.CustomListType.ALL);
                    // Bounded by both lists, so a group count that changed during the sync cannot
                    // index past either one.
                    for (int i = 0; i < groupIds.length && i < groupCodesCollect.size(); i++) {
                        TextView tab = (TextView) rootView.findViewWithTag("Custom" + i);
                        if (tab != null) {
                            tab.setText(groupNames.getString(groupIds[i]) + "(" + String.valueOf(groupStore.countSecurities(groupCodesCollect.get(i))) + "/30)");
                        }
                    }
                    break;
                }
                case msgPullDownState:
                    pageNavigator.setPullDownState(pullDownEnable);
                    break;
                case msgDataReady:
                    enableActionButtons();
                    // Paging shows only when the total exceeds one page: 45 items with pageSize 20
                    // show the buttons, 15 items hide them.
                    if (totalCount > pageSize) {
                        setupPageButtons();
                        updatePageButtons();
                    } else {
                        hideZoomButtons();
                    }
                    // Resets the saved position and posts msgRestoreScroll, which moves the list
                    // to the top.
                    scrollPosition = 0;
                    scrollTop = 0;
                    uiHandler.sendEmptyMessage(scrollMessageWhat);
                    break;
                case msgToast:
                    pageNavigator.dismissProgressDialog();
                    Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
                    break;
                case msgNoMatchData:
                    pageNavigator.dismissProgressDialog();

                    DialogUtil.createIconAlert(activity, android.R.drawable.ic_dialog_alert, langProps.getProperty("MSG_NOTIFICATION", ""),
                            langProps.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            langProps.getProperty("CLOSE", "關閉"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int arg1) {
                                    dialogInterface.dismiss();
                                }
                            }, false).show();
                    break;
                case msgTimeout:
                    // Like msgPullFinished, this purges every pending uiHandler message after
                    // showing the timeout dialog.
                    pageNavigator.dismissProgressDialog();
                    DialogUtil.createMessageDialog(activity, langProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
                    uiHandler.removeCallbacksAndMessages(null);
                    break;
                case msgScrollTabs:
                    // Scrolls to one tab before the open one, at the average tab width.
                    // totalTabWidth 1200 over 5 tabs with index 3 gives 2 × 240 = 480 px; index 0
                    // gives 0.
                    if (tabCount != 0) {
                        tabScrollView.scrollTo((selectedCustomIndex == 0 ? selectedCustomIndex : selectedCustomIndex - 1)
                                * (totalTabWidth / tabCount), 0);
                    }
                    return true;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Applies one push to row msg.what. It marks the code, may flag a voice alert in custom mode,
     * and flashes a visible row whose price changed. It then merges the push into the stored item
     * and redraws that row's bars and prices.
     */
    private Handler pushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Pushes that arrive while the list is rebuilt are dropped; returning true marks them
            // handled.
            if (!listRequestEnabled) {
                return true;
            }

            boolean needsOverlapShowing = false;

            if (selectedItems == null) {
                selectedItems = new Bundle();
            }

            final int position = msg.what;
            final STKItem pushItem = (STKItem) msg.obj;

            selectedItems.putBoolean(pushItem.code, true);
            if (arguments.getBoolean("Custom", false)) {
                if (AppConfig.VOICE_ON) {
                    // With VOICE_ON, a custom row that has a voice alert and a changed deal price
                    // flags its stored item. The item is then handed to customListEditor at its
                    // row.
                    if (CustomStockChecker.hasVoiceAlert(activity, groupId, ((STKItem) customItems.getParcelable(groupItemCodes[position])).code)) {
                        if (!pushItem.deal.equals(((STKItem) customItems.getParcelable(groupItemCodes[position])).deal)) {
                            needsOverlapShowing = true;
                            ((STKItem) customItems.getParcelable(groupItemCodes[position])).alertSet = true;
                        }
                    }
                }
                if (needsOverlapShowing) {
                    customListEditor.updateItem(position, (STKItem) customItems.getParcelable(groupItemCodes[position]));
                }
            }

            // A row's group index differs from its flat list position once alert children are
            // expanded above it. The flat position therefore decides visibility and which child
            // view to reuse.
            final long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
            final int flatPosition = quoteListView.getFlatListPosition(packedPosition);
            try {
                QuoteViewHolder viewHolder = null;
                // 檢查目前商品所在索引有沒有在顯示範圍中
                if (flatPosition >= quoteListView.getFirstVisiblePosition() && flatPosition < quoteListView.getFirstVisiblePosition() + quoteListView.getChildCount()) {
                    View v = quoteListView.getChildAt(flatPosition - quoteListView.getFirstVisiblePosition());
                    viewHolder = (QuoteViewHolder) v.getTag();
                    // Read before the merge, so the comparisons below see the old prices.
                    STKItem item = arguments.getBoolean("Custom", false) ? (STKItem) customItems.getParcelable(groupItemCodes[position]) : stockItems.get(position);

                    // 讓商品名稱閃動
                    if (flashingNameEnabled && (item != null && (!pushItem.deal.equals(item.deal) || !pushItem.buy.equals(item.buy) || !pushItem.sell.equals(item.sell)))) {
                        // Name background flash, used when flashing is on; otherwise the price
                        // line flashes below.
                        AlertHelper.playHideAnimation(activity, viewHolder.nameBackground, AnimIds.push_fade_in_out);
                    }

                    if (!flashingNameEnabled && (item != null && (!pushItem.deal.equals(item.deal) || !pushItem.buy.equals(item.buy) || !pushItem.sell.equals(item.sell)))) {
                        AlertHelper.playHideAnimation(activity, viewHolder.dealPriceLine, AnimIds.push_fade_in_out);
                    }
                }

                // The merge must stay after the visible-row block above. That block detects a
                // change by comparing pushItem with the stored item; merging first would make
                // deal, buy and sell equal, and no row would ever flash. The bars and states are
                // drawn after it, from the merged item.
                if (arguments.getBoolean("Custom", false)) {
                    PriceFormatUtil.mergeItem((STKItem) customItems.getParcelable(groupItemCodes[position]), pushItem);
                } else {
                    PriceFormatUtil.mergeItem(stockItems.get(position), pushItem);
                }

                if (viewHolder != null) {
                    STKItem item = arguments.getBoolean("Custom", false) ? (STKItem) customItems.getParcelable(groupItemCodes[position]) : stockItems.get(position);
                    // Recycled views keep the tag of the row they last showed. A mismatch means
                    // this view now shows another row and must not be redrawn with this item.
                    if ((Integer) viewHolder.inOutBar.getTag() == position) {
                        StockRowBinder.setInOutBar(activity, viewHolder.inOutBar, item);
                    }

                    if (AppConfig.KBAR_ENABLED) {
                        if ((Integer) viewHolder.kBar.getTag() == position && (Integer) viewHolder.nameText.getTag() == position && (Integer) viewHolder.subText1.getTag() == position && (Integer) viewHolder.subText1.getTag() == position && (Integer) viewHolder.stateImage1.getTag() == position && (Integer) viewHolder.stateImage2.getTag() == position) {
                            StockRowBinder.setKBarStates(activity, item, viewHolder.kBar, viewHolder.beforeMatchLayout, viewHolder.nameText, viewHolder.subText1, viewHolder.subText1, viewHolder.stateImage2);
                        }
                    } else {
                        // Without KBAR_ENABLED, the bar and the state texts are checked and drawn
                        // separately.
                        if ((Integer) viewHolder.kBar.getTag() == position) {
                            StockRowBinder.setKBar(activity, item, viewHolder.kBar, viewHolder.beforeMatchLayout);
                        }

                        if ((Integer) viewHolder.nameText.getTag() == position && (Integer) viewHolder.subText1.getTag() == position && (Integer) viewHolder.subText1.getTag() == position && (Integer) viewHolder.stateImage1.getTag() == position && (Integer) viewHolder.stateImage2.getTag() == position) {
                            StockRowBinder.bindStates(activity, item, viewHolder.nameText, viewHolder.subText1, viewHolder.subText1, viewHolder.stateImage1, viewHolder.stateImage2, stockDescriptionTag);
                        }
                    }

                    // postInvalidate queues the redraw of the three price texts from the merged
                    // item.
                    viewHolder.dealPrice.setSTKItem(arguments.getBoolean("Custom", false) ? (STKItem) customItems.getParcelable(groupItemCodes[position]) : stockItems.get(position));
                    viewHolder.dealPrice.postInvalidate();
                    viewHolder.upDownValue.setSTKItem(arguments.getBoolean("Custom", false) ? (STKItem) customItems.getParcelable(groupItemCodes[position]) : stockItems.get(position));
                    viewHolder.upDownValue.postInvalidate();
                    viewHolder.range.setSTKItem(arguments.getBoolean("Custom", false) ? (STKItem) customItems.getParcelable(groupItemCodes[position]) : stockItems.get(position));
                    viewHolder.range.postInvalidate();
                }
            } catch (Exception e) {
            }
            return true;
        }
    });

    /**
     * Stores a chart reply in the slot of row msg.what. If that row is visible and its diagram is
     * still tagged with the row, the chart is redrawn with the volume unit of the row's market.
     */
    private Handler ncHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            final int position = msg.what;
            final NCData data = (NCData) msg.obj;
            // ncDatas must already hold a slot for the row. The list builds add one per row before
            // they request charts.
            ncDatas.set(position, data);
            quoteAdapter.setNCDatas(ncDatas);

            final long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
            final int flatPosition = quoteListView.getFlatListPosition(packedPosition);
            try {
                // 檢查目前商品所在索引有沒有在顯示範圍中
                if (flatPosition >= quoteListView.getFirstVisiblePosition() && flatPosition < quoteListView.getFirstVisiblePosition() + quoteListView.getChildCount()) {
                    View v = quoteListView.getChildAt(flatPosition - quoteListView.getFirstVisiblePosition());

                    QuoteViewHolder viewHolder = (QuoteViewHolder) v.getTag();

                    // 將分時圖的內容作更新
                    if ((Integer) viewHolder.diagram.getTag() == position) {
                        // The unit follows the row's market type and the reply's volume unit.
                        viewHolder.diagram.setVolumeUnit(NumberUtil.getVolumeUnit(((STKItem) quoteAdapter.getGroup(position)).marketType, data.volumeUnit));
                        viewHolder.diagram.setVolumeUnitText(NumberUtil.getVolumeUnitText(activity, ((STKItem) quoteAdapter.getGroup(position)).marketType, data.volumeUnit));
                        viewHolder.diagram.setNCData(data);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    });

    /**
     * Applies one item of a custom-group batch reply to row msg.what. It asks for the item's
     * chart, sets the alert flag, merges the item into the stored item and redraws the row, then
     * ends with a full adapter refresh.
     */
    private Handler priceHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int position = msg.what;

            final long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
            final int flatPosition = quoteListView.getFlatListPosition(packedPosition);

            try {
                STKItem pullDownRefreshItem = (STKItem) msg.obj;
                // Each reply item starts its own chart cycle, which then refreshes itself through
                // itemRefreshHandler.
                requestItemDetail(pullDownRefreshItem);
                // The group's codes alone tell no market (reloadGroupData), so the first delayed
                // quote of the reply turns the pull-down on, as a market list's reply does.
                if (!pullDownEnable && AppConfig.isDelayItem(pullDownRefreshItem)) {
                    pullDownEnable = true;
                    quoteListView.setPullDownEnable(pullDownEnable);
                    uiHandler.sendEmptyMessage(msgPullDownState);
                }
                // When ALERT_CHECK is on, an item with a voice alert in the open group is flagged
                // before the merge.
                if (AppConfig.ALERT_CHECK) {
                    if (CustomStockChecker.hasVoiceAlert(activity, groupId, pullDownRefreshItem.code)) {
                        pullDownRefreshItem.alertSet = true;
                    }
                }
                // Merged into the row's customItems entry, since this handler serves the custom
                // mode.
                PriceFormatUtil.mergeItem((STKItem) customItems.getParcelable(groupItemCodes[position]), pullDownRefreshItem);

                // 檢查目前商品所在索引有沒有在顯示範圍中
                if (flatPosition >= quoteListView.getFirstVisiblePosition() && flatPosition < quoteListView.getFirstVisiblePosition() + quoteListView.getChildCount()) {
                    View v = quoteListView.getChildAt(flatPosition - quoteListView.getFirstVisiblePosition());
                    QuoteViewHolder viewHolder = (QuoteViewHolder) v.getTag();
                    STKItem item = (STKItem) customItems.getParcelable(groupItemCodes[position]);

                    // The name is redrawn only when both sub texts are tagged with the same row.
                    if ((Integer) viewHolder.nameText.getTag() == position && (Integer) viewHolder.subText1.getTag() == position && (Integer) viewHolder.subText2.getTag() == position) {
                        viewHolder.nameText.setSTKItem(item);
                        viewHolder.nameText.invalidate();
                    }

                    if ((Integer) viewHolder.inOutBar.getTag() == position) {
                        StockRowBinder.setInOutBar(activity, viewHolder.inOutBar, item);
                    }

                    if (AppConfig.KBAR_ENABLED) {
                        if ((Integer) viewHolder.kBar.getTag() == position) {
                            StockRowBinder.setKBarStates(activity, item, viewHolder.kBar, viewHolder.beforeMatchLayout, viewHolder.nameText, viewHolder.subText1, viewHolder.subText1, viewHolder.stateImage2);
                        }
                    } else {
                        if ((Integer) viewHolder.kBar.getTag() == position) {
                            StockRowBinder.setKBar(activity, item, viewHolder.kBar, viewHolder.beforeMatchLayout);
                        }

                        StockRowBinder.bindStates(activity, item, viewHolder.nameText, viewHolder.subText1, viewHolder.subText1, viewHolder.stateImage1, viewHolder.stateImage2, stockDescriptionTag);
                    }

                    // 將分時圖的內容作更新
                    if ((Integer) viewHolder.diagram.getTag() == position) {
                        viewHolder.diagram.setItem(item);
                        viewHolder.diagram.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
                    }

                    // The delay bubble shows in custom mode, once per item, and only when no
                    // bubble animation is already running.
                    if ((Integer) viewHolder.delayBubble.getTag() == position) {
                        if (AppConfig.isDelayItem(item) && arguments.getBoolean("Custom", false)) {
                            if (!item.delayShown && viewHolder.delayBubble.getAnimation() == null) {
                                StockRowBinder.showDelayBubble(item, viewHolder.delayBubble, langProps.getProperty("DELAY_TEXT", "延遲"), delayMillis);
                            }
                        } else {
                            viewHolder.delayBubble.setVisibility(View.GONE);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Refreshes all rows even when the target row was off screen, so rows scrolled in
            // later show the merged item.
            quoteAdapter.notifyDataSetChanged();
            return true;
        }
    });

    /**
     * Returning true consumes the tap, so the dialog's single header group cannot collapse.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };

    /**
     * Switches to the group picked in the dialog. The id is written to the preference before
     * reloadGroupData, which reads groupId back from it.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Closes the push gate until the new group's replies subscribe again.
            listRequestEnabled = false;
            groupId = groupIds[childPosition];
            PrefUtil.putString(activity, "GID_" + AppConfig.APP_CODE + "_" + AppConfig.ACCOUNT, groupId);
            ((TextView) actionBarView.findViewById(IdRes.text)).setText(groupNames.getString(groupId));

            groupItemCodes = groupStore.getBundle(activity).getStringArray(groupId);
            itemCodes = groupItemCodes;

            // The new group may hold no delayed items, so pull-down starts off again.
            pullDownEnable = false;
            quoteListView.setPullDownEnable(pullDownEnable);

            reloadGroupData();
            loadItemQuotes(true);

            if (groupDialog.isShowing()) {
                groupDialog.dismiss();
            }

            return true;
        }
    };

    /**
     * Handles group edits posted as Messages whose obj is {item name, group data, group id} and
     * whose data bundle holds the "GSN" timestamp.
     */
    private Handler alertHandler = new Handler() {

        // 更新自選群組的商品數量
        private void refreshGroupCount() {
            // In custom mode, every batch goes back to "NO" so the next replies refill soundData.
            // The group is then reloaded through msgReloadGroup, and the open group's tab label is
            // rewritten as count/limit.
            if (arguments.getBoolean("Custom", false)) {
                if (pendingRequests != null) {
                    for (int i = 0; i < pendingRequests.length; i++) {
                        pendingRequests[i][2] = "NO";
                    }
                }
                uiHandler.sendEmptyMessage(msgReloadGroup);
                // The tab label is rewritten only when the open group is the one at groupIndex.
                if (arguments.getBoolean("Custom", false) && groupId.equals(groupIds[groupIndex])) {
                    ArrayList<String> groupCodesCollect = groupItemStore.getGroupIds(activity, EnumSet.CustomListType.ALL);
                    TextView textView = (TextView) rootView.findViewWithTag("Custom" + groupIndex);
                    textView.setText(groupNames.getString(groupIds[groupIndex]) + "("
                            + String.valueOf(groupStore.countSecurities(groupCodesCollect.get(groupIndex)))
                            + "/" + CustomListLimits.maxCustomListCount + ")");
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String[] data = (String[]) msg.obj;

            switch (msg.what) {
                // Item added: the group is stored and synced, and tabViews[id − 1] gets the new
                // count, so group "3" writes tabViews[2]. At 30 items the tab gets the full
                // background.
                case tabSelectedMessage: {
                    groupStore.updateGroup(activity, msg.getData().getString("GSN"), data[1], null);
                    AlertHelper.syncStockListToDatabase(activity, msg.getData().getString("GSN"), data[1]);
                    tabViews[Integer.valueOf(data[2]) - 1].setText(String.valueOf(groupStore.countSecurities(data[2])));
                    Toast.makeText(activity, String.format(langProps.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), data[0], groupItemStore.getGroupName(activity, data[2])), Toast.LENGTH_SHORT).show();
                    if (groupStore.countSecurities(data[2]) == 30) {
                        ((FrameLayout) tabViews[Integer.valueOf(data[2]) - 1].getParent()).setBackgroundResource(DrawableIds.phone_alarm_d);
                    }
                    // With CLEAR_NAME_CACHE on, the cached name list and the group's item cache
                    // are dropped so they are read fresh.
                    if (true == AppConfig.CLEAR_NAME_CACHE) {
                        PrefUtil.remove(activity, "LIST_STK_NAME_" + AppConfig.APP_CODE + "_" + AppConfig.ACCOUNT);
                        groupItemStore.removeGroup(activity, groupId);
                    }

                    // A host activity that supports cloud sync is asked to sync the edited group.
                    if (activity instanceof CloudSyncHost) {
                        ((CloudSyncHost) activity).requestSync(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {});
                    }

                    if (activity instanceof CloudSyncHost) {
                        ((CloudSyncHost) activity).requestSync(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {});
                    }
                }
                break;
                // Item removed, as posted by GroupActionCallback: the group is stored and synced,
                // then refreshGroupCount reloads it and its tab label.
                case tabUnselectedMessage: {
                    String SSN = msg.getData().getString("GSN");
                    groupStore.updateGroup(activity, SSN, data[1], null);
                    AlertHelper.syncStockListToDatabase(activity, SSN, data[1]);

                    if (true == AppConfig.CLEAR_NAME_CACHE) {
                        PrefUtil.remove(activity, "LIST_STK_NAME_" + AppConfig.APP_CODE + "_" + AppConfig.ACCOUNT);
                        groupItemStore.removeGroup(activity, groupId);
                    }

                    if (activity instanceof CloudSyncHost) {
                        ((CloudSyncHost) activity).requestSync(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {});
                    }
                    refreshGroupCount();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Timer for chart refreshes. msg.what is the row index, so requestItemDetail can cancel a
     * row's pending refresh before it queues the next one.
     */
    private Handler itemRefreshHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            STKItem pullDownRefreshItem = (STKItem) msg.obj;
            requestItemDetail(pullDownRefreshItem);
            return true;
        }
    });

    /**
     * Starts the list load for the mode. Custom mode defers loadItemQuotes by 100 ms through
     * msgLoadQuotes; a market list sends one page query whose reply goes to pageRequestCallback.
     */
    private void requestQuotes() {
        if (groupListView != null) {
            // Expands the group dialog's single header so the group names stay listed.
            for (int i = 0; i < groupListAdapter.getGroupCount(); i++) {
                groupListView.expandGroup(i);
            }
        }

        if (arguments.getBoolean("Custom", false)) {
            uiHandler.sendEmptyMessageDelayed(msgLoadQuotes, 100L);
        } else if (marketType != null) {
            loadingIndicator.showProgressDialog();
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            int sendResult;
            // The start offset is pageStartIndex × pageSize: page 2 with pageSize 20 asks for 20
            // items from item 40.
            if (requestAllFields) {
                String transactionKey = publishTelegram.getServerName(marketType, true);
                sendResult = publishTelegram.send(transactionKey,
                        RequestBuilder.getInstance().buildPageQuery(marketType, "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN", pageStartIndex * pageSize, pageSize), pageRequestCallback);
            } else if (isOverSea) {
                sendResult = PublishTelegram.getInstance().send("E",
                        RequestBuilder.getInstance().buildSimplePageQuery(marketType,
                                pageStartIndex * pageSize, pageSize),
                        pageRequestCallback);
            } else {
                sendResult = PublishTelegram.getInstance().send(publishTelegram.getServerName(marketType, true),
                        RequestBuilder.getInstance().buildSimplePageQuery(marketType, pageStartIndex * pageSize, pageSize),
                        pageRequestCallback);
            }
            // A negative send result means the query was not sent; the error is shown and the
            // dialog closed.
            if (sendResult < 0) {
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, sendResult));
                loadingIndicator.dismissProgressDialog();
            }
        }
    }

    // 設定ActionBar與其相關的物件
    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
        // 取出actionbar並且進行設定
        getSupportActionBar().show();
        // Custom view only, with no home icon or background. The view set at the end carries the
        // mode's title and buttons.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        // Custom mode: the group name is the title, with an arrow, plus list-mode and editor
        // buttons. All buttons start disabled, and enableActionButtons turns them on at
        // msgDataReady.
        if (arguments.getBoolean("Custom", false)) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            actionBarView.setBackgroundColor(SkinUtility.getValue(ThemeAttr.LIST_BAR_BACKGROUND));

            titleText = (TextView) actionBarView.findViewById(IdRes.text);
            titleText.setText(groupNames.getString(groupId));
            Drawable img = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
            img.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 16), (int) DisplayUtil.dpToPx(activity, 16));
            titleText.setCompoundDrawablePadding((int) DisplayUtil.dpToPx(activity, 5));
            titleText.setCompoundDrawables(null, null, img, null);
            titleText.setTextColor(0xffffffff);

            actionBarView.findViewById(IdRes.right_two).setBackgroundResource(DrawableIds.icon_big_quote);
            actionBarView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
            actionBarView.findViewById(IdRes.right_two).setEnabled(false);
            actionBarView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openListModeSettings();
                }
            });

            ((Button) actionBarView.findViewById(IdRes.right)).setBackgroundResource(DrawableIds.btn_actionbar_setting);
            ((Button) actionBarView.findViewById(IdRes.right)).setVisibility(View.VISIBLE);
            ((Button) actionBarView.findViewById(IdRes.right)).setEnabled(false);
            ((Button) actionBarView.findViewById(IdRes.right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The editor opens once; editorOpenable stays false until onDestroyView.
                    if (editorOpenable) {
                        editorOpenable = false;
                        Bundle bConfig = new Bundle();
                        bConfig.putString("FunctionType", "EventManager");
                        bConfig.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle bundle = new Bundle();
                        bundle.putString("Gid", groupId);
                        bundle.putString("GroupName", groupNames.getString(groupId));
                        // The editor receives the codes and the customItems bundle of the open
                        // group.
                        bundle.putStringArray("GroupItemCode", groupItemCodes);
                        bundle.putParcelable("GroupItemData", customItems);
                        bConfig.putBundle("Config", bundle);
                        pageNavigator.doFunctionEvent(bConfig);
                    }
                }
            });

            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips the tab strip, and the arrow and title colour with it.
                    headerFlag = !headerFlag;
                    if (headerFlag) {
                        Drawable img = activity.getResources().getDrawable(DrawableIds.btn_more_up_v3);
                        img.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 16), (int) DisplayUtil.dpToPx(activity, 16));
                        titleText.setCompoundDrawables(null, null, img, null);
                        titleText.setTextColor(0xff00aeff);

                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);

                    } else {
                        Drawable img = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
                        img.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 16), (int) DisplayUtil.dpToPx(activity, 16));
                        titleText.setCompoundDrawables(null, null, img, null);
                        titleText.setTextColor(0xffffffff);

                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            // A long press opens the group menu, whose sync button uploads or downloads the lists.
            titleText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    groupDialog.show();
                    return true;
                }
            });

            // Gives press colour feedback opposite to the current state. Returning false lets the
            // click still run.
            titleText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (headerFlag) {
                                ((TextView) view).setTextColor(0xffffffff);
                            } else {
                                ((TextView) view).setTextColor(0xff00aeff);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } else if (arguments.getBoolean("Hot", false)) {

            // Hot mode: same layout and title behaviour, but the editor button is kept invisible.
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            actionBarView.setBackgroundColor(SkinUtility.getValue(ThemeAttr.LIST_BAR_BACKGROUND));
            titleText = (TextView) actionBarView.findViewById(IdRes.text);
            titleText.setText(arguments.getString("FunctionName"));
            titleText.setTextColor(0xffffffff);

            Drawable img = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
            img.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 16), (int) DisplayUtil.dpToPx(activity, 16));
            titleText.setCompoundDrawablePadding((int) DisplayUtil.dpToPx(activity, 5));
            titleText.setCompoundDrawables(null, null, img, null);

            actionBarView.findViewById(IdRes.right_two).setBackgroundResource(DrawableIds.icon_big_quote);
            actionBarView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
            actionBarView.findViewById(IdRes.right_two).setEnabled(false);
            actionBarView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openListModeSettings();

                }
            });

            ((Button) actionBarView.findViewById(IdRes.right)).setBackgroundResource(DrawableIds.btn_actionbar_setting);
            ((Button) actionBarView.findViewById(IdRes.right)).setVisibility(View.INVISIBLE);
            ((Button) actionBarView.findViewById(IdRes.right)).setEnabled(false);
            ((Button) actionBarView.findViewById(IdRes.right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editorOpenable) {
                        editorOpenable = false;
                        Bundle bConfig = new Bundle();
                        bConfig.putString("FunctionType", "EventManager");
                        bConfig.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle bundle = new Bundle();
                        bundle.putString("Gid", groupId);
                        bundle.putString("GroupName", groupNames.getString(groupId));
                        bundle.putStringArray("GroupItemCode", groupItemCodes);
                        bundle.putParcelable("GroupItemData", customItems);
                        bConfig.putBundle("Config", bundle);
                        pageNavigator.doFunctionEvent(bConfig);
                    }
                }
            });

            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headerFlag = !headerFlag;
                    if (headerFlag) {
                        Drawable img = activity.getResources().getDrawable(DrawableIds.btn_more_up_v3);
                        img.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 16), (int) DisplayUtil.dpToPx(activity, 16));
                        titleText.setCompoundDrawables(null, null, img, null);
                        titleText.setTextColor(0xff00aeff);

                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);

                    } else {
                        Drawable img = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
                        img.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 16), (int) DisplayUtil.dpToPx(activity, 16));
                        titleText.setCompoundDrawables(null, null, img, null);
                        titleText.setTextColor(0xffffffff);

                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            titleText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (headerFlag) {
                                ((TextView) view).setTextColor(0xffffffff);
                            } else {
                                ((TextView) view).setTextColor(0xff00aeff);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } else {
            // Market and international lists use the long-button layout only for tab 0501 with
            // cross-rate on. The tab strip view is made visible here.
            if (isInternationalTab0501 && crossExchangeEnabled) {
                actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
            } else if (isInternationalTab0502 || isInternationalTab0504) {
                actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            } else {
                actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            }
            titleText = (TextView) actionBarView.findViewById(IdRes.text);
            rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);
            if (arguments.getBoolean("Internation", false)) {
                titleText.setText(properties.getProperty("INTERNATIONAL_TITLE"));
            } else {
                titleText.setText(arguments.getString("FunctionName"));
            }

            // On tab 0501 the settings button moves to right_two. This leaves right for the
            // cross-rate button and right_three for the list mode.
            Button rightButton = (Button) actionBarView.findViewById(IdRes.right);
            if (isInternationalTab0501) {
                rightButton.setVisibility(View.GONE);
                rightButton = (Button) actionBarView.findViewById(IdRes.right_two);
                rightButton.setVisibility(View.VISIBLE);
            }

            if (isInternationalTab0501) {

                if (crossExchangeEnabled) {
                    Button crossRateButton = (Button) actionBarView.findViewById(IdRes.right);
                    crossRateButton.setVisibility(View.VISIBLE);
                    crossRateButton.setEnabled(false);
                    crossRateButton.setBackgroundResource(SkinUtility.getValue(ThemeAttr.BUTTON_BACKGROUND));
                    crossRateButton.setText(properties.getProperty("CrossExchangeFragment", "交叉匯率"));
                    crossRateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Keeps row taps from opening a detail page while this screen hands
                            // over to another.
                            returnEnabled = false;
                            Bundle bConfig = new Bundle();
                            bConfig.putString("FunctionType", "EventManager");
                            bConfig.putString("FunctionEvent", "CrossExchangeV2");
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("ItemSet", stockItems);
                            bundle.putString("MarketType", arguments.getString("MarketType"));
                            bundle.putString("FunctionName", arguments.getString("FunctionName"));
                            bundle.putString("InternationalGroupCode", internationalGroupCode);
                            bConfig.putBundle("Config", bundle);
                            pageNavigator.doFunctionEvent(bConfig);
                        }
                    });
                }

                rightButton.setBackgroundResource(DrawableIds.btn_actionbar_setting);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onClick(View v) {
                        // Loads the tab's saved original and shown names, split on commas, and
                        // opens the list editor with them.
                        returnEnabled = false;
                        String temp = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST0501");
                        originalNames = temp.split(",");
                        temp = PrefUtil.getString(activity, "SHOWINTERNATIONLIST0501");
                        showNames = temp.split(",");
                        Bundle bConfig = new Bundle();
                        bConfig.putString("FunctionType", "EventManager");
                        bConfig.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("OrignalInternationalName", originalNames);
                        bundle.putStringArray("ShowInternationalName", showNames);
                        bundle.putString("InternationalGroupCode", internationalGroupCode);
                        bConfig.putBundle("Config", bundle);
                        pageNavigator.doFunctionEvent(bConfig);
                    }
                });


                actionBarView.findViewById(IdRes.right_three).setBackgroundResource(DrawableIds.icon_big_quote);
                actionBarView.findViewById(IdRes.right_three).setVisibility(View.VISIBLE);
                actionBarView.findViewById(IdRes.right_three).setEnabled(false);
                actionBarView.findViewById(IdRes.right_three).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openListModeSettings();
                    }
                });

            } else if (isInternationalTab0502) {
                rightButton.setBackgroundResource(DrawableIds.btn_actionbar_setting);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onClick(View v) {
                        returnEnabled = false;
                        String temp = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST");
                        originalNames = temp.split(",");
                        temp = PrefUtil.getString(activity, "SHOWINTERNATIONLIST");
                        showNames = temp.split(",");
                        Bundle bConfig = new Bundle();
                        bConfig.putString("FunctionType", "EventManager");
                        bConfig.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("OrignalInternationalName", originalNames);
                        bundle.putStringArray("ShowInternationalName", showNames);
                        bundle.putString("InternationalGroupCode", internationalGroupCode);
                        bConfig.putBundle("Config", bundle);
                        pageNavigator.doFunctionEvent(bConfig);
                    }
                });

                actionBarView.findViewById(IdRes.right_two).setBackgroundResource(DrawableIds.icon_big_quote);
                actionBarView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
                actionBarView.findViewById(IdRes.right_two).setEnabled(false);
                actionBarView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openListModeSettings();
                    }
                });
            } else if (isInternationalTab0504) {
                rightButton.setBackgroundResource(DrawableIds.btn_actionbar_setting);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onClick(View v) {
                        returnEnabled = false;
                        String temp = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST0504");
                        originalNames = temp.split(",");
                        temp = PrefUtil.getString(activity, "SHOWINTERNATIONLIST0504");
                        showNames = temp.split(",");
                        Bundle bConfig = new Bundle();
                        bConfig.putString("FunctionType", "EventManager");
                        bConfig.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("OrignalInternationalName", originalNames);
                        bundle.putStringArray("ShowInternationalName", showNames);
                        bundle.putString("InternationalGroupCode", internationalGroupCode);
                        bConfig.putBundle("Config", bundle);
                        pageNavigator.doFunctionEvent(bConfig);
                    }
                });

                actionBarView.findViewById(IdRes.right_two).setBackgroundResource(DrawableIds.icon_big_quote);
                actionBarView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
                actionBarView.findViewById(IdRes.right_two).setEnabled(false);
                actionBarView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openListModeSettings();
                    }
                });
            } else {
                // A plain market list has one button, the list-mode toggle.
                rightButton.setBackgroundResource(DrawableIds.icon_big_quote);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openListModeSettings();
                    }
                });
            }
        }

        getSupportActionBar().setCustomView(actionBarView);
    }

    /**
     * Rebuilds the custom group's rows from storage. It first drops every subscription, the push
     * listener and each handler queue, so no stale message carrying an old row index lands in the
     * new rows. It then refills customItems, positionMap and ncDatas from the stored codes. It
     * subscribes to nothing; loadItemQuotes does that.
     */
    @SuppressLint("LongLogTag")
    private void reloadGroupData() {
        unsubscribeAll();
        PushManager.getInstance().removePushListener(pushCallback);
        ncHandler.removeCallbacksAndMessages(null);
        itemRefreshHandler.removeCallbacksAndMessages(null);
        alertHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        priceHandler.removeCallbacksAndMessages(null);
        // Read back from the preference the caller wrote, so the preference is the source of the
        // open group.
        this.groupId = PrefUtil.getString(activity, "GID_" + AppConfig.APP_CODE + "_" + AppConfig.ACCOUNT);
        Analytics.getInstance().trackEvent("FinanceListManagerD", "grp_id", this.groupId);
        // The stored id must be a decimal number; "2" gives groupIndex 1.
        this.groupIndex = Integer.parseInt(groupId) - 1;

        // Codes come from loaded stock data; with none, the group shows no rows.
        if (groupStore.loadStockData(activity) != null) {
            groupItemCodes = groupStore.getBundle(activity).getStringArray(groupId);
            itemCodes = groupItemCodes;
        } else {
            groupItemCodes = null;
            itemCodes = null;
        }

        // A new Bundle drops every old item; with no codes, the old bundle is emptied instead.
        if (groupItemCodes == null && customItems != null) {
            customItems.clear();
        } else {
            customItems = new Bundle();
        }

        if (positionMap != null) {
            positionMap.clear();
        } else {
            positionMap = new Bundle();
        }

        if (groupItemCodes != null) {
            String[] memos = groupItemStore.getNamesByGroup(activity, groupId);
            String[] alarms = groupItemStore.getCodesByGroup(activity, groupId);

            // ncDatas must already exist; onCreate creates or restores it.
            if (ncDatas != null && !ncDatas.isEmpty()) {
                ncDatas.clear();
            }
            for (int i = 0; i < groupItemCodes.length; i++) {
                STKItem item = new STKItem();
                item.code = groupItemCodes[i];
                // Only the code is known here, yet it can mark a delayed item and turn pull-down
                // on.
                if (!pullDownEnable && AppConfig.isDelayItem(item)) {
                    pullDownEnable = true;
                }
                if (quoteListView != null) {
                    quoteListView.setPullDownEnable(pullDownEnable);
                }

                // Without stored names, each row is named by its code.
                if (memos == null) {
                    item.name = groupItemCodes[i];

                } else {
                    try {
                        item.name = memos[i];

                        if (alarms != null) {
                            item.subName = ConfigLoader.buildLabel(item.name, alarms[i], item);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        item.subName = null;
                        memos = null;
                    }
                }

                // Keyed by code, so a code listed twice keeps one entry. getGroupCount then falls
                // below the code count, while positionMap holds the last index.
                customItems.putParcelable(groupItemCodes[i], item);

                this.positionMap.putInt(groupItemCodes[i], i);

                ncDatas.add(new NCData());
            }
        }
    }

    /**
     * Enables every action bar button found by tag or id once data is ready. Views absent from the
     * layout are skipped.
     */
    private void enableActionButtons() {
        final View beTagView = actionBarView.findViewWithTag("BtnRight");
        if (beTagView != null) {
            beTagView.setEnabled(true);
        }

        final View imgBeTagView = actionBarView.findViewWithTag("ImgBtnRight");
        if (imgBeTagView != null) {
            imgBeTagView.setEnabled(true);
        }

        if (actionBarView.findViewById(IdRes.right) != null) {
            actionBarView.findViewById(IdRes.right).setEnabled(true);
        }

        if (actionBarView.findViewById(IdRes.right_two) != null) {
            actionBarView.findViewById(IdRes.right_two).setEnabled(true);
        }

        if (actionBarView.findViewById(IdRes.right_two) != null) {
            actionBarView.findViewById(IdRes.right_two).setEnabled(true);
        }

        if (actionBarView.findViewById(IdRes.right_three) != null) {
            actionBarView.findViewById(IdRes.right_three).setEnabled(true);
        }
    }

    /**
     * Wires up the quote list. The pull-down header follows drags, a refresh shows a progress
     * state for pullDelayMillis, and scrolling records the position for msgRestoreScroll.
     * pullHeaderLayout must already exist, so setupHeader runs first.
     */
    @SuppressLint("LongLogTag")
    private void setupListView() {
        quoteListView = (FinanceListExpanableListView) rootView.findViewById(IdRes.expanablelistview);
        // The list moves the header by changing these same layout params.
        quoteListView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) pullHeaderLayout.getLayoutParams());
        quoteListView.setColumnNameWidth(columnWidth);
        quoteListView.setPullListener(activity, new FinanceListExpanableListView.OnPullListener() {

            // 依照下拉距離更新標頭的文字與顯示狀態
            @SuppressLint("LongLogTag")
            private void updatePullHeader(String lineInfo) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullHeaderLayout.getLayoutParams();
                // Beyond the trigger distance, and between zero and it, the header shows the line
                // text without progress. At zero or less it hides and clears the text.
                if (layoutParams.bottomMargin > pullTriggerDistance) {
                    pullHeaderLayout.setVisibility(View.VISIBLE);

                    ((ProgressBar) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_text)).setText(lineInfo);
                } else if (layoutParams.bottomMargin <= 0) {
                    pullHeaderLayout.setVisibility(View.GONE);
                    ((ProgressBar) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_text)).setText("");
                } else {
                    pullHeaderLayout.setVisibility(View.VISIBLE);

                    ((ProgressBar) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_text)).setText(lineInfo);
                }
            }

            @Override
            public void onFling(float offsetY, float velocityY) {
            }

            @Override
            public void onScrollStateChanged(int state) {
            }

            @Override
            public void onTouchStart() {
            }

            @Override
            public void onTouchEnd(float offsetY, float velocityY) {
            }

            @Override
            public void onSizeChanged(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
            }

            @Override
            public void onPullStart() {
            }

            @Override
            public void onPull(int offsetY, String lineInfo) {
                if (pullRefreshing) {
                    return;
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullHeaderLayout.getLayoutParams();
                int bottomMargin = layoutParams.bottomMargin;
                // Height and margin grow by −offsetY, then are clamped to [0, maxPullDistance].
                // Margin 120, offset −20 and max 128 give 140, cut to 128. The header text is
                // updated before the clamp.
                layoutParams.height = bottomMargin - offsetY;
                layoutParams.bottomMargin = bottomMargin - offsetY;

                updatePullHeader(lineInfo);

                if (layoutParams.bottomMargin > maxPullDistance) {
                    layoutParams.height = maxPullDistance;
                    layoutParams.bottomMargin = maxPullDistance;
                } else if (layoutParams.bottomMargin <= 0) {
                    layoutParams.height = 0;
                    layoutParams.bottomMargin = 0;
                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onRefresh(int height, String lineInfo) {
                // Holds the header at the given height with progress shown, and closes it after
                // pullDelayMillis through msgPullFinished.
                pullRefreshing = true;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullHeaderLayout.getLayoutParams();
                layoutParams.height = height;
                layoutParams.bottomMargin = height;
                ((ProgressBar) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_progressbar)).setVisibility(View.VISIBLE);
                ((TextView) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_text)).setText(lineInfo);
                uiHandler.sendEmptyMessageDelayed(msgPullFinished, pullDelayMillis);
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onPullCancel() {
                // msgHidePullHeader zeroes the header's height and margin but leaves
                // pullRefreshing as it is.
                uiHandler.sendEmptyMessage(msgHidePullHeader);
            }
        });

        // The drag limit and the current pull-down state are handed to the list.
        quoteListView.setMaxPullDownDistance(maxPullDistance);
        quoteListView.setPullDownEnable(pullDownEnable);
        quoteListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The index is taken on idle. The top offset is taken on every state change, and
                // is 0 when no child is laid out.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollPosition = quoteListView.getFirstVisiblePosition();
                }

                if (quoteListView != null) {
                    View v = quoteListView.getChildAt(0);
                    scrollTop = (v == null) ? 0 : v.getTop();
                }
            }
        });

        quoteListView.setGroupIndicator(null);
        quoteListView.setCacheColorHint(0);
        quoteListView.setOnGroupExpandListener(null);
        // The adapter is built through uiHandler, so it exists only after this message runs.
        uiHandler.sendEmptyMessage(msgCreateAdapter);
    }

    /**
     * Sets up the page buttons once a list needs paging. Each click disables both buttons, steps
     * pageStartIndex, clears itemCodes and sets encodeRequest so the reply refills them, purges
     * uiHandler and sends the query. updatePageButtons enables them again at msgDataReady.
     */
    private void setupPageButtons() {
        actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);

        // The view tagged "BtnZoomDown" serves as page up and "BtnZoomUp" as page down. Each is a
        // tenth of the screen wide.
        pageUpButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomDown");
        pageUpButton.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10.0F);
        pageUpButton.setText(StringIds.BtnPageUp);
        pageUpButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View v) {
                pageUpButton.setEnabled(false);
                pageDownButton.setEnabled(false);
                encodeRequest = true;
                itemCodes = null;
                // No bound is checked here. updatePageButtons keeps this button disabled on page 0
                // and the other on the last page.
                pageStartIndex--;
                uiHandler.removeCallbacksAndMessages(null);
                requestQuotes();
            }
        });

        pageDownButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomUp");
        pageDownButton.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10.0F);
        pageDownButton.setText(StringIds.BtnPageDown);
        pageDownButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View view) {
                pageUpButton.setEnabled(false);
                pageDownButton.setEnabled(false);
                encodeRequest = true;
                itemCodes = null;
                pageStartIndex++;
                uiHandler.removeCallbacksAndMessages(null);
                requestQuotes();
            }
        });

        pageUpButton.setEnabled(false);
        pageDownButton.setEnabled(false);
    }

    // 切換報價列表的顯示模式
    private void openListModeSettings() {
        // Cycles the stored list mode 0 → 1 → 2 → 0, and any other value goes to 0. It then
        // reopens this function with the same arguments and Back false so the new mode applies.
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.load();

        final int mode = preferenceStore.getInt("FinanceListMode", 0);

        if (mode == 0) {
            preferenceStore.putInt("FinanceListMode", 1);
        } else if (mode == 1) {
            preferenceStore.putInt("FinanceListMode", 2);
        } else {
            preferenceStore.putInt("FinanceListMode", 0);
        }

        Bundle bConfig = new Bundle();
        bConfig.putString("FunctionType", "EventManager");
        bConfig.putString("FunctionEvent", "FinanceListManager");

        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putBoolean("Back", false);
        arguments.putBoolean("Custom", arguments.getBoolean("Custom", false));
        bConfig.putBundle("Config", arguments);
        loadingIndicator.doFunctionEvent(bConfig);
    }

    /**
     * With totalPages 3, page 0 enables down only, page 2 enables up only, and page 1 enables
     * both.
     */
    private void updatePageButtons() {
        if (pageStartIndex == 0) {
            pageUpButton.setEnabled(false);
            pageDownButton.setEnabled(true);
        } else if (pageStartIndex == totalPages - 1) {
            pageUpButton.setEnabled(true);
            pageDownButton.setEnabled(false);
        } else {
            pageUpButton.setEnabled(true);
            pageDownButton.setEnabled(true);
        }
    }

    /**
     * Closes the push gate and unsubscribes every recorded market. The record is not cleared, so a
     * later call unsubscribes the same markets again; empty segments from the split are skipped.
     */
    private void unsubscribeAll() {
        listRequestEnabled = false;
        if (subscribedMarkets != null) {
            String[] marketArray = subscribedMarkets.split(",");

            for (int index = 0; index < marketArray.length; index++) {
                if (marketArray[index].length() > 0) {
                    PublishTelegram publishTelegram = PublishTelegram.getInstance();
                    publishTelegram.unsubscribe(
                            publishTelegram.getServerName(marketArray[index], false));
                }
            }
        }
    }

    /**
     * Joins the group codes with commas, so [A, B, C] gives "A,B,C". groupItemCodes must not be
     * null.
     */
    private String joinItemCodes() {
        String tem = "";
        for (int i = 0; i < groupItemCodes.length; i++) {
            tem = tem + groupItemCodes[i];
            if (i != groupItemCodes.length - 1) {
                tem = tem + ",";
            }

        }
        return tem;
    }

    /**
     * With an empty back stack it opens the menu; otherwise it pops the previous fragment.
     */
    private void goBack() {
        if (this.getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            switchFragment("Menu",
                    bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void hideZoomButtons() {
        actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
    }

    /**
     * Custom and international lists get a 30 dp menu button. Other lists get a back button that
     * closes the MTK connection when it is enabled, unsubscribes and goes back.
     */
    private void setupLeftButton() {
        Button leftButton = (Button) actionBarView.findViewById(IdRes.left);
        if (arguments.getBoolean("Custom", false) || arguments.getBoolean("Internation", false)) {
            leftButton.setBackgroundResource(DrawableIds.btn_menu);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) DisplayUtil.dpToPx(activity, 5);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = (int) DisplayUtil.dpToPx(activity, 30);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = (int) DisplayUtil.dpToPx(activity, 30);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pageNavigator.openMenu();
                }
            });

        } else {
            leftButton.setBackgroundResource(DrawableIds.btn_back_2);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppConfig.MTK_CONNECT) {
                        ConnectionManager.getInstance().close();
                        ConnectionManager.getInstance().clear();
                    }
                    unsubscribeAll();
                    goBack();
                }
            });
        }
    }

    /**
     * Header size follows the screen: an eighth of its height and two columns wide, with a
     * progress bar half a column square. The pull prompt text is fitted to the header width.
     */
    private void setupHeader() {
        pullHeaderLayout = (LinearLayout) rootView.findViewById(IdRes.finance_list_manager_header);
        pullHeaderLayout.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(activity) / 8.0F);
        pullHeaderLayout.getLayoutParams().width = columnWidth * 2;

        ProgressBar listAdvertiseProgressBar = (ProgressBar) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams listAdvertiseProgressBarLayoutParams = (LinearLayout.LayoutParams) listAdvertiseProgressBar.getLayoutParams();
        listAdvertiseProgressBarLayoutParams.width = columnWidth / 2;
        listAdvertiseProgressBarLayoutParams.height = columnWidth / 2;
        listAdvertiseProgressBar.setLayoutParams(listAdvertiseProgressBarLayoutParams);

        TextView listAdvertiseText = (TextView) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_text);
        DisplayUtil.fitText(listAdvertiseText, properties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"), columnWidth * 2, DisplayUtil.dpToPx(activity, 14));
    }

    /**
     * Builds the tab strip for the mode: group tabs, international tabs a third of the screen
     * wide, or hot sub-list tabs; any other mode hides the strip. The layout listener is never
     * removed, so the saved scroll is reapplied on every layout pass.
     */
    private void setupTabs() {
        tabCount = 0;
        ArrayList<String> groupCodesCollect = groupItemStore.getGroupIds(activity, EnumSet.CustomListType.ALL);
        tabScrollView = (HorizontalScrollView) rootView.findViewById(IdRes.finance_list_manager_header_group);

        tabScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                PreferenceStore preferenceStore = new PreferenceStore(activity);
                preferenceStore.load();
                tabScrollView.scrollTo(preferenceStore.getInt(PrefKeys.CUSTOM_TAB_SCROLL, 0), 0);
            }
        });

        if (arguments.getBoolean("Custom", false)) {
            tabCount = groupIds.length;
        } else if (arguments.getBoolean("Internation", false)) {
            tabCount = internationalNames.length;
        } else if (arguments.getBoolean("Hot", false)) {
            hotSubCodes = configProperties.getProperty("HOT_SUB_Code").split(",");
            hotSubNames = configProperties.getProperty("HOT_SUB_Name").split(",");
            tabCount = hotSubCodes.length;
        } else {
            tabScrollView.setVisibility(View.GONE);
        }

        if (arguments.getBoolean("Internation", false)) {

            // Each international tab is a text with id i and tag "tabindex1"+i above an underline
            // tagged "tabindex2"+i. onTabSelected recolours the tabs through these tags.
            for (int i = 0; i < tabCount; i++) {
                LinearLayout internationTabLayout = (LinearLayout) rootView.findViewById(IdRes.finance_list_manager_header_group2);
                internationTabLayout.setPadding(0, 5, 0, 0);

                tabItemLayout = new RelativeLayout(activity);
                tabItemLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                RelativeLayout.LayoutParams itemTextLayoutParams = new RelativeLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(activity) / 3.0F), (int) DisplayUtil.dpToPx(activity, 48));
                itemTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                TextView itemText = new TextView(activity);
                itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 18));
                itemText.setGravity(Gravity.CENTER);
                itemText.setHeight((int) DisplayUtil.dpToPx(activity, 18));
                itemText.setWidth((int) (DisplayUtil.getScreenWidth(activity) / 3.0F));
                itemText.setId(i);
                itemText.setTag("tabindex1" + i);
                itemText.setTextColor(tabTextColor);
                itemText.setBackgroundColor(0xff1d2225);

                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(activity) / 3.0F), (int) DisplayUtil.dpToPx(activity, 48));

                // Custom labels are reached here only when an international list is also marked
                // custom.
                if (arguments.getBoolean("Custom", false)) {
                    itemText.setText(groupNames.getString(groupIds[i]) + "(" + String.valueOf(groupStore.countSecurities(groupCodesCollect.get(i))) + "/30)");
                } else {
                    itemText.setText(internationalNames[i]);
                }

                itemText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                view.setBackgroundColor(0x6633b5e5);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                view.setBackgroundColor(0xff1d2225);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                itemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTabSelected(view.getId());
                    }
                });

                RelativeLayout.LayoutParams lineViewParams = new RelativeLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(activity) / 3.0F), (int) DisplayUtil.dpToPx(activity, 3));
                lineViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                View lineView = new View(activity);
                lineView.setBackgroundColor(accentColor);
                lineView.setTag("tabindex2" + i);

                // The selected tab shows its underline and accent text.
                if (selectedTabIndex == i) {
                    lineView.setVisibility(View.VISIBLE);
                    itemText.setTextColor(accentColor);
                } else {
                    lineView.setVisibility(View.INVISIBLE);
                    itemText.setTextColor(tabTextColor);
                }
                tabItemLayout.addView(itemText, itemTextLayoutParams);
                tabItemLayout.addView(lineView, lineViewParams);
                internationTabLayout.addView(tabItemLayout, itemLayoutParams);
            }
        } else {

            for (int i = 0; i < tabCount; i++) {
                LinearLayout.LayoutParams tabTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) DisplayUtil.dpToPx(activity, 36));
                tabTextLayoutParams.leftMargin = (int) DisplayUtil.dpToPx(activity, 10);
                groupTabLayout = (LinearLayout) rootView.findViewById(IdRes.finance_list_manager_header_group2);

                TextView tabText = new TextView(activity);
                tabText.setSingleLine(true);

                tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 14));
                tabText.setGravity(Gravity.CENTER);
                tabText.setId(i);
                // The "Custom"+i tag lets msgReloadGroup, refreshGroupCount and the add listener
                // find the label of tab i.
                tabText.setTag("Custom" + i);
                tabText.setTextColor(SkinUtility.getValue(ThemeAttr.TEXT_COLOR));
                tabText.setClickable(true);

                // The open group's tab is accented, and its index is kept for msgScrollTabs.
                if (arguments.getBoolean("Custom", false) && groupId.equals(groupIds[i])) {
                    tabText.setTextColor(accentColor);
                    selectedCustomIndex = i;
                }
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) DisplayUtil.dpToPx(activity, 48));
                if (arguments.getBoolean("Custom", false)) {
                    tabText.setText(groupNames.getString(groupIds[i]) + "(" + String.valueOf(groupStore.countSecurities(groupCodesCollect.get(i))) + "/30)");
                    // Width estimate: a 10-character label at 3 px per dp adds 10 × 42 = 420 px.
                    totalTabWidth = tabText.getText().length() * (int) DisplayUtil.dpToPx(activity, 14) + totalTabWidth;
                } else if (arguments.getBoolean("Hot", false)) {
                    tabText.setText(hotSubNames[i]);
                } else {
                    tabText.setText(internationalNames[i]);
                }


                tabText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resets every tab by its id, 0 to tabCount − 1, before accenting the
                        // tapped one.
                        for (int i = 0; i < tabCount; i++) {
                            ((TextView) groupTabLayout.findViewById(i)).setTextColor(SkinUtility.getValue(ThemeAttr.TEXT_COLOR));
                        }
                        ((TextView) view).setTextColor(accentColor);
                        onTabSelected(view.getId());
                    }
                });

                if (i == tabCount - 1) {
                    tabTextLayoutParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 10);
                    groupTabLayout.addView(tabText, tabTextLayoutParams);
                } else {
                    groupTabLayout.addView(tabText, tabTextLayoutParams);
                }
            }
        }
    }

    /**
     * Queries the custom group in one batch per market. Each reply posts its items to priceHandler
     * by row, caches them, and feeds soundData on the batch's first reply after a reset. It then
     * subscribes the batch to pushes and posts msgDataReady. reloadGroupData must build
     * positionMap first.
     */
    @SuppressLint("LongLogTag")
    private void loadItemQuotes(boolean scrollToTop) {
        if (groupItemCodes != null) {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            pendingRequests = publishTelegram.groupCodes(groupItemCodes);
            int sendResult = 0;

            for (int i = 0; i < pendingRequests.length; i++) {
                // Batches with no codes are not sent.
                if (pendingRequests[i][1].length() > 0) {
                    final String transactionKey = publishTelegram.getServerName(
                            pendingRequests[i][0], true);
                    // requestAllFields is set true in onCreate and onCreateView, so the full field
                    // list is sent.
                    final String fields = true == requestAllFields ? "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN" : null;
                    final int index = i;
                    sendResult = publishTelegram.send(transactionKey,
                            RequestBuilder.getInstance().buildItemQuery(pendingRequests[i][1], fields),
                            new QueryCallback() {
                                @Override
                                public void onResponse(QueryResult result) {
                                    pageNavigator.dismissProgressDialog();

                                    if (result.status == 0 && result.errorCode == 0) {
                                        ParseResult parsedResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                                LanguageManager.decode(result.content));

                                        if (parsedResult.count > 0) {
                                            for (STKItem item : parsedResult.items) {
                                                Message msg = new Message();
                                                // Bundle.getInt returns 0 for a code missing from
                                                // positionMap, so such an item goes to row 0.
                                                msg.what = positionMap.getInt(item.code);
                                                msg.obj = item;
                                                priceHandler.sendMessage(msg);

                                                if (true == pendingRequests[index][2].equalsIgnoreCase("NO") && arguments.getBoolean("Custom", false)) {
                                                    soundData.add(item);
                                                }
                                            }

                                            groupItemStore.replaceItems(activity, groupId,
                                                    parsedResult.items);

                                            // The first reply of a batch after a reset turns the
                                            // batch "YES" and hands soundData to customListEditor.
                                            if (true == pendingRequests[index][2].equalsIgnoreCase("NO")) {
                                                pendingRequests[index][2] = "YES";
                                                customListEditor.setItems(soundData);
                                            }

                                            if (!PushManager.getInstance().hasPushListener(pushCallback)) {
                                                PushManager.getInstance().addPushListener(pushCallback);
                                            }

                                            PublishTelegram publishTelegram = PublishTelegram.getInstance();
                                            // Each batch subscribes its own codes on its market's
                                            // push server once its reply arrives.
                                            publishTelegram.subscribeCodes(
                                                    publishTelegram.getServerName(pendingRequests[index][0], false),
                                                    pendingRequests[index][1]);

                                            if (subscribedMarkets
                                                    .indexOf(pendingRequests[index][0]) == -1) {
                                                subscribedMarkets = subscribedMarkets + pendingRequests[index][0] + ",";
                                            }
                                            // Opens the push gate, so pushHandler applies pushes
                                            // from here on.
                                            listRequestEnabled = true;

                                            uiHandler.sendEmptyMessage(msgDataReady);
                                        }
                                    }
                                }

                                @Override
                                public void onClosed() {
                                    ToastUtil.show(activity, langProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                    pageNavigator.dismissProgressDialog();
                                }
                            });
                }
            }

            // sendResult holds the result of the last send made, and that value alone decides the
            // error toast.
            if (sendResult < 0) {
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, sendResult));
                loadingIndicator.dismissProgressDialog();
            }
        } else {
            loadingIndicator.dismissProgressDialog();
        }

        if (true == scrollToTop) {
            uiHandler.sendEmptyMessageDelayed(msgScrollToTop, 500L);
        }
    }

    // 查詢單一商品的分時資料
    @SuppressLint("LongLogTag")
    private void requestItemDetail(final STKItem item) {
        // Sends a chart query for one row and keeps the chart fresh. A good reply goes to
        // ncHandler and books the next query in chartRefreshMillis. A mismatch, a parse failure or
        // a closed connection books one in 5000 ms. Each booking first removes the row's pending
        // one, so a row holds at most one refresh from here.
        if (item == null) {
            return;
        }
        String chartQuery;
        // With a held snapshot the query is incremental: the prices joined with no separator, its
        // start time, its count and its last time. Otherwise every incremental field is empty.
        if (ncData != null && !ncData.times.isEmpty()) {
            StringBuilder closeSb = new StringBuilder();
            for (int i = 0; i < ncData.prices.size(); i++) {
                closeSb.append(ncData.prices.get(i));
            }
            chartQuery = RequestBuilder.getInstance().getRtDiagramQuery(true, item.code, item.marketType, String.valueOf(closeSb), ncData.startTime,
                    String.valueOf(ncData.dataCount), String.valueOf(ncData.times.get(ncData.times.size() - 1)));
        } else {
            chartQuery = RequestBuilder.getInstance().getRtDiagramQuery(true, item.code, item.marketType, "", "", "", "");
        }

        PublishTelegram publishTelegram = PublishTelegram.getInstance();

        int result = publishTelegram.send(publishTelegram.getChartServerName(item.code, true), chartQuery, new QueryCallback() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(QueryResult qr) {
                requestPending = false;

                // While resumed, the dialog is closed through uiHandler; otherwise it is closed
                // directly.
                if (resumed) {
                    uiHandler.sendEmptyMessage(msgDismissProgress);
                } else {
                    pageNavigator.dismissProgressDialog();
                }
                // A non-zero status or error code books no refresh, so that row's chart stops
                // updating.
                if (qr.status == 0 && qr.errorCode == 0) {
                    byte[] response = ConfigLoader.unpack(qr.content);

                    try {
                        NCData data = ParserTelegram.parseNcData(item, response).get(0);
                        if (item.code.equals(data.code)) {
                            Message msg = Message.obtain();
                            msg.what = positionMap.getInt(item.code);
                            msg.obj = data;
                            ncHandler.sendMessage(msg);
                            // Cancels this row's pending refresh before booking the next one,
                            // keeping one per row.
                            itemRefreshHandler.removeMessages(positionMap.getInt(item.code));
                            chartRequested = true;
                            Message refreshMessage = Message.obtain();
                            refreshMessage.what = positionMap.getInt(item.code);
                            refreshMessage.obj = item;
                            itemRefreshHandler.sendMessageDelayed(refreshMessage, chartRefreshMillis);
                        } else {
                            // The reply was for another code, so the held snapshot is dropped and
                            // the retry asks for a full chart.
                            itemRefreshHandler.removeMessages(positionMap.getInt(item.code));
                            ncData = null;
                            chartRequested = true;
                            Message refreshMessage = Message.obtain();
                            refreshMessage.what = positionMap.getInt(item.code);
                            refreshMessage.obj = item;
                            itemRefreshHandler.sendMessageDelayed(refreshMessage, 5000L);
                        }
                    } catch (Exception e) {
                        itemRefreshHandler.removeMessages(positionMap.getInt(item.code));
                        chartRequested = true;
                        Message refreshMessage = Message.obtain();
                        refreshMessage.what = positionMap.getInt(item.code);
                        refreshMessage.obj = item;
                        itemRefreshHandler.sendMessageDelayed(refreshMessage, 5000L);
                    }

                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onClosed() {

                requestPending = false;

                if (resumed) {
                    uiHandler.sendEmptyMessage(msgDismissProgress);
                } else {
                    pageNavigator.dismissProgressDialog();
                }
                itemRefreshHandler.removeMessages(positionMap.getInt(item.code));
                chartRequested = true;
                Message refreshMessage = Message.obtain();
                refreshMessage.what = positionMap.getInt(item.code);
                refreshMessage.obj = item;
                itemRefreshHandler.sendMessageDelayed(refreshMessage, 5000L);
            }
        });

        // The send result is kept in lastResultCode. A negative one shows the error and closes the
        // dialog.
        lastResultCode = result;
        if (result < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
            if (resumed) {
                uiHandler.sendEmptyMessage(msgDismissProgress);
            } else {
                loadingIndicator.dismissProgressDialog();
            }
        }
    }

    @Override
    protected void initFloatButton() {
        this.infoButton.setImageResource(DrawableIds.tendy_info);
        this.infoButton.setAlpha(120);
        this.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String itemCodes = joinItemCodes();
                ActionHub.dispatcher.open(activity, 0, itemCodes);
            }
        });
        this.windowParams.gravity = Gravity.TOP | Gravity.RIGHT;
        this.windowParams.y = 960;
    }

    @Override
    public boolean hasFloatButton() {
        return true;
    }

    @Override
    @SuppressLint("LongLogTag")
    protected void onTelegramConnected(TelegramEvent event) {
        if (event.count == 0) {
            requestQuotes();
        } else {
            loadingIndicator.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scrolls the tab strip to the open group once the activity exists.
        uiHandler.sendEmptyMessage(msgScrollTabs);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bConfig;
        Bundle bundle;

        // Request 101 on a non-custom list opens the add-to-custom screen with the rows, and 100
        // redraws the list. Any other case shows the add-custom dialog, whose result opens the
        // same add screen.
        if (false == arguments.getBoolean("Custom")
                && requestCode == 101) {
            if (null == stockItems) {
                ToastUtil.show(
                        activity,
                        properties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            } else {
                bConfig = new Bundle();
                bConfig.putString("FunctionType", "EventManager");
                bConfig.putString("FunctionEvent", "AddCustomList");

                bundle = new Bundle();
                bundle.putParcelableArrayList("ItemSet", stockItems);
                bConfig.putBundle("Config", bundle);
                loadingIndicator.doFunctionEvent(bConfig);
            }
        } else if (requestCode == 100) {
            quoteAdapter.notifyDataSetChanged();
        } else {
            AddCustomDialog.show(activity,
                    new AddCustomDialog.ResultCallback() {
                        @Override
                        public void onFinish() {
                            pageNavigator.dismissProgressDialog();
                        }

                        @Override
                        public void onSubmit() {
                            pageNavigator.showProgressDialog();
                        }

                        @Override
                        public void onResult(ArrayList<STKItem> items) {
                            Bundle bConfig = new Bundle();
                            bConfig.putString("FunctionType", "EventManager");
                            bConfig.putString("FunctionEvent", "AddCustomList");

                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("ItemSet", items);
                            bConfig.putBundle("Config", bundle);
                            pageNavigator.doFunctionEvent(bConfig);
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.langProps = LanguageManager.getLanguageProperties(activity);
        this.configProps = LanguageManager.getConfigProperties(activity);

        // getInt gives 0 when "tabIndex" is absent, so the first tab is used.
        if (arguments != null && arguments.getInt("tabIndex") >= 0) {
            selectedTabIndex = arguments.getInt("tabIndex");
        } else {
            selectedTabIndex = 0;
        }


        if (savedInstanceState == null) {
            tabPositionBundle = new Bundle();
            positionMap = new Bundle();
            customItems = new Bundle();

            if (arguments.getBoolean("Custom", false)) {
                soundData = new ArrayList<STKItem>();
                customListEditor = new FinanceDataSource(activity);
            }
            scrollToPending = false;
            scrollPosition = 0;
            scrollTop = 0;
            pullDownEnable = false;
            totalCount = 0;
            showCount = 0;
            totalPages = 0;

            String listCount;
            try {
                listCount = this.configProps.getProperty("ListCount");
            } catch (Exception e) {
                listCount = (String) this.configProps.get("ListCount");
            }

            // parseInt throws when "ListCount" is missing or not a number, so the config must hold
            // it.
            this.pageSize = Integer.parseInt(listCount);
            pageStartIndex = 0;
            isUsQuote = this.arguments.getBoolean("isUSQuote");
            this.ncDatas = new ArrayList<>();
        } else {
            if (arguments.getBoolean("Custom", false)) {
                if (customListEditor == null) {
                    customListEditor = new FinanceDataSource(activity);
                }
            }

            // A restore takes soundData, the maps, scroll, paging and charts from the saved state.
            // customListEditor is created when it is missing.
            soundData = savedInstanceState.getParcelableArrayList("SoundData");
            tabPositionBundle = savedInstanceState.getBundle("PositionTW");
            positionMap = savedInstanceState.getBundle("Position");
            customItems = savedInstanceState.getBundle("mCustomItemData");
            scrollToPending = savedInstanceState.getBoolean("isScrollTo");
            scrollPosition = savedInstanceState.getInt("scrollYPos");
            scrollTop = savedInstanceState.getInt("scrollYTop");
            pullDownEnable = savedInstanceState.getBoolean("enablePullDown");
            totalCount = savedInstanceState.getInt("total");
            showCount = savedInstanceState.getInt("count");
            pageSize = savedInstanceState.getInt("len");
            pageStartIndex = savedInstanceState.getInt("startIndex");
            totalPages = savedInstanceState.getInt("totalPage");
            isUsQuote = savedInstanceState.getBoolean("isUSQuote");

            if (savedInstanceState.containsKey("NcData")) {
                ncData = savedInstanceState.getParcelable("NcData");
            }

            this.ncDatas = savedInstanceState.getParcelableArrayList("ncDatas");

        }

        pullRefreshing = false;
        // On a 1920 px screen: max pull 128 px, trigger 80 px.
        maxPullDistance = (int) (DisplayUtil.getScreenHeight(activity) / 15.0F);
        pullTriggerDistance = (int) (DisplayUtil.getScreenHeight(activity) / 24.0F);
        requestAllFields = true;
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.load();

        stockDescriptionTag = preferenceStore.getBoolean("StockDescriptionTagSetting", false);
        tabTextColor = SkinUtility.getValue(ThemeAttr.titleText);
    }

    @Override
    @SuppressLint("LongLogTag")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        loadingIndicator.resetActionBar();
        loadingIndicator.setBottomMenuEnabled(true);
        isInternationalTab0502 = false;
        isInternationalTab0504 = false;
        requestAllFields = true;
        if (arguments.getBoolean("Internation", false)) {
            internationalCodes = configProperties.getProperty("INTERNATIONAL_Code").split(",");
            internationalNames = configProperties.getProperty("INTERNATIONAL_Name").split(",");
            // The chosen tab's code and name are written into the arguments, so the market code is
            // read below like any other list's.
            arguments.putString("MarketType", internationalCodes[selectedTabIndex]);
            arguments.putString("FunctionName", internationalNames[selectedTabIndex]);
            if (true == internationalCodes[selectedTabIndex].equals("0502")) {
                isInternationalTab0502 = true;
                internationalGroupCode = "0502";
            } else {
                isInternationalTab0502 = false;
            }
            if (true == internationalCodes[selectedTabIndex].equals("0504")) {
                isInternationalTab0504 = true;
                internationalGroupCode = "0504";
            } else {
                isInternationalTab0504 = false;
            }
            if (true == internationalCodes[selectedTabIndex].equals("0501")) {
                isInternationalTab0501 = true;
                internationalGroupCode = "0501";
            }
        }
        // Half the screen width, so 1080 px gives 540.
        columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 2.0F);
        rootView = inflater.inflate(LayoutIds.fragment_finance_list_manager_big_quote_v3, container, false);
        setupHeader();
        rootView.findViewById(IdRes.finance_list_manager_main_layout).getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity);
        rootView.setBackgroundColor(SkinUtility.getValue(ThemeAttr.BACKGROUND_COLOR));

        if (arguments.getBoolean("Custom", false)) {
            // Custom mode reloads the group from storage, loads names and ids for the title and
            // tabs, and starts the editor data source.
            ObserverHub.settingsStore.putBoolean("IS_CUSTOM", true);
            reloadGroupData();
            groupNames = groupItemStore.getGroupNames(activity, EnumSet.CustomListType.ALL);
            ArrayList<String> groupCodesCollect = groupItemStore.getGroupIds(activity, EnumSet.CustomListType.ALL);
            groupIds = groupCodesCollect.toArray(new String[groupCodesCollect.size()]);
            if (customListEditor != null) {
                customListEditor.start();
            }
        } else {
            loadingIndicator.showProgressDialog();
            // International tabs load their saved customised and shown name lists; showNames sets
            // the row order of the reply.
            if (isInternationalTab0502) {
                customizedList = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST");
                showList = PrefUtil.getString(activity, "SHOWINTERNATIONLIST");
                if (customizedList != null) {
                    originalNames = customizedList.split(",");
                }
                if (showList != null) {
                    showNames = showList.split(",");
                }
            } else if (isInternationalTab0501) {
                customizedList = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST0501");
                showList = PrefUtil.getString(activity, "SHOWINTERNATIONLIST0501");
                if (customizedList != null) {
                    originalNames = customizedList.split(",");
                }
                if (showList != null) {
                    showNames = showList.split(",");
                }
            } else if (isInternationalTab0504) {
                customizedList = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST0504");
                showList = PrefUtil.getString(activity, "SHOWINTERNATIONLIST0504");
                if (customizedList != null) {
                    originalNames = customizedList.split(",");
                }
                if (showList != null) {
                    showNames = showList.split(",");
                }
            }

            // Reused across view rebuilds and emptied, since the adapter holds this same list.
            if (stockItems == null) {
                stockItems = new ArrayList<STKItem>();
            }
            if (stockItems.size() > 0) {
                stockItems.clear();
            }

            if (arguments.containsKey("MarketType")) {
                try {
                    marketType = arguments.getString("MarketType");
                } catch (Exception e) {
                    marketType = (String) arguments.get("MarketType");
                }
            }
            if (arguments.containsKey("isOverSea")) {
                isOverSea = arguments.getBoolean("isOverSea");
            }

            String crossExchangeEnabledString;
            try {
                crossExchangeEnabledString = (String) configProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                crossExchangeEnabledString = configProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }
            // A missing config entry leaves cross-rate off.
            if (crossExchangeEnabledString == null) {
                crossExchangeEnabled = false;
            } else {
                crossExchangeEnabled = Boolean.parseBoolean(crossExchangeEnabledString);
            }

            loadingIndicator.showProgressDialog();
        }

        String pushFlashingString = PrefUtil.getString(activity, "FlashingItemNameSetting");
        try {
            // parseBoolean gives false for null or for any text other than "true".
            flashingNameEnabled = Boolean.parseBoolean(pushFlashingString);
        } catch (Exception e) {
            flashingNameEnabled = false;
        }


        setupTabs();
        setupActionBar(inflater, container);

        setupLeftButton();

        setupListView();

        // The group dialog and its list are built once and kept for later views.
        if (arguments.getBoolean("Custom", false) && groupListView == null) {
            groupListView = new ExpandableListView(activity);
            groupListAdapter = new GroupTabAdapter();
            groupListView.setGroupIndicator(null);
            groupListView.setOnGroupClickListener(groupClickListener);
            groupListView.setCacheColorHint(0);
            groupListView.setOnGroupExpandListener(null);
            groupListView.setOnChildClickListener(childClickListener);
            groupListView.setChildDivider(new ColorDrawable(0xffcccccc));
            groupListView.setAdapter(groupListAdapter);
            groupListView.setBackgroundColor(0xffffffff);
            if (groupDialog == null) {
                groupDialog = (StyledDialog) DialogUtil.createBuilder(activity).setView(groupListView).setNegativeButton(properties.getProperty("BACK", ""), null).setSyncButton(true).create();
                // The host binds the dialog's sync button to the watch list's upload and download.
                ((TradeMainActivity) activity).setupMenuDialog(groupDialog, "自選群組選單");
            }
        }

        if (AppConfig.APP_CODE.equalsIgnoreCase("MTK") && arguments.getBoolean("Custom")
                && AppConfig.MTK_CONNECT) {
            ConnectionManager.getInstance().connect(activity);
        }
        // Restores the saved scroll position once the views exist.
        uiHandler.sendEmptyMessage(scrollMessageWhat);
        return this.rootView;
    }

    /** The refresh the watch list's download asks of the top screen: the custom group is read again from the stored lists. */
    @Override
    public void refreshData() {
        // Posted so the reload runs on uiHandler's looper, in order with the other screen steps.
        if (arguments.getBoolean("Custom", false)) {
            uiHandler.sendEmptyMessage(msgReloadGroup);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingIndicator.setPullDownState(false);
        listViewReady = false;
        if (this.arguments.getBoolean("Custom")) {
            // ALERT_CHECK is a shared static flag; turning it off here affects every reader of
            // AppConfig.
            AppConfig.ALERT_CHECK = false;
            if (customListEditor != null) {
                customListEditor.stop();
                customListEditor.setItems(null);
            }

            if (soundData != null) {
                soundData.clear();
            }
        }
        ObserverHub.settingsStore.putBoolean("IS_CUSTOM", false);

        unsubscribeAll();
        PushManager.getInstance().removePushListener(pushCallback);
        ncHandler.removeCallbacksAndMessages(null);
        itemRefreshHandler.removeCallbacksAndMessages(null);

        if (selectedItems != null) {
            selectedItems.clear();
        }
        alertHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        priceHandler.removeCallbacksAndMessages(null);
        ncHandler.removeCallbacksAndMessages(null);
        returnEnabled = true;
        encodeRequest = true;

        // Batches return to "NO" so the next replies rebuild soundData.
        if (pendingRequests != null) {
            for (int i = 0; i < pendingRequests.length; i++) {
                pendingRequests[i][2] = "NO";
            }
        }
        editorOpenable = true;
        loadingIndicator.dismissProgressDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Batches return to "NO" on detach as well.
        if (pendingRequests != null) {
            for (int i = 0; i < pendingRequests.length; i++) {
                pendingRequests[i][2] = "NO";
            }
        }
    }

    @Override
    @SuppressLint("LongLogTag")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back purges the subscriptions and handler queues before leaving; other keys go to the
        // base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                unsubscribeAll();
                uiHandler.removeCallbacksAndMessages(null);
                pushHandler.removeCallbacksAndMessages(null);
                priceHandler.removeCallbacksAndMessages(null);
                ncHandler.removeCallbacksAndMessages(null);
                itemRefreshHandler.removeCallbacksAndMessages(null);
                goBack();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (ncHandler.hasMessages(0)) {
            ncHandler.removeMessages(0);
        }

        ncHandler.removeCallbacksAndMessages(null);

        if (selectedItems != null) {
            selectedItems.clear();
        }

        if (!listViewReady) {
            ConnectionManager.getInstance().setActive(false);
        }
    }

    @Override
    public void onResume() {
        // Custom lists are requested at once. Market lists are requested only when their push
        // server is connected; otherwise onTelegramConnected starts them.
        super.onResume();
        ConnectionManager.getInstance().setActive(true);

        if (this.arguments.getBoolean("Custom", false)) {
            this.requestQuotes();
        } else if (this.marketType != null) {
            if (isOverSea && PushManager.getInstance().isConnected("E")) {
                this.requestQuotes();
            } else if (PushManager.getInstance().isConnected(PublishTelegram.getInstance().getServerName(this.marketType, true))) {
                this.requestQuotes();
            }
        }

        // The floating button shows for custom lists when the session enables it.
        if (ActionHub.session.isFloatButtonEnabled() && this.arguments.getBoolean("Custom", false)) {
            this.showFloatButton();
        }
        // Focus order: the left button, then the tab strip.
        focusViews = new ArrayList<View>();
        focusViews.add(0, actionBarView.findViewById(IdRes.left));
        focusViews.add(1, rootView.findViewById(IdRes.finance_list_manager_header_group));
        setScreenTag(this.logTag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBundle("PositionTW", tabPositionBundle);
        outState.putBundle("mCustomItemData", customItems);
        outState.putBundle("Position", positionMap);
        outState.putSerializable("SoundData", soundData);
        outState.putBoolean("isScrollTo", scrollToPending);
        outState.putInt("scrollYPos", scrollPosition);
        outState.putInt("scrollYTop", scrollTop);
        outState.putBoolean("enablePullDown", pullDownEnable);
        outState.putInt("titleTapCount", titleTapCount);
        outState.putInt("total", totalCount);
        outState.putInt("count", showCount);
        outState.putInt("len", pageSize);
        outState.putInt("startIndex", pageStartIndex);
        outState.putInt("totalPage", totalPages);
        outState.putBoolean("isUSQuote", isUsQuote);
        if (ncData != null) {
            outState.putParcelable("NcData", ncData);
        }

        outState.putParcelableArrayList("ncDatas", ncDatas);
    }

    /**
     * Handles a tab tap by mode. Custom switches the group in place; hot and international reopen
     * this function with the tab's market and name.
     */
    public boolean onTabSelected(int position) {
        if (selectedItems != null) {
            selectedItems.clear();
        }

        if (this.arguments.getBoolean("Custom", false)) {
            listRequestEnabled = false;
            // The id is written to the preference before reloadGroupData reads it back.
            this.groupId = this.groupIds[position];
            PrefUtil.putString(this.activity, "GID_" + AppConfig.APP_CODE + "_"
                    + AppConfig.ACCOUNT, this.groupId);

            ((TextView) this.actionBarView.findViewById(IdRes.text)).setText(this.groupNames
                    .getString(this.groupId));

            PreferenceStore preferenceStore = new PreferenceStore(
                    this.activity);
            preferenceStore.load();

            // Stored scroll estimate: name length × (position − 1) × 14 dp. A 4-character name at
            // tab 3 with 3 px per dp gives 4 × 2 × 42 = 336 px.
            if (position == 0) {
                preferenceStore.putInt(PrefKeys.CUSTOM_TAB_SCROLL, 0);
            } else {
                preferenceStore.putInt(PrefKeys.CUSTOM_TAB_SCROLL, (int) (this.groupNames
                        .getString(this.groupId).length() * (position - 1) * DisplayUtil
                        .dpToPx(this.activity, 14)));
            }

            this.groupItemCodes = this.groupStore.getBundle(this.activity)
                    .getStringArray(this.groupId);

            this.itemCodes = this.groupStore.getBundle(this.activity)
                    .getStringArray(this.groupId);
            // Pull-down starts off for the new group. reloadGroupData then rebuilds the rows, and
            // loadItemQuotes queries them.
            this.pullDownEnable = false;
            this.quoteListView.setPullDownEnable(false);
            this.reloadGroupData();
            loadItemQuotes(true);

            if (groupDialog != null && groupDialog.isShowing()) {
                groupDialog.dismiss();
            }
        } else if (this.arguments.getBoolean("Hot", false)) {
            // Hot sub-lists open with market "HT" + hot tab + sub code, so hot tab "1" with sub
            // code "02" gives "HT102".
            hotTab = this.arguments.getString("HotTab");

            Bundle bConfig = new Bundle();
            bConfig.putString("FunctionType", "EventManager");
            hotSubCodes = configProperties.getProperty("HOT_SUB_Code").split(",");
            hotSubNames = configProperties.getProperty("HOT_SUB_Name").split(",");
            Bundle bundle = new Bundle();
            bundle.putString("MarketType", "HT" + hotTab
                    + hotSubCodes[position]);
            bundle.putString("FunctionName", hotSubNames[position]);
            bundle.putString("HotTab", hotTab);
            bundle.putBoolean("Hot", true);
            bConfig.putString("FunctionEvent", "FinanceListManager");
            bConfig.putBundle("Config", bundle);

            bundle.putBoolean("Back", false);
            loadingIndicator.doFunctionEvent(bConfig);
        } else {
            // International: the index is stored, the tabs are recoloured and this function is
            // reopened with the new market and tabIndex. Tab 0502 also sets "Global".
            selectedTabIndex = position;

            PreferenceStore preferenceStore = new PreferenceStore(
                    this.activity);
            preferenceStore.load();
            preferenceStore.putInt("INTERNATION_TAB_INDEX", selectedTabIndex);

            for (int i = 0; i < internationalNames.length; i++) {

                if (i == position) {
                    ((TextView) this.rootView.findViewWithTag("tabindex1"
                            + i))
                            .setTextColor(this.accentColor);
                    this.rootView.findViewWithTag("tabindex2" + i)
                            .setVisibility(View.VISIBLE);
                } else {
                    ((TextView) this.rootView.findViewWithTag("tabindex1"
                            + i)).setTextColor(tabTextColor);
                    this.rootView.findViewWithTag("tabindex2" + i)
                            .setVisibility(View.INVISIBLE);
                }
            }

            loadingIndicator.showProgressDialog();

            Bundle bConfig = new Bundle();
            bConfig.putString("FunctionType", "EventManager");
            Bundle bundle = new Bundle();
            bundle.putString("MarketType", internationalCodes[position]);
            bundle.putString("FunctionName", internationalNames[position]);
            bundle.putBoolean("Internation", true);
            bundle.putInt("tabIndex", selectedTabIndex);

            if (true == internationalCodes[position].equals("0502")) {
                bundle.putBoolean("Global", true);
            }

            bConfig.putString("FunctionEvent", "FinanceListManager");
            bundle.putBoolean("Back", false);
            bConfig.putBundle("Config", bundle);
            loadingIndicator.doFunctionEvent(bConfig);
        }
        return true;
    }

    /**
     * Adapter for the quote list. Each group is one product row, and in custom mode its children
     * are that row's push alerts from PUSH_DATA.
     */
    private class StockGroupAdapter extends BaseExpandableListAdapter {
        private ArrayList<STKItem> stockItems;
        private ArrayList<NCData> ncDataList;
        private final int nameRowHeight = 80;
        private final int dealPriceTextSize = 32;
        private final int sideSpacing = 16;
        private final int smallSpacing = 12;
        private final int borderWidth = 3;
        private final int minHeight = 2;

        /**
         * Returns null when no chart slots exist; otherwise a slot must exist at that index.
         */
        private NCData getNCData(int position) {
            if (ncDataList != null && !ncDataList.isEmpty()) {
                return ncDataList.get(position);
            }
            return null;
        }

        // 開啟個股詳細頁
        @SuppressLint("LongLogTag")
        private void onGroupItemClick(int position) {
            // The returnEnabled gate lets one tap open one detail page. A row with an error
            // reopens the gate and opens nothing. Custom lists pass their items in group code
            // order.
            if (returnEnabled) {
                returnEnabled = false;
                if (((STKItem) quoteAdapter.getGroup(position)).error != null) {
                    returnEnabled = true;
                    return;
                }

                Bundle bConfig = new Bundle();
                bConfig.putString("FunctionType", "EventManager");
                bConfig.putString("FunctionEvent", "StockDetail");
                Bundle bundle = new Bundle();
                if (arguments.getBoolean("Custom", false)) {
                    ArrayList<STKItem> items = new ArrayList<STKItem>();

                    for (String itemCode : groupItemCodes) {
                        items.add((STKItem) customItems.getParcelable(itemCode));
                    }

                    bundle.putParcelableArrayList("ItemSet", items);
                    bundle.putBoolean("Custom", true);
                } else {
                    bundle.putParcelableArrayList("ItemSet", FinanceListManagerFragment.this.stockItems);
                }
                bundle.putInt("ItemPosition", position);
                bConfig.putBundle("Config", bundle);
                loadingIndicator.doFunctionEvent(bConfig);
            }
        }

        /**
         * Uses the row's horn image when the position falls in the visible range, else a detached
         * ImageView, then runs the long-click menu for that item.
         */
        private void onGroupItemLongClick(QuoteViewHolder viewHolder, int position) {
            ImageView imageView;
            if (position >= quoteListView.getFirstVisiblePosition() && position < quoteListView.getFirstVisiblePosition() + quoteListView.getChildCount()) {
                imageView = viewHolder.hornImage;
            } else {
                imageView = new ImageView(activity);
            }

            new ItemLongClickListener((STKItem) quoteAdapter.getGroup(position), imageView, position).onLongClick(imageView);
        }

        public void setStockItems(ArrayList<STKItem> values) {
            stockItems = values;
        }

        public void setNCDatas(ArrayList<NCData> values) {
            ncDataList = values;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Children come from the PUSH_DATA bundle, keyed by the row's code.
            ArrayList<Bundle> mSTKCAlertData = ObserverHub.settingsStore.getBundle("PUSH_DATA").getParcelableArrayList(groupItemCodes[groupPosition]);
            return mSTKCAlertData.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Builds an alert row. Its name shows the alert type, and tapping it posts
            // msgDeleteAlert; tapping the text posts msgOpenAlert. arg1 and arg2 carry the row and
            // child index.
            AlertViewHolder holder;
            View view = convertView;
            final Bundle info = (Bundle) getChild(groupPosition, childPosition);

            if (view == null) {

                view = activity.getLayoutInflater().inflate(LayoutIds.list_item_alert_v2, parent, false);
                view.setBackgroundResource(android.R.drawable.list_selector_background);

                holder = new AlertViewHolder();
                holder.alertName = (DratetoTextView) view.findViewById(IdRes.text_alert_name);
                holder.alertName.setGravity(Gravity.CENTER);
                holder.alertName.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
                holder.alertName.setTextColor(SkinUtility.getValue(ThemeAttr.LIST_TEXT_COLOR));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.alertName.getLayoutParams();

                // Alert name column: 1.25 columns less the delete icon size. The status and date
                // columns below are 2.75 columns wide.
                layoutParams.width = (int) ((columnWidth * 1.25) - DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_Alert_Pic_size)));
                layoutParams.height = (int) DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_data_height));
                holder.alertName.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) ((ImageView) view.findViewById(IdRes.ic_alert_delete)).getLayoutParams();
                layoutParams1.width = (int) DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_Alert_Pic_size));
                layoutParams1.height = (int) DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_Alert_Pic_size));
                ((ImageView) view.findViewById(IdRes.ic_alert_delete)).setLayoutParams(layoutParams1);

                holder.alertStatus = (DratetoTextView) view.findViewById(IdRes.text_alert_status);
                holder.alertStatus.setGravity(Gravity.LEFT);
                holder.alertStatus.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
                holder.alertStatus.setTextColor(SkinUtility.getValue(ThemeAttr.LIST_TEXT_COLOR));
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.alertStatus.getLayoutParams();
                layoutParams2.width = (int) (columnWidth * 2.75);
                layoutParams2.height = (int) DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_data_height));
                holder.alertStatus.setLayoutParams(layoutParams2);

                holder.alertDate = (DratetoTextView) view.findViewById(IdRes.text_alert_date);
                holder.alertDate.setGravity(Gravity.LEFT);
                holder.alertDate.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
                holder.alertDate.setTextColor(SkinUtility.getValue(ThemeAttr.LIST_TEXT_COLOR));
                LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) holder.alertStatus.getLayoutParams();
                layoutParams3.width = (int) (columnWidth * 2.75);
                layoutParams3.height = (int) DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_data_height));
                holder.alertDate.setLayoutParams(layoutParams3);

                view.setLayoutParams(new AbsListView.LayoutParams((int) DisplayUtil.getScreenWidth(activity), (int) DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_data_height))));
                view.setTag(holder);

            } else {
                holder = (AlertViewHolder) view.getTag();
            }

            // Tagged "row_child", such as "2_0" for the first alert of row 2.
            holder.alertName.setTag(groupPosition + "_" + childPosition);
            holder.alertStatus.setTag(groupPosition + "_" + childPosition);

            holder.alertName.setText("");
            holder.alertName.invalidate();
            holder.alertStatus.setText("");
            holder.alertStatus.invalidate();

            holder.alertName.setText(AlertHelper.getAlertTypeName(activity, info.getString("TYPE")));

            holder.alertName.invalidate();

            view.findViewById(IdRes.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);

            view.findViewById(IdRes.alert_name_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Message msg = new Message();
                    msg.what = msgDeleteAlert;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    uiHandler.sendMessage(msg);
                }
            });

            view.findViewById(IdRes.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);

            holder.alertStatus.setText(String.format("%s", info.getString("MESSAGE")));
            // Date text from the stored fields, as month/day hour:minute:second.
            holder.alertDate.setText(String.format("%s/%s %s:%s:%s", info.getString("MONTH"), info.getString("DAY"), info.getString("HOUR"), info.getString("MINUTE"), info.getString("SECOND")));

            view.findViewById(IdRes.text_alert).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Message msg = new Message();
                    msg.what = msgOpenAlert;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    uiHandler.sendMessage(msg);
                }
            });
            holder.alertStatus.invalidate();

            return view;
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            // Alerts count in custom mode only; a row with no stored list has none.
            int count = 0;
            if (arguments.getBoolean("Custom", false)) {

                Bundle tempGroupItems = ObserverHub.settingsStore.getBundle("PUSH_DATA");
                if (tempGroupItems != null) {
                    ArrayList<Bundle> mSTKCAlertData = tempGroupItems.getParcelableArrayList(groupItemCodes[groupPosition]);

                    if (mSTKCAlertData != null) {
                        count = mSTKCAlertData.size();
                    }
                }
            }
            return count;
        }


        @Override
        public Object getGroup(int groupPosition) {
            // Custom rows come from customItems by the row's code; market rows come from
            // stockItems by index.
            if (arguments.getBoolean("Custom", false)) {
                return customItems == null ? new Bundle() : customItems.getParcelable(groupItemCodes[groupPosition]);
            } else {
                return stockItems == null ? new STKItem() : stockItems.get(groupPosition);
            }
        }


        @Override
        public int getGroupCount() {
            if (arguments.getBoolean("Custom", false)) {
                return customItems == null ? 0 : customItems.size();
            } else {
                return stockItems == null ? 0 : stockItems.size();
            }
        }


        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }


        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final QuoteViewHolder viewHolder;
            STKItem stockItem = (STKItem) getGroup(groupPosition);
            View v = convertView;
            if (v == null) {

                v = activity.getLayoutInflater().inflate(LayoutIds.list_item_big_quote_v3, parent, false);
                viewHolder = new QuoteViewHolder();
                v.findViewById(IdRes.left_name).getLayoutParams().width = columnWidth;
                v.findViewById(IdRes.left_name).getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 80);
                viewHolder.beforeMatchLayout = (LinearLayout) v.findViewById(IdRes.view_before_match);
                viewHolder.kBar = (KBar) v.findViewById(IdRes.view_kbar);
                viewHolder.inOutBar = (InOutBar) v.findViewById(IdRes.view_inoutbar);
                viewHolder.nameBackground = (TextView) v.findViewById(IdRes.text_bg);
                viewHolder.nameText = (DratetoTextView) v.findViewById(IdRes.text_name);
                viewHolder.nameText.setStkItemKey("NAME");
                viewHolder.nameText.setGravity(Gravity.LEFT);
                viewHolder.nameText.setIsOneLineName(true);
                viewHolder.nameText.setTextSize(DisplayUtil.dpToPx(activity, 16));
                viewHolder.subText1 = (TextView) v.findViewById(IdRes.text_name_sub_1);
                viewHolder.subText2 = (TextView) v.findViewById(IdRes.text_name_sub_2);
                viewHolder.hornImage = (ImageView) v.findViewById(IdRes.image_horn);
                viewHolder.stateImage1 = (ImageView) v.findViewById(IdRes.image_product_states_1);
                viewHolder.stateImage2 = (ImageView) v.findViewById(IdRes.image_product_states_2);

                RelativeLayout.LayoutParams imageHoLayoutParams = (RelativeLayout.LayoutParams) viewHolder.hornImage.getLayoutParams();
                imageHoLayoutParams.width = (int) DisplayUtil.dpToPx(activity, 12);
                imageHoLayoutParams.height = (int) DisplayUtil.dpToPx(activity, 12);
                viewHolder.hornImage.setLayoutParams(imageHoLayoutParams);

                RelativeLayout.LayoutParams imagePr1LayoutParams = (RelativeLayout.LayoutParams) viewHolder.stateImage1.getLayoutParams();
                imagePr1LayoutParams.width = (int) DisplayUtil.dpToPx(activity, 12);
                imagePr1LayoutParams.height = (int) DisplayUtil.dpToPx(activity, 12);
                viewHolder.stateImage1.setLayoutParams(imagePr1LayoutParams);

                RelativeLayout.LayoutParams imagePr2LayoutParams = (RelativeLayout.LayoutParams) viewHolder.stateImage2.getLayoutParams();
                imagePr2LayoutParams.width = (int) DisplayUtil.dpToPx(activity, 12);
                imagePr2LayoutParams.height = (int) DisplayUtil.dpToPx(activity, 12);
                viewHolder.stateImage2.setLayoutParams(imagePr2LayoutParams);

                if (stockDescriptionTag) {
                    viewHolder.hornImage.setVisibility(View.VISIBLE);
                    viewHolder.stateImage1.setVisibility(View.VISIBLE);
                    viewHolder.stateImage2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.hornImage.setVisibility(View.INVISIBLE);
                    viewHolder.stateImage1.setVisibility(View.INVISIBLE);
                    viewHolder.stateImage2.setVisibility(View.INVISIBLE);
                }

                RelativeLayout.LayoutParams nameparams = (RelativeLayout.LayoutParams) viewHolder.nameText.getLayoutParams();
                nameparams.width = columnWidth - (int) DisplayUtil.dpToPx(activity, 24);
                nameparams.height = (int) (DisplayUtil.dpToPx(activity, 20) - (int) DisplayUtil.dpToPx(activity, 3));
                viewHolder.nameText.setLayoutParams(nameparams);

                RelativeLayout.LayoutParams viewlayoutParams = (RelativeLayout.LayoutParams) v.findViewById(IdRes.view_name).getLayoutParams();
                viewlayoutParams.width = columnWidth - (int) DisplayUtil.dpToPx(activity, 24);
                viewlayoutParams.height = (int) (DisplayUtil.dpToPx(activity, 20) - (int) DisplayUtil.dpToPx(activity, 3));
                v.findViewById(IdRes.view_name).setLayoutParams(viewlayoutParams);

                RelativeLayout.LayoutParams namesublayoutParams = (RelativeLayout.LayoutParams) v.findViewById(IdRes.text_name_sub_layout).getLayoutParams();
                namesublayoutParams.width = columnWidth - (int) DisplayUtil.dpToPx(activity, 12);
                namesublayoutParams.height = (int) (DisplayUtil.dpToPx(activity, 20) - (int) DisplayUtil.dpToPx(activity, 3));
                v.findViewById(IdRes.text_name_sub_layout).setLayoutParams(namesublayoutParams);

                RelativeLayout.LayoutParams inoutBarLayoutParams = (RelativeLayout.LayoutParams) viewHolder.inOutBar.getLayoutParams();
                inoutBarLayoutParams.width = columnWidth - (int) DisplayUtil.dpToPx(activity, 12);
                viewHolder.inOutBar.setLayoutParams(inoutBarLayoutParams);

                viewHolder.dealPrice = (DratetoTextView) v.findViewById(IdRes.deal_price);
                viewHolder.dealPrice.setStkItemKey("DEAL");
                viewHolder.dealPrice.setGravity(Gravity.CENTER);
                viewHolder.dealPrice.getLayoutParams().width = columnWidth - (int) DisplayUtil.dpToPx(activity, 24);
                viewHolder.dealPrice.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, 40) - DisplayUtil.dpToPx(activity, 3));

                viewHolder.dealPriceLine = (TextView) v.findViewById(IdRes.deal_price_line);
                viewHolder.dealPriceLine.getLayoutParams().width = columnWidth - (int) DisplayUtil.dpToPx(activity, 24);
                viewHolder.dealPriceLine.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 2);

                viewHolder.upDownValue = (DratetoTextView) v.findViewById(IdRes.up_down_value);
                viewHolder.upDownValue.setStkItemKey("UPDN_PRICE");
                viewHolder.upDownValue.setGravity(Gravity.LEFT);
                viewHolder.upDownValue.setTextSize(DisplayUtil.dpToPx(activity, 16));
                viewHolder.upDownValue.setIsShowUpDnArrow(true);
                viewHolder.upDownValue.getLayoutParams().width = (int) (columnWidth / 2 - DisplayUtil.dpToPx(activity, 12));
                viewHolder.upDownValue.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, 20) - DisplayUtil.dpToPx(activity, 3));

                viewHolder.range = (DratetoTextView) v.findViewById(IdRes.range);
                viewHolder.range.setStkItemKey("RANGE");
                viewHolder.range.setGravity(Gravity.RIGHT);
                viewHolder.range.setTextSize(DisplayUtil.dpToPx(activity, 16));
                viewHolder.range.setIsShowLeftRightRect(true);
                // the row stands on the skin's page
                for (DratetoTextView text : new DratetoTextView[] {viewHolder.nameText, viewHolder.dealPrice, viewHolder.upDownValue, viewHolder.range}) text.setSkinColors(true);
                viewHolder.range.getLayoutParams().width = (int) (columnWidth / 2 - DisplayUtil.dpToPx(activity, 12));
                viewHolder.range.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 20);

                viewHolder.diagramLayout = (RelativeLayout) v.findViewById(IdRes.diagram_layout);
                viewHolder.diagramLayout.getLayoutParams().width = columnWidth;
                viewHolder.diagramLayout.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 80);

                viewHolder.diagram = (DiagramBigNC) v.findViewById(IdRes.diagram_big_nc);
                viewHolder.diagram.setShowMaxMin(configProperties.getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y"));
                viewHolder.diagram.setLineWidth(DisplayUtil.dpToPx(activity, 1));
                viewHolder.diagram.setTextSize(DisplayUtil.dpToPx(activity, 6));
                viewHolder.diagram.setEmptyTextSize(DisplayUtil.dpToPx(activity, 6));
                viewHolder.diagram.setTimeTextColor(SkinUtility.getValue(ThemeAttr.TEXT_COLOR));
                viewHolder.diagram.setItem(null);
                viewHolder.diagram.setNCData(null);
                viewHolder.delayBubble = (TextView) v.findViewById(IdRes.text_delay_bubble);
                viewHolder.delayBubble.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 4.0F * 3.0F / 4.0F);
                viewHolder.delayBubble.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 80) * 3 / 4;

                viewHolder.errorText = (TextView) v.findViewById(IdRes.text_error);
                viewHolder.errorText.getLayoutParams().width = columnWidth;

                v.setTag(viewHolder);

            } else {
                viewHolder = (QuoteViewHolder) v.getTag();
            }

            final int position = groupPosition;

            // The view id is the row index.
            v.setId(position);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                @SuppressLint("LongLogTag")
                public void onClick(View v) {
                    onGroupItemClick(groupPosition);
                }
            });

            viewHolder.diagram.setOnSingleClick(new DiagramNC.OnSingleClickListener() {

                @Override
                public void onSingleClick() {
                    onGroupItemClick(groupPosition);
                }
            });

            viewHolder.diagram.setOnLongClick(new DiagramNC.OnDiagramLongClickListener() {

                @Override
                public void onLongClick(View view) {
                    onGroupItemLongClick(viewHolder, position);
                }
            });

            v.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    onGroupItemLongClick(viewHolder, position);
                    return true;
                }
            });

            v.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("LongLogTag")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return false;
                }

            });

            // Every part gets the row index as its tag; the handlers redraw a part only while its
            // tag matches.
            viewHolder.beforeMatchLayout.setTag(Integer.valueOf(position));
            viewHolder.kBar.setTag(Integer.valueOf(position));
            viewHolder.inOutBar.setTag(Integer.valueOf(position));
            viewHolder.nameBackground.setTag(Integer.valueOf(position));
            viewHolder.nameText.setTag(Integer.valueOf(position));
            viewHolder.dealPrice.setTag(Integer.valueOf(position));
            viewHolder.upDownValue.setTag(Integer.valueOf(position));
            viewHolder.range.setTag(Integer.valueOf(position));
            viewHolder.dealPriceLine.setTag(Integer.valueOf(position));
            viewHolder.subText1.setTag(Integer.valueOf(position));
            viewHolder.subText2.setTag(Integer.valueOf(position));
            viewHolder.stateImage1.setTag(Integer.valueOf(position));
            viewHolder.stateImage2.setTag(Integer.valueOf(position));
            viewHolder.delayBubble.setTag(Integer.valueOf(position));
            viewHolder.errorText.setTag(Integer.valueOf(position));
            viewHolder.diagram.setTag(Integer.valueOf(position));

            // State left from the row this view showed before is reset: error, bubble, flashes and
            // chart.
            viewHolder.errorText.setText("");
            viewHolder.errorText.setVisibility(View.GONE);
            viewHolder.delayBubble.setVisibility(View.GONE);
            viewHolder.diagramLayout.setVisibility(View.VISIBLE);
            viewHolder.diagram.setItem(null);
            viewHolder.diagram.setNCData(null);

            if (viewHolder.nameBackground.getAnimation() != null) {
                viewHolder.nameBackground.clearAnimation();
            }

            viewHolder.nameBackground.setVisibility(View.INVISIBLE);

            if (viewHolder.dealPriceLine.getAnimation() != null) {
                viewHolder.dealPriceLine.clearAnimation();
            }

            viewHolder.dealPriceLine.setVisibility(View.INVISIBLE);

            // US quotes show the code instead of the name, when either the list is flagged US or
            // the code contains ".US".
            if (!isUsQuote && !stockItem.code.contains(".US")) {
                viewHolder.nameText.setStkItemKey("NAME");
            } else {
                viewHolder.nameText.setStkItemKey("CODE");
            }
            viewHolder.nameText.setSTKItem(stockItem);
            viewHolder.nameText.invalidate();

            if (AppConfig.KBAR_ENABLED) {
                StockRowBinder.setKBarStates(activity, stockItem, viewHolder.kBar, viewHolder.beforeMatchLayout, viewHolder.nameText, viewHolder.subText1, viewHolder.subText1, viewHolder.stateImage2);
            } else {
                StockRowBinder.setKBar(activity, stockItem, viewHolder.kBar, viewHolder.beforeMatchLayout);
                StockRowBinder.bindStates(activity, stockItem, viewHolder.nameText, viewHolder.subText1, viewHolder.subText1, viewHolder.stateImage1, viewHolder.stateImage2, stockDescriptionTag);
            }
            StockRowBinder.setInOutBar(activity, viewHolder.inOutBar, stockItem);

            // The horn icon shows in custom mode for items with a voice alert, as on or off by
            // VOICE_ON.
            if (AppConfig.SHOW_VOICE_ICON) {
                if (arguments.getBoolean("Custom")) {
                    if (CustomStockChecker.hasVoiceAlert(activity, groupId, stockItem.code)) {
                        viewHolder.hornImage.setVisibility(View.VISIBLE);
                        viewHolder.hornImage.setImageResource(AppConfig.VOICE_ON ? DrawableIds.ic_voice_on : DrawableIds.ic_voice_off);
                    } else {
                        viewHolder.hornImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.hornImage.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.hornImage.setVisibility(View.INVISIBLE);
            }


            // 更新商品成交價
            viewHolder.dealPrice.setSTKItem(stockItem);
            viewHolder.dealPrice.setTextSize(DisplayUtil.dpToPx(activity, 32));
            viewHolder.dealPrice.invalidate();

            viewHolder.upDownValue.setSTKItem(stockItem);
            viewHolder.upDownValue.setTextSize(DisplayUtil.dpToPx(activity, 16));
            viewHolder.upDownValue.invalidate();

            viewHolder.range.setSTKItem(stockItem);
            viewHolder.range.setTextSize(DisplayUtil.dpToPx(activity, 16));
            viewHolder.range.invalidate();

            // A row with an error hides its chart and shows the error text across the column.
            if (stockItem != null && stockItem.error == null) {
                viewHolder.diagram.setItem(stockItem);
                viewHolder.diagram.setNCData(getNCData(groupPosition));

                // A bubble animation left from a delayed item is cleared when this item is not
                // delayed.
                if (viewHolder.delayBubble != null && !AppConfig.isDelayItem(stockItem) && viewHolder.delayBubble.getAnimation() != null) {
                    viewHolder.delayBubble.clearAnimation();
                }
                if (AppConfig.isDelayItem(stockItem) && arguments.getBoolean("Custom", false)) {
                    if (!stockItem.delayShown && viewHolder.delayBubble.getAnimation() == null) {
                        StockRowBinder.showDelayBubble(stockItem, viewHolder.delayBubble, properties.getProperty("DELAY_TEXT", ""), delayMillis);
                    }
                } else {
                    viewHolder.delayBubble.setVisibility(View.GONE);
                }

            } else {
                v.findViewById(IdRes.diagram_layout).setVisibility(View.GONE);
                viewHolder.delayBubble.setVisibility(View.GONE);
                DisplayUtil.setAutoText(viewHolder.errorText, stockItem.error, columnWidth, DisplayUtil.dpToPx(activity, 16));
                viewHolder.errorText.setVisibility(View.VISIBLE);
            }

            // Marked after the first bind, so the delay bubble shows once per item.
            stockItem.delayShown = true;
            return v;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Adapter of the group dialog: one fixed header and five children, with child i naming
     * groupIds[i]. groupIds must hold at least five ids.
     */
    private class GroupTabAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child i is the name of groupIds[i].
            return groupNames.getString(groupIds[childPosition]);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = activity.getLayoutInflater().inflate(LayoutIds.list_finance_list_manager_group, parent, false);

                TextView nameText = (TextView) view.findViewWithTag("Text");
                nameText.setTextColor(0xff000000);
                (nameText).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil
                        .dpToPx(activity, 48)));
            }

            TextView nameText = (TextView) view.findViewWithTag("Text");

            nameText.setText((String) getChild(groupPosition, childPosition));
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Fixed at five children, whatever the number of groups.
            return 5;
        }

        @Override
        public Object getGroup(int groupPosition) {

            return null;
        }

        @Override
        public int getGroupCount() {

            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                view = activity.getLayoutInflater().inflate(LayoutIds.list_finance_list_manager_group, parent, false);
                TextView nameText = (TextView) view.findViewWithTag("Text");
                nameText.setBackgroundResource(android.R.drawable.title_bar);
                nameText.setTextColor(0xffffffff);
                (nameText).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil
                        .dpToPx(activity, 48)));
            }

            TextView nameText = (TextView) view.findViewWithTag("Text");
            nameText.setText("自選群組選單");
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Reply to a custom-group delete request. On success it clears the item's alert flag, removes
     * its code from selectedItems, and posts tabUnselectedMessage with {name, group data, group
     * id} and the request time.
     */
    public class GroupActionCallback implements QueryCallback {

        private String groupData;
        private String date;
        private STKItem item;

        public GroupActionCallback(String groupData, String date, STKItem item) {
            this.groupData = groupData;
            this.date = date;
            this.item = item;
        }

        @Override
        public void onResponse(QueryResult qr) {
            if (qr.errorCode == 0 && qr.status == 0) {

                if (arguments.getBoolean("Custom")) {
                    // The row is found through positionMap by the item's code.
                    STKItem i = (STKItem) customItems.getParcelable(groupItemCodes[positionMap.getInt(item.code)]);
                    i.alertSet = false;
                    if (customListEditor != null) {
                        customListEditor.updateItem(positionMap.getInt(item.code), i);
                    }
                }

                if (selectedItems != null) {
                    selectedItems.remove(((STKItem) customItems.getParcelable(groupItemCodes[positionMap.getInt(item.code)])).code);
                }

                String[] data = new String[3];
                data[0] = item.name;
                data[1] = groupData;
                data[2] = groupId;

                Message msg = new Message();
                msg.what = tabUnselectedMessage;
                msg.obj = data;
                Bundle d = new Bundle();
                d.putString("GSN", date);
                msg.setData(d);
                alertHandler.sendMessage(msg);
            }
        }

        @Override
        public void onClosed() {
            loadingIndicator.dismissProgressDialog();
            DialogUtil.createMessageDialog(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
        }
    }

    /**
     * Long-click menu of a row. Deleting from the custom group sends the group without the item to
     * server "S", and other menu tags go to AlertHelper. It also sets the listener that relabels a
     * tab after an add.
     */
    class ItemLongClickListener implements View.OnLongClickListener {
        private String date = "";
        STKItem item;
        ImageView imageView;
        private int position;

        public ItemLongClickListener(STKItem stkItem, ImageView imageView, int position) {
            item = stkItem;
            this.imageView = imageView;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // With "ENABLE_LONGCLICK_SUBMENU" set to "N", the long click is consumed and shows
            // nothing.
            if (configProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) {
                return true;
            }
            StockPopup.show(activity, item, loadingIndicator, arguments);
            StockPopup.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemSelected(String tag, int iconId) {

                    if (tag.equals("CUSTOM_DELETE")) {
                        String[] codes = groupStore.getGroupCodes(activity, groupId);
                        // Rebuilds the code list without the item, each code followed by a comma:
                        // A, B, C minus B gives "A,C,".
                        StringBuilder newCodes = new StringBuilder("");

                        for (String code : codes) {
                            if (!code.equals(item.code)) {
                                newCodes.append(code);
                                newCodes.append(",");
                            }
                        }

                        String data = groupStore.buildGroupString(activity, groupId, newCodes.toString());
                        pageNavigator.showProgressDialog();

                        // The request time is formatted from the server time and passed to
                        // GroupActionCallback as the group's timestamp.
                        date = AlertHelper.formatDateTimeOffset(NetworkManager.getInstance().getServerTime());
                        StringBuilder groupCountIn = new StringBuilder();
                        // An editable store adds every group string, each followed by "@".
                        if (groupStore.isEditable(activity)) {
                            searchResultsSSN = groupStore.loadStockData(activity).getGroupString(false).split("@");
                            for (String string : searchResultsSSN) {
                                groupCountIn.append(string);
                                groupCountIn.append("@");
                            }
                        } else {
                            groupCountIn.append("");
                        }

                        editGroupName = AlertHelper.appendSuffix(activity.getResources().getBoolean(BoolRes.IsOpenEditGroupName) & !AppConfig.HIDE_EDIT_GROUP_NAME, data, groupCountIn.toString());
                        // When the dispatcher resolves the name into a replacement, that value is
                        // sent instead and passed on as the group data.
                        final String editURL = ActionHub.dispatcher.resolveGroupData(editGroupName);
                        if (null != editURL) {
                            editGroupName = editURL;
                            data = editURL;
                        }
                        // The request carries the app code, the time, the group name string and
                        // the entries of the removed code.
                        PublishTelegram.getInstance().send("S",
                                RequestBuilder.getInstance().buildCustomListRequest(activity, AppConfig.APP_CODE, date, editGroupName, groupStore.formatEntries(activity, groupId, item.code)),
                                new GroupActionCallback(data, date, item));
                    } else {
                        AlertHelper.handleItemMenuAction(activity, groupId, tag, position, arguments, groupItemCodes, customItems, stockItems, pageNavigator, item, imageView);
                    }
                }
            });

            BaseCustomAddView.setOnAddCustomListener(new AddCustomListener() {
                @Override
                public void onCustomAdded(String code, int GID, STKItem stockItem, String itemTotalCount, String itemCountTem) {
                    if (arguments.getBoolean("Custom", false)) {
                        // Tab GID is relabelled as name(total/limit) from the add's counts.
                        TextView tabsCount = (TextView) groupTabLayout.findViewWithTag("Custom" + GID);
                        tabsCount.setText(groupNames.getString(groupIds[GID]) + "(" + itemTotalCount + "/" + itemCountTem + ")");
                    }
                }
            });

            return true;
        }
    }

    /**
     * Views of one alert row, kept as the row view's tag.
     */
    private class AlertViewHolder {
        DratetoTextView alertName;
        DratetoTextView alertStatus;
        DratetoTextView alertDate;
    }

    /**
     * Views of one product row, found once per recycled view and kept as its tag.
     */
    private class QuoteViewHolder {
        LinearLayout beforeMatchLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView nameBackground;
        DratetoTextView nameText;
        TextView subText1;
        TextView subText2;
        ImageView hornImage;
        ImageView stateImage1;
        ImageView stateImage2;
        DratetoTextView dealPrice;
        TextView dealPriceLine;
        DratetoTextView upDownValue;
        DratetoTextView range;
        DiagramBigNC diagram;
        RelativeLayout diagramLayout;
        TextView delayBubble;
        TextView errorText;
    }
}
