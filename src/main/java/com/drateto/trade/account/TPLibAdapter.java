/*
 * Connects a trading-login library to the host app. A lazily created singleton holds the current
 * activity, casts it to IFunction for UI events, and answers the library through the loginHelper
 * callback object. startLogin builds a TPLogin around loginHelper and fingerprintHelper.
 * loginHelper's setCallback then connects the servers and reports the first successful "p"
 * connection once, guarded by the shared connected flag. Telegrams go out through PublishTelegram
 * and come back parsed to a TelegramCallback, while flowCallback and flowListener carry the
 * FlowTask login flow over HTTP and file telegrams. Several lookups fall back from an explicit
 * field to the activity's OrderMenuCallback and then to the activity itself.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import biometric.BioAuth;
import biometric.FingerAuth;
import browser.BrowserHelper;
import browser.HtmlCertificateHelper;
import cert.CaOrderParams;
import cert.CertificateStatus;
import charge.ChargeManager;
import common.ActionHandler;
import action.ActionHub;
import common.LoginFinishListener;
import dialog.DialogUtil;
import event.ActionEvent;
import logging.Logger;
import menu.MenuFragment;
import app.menu.OrderMenuCallback;
import app.net.ConnectionListener;
import network.HttpResult;
import app.net.HttpTask;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.PushHandler;
import network.RequestCallback;
import network.RequestConfig;
import app.net.ServerConnection;
import network.TaskExecutor;
import app.net.TelegramResponse;
import app.net.ValueRecord;
import request.RequestBuilder;
import storage.PreferenceStore;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.FlowNetwork;
import com.drateto.loginflow.FlowTask;
import com.drateto.loginflow.LoginFlowRequest;
import com.drateto.securities.accounts.AccountCommandExecutor;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActionListener;
import com.drateto.securities.object.CertificateChecker;
import com.drateto.securities.object.FingerprintCallback;
import com.drateto.securities.object.FingerprintHelper;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.SecurityConfig;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.DefaultLoginView;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginScreen;
import com.drateto.securities.phone.login.LoginView;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.phone.login.TelegramCallback;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.IFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Also serves as the certificate callback, account command listener and action listener for the
 * account code. Those entry points lead to showHtml, the account adapter's certificate update, or
 * the activity's own event handling.
 */
public class TPLibAdapter implements ICACallBack, AccountCommandExecutor.AccountCommandListener, ActionListener {
    /**
     * Shared instance, created by the first getInstance call; that call's activity argument, or
     * its absence, decides which constructor runs.
     */
    private static TPLibAdapter instance = null;
    private Activity activity;
    /**
     * The activity cast to IFunction in setActivity, or null when the activity does not implement
     * it; screen events and progress dialogs go through it.
     */
    private IFunction function;
    private LoginCallback loginCallback;
    private AccountsObject accountsObject;
    /**
     * Opaque session data that the login library stores and reads back through loginHelper's
     * setSessionData and getSessionData.
     */
    private Object loginData;
    /**
     * Receives fingerprint and biometric results; set by fingerprintHelper.setCallback and called
     * from its shared FingerCallback relay.
     */
    private FingerprintCallback accountCallback;
    /**
     * Set when a custom login screen takes over in registerNotification, and cleared when the
     * helper receives message 6.
     */
    public TPLogin tpLogin;
    public CertificateStatus caHelper;
    private LoginFinishListener finishListener;
    /**
     * Exit confirmation shown by the handler, kept so that a further failure report does not stack
     * a second dialog while this one is showing.
     */
    private Dialog dialog;
    public TPLoginAction loginAction;
    public ICAOrder.CaOrderCallback caOrderCallback;
    public ICAOrder.CaOrderCallbackHolder caOrderCallbackHolder;
    private FlowNetwork.FileCallback fileCallback;
    /**
     * True once the trade connection has been reported to the login's connect callback.
     * resetConnection and resetLogin clear it so that the next successful connect is reported
     * again.
     */
    private boolean connected = false;
    public SecurityConfig settings = new SecurityConfig();

