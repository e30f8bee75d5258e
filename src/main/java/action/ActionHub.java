package action;

import android.app.Activity;
import android.net.Uri;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.SessionState;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.cloud.ActionResolver;
import bridge.TradeActionBase;
import bridge.TradeHostBase;
import function.MenuItemHandler;

/** The trade side of the app as its screens reach it: the trade session, the order actions and the trade services. */
public class ActionHub {

    /** The trade login: accounts, the broker's switches and messages. */
    public static final Session session = new Session();
    /** The trade library's side of one stock and of the order menu; set by the activity that loads the library. */
    public static TradeActionBase orders;
    /** What the trade library asks of the app (files, host views, login state); set by the activity that loads the library. */
    public static TradeHostBase dispatcher;
    /** The same host, as the app's stores reach it; set with dispatcher. */
    public static CustomStockService stockService;
    /** The trade menu; set by the activity that loads the trade library. */
    public static MenuItemHandler eventRouter;
    /** The state of the trade connection. */
    public static SessionState sessionState = new SessionState();
    /** The order-report push service; null when the app has none. */
    public static ActiveBackListener listener;
    /** The cloud custom-list service; null when the app has none. */
    public static ActionResolver resolver;

    /** The trade session: who is logged in with which account, and the broker's settings. */
    public static class Session {
        private boolean loggedIn;
        private boolean loggingOut;
        private boolean inBackground;
        private String account;
        private String token;
        private String stockName;
        private boolean securitiesSelected;
        private String securitiesCode;
        private String securitiesName;
        private String productCode;
        private String callAppType = "";
        private String[] ipList;
        private int offlineLogoutIndex = -1;
        private long lastTime;
        private String action;
        private String url;

        private static String setting(String key, String defaultValue) {
            return ACCInfo.getProperty(key, defaultValue);
        }

        private static boolean flag(String key) {
            String value = setting(key, "N").trim();
            return value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true");
        }

        private static String[] list(String key) {
            String value = setting(key, "").trim();
            return value.length() == 0 ? null : value.split(",");
        }

        /** The broker's text for a key; the key itself when the broker has none. */
        public String getMessage(String key) {
            return ACCInfo.getMessage(key);
        }

        public String getMessage(String key, String defaultValue) {
            return ACCInfo.getMessage(key, defaultValue);
        }

        /** Logged in by the stored broker's login or by the trade sign-in (ACCInfo's token). */
        public boolean isLoggedIn() {
            return loggedIn || ACCInfo.getInstance().isLoggedIn();
        }

        public void setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }

        public void setLoggingOut(boolean loggingOut) {
            this.loggingOut = loggingOut;
        }

        /** Logs the trade session out, ready for a new login. */
        public void resetSession(Activity activity) {
            loggedIn = false;
            account = null;
            token = null;
            stockName = null;
            securitiesSelected = false;
        }

