/*
 * Renders a stock-specific page in a WebView from telegram data. requestStockData checks that the
 * stock is supported, then sends an "S" telegram carrying the stock code and sidecCode. The TDATA
 * reply is parsed into tdData, and MSG_LOAD_PAGE then fills the <sidecFile>.lst template from
 * tdData, wraps it with the CSS.lst text and loads it. Callbacks and observer notifications reach
 * the views through the shared handler and its MSG_* codes. The `embedded` flag picks between two
 * behaviours. Embedded pages register window observers and a double-tap detector. Standalone pages
 * build their own action bar with a back button. The two modes also differ in where onCreate gets
 * the stock item and when a request is sent.
 */
package com.drateto.function;

import util.StockItemUtil;

import config.ConfigManager;

import util.LanguageManager;


import app.util.ByteUtil;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import observer.ObserverHub;
import observer.StockChangeListener;
import request.RequestBuilder;
import app.util.DisplayUtil;
import app.util.ConfigLoader;
import app.util.ToastUtil;
import network.QueryCallback;
import network.QueryResult;
import network.PushManager;
import network.TelegramEvent;
import app.net.ProtocolMessage;
import keys.BundleKeys;
import dialog.DialogUtil;
import app.ui.AlertHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

public class SidecPageFragment extends BaseFragment implements StockChangeListener {

    /**
     * The four SIDEC strings are restored in onCreate only from saved state. A null sidecCode
     * makes onResume show the not-supported text instead of requesting data.
     */
    protected String titleName;
    protected String sidecCode;
    protected String sidecFile;
    protected String sidecName;

    private QueryCallback telegramCallback;
    /**
     * Read once from CSS.lst in onResume and kept for later resumes. Null means not yet read or
     * not found.
     */
    private String css;
    private String lastCode;
    /**
     * Starts from the STATUS argument when embedded and is updated from AFTER_STATUS on
     * WINDOW_CHANGE.
     */
    private int status;

    private STKItem stkItem;
    /**
     * Field values keyed by field name, which loadTemplate uses to fill the placeholders.
     */
    private Bundle tdData;

    private DratetoWebView webView;
    private RelativeLayout progressBar;
    private RelativeLayout notSupportView;
    private View rootView;
    private View actionBarView;

