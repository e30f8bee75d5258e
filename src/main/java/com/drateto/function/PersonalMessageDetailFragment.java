/*
 * Shows one personal message as HTML in a WebView, under a custom action bar with a back button
 * and a link to push-notification settings. onCreate reads the message arguments and restores any
 * saved HTML, and onCreateView builds the views and loads that HTML at once. onActivityCreated
 * then sends an account-bound or a public detail request, and its callback posts the returned HTML
 * to messageHandler. The handler loads it into the WebView and keeps it in webContent for
 * onSaveInstanceState. The UrlWebViewClient reports back through the MessageCallback methods: link
 * results go to loadPageUrl, and a selected item reaches the handler and opens a stock action
 * dialog.
 */
package com.drateto.function;

import app.ui.AlertHelper;
import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ThemeColor;


import app.net.ByteCodec;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.util.OnFinishService;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.WarrantBottomDialog;

import java.util.ArrayList;

import app.ad.AdStatus;
import app.ui.Analytics;
import auth.AuthorizeManager;
import com.drateto.securities.object.UserInfo;
import request.RequestBuilder;
import dialog.DialogUtil;
import app.net.PacketListener;
import app.net.TelegramResponse;
import action.ActionHub;
import observer.ObserverHub;
import theme.ThemeAttr;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

/**
 * Registers itself as the callback of its own UrlWebViewClient, so page events can switch screens,
 * change the title, load URLs and open the stock dialog.
 */
public class PersonalMessageDetailFragment extends BaseFragment implements UrlWebViewClient.MessageCallback {

    /**
     * Defaults to true and is overwritten from the "isLogin" argument in onCreate. It decides
     * back-button behaviour, whether the EXIT button shows, and the login state given to
     * StockActionDialog.
     */
    private boolean loggedIn = true;
    /**
     * Message type from the "Act" argument. It is sent in the public request, matched against push
     * entries' "TYPE", and passed back to the message list.
     */
    private String action;
    /**
     * Message serial number from the "Sn" argument, used by both detail requests.
     */
    private String serialNo;
    private DratetoWebView webView;
    private UrlWebViewClient webViewClient;
    private View rootView;
    private View titleView;
    private final String webContentKey = "WebContent";
    /**
     * Filled in onCreate, so relative references in the loaded HTML resolve against the app's
     * files directory.
     */
    private String baseUrl = "";
    /**
     * Last HTML loaded, saved under webContentKey so a recreated fragment can redraw the page
     * before the request answers.
     */
    private String webContent;
    /**
     * Screen height in inches divided by 3, computed in onCreateView and passed to
     * WarrantBottomDialog.setScale.
     */
    private float heightScale;
    private String pushKey;

    // Go back to the message list instead of popping the back stack
    private boolean backToMessageList = false;

