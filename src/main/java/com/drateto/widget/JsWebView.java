/*
 * Loads web content into a WebView that skips the cache, logs page console output, lets subclasses
 * take over JavaScript alerts, and exposes a bridge object named "external" to page scripts. A
 * page calls external.notify with a JSON string, and the bridge parses it and passes the resulting
 * JSONObject to the callback given to initJsBridge. The bridge keeps the callback it was built
 * with, so initJsBridge must run before scripts call notify.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

import com.drateto.variable.object.AppConfig;

public class JsWebView extends WebView {

    /**
     * Set by initJsBridge and read by setJavascriptInterface when the bridge is built, so it must
     * be assigned first.
     */
    protected JsonCallback callback;

    private JsBridge jsBridge;

    public JsWebView(Context context) {
        super(context);

        applySettings();
        setWebChromeClient(new JsChromeClient());
    }

    /**
     * Hook for subclasses: returning true claims the alert, and the subclass must then confirm or
     * cancel the JsResult itself; the default false falls back to WebChromeClient's own alert
     * handling.
     */
    protected boolean handleJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public void applySettings() {
        // LOAD_NO_CACHE, together with clearCache(true) at the end, makes pages load from the
        // network rather than from stored copies.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A fixed zoom of 100 keeps the system font-size setting from rescaling page text.
        getSettings().setTextZoom(100);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowFileAccess(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        clearCache(true);
    }

    public void initJsBridge(Context context, JsonCallback callback) {
        this.callback = callback;

        // Per WebView rules, an added interface is only visible to scripts after the next page
        // load, so call this before loadUrl.
        setJavascriptInterface(context);

    }

    public void setJavascriptInterface(Context context) {
        jsBridge = new JsBridge(context, "", callback);
        addJavascriptInterface(jsBridge, "external");

        if (AppConfig.appId.equals("SNP")) {
        } else if (AppConfig.appId.equals("BOT")) {
        } else {
        }
    }

    private class JsChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            // Message text, line number and source go to the CONTENT log tag; returning true marks
            // the message as handled.
            Log.d("CONTENT", String.format("%s @ %d: %s", message.message(), message.lineNumber(), message.sourceId()));
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (handleJsAlert(view, url, message, result)) {
                return true;
            } else {
                return super.onJsAlert(view, url, message, result);
            }
        }
    }

    /**
     * <pre>
     * 包裝 JS 的類別
     * </pre>
     */
    public static class JsBridge {

        private Context context;

        private String name;

        private JsonCallback callback;

        /**
         * <pre>
         * Constructors
         * </pre>
         *
         * @param context
         */
        public JsBridge(Context context, String name, JsonCallback callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }

        /**
         * <pre>
         * 通知程式的方法
         * </pre>
         *
         * @param json
         */
        @JavascriptInterface
        public void notify(String json) {
            // WebView calls this on one of its own background threads, not the UI thread.
            // Malformed JSON or an exception from the callback is caught and printed. With a null
            // callback, the input is ignored.
            if (callback != null) {
                try {
                    JSONObject data = new JSONObject(json);
                    callback.accept(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
