package action;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SessionState;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import app.cloud.ActionResolver;
import app.util.ConfigLoader;
import bridge.MenuFunctionHost;
import function.MenuItemHandler;

/** The trade side of the app as its screens reach it: the trade session, the order actions and the trade services. */
public class ActionHub {

    /** The trade login: accounts, the broker's switches and messages. */
    public static final Session session = new Session();
    /** Opens the order screens. */
    public static final OrderActions orders = new OrderActions();
    /** Links the screens to the trade services (saved state, deep links, custom groups). */
    public static final Dispatcher dispatcher = new Dispatcher();
    /** The trade menu; set by the activity that loads the trade library. */
    public static MenuItemHandler eventRouter;
    /** The custom-stock and preference service of the trade library. */
    public static CustomStockService stockService = new CustomStockService();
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

        public boolean isLoggedIn() {
            return loggedIn;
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
            return loggedIn && account != null && type == accountType() ? 1 : 0;
        }

        public int getAccountCount() {
            return loggedIn && account != null ? 1 : 0;
        }

        /** The logged-in account when it is of the type, else null. */
        public String findAccount(int type) {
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

        /** The parameters of the app that called this one: the query of its link, split at "&". */
        public String[] getCallAppData() {
            if (url == null) {
                return new String[0];
            }
            String query = Uri.parse(url).getQuery();
            return query == null ? new String[0] : query.split("&");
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

    /** Opens the order screens through the activity. */
    public static class OrderActions implements MenuFunctionHost {

        /** The order-menu rows, in order, each with the screen it opens ("" dials a number). */
        private static final String[][] ORDER_KINDS = {
                {"SO_ORDER", "SO_Order"}, {"ODDLOT_ORDER", "ODDLOT_Order"},
                {"FO_ORDER_FUTURE", "FO_Order_Future"}, {"FO_ORDER_OPTION", "FO_Order_Option"},
                {"FO_ORDER_STOP", "FO_Order_Stop"}, {"FO_ORDER_TOUCH", "FO_Order_Touch"},
                {"FO_ORDER_TOUCH_FUTURES", "FO_Order_Touch_Futures"}, {"FO_ORDER_TOUCH_OPTION", "FO_Order_Touch_Option"},
                {"GO_ORDER", "GO_Order"}, {"EO_ORDER", "EO_Order"}, {"EO_ORDER_FUTURE", "EO_Order_Future"},
                {"EO_ORDER_OPTION", "EO_Order_Option"}, {"ORDER_VOICE", ""}, {"ORDER_SALES", ""}};

        private static ArrayList<String[]> rows(Context context) {
            Properties properties = ConfigLoader.getProperties(context);
            ArrayList<String[]> rows = new ArrayList<String[]>();
            for (String[] kind : ORDER_KINDS) {
                String label = properties.getProperty(kind[0]);
                if (label != null && label.length() > 0) {
                    rows.add(new String[] {label, kind[1]});
                }
            }
            return rows;
        }

        /** The labels of the order-menu rows the app's settings name. */
        public String[] getOrderOptions(Activity activity) {
            ArrayList<String[]> rows = rows(activity);
            String[] labels = new String[rows.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = rows.get(i)[0];
            }
            return labels;
        }

        @Override
        public void doMenuAction(IFunction function, Activity activity, int position) {
            ArrayList<String[]> rows = rows(activity);
            if (position < 0 || position >= rows.size() || rows.get(position)[1].length() == 0) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", rows.get(position)[1]);
            function.doFunctionEvent(bundle);
        }

        @Override
        public boolean openFunction(Activity activity, STKItem item, int tradeType, String price) {
            if (!(activity instanceof IFunction) || item == null || !isTradable(item)) {
                return false;
            }
            Bundle config = new Bundle();
            config.putParcelable("stkItem", item);
            config.putInt("TradeType", tradeType);
            config.putString("Price", price);
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "SO_Order");
            bundle.putBundle("Config", config);
            ((IFunction) activity).doFunctionEvent(bundle);
            return true;
        }

        /** Opens the order screen to buy (2) or sell (3) the stock. */
        public void open(Activity activity, STKItem item, int tradeType, String market, boolean oddLot) {
            openFunction(activity, item, tradeType, null);
        }

        /** Whether the stock can be ordered: a securities account is logged in. */
        public boolean isTradable(STKItem item) {
            return item != null && session.getAccountCount(0) > 0;
        }

        /** Shows the item's price field in the colour of its move. */
        public void applyPriceColor(DratetoTextView view, STKItem item, String itemKey, int origin) {
            view.setStkItemKey(itemKey);
            view.setSTKItem(item);
        }

        /** The broker chosen for a sub-brokerage market, or null. */
        public String getSelectedBroker(int market) {
            Bundle config = AppConfig.subBrokerageConfig;
            return config == null ? null : config.getString("Broker" + market);
        }

        public boolean isOnline(int market) {
            Bundle status = AppConfig.subBrokerageStatus;
            return status != null && status.getBoolean("Online" + market, false);
        }
    }

    /** What the screens ask of the trade services. */
    public static class Dispatcher {

        /** Drops the order-report registration, as after a reconnect. */
        public void reset() {
            if (listener != null) {
                listener.reset();
            }
        }

        /** Registers the order reports again. */
        public void requestData(int reason, Object data) {
            if (listener != null) {
                listener.dispatch(reason, data);
            }
        }

        public String getServerHost() {
            return ACCInfo.getInstance().getHeartbeatIp();
        }

        /** The trade state kept with the activity's saved state. */
        public Bundle saveTo(Context context, Bundle bundle) {
            bundle.putBoolean("TradeLoggedIn", session.isLoggedIn());
            bundle.putString("TradeAccount", session.getAccount());
            return bundle;
        }

        public void restoreFrom(Context context, Bundle bundle) {
            session.setLoggedIn(bundle.getBoolean("TradeLoggedIn", false));
            session.setAccount(bundle.getString("TradeAccount"));
        }

        /** Opens again the trade session kept in the saved state. */
        public void resumeSession(Activity activity) {
            session.setLoggedIn(session.getAccount() != null);
        }

        /** The link that another app opened this one with, as text. */
        public String parseUri(Uri uri) {
            return uri == null ? "" : uri.toString();
        }

        /** Opens the trend view for the codes; it comes with the trade library, which this app lacks. */
        public void open(Activity activity, int mode, String codes) {
        }

        /** The menu code of a subscription status, or null. */
        public String getSubscriptionLink(Activity activity, String status) {
            return ConfigLoader.getProperties(activity).getProperty("SUBSCRIPTION_LINK_" + status);
        }

        /** The cloud name of a custom group, or null when the group has none. */
        public String resolveGroupData(String groupName) {
            return null;
        }

        /** Whether the stocks may be saved in the group. */
        public boolean confirmSave(String groupId, String groupName, STKItem[] items) {
            return resolver == null || !resolver.isEnabled() || items.length <= resolver.getSlotCount();
        }

        public void onGroupUpdated(String groupId, String groupName) {
        }

        /** The group names of a GSTKS value, or null for the plain "@"-joined form. */
        public String[] parseGroupNames(Context context, String gstks) {
            return null;
        }

        public void updateCustomGroupCache(Context context, String groups) {
        }

        /** The IP servers the trade session connected. */
        public ArrayList<String> getRegisteredIps() {
            String[] ips = session.getIpList();
            return ips == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(ips));
        }

        /** The screen of a function, or null when the app lacks it. */
        public Fragment findFunction(Activity activity, String function) {
            if (!(activity instanceof IFunction)) {
                return null;
            }
            return ((IFunction) activity).createFragment(function, null);
        }

        public boolean isFingerReady() {
            return ACCInfo.getInstance().isFingerprintEnabled();
        }

        public boolean isFingerEnabled() {
            return ACCInfo.getInstance().isBioEnabled();
        }

        /** Keeps a value of the trade library in the app's files. */
        public void saveBytes(Context context, String key, byte[] data) {
            ConfigLoader.saveCachedFile(context, key, data);
        }

        /** Sets up the trade library's floating flag on the screen. */
        public void setup(Activity activity) {
        }

        /** Syncs the trade library's data after an automatic trade login; this app keeps none there. */
        public void start(Activity activity) {
        }

        /** Reads the broker's settings again, after another securities firm was chosen. */
        public void reload(Activity activity) {
            ACCInfo.getInstance().setContext(activity);
        }

        /** Shows the trade library's floating flag; this app has none. */
        public void dispatch() {
        }

        /** The layout that holds the floating flag, or null. */
        public Object getTargetLayout(Activity activity) {
            return null;
        }

        public boolean isLayoutReady(Object layout) {
            return layout instanceof ViewGroup;
        }

        public void setMargins(Object layout, int left, int top, int right, int bottom) {
            View view = (View) layout;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left < 0 ? params.leftMargin : left, top < 0 ? params.topMargin : top,
                    right < 0 ? params.rightMargin : right, bottom < 0 ? params.bottomMargin : bottom);
            view.setLayoutParams(params);
        }

        public View getPopupAnchor(Activity activity) {
            return activity.findViewById(android.R.id.content);
        }

        /** The trade library's background of the menu, or null for the app's own. */
        public Drawable getBackgroundDrawable(Activity activity, String name) {
            return null;
        }
    }
}