    /**
     * Network callbacks and onItemSelected hand results here as messages rather than touching
     * views themselves. Message code 0 carries HTML and code 1 carries an STKItem.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    webContent = (String) msg.obj;
                    // Null content becomes an empty string, so the WebView and the saved state
                    // always get a string.
                    if (webContent == null)
                        webContent = "";
                    // webView is null after onDestroyView. The content is still kept in webContent
                    // and reloaded when the view is rebuilt.
                    if (webView != null) {
                        webView.loadDataWithBaseURL(baseUrl, webContent, "text/html", "utf-8", "root");
                    }
                    break;
                case 1:
                    final STKItem stkItem = (STKItem) msg.obj;
                    // The dialog opens only for a successful lookup: no error message, and both
                    // name and type present.
                    if (stkItem != null && stkItem.errorMessage == null && stkItem.name != null && stkItem.type != null) {
                        String[] startValue = {stkItem.code, stkItem.name, stkItem.market};
                        // haveRight chooses between a plain dialog and one that also offers the
                        // two trade actions.
                        boolean haveRight = ActionHub.orders
                                .isTradableItem(stkItem);
                        final WarrantBottomDialog warrantDialog = new WarrantBottomDialog(activity, startValue,
                                haveRight);
                        warrantDialog.setScale(heightScale);
                        final StockActionDialog stockActionDialog = new StockActionDialog(activity, hostCallback,
                                rootView);
                        if (!loggedIn) {
                            stockActionDialog.setLoggedIn(false);
                        }
                        if (!haveRight) {
                            stockActionDialog.setup(warrantDialog, stkItem.name, stkItem.code, stkItem.market);
                        } else {
                            // Each action opens the trade screen through matchTradeLabelStyled,
                            // one with 2 and one with 3, then closes the bottom dialog.
                            stockActionDialog.setupWithActions(warrantDialog, stkItem.name, stkItem.code, stkItem.market,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            ActionHub.orders
                                                    .matchTradeLabelStyled(activity, stkItem, 2, stkItem.productType, false);
                                            warrantDialog.dismiss();
                                        }
                                    }, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            ActionHub.orders
                                                    .matchTradeLabelStyled(activity, stkItem, 3, stkItem.productType, false);
                                            warrantDialog.dismiss();
                                        }
                                    });
                        }
                        warrantDialog.display();
                    } else if (stkItem != null && stkItem.errorMessage != null) {
                        DialogUtil.createAlert(activity, stkItem.errorMessage).show();
                    } else {
                        DialogUtil.createAlert(activity, properties.getProperty("ERROR_ITEM")).show();
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        action = arguments.getString("Act");
        serialNo = arguments.getString("Sn");
        loggedIn = arguments.getBoolean("isLogin", true);
        backToMessageList = arguments.getBoolean("BackToMessageList", false);
        baseUrl = "file://" + activity.getFilesDir().getPath() + "/";
        // A fresh start begins with empty content. Recreation restores the HTML stored by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            webContent = "";
        } else {
            webContent = savedInstanceState.getString(webContentKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppConfig.refreshRequired = false;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // heightPixels / (density × 160) is the height in inches, then divided by 3. Example: 1920
        // px at density 3.0 gives 1920 / 480 = 4.0, so heightScale ≈ 1.333.
        heightScale = metrics.heightPixels / (metrics.density * 160.0F) / 3.0F;

        getSupportActionBar().show();

        loadingIndicator.prepareLayout();
        // Both branches hide the menu, so login state does not change it here.
        if (loggedIn) {
            loadingIndicator.setMenuVisible(false);
        } else {
            loadingIndicator.setMenuVisible(false);
        }

        properties = LanguageManager.getProperties(activity);
        // Custom action-bar view; it is installed only at the setCustomView call below, after its
        // buttons are set up.
        View root = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        titleView = root.findViewById(IdRes.actionbar_title);
        View actionbarLeft = root.findViewById(IdRes.actionbar_left);
        ((DratetoActionBarButton) actionbarLeft).setText(properties.getProperty("BACK", ""));

        View actionbarRight = root.findViewById(IdRes.actionbar_right);
        actionbarRight.setVisibility(View.INVISIBLE);

        ((DratetoTextView) titleView)
                .setText(properties.getProperty("PERSONAL_MESSAGE_TITLE", ""));
        ((DratetoTextView) titleView).setTextSize(ViewUtil.getScaledSize(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);

        // The on-screen back button follows the same path as the hardware back key.
        actionbarLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The right button stays hidden unless logged out, where it becomes EXIT. Layout type 3
        // uses a plain Button and the others use DratetoActionBarButton.
        if (!loggedIn) {
            actionbarRight.setVisibility(View.VISIBLE);
            // Layout type 3 inflates the right button as a plain Button, so the cast must match
            // it.
            if (AppConfig.layoutType == 3) {
                ((Button) actionbarRight).setText(properties
                        .getProperty("EXIT", ""));
            } else {
                ((DratetoActionBarButton) actionbarRight).setText(properties
                        .getProperty("EXIT", ""));
            }
            // EXIT stops analytics, releases ads, starts OnFinishService when configured, finishes
            // the activity and then ends the whole process with System.exit(0).
            actionbarRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Analytics.getInstance().stop();
                    AdStatus.getInstance().release();
                    if (AppConfig.useFinishService) {
                        Intent backIntent = new Intent(activity,
                                OnFinishService.class);
                        activity.startService(backIntent);
                    }
                    activity.finish();

                    System.exit(0);
                }
            });
        }

        // Only the custom view is displayed, so the default title and home elements are hidden.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(root);

        rootView = inflater.inflate(LayoutIds.fragment_personal_message_detail,
                container, false);

        // The cast needs the parent layout to give margin-capable params. All four margins are set
        // to 5 scaled units.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView
                .findViewById(IdRes.notification_setting).getLayoutParams();
        layoutParams.leftMargin = (int) ViewUtil.getScaledSize(activity, 5);
        layoutParams.rightMargin = (int) ViewUtil.getScaledSize(activity, 5);
        layoutParams.bottomMargin = (int) ViewUtil.getScaledSize(activity, 5);
        layoutParams.topMargin = (int) ViewUtil.getScaledSize(activity, 5);

        rootView.findViewById(IdRes.notification_setting).setLayoutParams(
                layoutParams);
        // Opens the push-message settings screen with an empty bundle.
        rootView.findViewById(IdRes.notification_setting).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        switchScreen("PushMessageSetting", bundle);
                    }
                });

        rootView.findViewById(IdRes.notification_patent_layout)
                .setBackgroundColor(
                        ThemeColor
                                .getSkinColor(ThemeAttr.patentBackground));

        TextView patentText = (TextView) rootView
                .findViewById(IdRes.notification_patent_text);
        patentText.setText(loadProperties(activity).getProperty(
                "PERSONAL_MESSAGE_PATENT", ""));
        patentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil
                .getScaledSize(activity, 12));

        View background = rootView.findViewById(IdRes.notification_setting_layout);
        background.setBackgroundResource(ThemeColor.getSkinColor(ThemeAttr.settingBackground));
        TextView setting = (TextView) rootView
                .findViewById(IdRes.notification_setting_text);
        setting.setText(loadProperties(activity).getProperty(
                "PERSONAL_MESSAGE_NOTIFICATION", ""));
        setting.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtil.getScaledSize(activity, 16));

        Drawable settingLeftIcon = null;
        // Above LOLLIPOP the two-argument getDrawable is used with a null theme; LOLLIPOP and
        // older use the one-argument form.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            settingLeftIcon = activity.getResources().getDrawable(R.drawable.btn_actionbar_setting,
                    null
            );
        } else {
            settingLeftIcon = activity.getResources().getDrawable(R.drawable.btn_actionbar_setting);
        }
        if (settingLeftIcon != null) {
            // setCompoundDrawables draws with the bounds already set on the drawable, so a 30-unit
            // square is set first.
            settingLeftIcon.setBounds(0, 0, (int) ViewUtil.getScaledSize(activity, 30), (int) ViewUtil.getScaledSize(activity, 30));
            setting.setCompoundDrawables(settingLeftIcon, null, null, null);
        }

        webView = (DratetoWebView) rootView.findViewById(IdRes.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webView.setBackgroundColor(Color.BLACK);

        // The client receives the loading indicator, strings and screen density. Setting this
        // fragment as callback routes link handling back into showResult, openScreen and
        // onItemSelected.
        webViewClient = new UrlWebViewClient(activity, loadingIndicator, properties);
        webViewClient.setDensity(activity.getResources().getDisplayMetrics().density);
        webViewClient.setCallback(this);
        webView.setWebViewClient(webViewClient);

        final ProgressChromeClient chromeClient = new ProgressChromeClient();
        webView.setWebChromeClient(chromeClient);

        webView.setVerticalScrollBarEnabled(false);
        // Shows the restored or empty content at once; the detail request replaces it when it
        // answers.
        webView.loadDataWithBaseURL(baseUrl, webContent, "text/html", "utf-8", "root");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Authorized users get the account-bound detail request. Others get the public query keyed
        // by app id, action and serial number.
        if (AppConfig.isAuthorized()) {
            requestDetail();
        } else {
            requestDetailPublic();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches, clears and destroys the WebView, then nulls it, so later handler messages skip
        // the load instead of touching a destroyed view.
        super.onDestroyView();
        if (webView != null) {
            if (rootView != null) {
                ((ViewGroup) rootView).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    private class ProgressChromeClient extends WebChromeClient {

        public ProgressChromeClient() {
            super();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Called repeatedly while loading: the progress dialog shows below 100 and is
            // dismissed at 100.
            if (newProgress < 100) {
                loadingIndicator.showProgressDialog();
            } else if (newProgress >= 100) {
                loadingIndicator.dismissProgressDialog();
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(webContentKey, webContent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so goBack decides navigation instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Logged in with login level under 3, or when asked to return to the list: the list screen is
     * opened with the same action and BackToMessageList set. Otherwise a logged-in user pops the
     * back stack. Logged out, the activity's own back handling runs.
     */
    private void goBack() {
        if (loggedIn) {
            if (AppConfig.getLoginLevel() < 3 || true == backToMessageList) {
                Bundle args = new Bundle();
                args.putBoolean("Back", false);
                args.putString("Act", action);
                args.putBoolean("BackToMessageList", true);
                switchScreen("PersonalMessageList", args);
            } else {
                getFragmentManager().popBackStack();
            }
        } else {
            activity.onBackPressed();
        }
    }

