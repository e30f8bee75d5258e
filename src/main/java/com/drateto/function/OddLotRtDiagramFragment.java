/*
 * Draws an intraday chart for one stock's odd-lot series (its code with ".OD" appended), with a
 * second series for the plain code, and keeps a set of quote text views beside it. A compact
 * layout is used when windowMode is 2. loadRtData fetches a quote and merges it into stkItem, then
 * registers the push listener and calls requestNcData. Each requestNcData callback posts a replace
 * or append message to messageHandler and restarts pollHandler, which ticks every 5000 ms but only
 * sends an incremental query when a push or item update has set dataUpdated. Each query round also
 * posts MSG_QUERY_SECOND to refresh the second series. changeStockItem and reset clear both
 * series, set the request ids back to -999 and drop all queued messages, so replies from the
 * previous item no longer match.
 */
package com.drateto.function;

import util.StockItemUtil;

import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;


import app.util.ByteUtil;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypeUtil;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;

import connection.ConnectionManager;
import keys.BundleKeys;
import app.ui.AlertHelper;
import action.ActionHub;
import bridge.MenuFunctionHost;
import app.net.PushListener;
import network.PushManager;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import observer.ObserverHub;
import observer.StockChangeListener;
import storage.PreferenceStore;
import request.RequestBuilder;
import app.util.ConfigLoader;
import util.PriceFormatUtil;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Relies on fields it does not declare, such as activity, arguments, embedded, isEmbedded, host,
 * loadingIndicator and newStockDetail, so they come from BaseFragment. Lifecycle order: onCreate
 * loads the item and the preferences, onCreateView builds the views from them, and onResume or
 * onRequestResult starts loading.
 */
public class OddLotRtDiagramFragment extends BaseFragment {
    //頁面設定
    private View rootView, titleView;
    /**  零股圖   */
    private  DiagramNC diagram;
    private RelativeLayout progressLayout, notSupportLayout;

    /**
     * messageHandler dispatches on these what-codes. Codes with no case below (0, 7 and 12) fall
     * through to default, which returns false and does nothing. MSG_WIDTH_MEASURED is posted from
     * onCreateView and ends up there.
     */
    private final int MSG_WIDTH_MEASURED = 0, MSG_WINDOW_CHANGE = 1, MSG_ITEM_SWITCH = 2, MSG_DATA_REPLACE = 3, MSG_DATA_APPEND = 4, MSG_SHOW_PROGRESS = 5,
            MSG_HIDE_PROGRESS = 6, MSG_CODE_7 = 7, MSG_TOUCH = 8, MSG_CLEAR_CHART = 9, MSG_RETURN_PORTRAIT = 10, MSG_REDRAW = 11,
            MSG_CODE_12 = 12, MSG_CLEAR_AND_RELOAD = 13, MSG_REFRESH_QUOTE = 15, MSG_QUERY_SECOND = 16, MSG_SECOND_REPLACE = 17, MSG_SECOND_APPEND = 18;
    /**
     * Passed to ConfigLoader.tagView when language labels are enabled; embedded instances append
     * "Child" to it.
     */
    private static String diagramTag = "OddLotRTDiagram";

    //小視窗 Layout
    LinearLayout smallOddContentLayout;
    private DratetoTextView smallOddDeal;
    private ImageView smallBeforeMatchIcon;
    private UpDownImage smallUpDownImage;
    private DratetoTextView smallUpDown, smallRange;
    private TextView smallTimeText;

    private ImageView beforeMatchIcon;

    private TextView oddDealTitle;
    private DratetoTextView oddDealContent;

    //整股成交價
    private RelativeLayout boardDealBtnLayout;
    private ImageView boardDealSelectIcon;
    private TextView boardDealTitle;
    private DratetoTextView boardDealContent;

    //價差
    private RelativeLayout spreadBtnLayout;
    private ImageView spreadSelectIcon;
    private TextView spreadTitle;
    private DratetoTextView spreadContent;

    // 資料相關變數
    private ArrayList<STKItem> itemList; //當前的 itemList
    /**
     * The single live item for the whole fragment. Pushes, item updates and query responses are
     * merged into it, every quote view reads from it, and changeStockItem and the STOCK_PUSH
     * branch replace it with a fresh copy.
     */
    private STKItem stkItem;
    /**
     * Index into itemList. onRequestResult reads itemList.get(itemPosition) when a list is
     * present, so the two must stay consistent whenever the list is set.
     */
    private int itemPosition;

    //Data
    private boolean isClickName;
    /**
     * ncData is the ".OD" series and ncDataSecond is the plain-code series. When either is null or
     * has no indexes, its next query asks from the start with empty range arguments; otherwise the
     * query resumes after the last index.
     */
    private NCData ncData, ncDataSecond;
    /**
     * Only written to and read back from the saved state and cleared on item change; no drawing
     * code here reads it.
     */
    private Chart2Data chartData;

    //顯示設定
    private PreferenceStore userConfig;
    /**
     * Overlay toggles read from PreferenceStore in onCreate and written back on each click. In
     * compact mode the diagram is always given false, but these flags keep the user's choice for
     * when the full layout returns.
     */
    private boolean boardDealSelected = false, spreadSelected = false;

    //輪詢狀態
    private boolean pollingActive = false;
    /**
     * Gate for the poll loop: set by pushes, STOCK_PUSH and onItemUpdated, and cleared when a poll
     * round starts. Without a new update, a tick only reschedules itself.
     */
    private boolean dataUpdated = false;

    //請求 Core 狀態
    private boolean isRequesting = false, isRequestingSecond = false;
    /**
     * Set in onPause and cleared in onResume; it stops poll queries while the loop keeps ticking.
     */
    private boolean paused = false;
    /**
     * -999 means no request is outstanding. send results below zero are treated as failures and
     * shown through AlertHelper.getErrorMessage. Responses compare their serialNumber against
     * these ids to decide whether they still apply.
     */
    private int requestId = -999, secondRequestId = -999, pendingRequestId = -999;

    /**
     * oddLotView comes from arguments or the saved state, and when it is true onResume reports to
     * the parent with request code 105.
     */
    private boolean drawClassical = false, volumeTypeOut, oddLotView=true;
    /**
     * windowMode 2 selects the compact layout everywhere in this class. contentWidth is computed
     * in onCreateView.
     */
    private int windowMode, contentWidth;
    /**
     * Chosen in changeStockItem from market and stock type and updated from the diagram on single
     * click; the diagram itself is reset to PRICE_HIGH_LOW on each item change.
     */
    private DiagramNC.PriceType priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
    private QueryCallback telegramListener;

