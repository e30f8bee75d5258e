/*
 * Shows the best-five price ladder for one stock item and turns taps on its buy or sell side into
 * order screens. onCreate fills a private STKItem from the arguments, the saved state or the last
 * stock bundle. onCreateView inflates the layout, sizes the BestFiveView and wires its listeners.
 * refreshView then either shows the not-supported panel or, when not embedded, sends a subscribe
 * query whose parsed reply is posted to the handler. View updates from replies, stock pushes and
 * window changes go through the Handler built in the constructor, which switches on six message
 * codes and ignores every message once destroyed is set.
 */
package com.drateto.function;

import util.StockItemUtil;

import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;



import app.util.ByteUtil;
import app.net.ByteCodec;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import observer.ObserverHub;
import observer.StockChangeListener;
import keys.BundleKeys;
import app.ui.AlertHelper;
import app.ui.Analytics;
import request.RequestBuilder;
import action.ActionHub;
import app.util.ConfigLoader;
import util.PriceFormatUtil;
import app.util.ToastUtil;
import app.util.DisplayUtil;
import app.net.NetworkManager;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveView;
import network.PushManager;

/**
 * 最佳五檔 <br>
 */

public class BestFiveFragment extends BaseFragment implements StockChangeListener {
    /**
     * Custom ladder widget looked up in onCreateView; most handler cases write to it and then call
     * invalidate so it redraws.
     */
    private BestFiveView bestFiveView;
    /**
     * Panel found by the tag "ViewNotSupport" whose child tagged "Text" carries the message;
     * refreshView shows it in place of bestFiveView.
     */
    private RelativeLayout notSupportView;
    private View rootView;
    /**
     * The item this fragment draws; onCreate and setStockItem give it a freshly created instance,
     * and onStockChanged merges into it in place.
     */
    private STKItem stkItem;
    private final boolean isEnabled = false;
    private final String tag = "BestFive";
    /**
     * The six what codes dispatched by handleMessage; they must stay distinct, or one case would
     * swallow another's messages.
     */
    private final int MSG_LOAD_STOCK = 0;
    private final int MSG_UPDATE_TEXT_SIZE = 1;
    private final int MSG_REDRAW = 2;
    private final int MSG_UPDATE_STOCK = 3;
    private final int MSG_SHOW_CACHED = 4;
    private final int MSG_SHOW_NO_DATA = 5;
    /**
     * Set from the WINDOW_STATUS argument for embedded fragments in mode 2 and from each
     * WINDOW_CHANGE notification; onTelegramReply reads a separate local of the same name from
     * settingsStore instead.
     */
    private int windowStatus = 0;
    /**
     * Read once in onCreate; when true the query topic gets the ".OD" suffix and orders use trade
     * types 18 and 19 instead of 2 and 3.
     */
    private boolean isOddLotView = false;
    private Handler handler;

