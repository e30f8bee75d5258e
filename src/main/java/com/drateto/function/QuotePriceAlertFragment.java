/*
 * Shows a stock's price detail and five-level price views with an alert icon, and keeps that
 * icon's visibility in step with alert settings fetched from a server. Stock updates and refreshes
 * post messages to uiHandler, which redraws the views; a price-loaded message also starts an alert
 * query when the item has no alertInfo. Tapping the icon sends an alert-notification event and
 * then queries again. Responses are parsed into a Bundle keyed by stock code, and the handler
 * shows or hides the icon from that result. setStkItem must run before any update or query,
 * because both use stkItem.
 */
package com.drateto.function;

import util.StockItemUtil;

import config.ConfigManager;


import app.util.ByteUtil;
import app.util.ViewUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.ToastUtil;
import app.util.DisplayUtil;
import auth.AuthorizeManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.SimpleDetailPriceView;
import com.drateto.widget.SimpleFivePriceView;
import request.RequestBuilder;
import network.QueryCallback;
import network.QueryResult;

public class QuotePriceAlertFragment extends BaseFragment {
    private View rootView;
    private View leftPanelView;

    private SimpleDetailPriceView detailPriceView;
    private SimpleFivePriceView simpleFivePriceView;
    private ImageView alertImageView;

    private STKItem stkItem;
    /**
     * Set only when MSG_ALERT_STATE is handled; updateAlertIcon reads it so a refresh or a newly
     * built view shows the last known icon state.
     */
    private boolean alertVisible;

    /**
     * Message codes for uiHandler; they must stay distinct because the switch dispatches on
     * msg.what.
     */
    private final int MSG_ALERT_STATE = 0;
    private final int MSG_ALERT_SHOW_TIMEOUT = 3;
    private final int MSG_REFRESH_PRICE = 4;
    private final int MSG_PRICE_LOADED = 6;
    private final int MSG_ALERT_HIDE = 8;

    /**
     * Stock updates and network callbacks post here rather than touching views directly; returning
     * false lets the Handler also run its own handleMessage.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ALERT_STATE:
                    // obj is this stock's parsed alert entry; only its presence decides
                    // visibility, and its content is not inspected.
                    if (msg.obj != null) {
                        alertImageView.setVisibility(View.VISIBLE);
                        alertVisible = true;
                    } else {
                        alertImageView.setVisibility(View.INVISIBLE);
                        alertVisible = false;
                    }
                    break;
                case MSG_REFRESH_PRICE:
                    // Reapplies the remembered icon state before redrawing both price views.
                    updateAlertIcon();
                    detailPriceView.setStkItem(stkItem);
                    detailPriceView.invalidate();
                    simpleFivePriceView.setStkItem(stkItem);
                    simpleFivePriceView.invalidate();
                    break;
                case MSG_PRICE_LOADED:
                    detailPriceView.setStkItem(stkItem);
                    detailPriceView.invalidate();
                    simpleFivePriceView.setStkItem(stkItem);
                    simpleFivePriceView.invalidate();
                    // When the item already carries alertInfo, no server query is made.
                    if (stkItem != null && stkItem.alertInfo == null) {
                        requestQuoteData();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void setStkItem(STKItem stkItem) {
        // Keeps a separate instance, so later merges in onStockUpdate write into this fragment's
        // item and not into the object passed in.
        this.stkItem = new STKItem();
        StockItemUtil.copy(this.stkItem, stkItem);
    }

    @Override
    public void onQuotePause() {

    }

    @Override
    public void onStockUpdate(STKItem oldItem, STKItem newItem) {
        // Only newItem is merged into the kept copy, so setStkItem must have run first or stkItem
        // is null here.
        StockItemUtil.merge(stkItem, newItem, true);
        uiHandler.sendEmptyMessage(MSG_REFRESH_PRICE);
    }

    @Override
    public void onRefresh() {
        // Does not merge new data; it redraws the current copy and may start the alert query.
        uiHandler.sendEmptyMessage(MSG_PRICE_LOADED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_quote_price_frame_v2, container, false);
        leftPanelView = rootView.findViewById(IdRes.quote_price_left_panel);

        detailPriceView = rootView.findViewById(IdRes.quote_price_simple_detail_price_view);
        // Base sizes of 40, 30, 8 and 18 go through ViewUtil.getScaledSize, so the final sizes
        // depend on the device.
        detailPriceView.setTopTextSize(ViewUtil.getScaledSize(context, 40));
        detailPriceView.setBottomTextSize(ViewUtil.getScaledSize(context, 30));
        detailPriceView.setRadius(ViewUtil.getScaledSize(context, 8));

        simpleFivePriceView = rootView.findViewById(IdRes.quote_price_simple_five_price_view);
        simpleFivePriceView.setTextSize(ViewUtil.getScaledSize(context, 18));

        alertImageView = rootView.findViewById(IdRes.img_alert);
        alertImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notification event goes out before the re-query, and both use the current
                // stkItem.
                sendAlertNotification();
                requestQuoteData();
            }
        });
        // Applies alertVisible so a recreated view matches the last alert result.
        updateAlertIcon();
        return rootView;
    }


    /**
     * Builds a nested Bundle: FunctionType and FunctionEvent name the event, and the inner Config
     * bundle carries stkItem as a parcelable.
     */
    private void sendAlertNotification() {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AlertNotification");
        Bundle config = new Bundle();
        config.putParcelable("stkItem", stkItem);
        bundle.putBundle("Config", config);
        loadingIndicator.doFunctionEvent(bundle);
    }