    /**
     * WINDOW_CHANGE sets windowMode before posting, because MSG_WINDOW_CHANGE reads the field rather than
     * msg.arg2.
     */
    private StockChangeListener windowObserver = new StockChangeListener() {
        // The STOCK_PUSH branch replaces stkItem with a fresh copy of the shared parcel instead of
        // merging into it, then sets dataUpdated so the next poll tick queries again. WINDOW_TOUCH
        // passes args through to MSG_TOUCH unchanged.
        @Override
        public void onNotification(EnumSet.ObserverType type, Bundle sender, Bundle args) {
            if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
                Message msg = new Message();
                msg.what = MSG_WINDOW_CHANGE;
                msg.arg1 = sender.getInt("BEFORE_STATUS");
                msg.arg2 = sender.getInt("AFTER_STATUS");
                windowMode = msg.arg2;
                messageHandler.sendMessage(msg);
            } else if (type == EnumSet.ObserverType.STOCK_PUSH) {
                stkItem = new STKItem();
                ByteUtil.copy(stkItem, (STKItem) ObserverHub.settingsStore.getParcelable(
                        BundleKeys.STOCK_ITEM));
                dataUpdated = true;
            } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
                Message msg = new Message();
                msg.what = MSG_TOUCH;
                msg.setData(args);
                messageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * One poll tick (what 0). It queries only when polling is on, no query is in flight, new data
     * has arrived and the fragment is not paused. isRequesting is raised before sending so
     * overlapping ticks are skipped, and dataUpdated is cleared so each update triggers at most
     * one query. The tick reschedules itself at the end while polling is on and the view exists.
     */
    private Handler pollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (pollingActive && !isRequesting && dataUpdated && !paused) {
                isRequesting = true;
                dataUpdated = false;
                final RequestBuilder telegram = RequestBuilder.getInstance();
                boolean confirmPackage = true;
                String telegramStr;
                // With no series yet, the query uses empty range, marker, count and start
                // arguments, so the server returns the full series and the reply becomes
                // MSG_DATA_REPLACE.
                if (ncData == null) {
                    telegramStr = telegram.getRtDiagramQuery(confirmPackage, stkItem.code + ".OD", stkItem.marketType, "", "", "", "");
                } else {
                    // The incremental query sends all time ranges joined in order, plus the saved
                    // marker and count. For the start it passes the last index itself, while
                    // requestNcData and MSG_QUERY_SECOND pass the last index plus one. A series
                    // with no ranges or no indexes is dropped so the query starts over.
                    if (ncData.timeRanges.size() > 0 && ncData.indexes.size() > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < ncData.timeRanges.size(); i++) {
                            builder.append(ncData.timeRanges.get(i));
                        }
                        telegramStr = telegram.getRtDiagramQuery(confirmPackage, stkItem.code + ".OD", stkItem.marketType, String.valueOf(builder), ncData.queryMarker, String.valueOf(ncData.queryCount), String.valueOf(ncData.indexes.get(ncData.indexes.size() - 1)));
                    } else {
                        ncData = null;
                        telegramStr = telegram.getRtDiagramQuery(confirmPackage, stkItem.code + ".OD", stkItem.marketType, "", "", "", "");
                    }
                }
                // An empty query string sends nothing; only the in-flight flag is released.
                if (!telegramStr.equals("")) {
                    final PublishTelegram publisher = PublishTelegram.getInstance();
                    // Queries go to the server label of the ".OD" code, and the returned id is
                    // stored so the callback can recognise its own reply.
                    requestId = publisher.send(publisher.getServerLabel(stkItem.code + ".OD", true), telegramStr, new QueryCallback() {
                        @Override
                        public void onResponse(QueryResult result) {
                            isRequesting = false;
                            if (result.status == 0 && result.errorCode == 0) {
                                // isRequesting is cleared before this check, so even a reply that
                                // no longer matches (after changeStockItem or reset changed
                                // requestId) frees the next tick to query.
                                if (result.serialNumber != requestId) return;
                                String response = result.content;
                                byte[] bytes = ConfigLoader.unpack(response);
                                try {
                                    // Only the first parsed series is used. Any exception from
                                    // unpacking or parsing is swallowed, and the chart keeps its
                                    // current data.
                                    NCData data = ParserTelegram.parseNcData(stkItem, bytes).get(0);
                                    if (data.indexes != null) {
                                        Message msg = new Message();
                                        // An empty index list replaces the series. Otherwise the
                                        // reply replaces the series when none is held and is
                                        // appended to it when one is. For example, ncData null
                                        // gives REPLACE, and ncData held with three new indexes
                                        // gives APPEND.
                                        if (data.indexes.size() == 0) {
                                            msg.what = MSG_DATA_REPLACE;
                                        } else {
                                            msg.what = (ncData == null) ? MSG_DATA_REPLACE : MSG_DATA_APPEND;
                                        }
                                        msg.obj = data;
                                        messageHandler.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        @Override
                        public void onClosed() {
                            isRequesting = false;
                        }
                    });

                    // A negative id means the send failed. The flag is released and the progress
                    // indicator is hidden the same way the callbacks do it.
                    if(requestId <0){
                        isRequesting = false;
                        ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, requestId));
                        if (isEmbedded) {
                            messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        } else {
                            host.dismissProgress();
                        }
                    }
                } else isRequesting = false;

                // Posted in every round that passed the gate, whether or not the first query was
                // sent, so the second series is refreshed alongside it.
                messageHandler.sendEmptyMessage(MSG_QUERY_SECOND);
            }
            // getView() returns null after the view is destroyed, which ends the loop even if
            // pollingActive is still true.
            if (pollingActive && getView() != null) {
                pollHandler.sendEmptyMessageDelayed(0, 5000L);
            }
            return true;
        }
    });

    /**
     * Created while the fragment is constructed, so it dispatches on that thread's Looper. Network
     * callbacks post here instead of touching views directly, which keeps all view and series
     * changes on one thread.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean confirmPackage;
            switch (msg.what) {
                // Compact mode hides the title, shows the small layout, turns off price labels and
                // both overlays, and clears and reloads the chart. The full layout restores price
                // labels and applies the saved toggles. Both paths finish by refreshing the quote
                // views.
                case MSG_WINDOW_CHANGE:
                    titleView.setVisibility((windowMode == 2) ? View.GONE : View.VISIBLE);
                    smallOddContentLayout.setVisibility((windowMode == 2) ? View.VISIBLE : View.GONE);
                    if (windowMode == 2) {
                        diagram.setNCData(null);
                        refreshNcData();
                        diagram.setShowPrice(false);
                    } else {
                        diagram.setShowPrice(true);
                    }

                    diagram.setOddViewType((windowMode == 2) ? DiagramNC.OddViewType.ODD_SMALL : DiagramNC.OddViewType.ODD_FULL);
                    diagram.setIsShowOddViewMainDeal((windowMode == 2) ? false : boardDealSelected);
                    diagram.setShowSpread((windowMode == 2) ? false : spreadSelected);
                    diagram.invalidate();
                    messageHandler.sendEmptyMessage(MSG_REFRESH_QUOTE);
                    return true;

                // Saves the position into the shared stock bundle, reloads the quote in landscape,
                // drops both series and reloads the chart. The title comes from the current
                // stkItem, so stkItem must already hold the new item.
                case MSG_ITEM_SWITCH://商品切換
                    AlertHelper.getLastStockBundle().putInt(BundleKeys.ITEM_POSITION, itemPosition);
                    reloadIfLandscape();
                    ncData = null;
                    ncDataSecond = null;
                    host.setTitleText(AppConfig.getItemTitle(stkItem));
                    diagram.setIsDrawClassical(drawClassical);
                    diagram.setItem(stkItem);
                    diagram.setNCData(null);
                    diagram.invalidate();
                    refreshNcData();
                    return true;

                // The parsed series becomes ncData. Volume unit and unit text are derived from the
                // item's marketType and the series' volumeUnitType, so stkItem must match the
                // series when this runs.
                case MSG_DATA_REPLACE:
                    ncData = (NCData) msg.obj;
                    diagram.setIsDrawClassical(drawClassical);
                    diagram.setItem(stkItem);
                    diagram.setVolumeUnit(PriceFormatUtil.getVolumeUnit(stkItem.marketType, ncData.volumeUnitType));
                    diagram.setVolumeUnitText(PriceFormatUtil.getVolumeUnitText(activity, stkItem.marketType, ncData.volumeUnitType));
                    diagram.setNCData(ncData);
                    diagram.invalidate();
                    host.dismissProgress();
                    return true;

                // A chunk is appended only when a base series exists; a chunk that arrives after
                // ncData was cleared is dropped.
                case MSG_DATA_APPEND:
                    if (ncData != null) {
                        if (msg.obj != null) {
                            ncData.append((NCData) msg.obj);
                            diagram.setNCData(ncData);
                        }
                    }
                    return true;

                // When isNewStockDetail is set, no overlay is shown.
                case MSG_SHOW_PROGRESS:
                    if (!isNewStockDetail)
                        progressLayout.setVisibility(View.VISIBLE);
                    return true;

                case MSG_HIDE_PROGRESS:
                    progressLayout.setVisibility(View.INVISIBLE);
                    return true;

                // Only when the page argument differs from the frame height: the root view is
                // hidden while the touch state string equals the down value and shown for any
                // other value.
                case MSG_TOUCH:
                    if (fragmentArgs.getInt("PAGE ") != AlertHelper.getFrameHeight(fragmentArgs)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;

                // Empties the chart without touching ncData, so a later append still builds on the
                // held series.
                case MSG_CLEAR_CHART:
                    diagram.setNCData(null);
                    diagram.invalidate();
                    return true;

                // Posted 300 ms after back is pressed in landscape. It hides the root view, then
                // requests portrait orientation.
                case MSG_RETURN_PORTRAIT:
                    rootView.setVisibility(View.INVISIBLE);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return true;

                // The null check matters because onItemUpdated can post this before onCreateView
                // has assigned diagram.
                case MSG_REDRAW:
                    if (diagram != null) {
                        diagram.invalidate();
                    }
                    return true;

                // Unlike MSG_CLEAR_CHART, this also calls refreshNcData, which queries again when
                // the item has no error and a low price.
                case MSG_CLEAR_AND_RELOAD:
                    diagram.setNCData(null);
                    refreshNcData();
                    diagram.invalidate();
                    return true;

                // Hands the current stkItem to every quote view that exists. The null checks cover
                // messages that arrive before onCreateView has run.
                case MSG_REFRESH_QUOTE://即時資料通知
                    if (oddDealContent != null) {
                        oddDealContent.setSTKItem(stkItem);
                        oddDealContent.invalidate();
                    }
                    if (boardDealContent != null) {
                        boardDealContent.setSTKItem(stkItem);
                        boardDealContent.invalidate();
                    }
                    if (spreadContent != null) {
                        spreadContent.setSTKItem(stkItem);
                        spreadContent.invalidate();
                    }

                    if (smallOddDeal != null) {
                        smallOddDeal.setSTKItem(stkItem);
                        smallOddDeal.invalidate();
                    }

                    if (smallUpDown != null) {
                        smallUpDown.setSTKItem(stkItem);
                        smallUpDown.invalidate();
                    }

                    if (smallRange != null) {
                        smallRange.setSTKItem(stkItem);
                        smallRange.invalidate();
                    }

                    updateUpDownImage();

                    // The time text is built from the odd-lot hour, minute and second, with "--"
                    // for each missing part. For example, hour "13", minute null and second "05"
                    // give "13:--:05". Any exception falls back to "--:--:--".
                    if (windowMode == 2) {
                        try {
                            smallTimeText.setText(String.format("%s:%s:%s", (stkItem.oddHour == null) ? "--" : stkItem.oddHour, (stkItem.oddMinute == null) ? "--" : stkItem.oddMinute, (stkItem.oddSecond == null) ? "--" : stkItem.oddSecond));
                        } catch (Exception e) {
                            smallTimeText.setText("--:--:--");
                        }
                    }
                    return true;

                // Queries the second series for the plain code, without ".OD". A held series
                // resumes from its last index plus one: if the last index is 42, the start
                // argument is "43". isRequestingSecond is raised here and cleared by both
                // callbacks.
                case MSG_QUERY_SECOND://即時資料查詢
                    isRequestingSecond = true;
                    final RequestBuilder telegram = RequestBuilder.getInstance();
                    String telegramStr;
                    if (ncDataSecond != null && !ncDataSecond.indexes.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < ncDataSecond.timeRanges.size(); i++) {
                            builder.append(ncDataSecond.timeRanges.get(i));
                        }
                        confirmPackage = true;
                        telegramStr = telegram.getRtDiagramQuery(confirmPackage, stkItem.code, stkItem.marketType, String.valueOf(builder), ncDataSecond.queryMarker, String.valueOf(ncDataSecond.queryCount), String.valueOf(ncDataSecond.indexes.get(ncDataSecond.indexes.size() - 1) + 1));
                    } else {
                        confirmPackage = true;
                        telegramStr = telegram.getRtDiagramQuery(confirmPackage, stkItem.code, stkItem.marketType, "", "", "", "");
                    }
                    final PublishTelegram publisher = PublishTelegram.getInstance();
                    // confirmPackage is true on both branches above, so the label is always taken
                    // with true.
                    secondRequestId = publisher.send(publisher.getServerLabel(stkItem.code, confirmPackage), telegramStr, new QueryCallback() {
                        @Override
                        public void onResponse(QueryResult result){
                            String response;

                            isRequestingSecond = false;

                            // Here the serial check comes before the status check, so a stale
                            // reply is ignored entirely and shows no error toast.
                            if (result.serialNumber != secondRequestId) return;

                            if (result.status == 0 &&
                                    result.errorCode == 0) {
                                response = result.content;
                                byte[] bytes = ConfigLoader.unpack(response);
                                try {
                                    NCData data = ParserTelegram.parseNcData(stkItem, bytes).get(0);
                                    // A reply for a different code discards ncDataSecond, so the
                                    // next round queries from the start.
                                    if (stkItem.code.equals(
                                            data.code)) {
                                        Message msg = new Message();
                                        msg.what = (ncDataSecond == null) ? MSG_SECOND_REPLACE : MSG_SECOND_APPEND;
                                        msg.obj = data;
                                        messageHandler.sendMessage(msg);
                                    } else {
                                        ncDataSecond = null;
                                    }
                                } catch (Exception ex) {
                                    // On a parse failure the held series is re-posted as a
                                    // replace, so the chart redraws with what it already has.
                                    if (ncDataSecond != null) {
                                        Message msg = new Message();
                                        msg.what = MSG_SECOND_REPLACE;
                                        msg.obj = ncDataSecond;
                                        messageHandler.sendMessage(msg);
                                    }
                                }
                            } else {
                                ToastUtil.show(activity, result.message);
                            }
                        }

                        // A closed connection shows the timeout text and hides progress, but does
                        // not retry.
                        @Override
                        public void onClosed() {
                            isRequestingSecond = false;
                            ToastUtil.show(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            if (isEmbedded) {
                                messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                            } else {
                                host.dismissProgress();
                            }

                        }
                    });

                    // A failed send is reported the same way as in the poll loop, but
                    // isRequestingSecond is not cleared on this path.
                    if (secondRequestId < 0) {
                        ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, secondRequestId));
                        if (isEmbedded) {
                            messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        } else {
                            host.dismissProgress();
                        }
                    }

                    return true;

                // Sets the second series on the diagram through setNCData2, kept apart from the
                // ".OD" series.
                case MSG_SECOND_REPLACE:
                    ncDataSecond = (NCData) msg.obj;
                    diagram.setNCData2(ncDataSecond);
                    diagram.invalidate();
                    return true;

                // Appends are dropped when no base second series is held.
                case MSG_SECOND_APPEND:
                    if (ncDataSecond != null) {
                        if (msg.obj != null) {
                            ncDataSecond.append((NCData) msg.obj);
                            diagram.setNCData2(ncDataSecond);
                        }
                    }
                    return true;

                default:
                    break;

            }
            return false;
        }
    });

    @Override
    protected void onRequestResult(TelegramEvent telegramEvent) {
        // A count of zero with a label matching the current item's server label reloads the quote.
        // Any other count hides progress. When itemList is present, the item at itemPosition is
        // used for the label rather than stkItem.
        if (telegramEvent.count == 0) {
            final STKItem oldItemSingle =  (itemList != null) ? itemList.get(itemPosition) : stkItem;
            PublishTelegram telegram = PublishTelegram.getInstance();
            if(telegramEvent.label.equals(telegram.getServerLabel(oldItemSingle.code, true))){
                loadRtData();
            }
        } else {
            messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Builds and configures every view from stkItem, windowMode and the two toggles, so those must
     * be set before this runs. Embedded instances re-read the item here as well as in onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        int titleTextSize;

        // stkItem is replaced before the copy. If reading the shared bundle fails, the exception
        // is printed and stkItem stays the empty new item.
        if (embedded) {
            try {
                stkItem = new STKItem();
                Bundle stockBundle = AlertHelper.getLastStockBundle();
                StockItemUtil.copy(stkItem, (STKItem) stockBundle.getParcelable(BundleKeys.STOCK_ITEM));
                itemPosition = stockBundle.getInt(BundleKeys.ITEM_POSITION);
                itemList = (ArrayList<STKItem>) stockBundle.getParcelableArrayList(BundleKeys.ITEM_LIST).clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Non-embedded instances mark themselves standalone and call super.onCreateView a second
        // time after setting that flag.
        if (!embedded) {
            standalone = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        // windowMode is read from the shared settings before any view is configured, because the
        // visibilities below depend on it.
        if (embedded && AppConfig.layoutType == 2) {
            windowMode = ObserverHub.settingsStore.getInt(BundleKeys.WINDOW_STATUS);
            ObserverHub.observerBus.addObserver(windowObserver, EnumSet.ObserverType.WINDOW_CHANGE);
            if (!embedded) {
                ObserverHub.observerBus.addObserver(windowObserver, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }

        // In the new detail page, the detail window status overrides the value read above.
        if (newStockDetail) {
            windowMode = ObserverHub.settingsStore.getInt(BundleKeys.DETAIL_WINDOW_STATUS);
        }

        rootView = inflater.inflate(LayoutIds.fragment_odd_lot_rt_diagram, container, false);

        if (LanguageManager.isLanguageLabelEnabled(activity)) {
            // Apply language label.
            ConfigLoader.tagView((embedded) ? diagramTag + "Child" : diagramTag, rootView);
        }

        // find view
        progressLayout = rootView.findViewWithTag("ProgressBar");
        notSupportLayout = rootView.findViewWithTag("ViewNotSupport");

        titleView = rootView.findViewById(IdRes.view_show_mode_title);
        titleView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)ViewUtil.dpToPx(activity, 32)));

        // The title and the small content layout have opposite visibility: compact mode shows only
        // the small layout.
        titleView.setVisibility((windowMode == 2) ? View.GONE : View.VISIBLE);

        //set view appearance
        ((TextView) notSupportLayout.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        smallOddContentLayout = rootView.findViewById(IdRes.small_odd_content_layout);
        smallOddContentLayout.setVisibility((windowMode == 2) ? View.VISIBLE : View.GONE);

        // Odd-lot chart setup: high/low price type, inbound volume, and the odd view flags on. The
        // overlay flags are forced off in compact mode, as in MSG_WINDOW_CHANGE.
        diagram = (DiagramNC) rootView.findViewById(IdRes.diagram_nc);
        diagram.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
        diagram.setVolumeType(DiagramNC.VolumeType.VOLUME_IN);
        diagram.setOddViewType((windowMode == 2) ? DiagramNC.OddViewType.ODD_SMALL : DiagramNC.OddViewType.ODD_FULL);
        diagram.setIsShowOddViewMainDeal((windowMode == 2) ? false : boardDealSelected);
        diagram.setShowSpread((windowMode == 2) ? false : spreadSelected);
        diagram.setShowMaxMin(true);
        diagram.setIsNormalDiagramNC(false);
        diagram.setIsOddView(true);
        diagram.setContentDescription("RTDiagramChart");
        diagram.setLineWidth(ViewUtil.dpToPx(activity, 1));
        if (stkItem != null) {
            diagram.setIsDrawClassical(drawClassical);
            diagram.setItem(stkItem);
        }

        // A restored series is attached only when its code equals the item's ".OD" code.
        if (ncData != null && stkItem != null) {
            if ((stkItem.code + ".OD").equals(ncData.code)) {
                diagram.setNCData(ncData);
            }
        }

        diagram.setTextSize(ViewUtil.dpToPx(activity, 12));
        diagram.setEmptyTextSize(ViewUtil.dpToPx(activity, 16));

        // Double click closes the window, a move forwards the scroll state to the container, and
        // single click copies the diagram's price type back into priceType. These listeners are
        // attached only when embedded and either layoutType is non-zero or this is the new detail
        // page.
        if (embedded) {
            if (AppConfig.layoutType != 0 || newStockDetail) {
                diagram.setOnDoubleClick(new DiagramNC.OnDoubleClickListener() {
                    @Override
                    public void onDoubleClick() {
                        closeWindow();
                    }
                });
                diagram.setOnViewMove(new DiagramNC.OnViewMoveListener() {
                    @Override
                    public void onViewMove(boolean isScroll) {
                        notifyScrollEnabled(isScroll);
                    }
                });
                diagram.setOnSingleClick(new DiagramNC.OnSingleClickListener() {
                    @Override
                    public void onSingleClick() {
                        priceType = diagram.getPriceType();
                    }
                });
            }
        }

        if((windowMode == 2)){//小圖
            diagram.setShowPrice(false);
        }else{
            diagram.setShowPrice(true);
        }

        // With this condition the global-layout measuring branch does not run, and the width is
        // always computed in the else branch.
        if (embedded && !embedded) {
            if (contentWidth == 0) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        contentWidth = rootView.getWidth();
                        messageHandler.sendEmptyMessage(MSG_WIDTH_MEASURED);
                    }
                });
            }
        } else {
            // Width rule: full width in portrait uses the whole screen width. Landscape, or any
            // non-full-width case, uses half the screen plus 31 dp. For example, a 1080 px wide
            // screen gives 540 plus the pixel value of 31 dp.
            if(isFullWidth()){
                if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    contentWidth = (int)ViewUtil.getScreenWidth(activity);
                    contentWidth = contentWidth/2+ (int)ViewUtil.dpToPx(activity, 31);
                }else {
                    contentWidth = (int)ViewUtil.getScreenWidth(activity);
                }
            }else{
                contentWidth = (int)ViewUtil.getScreenWidth(activity);
                contentWidth = contentWidth/2+ (int)ViewUtil.dpToPx(activity, 31);
            }
        }

        // Clears any series attached above, so the chart starts empty until the next replace
        // message.
        diagram.setNCData(null);

        //小視窗上層 Item
        smallBeforeMatchIcon = (ImageView) rootView.findViewById(IdRes.small_before_match_icon);
        smallBeforeMatchIcon.getLayoutParams().width = ViewUtil.dpToPxInt(activity, 14);
        smallBeforeMatchIcon.getLayoutParams().height = ViewUtil.dpToPxInt(activity, 36);
        smallBeforeMatchIcon.setImageResource(DrawableIds.pretag_01);
        // statusFlags is parsed as a long and bit 0x100 alone sets the icon's visibility. For
        // example, "256" gives 256 & 256 = 256, so the icon is visible; "255" gives 0, so it is
        // invisible. A non-numeric value would throw NumberFormatException here.
        if(stkItem!=null && stkItem.statusFlags!=null && (Long.valueOf(stkItem.statusFlags) & 0x100L) >0){
            smallBeforeMatchIcon.setVisibility(View.VISIBLE);
        }else{
            smallBeforeMatchIcon.setVisibility(View.INVISIBLE);
        }
        
        // The up/down arrow is sized and then set right away from stkItem; updateUpDownImage does
        // nothing outside compact mode.
        smallUpDownImage = (UpDownImage) rootView.findViewById(IdRes.small_img_updn);
        smallUpDownImage.getLayoutParams().width = ViewUtil.dpToPxInt(activity, 14);
        smallUpDownImage.getLayoutParams().height = ViewUtil.dpToPxInt(activity, 14);
        updateUpDownImage();

        //小視窗中層 Item
        smallOddDeal = (DratetoTextView) rootView.findViewById(IdRes.small_odd_deal);
        smallOddDeal.setGravity(Gravity.CENTER);
        smallOddDeal.setTextSize(ViewUtil.dpToPx(activity, 24));
        smallOddDeal.setStkItemKey("ODD_INTRA_DEAL");
        smallOddDeal.setSTKItem(stkItem);
        // With an odd-lot deal price present, a click opens the order function with code 17 and
        // that price. Embedded instances outside layoutType 0 also report to the parent with
        // request code 200 and a FUNCTION_CODE extra; failures there are only printed.
        smallOddDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stkItem!=null && stkItem.oddDealPrice!=null) {
                    MenuFunctionHost menuHost = ActionHub.orders;
                    menuHost.openFunction(activity, stkItem, 17, stkItem.oddDealPrice);
                    if(isEmbedded && AppConfig.layoutType != 0){
                        Bundle b = new Bundle();
                        b.putString("FUNCTION_CODE", "OddLot");
                        try {
                            getParentFragment().onActivityResult(200, 0, new Intent().putExtras(b));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        smallUpDown = (DratetoTextView) rootView.findViewById(IdRes.small_up_dn);
        smallUpDown.setTextSize(ViewUtil.dpToPx(activity, 14));
        smallUpDown.setStkItemKey("ODD_INTRA_UPDN_PRICE_LAND");
        smallUpDown.setGravity(Gravity.CENTER);
        smallUpDown.setSTKItem(stkItem);

        smallRange = (DratetoTextView) rootView.findViewById(IdRes.small_range);
        smallRange.setTextSize(ViewUtil.dpToPx(activity, 14));
        smallRange.setStkItemKey("ODD_INTRA_RANGE");
        smallRange.setGravity(Gravity.CENTER);
        smallRange.setSTKItem(stkItem);

        //小視窗下層 Item
        smallTimeText = (TextView) rootView.findViewById(IdRes.small_time);
        smallTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 9));
        smallTimeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        smallTimeText.setTextColor(-65794);
        // The same time formatting as MSG_REFRESH_QUOTE. The catch also covers a null stkItem,
        // which would throw on the field access.
        try {
            smallTimeText.setText(String.format("%s:%s:%s", (stkItem.oddHour == null) ? "--" : stkItem.oddHour, (stkItem.oddMinute == null) ? "--" : stkItem.oddMinute, (stkItem.oddSecond == null) ? "--" : stkItem.oddSecond));
        } catch (Exception e) {
            smallTimeText.setText("--:--:--");
        }

        /****************************************************************************************/

        titleTextSize = ViewUtil.dpToPxInt(activity, 10);

        //左側零股成交價
        beforeMatchIcon = (ImageView) rootView.findViewById(IdRes.before_match_icon);
        beforeMatchIcon.getLayoutParams().width = ViewUtil.dpToPxInt(activity, 13);
        beforeMatchIcon.setImageResource(DrawableIds.pretag_01);
        if(stkItem!=null && stkItem.statusFlags!=null && (Long.valueOf(stkItem.statusFlags) & 0x100L) >0){
            beforeMatchIcon.setVisibility(View.VISIBLE);
        }else{
            beforeMatchIcon.setVisibility(View.INVISIBLE);
        }

        oddDealTitle = (TextView) rootView.findViewById(IdRes.odd_deal_title);
        oddDealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        oddDealTitle.setTextColor(-3222570);
        oddDealTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        oddDealTitle.setText("\u96f6\u80a1\u6210\u4ea4\u50f9");
        Drawable lineDrawableA;
        // The odd-deal line icon uses one drawable when both overlays are off and another when
        // either is on. Both click handlers below repeat this choice, so the three places must
        // stay in step.
        if(!boardDealSelected && !spreadSelected){
            lineDrawableA = getResources().getDrawable(DrawableIds.bk_icon_linech_greentored);
        }else{
            lineDrawableA = getResources().getDrawable(DrawableIds.bk_icon_linech_greywh);
        }
        int icSize = ViewUtil.dpToPxInt(activity, 14);
        lineDrawableA.setBounds(0, 0, icSize, icSize);
        oddDealTitle.setCompoundDrawables(lineDrawableA, null, null, null);

        oddDealContent = (DratetoTextView) rootView.findViewById(IdRes.odd_deal_content);
        oddDealContent.setGravity(Gravity.CENTER);
        oddDealContent.setTextSize(ViewUtil.dpToPx(activity, 12));
        oddDealContent.setStkItemKey("ODD_INTRA_DEAL");
        oddDealContent.setSTKItem(stkItem);

        //整股成交價
        boardDealBtnLayout = (RelativeLayout) rootView.findViewById(IdRes.board_deal_btn_layout);

        boardDealSelectIcon = (ImageView) rootView.findViewById(IdRes.board_deal_select_icon);
        boardDealSelectIcon.getLayoutParams().width = ViewUtil.dpToPxInt(activity, 14);
        boardDealSelectIcon.getLayoutParams().height = ViewUtil.dpToPxInt(activity, 14);

        boardDealTitle = (TextView) rootView.findViewById(IdRes.board_deal_title);
        boardDealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        boardDealTitle.setTextColor((boardDealSelected) ?  -1658544 : 2145757519);
        boardDealTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        boardDealTitle.setText("\u6574\u80a1\u6210\u4ea4\u50f9");
        Drawable lineDrawableB = getResources().getDrawable(DrawableIds.bk_icon_linech_lightorangeorange);
        lineDrawableB.setBounds(0, 0, icSize, icSize);
        boardDealTitle.setCompoundDrawables(lineDrawableB, null, null, null);

        boardDealContent = (DratetoTextView) rootView.findViewById(IdRes.board_deal_content);
        boardDealContent.setGravity(Gravity.CENTER);
        boardDealContent.setTextSize(ViewUtil.dpToPx(activity, 12));
        boardDealContent.setStkItemKey("DEAL");
        boardDealContent.setSTKItem(stkItem);

        // Background and check icon follow the saved toggle. The same pair is reapplied in the
        // click handler.
        boardDealBtnLayout.setBackgroundResource((boardDealSelected) ? DrawableIds.shape_frame_oddintra_big_title_select : DrawableIds.shape_frame_oddintra_big_title_n);
        boardDealSelectIcon.setImageResource((boardDealSelected) ? DrawableIds.bk_icon_round_check_20_n : DrawableIds.bk_icon_round_empty_20_n);

        boardDealBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first, so the icon choice, colour, saved preference and diagram
                // overlay below all use the new value. The diagram overlay stays off in compact
                // mode whatever the flag holds.
                boardDealSelected = !boardDealSelected;

                Drawable lineDrawableA;
                if(!boardDealSelected && !spreadSelected){
                    lineDrawableA = getResources().getDrawable(DrawableIds.bk_icon_linech_greentored);
                }else{
                    lineDrawableA = getResources().getDrawable(DrawableIds.bk_icon_linech_greywh);
                }
                int icSize = ViewUtil.dpToPxInt(activity, 14);
                lineDrawableA.setBounds(0, 0, icSize, icSize);
                oddDealTitle.setCompoundDrawables(lineDrawableA, null, null, null);
                boardDealTitle.setTextColor((boardDealSelected) ?  -1658544 : 2145757519);
                // Saved at once, so the choice survives into the next onCreate.
                userConfig.putBoolean(PrefKeys.ODD_SHOW_MAIN_DEAL, boardDealSelected);
                boardDealBtnLayout.setBackgroundResource((boardDealSelected) ? DrawableIds.shape_frame_oddintra_big_title_select : DrawableIds.shape_frame_oddintra_big_title_n);
                boardDealSelectIcon.setImageResource((boardDealSelected) ? DrawableIds.bk_icon_round_check_20_n : DrawableIds.bk_icon_round_empty_20_n);

                diagram.setIsShowOddViewMainDeal((windowMode == 2) ? false : boardDealSelected);
                diagram.invalidate();
            }
        });

        //價差
        spreadBtnLayout = (RelativeLayout) rootView.findViewById(IdRes.spread_btn_layout);

        spreadSelectIcon = (ImageView) rootView.findViewById(IdRes.spread_select_icon);
        spreadSelectIcon.getLayoutParams().width = ViewUtil.dpToPxInt(activity, 14);
        spreadSelectIcon.getLayoutParams().height = ViewUtil.dpToPxInt(activity, 14);

        spreadTitle = (TextView) rootView.findViewById(IdRes.spread_title);
        spreadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        spreadTitle.setTextColor((spreadSelected) ? -3222570 : 2144261078);
        spreadTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        spreadTitle.setText("\u50f9  \u5dee");
        Drawable lineDrawableC = getResources().getDrawable(DrawableIds.bk_icon_linech_amounts);
        lineDrawableC.setBounds(0, 0, icSize, icSize);
        spreadTitle.setCompoundDrawables(lineDrawableC, null, null, null);

        spreadContent = (DratetoTextView) rootView.findViewById(IdRes.spread_content);
        spreadContent.setGravity(Gravity.CENTER);
        spreadContent.setTextSize(ViewUtil.dpToPx(activity, 12));
        spreadContent.setStkItemKey("ODD_INTRA_SPREAD");
        spreadContent.setSTKItem(stkItem);

        spreadBtnLayout.setBackgroundResource((spreadSelected) ? DrawableIds.shape_frame_oddintra_big_title_select : DrawableIds.shape_frame_oddintra_big_title_n);
        spreadSelectIcon.setImageResource((spreadSelected) ? DrawableIds.bk_icon_round_check_20_n : DrawableIds.bk_icon_round_empty_20_n);

        spreadBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the board-deal toggle: flip, update the shared line icon, save under
                // ODD_SHOW_SPREAD, then update the diagram with the overlay forced off in compact
                // mode.
                spreadSelected = !spreadSelected;

                Drawable lineDrawableA;
                if(!boardDealSelected && !spreadSelected){
                    lineDrawableA = getResources().getDrawable(DrawableIds.bk_icon_linech_greentored);
                }else{
                    lineDrawableA = getResources().getDrawable(DrawableIds.bk_icon_linech_greywh);
                }
                int icSize = ViewUtil.dpToPxInt(activity, 14);
                lineDrawableA.setBounds(0, 0, icSize, icSize);
                oddDealTitle.setCompoundDrawables(lineDrawableA, null, null, null);
                spreadTitle.setTextColor((spreadSelected) ? -3222570 : 2144261078);
                userConfig.putBoolean(PrefKeys.ODD_SHOW_SPREAD, spreadSelected);
                spreadBtnLayout.setBackgroundResource((spreadSelected) ? DrawableIds.shape_frame_oddintra_big_title_select : DrawableIds.shape_frame_oddintra_big_title_n);
                spreadSelectIcon.setImageResource((spreadSelected) ? DrawableIds.bk_icon_round_check_20_n : DrawableIds.bk_icon_round_empty_20_n);

                diagram.setShowSpread((windowMode == 2) ? false : spreadSelected);
                diagram.invalidate();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In layoutType 0 with the new detail page and not in landscape, the title is hidden
        // unless this is the new detail page in non-compact mode, and the activity title bar is
        // hidden.
        if (AppConfig.layoutType == 0 && arguments.getBoolean("NewStockDetail")) {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (titleView != null) {
                    if (!(newStockDetail && windowMode != 2)) titleView.setVisibility(View.GONE);
                    else titleView.setVisibility(View.VISIBLE);
                }

                getTitleBar().hide();
            }
        }

        // A medium embedded window in layoutType 3 reports its function code to the parent with
        // request code 1.
        if (embedded && AppConfig.layoutType == 3 && arguments.getBoolean("Medium")) {
            Intent intent = new Intent();
            intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 107 closes the window through the same path as a double click.
        if (requestCode == 107) {
            closeWindow();
        }
    }

    /**
     * stkItem always starts as a new empty item. Its source then depends on the case: an embedded
     * instance uses the shared bundle, a first non-embedded launch uses the shared bundle or the
     * arguments, and a recreated non-embedded instance uses the strings written in
     * onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stkItem = new STKItem();

        if (embedded) {
            try {
                Bundle stockBundle = AlertHelper.getLastStockBundle();
                StockItemUtil.copy(stkItem, (STKItem) stockBundle.getParcelable(BundleKeys.STOCK_ITEM));
                itemPosition = stockBundle.getInt(BundleKeys.ITEM_POSITION);
                itemList = (ArrayList<STKItem>) stockBundle.getParcelableArrayList(BundleKeys.ITEM_LIST).clone();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An embedded instance restores the series from saved state only when those keys are
            // present.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("NcData"))
                    ncData = savedInstanceState.getParcelable("NcData");
                if (savedInstanceState.containsKey("NcData2"))
                    ncDataSecond = savedInstanceState.getParcelable("NcData2");
                oddLotView = savedInstanceState.getBoolean("IsOddLotView", false);

            } else {
                oddLotView = arguments.getBoolean("IsOddLotView", false);
            }
        } else {
            Bundle recBundle;
            if (savedInstanceState == null) {
                // Composite data is read from the shared bundle. Otherwise the item and the
                // IsClickName flag come straight from the arguments.
                if (arguments.getBoolean("IsCompositeData")) {
                    recBundle = AlertHelper.getLastStockBundle();
                    try {
                        StockItemUtil.copy(stkItem, (STKItem) recBundle.getParcelable(BundleKeys.STOCK_ITEM));
                        itemPosition = recBundle.getInt(BundleKeys.ITEM_POSITION);
                        itemList = (ArrayList<STKItem>) recBundle.getParcelableArrayList(BundleKeys.ITEM_LIST).clone();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    recBundle = arguments;
                    StockItemUtil.copy(stkItem, (STKItem) recBundle.getParcelable("stkItem"));
                    isClickName = recBundle.getBoolean("IsClickName");
                }
                oddLotView = arguments.getBoolean("IsOddLotView", false);
            } else {
                // These keys match onSaveInstanceState; stkItem is rebuilt from its serialized
                // string instead of copied.
                recBundle = savedInstanceState;
                stkItem = STKItem.parse(recBundle.getString("stkItemString"));
                itemPosition = recBundle.getInt("ItemPosition");
                itemList = STKItem.parseList(recBundle.getString("ItemSetString"));
                if (recBundle.containsKey("NcData"))
                    ncData = recBundle.getParcelable("NcData");
                if (recBundle.containsKey("NcData2"))
                    ncDataSecond = recBundle.getParcelable("NcData2");
                if (recBundle.containsKey("ChartData"))
                    chartData = recBundle.getParcelable("ChartData");
                oddLotView = recBundle.getBoolean("IsOddLotView", false);
            }
        }

        drawClassical = arguments.getBoolean("isDrawClassical");
        newStockDetail = arguments.getBoolean("NewStockDetail");
        // Preferences are loaded here, after the item, and the two toggles take their stored
        // values with false as the default.
        userConfig = new PreferenceStore(activity);
        userConfig.load();
        boardDealSelected = userConfig.getBoolean(PrefKeys.ODD_SHOW_MAIN_DEAL, false);
        spreadSelected = userConfig.getBoolean(PrefKeys.ODD_SHOW_SPREAD, false);
    }

    //重新取得 ncData，商品不支援時顯示提示
    @Override
    public void refreshNcData() {
        // Queries only when the item has no error and a low price. A null low price does nothing
        // at all. Any error, or a null item, shows the not-supported panel instead and stops push
        // updates for this fragment.
        if (stkItem != null && stkItem.error == null) {
            if (stkItem.lowPrice != null) {
                requestNcData();
            }
        } else {
            if (stkItem != null && stkItem.error != null) {
                ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(getMessageProperties(activity).getProperty("ERROR_ITEM") + "(%s)", getMessageProperties(activity).getProperty("RT_DIAGRAM")));
            } else {
                ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(getMessageProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"), getMessageProperties(activity).getProperty("RT_DIAGRAM")));
            }
            // Brought to the front so the panel covers the chart.
            notSupportLayout.bringToFront();
            notSupportLayout.setVisibility(View.VISIBLE);

            PushManager.getInstance().removePushListener(pushListener);
        }
    }

    /**
     * Unregisters the window observer and the push listener, then cancels every queued poll tick,
     * so the loop does not outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (embedded) {
            ObserverHub.observerBus.removeObserver(windowObserver, EnumSet.ObserverType.WINDOW_CHANGE);
            if (!embedded) {
                ObserverHub.observerBus.removeObserver(windowObserver, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }

        PushManager.getInstance().removePushListener(pushListener);
        telegramListener = null;

        if (pollHandler.hasMessages(0)) {
            pollHandler.removeMessages(0);
        }
        pollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, back is consumed and portrait is requested after a 300 ms delay through
        // MSG_RETURN_PORTRAIT; otherwise the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                messageHandler.sendEmptyMessageDelayed(MSG_RETURN_PORTRAIT, 300);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only gates poll queries; ticks keep being scheduled, and queries resume once onResume
        // clears the flag.
        paused = true;
        ConnectionManager.getInstance().setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-embedded instance reloads the quote on resume, but only when the socket for the
        // item's label is already connected; otherwise loading waits for onRequestResult.
        paused = false;

        if(!embedded){
            PublishTelegram telegram = PublishTelegram.getInstance();
            String label = telegram.getServerLabel(stkItem.code, true);

            if(PushManager.getInstance().isSocketConnected(label)) loadRtData();
        }
        
        ConnectionManager.getInstance().setActive(true);

        // Request code 105 is sent to the parent each time an odd-lot view resumes.
        if(oddLotView){
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Embedded instances save only the volume flag and the two flags at the end. Non-embedded
        // instances save the item, list and position as strings and any held series as parcels,
        // which is exactly what onCreate reads back.
        if (embedded) {
            outState.putBoolean("VolumeTypeOut", volumeTypeOut);
        } else {
            outState.putString("stkItemString", stkItem.serialize());
            outState.putString("ItemSetString", STKItem.serialize(itemList));
            outState.putInt("ItemPosition", itemPosition);
            if (ncData != null) {
                outState.putParcelable("NcData", ncData);
            }
            if (ncDataSecond != null) {
                outState.putParcelable("NcData2", ncDataSecond);
            }
            if (chartData != null) {
                outState.putParcelable("ChartData", chartData);
            }
        }
        outState.putBoolean("IsClickName", isClickName);
        outState.putBoolean("IsOddLotView", oddLotView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each visibility change resets the diagram's interaction state, when the view exists.
        if (diagram != null) diagram.resetState();
    }

    @Override
    public void changeStockItem(STKItem item) {
        try {
            // priceType is recomputed only when the code changes, the market type first becomes
            // known for an error-free item, or IsFirst is still set; IsFirst is cleared so this
            // runs once for that reason. Any exception, such as a null marketType or stockType,
            // falls back to high/low.
            if (stkItem != null) {
                if (stkItem.code == null || !stkItem.code.equals(item.code)
                        || (item.error == null && stkItem.marketType == null && item.marketType != null)
                        || arguments.getBoolean("IsFirst")) {
                    arguments.putBoolean("IsFirst", false);
                    if (StockTypeUtil.isSupportedItem(item)) {
                        // Markets "03", "04" and excluded stock types use high/low. "01" and "02"
                        // use up/down, as do "07" and "08" unless stockType is "ZZ", because &&
                        // binds tighter than ||. For example, "07" with "ZZ" falls through to
                        // high/low.
                        if (item.marketType.equals("03") || item.marketType.equals("04") || StockTypeUtil.isExcludedType(activity, item.stockType)) {
                            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        } else if (item.marketType.equals("01") || item.marketType.equals("02") || (item.marketType.equals("07") || item.marketType.equals("08")) && !item.stockType.equals("ZZ")) {
                            priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                        } else {
                            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        }
                    } else {
                        priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    }
                }
            }
        } catch (Exception e) {
            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
        }

        // A new copy is made instead of merging, so nothing from the previous item carries over.
        stkItem = new STKItem();
        StockItemUtil.copy(stkItem,item);

        // Setting the ids back to -999 makes replies to earlier requests fail the serial check.
        ncData = null;
        requestId = -999;
        ncDataSecond = null;
        secondRequestId = -999;
        chartData = null;

        if (diagram != null) {
            diagram.setIsDrawClassical(drawClassical);
            diagram.setItem(stkItem);
            // The diagram is reset to high/low here, independent of the priceType computed above.
            diagram.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
            diagram.setNCData(null);
            diagram.invalidate();
        }

        // Stops the poll loop and drops queued messages, including pending replaces and appends
        // for the old item. Polling restarts only when a requestNcData callback runs.
        pollingActive = false;
        dataUpdated = false;
        pollHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);

        // Quote views get the new item directly rather than through MSG_REFRESH_QUOTE, because the
        // handler's queue was just cleared.
        if(oddDealContent!=null){
            oddDealContent.setSTKItem(stkItem);
            oddDealContent.invalidate();
        }

        if(boardDealContent!=null){
            boardDealContent.setSTKItem(stkItem);
            boardDealContent.invalidate();
        }

        if(spreadContent!=null){
            spreadContent.setSTKItem(stkItem);
            spreadContent.invalidate();
        }

        if(smallOddDeal!=null){
            smallOddDeal.setSTKItem(stkItem);
            smallOddDeal.invalidate();
        }

        if(smallUpDown!=null){
            smallUpDown.setSTKItem(stkItem);
            smallUpDown.invalidate();
        }

        if(smallRange!=null){
            smallRange.setSTKItem(stkItem);
            smallRange.invalidate();
        }
        updateUpDownImage();
    }

    @Override
    public void reset() {
        // Same cleanup as changeStockItem, without replacing the item, updating quote views or
        // changing the price type. It also drops telegramListener and pendingRequestId.
        requestId = secondRequestId = pendingRequestId = -999 ;
        telegramListener = null;

        diagram.setIsDrawClassical(drawClassical);
        diagram.setItem(stkItem);

        ncData = null;
        ncDataSecond = null;
        chartData = null;
        diagram.setNCData(null);

        pollingActive = false;
        dataUpdated = false;
        pollHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);

        // diagram must already exist, because this method does not check for null.
        diagram.resetState();
    }

    private PushListener pushListener = new PushListener() {

        @Override
        public void onPushData(String businessName, String eventKey, byte[] strResult) {
            // Only the first parsed item is used. A push matches when its code is the plain code
            // or the ".OD" code, so both feeds merge into the same stkItem.
            STKItem item = ParserTelegram
                    .parse(ParserTelegram.ParserType.PUSH, strResult).items.get(0);

            if (item.code.equals(stkItem.code) ||
                    item.code.equals(stkItem.code+".OD")) {
                StockItemUtil.merge(stkItem, item);
                // The same 0x100 bit test as in onCreateView, applied to both icons after the
                // merge.
                if(stkItem!=null && stkItem.statusFlags!=null && (Long.valueOf(stkItem.statusFlags) & 0x100L) >0){
                    beforeMatchIcon.setVisibility(View.VISIBLE);
                    smallBeforeMatchIcon.setVisibility(View.VISIBLE);
                }else{
                    beforeMatchIcon.setVisibility(View.INVISIBLE);
                    smallBeforeMatchIcon.setVisibility(View.INVISIBLE);
                }
                // Nothing is redrawn here; the flag only makes the next poll tick query again.
                dataUpdated = true;
            }
        }

        @Override
        public void onPushMessage(String businessName, String eventKey) {

        }
    };

    @Override
    public void onItemUpdated(STKItem oldItem, STKItem newItem) {
        super.onItemUpdated(oldItem, newItem);
        // Merges the update into stkItem and refreshes both icons. If a series is held, its last
        // bucket is patched from the item; then the chart is redrawn, the quote views are
        // refreshed and the next poll tick is allowed to query.
        StockItemUtil.mergeUpdate(stkItem,newItem, Boolean.TRUE);

        if(stkItem!=null && stkItem.statusFlags!=null && (Long.valueOf(stkItem.statusFlags) & 0x100L) >0){
            beforeMatchIcon.setVisibility(View.VISIBLE);
            smallBeforeMatchIcon.setVisibility(View.VISIBLE);
        }else{
            beforeMatchIcon.setVisibility(View.INVISIBLE);
            smallBeforeMatchIcon.setVisibility(View.INVISIBLE);
        }

        // Patching is skipped when no series is held, because updateNcDataFromItem reads ncData
        // without checking it.
        if (ncData != null) updateNcDataFromItem(stkItem);
        diagram.setIsDrawClassical(drawClassical);
        diagram.setItem(stkItem);
        messageHandler.sendEmptyMessage(MSG_REDRAW);
        messageHandler.sendEmptyMessage(MSG_REFRESH_QUOTE);
        dataUpdated = true;
    }

    //重新讀指定商品
    private void reloadIfLandscape(){
        // Reloads the quote only when the activity has requested landscape.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            loadRtData();
        }
    }

    //關閉子視窗
    private void closeWindow(){
        // In layoutType 3 polling stops first, then the parent is told with 100 and the Area
        // argument for simple windows, or 101 otherwise. Other layouts broadcast a window-change
        // notification carrying FRAME, and send nothing when FRAME is absent.
        if (AppConfig.layoutType == 3) {
            if (pollHandler.hasMessages(0)) {
                pollHandler.removeMessages(0);
            }
            pollHandler.removeCallbacksAndMessages(null);
            if (arguments.getBoolean("Simple")) {
                getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
            } else {
                getParentFragment().onActivityResult(101, 0, null);
            }

        } else {
            String frame = arguments.getString("FRAME");
            if (frame != null) {
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }
        }
    }

    //更換左右兩邊翻頁功能
    private void notifyScrollEnabled(boolean isScroll){
        // Passes the chart's scroll state to whatever hosts it: the parent fragment in layoutType
        // 3 (request code 102 with Area, or 2 for medium windows), a view-pager broadcast in
        // layoutType 1 when pager scroll is enabled, and otherwise a broadcast tagged with FRAME
        // when one is set.
        if (AppConfig.layoutType == 3) {
            if (arguments.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("Area", arguments.getInt("Area"));
                intent.putExtra("ScrollStatus", isScroll);
                getParentFragment().onActivityResult(102, 0, intent);
            } else if (arguments.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("Scroll", isScroll);
                getParentFragment().onActivityResult(2, 0, intent);
            }
        } else if (AppConfig.layoutType == 1 && AppConfig.enableViewPagerScroll) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsScroll", isScroll);
            ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
        } else {
            String frame = arguments.getString("FRAME");
            if (frame != null) {
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                bundle.putBoolean("IsScroll", isScroll);
                ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
            }
        }
    }

    //查詢個股即時資料
    private void loadRtData(){
        // Sends a quote query for the ".OD" code on the plain code's server label. A good reply is
        // merged into stkItem; if the merged item has no error, the push listener is added once
        // and the chart is requested. A null stkItem does nothing.
        if (stkItem != null) {
            if (stkItem.error == null) {
                notSupportLayout.setVisibility(View.INVISIBLE);
                if (embedded) {
                    messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                } else {
                    loadingIndicator.showProgressDialog();
                }
                final PublishTelegram telegram = PublishTelegram.getInstance();
                requestId = telegram.send(
                        telegram.getServerLabel(stkItem.code, true),
                        ConfigManager.getInstance().getStockQuery(stkItem.code + ".OD"), new QueryCallback() {
                    @Override
                    public void onResponse(QueryResult result) {
                        // Progress is hidden before the status is checked, so it goes away even on
                        // failure.
                        if (isEmbedded) {
                            messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        } else {
                            host.dismissProgress();
                        }
                        if (result.status == 0 && result.errorCode == 0) {
                            byte[] bytes = ConfigLoader.unpack(result.content);
                            STKItem rtItem = ParserTelegram
                                    .parse(
                                            ParserTelegram.ParserType.QUERY, bytes).items.get(0);

                            // The merge can set stkItem.error, which blocks the subscription and
                            // the chart request below.
                            StockItemUtil.merge(stkItem, rtItem);

                            if (stkItem.error == null) {
                                // Only non-embedded instances subscribe to the plain code's feed
                                // themselves.
                                if (!isEmbedded) {
                                    PublishTelegram publisher = PublishTelegram.getInstance();
                                    publisher.subscribe(
                                            publisher.getServerLabel(stkItem.code, false),
                                            stkItem.code);
                                }

                                // Checked first so repeated reloads do not register the same
                                // listener twice.
                                if (!PushManager.getInstance().hasPushListener(pushListener)) {
                                    PushManager.getInstance().addPushListener(pushListener);
                                }

                                requestNcData();
                            }
                        } else {
                            ToastUtil.show(activity, result.message);
                        }
                    }
                    @Override
                    public void onClosed(){
                        ToastUtil.show(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        if(isEmbedded){
                            messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }else{
                            host.dismissProgress();
                        }
                    }
                });

                if(requestId <0){
                    ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, requestId));
                    if (embedded) {
                        messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    } else {
                        loadingIndicator.dismissProgressDialog();
                    }
                }
            } else {
                if (stkItem.error != null) {
                    ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(getMessageProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"), getMessageProperties(activity).getProperty("RT_DIAGRAM")));
                } else {
                    ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(getMessageProperties(activity).getProperty("ERROR_ITEM") + "(%s)", getMessageProperties(activity).getProperty("RT_DIAGRAM")));
                }
                // Brought to the front so the panel covers the chart.
                notSupportLayout.bringToFront();
                notSupportLayout.setVisibility(View.VISIBLE);
                PushManager.getInstance().removePushListener(pushListener);
            }
        }
    }

    /**
     * Sends the initial or incremental ".OD" series query and, on most outcomes, starts the
     * five-second poll loop. A reply that no longer matches, a code mismatch, a parse failure or a
     * closed connection all restart polling. A non-zero status or errorCode only shows a toast and
     * leaves polling as it was.
     */
    private void requestNcData() {

        if (embedded) {
            messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        } else {
            loadingIndicator.showProgressDialog();
        }

        // Raised before sending so a poll tick cannot send a second query meanwhile.
        isRequesting = true;
        String telegramStr;
        if (ncData == null || ncData.indexes.isEmpty()) {
            // Tick mode builds a tick query from the first eight characters of dateTime followed
            // by six zeros, whether or not a series is held.
            if (AppConfig.isTickQueryMode()) {
                telegramStr = ConfigManager.getInstance().getTickQuery(stkItem.code, "1", "N", stkItem.dateTime.substring(0, 8) + "000000", "0", true);
            } else {
                telegramStr = ConfigManager.getInstance().getRtDiagramQuery(true, stkItem.code + ".OD", stkItem.marketType, "", "", "", "");
            }
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ncData.timeRanges.size(); i++) {
                builder.append(ncData.timeRanges.get(i));
            }
            if (AppConfig.isTickQueryMode()) {
                telegramStr = ConfigManager.getInstance().getTickQuery(stkItem.code, "1", "N", stkItem.dateTime.substring(0, 8) + "000000", "0", true);
            } else {
                // An incremental query joins all time ranges and resumes after the last index. For
                // example, a last index of 120 sends a start of "121".
                telegramStr = ConfigManager.getInstance().getRtDiagramQuery(true, stkItem.code + ".OD", stkItem.marketType, String.valueOf(builder), ncData.queryMarker, String.valueOf(ncData.queryCount), String.valueOf(ncData.indexes.get(ncData.indexes.size() - 1) + 1));
            }
        }
        final PublishTelegram telegram = PublishTelegram.getInstance();
        requestId = telegram.send(telegram.getServerLabel(stkItem.code + ".OD",
                true), telegramStr, new QueryCallback() {
            @Override
            public void onResponse(QueryResult result) {
                String response;

                isRequesting = false;

                // A reply that no longer matches (after changeStockItem or reset) still hides
                // progress and restarts polling, but its data is ignored.
                if (result.serialNumber != requestId) {
                    if (isEmbedded) {
                        messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    } else {
                        host.dismissProgress();
                    }

                    pollHandler.removeCallbacksAndMessages(null);
                    pollingActive = true;
                    pollHandler.sendEmptyMessageDelayed(0, 5000L);
                    return;
                }

                if (isEmbedded) {
                    messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                } else {
                    host.dismissProgress();
                }

                if (result.status == 0 && result.errorCode == 0) {
                    response = result.content;

                    byte[] bytes = ConfigLoader.unpack(response);

                    try {
                        NCData data = ParserTelegram.parseNcData(stkItem, bytes).get(0);

                        // Only a reply whose code equals the ".OD" code is applied: it replaces
                        // the series when none is held and is appended otherwise.
                        if ((stkItem.code + ".OD").equals(data.code)) {
                            Message msg = new Message();
                            msg.what = (ncData == null) ? MSG_DATA_REPLACE : MSG_DATA_APPEND;
                            msg.obj = data;
                            messageHandler.sendMessage(msg);

                            if (AppConfig.layoutType == 3) {
                                if (pollHandler.hasMessages(0)) {
                                    pollHandler.removeMessages(0);
                                }
                                pollHandler.removeCallbacksAndMessages(null);
                            }

                            // All pending ticks are cleared before the new one is scheduled, so
                            // only one poll loop runs at a time.
                            pollHandler.removeCallbacksAndMessages(null);
                            pollingActive = true;
                            pollHandler.sendEmptyMessageDelayed(0, 5000L);
                        } else {
                            // A reply for another code discards the held series, so the next query
                            // starts from scratch.
                            ncData = null;
                            pollHandler.removeCallbacksAndMessages(null);
                            pollingActive = true;
                            pollHandler.sendEmptyMessageDelayed(0, 5000L);
                        }
                    } catch (Exception ex) {
                        // On a parse failure the held series is re-posted as a replace, which
                        // redraws it with its current data.
                        if (ncData != null) {
                            Message msg = new Message();
                            msg.what = MSG_DATA_REPLACE;
                            msg.obj = ncData;
                            messageHandler.sendMessage(msg);
                        }

                        pollHandler.removeCallbacksAndMessages(null);
                        pollingActive = true;
                        pollHandler.sendEmptyMessageDelayed(0, 5000L);
                    }

                    // After any well-formed reply, including a parse failure, the second series is
                    // queried as well.
                    messageHandler.sendEmptyMessage(MSG_QUERY_SECOND);
                } else {
                    ToastUtil.show(activity, result.message);
                }
            }
            @Override
            public void onClosed() {
                // A closed connection releases the flag, shows the timeout text and still restarts
                // polling.
                isRequesting = false;
                ToastUtil.show(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                if (isEmbedded) {
                    messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                } else {
                    host.dismissProgress();
                }

                pollHandler.removeCallbacksAndMessages(null);
                pollingActive = true;
                pollHandler.sendEmptyMessageDelayed(0, 5000L);
            }
        });

        // A failed send releases the flag and hides progress, and polling is not started.
        if(requestId <0){
            isRequesting = false;
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, requestId));
            if (embedded) {
                messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            } else {
                loadingIndicator.dismissProgressDialog();
            }
        }
    }

    /**
     * Patches the newest bucket of ncData from a quote update. The bucket number is minutes since
     * the first time range's start, plus one. For example, a range starting "0900" is 540 minutes
     * and an item time ending "093000" is 570 minutes; the difference is 30, so the bucket is 31.
     * The last bucket is overwritten only when the last index equals that number.
     */
    private void updateNcDataFromItem(STKItem item) {
        int timeDifference;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null, date2 = null;

        // dateTime is read as yyyyMMdd in its first eight characters. A parse failure leaves the
        // date null, which matters only on the cross-midnight path.
        try {
            date1 = simpleDateFormat.parse(item.dateTime.substring(0, 4) + "-" + item.dateTime.substring(4, 6) + "-" + item.dateTime.substring(6, 8));
            date2 = simpleDateFormat.parse(String.valueOf(ncData.year) + "-" + String.valueOf(ncData.month) + "-" + String.valueOf(ncData.day));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Hour and minute are taken from the last six characters of dateTime, read as HHmmss.
        int[] hourMin = new int[2];
        hourMin[0] = Integer.parseInt(item.dateTime.substring(item.dateTime.length() - 6, item.dateTime.length() - 4));
        hourMin[1] = Integer.parseInt(item.dateTime.substring(item.dateTime.length() - 4, item.dateTime.length() - 2));

        int[] nCHourMin = new int[2];
        nCHourMin[0] = Integer.parseInt(ncData.timeRanges.get(0).substring(0, 2));
        nCHourMin[1] = Integer.parseInt(ncData.timeRanges.get(0).substring(2, 4));

        // An item time earlier than the range start is treated as past midnight, which requires
        // the item date to be at least the series date. For example, start "2100" is 1260 minutes
        // and item "013000" is 90 minutes, giving 1440 - 1260 + 90 = 270, so bucket 271.
        if (hourMin[0] * 60 + hourMin[1] < nCHourMin[0] * 60 + nCHourMin[1]) {
            // 跨日時需確認商品日期不早於資料日期
            if (date1 == null || date2 == null || date1.compareTo(date2) < 0) {
                return;
            }
            timeDifference = 1440 - (nCHourMin[0] * 60 + nCHourMin[1]) + (hourMin[0] * 60 + hourMin[1]);
        } else {
            timeDifference = (hourMin[0] * 60 + hourMin[1]) - (nCHourMin[0] * 60 + nCHourMin[1]);
        }

        timeDifference++;

        // Checked after the time arithmetic, so an empty series is still never indexed.
        if (ncData.indexes.size() == 0) return;

        if (timeDifference == ncData.indexes.get(ncData.indexes.size() - 1)) {
            int dataPosition = ncData.indexes.size() - 1;
            if (item.dealPrice != null) {
                ncData.dealValues.set(ncData.indexes.size() - 1, Double.parseDouble(item.dealPrice));
                ncData.dealTexts.set(ncData.indexes.size() - 1, item.dealPrice);
            }
            // Volume is left unchanged for stock type "ZZ".
            if (!item.stockType.equals("ZZ")) {
                // Market "06" with a positive unit stores volume divided by unit. For example,
                // volume "5000" and unit "1000" store 5.0 with text "5.0". Other cases store the
                // raw volume, or 0 if it does not parse.
                if (item.unit != null && Integer.parseInt(item.unit) > 0 && item.marketType.equals("06")) {
                    float volume = (Float.parseFloat(item.volume) / Float.parseFloat(item.unit));
                    ncData.volumes.set(dataPosition, volume);
                    ncData.volumeTexts.set(dataPosition, BigDecimal.valueOf(volume).toPlainString());
                } else {
                    try {
                        ncData.volumes.set(dataPosition, Float.parseFloat(item.volume));
                        ncData.volumeTexts.set(dataPosition, item.volume);
                    } catch (Exception e) {
                        ncData.volumes.set(dataPosition, 0f);
                        ncData.volumeTexts.set(dataPosition, "0");
                    }
                }
            }
            if (item.openPrice != null) {
                ncData.openValues.set(ncData.indexes.size() - 1, Double.parseDouble(item.openPrice));
            }
            if (item.highPrice != null) {
                ncData.highValues.set(ncData.indexes.size() - 1, Double.parseDouble(item.highPrice));
            }
            if (item.lowPrice != null) {
                ncData.lowValues.set(ncData.indexes.size() - 1, Double.parseDouble(item.lowPrice));
            }
        }
        // The chart is redrawn even when no bucket matched.
        diagram.invalidate();
    }

    /**
     * Sets the compact-mode arrow from the odd-lot deal price against the reference price: greater
     * gives UP, equal gives BALANCE and lower gives DOWN. For example, "10.5" against "10" gives
     * UP. Outside compact mode nothing changes. Any exception, such as a null reference price or a
     * value that does not parse, hides the arrow.
     */
    private void updateUpDownImage() {
        if (smallUpDownImage == null) return;
        if (windowMode == 2) {
            try {
                if (stkItem.oddDealPrice == null || stkItem.oddDealPrice.equals("") || stkItem.oddDealPrice.equals("--") || stkItem.oddDealPrice.equals("0")) {
                    // A null, "0" or empty deal price hides the arrow instead of comparing.
                    if (stkItem.oddDealPrice == null || stkItem.oddDealPrice.equals("0") || stkItem.oddDealPrice.equals("")) {
                        smallUpDownImage.setVisibility(View.INVISIBLE);
                    } else if (Float.parseFloat(stkItem.oddDealPrice) == Float.parseFloat(stkItem.referencePrice) || stkItem.oddDealPrice.equals("--")) {
                        smallUpDownImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                        smallUpDownImage.setVisibility(View.VISIBLE);
                    } else if (Float.parseFloat(stkItem.oddDealPrice) > Float.parseFloat(stkItem.referencePrice)) {
                        smallUpDownImage.setUpDownType(UpDownImage.UpDownType.UP);
                        smallUpDownImage.setVisibility(View.VISIBLE);
                    } else {
                        smallUpDownImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                        smallUpDownImage.setVisibility(View.VISIBLE);
                    }

                    smallUpDownImage.invalidate();
                } else {
                    if (Float.parseFloat(stkItem.oddDealPrice) > Float.parseFloat(stkItem.referencePrice)) {
                        smallUpDownImage.setUpDownType(UpDownImage.UpDownType.UP);
                        smallUpDownImage.setVisibility(View.VISIBLE);
                    } else if (Float.parseFloat(stkItem.oddDealPrice) == Float.parseFloat(stkItem.referencePrice) || stkItem.oddDealPrice.equals("0") || stkItem.oddDealPrice.equals("--")) {
                        smallUpDownImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                        smallUpDownImage.setVisibility(View.VISIBLE);
                    } else {
                        smallUpDownImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                        smallUpDownImage.setVisibility(View.VISIBLE);
                    }

                    smallUpDownImage.invalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
                smallUpDownImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
