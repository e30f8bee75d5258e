/*
 * Shows one custom-list group as a page: it reads every group's key, title and stock codes,
 * inflates a list layout with a progress overlay, and queries quotes for the group at its index.
 * The query goes through PublishTelegram, and the listener parses the reply and posts it to a
 * handler that fills the StockSearchAdapter and toggles the overlay on the constructing thread.
 * The constructor must run loadSettings, loadLists and buildView in that order, because
 * requestQuotes reads the message properties, the code table and the adapter. Callers show getView
 * and call selectPage to switch group and reload.
 */
package customlist.view;


import app.net.ByteCodec;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.customlist.CustomListStore;
import app.customlist.CustomStockManager;
import parse.ParseResult;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.popup.StockSearchAdapter;
import request.RequestBuilder;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import com.drateto.function.MTId;
import com.drateto.function.MTLayout;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 單一頁面的sublist
 * **/
public class CustomItemView extends View {
    final boolean useFixedFlag=false;
    final String tag = "BaseCustomItemViewV3";

    final  int defaultIndex = 0;
    /**
     * Wait before hiding the overlay after a result, so the hide is handled after the list-update
     * message queued just before it.
     */
    final int delayMillis = 200;
    final int progressSize = 36;
    /**
     * Color.parseColor reads this as alpha 0x77 over black, a translucent backdrop behind the
     * spinner.
     */
    final String overlayColor = "#77000000";

    /**
     * These values are the what codes of messages posted to the handler below.
     */
    final  int msgCode0 = 0;
    final  int msgCode1 = 1;
    final  int msgCode2 = 2;
    final  int msgCode3 = 3;
    final  int msgCode4 = 4;
    final  int msgCode5 = 5;
    final  int msgShowResult = 6;
    final  int msgScrollTop = 7;
    final  int msgShowOverlay = 8;
    final  int msgHideOverlay = 9;
    final  int msgCode10 = 10;
    final  int msgCode11 = 11;
    final  int msgCode12 = 12;
    final  int msgCode13 = 13;
    final  int msgCode14 = 14;
    final  int msgCode15 = 15;
    final  int msgCode16 = 16;
    final  int msgCode17 = 17;

    public CustomItemView(Context context, IFunction function, Bundle bundle, int index, int version) {
        super(context);
        this.activity = (Activity) context;
        this.extras = bundle;
        this.function = function;
        this.instanceVersion = version;
        loadSettings();
        loadLists();
        buildView();
        // index is set after the loaders run but before the query, so requestQuotes reads this
        // page's row; only the page at defaultIndex queries at once, other pages wait for
        // selectPage.
        this.index = index;
        if (index == defaultIndex) {
            requestQuotes();
        }
    }

    Activity activity;
    Bundle extras;
    IFunction function;

    CustomStockManager resourceProvider;
    CustomListStore listManager;

    private Properties groupProperties;
    private Properties settings;


    private int itemHeight;// 單一商品的高度
    private int columnWidth;// 左欄寬
    private int marginWidth;// 中間留空白寬
    private int contentWidth;// 右欄寬

    private Bundle titleBundle;
    private String[] keys;
    private String[] titles;
    /**
     * One row of codes per group, at the same index as keys and titles; a row is null when the
     * bundle has no array for that key, and requestQuotes then takes the no-data branch.
     */
    private String[][] stockCodes;

    private View rootView;
    private FrameLayout progressOverlay;
    private ListView listView;

    private int pendingIndex = defaultIndex;
    private int index = defaultIndex;

    private StockSearchAdapter adapter = null;
    /**
     * Given as the version argument; a value of 1 turns on type-code filtering of results in the
     * non-default-server path.
     */
    private int instanceVersion = 0;