    /**
     * Callback object the login library calls for connections, telegrams, dialogs and settings.
     * Its methods forward to the adapter, its activity or the app singletons, and several have
     * empty bodies.
     */
    public ITPLoginHelper loginHelper = new ITPLoginHelper() {
        // Counts consecutive reconnect attempts after status 1 on "p"; a status 0 report sets it
        // back to zero.
        private int reconnectCount;

        @Override
        public Object getSessionData() {
            return loginData;
        }

        @Override
        public void setLoginName(String name) {

        }

        @Override
        public void reset() {
            // Reconnects the IP servers when the account needs an IP connection and no IP socket
            // is found. String.matches must match the whole name, so "^IP[A-Za-z0-9]" accepts only
            // three-character names such as "IPA"; "IPA1" does not match.
            NetworkManager net = NetworkManager.getInstance();
            ArrayList<String> list = net.getServerNames();
            String[] ips = ActionHub.session.getIpServers();
            boolean ip = false;
            // Each matching name overwrites ip, so it ends up holding the socket state of the last
            // matching server only.
            for (int i = 0; i < list.size(); ++i) {
                String serverName = list.get(i);
                if (serverName.matches("^IP[A-Za-z0-9]")) {
                    ip = net.hasSocket(serverName);
                }
            }

            if (accInfo.needsIpConnection() && !ip) {
                net.connect("E");
                net.connect("e");
                // With no IP server list in the session, every matching server is connected and
                // sent a heartbeat; otherwise only matching servers absent from that list are.
                if (ips == null) {
                    for (int i = 0; i < list.size(); ++i) {
                        String serverName = list.get(i);
                        if (serverName.matches("^IP[A-Za-z0-9]")) {
                            net.connect(serverName);
                            String hb = ActionHub.session.getHeartbeat();
                            net.sendTo(ActionHub.session.getProductCode(), hb, serverName, 1);
                        }
                    }
                } else {
                    for (int i = 0; i < list.size(); ++i) {
                        String serverName = list.get(i);
                        if (serverName.matches("^IP[A-Za-z0-9]") && !Arrays.asList(ips).contains(serverName)) {
                            net.connect(serverName);
                            String hb = ActionHub.session.getHeartbeat();
                            net.sendTo(ActionHub.session.getProductCode(), hb, serverName, 1);
                        }
                    }
                }
            }
            // Branch data is cleared on every reset, whether or not a reconnect happened.
            accInfo.setBranchData(null);
        }

        @Override
        public String getUserId() {
            return AppConfig.userId;
        }

        @Override
        public void sendMessage(Message m) {
            Logger.log("ITPLoginHelper:doTPLoginUI --> " + m.what);
            // Message codes used by the login UI: 0 sets the flow step from obj, 4 shows the
            // loading dialog, 5 hides it, and 6 ends the login by notifying the finish listener
            // and dropping tpLogin. Other codes are ignored.
            switch (m.what) {
                case 0:
                    // obj must be a non-null Integer here, or the cast or unboxing throws.
                    FlowManager.getInstance().setStep((Integer) m.obj);
                    break;
                case 4:
                    getInstance(activity).loginHelper.showLoading("");
                    break;
                case 5:
                    getInstance(activity).loginHelper.hideProgress();
                    break;
                case 6:
                    if (finishListener != null) {
                        finishListener.onLoginFinished();
                    }
                    tpLogin = null;
                    break;
            }
        }

        @Override
        public void updateBranchState() {
            // With no login callback, only records whether the branch list exists and is
            // non-empty; null or size 0 gives false. A registered callback gets onLogin instead,
            // and the flag is left unchanged.
            if (loginCallback == null) {
                if (UserGroup.getInstance().getBranchList() != null) {
                    if (UserGroup.getInstance().getBranchList().size() != 0) {
                        AppConfig.hasBranchList = true;
                    } else {
                        AppConfig.hasBranchList = false;
                    }
                } else {
                    AppConfig.hasBranchList = false;
                }
            } else {
                loginCallback.onLogin();
            }
        }

        @Override
        public void onError(String error) {

        }

        @Override
        public void setSessionData(Object data) {
            loginData = data;
        }

        @Override
        public void sendTelegram(TelegramCallback callback, int type, String gsn, String gstks, String tpid) {
            Logger.log("ITPLoginHelper::sendSysLoginCommand(" + callback + ")");
            Logger.log("ITPLoginHelper::type=" + type);
            Logger.log("ITPLoginHelper::gsn=" + gsn);
            Logger.log("ITPLoginHelper::gstks=" + gstks);
            Logger.log("ITPLoginHelper::tpid=" + tpid);
            // The init request is sent only for the app code "CHT" with a non-null TPID; in every
            // other case the arguments only reach the log.
            if (AppConfig.appCode.equals("CHT") && tpid != null) {
                Bundle recvBundle = new Bundle();
                Bundle sendBundle = new Bundle();
                sendBundle.putString("ID", AppConfig.userId);
                sendBundle.putString("GSN", gsn);
                sendBundle.putString("GSTKS", gstks);
                sendBundle.putString("TPID", tpid);
                sendBundle.putString("NETWORK_TYPE_NAME", FlowNetwork.getNetworkTypeName(activity, recvBundle));
                // Built from the user id, GSN, GSTKS, TPID and the network type name, and sent on
                // channel "S".
                PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildInitRequest(activity, sendBundle), new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.gatewayCode == 0 && response.peterCode == 0) {
                            response.content.indexOf("000");
                        }
                    }

                    @Override
                    public void onClosed() {
                    }
                });
            }
        }

        @Override
        public long getServerTime() {
            // Server time is local time plus the stored difference; a local 1,000,000 ms with a
            // difference of -250 gives 999,750.
            NetworkManager net = NetworkManager.getInstance();
            Logger.log("getServerTime() == " + (System.currentTimeMillis() + net.getTimeDiff()));
            return System.currentTimeMillis() + net.getTimeDiff();
        }

        @Override
        public void setPermissions(String[] permissions) {

        }

        @Override
        public boolean verifyCertificate(UserInfo user, CaOrderParams param, ICACallBack.CAType caType, String password, int command) {
            return false;
        }

        @Override
        public void setCaOrder(boolean isCaOrder) {
        }

        @Override
        public boolean processTelegram(TPTelegramData tpData) {
            // Forwards to whichever login action getLoginAction resolves; with none, the telegram
            // counts as not processed.
            if (loginAction() != null)
                return loginAction().processTelegram(tpData);
            return false;
        }

        @Override
        public void showMessageDialog(String message, DialogInterface.OnDismissListener listener) {

        }

        @Override
        public void dismissDialog() {

        }

        @Override
        public void setForgetKey(boolean isForgetKey) {
        }

        @Override
        public void getCA(String id, String pw, String key, String pid) {
            TPLibAdapter.this.getCA(id, pw, key, pid);
        }

        @Override
        public void sendRequest(TelegramCallback callback, String payload) {
            Logger.log("ITPLoginHelper::publishTPCommand(" + callback + "," + payload + ")");
            // Refreshes accInfo from the singleton before reading the securities code that goes
            // with the "TP_SERVER" request.
            accInfo = ACCInfo.getInstance();
            PublishTelegram.getInstance().publish("p", "TP_SERVER", accInfo.getSecuritiesCode(), payload, new PacketListener() {
                @Override
                public void onResponse(TelegramResponse response) {
                    // On success the response is parsed and handed on only when both the callback
                    // and the parsed data are non-null.
                    if (response.isSuccess()) {
                        Logger.log("callback==peterCode(" + response.peterCode + "),gatewayCode(" + response.gatewayCode + ")");
                        TPTelegramData tpData = TelegramDataParser.parse(activity, response);
                        if (callback != null && tpData != null) {
                            callback.onResponse(tpData);
                        }
                    } else {
                        // On failure both progress dialogs close first, and a failure with an
                        // empty message shows nothing further.
                        hideProgress();
                        function.dismissProgressDialog();
                        if (!TextUtils.isEmpty(response.message)) {
                            String messageCode = response.messageCode;
                            // these codes need the user to enter a password, so the callback handles them
                            if (!TextUtils.isEmpty(messageCode) && (messageCode.equals("W7003") || messageCode.equals("W7005") || messageCode.equals("W7004"))) {
                                callback.onResponse(TelegramDataParser.parse(activity, response));
                            } else {
                                showAlert(response.message);
                            }
                        }
                    }
                }

                @Override
                public void onClosed() {
                    // A closed connection is reported to the callback as a timeout with an empty
                    // code and message.
                    hideProgress();
                    callback.onTimeout("", "");
                }
            });
        }

        @Override
        public void setSend6204(boolean isSend6204) {

        }

        @Override
        public CertificateStatus getCertificateInfo() {
            return caHelper;
        }

        @Override
        public boolean onOrderStatus(ICAOrder.Status status, Object statusListener) {
            if (loginAction() != null)
                return loginAction().onOrderStatus(status, statusListener);
            return false;
        }

        @Override
        public boolean isCertificateValid() {
            // Certificate validity is read from the login flow: true once FlowManager has reached
            // step 5.
            return FlowManager.getInstance().isStepReached(5);
        }

        @Override
        public void saveProperty(String key, String value) {
            setProperty(key, value);
        }

        @Override
        public void setServerList(String[] servers) {

        }

        @Override
        public void onUserInfo(UserInfo user) {
            if (loginAction() != null) {
                loginAction().onUserInfo(user);
            }
        }

        @Override
        public boolean registerNotification(int pages, ITPNotification tpNotification, FingerprintHelper fingerprint) {
            // Uses the custom login screen when the activity is an OrderMenuCallback that reports
            // one or has the "CustomTpLogin" function. The screen's config is that function's
            // config, or an empty Bundle. The return value tells the library whether the custom
            // screen took over.
            boolean hasCustom = false;
            if (activity instanceof OrderMenuCallback) {
                hasCustom = ((OrderMenuCallback) activity).hasCustomLogin() ||
                        ((OrderMenuCallback) activity).hasFunction("CustomTpLogin");
            }
            String viewName = hasCustom ? "CustomTpLogin" : null;
            if (hasCustom) {
                Bundle bundle;
                if (activity instanceof OrderMenuCallback) {
                    bundle = ((OrderMenuCallback) activity).getFunctionConfig(viewName);
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                } else {
                    bundle = new Bundle();
                }

                // tpNotification must be a TPLogin here, or the cast throws.
                tpLogin = (TPLogin) tpNotification;
                activity.runOnUiThread(new CustomLoginRunnable(bundle));
            }

            return hasCustom;
        }

        @Override
        public boolean isBusy() {
            return false;
        }

        @Override
        public void logout() {
            // Routes to a screen named by the account's URL call-app procedure. An "@" prefix with
            // a parameter opens the browser, each known name raises a FunctionEvent through
            // function, and an unknown name goes to the activity when it is an ActionHandler. An
            // empty procedure or "frobots" does nothing.
            String urlcallappPROC = ACCInfo.getInstance().getUrlCallAppProc();
            String urlcallappPARAM = ACCInfo.getInstance().getUrlCallAppParam();
            Logger.log("urlcallappPARAM == " + urlcallappPROC);
            Logger.log("urlcallappPARAM == " + urlcallappPARAM);
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(urlcallappPROC) && !urlcallappPROC.equals("frobots")) {
                if (urlcallappPROC.startsWith("@") && !TextUtils.isEmpty(urlcallappPARAM)) {
                    BrowserHelper.with(function).setTitle(urlcallappPROC);
                    BrowserHelper.with(function).open(urlcallappPARAM, 100121, urlcallappPROC);
                } else if (urlcallappPROC.equals("IndexQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "IndexQuoteFrame");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("SlideTypeList")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "TypeQuoteFrame");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("PortfolioQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FinanceListManager");
                    Bundle config = new Bundle();
                    config.putBoolean("Custom", true);
                    bundle.putBundle("Config", config);
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("FutureQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FutureFrame");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("OptionQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "OptionFrameList");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("HongKongQuotation")) {
                    String hkMarket = AppConfig.hkMarket;
                    // Hong Kong quotes open only when AppConfig.hkMarket is set and not "0";
                    // otherwise the configured HK_MARKET_DISABLE message, or its built-in default
                    // text, is shown.
                    if (hkMarket != null && !hkMarket.equals("0")) {
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "TypeQuoteHK");
                        function.doFunctionEvent(bundle);
                    } else {
                        DialogUtil.createMessageDialog(activity, ConfigLoader.getProperties(activity).getProperty("HK_MARKET_DISABLE", "\u5f88\u62b1\u6b49\uff0c\u6e2f\u80a1\u5831\u50f9\u66ab\u4e0d\u958b\u653e\u3002")).show();
                    }
                } else if (urlcallappPROC.equals("AmericanQuotation")) {
                    String usMarket = AppConfig.usMarket;
                    // Same gate as the Hong Kong case, using AppConfig.usMarket and
                    // US_MARKET_DISABLE.
                    if (usMarket != null && !usMarket.equals("0")) {
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "TypeQuoteUS");
                        function.doFunctionEvent(bundle);
                    } else {
                        DialogUtil.createMessageDialog(activity, ConfigLoader.getProperties(activity).getProperty("US_MARKET_DISABLE", "\u5f88\u62b1\u6b49\uff0c\u7f8e\u80a1\u5831\u50f9\u66ab\u4e0d\u958b\u653e\u3002")).show();
                    }
                } else if (urlcallappPROC.equals("EFutureQuotation")) {
                    // Overseas futures need the session's market 3; without it, a toast shows the
                    // OSF_FUNCTION_DISABLE template formatted with the OVERSEAS_FUTURES name.
                    if (ActionHub.session.getMarket(3) != null) {
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "OverSeaMenu");
                        function.doFunctionEvent(bundle);
                    } else {
                        String msg = String.format(ConfigLoader.getConfig(activity).getProperty("OSF_FUNCTION_DISABLE"), ConfigLoader.getConfig(activity).getProperty("OVERSEAS_FUTURES", ""));
                        ToastUtil.show(activity, msg);
                    }
                } else if (urlcallappPROC.equals("TradingFunction")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Accounts");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("SmartTrade")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "MENU_ONLINE");
                    bundle.putString("HeaderName", "\u96f2\u7aef\u4e0b\u55ae");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("TWSEAuction")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "WebAuction");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("StockSubscription")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "SubscriptionPrefecture");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("WarrantQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockOption");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("AfterHourInfomation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AfterMarketInfoFrame");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("FinancialNews")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "NewsFrame");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("SmartQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "SmartChooseStock");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("WinnerQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "DecisionFrame");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("FundQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FundationInfoFrame");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("ForeignQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "InternationalFrame");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("NotificationCenter")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "PersonalMessageList");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("AlertsCenter")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AlertConditionSetting");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("ElectronicVoting")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "ElecVote");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("SystemSetting")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "SystemSettingCustom");
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("SA") || urlcallappPROC.equals("FA") || urlcallappPROC.equals("GA")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Accounts");
                    Bundle config = new Bundle();
                    config.putString("DratetoActionCode", urlcallappPROC);
                    bundle.putBundle("Config", config);
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("ussapplyform")) {
                    // The parameter is parsed as a URI, and only its wvprops query value is passed
                    // on, with Back set to true.
                    Uri uri = Uri.parse(urlcallappPARAM);
                    Bundle argus = new Bundle();
                    argus.putString("wvprops", uri.getQueryParameter("wvprops"));
                    argus.putBoolean("Back", true);
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "SubBrokerageOrder");
                    bundle.putBundle("Config", argus);
                    function.doFunctionEvent(bundle);
                } else if (urlcallappPROC.equals("FBSMC")) {
                    // Clears the stored hasMCData flag before opening the FBS_PostWebView screen,
                    // with FBSMC as both name and TXID.
                    PreferenceStore fps = new PreferenceStore(activity);
                    fps.open();
                    fps.putBoolean("hasMCData", false);
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FBS_PostWebView");
                    Bundle config = new Bundle();
                    config.putString("FUTURE_NAME", "FBSMC");
                    config.putString("TXID", "FBSMC");
                    config.putString("PLATFORM", "A");
                    config.putString("TITLE", "\u8a0a\u606f\u4e2d\u5fc3");
                    bundle.putBundle("Config", config);
                    function.doFunctionEvent(bundle);
                } else if (activity instanceof ActionHandler) {
                    ((ActionHandler) activity).handleAction(urlcallappPROC);
                }
            }
        }

        @Override
        public void startLoginScreen(String screen, LoginScreen screenObject, String[] parameter) {
            // Only the account editor screen, under either of its two names, is handled; it opens
            // with Back set to false.
            if (TextUtils.equals(screen, "AccountEditor") ||
                    TextUtils.equals(screen, "EDIT_ACCOUNT")) {
                Bundle bundle = new Bundle();
                bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "AccountEditor");

                Bundle config = new Bundle();
                config.putBoolean("Back", false);
                bundle.putBundle("Config", config);
                function.doFunctionEvent(bundle);
            }
        }

        @Override
        public boolean handleResponse(Message msg, Object caller) {
            return handleLoginMessage(msg, caller);
        }

        @Override
        public void setAutoLogin(boolean isAutoLogin) {
            ACCInfo.getInstance().isTrail = isAutoLogin;
        }

        @Override
        public boolean onLoginCallback(@NonNull Context context, TPLoginCallback caller) {
            return handleLoginCallback(context, caller);
        }

        @Override
        public void setServerIp(String server, String ip) {
            NetworkManager.getInstance().setServerIp(server, ip);
        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onLoginSuccess() {

        }

        @Override
        public void showProtectVersion() {

        }

        @Override
        public void startLoginFlow(String param, TPLogin.ResultCallback callback) {
            FlowManager.getInstance().setFlowListener(flowListener);
            // The request reads hall mode from AppConfig, stores the login token and checks the
            // login state through ACCInfo. Each result is copied field by field into a
            // TPLogin.LoginResult for the library's callback.
            LoginFlowRequest request = new LoginFlowRequest(getActivity(), param, new LoginFlowRequest.Config() {
                @Override
                public boolean isHallMode() {
                    return AppConfig.hallMode;
                }

                @Override
                public void onToken(String token) {
                    ACCInfo.getInstance().setLoginToken(token);
                }

                @Override
                public boolean isLoggedIn() {
                    return ACCInfo.getInstance().isLoggedIn();
                }
            });
            request.setListener(new LoginFlowRequest.Listener() {
                @Override
                public void onProgress(int step, LoginFlowRequest.Progress progress) {
                }

                @Override
                public void onResult(int step, LoginFlowRequest.Result result) {
                    TPLogin.LoginResult loginResult = new TPLogin.LoginResult();
                    loginResult.status = result.status;
                    loginResult.data = result.data;
                    loginResult.message = result.message;
                    loginResult.extra = result.extra;
                    callback.onResult(step, loginResult);
                }
            });
            // Runs the request on TaskExecutor; results arrive through the listener above, not as
            // a return value.
            TaskExecutor.execute(request);
        }

        @Override
        public int getTextSize(String key) {
            // Maps a size key to a scaled base size: TEXT_SIZE 18, TABLE_TEXT_SIZE 22,
            // ICON_TEXT_SIZE 12, TEXT_SIZE_SMALL 16. Any other key returns 100 unscaled. The cast
            // drops the fraction, so a scaled 27.6 becomes 27.
            float size;
            if (key.equals("TEXT_SIZE")) {
                size = DisplayUtil.getScaledSize(activity, 18);
            } else if (key.equals("TABLE_TEXT_SIZE")) {
                size = DisplayUtil.getScaledSize(activity, 22);
            } else if (key.equals("ICON_TEXT_SIZE")) {
                size = DisplayUtil.getScaledSize(activity, 12);
            } else {
                if (!key.equals("TEXT_SIZE_SMALL")) {
                    return 100;
                }
                size = DisplayUtil.getScaledSize(activity, 16);
            }
            return (int) size;
        }

        @Override
        public void setErrorLabel(String error) {
            AppConfig.userId = error;
        }

        @Override
        public void setCallback(TPLogin.ConnectCallback caller) {
            // Connects the servers, then waits for the "p" status. The first status 0 sends the
            // caller message 3 or 4 once and removes this listener; status 1 retries the
            // connection.
            NetworkManager net = NetworkManager.getInstance();
            ArrayList<String> servers = net.getServerNames();

            for (String serverName : servers) {
                // The first pass skips IP and TLSIP names. The second pass, after the listener is
                // added, skips only IP names, so TLSIP servers connect once the listener exists.
                if (!serverName.matches("^IP[A-Za-z0-9]") && !serverName.matches("^TLSIP[A-Za-z0-9]")) {
                    net.connect(serverName);
                }
            }

            net.addConnectionListener("TLHelper", new ConnectionListener() {
                @Override
                public void onStatusChanged(ValueRecord record) {
                    Logger.log("TPLibAdapter:TLHelper->onNetworkStatusChanged(" + record.label + ") : " + record.count);

                    if (record.label.equals("p")) {
                        int status = record.count;
                        if (status == 0) {
                            reconnectCount = 0;
                            // The connected flag keeps onConnected to one call until
                            // resetConnection or resetLogin clears it.
                            if (!connected) {
                                connected = true;
                                Message msg = Message.obtain();
                                accInfo = ACCInfo.getInstance();
                                // Message 3 is chosen when the properties ask for a custom connect
                                // or the securities code is one of the two listed codes; every
                                // other code gets 4.
                                if (Properties.getInstance().customConnect || accInfo.getSecuritiesCode().equals("ESUN") || accInfo.getSecuritiesCode().equals("TSS")) {
                                    msg.what = 3;
                                } else {
                                    msg.what = 4;
                                }
                                caller.onConnected(msg);

                                // Removing the listener means later status changes on "p" no
                                // longer reach this caller.
                                NetworkManager.getInstance().removeConnectionListener("TLHelper");
                            }
                        } else if (status == 1) {
                            NetworkManager network = NetworkManager.getInstance();
                            // Allows six reconnects: counts 0 through 5 each trigger a retry. The
                            // seventh failure in a row posts message 3 to the handler, which shows
                            // CAN_NOT_CONNECT with [M0] replaced by the server's domain and exits
                            // the app when confirmed.
                            if (reconnectCount < 6) {
                                reconnectCount++;
                                network.connect(record.label);
                            } else {
                                ServerConnection s = network.getSocket(record.label);
                                String msg = properties.getProperty("CAN_NOT_CONNECT").replace("[M0]", network.extractDomain(s.currentServer));
                                Message message = new Message();
                                message.what = 3;
                                message.obj = msg;
                                handler.sendMessage(message);
                            }
                        }
                    }
                }
            });

            for (String serverName : servers) {
                if (!serverName.matches("^IP[A-Za-z0-9]")) {
                    net.connect(serverName);
                }
            }
        }

        @Override
        public int getIconWidth(String key) {
            float size;
            // BUTTOM_ICON_WIDTH scales 58 and TOP_ICON_WIDTH scales 78; any other key returns 100
            // unscaled, with the fraction dropped as in getTextSize.
            if (key.equals("BUTTOM_ICON_WIDTH")) {
                size = DisplayUtil.getScaledSize(activity, 58);
            } else {
                if (!key.equals("TOP_ICON_WIDTH")) {
                    return 100;
                }
                size = DisplayUtil.getScaledSize(activity, 78);
            }
            return (int) size;
        }

        @Override
        public void attachContext(Context context) {
            function.attachContext();
        }

        @Override
        public void sendLoginRequest(String signId, String signServer, String signAppID) {
            onLoginRequest(signId, signServer, signAppID);
        }

        @Override
        public void setToken(String token, String message) {
            // Runs on the UI thread. The token "DIALOG_EXIT" shows a confirmation whose button
            // exits the app; any other token shows the message as a plain alert.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogInterface.OnClickListener clickListener = null;
                    if (token.equals("DIALOG_EXIT")) {
                        clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitApp();
                            }
                        };
                        DialogUtil.createConfirm(activity, message, clickListener, false).show();
                    } else {
                        showAlert(message);
                    }
                }
            });
        }

        @Override
        public void checkCertificate(boolean enabled) {
            CertificateChecker.check(activity, caHelper, enabled);
        }

        @Override
        public void setPinCode(String code) {
            // Sends the code as the command URL with no payload.
            sendServerTo(code, null);
        }

        @Override
        public void exit() {
            exitApp();
        }

        @Override
        public Object getPropertyArray(String tag) {
            return TPLibAdapter.this.getPropertyArray(tag);
        }

        @Override
        public String getToken() {
            return AppConfig.appCode;
        }

        @Override
        public ICAOrder.CaOrderCallback getOrder() {
            return getCaOrderCallback();
        }

        @Override
        public void startLogin() {
            ((OrderMenuCallback) TPLibAdapter.this.getActivity()).showLogin();
        }

        @Override
        public void release() {

        }

        @Override
        public void showProgress() {
            // Progress is shown by moving the login flow to step 6 rather than by opening a
            // dialog; hideProgress closes function's progress dialog.
            FlowManager.getInstance().setStep(6);
        }

        @Override
        public void hideProgress() {
            if (function != null) {
                function.dismissProgressDialog();
            }
        }

        @Override
        public Dialog getDialog() {
            if (activity instanceof OrderMenuCallback) {
                return ((OrderMenuCallback) activity).getLoginDialog();
            }
            return null;
        }

        @Override
        public void showToast(String content) {
            showAlert(content);
        }

        @Override
        public boolean isRunning() {
            return ChargeManager.isChargeEnabled();
        }

        @Override
        public boolean checkPermission(String action) {
            // Permission means the key exists in the securities config, whatever its value.
            return TPLibAdapter.this.hasProperty(action);
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public boolean isInitialized() {
            return false;
        }

        @Override
        public void showMenuMessage(String message) {
            ((OrderMenuCallback) TPLibAdapter.this.getActivity()).showMenuMessage(message);
        }

        @Override
        public void onInfo(String message) {

        }

        @Override
        public void showLoading(String message) {
            if (function != null) {
                function.showProgressDialog();
            }
        }

        @Override
        public ICAOrder.CaOrderCallbackHolder getOrderResult() {
            return getCaOrderCallbackHolder();
        }

        @Override
        public void resetLogin() {
            // Only a logged-in session is reconnected; clearing connected lets the next successful
            // connect be reported again.
            if (ACCInfo.getInstance().isLoggedIn()) {
                connected = false;
                NetworkManager.getInstance().reconnectAll();
            }
        }

        public void sendServerTo(String url, String payload) {
            // Addresses the command with the current securities code; accInfo must already be set,
            // which the constructor does.
            NetworkManager.getInstance().sendCommand(accInfo.getSecuritiesCode(), url, payload, 1);
        }

        @Override
        public TPLoginAction loginAction() {
            return getLoginAction();
        }

        @Override
        public LoginView createLoginResult(TPLoginInfo info, UserInfo result, FingerprintHelper fingerprint) {
            return createLoginView(this, info, result, fingerprint);
        }

        @Override
        public void notifyStatus(int pageIndex, TPLoginAction.Status status, Object data) {
            // loginCallbackFinish goes to onLoginFinish; every other status, loginCallback
            // included, goes to onLoginStatus.
            if (loginAction() != null) {
                TPLoginAction action = loginAction();
                switch (status) {
                    case loginCallback:
                        action.onLoginStatus(pageIndex, status, data);
                        break;
                    case loginCallbackFinish:
                        action.onLoginFinish(pageIndex, data);
                        break;
                    default:
                        action.onLoginStatus(pageIndex, status, data);
                }
            }
        }

        @Override
        public void setAppVersion(String version) {
            // Starts the version flow task with flowCallback, which turns the task's progress
            // codes into the helper's messages.
            FlowManager.getInstance().setFlowListener(flowListener);
            FlowTask task = new FlowTask(getActivity(), flowCallback, AppConfig.flowConfig, version);
            task.start();
        }

        @Override
        public void loadWebView(String content) {

        }

        @Override
        public TPLoginDialog createLoginDialog(LoginScreen screen, ITPNotification callback, FingerprintHelper fingerprint) {
            // The serial is "G:" plus the securities code plus the device's unique id; code X with
            // id 42 gives "G:X42". The fingerprint is prepared first, and a dialog supplied by the
            // activity takes priority over the default TPLoginDialog.
            TPLoginInfo info = new TPLoginInfo();
            info.SN = "G:" + ACCInfo.getInstance().getSecuritiesCode() + AppConfig.getUniqueId();
            info.TimeMargin = AppConfig.timeMargin;
            info.PhoneModel = DeviceInfo.model;
            info.PhoneIMEI = DeviceInfo.imei;

            if (fingerprint != null) {
                fingerprint.prepare(TPLibAdapter.this.getActivity());
            }

            TPLoginDialog tplDialog = null;
            if (activity instanceof OrderMenuCallback) {
                tplDialog = ((OrderMenuCallback) activity).createLoginDialog(this, screen, callback, info, fingerprint);
            }
            if (tplDialog == null) {
                tplDialog = new TPLoginDialog(this, screen, callback, info, fingerprint);
            }

            return tplDialog;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public void openSession(LoginScreen screen, String position) {
            // Nothing happens when either argument is null. Position "AccountEditor" needs an
            // AccountEditorScreen, and any other position needs an AccountLoginScreen, or the cast
            // throws.
            if (screen != null && position != null) {
                if (position.equals("AccountEditor")) {
                    ((AccountEditorScreen) screen).closeEditor();
                } else {
                    ((AccountLoginScreen) screen).closeLogin();
                }
            }
        }

        @Override
        public int getResourceId(int id) {
            return 0;
        }

        @Override
        public boolean sendSecuritiesLoginTelegram() {
            Logger.log("TPLibAdapter:ITPLoginHelper:sendSecuritiesLoginTelegram()");
            // The fragment sends the telegram only with the CustomTpLogin function and a
            // MenuFragment on screen; otherwise false is returned and nothing is sent.
            if (activity instanceof OrderMenuCallback && ((OrderMenuCallback) activity).hasFunction("CustomTpLogin")) {
                Fragment fragment = function.getCurrentFragment();
                if (fragment instanceof MenuFragment) {
                    return ((MenuFragment) fragment).sendLoginTelegram();
                }
            }
            return false;
        }
    };

    /**
     * Translates FlowTask progress codes into helper messages. 0 becomes 3 and 1 stays 1, both
     * carrying the text; 2 becomes 4 with the DATA_LOAD message; 3 becomes 5 with no object.
     */
    public FlowTask.FlowTaskListener flowCallback = new FlowTask.FlowTaskListener() {
        private void send(int what, Object obj) {
            Message message = Message.obtain();
            message.what = what;
            message.obj = obj;
            loginHelper.sendMessage(message);
        }

        @Override
        public void onMessage(Message message) {
            int what = message.what;
            if (what == 0) {
                send(3, (String) message.obj);
            } else if (what == 1) {
                send(1, (String) message.obj);
            } else if (what == 2) {
                ACCInfo.getInstance();
                send(4, ACCInfo.getMessage("DATA_LOAD"));
            } else if (what == 3) {
                send(5, null);
            }
        }
    };

    /**
     * Network access for the login flow. Plain requests get a 30-second timeout; file requests go
     * out as telegrams on channel "S", and their answers reach fileListener.
     */
    public FlowNetwork.FlowListener flowListener = new FlowNetwork.FlowListener() {
        @Override
        public void request(String url, boolean post, FlowNetwork.ResponseCallback callback) {
            requestWithTimeout(url, post, 30000, callback);
        }

        @Override
        public void requestFile(String name, String version, String type, String extra) {
            PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildFileRequest(name, version, type, extra), fileListener);
        }

        @Override
        public void requestWithTimeout(String url, boolean post, int timeout, FlowNetwork.ResponseCallback callback) {
            RequestConfig config = new RequestConfig();
            config.url = url;
            // A POST uses method 1 and type 3, anything else method 0 and type 2; client info and
            // the timeout travel with every request.
            if (post) {
                config.method = 1;
                config.type = 3;
            } else {
                config.method = 0;
                config.type = 2;
            }
            config.clientInfo = AppConfig.getClientInfo();
            config.timeout = timeout;
            // Adapts the HTTP callbacks: success passes header and body, and failure passes the
            // numeric code as a string, so 404 becomes "404". A null callback drops the result.
            config.callback = new RequestCallback() {
                @Override
                public void onSuccess(HttpResult result) {
                    if (callback != null) {
                        callback.onSuccess(result.header, result.body);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    if (callback != null) {
                        callback.onError(Integer.toString(code), message);
                    }
                }
            };
            TaskExecutor.execute(new HttpTask(config));
        }

        @Override
        public void setFileCallback(FlowNetwork.FileCallback callback) {
            // Only one file callback is kept; a later call replaces it.
            fileCallback = callback;
        }
    };

    /**
     * Handles file answers for the flow. A response with both codes 0 is parsed and forwarded to
     * the file callback, if any; any other response, or a closed connection, shows GetFileTimeout
     * and ends the app.
     */
    private PacketListener fileListener = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse response) {
            if (response.gatewayCode == 0 && response.peterCode == 0) {
                Bundle bundle = ParserTelegram.parseFileData(response.data);
                if (fileCallback != null) {
                    fileCallback.onFileReceived(bundle.getString("NAME"), bundle.getByte("STATUS"),
                            bundle.getByteArray("VERSION"), bundle.getByteArray("DATA"));
                }
            } else {
                ToastUtil.show(activity, properties.getProperty("GetFileTimeout"));
                exitApp();
            }
        }

        @Override
        public void onClosed() {
            ToastUtil.show(activity, properties.getProperty("GetFileTimeout"));
            exitApp();
        }
    };

    /**
     * Bound to the main looper, so both cases build their screens on the UI thread even when
     * posted from network callbacks. Code 2 opens the HTML page for the current user after
     * onTelegram stores the accounts, and code 3 shows an exit confirmation with obj as its text.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2: {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "ShowHtmlPage");
                    Bundle config = new Bundle();
                    config.putSerializable("user", UserGroup.getInstance().getCurrentUser());
                    bundle.putBundle("Config", config);
                    function.doFunctionEvent(bundle);
                }
                break;
                case 3: {
                    // Skipped when the activity is gone or finishing, or when the previous dialog
                    // is still showing, so repeated failures show a single dialog.
                    if (activity != null && !activity.isFinishing() && (dialog == null || !dialog.isShowing())) {
                        dialog = DialogUtil.createConfirm(activity, (String) message.obj, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitApp();
                            }
                        }, false);
                        dialog.show();
                    }
                }
                break;
            }
        }
    };

    {
        // Instance initializer that runs before the constructor body, so fingerprintHelper is
        // ready when startLogin passes it to TPLogin. The later field declaration has no
        // initializer and leaves this value in place.
        fingerprintHelper = new FingerprintHelper() {

            // One relay shared by FingerAuth and BioAuth, so both report to whatever
            // accountCallback is set when the event arrives; with none set, events are dropped.
            private FingerAuth.FingerCallback callback = new FingerAuth.FingerCallback() {
                @Override
                public void onError() {
                    if (accountCallback != null) {
                        accountCallback.onError();
                    }
                }

                @Override
                public void onCancel() {
                    if (accountCallback != null) {
                        accountCallback.onCancel();
                    }
                }

                @Override
                public void onSuccess() {
                    if (accountCallback != null) {
                        accountCallback.onSuccess();
                    }
                }
            };

            @Override
            public void prepare(Context context) {
                // Each library is prepared only when its ACCInfo switch is on and the device runs
                // API 23 (M) or later.
                if (ACCInfo.getInstance().isBioEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    BioAuth.prepare(context);
                }
                if (ACCInfo.getInstance().isFingerprintEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FingerAuth.prepare(context);
                }
            }

            @Override
            public boolean isFingerprintEnabled() {
                return FingerAuth.selected;
            }

            @Override
            public void setSelected(boolean isEnabled) {
                FingerAuth.selected = isEnabled;
            }

            @Override
            public boolean isAvailableBio() {
                // Available means either library is available; supported uses BioAuth's flag but
                // FingerAuth's own check.
                return BioAuth.available || FingerAuth.available;
            }

            @Override
            public boolean isSupported() {
                return BioAuth.available || FingerAuth.isSupported();
            }

            @Override
            public boolean isReady() {
                return FingerAuth.isReady();
            }

            @Override
            public void init(FragmentActivity activity) {
                BioAuth.init(activity);
            }

            @Override
            public void setCallback(FingerprintCallback callback) {
                // Stores the account callback and points both libraries at the shared relay.
                accountCallback = callback;
                FingerAuth.setCallback(this.callback);
                BioAuth.setCallback(this.callback);
            }

            @Override
            public boolean tryAuth(String title, String desc) {
                // Only BioAuth runs here; false means it is unavailable and nothing was started.
                if (BioAuth.available) {
                    BioAuth.authenticate(title, desc);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void start() {
                FingerAuth.start();
            }

            @Override
            public void cancel() {
                FingerAuth.cancel();
            }

            @Override
            public void reset() {
                FingerAuth.reset();
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void release() {
                FingerAuth.release();
            }

            @Override
            public void authenticate(FingerprintManager.CryptoObject crypto) {
                FingerAuth.authenticate(crypto);
            }

            @Override
            public void setEnabled(boolean enabled) {
                FingerAuth.setEnabled(enabled);
            }

            @Override
            public void setDialog(Dialog dialog) {
                FingerAuth.setDialog(dialog);
            }
        };
    }

    public FingerprintHelper fingerprintHelper;
    private AccountAdapter accountAdapter;
    private AccountManager accountManager;
    /**
     * Application config loaded in the constructor; it supplies the connect-failure and
     * file-timeout texts.
     */
    private java.util.Properties properties;
    /**
     * Cached ACCInfo singleton, set in the constructor and refreshed in sendRequest and
     * setCallback's listener.
     */
    private ACCInfo accInfo;

    /**
     * Used when no activity is known; the activity stays null until setActivity is called.
     */
    private TPLibAdapter() {
        this(null);
    }

    /**
     * Returns the shared instance, creating it without an activity on first use.
     */
    public static synchronized TPLibAdapter getInstance() {
        if (instance == null) {
            synchronized (TPLibAdapter.class) {
                if (instance == null) {
                    instance = new TPLibAdapter();
                }
            }
        }
        return instance;
    }

    public static TPLibAdapter getInstanceFor(Activity activity) {
        return getInstance(activity);
    }

    /**
     * Only the first call's activity matters; later calls return the existing instance and ignore
     * the argument, so setActivity is the way to switch activities.
     */
    public static synchronized TPLibAdapter getInstance(Activity activity) {
        if (instance == null) {
            synchronized (TPLibAdapter.class) {
                if (instance == null) {
                    if (activity != null) {
                        instance = new TPLibAdapter(activity);
                    } else {
                        instance = new TPLibAdapter();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * The alert is built on the UI thread, so this can be called from network callbacks; it needs
     * a non-null activity.
     */
    private void showAlert(String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.createAlert(activity, message).show();
            }
        });
    }

    public boolean handleLoginCallback(@NonNull Context activity, TPLoginCallback caller) {
        if (getLoginAction() != null)
            return getLoginAction().handleCallback(caller);
        return false;
    }

    /**
     * An OrderMenuCallback activity may supply its own view; a null result falls back to
     * DefaultLoginView.
     */
    public LoginView createLoginView(ITPLoginHelper helper, TPLoginInfo info, UserInfo user, FingerprintHelper fingerprint) {
        LoginView view = null;
        if (activity instanceof OrderMenuCallback) {
            view = ((OrderMenuCallback) activity).createLoginView(helper, info, user, fingerprint);
        }
        return view == null ? new DefaultLoginView(helper, info, user, fingerprint) : view;
    }

    /**
     * Finishes the activity, then System.exit(0) ends the whole process, so no code after a call
     * to this runs.
     */
    public void exitApp() {
        activity.finish();
        System.exit(0);
    }

    /**
     * Runs on each successful "p" connection, through the constructor's listener. A null or empty
     * heartbeat IP sends nothing. Otherwise the IP is sent to the host, and also sent as an "IPB"
     * command when IP servers exist and the product code is not "CBS".
     */
    public void startHeartbeat() {
        String hbip = accInfo.getHeartbeatIp();
        if (hbip != null && hbip.length() > 0) {
            NetworkManager network = NetworkManager.getInstance();
            network.sendToHost(accInfo.getSecuritiesCode(), hbip, 1);
            if (network.hasIpServers() && !ActionHub.session.getProductCode().equals("CBS")) {
                network.sendCommand(accInfo.getSecuritiesCode(), hbip, "IPB", 1);
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void getCA(String account, String pin, String extra, String factory) {
        Logger.log("TPLIB getCA(String id, String pw, String KEY, String pid) 1234");
        // For the "SKIS" securities code, the adapter's check is turned off first. The request
        // then uses the current user's id, mp and key from UserGroup, together with the securities
        // code.
        if (accInfo.getSecuritiesCode().equals("SKIS")) {
            getAccountAdapter().checkEnabled = false;
        }

        UserInfo user = UserGroup.getInstance().getCurrentUser();
        getAccountAdapter().getCA(this, user.getId(), user.getMp(), user.getKey(), ACCInfo.getInstance().getSecuritiesCode());
    }

    /**
     * Lookup order: the explicit field, then a non-null callback from an OrderMenuCallback
     * activity, then the activity itself if it implements the interface; null if none of these
     * applies.
     */
    public ICAOrder.CaOrderCallback getCaOrderCallback() {
        if (caOrderCallback != null) {
            return caOrderCallback;
        }
        if (activity instanceof OrderMenuCallback && ((OrderMenuCallback) activity).getCaOrderCallback() != null) {
            return ((OrderMenuCallback) activity).getCaOrderCallback();
        }
        if (activity instanceof ICAOrder.CaOrderCallback) {
            return (ICAOrder.CaOrderCallback) activity;
        }

        return null;
    }

    /**
     * Same lookup order as getCaOrderCallback, applied to the holder.
     */
    public ICAOrder.CaOrderCallbackHolder getCaOrderCallbackHolder() {
        if (caOrderCallbackHolder != null) {
            return caOrderCallbackHolder;
        }
        if (activity instanceof OrderMenuCallback && ((OrderMenuCallback) activity).getCaOrderCallbackHolder() != null) {
            return ((OrderMenuCallback) activity).getCaOrderCallbackHolder();
        }
        if (activity instanceof ICAOrder.CaOrderCallbackHolder) {
            return (ICAOrder.CaOrderCallbackHolder) activity;
        }

        return null;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public IFunction getFunction() {
        return function;
    }

    /**
     * Splits the securities config value on commas, so "A,B,C" gives three entries; an empty tag
     * or a missing or empty value gives null.
     */
    public Object getPropertyArray(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        String value = ConfigLoader.getSecuritiesConfig(activity, ACCInfo.getInstance().getSecuritiesCode()).getProperty(tag);
        if (!TextUtils.isEmpty(value)) {
            return value.split(",");
        }

        return null;
    }

    /**
     * Same lookup, but an empty tag or a missing value gives "" instead of null.
     */
    public String getProperty(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return "";
        }
        String value = ConfigLoader.getSecuritiesConfig(activity, ACCInfo.getInstance().getSecuritiesCode()).getProperty(tag);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return "";
    }

    @Override
    public void onLogout(String obsolete1, String obsolete2) {

    }

    public AccountAdapter getAccountAdapter() {
        return accountAdapter;
    }

    /**
     * Lookup order: the loginAction field, then the activity's OrderMenuCallback provider, then
     * the activity itself. With null, the helper's forwarding methods return false or do nothing.
     */
    public TPLoginAction getLoginAction() {
        if (loginAction != null)
            return loginAction;
        if (activity instanceof OrderMenuCallback && ((OrderMenuCallback) activity).getLoginAction() != null)
            return ((OrderMenuCallback) activity).getLoginAction();
        if (activity instanceof TPLoginAction)
            return (TPLoginAction) activity;
        return null;
    }

    public boolean handleLoginMessage(Message msg, Object caller) {
        if (getLoginAction() != null)
            return getLoginAction().handleMessage(msg, caller);
        return false;
    }

    /**
     * loginType 0 logs in with mode 0 and loginType 1 with mode 8; any other value builds the
     * TPLogin but starts nothing. The back string is set only when not yet logged in and backToID
     * is given.
     */
    public void startLogin(int loginType, String backToID) {
        TPLoginInfo param = new TPLoginInfo();
        param.SN = "G:" + accInfo.getSecuritiesCode() + AppConfig.getUniqueId();
        param.TimeMargin = String.valueOf(NetworkManager.getInstance().timeDiff);
        param.PhoneModel = DeviceInfo.model;
        param.PhoneIMEI = DeviceInfo.imei;
        if (!ACCInfo.getInstance().isLoggedIn() && backToID != null) {
            param.GetServerBackString = backToID;
        }
        TPLogin login = new TPLogin(loginHelper, param, fingerprintHelper);
        // the login waits for the trade server's connection, which is to notify it again
        resetConnection();
        if (loginType == 0) {
            login.login(0);
        } else if (1 == loginType) {
            login.login(8);
        }
    }

    /**
     * The account adapter hears of the activity only when none was set before and the adapter
     * exists; the constructor calls this before creating the adapter. A non-IFunction activity
     * leaves function null and caHelper unchanged.
     */
    public void setActivity(Activity activity) {
        if (this.activity == null && accountAdapter != null) {
            accountAdapter.setActivity(activity);
        }
        this.activity = activity;
        try {
            function = (IFunction) activity;
            caHelper = new HtmlCertificateHelper(function);
        } catch (ClassCastException ex) {
            function = null;
        }
    }

    public void setLoginFinishListener(LoginFinishListener listener) {
        this.finishListener = listener;
    }

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public void setProperty(String key, String value) {
        ConfigLoader.getSecuritiesConfig(activity, ACCInfo.getInstance().getSecuritiesCode()).setProperty(key, value);
    }

    /**
     * Resets the user group and the TP parameter singletons.
     */
    public void clearData() {
        UserGroup.reset();
        TPParameters.reset();
    }

    /**
     * Drops everything up to the first "]", or up to the first "}" when there is no "]", so
     * "[A]<p>x</p>" becomes "<p>x</p>". Null or empty input returns early, and isdialog also opens
     * function's progress dialog.
     */
    public void showHtml(String HTMLtx, boolean isdialog) {
        if (HTMLtx == null || HTMLtx.equals(""))
            return;

        if (HTMLtx.indexOf("]") != -1) {
            HTMLtx = HTMLtx.substring(HTMLtx.indexOf("]") + 1);
        } else if (HTMLtx.indexOf("}") != -1) {
            HTMLtx = HTMLtx.substring(HTMLtx.indexOf("}") + 1);
        }

        caHelper.showHtml(this, HTMLtx);
        if (isdialog) {
            function.showProgressDialog();
        }
    }

    @Override
    public void onAction(String param, String CBSORcTxCod_1) {
        // Shows param as HTML with the progress dialog open.
        showHtml(param, true);
    }

    /**
     * Lets the next successful connection be reported to the login's connect callback; startLogin
     * calls it before logging in.
     */
    public void resetConnection() {
        connected = false;
    }

    @Override
    public void onLoginRequest(String signId, String signServer, String signAppID) {
        // Updates the certificate using the current user's id and mp with the securities code.
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        getAccountAdapter().updateCA(user.getId(), user.getMp(), ACCInfo.getInstance().getSecuritiesCode());
    }

    @Override
    public void onEvent(ActionEvent event) {
        if (activity instanceof OrderMenuCallback) {
            ((OrderMenuCallback) activity).onEvent(event);
        }
    }

    @Override
    public boolean hasProperty(String tag) {
        // True when the key exists, even with an empty value, unlike getProperty, which treats an
        // empty value as missing.
        return ConfigLoader.getSecuritiesConfig(activity, ACCInfo.getInstance().getSecuritiesCode()).containsKey(tag);
    }

    @Override
    public String getPropertyOrDefault(String tag, String defaultValue) {
        // An empty stored value counts as missing, so "" in the config returns defaultValue.
        String value = getProperty(tag);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return defaultValue;
    }

    /** A message of the trade server for the user, such as a refused sign-in: shown as the trade side's alerts are. */
    @Override
    public void onNotify(String message) {
        showAlert(message);
    }

    @Override
    public void onTelegram(Object tp) {
        // Every telegram closes the progress dialog first, and tp must be a TPTelegramData. Only a
        // successful W1234 or W1111 answer is kept. Its CSS name becomes "ACCOUNTS.css" when
        // empty, or the name plus ".css" otherwise ("blue" gives "blue.css"), and message 2 then
        // opens the page on the main thread.
        function.dismissProgressDialog();
        TPTelegramData recvData = (TPTelegramData) tp;

        if (recvData.peterCode == 0 && recvData.gatewayCode == 0 && (recvData.funcID.equals("W1234") || recvData.funcID.equals("W1111"))) {
            AccountsObject accounts = (AccountsObject) recvData.tp;

            String css = "".equals(accounts.getCss()) ? "ACCOUNTS.css" : accounts.getCss() + ".css";

            accountsObject = accounts;
            accountsObject.setHtml(accounts.getHtml());
            accountsObject.setCss(css);
            accountsObject.setCap(accounts.getCap());
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Builds the account helpers and config with the given activity. It then registers a push
     * handler and a "TPLibAdapter" connection listener that starts the heartbeat on each
     * successful "p" connect, and applies the app's test mode to SecurityConfig.
     */
    private TPLibAdapter(Activity activity) {
        if (activity != null) {
            setActivity(activity);
        }
        accountAdapter = new AccountAdapter(activity, this);
        accountManager = new AccountManager(activity);
        properties = ConfigLoader.getConfig(activity);
        accInfo = ACCInfo.getInstance();
        NetworkManager net = NetworkManager.getInstance();
        net.setPushHandler(new PushHandler() {
            @Override
            public void handleTpPush(Hashtable<String, String> result) {
                accountAdapter.onServerUpdate(result); // 通知帳戶更新的處理小幫手
            }
        });
        net.addConnectionListener("TPLibAdapter", new ConnectionListener() {
            @Override
            public void onStatusChanged(ValueRecord record) {
                if (record.label.equals("p")) {
                    if (record.count == 0) {
                        startHeartbeat();
                    }
                }
            }
        });
        SecurityConfig.setTestMode(AppConfig.isTestMode());
    }

    /**
     * Optional hook set through setLoginCallback; when present, updateBranchState calls it instead
     * of recording the branch-list flag.
     */
    public interface LoginCallback {
        void onLogin();
    }

    public interface Marker {
    }

    /**
     * Opens the custom login screen with the given config, setting Back to false on that config
     * before passing it as the event's Config.
     */
    class CustomLoginRunnable implements Runnable {
        Bundle bundle;

        public CustomLoginRunnable(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void run() {
            Bundle bund = new Bundle();
            bund = new Bundle();
            bund.putString("FunctionType", "EventManager");
            bund.putString("FunctionEvent", "CustomTpLogin");
            bundle.putBoolean("Back", false);
            bund.putBundle("Config", this.bundle);
            function.doFunctionEvent(bund);
        }
    }
}