    /**
     * Handler codes numbered 0 to 6 in order.
     */
    private final int MSG_IDLE = 0;
    private final int MSG_HIDE_PROGRESS = MSG_IDLE + 1;
    private final int MSG_SHOW_PROGRESS = MSG_HIDE_PROGRESS + 1;
    private final int MSG_SHOW_MESSAGE = MSG_SHOW_PROGRESS + 1;
    private final int MSG_RESET_PAGE = MSG_SHOW_MESSAGE + 1;
    private final int MSG_LOAD_PAGE = MSG_RESET_PAGE + 1;
    private final int MSG_TOUCH_STATE = MSG_LOAD_PAGE + 1;
    /**
     * Every UI change coming from callbacks and observers is queued here. Codes it knows return
     * true; unknown codes return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_IDLE:
                break;
            // Hides both the loading dialog and the inline progress bar, then falls through to the
            // shared return true.
            case MSG_HIDE_PROGRESS:
                loadingIndicator.dismissProgressDialog();
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case MSG_SHOW_PROGRESS:
                progressBar.setVisibility(View.VISIBLE);
                return true;
            case MSG_SHOW_MESSAGE:
                DialogUtil.createDialog(activity, (String)msg.obj, null).show();
                return true;
            case MSG_RESET_PAGE:
                clearWebView();
                requestStockData();
                return true;
            case MSG_LOAD_PAGE:
                loadSidecPage();
                return true;
            // Only acts when the "PAGE " argument differs from the frame height. A "TOUCH_DOWN "
            // value hides the root view, and any other value shows it again.
            case MSG_TOUCH_STATE:
                if (arguments.getInt("PAGE ") != AlertHelper.getFrameHeight(arguments)) {
                    if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                        rootView.setVisibility(View.GONE);
                    } else {
                        rootView.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            default:
                return false;
            }
            return true;
        };
    });

    /**
     * Double tap either reports to the parent or broadcasts a window change. In window mode 3 it
     * calls the parent's onActivityResult with request code 100 and the Area value when "Simple"
     * is set, and with 101 otherwise. In other modes it broadcasts NOTIFICATION_WINDOW_CHANGE with
     * the FRAME argument, or does nothing when FRAME is absent. The gesture is always consumed.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (AppConfig.windowMode == 3) {
                if (arguments.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String frame = arguments.getString("FRAME");
                if (frame == null) {
                    return true;
                }

                Bundle data = new Bundle();
                data.putString("FRAME", frame);
                ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, data, null);
            }
            return true;
        }
    }

    /**
     * Reads a template file and replaces each field name enclosed in 0x1F markers
     * with its value from the telegram data ("--" when missing).
     */
    private String loadTemplate(String fileName) {
        // An unreadable asset yields null, which loadSidecPage reports in a toast.
        byte[] data = LanguageManager.readAssetBytes(activity, fileName);
        if (data == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Every '#' in the template is removed before the markers are scanned.
        String template = new String(data).replaceAll("#", "");
        // Scratch pair: index 0 holds the literal text before a marker pair, and index 1 holds the
        // field name and then its value.
        String[] parts = new String[2];
        int markerStart = template.indexOf(31);
        int position = 0;
        while (markerStart != -1) {
            int keyStart = markerStart + 1;
            int markerEnd = template.indexOf(31, keyStart);
            if (markerEnd != -1) {
                parts[0] = template.substring(position, markerStart);
                String key = parts[1] = template.substring(keyStart, markerEnd);
                if (tdData.containsKey(key)) {
                    parts[1] = tdData.getString(parts[1]);
                } else {
                    parts[1] = "--";
                }
                builder.append(parts[0]);
                builder.append(parts[1].replaceAll("%", "\uff05"));
                markerEnd++;
                markerStart = template.indexOf(31, markerEnd);
                position = markerEnd;
                continue;
            }
            // An opening marker with no closing one ends the scan. Position jumps to the end, so
            // the text before that marker and everything after it are never appended.
            parts[0] = template.substring(position, markerStart);
            parts[1] = template.substring(keyStart);
            position = template.length();
            markerStart = template.indexOf(31, position);
        }
        if (position < template.length()) {
            builder.append(template.substring(position));
        }
        return builder.toString();
    }

    /**
     * clear webview
     */
    private void clearWebView() {
        // Loading an empty document clears the previous page before a new request.
        webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
    }

    /**
     * wrapping html string with CSS
     * 
     * @param html
     */
    private String wrapHtml(String html) {
        // Only "<html>" is placed before the CSS text and only "</body></html>" after the page, so
        // the head and the opening body tag must come from the CSS.lst contents.
        return new StringBuilder("<html>").append(css).append(html).append("</body></html>").toString();
    }

    /**
     * load sidec page to webview
     */
    private boolean loadSidecPage() {
        // The template name is sidecFile plus ".lst", for example "ABC" gives "ABC.lst". The
        // handler ignores the boolean result.
        String pageString = loadTemplate(sidecFile + ".lst");
        if (pageString == null) {
            ToastUtil.showMessage(activity, "Read " + sidecFile + ".lst Fail");
            return false;
        }

        webView.loadDataWithBaseURL("about:blank", wrapHtml(pageString), "text/html", "utf-8", null);
        return true;
    }

    /**
     * send request S telegram
     */
    private void requestStockData() {
        // Only markets "01" and "02" whose type is not "ZZ" are requested, with null fields read
        // as "". For example, market "01" with type "ZZ" gets the not-supported text and no
        // telegram.
        if (stkItem == null || stkItem.error != null) {
            ((TextView)notSupportView.findViewWithTag("Text")).setText(String.format(properties.getProperty("FUNCTION_NOT_SUPPORT_1"), titleName));
            notSupportView.setVisibility(View.VISIBLE);
            return;
        }

        String market = stkItem.marketType != null ? stkItem.marketType : "";
        String code = stkItem.type != null ? stkItem.type : "";

        if ((market.equals("01") || market.equals("02")) && !code.equals("ZZ")) {
            notSupportView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView)notSupportView.findViewWithTag("Text")).setText(String.format(properties.getProperty("FUNCTION_NOT_SUPPORT_1"), titleName));
            notSupportView.setVisibility(View.VISIBLE);
            return;
        }