    /**
     * Bound to the looper of the constructing thread. Network callbacks post here so list and
     * overlay changes run on that thread. msgCode5 and msgCode10 clear the list. Other codes return
     * false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case msgCode5:
                    clearAdapter();
                    return true;
                case msgShowResult:
                    // obj is the parsed reply from a listener, or the empty result built for a
                    // group without codes.
                    ParseResult data = (ParseResult) message.obj;
                    adapter.setItems(data.items);
                    adapter.notifyDataSetChanged();
                    return true;
                case msgScrollTop:
                    // Jumps back to the first row with no top offset.
                    listView.setSelectionFromTop(defaultIndex, 0);
                    return true;
                case msgShowOverlay:
                    progressOverlay.setVisibility(VISIBLE);
                    return true;
                case msgHideOverlay:
                    progressOverlay.setVisibility(GONE);
                    return true;
                case msgCode10:
                    clearAdapter();
                    return true;
            }
            return false;
        }
    });

    /**
     * 只保留類別代碼含 01、02、06 的商品，其他過掉
     **/
    private ParseResult filterSupportedItems(ParseResult rawResult) {
        int rawSize = rawResult.items.size();
        ArrayList<STKItem> filteredItems = new ArrayList<>();
        for (int i = 0; i < rawSize; i++) {
            // Items with a null type code are dropped; the match is by substring, so a code such
            // as "0601" is kept because it contains "06", while "03" is dropped.
            if (rawResult.items.get(i).typeCode != null) {
                if (rawResult.items.get(i).typeCode.contains("01")
                        ||rawResult.items.get(i).typeCode.contains("02")
                        ||rawResult.items.get(i).typeCode.contains("06")) {
                    filteredItems.add(rawResult.items.get(i));
                }
            }
        }
        // count and total both become the kept size, so figures from the raw result do not carry
        // over.
        ParseResult filteredResult = new ParseResult();
        filteredResult.items = filteredItems;
        filteredResult.count = filteredItems.size();
        filteredResult.total = filteredItems.size();
        return filteredResult;
    }

    private void hideOverlayNow() {
        hideOverlay(false);
    }

    /**
     * true posts the hide delayMillis later, false posts it at once; both go through the handler,
     * so the view change runs on its thread.
     */
    private void hideOverlay(boolean delayed) {
        if (delayed) {
            handler.sendEmptyMessageDelayed(msgHideOverlay, delayMillis);
        } else {
            handler.sendEmptyMessage(msgHideOverlay);
        }
    }

    private void loadSettings() {
        groupProperties = ConfigLoader.getMessages(this.activity);
        settings = ConfigLoader.getConfig(this.activity);
    }

    private void loadLists() {
        this.resourceProvider = function.getCustomStockManager();
        this.listManager = function.getCustomListStore();

        int totalWidth;
        // Screen width less six 5 dp gaps; if 5 dp is 15 px on a 1080 px screen, total is 990, the
        // column 990 / 4 = 247, the margin 90 and the content 990 - 247 - 90 = 653.
        totalWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6);
        itemHeight = (int) DisplayUtil.dpToPx(activity, 48);

        columnWidth = totalWidth / 4;
        marginWidth = (int) DisplayUtil.dpToPx(activity, 30);
        contentWidth = totalWidth - columnWidth - marginWidth;