    /**
     * Handler(Callback) without a Looper binds to the constructing thread's looper, so the query
     * callback can post results from any thread and the views are still touched on that thread.
     */
    public BestFiveFragment() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // After the fragment sets destroyed, queued messages are dropped unhandled, so no
                // case runs against released views.
                if (destroyed) return false;
                switch (msg.what) {
                    case MSG_LOAD_STOCK: {
                        // Only the query-reply path puts a parsed item in obj; embedded fragments
                        // keep the item they already hold.
                        if (!isEmbedded && msg.getData() != null) {
                            stkItem = (STKItem) msg.obj;
                        }

                        bestFiveView.setItemData(stkItem);

                        // In mode 0 with the old layout, market types "03" and "10" both mark the
                        // ladder virtual; in every other case only "03" does.
                        if (AppConfig.mode == 0 && !newStockDetail) {
                            bestFiveView.setVirtual(stkItem != null && stkItem.marketType != null && (stkItem.marketType.equals("03") || stkItem.marketType.equals("10")));
                        } else {
                            bestFiveView.setVirtual(stkItem != null && stkItem.marketType != null && stkItem.marketType.equals("03"));
                        }
                        bestFiveView.setNewStockDetail(newStockDetail); //新版個股詳細資料
                        if (AppConfig.mode == 0) {

                            // With the old layout, a ParentFragment parent is asked to refresh as
                            // well, so it re-lays itself out around the new data.
                            if (!newStockDetail) { //舊版詳細資料
                                if (getParentFragment() instanceof ParentFragment)
                                    ((ParentFragment) (getParentFragment())).refreshView();
                            }

                        }

                        bestFiveView.invalidate();
                        return true;
                    }
                    // Sent after a window change; the top text drops to 14 scaled units from the
                    // 18 set in onCreateView, while body text and top height stay at 20.
                    case MSG_UPDATE_TEXT_SIZE: {
                        bestFiveView.setTextSize(ViewUtil.scale(activity, 20));
                        bestFiveView.setTopTextSize(ViewUtil.scale(activity, 14));
                        bestFiveView.setTopHeight(ViewUtil.scale(activity, 20));
                        bestFiveView.invalidate();
                        return true;
                    }
                    case MSG_REDRAW: {
                        bestFiveView.setItemData(stkItem);
                        bestFiveView.invalidate();
                        return true;
                    }
                    // onStockChanged posts this empty, so obj is null and the already merged
                    // stkItem is redrawn as is.
                    case MSG_UPDATE_STOCK: {
                        if (!isEmbedded && msg.obj != null) {
                            stkItem = (STKItem) msg.obj;
                        }

                        bestFiveView.setItemData(stkItem);
                        bestFiveView.invalidate();
                        return true;
                    }
                    // Runs refreshView again, which for a fragment that is not embedded sends a
                    // new query rather than only redrawing.
                    case MSG_SHOW_CACHED: {
                        refreshView();
                        return true;
                    }
                    // Puts the item's displayText in the panel and shows it; bestFiveView's
                    // visibility is left as it was.
                    case MSG_SHOW_NO_DATA: {
                        TextView textView = notSupportView.findViewWithTag("Text");
                        textView.setText(stkItem.displayText);
                        notSupportView.setVisibility(View.VISIBLE);
                        return true;
                    }
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Reached only by a double click on an embedded fragment in mode 2 or above. Mode 3 reports to
     * the parent with request code 100 and the Area argument, or 101 when Simple is false. Other
     * modes broadcast NOTIFICATION_WINDOW_CHANGE carrying FRAME, and do nothing when that argument
     * is absent.
     */
    private void openDetail() {
        if (AppConfig.mode == 3) {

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

    //最佳五檔狀態
    public void refreshView() {
        // Outer gate: an item with a market type other than "05" goes on to the support checks;
        // anything else falls to the else branch, which null-checks both views and prints any
        // exception instead of throwing.
        if (stkItem != null && stkItem.marketType != null && !stkItem.marketType.equals("05")) {

            notSupportView.setVisibility(View.INVISIBLE);

            String[] funcCodes = LanguageManager
                    .getFunctionCodes(activity, stkItem.market, stkItem.marketType, stkItem.code);

            // Only used by the new layout. For example, a code list {"100001","100026"} sets it
            // true and the ladder is shown; a null list or one without "100026" leads to the
            // not-supported panel.
            boolean isConfig = false;

            //新版個股詳細資料畫面
            if (newStockDetail) {
                if (funcCodes != null) {
                    for (int i = 0; i < funcCodes.length; i++) {
                        if (funcCodes[i].equals("100026"))
                            isConfig = true;
                    }
                }
            }

            String marketType = "";

            if (stkItem.marketType != null) {
                marketType = stkItem.marketType;
            }


            //market為ZZ時不支援
            if ((stkItem.market != null && stkItem.market.equals("ZZ"))
                    || (marketType != null && marketType.equals("05"))
                    || (newStockDetail && !isConfig)) {

                // The new layout shows FUNCTION_NOT_SUPPORT_2 as is; the old one formats
                // FUNCTION_NOT_SUPPORT_1 with the BEST_FIVE label.
                if (newStockDetail) {
                    ((TextView) notSupportView.findViewWithTag("Text"))
                            .setText(properties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                } else {
                    ((TextView) notSupportView.findViewWithTag("Text"))
                            .setText(String.format(properties.getProperty("FUNCTION_NOT_SUPPORT_1"),
                                    properties.getProperty("BEST_FIVE")));
                }

                // Mode 0 repaints the panel black here too, matching what onCreateView applies.
                if (AppConfig.mode == 0) {
                    notSupportView.setBackgroundColor(Color.BLACK);
                    notSupportView.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
                }

                notSupportView.setVisibility(View.VISIBLE);
                bestFiveView.setVisibility(View.GONE);
            } else {
                notSupportView.setVisibility(View.GONE);
                bestFiveView.setVisibility(View.VISIBLE);

                //嵌入時直接以現有資料更新畫面
                if (embedded) {
                    // Embedded fragments send no request: the handler redraws from the item they
                    // already hold, and the return skips the query below.
                    handler.sendEmptyMessage(MSG_LOAD_STOCK);
                    return;
                }

                //發送要求給REMOTE SERVER
                int errorObject;
                //publish旗標
                boolean subscribe = true;
                // The query string is the stock code, plus ".OD" in the odd-lot view, so code
                // "1234" becomes "1234.OD". topicOf is called with true for the subscribe topic,
                // and onTelegramReply later matches replies against that same topic.
                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                String queryStr = stkItem.code;
                if (isOddLotView) {
                    queryStr += ".OD";
                }

                String topic = publishTelegram.topicOf(queryStr, subscribe);
                String queryTel = ConfigManager.getInstance().buildQuery(queryStr, "cdehirsC");

                // The callback never touches the views itself. On status 0 and error code 0 it
                // decodes and parses the data and posts the first parsed item as MSG_LOAD_STOCK.
                // Any other result or a closed connection shows a toast and dismisses the progress
                // dialog.
                errorObject = publishTelegram.sendRequest(topic, queryTel, new QueryCallback() {
                    @Override
                    public void onResponse(QueryResult result) {
                        if (result.status == 0 && result.errorCode == 0) {
                            // Only the first parsed item is used; any further items in the reply
                            // are ignored.
                            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, LanguageManager.decodeData(result.data)).items.get(0);

                            Message msg = new Message();
                            msg.what = MSG_LOAD_STOCK;
                            msg.obj = item;

                            handler.sendMessage(msg);
                        } else {
                            ToastUtil.show(activity, properties.getProperty("GetStockError"));
                            loadingIndicator.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onClosed() {
                        ToastUtil.show(activity, properties.getProperty("GetStockTimeout"));
                        loadingIndicator.dismissProgressDialog();
                    }
                });

                //如果傳回數值小於0代表送出失敗，顯示錯誤訊息並隱藏讀取中提示
                if (errorObject < 0) {
                    ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errorObject));
                    loadingIndicator.dismissProgressDialog();
                }

            }

        } else {
            // Every step here is null-checked and wrapped because this branch can run with any
            // item state, and a failure only prints its stack trace.
            try {
                if (notSupportView != null) {

                    if (newStockDetail) {
                        ((TextView) notSupportView.findViewWithTag("Text"))
                                .setText(properties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                    } else {
                        ((TextView) notSupportView.findViewWithTag("Text"))
                                .setText(String.format(properties.getProperty("FUNCTION_NOT_SUPPORT_1"),
                                        properties.getProperty("BEST_FIVE")));
                    }

                    if (AppConfig.mode == 0) {
                        notSupportView.setBackgroundColor(Color.BLACK);
                        notSupportView.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
                    }

                    notSupportView.setVisibility(View.VISIBLE);
                }

                if (bestFiveView != null) {
                    bestFiveView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //重新設定股票
    @Override
    public void setStockItem(STKItem stkItem) {
        // Each call creates a new target before copying, so the later in-place merges in
        // onStockChanged write into this instance, not into the argument object.
        this.stkItem = new STKItem();
        StockItemUtil.copy(this.stkItem, stkItem);
    }

    //清除handler所有訊息
    @Override
    public void clearMessages() {
        // A null token makes removeCallbacksAndMessages drop every pending message and callback on
        // this handler.
        handler.removeCallbacksAndMessages(null);
    }


    //股票資料有變更時
    @Override
    public void onStockChanged(STKItem oldOne, STKItem newOne) {

        // Merges newOne into the held item with the flag set to true; oldOne is not read. Mode 0
        // only redraws, while other modes rerun refreshView through MSG_SHOW_CACHED.
        StockItemUtil.updateFrom(this.stkItem, newOne, true);
        if (AppConfig.mode == 0) {
            handler.sendEmptyMessage(MSG_UPDATE_STOCK);
        } else {
            handler.sendEmptyMessage(MSG_SHOW_CACHED);
        }
    }

    //電文回覆
    @Override
    protected void onTelegramReply(TelegramEvent event) {
        // A count of zero is handled as a topic reply; any other count only dismisses the progress
        // dialog.
        if (event.count == 0) {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();

            //若回傳topic是送出的subscribe topic就更新內容，若是非訂閱的topic就取消訂閱對應topic
            if (event.label.equals(publishTelegram.topicOf(isOddLotView ? stkItem.code + ".OD" : stkItem.code, true))) {
                // Reply on the subscribed topic, which carries ".OD" in the odd-lot view: the
                // stored window status must be 2 for the view to refresh. A reply on the plain
                // code's non-subscribe topic is unsubscribed instead.
                int windowStatus = ObserverHub.settingsStore.getInt(BundleKeys.WINDOW_STATUS);

                if (windowStatus == 2) {
                    updateStockInfo();
                }
            } else if (event.label.equals(publishTelegram.topicOf(stkItem.code, false))) {
                publishTelegram.unsubscribe(publishTelegram.topicOf(stkItem.code, false), stkItem.code);
            }

        } else {
            loadingIndicator.dismissProgressDialog();
        }
    }


    //更新股票訊息
    @Override
    public void updateStockInfo() {
        // A non-null displayText takes priority and shows the no-data panel. Otherwise the panel
        // is refreshed only if the push socket for the plain code's subscribe topic is connected;
        // if not, nothing is posted.
        if (stkItem != null && stkItem.displayText != null) {
            handler.sendEmptyMessage(MSG_SHOW_NO_DATA);
        } else {
            String keyCode = PublishTelegram.getInstance().topicOf(stkItem.code, true);

            boolean finished = PushManager.getInstance().isSocketConnected(keyCode);
            if (finished) {
                handler.sendEmptyMessage(MSG_SHOW_CACHED);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Mode 0 hides the action bar whenever the activity is created.
        if (AppConfig.mode == 0) {
            getSupportActionBar().hide();
        }

        // An embedded fragment in mode 3 that is not Simple reports request code 1 to its parent.
        if (embedded) {
            if (AppConfig.mode == 3) {
                if (!arguments.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(1, 0, null);
                }
            }
        }
    }

    //建立時由參數或保存狀態取得股票資料
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives the copy calls below a target; the saved-state branches replace it with the parsed
        // item.
        stkItem = new STKItem();

        if (AppConfig.mode == 0) {
            if (savedInstanceState == null) {
                // Mode 0 without saved state: an embedded fragment copies the STOCK_ITEM parcel of
                // AlertHelper's last stock bundle when there is one, and otherwise keeps the empty
                // item. A fragment that is not embedded copies the "stkItem" argument.
                if (embedded) {
                    if(AlertHelper.getLastStockBundle() != null) {
                        ByteUtil.copy(stkItem, (STKItem) AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM));
                    }
                } else {
                    STKItem stockItem = (STKItem) arguments.getParcelable("stkItem");
                    StockItemUtil.copy(this.stkItem, stockItem);
                }

                isOddLotView = arguments.getBoolean("IsOddLotView", false);
            } else {
                stkItem = STKItem.parse(savedInstanceState.getString("stkItemString"));
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        } else {
            // Other modes ignore embedding and always copy from the "stkItem" argument or parse
            // the saved string.
            if (savedInstanceState == null) {
                STKItem stockItem = arguments.getParcelable("stkItem");
                StockItemUtil.copy(this.stkItem, stockItem);
                isOddLotView = arguments.getBoolean("IsOddLotView", false);
            } else {
                stkItem = STKItem.parse(savedInstanceState.getString("stkItemString"));
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }
    }

    //建構佈局與畫面內容
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only fragments that are not embedded build the base screen; embedded ones render just
        // the ladder layout.
        if (!this.isEmbedded) {
            initBaseView(inflater, container, savedInstanceState);
        }

        // The WINDOW_CHANGE registration is paired with the removal in onDestroyView under the
        // same mode-2 embedded condition; changing one side without the other leaves a stale
        // observer or a failed removal.
        if (this.isEmbedded && AppConfig.mode == 2) {
            Bundle bundle = arguments;

            this.windowStatus = bundle.getInt(BundleKeys.WINDOW_STATUS);
            ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
        }

        // Loaded before refreshView or the order listeners need any text keys.
        properties = LanguageManager.loadProperties(activity);

        rootView = inflater.inflate(LayoutIds.fragment_best_five,
                container, false);

        if (LanguageManager.shouldApplyStyle(activity))
            LanguageManager.applyStyle(tag, rootView);

        if (AppConfig.mode == 3 || AppConfig.mode == 2) {
            rootView.setBackgroundResource(DrawableIds.shape_black);
        }

        // The tags "ViewNotSupport" and "Text" must match the layout, or the lookups return null
        // and the text-size call below throws.
        notSupportView = rootView.findViewWithTag("ViewNotSupport");

        ((TextView) notSupportView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(activity, 16));


        if (AppConfig.mode == 0) {
            notSupportView.setBackgroundColor(Color.BLACK);
            notSupportView.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
        }
        bestFiveView = (BestFiveView) rootView.findViewById(IdRes.best_five_view);


        // Starts non-virtual; MSG_LOAD_STOCK sets the real flag from the market type once data
        // arrives.
        bestFiveView.setVirtual(false);
        bestFiveView.setIsOddLotView(isOddLotView);
        bestFiveView.setNewStockDetail(newStockDetail);

        if (AppConfig.mode == 3) {
            bestFiveView.setStageMode(AppConfig.mode);
        }

        // Old layout in mode 0: black background, and the trade tip is shown only when
        // tradeTipType is 100001. Every other layout also gets a scaled virtual text size of 16.
        if (AppConfig.mode == 0 && !newStockDetail) {
            rootView.setBackgroundResource(0);
            rootView.setBackgroundColor(Color.BLACK);	// 背景設定黑色
            bestFiveView.setTextSize(ViewUtil.scale(activity, 20));

            if (AppConfig.tradeTipType == 100001) {
                bestFiveView.setShowTradeTip(true);
            } else {
                bestFiveView.setShowTradeTip(false);
            }
        } else {
            bestFiveView.setTextSize(ViewUtil.scale(activity, 20));
            bestFiveView.setVirtualTextSize(ViewUtil.scale(activity, 16));
        }

        bestFiveView.setTopTextSize(ViewUtil.scale(activity, 18));
        bestFiveView.setTopHeight(ViewUtil.scale(activity, 20));
        bestFiveView.invalidate();

        //嵌入時可雙擊切換畫面
        if (this.isEmbedded && AppConfig.mode >= 2)
            bestFiveView.setOnDoubleClick(new BestFiveView.OnDoubleClickListener() {
                // Double click is wired only for embedded fragments in mode 2 or above, and it
                // routes to openDetail.
                @Override
                public void onDoubleClick() {
                    openDetail();
                }
            });

        //最佳五檔按鈕監聽動作
        bestFiveView.setOnBuySellClick(new BestFiveView.OnBuySellClickListener() {
            // Grade 0 always builds the price with "buy", or "oddbuy" in the odd-lot view, and
            // opens trade type 2 or 18. For other grades, a price that is null, "", "0" or "--"
            // does nothing, and any other price is passed through unchanged.
            @Override
            public void onBuyClick(STKItem stkItem, int dropGrade, String orderPrice) {

                Analytics.getInstance().logEvent(activity, "ClickBestFive");

                boolean result;
                // 點中掉單介面-委買
                if (dropGrade == 0) {
                    String priceState = "buy";
                    if (isOddLotView) {
                        priceState = "oddbuy";
                    }
                    orderPrice = PriceFormatUtil.buildOrderPrice(stkItem, orderPrice, priceState);
                    int tradeType = 2;
                    if (isOddLotView) {
                        tradeType = 18;
                    }

                    result = ActionHub.orders.openFunction(activity, stkItem, tradeType, orderPrice);


                    // On success, an embedded fragment outside mode 0 tells its parent with
                    // request code 200; any exception, such as a missing parent, is printed and
                    // ignored.
                    if (result) {
                        if (isEmbedded && AppConfig.mode != 0) {
                            try {
                                getParentFragment().onActivityResult(200, 0, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                } else if (orderPrice == null || orderPrice.equals("0") || orderPrice.equals("") || orderPrice.equals("--")) {

                } else {

                    if (dropGrade == 0) {
                        String priceState = "buy";
                        if (isOddLotView) {
                            priceState = "oddbuy";
                        }

                        orderPrice = PriceFormatUtil.buildOrderPrice(stkItem, orderPrice, priceState);
                    }

                    int tradeType = 2;
                    if (isOddLotView) {
                        tradeType = 18;
                    }

                    result = ActionHub.orders.openFunction(activity, stkItem, tradeType, orderPrice);

                    if (result) {
                        if (isEmbedded && AppConfig.mode != 0) {
                            try {
                                getParentFragment().onActivityResult(200, 0, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

            }

            // Mirrors onBuyClick with "sell" and "oddsell" price states and trade types 3 and 19.
            @Override
            public void onSellClick(STKItem stkItem, int dropGrade, String orderPrice) {

                Analytics.getInstance().logEvent(activity, "ClickBestFive");

                boolean result;
                // 點中掉單介面-委賣
                if (dropGrade == 0) {
                    String priceState = "sell";
                    if (isOddLotView) {
                        priceState = "oddsell";
                    }
                    orderPrice = PriceFormatUtil.buildOrderPrice(stkItem, orderPrice, priceState);

                    int tradeType = 3;
                    if (isOddLotView) {
                        tradeType = 19;
                    }

                    result = ActionHub.orders.openFunction(activity, stkItem, tradeType, orderPrice);

                    if (result) {
                        if (isEmbedded && AppConfig.mode != 0) {
                            try {
                                getParentFragment().onActivityResult(200, 0, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                } else if (orderPrice == null || orderPrice.equals("0") || orderPrice.equals("") || orderPrice.equals("--")) {

                } else {

                    if (dropGrade == 0) {
                        String priceState = "sell";
                        if (isOddLotView) {
                            priceState = "oddsell";
                        }
                        orderPrice = PriceFormatUtil.buildOrderPrice(stkItem, orderPrice, priceState);
                    }
                    int tradeType = 3;
                    if (isOddLotView) {
                        tradeType = 19;
                    }

                    result = ActionHub.orders.openFunction(activity, stkItem, tradeType, orderPrice);

                    if (result) {
                        if (isEmbedded && AppConfig.mode != 0) {
                            try {
                                getParentFragment().onActivityResult(200, 0, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }

        });


        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Undoes the WINDOW_CHANGE registration made in onCreateView.
        if (embedded && AppConfig.mode == 2) {
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // In mode 0, returning to the screen re-checks displayText and the socket state, and
        // redraws through the handler.
        if (AppConfig.mode == 0) {
            updateStockInfo();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under "stkItemString", the key that onCreate parses with STKItem.parse when it is
        // restored.
        savedInstanceState.putString("stkItemString", stkItem.serialize());
    }

    //建立基本畫面
    protected void initBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is set before the base view is built, so it is already true while
        // super.onCreateView runs.
        baseViewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }

    //視窗變更時記錄狀態並更新字體大小
    @Override
    public void onNotification(EnumSet.ObserverType type, Bundle msg, Bundle result) {
        // Records AFTER_STATUS as the new window status and posts the text-size update, so the
        // resizing runs through the handler.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            int afterStatus = msg.getInt("AFTER_STATUS");

            //記錄變更後的視窗狀態
            this.windowStatus = afterStatus;

            handler.sendEmptyMessage(MSG_UPDATE_TEXT_SIZE);
        }
    }
}
