package bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

import action.ActionHub;
import action.CustomStockService;
import app.util.ConfigLoader;

/** What the trade library asks of the app that hosts it: files, host views, login and session state. */
public abstract class TradeHostBase extends CustomStockService {

    public abstract String getCertAccount();

    public abstract void writeSecureData(Context context, String name, byte[] data);

    public abstract byte[] readSecureData(Context context, String name);

    public abstract void saveSessionData(Context context, String name, byte[] data);

    public abstract Drawable loadDrawable(Activity activity, String name);

    public abstract boolean isCertEnabled();

    public abstract boolean handleEvent(Activity activity, String eventType, String eventName, Object eventData);

    /** The IP servers of the trade session. */
    public abstract ArrayList<String> getParameterList();

    public abstract int getDebugLevel();

    public abstract void setDebugLevel(int level);

    public abstract boolean isStateActive();

    public abstract boolean checkStateActive();

    /** The host's panel of the trade library (its floating flag), or null. */
    public abstract Object provideHostObject(Activity activity);

    public abstract int provideHostState(Activity activity);

    public abstract boolean isPanelExpanded(Object panel);

    public abstract void setPanelPadding(Object panel, int left, int top, int right, int bottom);

    /** Downloads again the trade library's files. */
    public abstract void updateTpFiles(Activity activity);

    public abstract boolean handleUrl(String url);

    public abstract void runTradeCommand(Context context, int direction, String account);

    public abstract boolean checkLogin(Activity activity);

    public abstract boolean tryCustomLogin(Activity activity);

    public abstract String getPrimaryValue();

    public abstract void setPrimaryValue(String value);

    public abstract String getSecondaryValue();

    public abstract void setSecondaryValue(String value);

    public abstract boolean isSessionActive();

    public abstract boolean isSessionExpired();

    public abstract void preloadImages();

    public abstract int[] getGuideViews(Activity activity);

    public abstract boolean isUpperLetter(String value);

    public abstract void handleRequest(String params, String voiceIdentifier);

    public abstract boolean isTradeSettingEnabled();

    public Object getTargetLayout(Activity activity) {
        return provideHostObject(activity);
    }

    public boolean isLayoutReady(Object panel) {
        return isPanelExpanded(panel);
    }

    public void setMargins(Object panel, int left, int top, int right, int bottom) {
        setPanelPadding(panel, left, top, right, bottom);
    }

    public Drawable getBackgroundDrawable(Activity activity, String name) {
        return loadDrawable(activity, name);
    }

    public void saveBytes(Context context, String name, byte[] data) {
        writeSecureData(context, name, data);
    }

    public byte[] getPref(Context context, String name) {
        return readSecureData(context, name);
    }

    public ArrayList<String> getRegisteredIps() {
        return getParameterList();
    }

    public void open(Context context, int direction, String account) {
        runTradeCommand(context, direction, account);
    }

    public void reload(Activity activity) {
        updateTpFiles(activity);
    }

    public void setup(Activity activity) {
        preloadImages();
    }

    public void dispatch() {
        preloadImages();
    }

    public boolean start(Activity activity) {
        return tryCustomLogin(activity);
    }

    public void setLogLevel(int level) {
        setDebugLevel(level);
    }

    public int getServiceConfig() {
        return getDebugLevel();
    }

    public boolean isLoggedIn(Activity activity) {
        return checkLogin(activity);
    }

    /**
     * After the links are reconnected (the back key's 重新登入, the offline auto-logout): the trade sign-in, which the trade
     * server keeps per connection, ended with the old link, so the user is signed out; the order-report registration is dropped.
     */
    public void reset() {
        ACCInfo.getInstance().setLoginToken("");
        if (ActionHub.listener != null) {
            ActionHub.listener.reset();
        }
    }

    /** Registers the order reports again. */
    public void requestData(int reason, Object data) {
        if (ActionHub.listener != null) {
            ActionHub.listener.dispatch(reason, data);
        }
    }

    public String getServerHost() {
        return ACCInfo.getInstance().getHeartbeatIp();
    }

    /** The trade state kept with the activity's saved state. */
    public Bundle saveTo(Context context, Bundle bundle) {
        bundle.putBoolean("TradeLoggedIn", ActionHub.session.isLoggedIn());
        bundle.putString("TradeAccount", ActionHub.session.getAccount());
        return bundle;
    }

    public void restoreFrom(Context context, Bundle bundle) {
        ActionHub.session.setLoggedIn(bundle.getBoolean("TradeLoggedIn", false));
        ActionHub.session.setAccount(bundle.getString("TradeAccount"));
    }

    /** Opens again the trade session kept in the saved state. */
    public void resumeSession(Activity activity) {
        ActionHub.session.setLoggedIn(ActionHub.session.getAccount() != null);
    }

    /** The link that another app opened this one with, as text. */
    public String parseUri(Uri uri) {
        return uri == null ? "" : uri.toString();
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
        return ActionHub.resolver == null || !ActionHub.resolver.isEnabled() || items.length <= ActionHub.resolver.getSlotCount();
    }

    public void onGroupUpdated(String groupId, String groupName) {
    }

    /** Whether the group is one of the cloud's: it has a cloud name. */
    public boolean hasGroup(String groupCode) {
        return resolveGroupData(groupCode) != null;
    }

    /** The longest group name, in two-byte characters. */
    public int getGroupNameMaxLength(Context context) {
        return 8;
    }

    /** The group names of a GSTKS value, or null for the plain "@"-joined form. */
    public String[] parseGroupNames(Context context, String gstks) {
        return null;
    }

    public void updateCustomGroupCache(Context context, String groups) {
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

    /** The pictures of the menu's guide (hint) popup. */
    public int[] getPopupAnchor(Activity activity) {
        return getGuideViews(activity);
    }
    }