        titleBundle = listManager.getBundle(activity, EnumSet.CustomListType.ALL);
        // Group keys come from the store in its order; titles and stockCodes share that index, so
        // page index i always means keys[i].
        ArrayList<String> tmpKeys = listManager.listGroups(activity, EnumSet.CustomListType.ALL);
        keys = tmpKeys.toArray(new String[tmpKeys.size()]);
        titles = new String[keys.length];
        stockCodes = new String[keys.length][];
        for (int i = 0; i < keys.length; ++i) {
            titles[i] = titleBundle.getString(keys[i]);
            stockCodes[i] = resourceProvider.toBundle(activity).getStringArray(keys[i]);
        }
    }

    private void buildView() {

        rootView = activity.getLayoutInflater().inflate(MTLayout.popupwindow_costum_item_v3, null);
        progressOverlay = (FrameLayout) rootView.findViewById(MTId.progress_bar_layout);
        progressOverlay.setBackgroundColor(Color.parseColor(overlayColor));
        // Forces the spinner to a 36 dp square whatever the layout declares.
        progressOverlay.findViewById(MTId.progress_bar).getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, progressSize);
        progressOverlay.findViewById(MTId.progress_bar).getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, progressSize);
        adapter = new StockSearchAdapter(activity, function, extras);

        listView = (ListView) rootView.findViewById(MTId.custom_listview);
        // A cache color hint of 0 is transparent.
        listView.setCacheColorHint(0);
        listView.setAdapter(adapter);
    }

    /**
     *  查詢目前頁面群組內商品的報價
     **/
    private void requestQuotes() {
        // The overlay is shown first; each listener outcome and the no-data branch then post a
        // hide.
        showOverlay();
        // A null table or a null row for this index leads to the empty-result branch below.
        String stockCodes[] = this.stockCodes != null ? this.stockCodes[index] : null;
        int reqCode;
        if (stockCodes != null) {
            // The default-server path sends through sendTo and shows results unfiltered; the other
            // path passes "S" to send and may filter by type code.
            if(AppConfig.useDefaultServer()){
                reqCode = PublishTelegram.getInstance().sendTo(
                        RequestBuilder.getInstance().buildStockQuery(stockCodes),
                        new PacketListener() {
                            @Override
                            public void onResponse(TelegramResponse response) {
                                // Both resultCode and errorCode must be 0 to parse the content;
                                // otherwise the server's message is toasted and the overlay hidden
                                // at once.
                                if (response.resultCode == 0 && response.errorCode == 0) {
                                    ParseResult data = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.toText(response.content));
                                    Message message = Message.obtain();
                                    message.obj = data;
                                    message.what = msgShowResult;
                                    handler.sendMessage(message);
                                    hideOverlay(true);
                                } else {
                                    ToastUtil.show(activity, response.message);
                                    hideOverlayNow();
                                }
                            }

                            @Override
                            public void onClosed() {
                                // A closed connection shows the exchange-timeout text from the
                                // message properties.
                                ToastUtil.show(activity, groupProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                hideOverlayNow();
                            }
                        });
            }else {
                reqCode = PublishTelegram.getInstance().send(
                        "S",
                        RequestBuilder.getInstance().buildStockQuery(stockCodes),
                        new PacketListener() {
                            @Override
                            public void onResponse(TelegramResponse response) {
                                if (response.resultCode == 0 && response.errorCode == 0) {
                                    ParseResult data = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.toText(response.content));
                                    // Only pages built with version 1 keep just the items accepted
                                    // by filterSupportedItems.
                                    if (instanceVersion == 1) {
                                        data = filterSupportedItems(data);
                                    }
                                    Message message = Message.obtain();
                                    message.obj = data;
                                    message.what = msgShowResult;
                                    handler.sendMessage(message);
                                    hideOverlay(true);
                                } else {
                                    ToastUtil.show(activity, response.message);
                                    hideOverlayNow();
                                }
                            }

                            @Override
                            public void onClosed() {
                                ToastUtil.show(activity, groupProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                hideOverlayNow();
                            }
                        });
            }

            // A negative return from either send call means the request failed to go out; the
            // error text comes from AlertHelper.
            if (reqCode < 0) {
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, reqCode));
                hideOverlayNow();
            }
        } else {
            // With no codes, an empty result still replaces the list, then a toast joins the group
            // title with a no-data message.
            ParseResult data = new ParseResult();
            Message message = Message.obtain();
            message.obj = data;
            message.what = msgShowResult;
            handler.sendMessage(message);
            hideOverlay(true);
            ToastUtil.show(activity, titles[index] + groupProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
            hideOverlayNow();
        }
    }

    private void clearAdapter() {
        // Emptying the list also resets the page index to 0.
        index = 0;
        final int length = titles.length;

        adapter.setItems(null);
        adapter.notifyDataSetChanged();
    }

    private void showOverlay() {
        handler.sendEmptyMessage(msgShowOverlay);
    }


    public View getView() {
        return this.rootView;
    }

    /**
     * Switches this view to another group and queries it right away; position must be a valid
     * index into keys, titles and stockCodes.
     */
    public void selectPage(int position) {
        index = position;
        requestQuotes();
    }
}