    private void loadPageUrl(String url) {
        boolean flag = false;
        if (url.length() > 5 && url.indexOf("free;") > -1) {
            url = url.substring(url.indexOf("free;") + 5);
            flag = true;
        }

        final int chargeType = AuthorizeManager.getChargeType();

        // The confirm dialog appears only for unmarked URLs, a charge type other than 0 or 5, and
        // no Wi-Fi. OK loads the URL; Cancel only dismisses.
        if (!flag && chargeType != 0 && chargeType != 5
                && !isWifiConnected()) {
            final String targetUrl = url;
            DialogUtil.createConfirm(activity,
                    android.R.drawable.ic_dialog_alert, properties
                            .getProperty("MSG_NOTIFICATION"), properties
                            .getProperty("TO_SAY_CHARGE"), properties
                            .getProperty("OK"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            webView.loadUrl(targetUrl);
                        }
                    }, properties.getProperty("CANCEL"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, true).show();
        } else {
            webView.loadUrl(url);
        }
    }

    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network counts as not Wi-Fi, so the charge prompt applies.
        return activeNetwork != null && ConnectivityManager.TYPE_WIFI == activeNetwork.getType();
    }

    /**
     * Success needs status 0, errorCode 0 and state code "000". The content then goes to
     * messageHandler, and the matching push entry is removed from the stored PUSH_DATA bundle.
     */
    public void requestDetail() {
        int code = PublishTelegram
                .getInstance()
                .send(RequestBuilder
                        .getInstance().getDetailCommand(serialNo,
                                AppConfig.accountId), new PacketListener() {

                    @Override
                    public void onResponse(TelegramResponse response) {
                        String stateCode = ParserTelegram.getStateCode(response.data);
                        if (response.status == 0 && response.errorCode == 0 && stateCode.equals("000")) {
                            messageHandler.obtainMessage(0, ParserTelegram.getContent(response.data)).sendToTarget();
                            Bundle info = ObserverHub.settingsStore.getBundle("PUSH_DATA");
                            if (info != null) {
                                if (info.containsKey(pushKey)) {
                                    ArrayList<Bundle> pushBundle = info.getParcelableArrayList(pushKey);
                                    for (int i = 0; i < pushBundle.size(); i++) {
                                        // Only the first entry whose TYPE equals action is
                                        // removed. The break also stops the loop before removal
                                        // shifts the remaining indices.
                                        if (pushBundle.get(i).getString("TYPE").equals(action)) {
                                            pushBundle.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Failure shows the server message except for state "005", and the
                            // host's progress is always dismissed.
                            if (!stateCode.equals("005"))
                                ToastUtil.show(activity, response.message);
                            hostCallback.dismissProgress();
                        }
                    }

                    // A closed connection is reported as a data-exchange timeout.
                    @Override
                    public void onClosed() {
                        ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        hostCallback.dismissProgress();
                    }
                });
        // A negative return means the request was not sent, so no callback will arrive. The error
        // is shown and the loading dialog closed here.
        if (code < 0) {
            ToastUtil.show(activity, getErrorMessage(code));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Same flow as requestDetail, but success needs only status 0 and errorCode 0. The raw content
     * is decoded and formatted by LanguageManager, and every failure shows the server message.
     */
    public void requestDetailPublic() {
        int code = PublishTelegram.getInstance().sendQuery("S", ConfigManager.getInstance().getPublicDetailCommand(AppConfig.appId, action, serialNo), new PacketListener() {

            @Override
            public void onResponse(TelegramResponse response) {
                if (response.status == 0 && response.errorCode == 0) {
                    messageHandler.obtainMessage(0, LanguageManager.formatText(LanguageManager.readText(response.content))).sendToTarget();
                    Bundle info = ObserverHub.settingsStore.getBundle("PUSH_DATA");
                    if (info != null) {
                        if (info.containsKey(pushKey)) {
                            ArrayList<Bundle> pushBundle = info.getParcelableArrayList(pushKey);
                            for (int i = 0; i < pushBundle.size(); i++) {
                                if (pushBundle.get(i).getString("TYPE").equals(action)) {
                                    pushBundle.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    ToastUtil.show(activity, response.message);
                    hostCallback.dismissProgress();
                }

            }

            @Override
            public void onClosed() {
                ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                hostCallback.dismissProgress();
            }
        });
        if (code < 0) {
            ToastUtil.show(activity, getErrorMessage(code));
            loadingIndicator.dismissProgressDialog();
        }
    }

    @Override
    public void openScreen(String screenName, Bundle bundle) {
        switchScreen(screenName, bundle);
    }

    @Override
    public void showResult(String[] typeAndCode, String webViewUrl) {
        if (true == typeAndCode[1].equalsIgnoreCase("2")
                || true == typeAndCode[1].equalsIgnoreCase("3")) {
            // The title view's class depends on the layout type, so the cast follows
            // AppConfig.layoutType.
            if (AppConfig.layoutType == 3) {
                ((TextView) titleView).setText(webViewUrl);
            } else {
                ((DratetoTextView) titleView).setText(webViewUrl);
            }
        }
        loadPageUrl(typeAndCode[3]);
    }

    @Override
    public String getErrorMessage(int code) {
        // Turns the negative send codes from both requests into display text.
        return AlertHelper.getErrorMessage(activity, code);
    }

    @Override
    public void onItemSelected(STKItem item) {
        // Defers dialog creation to messageHandler code 1, where the item is checked and the stock
        // action dialog is built.
        messageHandler.obtainMessage(1, item).sendToTarget();
    }

}
