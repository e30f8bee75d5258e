/*
 * Runs one login round trip and the setup that follows a successful reply. requestLogin builds a
 * Bundle from preferences, the server properties and the custom-stock stores, sends it as request
 * "S" with this object as the PacketListener, and also starts a separate "braum" login when that
 * feature is on. onResponse parses the reply. On code 0 or 888 it opens the market connections,
 * reconciles custom groups against the server's GSN, stores phone numbers and settings, then shows
 * an optional MSG or goes on to finishLogin. Other codes, transport errors and closed connections
 * become Message objects that UiHandler turns into dialogs on the main looper, and those dialogs
 * report failure through the static sessionCallback; the hasError and pendingRefresh fields carry
 * state from building the request into the reply handling.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.drateto.function.BoolRes;
import com.drateto.function.DrawableIds;
import com.drateto.function.StringIds;
import com.drateto.loginflow.FlowManager;
import com.drateto.telegram.object.mtf.GetLogin;
import com.drateto.telegram.object.mtf.PutLogin;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import app.net.ProtocolMessage;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.ResponseCallback;
import com.drateto.variable.object.portfolio.CustomStockData;
import com.drateto.widget.DratetoWebView;

import action.ActionHub;
import app.action.LoginHost;
import auth.AuthorizeManager;
import charge.ChargeManager;
import app.crash.CrashReporter;
import app.crash.DeviceProps;
import app.log.ErrorLogger;
import app.customlist.CustomListLimits;
import app.customlist.CustomListStore;
import app.customlist.CustomStockManager;
import dialog.DialogUtil;
import app.feature.FeatureKeys;
import app.net.ByteCodec;
import app.net.ConnectionListener;
import app.net.NetLog;
import app.net.NetworkManager;
import app.net.PacketCodec;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.net.ValueRecord;
import observer.ObserverHub;
import storage.PreferenceStore;
import session.SessionUtil;
import app.sync.AutoSyncTask;
import app.telegram.LoginApi;
import request.RequestBuilder;
import app.ui.CustomStockChecker;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DataFileStore;
import app.util.PrefUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;

/**
 * 登入流程控制器。
 *
 * <p>負責組裝登入參數、送出登入請求、解析回應、套用市場連線設定、
 * 同步自選股並顯示提示訊息，最後通知呼叫端結果。</p>
 *
 * <p>實作 {@link PacketListener}，以便作為登入請求的回呼處理者。</p>
 *
 * @see PublishTelegram         封包發送介面
 * @see CustomStockManager      自選股資料管理
 * @see CustomListStore         自選股資料庫操作
 */
public class LoginController implements PacketListener {

    // ── 成員變數 ────────────────────────────────────────────────────────────────

    /**
     * 登入流程結束時的結果回呼。
     */
    private static ResponseCallback sessionCallback = null;

    /** 呼叫端 Activity，用於取得 Context 與主執行緒 Looper。 */
    private Activity activity;

    /** 一般設定，提供對話框等提示文字。 */
    private Properties config;

    /** 客製設定；若為 null 則於準備登入參數時載入。 */
    private Properties serverConfig;

    /** 自選股資料管理介面，負責自選股組別的讀取與更新。 */
    CustomStockManager customStockRepository;

    /** 自選股清單資料庫操作輔助類別。 */
    CustomListStore stockListHelper;

    /** 登入成功回應碼（常數）。 */
    private final int codeSuccess = 0;

    /**
     * 與成功相同、繼續登入流程的回應碼。
     */
    private final int codeSkipped = 888;

    /**
     * Web 提示碼。
     * 伺服器回傳此碼代表 MSG 為 HTML 內容，需以 WebView 顯示後結束程式。
     */
    private final int codeWebAlert = 502;

    /**
     * 升版提示碼。
     * 伺服器回傳此碼時顯示 MSG，按下確定後開啟更新網址。
     */
    private final int codeUpdateAlert = 507;

    /** 最近一次上傳至 Server 的自選群組陣列。 */
    private String[] customGroupNames;

    /**
     * Handler 用於將登入執行緒的 UI 操作（對話框）切回主執行緒。
     */
    private UiHandler uiHandler;

    /** 上傳至 Server 的自選股字串。 */
    private String groupData = "";

    /** 網路類型名稱對照（來自設定 NetworkTypeName）。 */
    Bundle networkExtras = null;

    /** 登入回應處理完成後是否通知呼叫端登入完成。 */
    boolean pendingRefresh = false;

    /** 準備登入參數時是否發生錯誤（由 {@link #prepareLoginBundle} 設定）。 */
    boolean hasError = false;

    // ── 建構子 ──────────────────────────────────────────────────────────────────