    private void requestQuoteData() {
        // Stays 0 unless a send call returns a value; a negative result is handled after the
        // branches.
        int requestResult = 0;
        // FEA, FET and FE1 builds use their own alert query and parser
        if (AppConfig.productCode.equals("FEA") || AppConfig.productCode.equals("FET") || AppConfig.productCode.equals("FE1")) {
            // This path has its own inline callback, which parses with parseFeAlertSettings
            // instead of using quoteResponseListener.
            requestResult = PublishTelegram.getInstance().send("S", ConfigManager.getInstance().buildFeAlertQuery(stkItem.code), new QueryCallback() {
                @Override
                public void onResponse(QueryResult queryResult) {
                    if (queryResult.status == 0 && queryResult.errorCode == 0) {
                        Message message = new Message();
                        // The handler shows the icon when obj is non-null and hides it when obj is
                        // null.
                        message.what = MSG_ALERT_STATE;
                        String str = AlertHelper.bytesToString(ConfigLoader.unpack(queryResult.content));
                        Bundle bundle = ParserTelegram.parseFeAlertSettings(str);
                        // getSerializable returns null when the parsed settings have no entry for
                        // this code, which hides the icon.
                        message.obj = bundle.getSerializable(stkItem.code);
                        uiHandler.sendMessage(message);
                    } else {
                        ToastUtil.show(context, queryResult.message);
                        pageNavigator.dismissProgress();
                    }
                }

                @Override
                public void onClosed() {
                    // The closed connection is reported with the timeout text taken from
                    // properties.
                    ToastUtil.show(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    pageNavigator.dismissProgress();
                }
            });
        } else {

            // Other products choose between the legacy send and sendRequest, which includes the
            // auth key; both share quoteResponseListener.
            if (!AppConfig.useNewTelegram()) {
                requestResult = PublishTelegram.getInstance().send("S", ConfigManager.getInstance().buildAlertQuery(stkItem.code), this.quoteResponseListener);
            } else {
                requestResult = PublishTelegram.getInstance().sendRequest(ConfigManager.getInstance().buildAlertQueryWithAuth(stkItem.code, AuthorizeManager.getAuthKey()), this.quoteResponseListener);
            }
        }

        // a negative result means the request could not be sent
        if (requestResult < 0) {
            // The send failure is shown through AlertHelper, and this path closes the dialog
            // through loadingIndicator, while the callbacks use pageNavigator.
            ToastUtil.show(context, AlertHelper.getErrorMessage(activity, requestResult));
            loadingIndicator.dismissProgressDialog();
        }
    }

    private void updateAlertIcon() {
        // Sets visibility from alertVisible alone and does not query the server.
        if (alertVisible != true) {
            alertImageView.setVisibility(View.INVISIBLE);
        } else {
            alertImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the non-FE request paths.
     */
    private QueryCallback quoteResponseListener  = new QueryCallback() {
        public void onClosed() {
            ToastUtil.show(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            pageNavigator.dismissProgress();
        }

        public void onResponse(QueryResult queryResult) {
            if (queryResult.status != 0 || queryResult.errorCode != 0) {
                ToastUtil.show(context, queryResult.message);
                pageNavigator.dismissProgress();
            } else {
                Message message = new Message();
                message.what = MSG_ALERT_STATE;
                Bundle bundle;
                // useNewTelegram is read again when the response arrives, so the parser matches
                // the send branch only if that setting has not changed in between.
                if(AppConfig.useNewTelegram()) {
                    bundle = ParserTelegram.parseAlertData(queryResult.data);
                } else {
                    String str = AlertHelper.bytesToString(ConfigLoader.unpack(queryResult.content));
                    bundle = ParserTelegram.parseAlertSettings(str);
                }
                // Uses the same rule as the FE path: a missing entry for stkItem.code gives null,
                // and the icon is hidden.
                message.obj = bundle.getSerializable(stkItem.code);
                uiHandler.sendMessage(message);
            }
        }
    };
}
