/*
 * Intercepts link loads in a WebView: links using the three app schemes become callback calls, and
 * any other link is left to the WebView. Without a callback set, every link loads normally. Page
 * start sets the initial zoom from the density and shows the host's progress; page finish hides
 * it. A stock link sends a query and passes the first parsed item to onItemSelected, or an item
 * holding the code and the server's message on error. A failed send or a closed connection hides
 * the progress and shows a toast instead.
 */
package com.drateto.function;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.Properties;

import app.net.ByteCodec;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.util.ToastUtil;
import request.RequestBuilder;

/**
 * The web view client of the message and news pages: their app links go to the screen that shows them. A link
 * "function://Name?key=value" opens the screen Name with the query as its arguments, "stock://code" looks the stock
 * up and hands it to onItemSelected, and "result://kind/type/code/url?title=.." goes to showResult with
 * {kind, type, code, url}; other links load in the view, which shows the host's progress meanwhile.
 */
public class UrlWebViewClient extends WebViewClient {

    /** What a page's links ask of the screen that shows it. */
    public interface MessageCallback {
        /**
         * Turns a negative send result into the message shown to the user.
         */
        String getErrorMessage(int code);

        default void openScreen(String name, Bundle args) {
        }

        /**
         * The defaults chain showResult to onItemsChanged and onItemSelected to
         * onStockItemSelected, so an implementer can override either level.
         */
        default void showResult(String[] typeAndCode, String title) {
            onItemsChanged(typeAndCode, title);
        }

        default void onItemsChanged(String[] typeAndCode, String title) {
        }

        default void onItemSelected(STKItem item) {
            onStockItemSelected(item);
        }

        default void onStockItemSelected(STKItem item) {
        }
    }

    private final Activity activity;
    private final IFunction host;
    private final Properties properties;
    private MessageCallback callback;
    /**
     * The default of 1 gives an initial scale of 100 percent.
     */
    private float density = 1;

    public UrlWebViewClient(Activity activity, IFunction host, Properties properties) {
        this.activity = activity;
        this.host = host;
        this.properties = properties;
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    /**
     * Same as setCallback.
     */
    public void setMessageCallback(MessageCallback callback) {
        setCallback(callback);
    }

    /** The screen's density: pages are drawn at it, as they are written for 160 dpi. */
    public void setDensity(float density) {
        this.density = density;
    }

    @Override
    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        // For example, a density of 2 sets a 200 percent initial scale, and 1.5 sets 150.
        view.setInitialScale((int) (density * 100));
        host.showProgressDialog();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        host.dismissProgressDialog();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme();
        // Returning false lets the WebView load the URL itself.
        if (callback == null || !(scheme.equals("function") || scheme.equals("stock") || scheme.equals("result"))) {
            return false;
        }
        if (scheme.equals("function")) {
            Bundle args = new Bundle();
            // getQueryParameter gives the first value of a repeated key, so later values are
            // dropped.
            for (String key : uri.getQueryParameterNames()) {
                args.putString(key, uri.getQueryParameter(key));
            }
            callback.openScreen(uri.getHost(), args);
        } else if (scheme.equals("stock")) {
            requestStock(uri.getHost());
        } else {
            // Works on the raw URL string rather than the parsed Uri, so the path parts keep their
            // own encoding.
            String rest = url.substring("result://".length());
            int query = rest.lastIndexOf("?title=");
            String title = query < 0 ? "" : Uri.decode(rest.substring(query + 7));
            String[] parts = (query < 0 ? rest : rest.substring(0, query)).split("/", 4);
            callback.showResult(parts, title);
        }
        return true;
    }

    private void requestStock(final String code) {
        host.showProgressDialog();
        int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildQueryRequest(code), new PacketListener() {
            @Override
            public void onResponse(TelegramResponse response) {
                host.dismissProgressDialog();
                STKItem item;
                // A reply counts as success only when both status and errorCode are 0; a
                // successful reply that parses to no items passes null.
                if (response.status == 0 && response.errorCode == 0) {
                    ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(response.data)).items;
                    item = items.isEmpty() ? null : items.get(0);
                } else {
                    // On error, an item carrying just the code and the server's message is passed
                    // on.
                    item = new STKItem();
                    item.code = code;
                    item.errorMessage = response.message;
                }
                callback.onItemSelected(item);
            }

            @Override
            public void onClosed() {
                host.dismissProgressDialog();
                ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });
        // A negative result means the query was not sent, so the progress shown above is hidden
        // and the callback's message for that code is shown.
        if (result < 0) {
            host.dismissProgressDialog();
            ToastUtil.show(activity, callback.getErrorMessage(result));
        }
    }
}