    /**
     * 建立登入控制器。
     *
     * @param activity        呼叫端 Activity（需實作 IFunction）
     * @param config          一般設定
     * @param serverConfig    客製設定
     * @param sessionCallback 登入流程完成後的結果回呼
     */
    public LoginController(Activity activity, Properties config, Properties serverConfig, ResponseCallback sessionCallback) {
        this.activity = activity;
        this.config = config;
        this.serverConfig = serverConfig;
        // The callback is kept in a static field, so each new controller replaces it for every
        // instance and for the static logout method as well.
        LoginController.sessionCallback = sessionCallback;
        // The Handler is bound to the main looper, so replies arriving on a network thread can
        // queue dialog work here instead of touching views directly.
        this.uiHandler = new UiHandler(activity.getMainLooper());
        // The activity must implement IFunction; this cast is unchecked and would throw
        // ClassCastException for any other Activity.
        customStockRepository = ((IFunction) activity).getCustomStockManager();
        stockListHelper = ((IFunction) activity).getCustomListStore();
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  內部工具方法
    // ════════════════════════════════════════════════════════════════════════════

    /**
     * 將只存代號的證券自選清單補上名稱後重新儲存。
     */
    private void normalizeSecurityList() {
        // The stored securities list is a comma-separated list whose entries are either
        // "code:name" or a bare code; for example "A:X,B" holds one named entry and one bare one.
        String[] secGroup = null;
        // Any exception while reading or splitting the preference is swallowed and leaves secGroup
        // null, in which case the method changes nothing.
        try {
            secGroup = (PrefUtil.getString(activity, "SEC_LIST_NAME_"
                    + AppConfig.appId + "_" + AppConfig.appVersion)).split(",");
        } catch (Exception e) {
            // 靜默處理
        }
        if (secGroup != null) {
            ArrayList<String> groupCode = new ArrayList<>();
            ArrayList<String> groupName = new ArrayList<>();
            boolean setPref = false;
            // Named entries are kept as they are; a bare code takes the name at its letter's
            // position in NEW_SECURITIES_CUSTOM_LIST_NAME, so code "C" takes the third name, and
            // the list is marked for rewriting.
            for (String aSecGroup : secGroup) {
                String[] item = aSecGroup.split(":");
                if (item.length > 1) {
                    groupCode.add(item[0]);
                    groupName.add(item[1]);
                } else {
                    // The properties are loaded again for every bare entry, independently of the
                    // serverConfig field.
                    Properties cfg = ConfigLoader.load(activity);
                    String[] sourceName = cfg.getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME").split(",");
                    String code = item[0];
                    int indexInt = groupLetterToIndex(code);
                    groupCode.add(code);
                    groupName.add(sourceName[indexInt]);
                    setPref = true;
                }
            }
            // The preference is written back only when at least one bare code was expanded, so
            // "A:X,B" becomes "A:X,B:" plus the second configured name, while a fully named list
            // is left untouched.
            if (setPref) {
                StringBuilder secuStr = new StringBuilder();
                // Pairs are joined with commas and no trailing comma, which matches the format
                // read at the top of this method.
                for (int x = 0; x < groupCode.size(); x++) {
                    secuStr.append(groupCode.get(x)).append(":").append(groupName.get(x));
                    if (x < groupCode.size() - 1) {
                        secuStr.append(",");
                    }
                }
                PrefUtil.putString(activity,
                        "SEC_LIST_NAME_" + AppConfig.appId
                                + "_" + AppConfig.appVersion, secuStr.toString());
            }
        }
    }

    /**
     * 重新登入邏輯。
     */
    private void retryLogin(PutLogin putLogin, GetLogin getLogin) {
        // Resends the same PutLogin with the ktime and kid taken from the reply that asked for a
        // retry; this second attempt never retries again.
        LoginApi.submitLogin(putLogin, getLogin.ktime, getLogin.kid, new PacketListener() {
            @Override
            public void onResponse(TelegramResponse response) {
                // Only code "00000" stores the member id; every other code just falls through to
                // removing the server.
                GetLogin resp = new Gson().fromJson(response.body, GetLogin.class);
                if (resp.code.equalsIgnoreCase("00000")) {
                    AppConfig.memberId = resp.mem;
                }
                // The braum server is removed after this reply whatever its code, so the retry is
                // the last use of that connection.
                NetworkManager.getInstance().removeServer("braum");
            }

            @Override
            public void onClosed() {
                // A closed connection also removes the braum server, so it does not stay
                // registered after a failed retry.
                NetworkManager.getInstance().removeServer("braum");
            }
        });
    }

    /**
     * 加入GSTKS的部分
     *
     * @param groupIndex 群組index
     * @param result     要加入字串的StringBuilder
     */
    private void appendGroupName(int groupIndex, StringBuilder result) {
        // Picks the group token for one 1-based group index in this order: the stored nameMap
        // entry, URL-encoded as "nameN:...", then the N-th "@"-separated entry of the stored names
        // string used exactly as stored, then a default label.
        try {
            String groupName = null;
            CustomStockData data = customStockRepository.loadStockData(activity);

            // nameMap is keyed by the index as a string, so group 3 is looked up under "3".
            if (data.nameMap.containsKey(String.valueOf(groupIndex))) {
                groupName = "name" + groupIndex + ":" + URLEncoder.encode(data.nameMap.get(String.valueOf(groupIndex)), "UTF-8");
            } else {
                String names = data.getNamesString(activity);
                if (!TextUtils.isEmpty(names)) {
                    String[] splitNames = names.split("@");
                    // Index 1 reads splitNames[0]; an index past the end throws and is caught
                    // below, so nothing is appended for that group.
                    groupName = splitNames[groupIndex - 1];
                }
            }

            if (TextUtils.isEmpty(groupName)) {
                // The default token ends in its own "@", unlike the nameMap token built above.
                groupName = "name" + groupIndex + ":" + URLEncoder.encode("自選群組" + groupIndex) + "@";
            }

            // A separating "@" is added first unless result already ends with one, which keeps
            // tokens "@"-delimited when appended after earlier entries.
            if (result.toString().endsWith("@")) {
                result.append(groupName);
            } else {
                result.append("@");
                result.append(groupName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判斷使用者的證券代號是否存在允許清單中。
     *
     * @return true：存在清單中；false：不存在清單中
     */
    private boolean matchesIpList() {
        // Returns true as soon as any entry of the session's security list is in the allowed set;
        // a null set or a null list gives false.
        Set<String> symbolSet = ActionHub.session.getAllowedSecurities();
        String[] ips = ActionHub.session.getSecurityList();
        if (symbolSet != null && ips != null) {
            for (String s : ips) {
                if (symbolSet.contains(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 合併 IP 連線設定。
     */
    private void applyIpConnectSettings() {
        // Only runs when matchesIpList holds, and only in that case is the session's IP list
        // cleared at the end.
        if (matchesIpList()) {
            String[] ips = ActionHub.session.getIpList();
            ArrayList<String> connKeys = NetworkManager.getInstance().getConnectionKeys();
            NetworkManager net = NetworkManager.getInstance();
            PreferenceStore prefs = new PreferenceStore(activity);
            prefs.load();

            // Nothing is connected unless the network manager reports IP servers, but the session
            // IP list is still cleared afterwards.
            if (net.hasIpServers()) {
                ArrayList<String> connIps = ActionHub.dispatcher.getRegisteredIps();

                // Removes one key of each plain/TLS pair. String.matches tests the whole key, so
                // these patterns only match three-character keys like "IPA" and six-character keys
                // like "TLSIPA". With ManualIpIPX set, "IPA" stays and "TLSIPA" is removed;
                // otherwise "TLSIPA" stays and "IPA" is removed.
                for (int i = 0; i < connKeys.size(); i++) {
                    String key = connKeys.get(i);
                    if (prefs.getBoolean("ManualIpIPX", false)) {
                        if (key.matches("^IP[A-Za-z0-9]") && connKeys.contains("TLS" + key)) {
                            connKeys.remove("TLS" + key);
                        }
                    } else {
                        if (key.matches("^TLSIP[A-Za-z0-9]") && connKeys.contains(key.replace("TLS", ""))) {
                            connKeys.remove(key.replace("TLS", ""));
                        }
                    }
                }

                // With an IP list, each remaining IP or TLSIP key that the dispatcher has
                // registered is connected once for every list entry it differs from; for list
                // ["IPA","IPB"], key "IPA" connects once and key "IPC" twice.
                if (ips != null) {
                    for (String ip1 : ips) {
                        for (String connKey : connKeys) {
                            if ((connKey.matches("^IP[A-Za-z0-9]") || connKey.matches("^TLSIP[A-Za-z0-9]")) && !ip1.equals(connKey) && connIps.contains(connKey)) {
                                // The ipaTlsConnect preference is passed as the flag for every one
                                // of these connections.
                                net.connectWithFlag(connKey, prefs.getBoolean("ipaTlsConnect", false));
                            }
                        }
                    }
                } else {
                    // Without an IP list, every registered IP or TLSIP key is connected exactly
                    // once.
                    for (String connKey : connKeys) {
                        if ((connKey.matches("^IP[A-Za-z0-9]") || connKey.matches("^TLSIP[A-Za-z0-9]")) && connIps.contains(connKey)) {
                            net.connectWithFlag(connKey, prefs.getBoolean("ipaTlsConnect", false));
                        }
                    }
                }
            }
            // Clearing the list means a later call in the same session takes the no-list branch
            // above.
            ActionHub.session.setIpList(null);
        }
    }

    /**
     * 啟動 E 市場連線。
     */
    private void enableEMarkets() {
        // Opens both the "E" and "e" connections together, and only when the session enables E
        // markets.
        if (ActionHub.session.isEMarketEnabled()) {
            NetworkManager net = NetworkManager.getInstance();
            net.connect("E");
            net.connect("e");
        }
    }

    /**
     * 依登入回應與手動設定決定各海外市場的連線。
     *
     * @param bundle 登入回應解析後的 Bundle
     */
    private void applyMarketSettings(Bundle bundle) {
        // Each market index is decided the same way; the result is "1", "2", or the reply's value,
        // which defaults to "0".
        PreferenceStore prefs = new PreferenceStore(activity);
        prefs.load();

        // ── 香港 ─────────────────────────────────────────────────────────────
        if (AppConfig.manualIpMode) {
            // In manual IP mode the ManualIpHK preference forces "1", otherwise ManualIpHKDelay
            // forces "2"; only when neither is set does the reply's HKT value apply, and an absent
            // HKT gives "0".
            if (prefs.getBoolean("ManualIpHK", false)) {
                AppConfig.hkIndex = "1";
            } else if (prefs.getBoolean("ManualIpHKDelay", false)) {
                AppConfig.hkIndex = "2";
            } else {
                AppConfig.hkIndex = bundle.containsKey("HKT") ? bundle.getString("HKT") : "0";
            }
        } else {
            AppConfig.hkIndex = bundle.containsKey("HKT") ? bundle.getString("HKT") : "0";
        }

        // ── 美股 ─────────────────────────────────────────────────────────────
        if (AppConfig.manualIpMode) {
            // Same rule for the US market: ManualIpUS gives "1", ManualIpUSDelay gives "2",
            // otherwise UST from the reply or "0".
            if (prefs.getBoolean("ManualIpUS", false)) {
                AppConfig.usIndex = "1";
            } else if (prefs.getBoolean("ManualIpUSDelay", false)) {
                AppConfig.usIndex = "2";
            } else {
                AppConfig.usIndex = bundle.containsKey("UST") ? bundle.getString("UST") : "0";
            }
        } else {
            AppConfig.usIndex = bundle.containsKey("UST") ? bundle.getString("UST") : "0";
        }

        // ── 大陸 ─────────────────────────────────────────────────────────────
        if (AppConfig.manualIpMode) {
            // Same rule for the mainland market: ManualIpCN gives "1", ManualIpCNDelay gives "2",
            // otherwise SST from the reply or "0".
            if (prefs.getBoolean("ManualIpCN", false)) {
                AppConfig.ssIndex = "1";
            } else if (prefs.getBoolean("ManualIpCNDelay", false)) {
                AppConfig.ssIndex = "2";
            } else {
                AppConfig.ssIndex = bundle.containsKey("SST") ? bundle.getString("SST") : "0";
            }
        } else {
            AppConfig.ssIndex = bundle.containsKey("SST") ? bundle.getString("SST") : "0";
        }

        // In login mode 100001 any non-empty session index overrides the value chosen above, each
        // market on its own, so one market can be overridden while the others keep their earlier
        // values.
        if (AppConfig.loginMode == 100001) {
            if (!TextUtils.isEmpty(ActionHub.session.getHkIndex())) {
                AppConfig.hkIndex = ActionHub.session.getHkIndex();
            }
            if (!TextUtils.isEmpty(ActionHub.session.getUsIndex())) {
                AppConfig.usIndex = ActionHub.session.getUsIndex();
            }
            if (!TextUtils.isEmpty(ActionHub.session.getSsIndex())) {
                AppConfig.ssIndex = ActionHub.session.getSsIndex();
            }
        }
        // the menus and lists read these indices as the markets' flags
        AppConfig.hkMarketFlag = AppConfig.hkIndex;
        AppConfig.usMarketFlag = AppConfig.usIndex;
        AppConfig.cnMarketFlag = AppConfig.ssIndex;

        // A pending redirect is handed to the activity when it implements IFunction, and the
        // method returns before any market connection is opened, even when the activity is not an
        // IFunction.
        if (AppConfig.pendingRedirect != null && !AppConfig.pendingRedirect.isEmpty()) {
            if (activity instanceof IFunction) {
                ((IFunction) activity).handlePendingRedirect();
            }
            return;
        }

        // ── 建立市場連線 ─────────────────────────────────────────────────────
        NetworkManager net = NetworkManager.getInstance();

        // The arrays run in parallel by market: row i of mktIndex selects row i of both key
        // tables.
        String[] mktIndex = {AppConfig.hkIndex, AppConfig.usIndex, AppConfig.ssIndex};
        String[][] mktKeys = {
                {"HKQ", "HKP"},
                {"USQ", "USP"},
                {"SSQ", "SSP"},
        };
        String[][] mktKeysD = {
                {"DHKQ", "DHKP"},
                {"DUSQ", "DUSP"},
                {"DSSQ", "DSSP"},
        };

        for (int i = 0; i < 3; i++) {
            // "1" connects the pair in mktKeys and "2" the D-prefixed pair in mktKeysD; any other
            // value, "0" included, connects nothing for that market. For example hkIndex "2"
            // connects DHKQ and DHKP.
            if (mktIndex[i].equalsIgnoreCase("1")) {
                net.connect(mktKeys[i][0]);
                net.connect(mktKeys[i][1]);
            } else if (mktIndex[i].equalsIgnoreCase("2")) {
                net.connect(mktKeysD[i][0]);
                net.connect(mktKeysD[i][1]);
            }
        }
    }

    /**
     * 建立 handler message。
     */
    private Message newMessage(int what, Object obj) {
        // what selects the dialog in UiHandler (0 timeout, 1 alert, 2 web alert, 3 update prompt,
        // 4 bulletin) and obj carries the text it shows.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }

    /**
     * 準備 login 用 bundle
     */
    private Bundle buildLoginBundle(Activity act, String gsn, String gstks) {
        Bundle bundle = new Bundle();
        // Third-party logins prefix the user id with a letter for the provider type: FB gives "F",
        // LINE "L", GP "G", APPLE "A", and any other type adds no prefix. For example type LINE
        // with userId 123 sends ID "L123".
        if (ActionHub.session.isThirdPartyLogin()) {
            String tpType = ActionHub.session.getThirdPartyType();
            String id = (tpType.equalsIgnoreCase("FB") ? "F" :
                    tpType.equalsIgnoreCase("LINE") ? "L" :
                            tpType.equalsIgnoreCase("GP") ? "G" :
                                    tpType.equalsIgnoreCase("APPLE") ? "A" : "") + AppConfig.userId;
            bundle.putString("ID", id);
        } else {
            bundle.putString("ID", AppConfig.userId);
        }
        // GSN and GSTKS are the local group counter and stock string that the server compares
        // against its own copy in the reply.
        bundle.putString("GSN", gsn);
        bundle.putString("GSTKS", gstks);
        // the network the login goes out on, as the version screen shows it
        DeviceInfo.networkType = AlertHelper.getNetworkType(act, networkExtras);
        // The network type is named through networkExtras, so the NetworkTypeName mapping only
        // applies when prepareLoginBundle parsed it beforehand; otherwise networkExtras is still
        // null.
        bundle.putString("NETWORK_TYPE_NAME", DeviceInfo.networkType);
        // Every bundle build also refreshes the global market support flag as a side effect.
        AppConfig.marketSupportFlag = AlertHelper.getMarketInfoSupportFlag(act);

        // A LoginHost may return a replacement bundle; a null return keeps the bundle built here.
        if (act instanceof LoginHost) {
            Bundle modified =
                    ((LoginHost) act).modifyLoginBundle(bundle);
            if (modified != null) {
                bundle = modified;
            }
        }
        return bundle;
    }

    /**
     * 啟動 braum 登入。
     */
    private void startBraumLogin() {
        // Runs only when the braumLogin feature setting is on; it connects the braum server if no
        // socket is open yet and then waits for its status before sending the login.
        if (ObserverHub.settingsStore.getBoolean(FeatureKeys.braumLogin)) {

            final NetworkManager net = NetworkManager.getInstance();
            if (!net.isSocketConnected("braum")) {
                net.connect("braum");
            }

            // The listener is registered under a fixed key, so a second call replaces or
            // duplicates it under the same name, and removal below uses that same key.
            net.addConnectionListener("DratetoLogin", new ConnectionListener() {
                @Override
                public void onStatusChanged(ValueRecord record) {
                    // Acts on the first braum status record whose count is 0 and unregisters
                    // itself at once, so later status changes cannot send a second login.
                    if (record.label.equals("braum") && record.count == 0) {
                        net.removeConnectionListener("DratetoLogin");

                        // The login id is the session login id when the alternate-id flag is set
                        // or for any third-party login; otherwise it is the user id.
                        String id = AppConfig.useAlternateId ? ActionHub.session.getLoginId() : AppConfig.userId;

                        if (ActionHub.session.isThirdPartyLogin()) {
                            id = ActionHub.session.getLoginId();
                        }
                        String tpType = ActionHub.session.getThirdPartyType();
                        final PutLogin putLogin = LoginApi.buildPutLogin(
                                activity, id, "", AuthorizeManager.getAuthCode(), tpType);
                        LoginApi.sendPutLogin(putLogin, new PacketListener() {
                            @Override
                            public void onResponse(TelegramResponse response) {
                                NetLog.debug("BraumTelegram.getPutLogin() callback == " + response.body);

                                GetLogin resp = new Gson().fromJson(response.body, GetLogin.class);
                                // Code "00000" stores the member id and drops the braum server.
                                // Code "90085" passes the same request and this reply to
                                // retryLogin, which keeps the server until its own reply arrives.
                                // Any other code drops the server at once.
                                if (resp.code.equalsIgnoreCase("00000")) {
                                    AppConfig.memberId = resp.mem;
                                    NetworkManager.getInstance().removeServer("braum");
                                } else if (resp.code.equalsIgnoreCase("90085")) {
                                    retryLogin(putLogin, resp);
                                } else {
                                    NetworkManager.getInstance().removeServer("braum");
                                }
                            }

                            @Override
                            public void onClosed() {
                                // A closed connection drops the braum server as well, so it never
                                // stays registered after a failure.
                                NetworkManager.getInstance().removeServer("braum");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 從自選群組名稱陣列建立群組清單字串。
     */
    private String buildGroupListFromNames(String[] names) {
        // Returns empty for a null or empty array, and also when no entry starts with "name1:", so
        // callers get nothing unless the server sent named groups.
        if (names == null || names.length == 0) {
            return "";
        }

        boolean hasNamePrefix = false;
        for (String name : names) {
            if (name.startsWith("name1:")) {
                hasNamePrefix = true;
                break;
            }
        }
        if (!hasNamePrefix) {
            return "";
        }

        // Builds one token per group from 1 to groupCount. The first entry containing "nameN" is
        // copied with a trailing "@", and groups the server left out are filled by appendGroupName
        // from local data. For example ["name1:A","name3:C"] with groupCount 3 gives "name1:A@",
        // then group 2 from local data, then "name3:C@".
        StringBuilder result = new StringBuilder();
        CustomStockData data = customStockRepository.loadStockData(activity);
        int count = data.groupCount;
        for (int idx = 1; idx <= count; idx++) {
            boolean found = false;
            for (String name : names) {
                if (name.indexOf("name" + idx) != -1) {
                    result.append(name);
                    result.append("@");
                    found = true;
                    break;
                }
            }
            if (!found) {
                appendGroupName(idx, result);
            }
        }
        return result.toString();
    }

    /**
     * 準備登入所需的參數。
     */
    private Bundle prepareLoginBundle(Activity act) {
        // The whole preparation runs in one try. Any exception goes to handleLoginError and sets
        // hasError so that syncCustomGroups skips merging, and the request still goes out with an
        // empty GSN and GSTKS.
        try {
            String gsn;
            String tempStr;

            tempStr = PrefUtil.getString(act, "GID_" +
                    AppConfig.appId + "_" + AppConfig.appVersion);
            // GID is seeded with "1" only when it is missing or empty, so an existing value is
            // never reset here.
            if (tempStr == null || tempStr.equals("")) {
                PrefUtil.putString(act, "GID_" +
                        AppConfig.appId + "_" + AppConfig.appVersion, "1");
            }

            // serverConfig is loaded on first use and kept in the field, so onResponse reads the
            // same properties later.
            if (serverConfig == null) {
                serverConfig = ConfigLoader.load(act);
            }

            // ── 自選股清單名稱 ───────────────────────────────────────────
            String customListCodes = serverConfig.getProperty("CUSTOMER_Code", null);
            String customListNames = serverConfig.getProperty("CUSTOMER_Name", null);

            // When the session enables the custom list, LIST_NAME is rewritten from CUSTOMER_Code
            // and CUSTOMER_Name as "code:name" pairs; when either property is missing, five
            // default group names are stored instead. For example codes "1,2" and names "X,Y"
            // store "1:X,2:Y".
            if (ActionHub.session.isCustomListEnabled()) {
                if (customListCodes != null && customListNames != null) {
                    String[] code = customListCodes.split(",");
                    String[] name = customListNames.split(",");
                    StringBuffer strBuffer = new StringBuffer();
                    // Codes and names are paired by position; a names list shorter than the codes
                    // list throws and ends in the catch below. The trailing comma is deleted after
                    // the loop.
                    for (int x = 0; x < code.length; x++) {
                        strBuffer.append(code[x]);
                        strBuffer.append(":");
                        strBuffer.append(name[x]);
                        strBuffer.append(",");
                    }
                    strBuffer.deleteCharAt(strBuffer.length() - 1);
                    PrefUtil.putString(act,
                            "LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion,
                            strBuffer.toString());
                } else {
                    PrefUtil.putString(act, "LIST_NAME_" +
                                    AppConfig.appId + "_" + AppConfig.appVersion,
                            "1:自選群組一,2:自選群組二,3:自選群組三,4:自選群組四,5:自選群組五");
                }
            }

            // ── 證券自選清單（NEW_SECURITIES_CUSTOM_LIST）────────────────
            customListCodes = serverConfig.getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", null);
            customListNames = serverConfig.getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME", null);

            // The securities list is built the same way, but it is written only when the list is
            // neither editable by the session nor marked editable by CUSTOM_LIST_EDITABLE (default
            // "N"), or when nothing is stored yet. Missing properties remove the stored list.
            if (customListCodes != null && customListNames != null) {
                String[] codes = customListCodes.split(",");
                String[] names = customListNames.split(",");
                StringBuffer strBuffer = new StringBuffer();
                for (int x = 0; x < codes.length; x++) {
                    strBuffer.append(codes[x]);
                    strBuffer.append(":");
                    strBuffer.append(names[x]);
                    strBuffer.append(",");
                }
                strBuffer.deleteCharAt(strBuffer.length() - 1);

                if (!ActionHub.session.isCustomListEditable()
                        && serverConfig.getProperty("CUSTOM_LIST_EDITABLE", "N").equals("N")
                        || PrefUtil.getRaw(act, "SEC_LIST_NAME_" +
                                AppConfig.appId + "_" + AppConfig.appVersion) == null) {
                    PrefUtil.putString(act,
                            "SEC_LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion,
                            strBuffer.toString());
                }
            } else {
                PrefUtil.remove(act, "SEC_LIST_NAME_" +
                        AppConfig.appId + "_" + AppConfig.appVersion);
            }

            // ── OSF 清單 ─────────────────────────────────────────────────
            customListCodes = serverConfig.getProperty("CUSTOM_LIST_OSF_A_CODE", null);
            customListNames = serverConfig.getProperty("CUSTOM_LIST_OSF_A_NAME", null);
            // The OSF list is always overwritten when both properties exist and is removed
            // otherwise.
            if (customListCodes != null && customListNames != null) {
                String[] codes = customListCodes.split(",");
                String[] names = customListNames.split(",");
                StringBuffer strBuffer = new StringBuffer();
                for (int x = 0; x < codes.length; x++) {
                    strBuffer.append(codes[x]);
                    strBuffer.append(":");
                    strBuffer.append(names[x]);
                    strBuffer.append(",");
                }
                strBuffer.deleteCharAt(strBuffer.length() - 1);
                PrefUtil.putString(act, "OSF_LIST_NAME_" +
                        AppConfig.appId + "_" + AppConfig.appVersion, strBuffer.toString());
            } else {
                PrefUtil.remove(act, "OSF_LIST_NAME_" +
                        AppConfig.appId + "_" + AppConfig.appVersion);
            }

            // ── 自選股上限設定 ───────────────────────────────────────────
            String limit = serverConfig.getProperty("CUSTOM_LIST_COUNT", null);
            // Limits are parsed with Integer.valueOf, so a non-numeric value throws and takes the
            // error path; an empty or missing value keeps the current limit.
            if (!TextUtils.isEmpty(limit)) {
                CustomListLimits.maxCustomListCount = Integer.valueOf(limit);
            }
            limit = serverConfig.getProperty("SECURITIES_CUSTOM_LIST_COUNT", null);
            if (!TextUtils.isEmpty(limit)) {
                CustomListLimits.maxSecuritiesListCount = Integer.valueOf(limit);
            }

            // ── 網路類型 ─────────────────────────────────────────────────
            if (serverConfig.containsKey("NetworkTypeName")) {
                String[] networkTypeNames = serverConfig.getProperty("NetworkTypeName").split(",");
                networkExtras = new Bundle();
                for (int x = 0; x < networkTypeNames.length; x++) {
                    String[] nameValue = networkTypeNames[x].split("=");
                    networkExtras.putString(nameValue[0], nameValue[1]);
                }
            }

            // ── 自選股 ───────────────────────────────────────────────────
            CustomStockData data = customStockRepository.getCurrentData(act);

            // Bare securities codes are given names first, and only for one specific app_pid
            // resource value.
            if (act.getString(StringIds.app_pid).equals("MEGA")) {
                normalizeSecurityList();
            }

            // GSN falls back from the current data to the GSN_ preference and then to empty. The
            // group string falls back from the data to the list store, then to the LIST_STK_
            // preference, and then to empty.
            gsn = data.gsn;
            String groupStock = data.groupString;

            if (gsn == null) {
                gsn = PrefUtil.getString(act, "GSN_" + AppConfig.appId + "_" + AppConfig.appVersion);
            }
            if (gsn == null) {
                gsn = "";
            }
            if (groupStock == null) {
                groupStock = stockListHelper.queryValue(act, AppConfig.appId, AppConfig.appVersion);
                if (groupStock == null) {
                    groupStock = PrefUtil.getString(act, "LIST_STK_" +
                            AppConfig.appId + "_" + AppConfig.appVersion);
                }
            }
            if (groupStock == null) {
                groupStock = "";
            }
            return buildLoginBundle(act, gsn, groupStock);

        } catch (Exception e) {
            handleLoginError(e, act);
            hasError = true;
            return buildLoginBundle(act, "", "");
        }
    }

    /**
     * 結束登入流程並通知結果回呼。
     */
    public static void logout() {
        // Sets flow step 6 and the logging-out flag before reporting success with code 0;
        // sessionCallback stays null until some controller has been constructed.
        FlowManager.getInstance().setStep(6);
        ActionHub.session.setLoggingOut(true);
        sessionCallback.onSuccess(0, null);
    }

    private void finishLogin() {
        // With unique-check disabled, the missing-unique-id notice is shown at most once. It is
        // skipped when the older per-app-type preference exists or the SHOW_NO_UNIQUE_MSG flag is
        // already set, and the flag is set before the dialog shows.
        if (!AppConfig.uniqueCheckEnabled) {
            PreferenceStore helper = new PreferenceStore(activity);
            helper.load();
            if (PrefUtil.getString(activity, AppConfig.appType + "showNoUniqueMsg") == null
                    && !helper.getBoolean("SHOW_NO_UNIQUE_MSG", false)) {
                helper.putBoolean("SHOW_NO_UNIQUE_MSG", true);
                Dialog notUniqueDialog = DialogUtil.createSimpleDialog(activity,
                        String.format(config.getProperty("CAN_NOT_GET_UNIQUE", ""), DeviceInfo.deviceId), null);
                notUniqueDialog.show();
            }
        }

        // Refreshes the charge state and clears the NativeAfterSP flag and the season time index
        // before leaving the login flow.
        ChargeManager.updateCharge(activity, false);
        PreferenceStore prefsHelper = new PreferenceStore(activity);
        prefsHelper.clearFlag("NativeAfterSP");
        prefsHelper.removeKey("commonFourSeasonTimeIndex");

        // Only a LoginHost returns to login, when its login type is other than "N" or auto-login
        // is enabled.
        if (activity instanceof LoginHost
                && (ActionHub.session.getLoginType() != null
                && !"N".equals(ActionHub.session.getLoginType())
                || ActionHub.session.isAutoLoginEnabled())) {
            ((LoginHost) activity).returnToLogin();
        } else {
            // Otherwise the flow ends through the static logout, which reports success to the
            // current sessionCallback.
            logout();
        }
    }

    /**
     * 群組代號字母轉整數（A=0, B=1, ... E=4，其他為 -1）。
     */
    private int groupLetterToIndex(String letter) {
        // Only single uppercase letters from A to E map to an index; lowercase letters and longer
        // codes fall through to -1.
        int i;
        switch (letter) {
            case "A":
                i = 0;
                break;
            case "B":
                i = 1;
                break;
            case "C":
                i = 2;
                break;
            case "D":
                i = 3;
                break;
            case "E":
                i = 4;
                break;
            default:
                i = -1;
                break;
        }
        return i;
    }

    /**
     * 同步自選股分組與名稱。
     */
    private void syncCustomGroups(Boolean skipGroupUpdate, PreferenceStore
            prefsHelper, Bundle bundle) {
        // Reconciles local custom groups with the server's copy by comparing GSN counters. A
        // server GSN larger than the local one makes the server win, while a tie or a larger local
        // GSN uploads local data. The body is guarded as a whole: a failure, including a GSN that
        // Long.parseLong cannot read, goes to handleLoginError and still sets pendingRefresh.
        try {
            // After a failed request preparation nothing is merged; pendingRefresh is set so that
            // onResponse still reports completion.
            if (hasError) {
                pendingRefresh = true;
                return;
            }
            final CustomStockData data = customStockRepository.getCurrentData(activity);
            String gsn;
            String listStocks;
            // pendingRefresh is set before the work. Only the branch with no local GSN or group
            // string clears it, and that branch reports completion from its own init reply
            // instead.
            pendingRefresh = true;
            String groupList;

            // skipGroupUpdate comes from the LoginHost. When it is true, only the cache refresh,
            // the list-id migration, the pending-stock merge and the auto-sync below run.
            if (!skipGroupUpdate) {

                // isManualGroup means group names already exist locally, either in the data or in
                // the groupNames preference; in the second case the names are loaded into the data
                // first.
                boolean isOpenGroup = activity.getResources().getBoolean(BoolRes.IsOpenEditGroupName);
                boolean isManualGroup = !data.getGroupString(false).equals("");
                if (!isManualGroup) {
                    isManualGroup = !prefsHelper.getString(PrefKeys.groupNames, "").equals("");
                    if (true == isManualGroup) {
                        data.setGroupData(prefsHelper.getString(PrefKeys.groupNames, ""), false);
                    }
                }

                NetLog.debug("SYSGSN=" + bundle.getString("SYSGSN"));
                NetLog.debug("GSTKS=" + bundle.getString("GSTKS"));

                // 有更新gsn
                if (!TextUtils.isEmpty(bundle.getString("SYSGSN"))) {

                    // 取得手機的gsn
                    gsn = data.gsn;
                    // listStocks keeps the local stock string, which is the one uploaded if the
                    // local side wins.
                    listStocks = data.groupString;

                    // Group names are reconciled only when the IsOpenEditGroupName resource is on;
                    // stock data is reconciled below in either case.
                    if (isOpenGroup) {
                        // 有自選股...
                        if (isManualGroup) {
                            NetLog.info("$$", "手機端已有存自選股");
                            // With local names, a local GSN larger than SYSGSN keeps the local
                            // names; for example local "12" against server "10". Otherwise names
                            // from GSTKS replace them when it carries any "name" token, and local
                            // names stay when it does not. Both paths store the result in the
                            // groupNames preference.
                            if (gsn != null && !gsn.isEmpty() && Long.parseLong(gsn) > Long.parseLong(bundle.getString("SYSGSN"))) {
                                NetLog.info("$$", "範例行情Server的GSN比較小時就用自己的值");
                                groupList = data.getGroupString(false);
                                prefsHelper.putString(PrefKeys.groupNames, groupList);
                            } else {
                                NetLog.info("$$", "範例行情Server的GSN比較大 " + " bundle.getString(GSTKS) = " + bundle.getString("GSTKS"));
                                String temp = bundle.getString("GSTKS");
                                if (!TextUtils.isEmpty(temp) && temp.contains("name")) {
                                    String[] gstks = temp.split("@");
                                    groupList = buildGroupListFromNames(gstks);
                                } else {
                                    groupList = data.getGroupString(false);
                                }
                                data.setGroupData(groupList, false);
                                prefsHelper.putString(PrefKeys.groupNames, groupList);
                            }
                        } else {
                            // 沒存自選股
                            NetLog.info("$$", "手機端沒存自選股");
                            String temp = bundle.getString("GSTKS");
                            boolean hasGroup = false;
                            groupList = null;
                            // Without local names, GSTKS names are used when it carries "name1:",
                            // otherwise the stored default names; the GSN comparison after this
                            // only chooses which line is logged.
                            if (!TextUtils.isEmpty(temp) && temp.contains("name1:")) {
                                String[] gstks = temp.split("@");
                                groupList = buildGroupListFromNames(gstks);
                                hasGroup = true;
                            }
                            if (!hasGroup) {
                                groupList = data.getNamesString(activity);
                            }
                            if (gsn != null && !gsn.isEmpty() && Long.parseLong(gsn) > Long.parseLong(bundle.getString("SYSGSN"))) {
                                NetLog.info("$$", "Server的GSN比較小，要自己存預設值");
                            } else {
                                NetLog.info("$$", "Server的GSN比較大 " + "  bundle.getString(GSTKS) = " + bundle.getString("GSTKS"));
                            }
                            data.setGroupData(groupList, false);
                            prefsHelper.putString(PrefKeys.groupNames, groupList);
                        }
                    }

                    // builder is only filled in the branch where the server wins.
                    StringBuilder builder = new StringBuilder();

                    // 手機端的gsn不比Server小 --> 上傳至Server；否則採用Server的自選股
                    if (gsn != null && gsn.length() != 0
                            && Long.parseLong(bundle.getString("SYSGSN")) <= Long.parseLong(gsn)) {
                        // The upload happens only when the alternate-id flag is off or the login
                        // mode is 100003; otherwise a local win sends nothing to the server.
                        if (!AppConfig.useAlternateId || AppConfig.loginMode == 100003) {
                            NetLog.debug("更新自選到server");
                            try {
                                StringBuilder uploadBuilder = new StringBuilder();
                                // Rebuilds the name list with "@" after each group, remembers the
                                // groups in customGroupNames, and combines it with the stock list
                                // through appendSuffix. The upload goes out as request "S" with no
                                // listener, and any failure in this block is dropped.
                                String[] groups = data.getGroupString(false).split("@");
                                customGroupNames = groups;
                                if (groups != null) {
                                    for (String group : groups) {
                                        uploadBuilder.append(group);
                                        uploadBuilder.append("@");
                                    }
                                } else {
                                    uploadBuilder.append("");
                                }
                                groupData = AlertHelper.appendSuffix(
                                        activity.getResources().getBoolean(BoolRes.IsOpenEditGroupName) & !AppConfig.useAlternateId,
                                        listStocks, uploadBuilder.toString());
                                // An empty local stock list is still uploaded, but first it is
                                // logged with debug info from both stores.
                                if (listStocks != null && listStocks.equals("")) {
                                    ErrorLogger.log(new Exception("Custom Empty : ExampleLogin"),
                                            stockListHelper.getDebugInfo() + "," + customStockRepository.loadStockData(activity).stockListInfo);
                                }
                                PublishTelegram.getInstance().sendTelegram("S",
                                        RequestBuilder.getInstance().buildUploadRequest(activity, AppConfig.appType, gsn, groupData, ""), null);
                            } catch (Exception e) {
                            }
                        }
                    } else {

                        // When the server wins, SYSGSN is adopted and only GSTKS entries without
                        // "name" are kept, so group names never end up in the stored stock string.
                        // For example "name1:A@x,y" keeps "x,y@".
                        gsn = bundle.getString("SYSGSN");
                        data.gsn = gsn;

                        String[] gstks = ActionHub.dispatcher.parseGroupNames(activity, bundle.getString("GSTKS"));
                        if (gstks == null) {
                            gstks = bundle.getString("GSTKS").split("@");
                        }
                        for (String gstk : gstks) {
                            if (gstk.indexOf("name") == -1) {
                                builder.append(gstk);
                                builder.append("@");
                            }
                        }

                        NetLog.debug("dataBaseSave = " + builder.toString());
                        data.groupString = builder.toString();
                    }

                    // Both branches then save with the raw GSTKS, publish GSN and group string to
                    // AppConfig and the repository, and copy the list to the database on a
                    // background thread that reads AppConfig rather than these local variables.
                    data.save(activity, gsn, bundle.getString("GSTKS"));
                    String savedGroup = data.groupString;
                    AppConfig.setGsn(gsn);
                    AppConfig.setGroupString(savedGroup);
                    customStockRepository.updateGroup(activity, gsn, savedGroup, null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AlertHelper.syncStockListToDatabase(activity, AppConfig.getGsn(), AppConfig.getGroupString());
                        }
                    }).start();
                } else {
                    // An empty SYSGSN takes this branch: names are only checked or defaulted, and
                    // stock data is fetched or saved as needed.
                    NetLog.info("$$", " SYSGSN 沒變");
                    if (isOpenGroup) {
                        if (isManualGroup) {
                            NetLog.info("$$", " 有存就不做但要檢查");
                            prefsHelper.putString(PrefKeys.groupNames, data.getGroupString(false));
                        } else {
                            NetLog.info("$$", " 沒存自己設預設");
                            String groupName = data.getDefaultNames(activity);
                            data.setGroupData(groupName, false);
                            prefsHelper.putString(PrefKeys.groupNames, groupName);
                        }
                    }
                    gsn = data.gsn;
                    // With no local GSN or group string, a fresh init request with empty GSN and
                    // GSTKS fetches the server's copy. pendingRefresh is cleared so onResponse
                    // does not report completion; this reply's handler sets login state 2 and
                    // calls onLoginComplete itself.
                    if (gsn == null || data.groupString == null) {

                        pendingRefresh = false;
                        Bundle tempBundle = new Bundle();
                        tempBundle.putString("ID", AppConfig.userId);
                        tempBundle.putString("GSN", "");
                        tempBundle.putString("GSTKS", "");
                        tempBundle.putString("NETWORK_TYPE_NAME", AlertHelper.getNetworkType(activity, networkExtras));

                        PublishTelegram.getInstance().sendTelegram("S",
                                RequestBuilder.getInstance().buildInitRequest(activity, tempBundle), new PacketListener() {
                                    @Override
                                    public void onResponse(TelegramResponse response) {
                                        // An error reply returns at once, without storing data or
                                        // reporting completion.
                                        if (response.resultCode != 0 || response.errorCode != 0)
                                            return;
                                        String groupList;

                                        Bundle respondData = ParserTelegram.parseLogin(activity, response.rawData);
                                        CustomStockData customStockData = customStockRepository.loadStockData(activity);
                                        // The reply's names and stock string are rebuilt the same
                                        // way as in the server-wins branch above, then written
                                        // through updateGroup together with the names string.
                                        customStockData.gsn = respondData.getString("SYSGSN");
                                        String[] groupArray = ActionHub.dispatcher.parseGroupNames(activity, respondData.getString("GSTKS"));
                                        if (groupArray == null)
                                            groupArray = respondData.getString("GSTKS").split("@");

                                        boolean hasGroupName = false;
                                        for (String aGroupArray : groupArray) {
                                            if (aGroupArray.startsWith("name1:")) {
                                                hasGroupName = true;
                                                break;
                                            }
                                        }
                                        if (hasGroupName) {
                                            groupList = buildGroupListFromNames(groupArray);
                                            customStockData.setGroupData(groupList, false);
                                        } else {
                                            groupList = customStockData.getNamesString(activity);
                                            customStockData.setGroupData(groupList, false);
                                        }

                                        StringBuilder dataBaseSave_temp = new StringBuilder();
                                        for (String cur : groupArray) {
                                            // 去除 ex : name1,name2
                                            if (cur.indexOf("name") == -1) {
                                                dataBaseSave_temp.append(cur);
                                                dataBaseSave_temp.append("@");
                                            }
                                        }

                                        customStockData.groupString = dataBaseSave_temp.toString();
                                        customStockRepository.updateGroup(activity, customStockData.gsn, customStockData.groupString, customStockData.getGroupString(false));

                                        AppConfig.setLoginState(2);
                                        if (activity instanceof LoginHost) {
                                            ((LoginHost) activity).onLoginComplete(respondData);
                                        }
                                    }

                                    @Override
                                    public void onClosed() {
                                    }
                                });
                        // This save runs right after sending, before the reply arrives, so it
                        // stores whatever the data holds at that moment.
                        data.save(activity, data.gsn, data.groupString);

                    } else if (data.stockList.size() != CustomStockData.loadStocks(activity).size()) {
                        // When GSN and groups exist but the in-memory stock count differs from the
                        // stored list, the data is saved and published again.
                        data.save(activity, data.gsn, data.groupString);
                        AppConfig.setGsn(data.gsn);
                        AppConfig.setGroupString(data.groupString);
                        customStockRepository.updateGroup(activity, data.gsn, data.groupString, null);
                    }
                }
                // The LoginHost is told that groups were synced even when SYSGSN was empty.
                if (activity instanceof LoginHost) {
                    ((LoginHost) activity).onGroupsSynced(bundle);
                }
            }
            // The dispatcher's group cache is refreshed whether or not the group update was
            // skipped.
            ActionHub.dispatcher.updateCustomGroupCache(activity, data.groupString);
            // One-time migration: while LIST_ID_ is missing, the GSN_ and LIST_STK_ preferences
            // are copied to the database when both exist, and failures are ignored.
            if (PrefUtil.getString(activity, "LIST_ID_" +
                    AppConfig.appId + "_" + AppConfig.appVersion) == null) {
                gsn = PrefUtil.getString(activity, "GSN_" +
                        AppConfig.appId + "_" + AppConfig.appVersion);
                listStocks = PrefUtil.getString(activity, "LIST_STK_" +
                        AppConfig.appId + "_" + AppConfig.appVersion);
                if (gsn != null && listStocks != null) {
                    try {
                        AlertHelper.syncStockListToDatabase(activity, gsn, listStocks);
                    } catch (Exception e) {
                    }
                }
            }
            // 將暫存的群組個股加回自選後清除暫存
            String newKey = "TTS_" + AppConfig.appType + "_" + AppConfig.userId;
            // Pending stocks are looked up under the key for the user id first, then under the key
            // built from the session's prefix and suffix.
            String str = PrefUtil.getString(activity, newKey);
            if (str == null && ActionHub.session != null) {
                newKey = "TTS_" + AppConfig.appType + "_" + ActionHub.session.getTtsPrefix()
                        + ActionHub.session.getTtsSuffix();
                str = PrefUtil.getString(activity, newKey);
            }
            if (str != null) {
                // Stored as "group:code,code;group:code"; for example "G1:a,b;G2:c" adds a and b
                // to G1 and c to G2. Entries without ":" are skipped, and the key is removed after
                // all adds.
                String[] ttsGroups = str.split(";");
                for (int i = 0; i < ttsGroups.length; i++) {
                    String[] entry = ttsGroups[i].split(":");
                    if (entry.length >= 2) {
                        String groupName = entry[0];
                        String[] datalist = entry[1].split(",");
                        for (int j = 0; j < datalist.length; j++) {
                            CustomStockChecker.addStockCode(activity, groupName, datalist[j], Boolean.TRUE);
                        }
                    }
                }
                PrefUtil.remove(activity, newKey);
            }

            // Auto-sync starts last, after local groups and pending stocks are settled.
            new AutoSyncTask(activity).sync();

        } catch (Exception e) {
            handleLoginError(e, activity);
            // On failure pendingRefresh is still set, so onResponse reports the login as complete.
            pendingRefresh = true;
        }
    }

    /**
     * Prints the trace, saves it to a local file, saves and uploads crash logs, and then opens the
     * custom stock editor when the activity is an IFunction.
     */
    private static void handleLoginError(Exception ex, Activity act) {
        ex.printStackTrace();
        saveStackTrace(ex, act);
        CrashReporter.saveCrashLog(act);
        CrashReporter.uploadCrashLog(act);

        if (act instanceof IFunction) {
            ((IFunction) act)
                    .getCustomStockManager().openEditor(act);
        }
    }

    /**
     * 儲存 stack trace 到本機檔案。
     */
    private static void saveStackTrace(Exception e, Activity act) {
        // The trace file is written only when the charge state is 0, and its name comes from the
        // server time offset held by NetworkManager.
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        if (ChargeManager.getChargeState() == 0) {
            // Before Android Q the file goes to the app files dir under appType + "Exception";
            // from Q on it is inserted through MediaStore under Documents/ with the same folder
            // name. In both cases failures are only printed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                File logFolder = new File(act.getFilesDir().getAbsolutePath(), AppConfig.appType +
                        "Exception");
                String timeStr = ByteCodec.formatTime(NetworkManager.getInstance().getTimeDiff());
                File log = new File(logFolder, timeStr + ".stacktrace");
                try {
                    logFolder.mkdirs();
                    writeStackTrace(new FileOutputStream(log), sw, act);
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
            } else {
                try {
                    String timeStr = ByteCodec.formatTime(NetworkManager.getInstance().getTimeDiff());
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, timeStr + ".stacktrace");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Documents/" + AppConfig.appType + "Exception");
                    Uri uri = act.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                    writeStackTrace(act.getContentResolver().openOutputStream(uri), sw, act);
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
            }
        }
    }

    /** Writes a trace file: the app's version and model, the trace, then the saved function state; closes the stream. */
    private static void writeStackTrace(OutputStream os, StringWriter sw, Activity act) throws IOException {
        // The header and the trace are encoded with the platform default charset, while the footer
        // is decoded as UTF-8. The finally block closes the stream even when a write fails.
        try {
            String header = "version:" + DeviceProps.version + "\nmodel:" + DeviceProps.model + "\n";
            byte[] footer = DataFileStore.readFooter(act);
            String footerStr = new String(footer, StandardCharsets.UTF_8) + "\n";
            os.write(header.getBytes());
            os.write(sw.toString().getBytes());
            os.write(footerStr.getBytes());
        } finally {
            os.close();
        }
    }

    /**
     * 收到登入回應後的主要處理流程。
     */
    @Override
    public void onResponse(TelegramResponse response) {

        // A transport error shows the alert dialog with the reply's error message and leaves the
        // body unparsed.
        if (response.errorCode != 0 || response.resultCode != 0) {
            sendUiMessage(newMessage(1, response.errorMessage));
            return;
        }

        // A LoginHost may consume the parsed result entirely, and then nothing below runs, not
        // even the network status notice.
        Bundle bundle = ParserTelegram.parseLogin(activity, response.rawData);
        if (activity instanceof LoginHost
                && ((LoginHost) activity).interceptLoginResult(bundle)) {
            return;
        }
        NetworkManager.getInstance().notifyNetworkStatus(ActionHub.session.getLoginChannel());

        // Codes 0 and 888 continue the login; 502 shows MSG as HTML, 507 offers an update, and any
        // other code shows MSG as an alert. Each of those dialogs ends in
        // sessionCallback.onFailure.
        if (bundle.getInt("CODE") == codeSuccess ||
                bundle.getInt("CODE") == codeSkipped) {
            SessionUtil.startSession();
            // Connections are opened in this order: the per-market pairs, the E markets, the IP
            // servers, then P, and ws only when the packet codec is enabled.
            AppConfig.setMarkets(bundle.getStringArray("MARKET"));
            AppConfig.marketList = bundle.getStringArray("MARKET");
            applyMarketSettings(bundle);
            enableEMarkets();
            applyIpConnectSettings();

            PreferenceStore prefsHelper = new PreferenceStore(activity);
            prefsHelper.load();
            NetworkManager net = NetworkManager.getInstance();
            net.connect("P");
            if (PacketCodec.getInstance().isEnabled()) {
                net.connect("ws");
            }
            // GUID and the login time are appended to the shared URL parameters, so each
            // successful login adds another pair.
            AppConfig.urlParams = AppConfig.urlParams + "&GUID=" + bundle.getString("GUID")
                    + "&LOGIN_T=" + AlertHelper.formatDateTimeOffset(0L);

            PrefUtil.putString(activity, "AppWidgetUID" + AppConfig.appType, AppConfig.userId);

            // This value is migrated from the older string preference with its meaning inverted:
            // "true" there stores false, and anything else, including a missing value, stores
            // true.
            if (!prefsHelper.contains("inOutShowEnable")) {
                String inout = PrefUtil.getString(activity, "inOutShowEnable");
                boolean show = true;
                if (inout == null ||
                        inout.equals("") || !inout.equals("true")) {
                    show = true;
                } else if (inout.equals("true")) {
                    show = false;
                }
                prefsHelper.putBoolean("inOutShowEnable", show);
            }
            // Without an older kBarShowEnable value, the SYSTEM_SETTING_DEFAULT_FINANCEKBAR
            // property decides (default false); otherwise the old value is inverted the same way.
            if (!prefsHelper.contains("kBarShowEnable")) {
                String inout = PrefUtil.getString(activity, "kBarShowEnable");

                if (TextUtils.isEmpty(inout)) {
                    prefsHelper.putBoolean("kBarShowEnable",
                            Boolean.parseBoolean(serverConfig.getProperty("SYSTEM_SETTING_DEFAULT_FINANCEKBAR", "false").toString().trim()));

                } else {
                    prefsHelper.putBoolean("kBarShowEnable", !inout.equals("true"));
                }

            }

            boolean skipSync = activity instanceof LoginHost
                    && ((LoginHost) activity).shouldSkipGroupSync(bundle);

            // This call must come before the pendingRefresh check below, since it sets or clears
            // that flag.
            syncCustomGroups(skipSync, prefsHelper, bundle);

            // 服務電話和委託電話
            String serviceTel = bundle.getString("SERVICE_TEL");
            // The service number is taken from the SERVICE_TEL property first, then from the
            // reply, then from the session; each source writes both SERVICE_TEL and CSTel.
            if (serverConfig.containsKey("SERVICE_TEL")) {
                String st = serverConfig.getProperty("SERVICE_TEL");
                prefsHelper.putString("SERVICE_TEL", st);
                prefsHelper.putString("CSTel", st);
            } else if (serviceTel != null) {
                prefsHelper.putString("SERVICE_TEL", serviceTel);
                prefsHelper.putString("CSTel", serviceTel);
            } else if (!TextUtils.isEmpty(ActionHub.session.getServiceTel())) {
                String st = ActionHub.session.getServiceTel();
                prefsHelper.putString("SERVICE_TEL", st);
                prefsHelper.putString("CSTel", st);
            }

            String orderTel = bundle.getString("ORDER_TEL");
            // When the reply has ORDER_TEL, the property value wins if present, "@" keeps the
            // stored number, and any other value is stored as is. Each choice is written to three
            // keys.
            if (orderTel != null) {
                // 有設定 ORDER_TEL 時一律使用設定值
                if (serverConfig.containsKey("ORDER_TEL")) {
                    if (prefsHelper.getString("ORDER_TEL", "").equals("")) {
                        String ot = serverConfig.getProperty("ORDER_TEL");
                        prefsHelper.putString("ORDER_TEL", ot);
                        prefsHelper.putString("OrderTel", ot);
                        PrefUtil.putString(activity, "OrderTel", ot);
                    } else {
                        String ot = serverConfig.getProperty("ORDER_TEL");
                        prefsHelper.putString("ORDER_TEL", ot);
                        prefsHelper.putString("OrderTel", ot);
                        PrefUtil.putString(activity, "OrderTel", ot);
                    }
                } else if (orderTel.equals("@")) {
                    // 看存起來的值是不是空字串
                    if (prefsHelper.getString("ORDER_TEL", "").equals("")) {
                        if (serverConfig.containsKey("ORDER_TEL")) {
                            String ot = serverConfig.getProperty("ORDER_TEL");
                            prefsHelper.putString("ORDER_TEL", ot);
                            prefsHelper.putString("OrderTel", ot);
                            PrefUtil.putString(activity, "OrderTel", ot);
                        }
                    } else {
                        String ot = prefsHelper.getString("ORDER_TEL", "");
                        prefsHelper.putString("ORDER_TEL", ot);
                        prefsHelper.putString("OrderTel", ot);
                        PrefUtil.putString(activity, "OrderTel", ot);
                    }
                } else {
                    prefsHelper.putString("ORDER_TEL", orderTel);
                    prefsHelper.putString("OrderTel", orderTel);
                    PrefUtil.putString(activity, "OrderTel", orderTel);
                }
                // Server response 值為null
            } else if (ActionHub.session.getOrderTelList() != null) {
                String[] orderTelArray =
                        ActionHub.session.getOrderTelList();
                // An empty session list leaves the stored order numbers as they were.
                if (orderTelArray.length > 0) {
                    prefsHelper.putString("ORDER_TEL", orderTelArray[0]);
                    prefsHelper.putString("OrderTel", orderTelArray[0]);
                    PrefUtil.putString(activity, "OrderTel", orderTelArray[0]);
                }
            }

            if (bundle.containsKey("REGMSG")) {
                // Commas in REGMSG become CRLF line breaks before it is handed to the publisher.
                PublishTelegram.getInstance().setRegisterMessage(bundle.getString("REGMSG").replaceAll(",", "\r\n"));
            }

            AlertHelper.saveNotificationSettings(activity);

            // Completion is reported here unless syncCustomGroups cleared pendingRefresh in order
            // to report it from its own init reply.
            if (pendingRefresh) {
                AppConfig.setLoginState(2);
                if (activity instanceof LoginHost) {
                    ((LoginHost) activity).onLoginComplete(bundle);
                }
            }
            // A non-empty MSG is shown first, and finishLogin runs only when its OK button is
            // pressed. Either way it runs on the main thread, as it may show a dialog.
            if (bundle.getString("MSG") != null && !bundle.getString("MSG").equals("")) {
                sendUiMessage(newMessage(4, bundle.getString("MSG")));
            } else {
                uiHandler.post(this::finishLogin);
            }
        } else if (bundle.getInt("CODE") == codeWebAlert) {
            sendUiMessage(newMessage(2, bundle.getString("MSG")));
        } else if (bundle.getInt("CODE") == codeUpdateAlert) {
            sendUiMessage(newMessage(3, bundle.getString("MSG")));
        } else {
            sendUiMessage(newMessage(1, bundle.getString("MSG")));
        }
    }

    @Override
    public void onClosed() {
        // A closed connection, or a send that failed in requestLogin, shows the timeout dialog
        // (what 0).
        sendUiMessage(newMessage(0, null));
    }

    public void sendUiMessage(Message msg) {
        // Queues onto the main-looper handler, so it may be called from any thread.
        uiHandler.sendMessage(msg);
    }

    /**
     * 向伺服器發送登入請求，觸發後續的回應處理流程。
     */
    public void requestLogin() {
        // prepareLoginBundle also sets hasError and networkExtras, which the reply handling reads
        // later.
        Bundle bundle = prepareLoginBundle(activity);
        // A request "S" does not take, or does not answer in time, ends in the login timeout dialog.
        if (PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildInitRequest(activity, bundle),
                this, ProtocolMessage.NOTIFY_ON_TIMEOUT) < 0) {
            onClosed();
        }
        // The braum login starts whether or not the main send succeeded.
        startBraumLogin();
    }

    /**
     * 將網路執行緒的回應轉回主執行緒顯示對話框。
     */
    class UiHandler extends Handler {

        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every what value except 4 ends in a dialog whose button reports onFailure(0, null);
            // what 4 continues the login through finishLogin instead. Unknown values show nothing.
            if (msg.what == 0) {

                Dialog timeoutDialog = DialogUtil.createAlertDialog(activity, -999,
                        config.getProperty("MSG_NOTIFICATION"),
                        config.getProperty("DRATETO_LOGIN_TIMEOUT"),
                        config.getProperty("EXIT_PROGRAM"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sessionCallback.onFailure(0, null);
                            }
                        }, false);
                timeoutDialog.show();

            } else if (msg.what == 1) {

                Dialog alertDialog = DialogUtil.createAlertDialog(activity, -999,
                        config.getProperty("MSG_NOTIFICATION"),
                        (String) msg.obj,
                        config.getProperty("EXIT_PROGRAM"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sessionCallback.onFailure(0, null);
                            }
                        }, false);
                alertDialog.show();

            } else if (msg.what == 2) {

                // The HTML is loaded with an about:blank base URL, and taps on its links go
                // through LinkWebViewClient.
                WebView webView = new DratetoWebView(activity);
                webView.setWebViewClient(new LinkWebViewClient());
                webView.loadDataWithBaseURL("about:blank", (String) msg.obj, "text/html", "utf-8", null);
                Dialog webDialog = DialogUtil.createWebDialog(activity, DrawableIds.ic_alert_icon,
                        config.getProperty("MSG_NOTIFICATION"), webView,
                        config.getProperty("EXIT_PROGRAM"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sessionCallback.onFailure(0, null);
                            }
                        }, null, null, false);
                webDialog.show();

            } else if (msg.what == 3) {

                // Both buttons report failure; OK first opens the version update URL through an
                // ACTION_VIEW intent.
                Dialog updateDialog = DialogUtil.createOkCancelDialog(activity, (String) msg.obj,
                                config.getProperty("OK"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri uri = Uri.parse(AlertHelper.getVersionUpdateUrl(activity));
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        activity.startActivity(intent);
                                        sessionCallback.onFailure(0, null);
                                    }
                                },
                                config.getProperty("EXIT_PROGRAM"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sessionCallback.onFailure(0, null);
                                    }
                                });
                updateDialog.show();

            } else if (msg.what == 4) {

                WebView webView = new DratetoWebView(activity);
                webView.setWebViewClient(new LinkWebViewClient());
                webView.loadDataWithBaseURL("about:blank", (String) msg.obj, "text/html", "utf-8", null);
                Dialog bulletinDialog = DialogUtil.createWebDialog(activity, DrawableIds.ic_alert_icon,
                        config.getProperty("MSG_NOTIFICATION"), webView,
                        config.getProperty("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The bulletin's OK button is the only path that continues a
                                // successful login after an MSG is shown.
                                finishLogin();
                            }
                        }, null, null, false);
                bulletinDialog.show();
            }
        }
    }

    /**
     * 處理訊息中 URL 的點擊事件。
     */
    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL that contains "tel:" anywhere opens the dialer instead of loading. http and
            // https links load inside the same WebView, and all other schemes get the default
            // handling.
            if (url.indexOf("tel:") > -1) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                activity.startActivity(intent);
                return true;
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