        // The inline progress bar is used only when embedded. Both modes dismiss the
        // loadingIndicator dialog in the callbacks.
        if (embedded) {
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }

        String telegramContent = ConfigManager.getInstance().buildTelegramContent(stkItem.code, "", "00000000000000", "", sidecCode, "Y");
        // A negative return means the send failed immediately. It is turned into an error toast
        // and the progress is hidden, since no callback will follow.
        int ret = PublishTelegram.getInstance().send(
                "S", telegramContent,
                "TDATA", new QueryCallback() {

                    @Override
                    public void onTimeout() {
                        loadingIndicator.dismissProgressDialog();
                        if (embedded) {
                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }

                        // The timeout dialog is shown only for a standalone page.
                        if (!embedded) {
                            Message msg = new Message();
                            msg.what = MSG_SHOW_MESSAGE;
                            msg.obj = languageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onResponse(QueryResult result) {
                        loadingIndicator.dismissProgressDialog();
                        if (embedded) {
                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }

                        // Success requires both status and subStatus to be 0. The unpacked payload
                        // replaces tdData completely before the page is rendered.
                        if (result.status == 0 && result.subStatus == 0) {
                            byte[] data = ConfigLoader.unpack(result.payload);
                            tdData = ParserTelegram.parse(AlertHelper.bytesToString(data));
                            handler.sendEmptyMessage(MSG_LOAD_PAGE);
                        } else {
                            ToastUtil.showToast(activity, result.message);
                        }
                    }

                }, ProtocolMessage.protocolVersion);

        if (ret < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, ret));
            loadingIndicator.dismissProgressDialog();
            if (embedded) {
                handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }
        }
    }

    @Override
    public void setStockItem(STKItem cloneStkItem) {
        // Keeps a fresh STKItem filled by copyStockItem instead of the caller's reference.
        stkItem = new STKItem();
        StockItemUtil.copyStockItem(stkItem, cloneStkItem);
    }

    @Override
    public void clearCallbacks() {
        telegramCallback = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStockChanged(STKItem oldStock, STKItem stock) {

    }

    @Override
    protected void onTelegramReply(TelegramEvent event) {
        // A count of 0 means the reply carries a label. The label for the stock code with true
        // triggers a refresh, and the label with false re-subscribes when standalone. Any other
        // count only hides the progress.
        if (event.count == 0) {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            if (event.label.equals(publishTelegram.getTelegramKey(stkItem.code, true))) {
                refresh();
            } else if (event.label.equals(publishTelegram.getTelegramKey(stkItem.code, false))) {
                if (!embedded) {
                    publishTelegram.subscribe(publishTelegram.getTelegramKey(stkItem.code, false), stkItem.code);
                }
            }
        } else {
            Message msg = new Message();
            msg.what = MSG_HIDE_PROGRESS;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void refresh() {
        if (visibleFlag && !embedded) {
            if (AppConfig.windowMode != 1 && AppConfig.windowMode != 2) {
                return;
            }
        }
        requestStockData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In embedded mode 3, "Medium" reports request code 1 and "Simple" reports request code
        // 111 with the Area value as the result code. Both pass the FunctionCode argument.
        if (AppConfig.windowMode == 0 && embedded) {
            getSupportActionBar().hide();
        }

        if (embedded && AppConfig.windowMode == 3) {
            if (arguments.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            } else if (arguments.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, arguments.getInt("Area"), intent);
            }
        }

        // Embedded pages outside mode 0 request here only when they are visible to the user.
        // Embedded mode 0 requests in onResume instead.
        if (embedded && AppConfig.windowMode != 0 && getUserVisibleHint()) {
            requestStockData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start, an embedded page copies the last stock bundle if one exists and
        // otherwise keeps an empty item, while a standalone page copies its "stkItem" argument. On
        // restore, the standalone page uses the saved parcel, and both modes take back TDData and
        // the four SIDEC strings.
        stkItem = new STKItem();
        if (savedInstanceState == null) {
            if (embedded) {
                if (AlertHelper.getLastStockBundle() != null) {
                    ByteUtil.copy(stkItem, (STKItem)AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM));
                }
            } else {
                StockItemUtil.copyStockItem(stkItem, (STKItem)arguments.getParcelable("stkItem"));
            }
            tdData = new Bundle();

        } else {
            if (embedded) {
                if (AlertHelper.getLastStockBundle() != null) {
                    ByteUtil.copy(stkItem, (STKItem)AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM));
                }
                tdData = savedInstanceState.getBundle("TDData");
            } else {
                stkItem = (STKItem)savedInstanceState.getParcelable("stkItem");
                tdData = savedInstanceState.getBundle("TDData");
            }

            titleName = savedInstanceState.getString("TitleName");
            sidecCode = savedInstanceState.getString("SIDECCode");
            sidecFile = savedInstanceState.getString("SIDECFile");
            sidecName = savedInstanceState.getString("SIDECName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the standalone page sets hasCustomView and runs the base view setup.
        if (!embedded) {
            hasCustomView = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        properties = ConfigLoader.getProperties(activity);
        // These observer registrations are removed in onDestroyView, so the add and remove calls
        // must stay paired.
        if (embedded) {
            status = arguments.getInt("STATUS", 0);
            ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        } else {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View backButton;
            // Mode 3 uses the v2 action bar with the btn_back_2 background. Other modes use the
            // simple bar with a scaled, centred title.
            if (AppConfig.windowMode == 3) {
                actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
                TextView titleTextView = ((TextView)actionBarView.findViewById(R.id.text));
                backButton = actionBarView.findViewById(R.id.left);
                backButton.setBackgroundResource(R.drawable.btn_back_2);
                titleTextView.setText(titleName);
            } else {
                actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
                DratetoTextView titleTextView = ((DratetoTextView)actionBarView.findViewById(R.id.actionbar_title));
                backButton = actionBarView.findViewById(R.id.actionbar_left);

                ((DratetoActionBarButton)backButton).setText(properties.getProperty("BACK", ""));
                titleTextView.setTextSize(DisplayUtil.getScaledSize(activity, 20));
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setText(titleName);
            }
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }

            });
            getSupportActionBar().setCustomView(actionBarView);
            getSupportActionBar().show();
        }

        rootView = inflater.inflate(R.layout.fragment_trend_and_finance_analysis, container, false);
        if (AppConfig.windowMode == 3
                || AppConfig.windowMode == 0) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }

        // The views are found by tag, so the layout must carry the tags ProgressBar,
        // ViewNotSupport and Text.
        progressBar = (RelativeLayout)rootView.findViewWithTag("ProgressBar");
        notSupportView = (RelativeLayout)rootView.findViewWithTag("ViewNotSupport");
        ((TextView)notSupportView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.getScaledSize(activity, 16));
        ((TextView)notSupportView.findViewWithTag("Text")).setText(String.format(properties.getProperty("FUNCTION_NOT_SUPPORT_1"), titleName));

        webView = (DratetoWebView)rootView.findViewById(R.id.webView);
        webView.setBackgroundColor(0xff000000);
        // The root view and the WebView feed one detector, so a double tap is recognised over the
        // page as well.
        if (embedded) {
            final GestureDetector detector = new GestureDetector(activity, new DoubleTapListener());
            rootView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
            webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }

        // Only the exact value "1" enables zoom controls and scrollbars; any other value disables
        // them.
        if (AppConfig.builtInZoomFlag.equals("1")) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
        } else {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        }

        if (AppConfig.windowMode == 3) {
            rootView.setBackgroundColor(0x00000000);
        }

        // A mode 3 "Simple" page makes the WebView non-focusable.
        if (AppConfig.windowMode == 3
                && arguments.getBoolean("Simple")) {
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the observers, clears the touch listeners and drops queued messages so none
        // reach the old views.
        super.onDestroyView();

        if (embedded) {
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        telegramCallback = null;
        rootView.setOnTouchListener(null);
        webView.setOnTouchListener(null);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a sidecCode, an embedded page shows "<FUNCTION_NOT_SUPPORT>(<title>)" and a
        // standalone page shows the FUNCTION_NOT_SUPPORT_ text.
        if (sidecCode == null) {
            if (embedded) {
                ((TextView)notSupportView.findViewWithTag("Text")).setText(String.format("%s(%s)",
                        properties.getProperty("FUNCTION_NOT_SUPPORT"), titleName));
            } else {
                ((TextView)notSupportView.findViewWithTag("Text")).setText(properties.getProperty("FUNCTION_NOT_SUPPORT_"));
            }
            notSupportView.setVisibility(View.VISIBLE);
        } else {
            // A missing CSS.lst prevents any request on resume and shows a dialog only when
            // standalone. Every '#' is stripped, as in the templates.
            if (css == null) {
                byte[] cssFileBytes = LanguageManager.readAssetBytes(activity, "CSS.lst");
                if (cssFileBytes == null) {
                    if (!embedded) {
                        DialogUtil.createMessageDialog(activity, properties.getProperty("NO_FIND_CSS_FILE")).show();
                    }
                } else {
                    css = new String(cssFileBytes).replaceAll("#", "");
                }
            }

            if (css != null) {
                // A request is allowed when standalone, in mode 0, or when Reload is true. Reload
                // is then reset so it triggers only once. It is sent only if the push manager
                // reports a subscription for the stock's key with the true flag.
                if (!embedded || AppConfig.windowMode == 0 || arguments.getBoolean("Reload")) {
                    if (arguments.containsKey("Reload")) {
                        arguments.putBoolean("Reload", false);
                    }
                    if (PushManager.getInstance().isSubscribed(
                            PublishTelegram.getInstance().getTelegramKey(stkItem.code, true))) {
                        requestStockData();
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Standalone saves stkItem, which onCreate reads back. Embedded pages re-read the last
        // stock bundle on restore instead.
        if (embedded) {
            outState.putString("LastCode", lastCode);
        } else {
            outState.putParcelable("stkItem", stkItem);
        }
        outState.putBundle("TDData", tdData);

        outState.putString("TitleName", titleName);
        outState.putString("SIDECCode", sidecCode);
        outState.putString("SIDECFile", sidecFile);
        outState.putString("SIDECName", sidecName);

    }

    @Override
    public void onNotification(EnumSet.ObserverType event, Bundle info, Bundle reply) {
        // WINDOW_CHANGE updates status only when embedded. WINDOW_TOUCH forwards the reply bundle
        // to the handler as MSG_TOUCH_STATE.
        if (event == EnumSet.ObserverType.WINDOW_CHANGE) {
            if (embedded) {
                status = info.getInt("AFTER_STATUS");
            }
        } else if (event == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = MSG_TOUCH_STATE;
            msg.setData(reply);
            handler.sendMessage(msg);
        }
    }
}