        public boolean hasSession() {
            return loggedIn && token != null;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getAccount() {
            return account;
        }

        public String getLoginAccount() {
            return account == null ? "" : account;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setStockName(String stockName) {
            this.stockName = stockName;
        }

        /** The accounts of a type (0 securities, 1 futures and options, 2 GO, 3 overseas) the login holds. */
        public int getAccountCount(int type) {
            if (ACCInfo.getInstance().isLoggedIn())
                return UserGroup.getInstance().getCurrentUser().getDetailsOfType(type).size();
            return loggedIn && account != null && type == accountType() ? 1 : 0;
        }

        /** The accounts the login holds, of every type. */
        public int getAccountCount() {
            if (ACCInfo.getInstance().isLoggedIn())
                return UserGroup.getInstance().getCurrentUser().getAllDetails().size();
            return loggedIn && account != null ? 1 : 0;
        }

        /** The logged-in account when it is of the type, else null; after the trade sign-in, its first account of the type ("branch-account"). */
        public String findAccount(int type) {
            if (ACCInfo.getInstance().isLoggedIn()) {
                java.util.List<com.drateto.securities.object.UserDetailInfo> details = UserGroup.getInstance().getCurrentUser().getDetailsOfType(type);
                return details.isEmpty() ? null : details.get(0).getDisplayText("");
            }
            return getAccountCount(type) > 0 ? account : null;
        }

        private static int accountType() {
            return AppConfig.accountType;
        }

        /** "branch-account" or "branch-account-sub". */
        private String[] accountParts() {
            return account == null ? new String[0] : account.split("-");
        }

        public boolean isSubAccount() {
            return accountParts().length > 2;
        }

        public String getBranchCode() {
            String[] parts = accountParts();
            return parts.length > 1 ? parts[0] : "";
        }

        public String getAccountNo() {
            String[] parts = accountParts();
            return parts.length > 1 ? parts[1] : getLoginAccount();
        }

        public String getSubAccountNo() {
            String[] parts = accountParts();
            return parts.length > 2 ? parts[2] : "";
        }

        public String getUserId() {
            return AppConfig.userId;
        }

        public String getLoginId() {
            return AppConfig.loginAccount != null ? AppConfig.loginAccount : AppConfig.userId;
        }

        public void setSecuritiesSelected(boolean selected) {
            securitiesSelected = selected;
        }

        public void setSecuritiesCode(String code) {
            securitiesCode = code;
        }

        public void setSecuritiesName(String name) {
            securitiesName = name;
        }

        public void setProductCode(String code) {
            productCode = code;
        }

        public String getProductCode() {
            return productCode != null ? productCode : AppConfig.getProductCode();
        }

        public String getAppId() {
            return AppConfig.getAppId();
        }

        public String getAppVersion() {
            return AppConfig.getAppVersion();
        }

        public String getVendorCode() {
            return setting("VendorCode", "");
        }

        public String getBrokerType() {
            return setting("BrokerType", "");
        }

        public boolean isEnabled() {
            return flag("TRADE_ENABLED");
        }

        public boolean isListLocked() {
            return AppConfig.lockGroupName;
        }

        public boolean isCustomListSupported() {
            return flag("CUSTOM_LIST_SUPPORTED");
        }

        public boolean isCustomListEnabled() {
            return AppConfig.customListEnabled;
        }

        public boolean isCustomListEditable() {
            return !AppConfig.groupNameLocked;
        }

        public boolean isPersonalInfoEnabled() {
            return flag("PERSONAL_INFO_ENABLED");
        }

        public boolean useToolbarInset() {
            return flag("TOOLBAR_INSET");
        }

        public boolean isGuideEnabled() {
            return flag("GUIDE_ENABLED");
        }

        public boolean isFloatButtonEnabled() {
            return flag("FLOAT_BUTTON_ENABLED");
        }

        public boolean isEMarketEnabled() {
            return flag("EMARKET_ENABLED");
        }

        public boolean isSubAccountMode() {
            return flag("SUB_ACCOUNT_MODE");
        }

        public boolean isAutoLoginEnabled() {
            return flag("AUTO_LOGIN");
        }

        public String getLoginType() {
            return setting("LOGIN_TYPE", null);
        }

        public boolean isLoginRequired() {
            return AppConfig.loginRequired;
        }

        public boolean isAuthorized() {
            return AppConfig.getLoginLevel() >= 2;
        }

        public boolean isThirdPartyLogin() {
            return getThirdPartyType() != null;
        }

        public String getThirdPartyType() {
            return setting("THIRD_PARTY_TYPE", null);
        }

        public String getLoginChannel() {
            return setting("LOGIN_CHANNEL", "");
        }

        public String getCustomHtmlUrl() {
            return setting("CUSTOM_HTML_URL", "");
        }

        public String getServiceTel() {
            return setting("SERVICE_TEL", "");
        }

        public String[] getOrderTelList() {
            return list("ORDER_TEL_LIST");
        }

        public Set<String> getAllowedSecurities() {
            String[] codes = list("ALLOWED_SECURITIES");
            return codes == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(codes));
        }

        public String[] getSecurityList() {
            return list("SECURITY_IP_LIST");
        }

        public String[] getIpServers() {
            return list("IP_SERVERS");
        }

        public String[] getIpList() {
            return ipList;
        }

        public void setIpList(String[] ipList) {
            this.ipList = ipList;
        }

        public String getHeartbeat() {
            return setting("HEARTBEAT", "");
        }

        /** The route of a market (3 overseas futures), or null when the broker has none. */
        public String getMarket(int market) {
            return setting("MARKET_" + market, null);
        }

        public String getHkIndex() {
            return setting("HK_INDEX", AppConfig.hkIndex);
        }

        public String getUsIndex() {
            return setting("US_INDEX", AppConfig.usIndex);
        }

        public String getSsIndex() {
            return setting("SS_INDEX", AppConfig.ssIndex);
        }

        public String getTtsPrefix() {
            return setting("TTS_PREFIX", "");
        }

        public String getTtsSuffix() {
            return setting("TTS_SUFFIX", "");
        }

        public String getCallAppType() {
            return callAppType;
        }

        public void setCallAppType(String type) {
            callAppType = type;
        }

        /**
         * The order data of the link that called this app (SODATA, FODATA), as the IPO menu hands a stock order's: {code, "",
         * "", "", side (B or S), ""}, from the link's code and side.
         */
        public String[] getCallAppData() {
            Uri uri = Uri.parse(url == null ? "" : url);
            String code = uri.getQueryParameter("code");
            String side = uri.getQueryParameter("side");
            return new String[] {code == null ? "" : code, "", "", "", side == null ? "" : side, ""};
        }

        public String getCallAppAccount() {
            if (url == null) {
                return "";
            }
            String value = Uri.parse(url).getQueryParameter("account");
            return value == null ? "" : value;
        }

        public void setAction(String action) {
            this.action = action;
            if (action != null) {
                callAppType = action;
            }
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPendingUrl() {
            return url;
        }

        public int getOfflineLogoutIndex() {
            return offlineLogoutIndex;
        }

        public void setOfflineLogoutIndex(int index) {
            offlineLogoutIndex = index;
        }

        public String[] getOfflineLogoutTitles() {
            return list("OFFLINE_LOGOUT_TITLES");
        }

        public void setInBackground(boolean inBackground) {
            this.inBackground = inBackground;
        }

        /** The re-login timer runs while a trade session is open. */
        public boolean isTimerEnabled() {
            return loggedIn && !loggingOut;
        }

        public long getLastTime() {
            return lastTime;
        }

        public void setLastTime(long time) {
            lastTime = time;
        }

        /** The re-login intervals in milliseconds; null gives the app's defaults. */
        public long[] getIntervals() {
            String[] values = list("RELOGIN_INTERVALS");
            if (values == null) {
                return null;
            }
            long[] intervals = new long[values.length];
            for (int i = 0; i < values.length; i++) {
                intervals[i] = Long.parseLong(values[i].trim()) * 60000L;
            }
            return intervals;
        }

        public int getIntervalIndex() {
            return Integer.parseInt(setting("RELOGIN_INTERVAL_INDEX", "-1"));
        }
    }
}
