package com.drateto.function;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Properties;

import app.customlist.CustomListStore;
import app.customlist.CustomStockManager;
import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.ValueRecord;
import app.ui.AlertHelper;
import app.ui.Analytics;
import app.util.ConfigLoader;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.MarketFragment;
import com.drateto.variable.object.PermissionFragment;
import com.drateto.variable.object.STKItem;
import network.TelegramEvent;

/** Base of the app's screens: the host activity, the screen's arguments, its texts and the function host. */
public class BaseFragment extends Fragment implements PermissionFragment, MarketFragment {

    protected FragmentActivity activity;
    /** The host activity too, as the screens that pass it where an Activity is needed name it. */
    protected FragmentActivity context;
    /** The "Config" bundle of the event that opened the screen. */
    protected Bundle arguments;
    protected View rootView;
    /** The title view of the screen's own action bar. */
    protected View actionBarTitle;
    /** The host that opens screens and shows progress (the activity). */
    protected IFunction loadingIndicator;
    /** The app's texts. */
    protected Properties properties;
    /** The app's settings. */
    protected Properties configProperties;
    /** Shown as a page inside another screen (the stock detail's "Composite" pages). */
    protected boolean embedded;
    /** Opened from the new stock detail. */
    protected boolean newStockDetail;
    /** The screen shows its data again at the next refresh. */
    public boolean needRefresh;
    /** The same arguments, host and texts under the names some screens use. */
    protected Bundle args;
    protected IFunction pageNavigator;
    protected Properties strings;
    protected Properties messages;
    protected Properties labels;
    protected Properties languageProps;
    protected Properties configProps;

    /** The host and the activity under the names other screens use. */
    protected IFunction functionManager, callback, baseActivity, eventCallback, eventHost, loadingHelper,
            progressHelper, progressHandler, loadingView, loadingDialog;
    protected IFunction host, activityCallback, hostCallback, eventHandler, eventListener, listener, menuController,
            navigator, eventManager, functionDispatcher, functionLauncher, fragmentHost, refresher, function, menuLoader;
    protected FragmentActivity hostActivity;
    /** The screen's arguments under the names other screens use. */
    protected Bundle configBundle, argumentBundle, fragmentArgs, extras, extraData, functionBundle, itemData, popupHost,
            settingsStore, prefs, preferences, dataBundle;
    /** The app's texts and settings under the names other screens use. */
    protected Properties settings, extraProperties, deviceConfig, stringConfig, configValues, secondaryConfig,
            extraConfig, manager, fallbackProperties, themeSetting, localeSetting, languageManager, configStore,
            stringLabels, fontConfig, settingProperties, rules, titleProps, langProps, messageProperties, lang,
            messageProps, languageProperties, stockConfig, language, appConfig, codeConfig, labelProps, stringProps,
            stockProperties, appProperties, config, commonProperties, props, uiProps;
    /** The host's custom-list store. */
    protected CustomListStore customListStore, groupItemStore, stockManager, groupListStore;
    /** The mobile-number authorization service. */
    protected final auth.AuthorizeClient authClient = new auth.AuthorizeClient(), accountStore = authClient;
    /** The host's custom-stock groups. */
    protected CustomStockManager groupStore;
    /** The floating info button over the window, under the names the screens set it up by (see showFloatButton). */
    protected ImageView tendyButton, tendyImage, infoButton;
    protected WindowManager.LayoutParams windowParams;
    /** The views a screen marks for its guide before it names itself (trackScreen). */
    protected ArrayList<View> focusViews, guideViews, tabButtons;
    /** The "Composite" flag under the names other screens use. */
    protected boolean twoPane, rdxSession, observing, isStarted, windowMode, subscribed, isTablet, active,
            visible, visibleFlag, gestureEnabled, isEmbedded, isWindowMode, notificationMode;
    protected boolean isNewStockDetail;
    /** The stock the screen shows (see setStockItem). */
    protected STKItem stkItem, stockItem, pushReady;
    /** Shown with the app's compact layout ("Simple"). */
    protected boolean compact, isFullWindow;
    /** Set by screens while they make their view. */
    protected boolean viewCreated, baseViewCreated, isViewInflated, superViewCreated, isViewReady, fragmentReady,
            viewReady, createdFlag, prepared, isViewCreated, hasCustomLayout, hasCustomView, hasActionBar,
            actionBarCustom, skipBaseView, creatingView, standalone, initialized, hasView, inflated;
    /** The screen's buttons act only in a host that opens screens. */
    protected boolean clickEnabled;
    protected Context mContext;
    /** Between onResume and onPause. */
    protected boolean resumed, pageActive, pageShown, isActive;
    /** The screen is hidden (see onHiddenChanged). */
    protected boolean hidden;
    /** Set once the screen's view, the screen itself and its attachment are gone. */
    protected boolean released, destroyed, detached;

    private Bundle requestArgs;
    /** Hands each connection status to onTelegramResult on the main thread while the screen is resumed. */
    private final ConnectionListener connectionListener = record -> new Handler(Looper.getMainLooper()).post(() -> {
        if (isAdded()) {
            onTelegramResult(TelegramEvent.of(record));
        }
    });

    /** Everything is set before super.onAttach, so screens that override onAttach(Activity) find it. */
    @Override
    public void onAttach(Context context) {
        this.context = this.activity = getActivity();
        mContext = context;
        if (context instanceof IFunction) {
            loadingIndicator = (IFunction) context;
        }
        clickEnabled = loadingIndicator != null;
        functionManager = callback = baseActivity = eventCallback = eventHost = loadingHelper = progressHelper
                = progressHandler = loadingView = loadingDialog = host = activityCallback = hostCallback = eventHandler
                = eventListener = listener = menuController = navigator = eventManager = functionDispatcher
                = functionLauncher = fragmentHost = refresher = function = menuLoader = loadingIndicator;
        hostActivity = activity;
        arguments = getArguments() != null ? getArguments() : new Bundle();
        embedded = arguments.getBoolean("Composite", false);
        newStockDetail = arguments.getBoolean("NewStockDetail", false);
        properties = getProperties(activity);
        args = configBundle = argumentBundle = fragmentArgs = extras = extraData = functionBundle = itemData = popupHost
                = settingsStore = prefs = preferences = dataBundle = arguments;
        if (loadingIndicator != null) {
            customListStore = groupItemStore = stockManager = groupListStore = loadingIndicator.getCustomListStore();
            groupStore = loadingIndicator.getCustomStockManager();
        }
        pageNavigator = loadingIndicator;
        strings = messages = labels = languageProps = configProps = configProperties = properties;
        settings = extraProperties = deviceConfig = stringConfig = configValues = secondaryConfig = extraConfig = manager
                = fallbackProperties = themeSetting = localeSetting = languageManager = configStore = stringLabels
                = fontConfig = settingProperties = rules = titleProps = langProps = messageProperties = lang = messageProps
                = languageProperties = stockConfig = language = appConfig = codeConfig = labelProps = stringProps
                = stockProperties = appProperties = config = commonProperties = props = uiProps = properties;
        twoPane = rdxSession = observing = isStarted = windowMode = subscribed = isTablet = active = visible
                = visibleFlag = gestureEnabled = isEmbedded = isWindowMode = notificationMode = embedded;
        isNewStockDetail = newStockDetail;
        compact = isFullWindow = arguments.getBoolean("Simple", false);
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = pageActive = pageShown = isActive = true;
        NetworkManager.getInstance().addConnectionListener(getClass().getName() + "@" + System.identityHashCode(this),
                connectionListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = pageActive = pageShown = isActive = false;
        NetworkManager.getInstance().removeListener(connectionListener);
        onQuotePause();
        if (tendyButton != null && tendyButton.getParent() != null) {
            activity.getWindowManager().removeView(tendyButton);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        released = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    public Properties getProperties(Context context) {
        return ConfigLoader.getProperties(context);
    }

    public ActionBar getSupportActionBar() {
        return ((AppCompatActivity) activity).getSupportActionBar();
    }

    /** The event Bundle that opened the screen. */
    public Bundle getRequestArgs() {
        return requestArgs;
    }

    public void setRequestArgs(Bundle requestArgs) {
        this.requestArgs = requestArgs;
    }

    public Properties getMessageProperties(Context context) {
        return getProperties(context);
    }

    public Properties getConfigProperties(Context context) {
        return getProperties(context);
    }

    public Properties getStrings(Context context) {
        return getProperties(context);
    }

    /** A comma-separated setting as an array; empty when the setting is missing. */
    public String[] getPropertyArray(String key) {
        String value = properties.getProperty(key, "");
        return value.length() == 0 ? new String[0] : value.split(",");
    }

    public String[] getArrayProperty(String key) {
        return getPropertyArray(key);
    }

    public ActionBar getActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getCustomActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    public ActionBar obtainActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getFragmentActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getActionBarHelper() {
        return getSupportActionBar();
    }

    public ActionBar actionBar() {
        return getSupportActionBar();
    }

    /** Shows the screen that a function event names in a container of this screen. */
    protected void addFunctionFragment(String functionType, String functionEvent, Bundle config, boolean animate,
            int containerId, FragmentManager fragmentManager) {
        Bundle request = new Bundle();
        request.putString("FunctionType", functionType);
        request.putString("FunctionEvent", functionEvent);
        request.putBundle("Config", config);
        FragmentLauncher.show(activity, fragmentManager, containerId, request, this, animate ? 1 : 0);
    }

    /** Returns true when the screen consumed the key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** Whether the screen takes the order button itself. */
    public boolean canHandleOrder() {
        return false;
    }

    /** Whether the screen has an order ready to submit. */
    public boolean isOrderSubmitReady() {
        return false;
    }

    /** The result of a screen opened from this one. */
    public void onFragmentResult(int requestCode, Bundle data) {
        onEventResult(requestCode, data);
    }

    public void onEventResult(int requestCode, Bundle data) {
    }

    /** The quotes stop while the screen is paused. */
    public void onQuotePause() {
    }

    /** Whether the screen lists options rather than stocks. */
    public boolean isOptionMode() {
        return false;
    }

    /** Whether the screen takes the back key itself. */
    public boolean isCustomBackHandled() {
        return false;
    }

    /** Shows the screen's data again: the screens take this under their own names. */
    public void refresh() {
        refreshData();
        refreshQuote();
        refreshView();
        refreshNcData();
        onRefreshView();
        onRefreshRequested();
        onFragmentResume();
        onWindowResumed();
        updateStockInfo();
        loadDefaultStock();
        reloadConditions();
    }

    public void refreshData() {
    }

    public void refreshQuote() {
    }

    public void refreshView() {
    }

    public void refreshNcData() {
    }

    public void onRefreshView() {
    }

    public void onRefreshRequested() {
    }

    public void onFragmentResume() {
    }

    public void onWindowResumed() {
    }

    public void updateStockInfo() {
    }

    public void loadDefaultStock() {
    }

    public void reloadConditions() {
    }

    /** Asks the server for the screen's data; the screens call it themselves. */
    protected void requestData() {
    }

    protected Properties getConfig(Context context) {
        return getProperties(context);
    }

    protected Properties loadProperties(Context context) {
        return getProperties(context);
    }

    protected Properties getStringProps(Context context) {
        return getProperties(context);
    }

    protected Properties loadMessageProperties(Context context) {
        return getProperties(context);
    }

    protected Properties getCommonProperties(Context context) {
        return getProperties(context);
    }

    protected Properties getUiProperties(Context context) {
        return getProperties(context);
    }

    protected Properties getMessages(Context context) {
        return getProperties(context);
    }

    protected Properties loadLanguageProps(Context context) {
        return getProperties(context);
    }

    protected Properties loadConfigProps(Context context) {
        return getProperties(context);
    }

    protected Properties getMessageProps(Context context) {
        return getProperties(context);
    }

    protected String[] getConfigArray(String key) {
        return getPropertyArray(key);
    }

    protected String[] getConfigItems(String key) {
        return getPropertyArray(key);
    }

    protected ActionBar getActionBarView() {
        return getSupportActionBar();
    }

    protected ActionBar getTitleBar() {
        return getSupportActionBar();
    }

    protected ActionBar getMainActionBar() {
        return getSupportActionBar();
    }

    /** Shows or hides the host's action bar. */
    protected void setTitleBarVisible(boolean visible) {
        loadingIndicator.setActionBarVisible(visible);
    }

    protected void setMenuEnabled(boolean enabled) {
        loadingIndicator.setMenuEnabled(enabled);
    }

    /** Shows another stock; the screens take it under one of three names, this one first. */
    public void setStockItem(STKItem item) {
        setSTKItem(item);
    }

    public void setSTKItem(STKItem item) {
        setStkItem(item);
    }

    public void setStkItem(STKItem item) {
        if (stkItem != null && getView() != null) {
            onStockReset();
        }
        onStockChanged(item);
        stkItem = stockItem = pushReady = item;
    }

    /** The stock is about to change: the screen drops what it still waits for of the old one. */
    public void onStockReset() {
        onReset();
        reset();
        resetData();
        resetState();
        clearMessages();
        clearCallbacks();
        cancelPendingMessages();
        onClear();
    }

    public void onReset() {
    }

    public void reset() {
    }

    public void resetData() {
    }

    public void resetState() {
    }

    public void clearMessages() {
    }

    public void clearCallbacks() {
    }

    public void cancelPendingMessages() {
    }

    public void onClear() {
    }

    /** The screen's new stock, before the base keeps it: the screens take it under their own names. */
    public void onStockChanged(STKItem item) {
        onStockItemChanged(item);
        onStockSet(item);
        onItemChanged(item);
        changeStockItem(item);
        onItemSelected(item);
    }

    public void onStockItemChanged(STKItem item) {
    }

    public void onStockSet(STKItem item) {
    }

    public void onItemChanged(STKItem item) {
    }

    public void changeStockItem(STKItem item) {
    }

    public void onItemSelected(STKItem item) {
    }

    /** A push of the shown stock: the stock as the container holds it, and the pushed values. */
    public void onStockChanged(STKItem stock, STKItem pushed) {
        onItemUpdated(stock, pushed);
        onStockPush(stock, pushed);
        onStockUpdate(stock, pushed);
        onPushReceived(stock, pushed);
        onQuoteUpdate(stock, pushed);
        onPushData(stock, pushed);
    }

    public void onItemUpdated(STKItem stock, STKItem pushed) {
    }

    public void onStockPush(STKItem stock, STKItem pushed) {
    }

    public void onStockUpdate(STKItem stock, STKItem pushed) {
    }

    public void onPushReceived(STKItem stock, STKItem pushed) {
    }

    public void onQuoteUpdate(STKItem stock, STKItem pushed) {
    }

    public void onPushData(STKItem stock, STKItem pushed) {
    }

    /** A server's connection status changed (status 0: ready): the screens take it under their own names. */
    protected void onTelegramResult(TelegramEvent event) {
        onTelegramResult((ValueRecord) event);
        onTelegramEvent(event);
        onTelegramEvent((ValueRecord) event);
        onTelegramReply(event);
        onTelegramResponse(event);
        onTelegramConnected(event);
        onRequestResult(event);
        onPacketReceived(event);
        onPublishEvent(event);
        onPushEvent(event);
        onExchangeMessage(event);
        bindSettings(event);
        handleEvent(event);
        onNetworkStatusChanged(event);
        onStateUpdate(event);
        onTaskResult(event);
        onValueRecord(event);
    }

    protected void onTelegramResult(ValueRecord record) {
    }

    protected void onTelegramEvent(TelegramEvent event) {
    }

    protected void onTelegramEvent(ValueRecord record) {
    }

    protected void onTelegramReply(TelegramEvent event) {
    }

    protected void onTelegramResponse(TelegramEvent event) {
    }

    protected void onTelegramConnected(TelegramEvent event) {
    }

    protected void onRequestResult(TelegramEvent event) {
    }

    protected void onPacketReceived(TelegramEvent event) {
    }

    protected void onPublishEvent(TelegramEvent event) {
    }

    protected void onPushEvent(TelegramEvent event) {
    }

    protected void onExchangeMessage(TelegramEvent event) {
    }

    protected void bindSettings(TelegramEvent event) {
    }

    protected void handleEvent(ValueRecord record) {
    }

    protected void onNetworkStatusChanged(ValueRecord record) {
    }

    protected void onStateUpdate(ValueRecord record) {
    }

    protected void onTaskResult(ValueRecord record) {
    }

    protected void onPushData(ValueRecord record) {
    }

    protected void onValueRecord(ValueRecord record) {
    }

    /** Shows the screen's data again; called by the stock detail on its pages after setStockItem. */
    public void onRefresh() {
        refresh();
    }

    protected Properties getLanguageProperties(Context context) {
        return getProperties(context);
    }

    protected Properties getLabels(Context context) {
        return getProperties(context);
    }

    /** Opens the screen of a function event with the given arguments through the host. */
    protected void openFunction(String functionEvent, Bundle config) {
        Bundle request = new Bundle();
        request.putString("FunctionType", "EventManager");
        request.putString("FunctionEvent", functionEvent);
        request.putBundle("Config", config);
        loadingIndicator.doFunctionEvent(request);
    }

    protected void openPage(String functionEvent, Bundle config) {
        openFunction(functionEvent, config);
    }

    protected void openFragment(String functionEvent, Bundle config) {
        openFunction(functionEvent, config);
    }

    protected void openWindow(String functionEvent, Bundle config) {
        openFunction(functionEvent, config);
    }

    public void openScreen(String functionEvent, Bundle config) {
        openFunction(functionEvent, config);
    }

    protected void switchFragment(String functionEvent, Bundle config) {
        openFunction(functionEvent, config);
    }

    protected void switchScreen(String functionEvent, Bundle config) {
        openFunction(functionEvent, config);
    }

    protected void switchFunction(String functionEvent, Bundle config) {
        openFunction(functionEvent, config);
    }

    protected void navigateTo(String functionEvent, Bundle config) {
        openFunction(functionEvent, config);
    }

    protected void startFunction(String functionEvent, Bundle config) {
        openFunction(functionEvent, config);
    }

    /** addFunctionFragment; without a fragment manager the host shows the screen. */
    protected void startFunction(String functionType, String functionEvent, Bundle config, boolean animate,
            int containerId, FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            Bundle request = new Bundle();
            request.putString("FunctionType", functionType);
            request.putString("FunctionEvent", functionEvent);
            request.putBundle("Config", config);
            loadingIndicator.doFunctionEvent(request);
        } else {
            addFunctionFragment(functionType, functionEvent, config, animate, containerId, fragmentManager);
        }
    }

    /** The text of a request's error code (a negative result of a send). */
    public String getErrorMessage(int code) {
        return AlertHelper.getErrorMessage(activity, code);
    }

    protected String errorMessage(int code) {
        return getErrorMessage(code);
    }

    protected String getTelegramErrorMessage(int code) {
        return getErrorMessage(code);
    }

    protected String getExchangeErrorText(int code) {
        return getErrorMessage(code);
    }

    protected String getErrorText(int code) {
        return getErrorMessage(code);
    }

    protected String getSendErrorText(int code) {
        return getErrorMessage(code);
    }

    protected Properties getStringProperties(Context context) {
        return getProperties(context);
    }

    /** Whether the screen shows the floating info button. */
    public boolean hasFloatButton() {
        return false;
    }

    /** Puts the floating info button over the window until the screen pauses; the screen sets it up in its hook. */
    protected void showFloatButton() {
        if (tendyButton != null && tendyButton.getParent() != null) {
            return;
        }
        tendyButton = tendyImage = infoButton = new ImageView(activity);
        windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        initFloatButton();
        setupTendyButton();
        onSetupHeaderImage();
        activity.getWindowManager().addView(tendyButton, windowParams);
    }

    protected void initFloatButton() {
    }

    protected void setupTendyButton() {
    }

    protected void onSetupHeaderImage() {
    }

    /** Names the shown screen to the app's analytics. */
    protected void trackScreen(String screenName) {
        Analytics.getInstance().trackScreen(screenName);
    }

    protected void setScreenTag(String screenName) {
        trackScreen(screenName);
    }

    protected void showGuide(String screenName) {
        trackScreen(screenName);
    }

    protected ActionBar findActionBar() {
        return getSupportActionBar();
    }

    protected void changeFragment(String functionEvent, Bundle config) {
        openFunction(functionEvent, config);
    }

    public void setBottomMenuVisible(boolean visible) {
        loadingIndicator.setBottomMenuVisible(visible);
    }

    /** The host's progress dialog, as a dialog the screen can ask and hide. */
    protected Dialog getProgressDialog() {
        return new Dialog(activity) {
            @Override
            public boolean isShowing() {
                return loadingIndicator.isProgressDialogShowing();
            }

            @Override
            public void hide() {
                loadingIndicator.dismissProgressDialog();
            }
        };
    }

    /** Whether the screen's feature is on in this app. */
    public boolean isFeatureEnabled() {
        return true;
    }

    /** Whether the screen is laid out for a large screen. */
    protected boolean isWideLayout() {
        return AlertHelper.isLargeScreen(activity);
    }

    /** Takes the result of the permissions the screen or one of its pages asked for; true when one took it. */
    @Override
    public boolean handlePermissions(int requestCode, String[] permissions, int[] grantResults) {
        if (onPermissionsResult(requestCode, permissions, grantResults)) {
            return true;
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof PermissionFragment
                    && ((PermissionFragment) child).handlePermissions(requestCode, permissions, grantResults)) {
                return true;
            }
        }
        return false;
    }

    public boolean onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /** The market a market page shows. */
    @Override
    public void selectMarket(String marketType) {
    }

    /** Whether the page takes the whole screen width (a phone). */
    protected boolean isFullWidth() {
        return !isWideLayout();
    }

    /** Rebuilds a menu screen's entries; the string names what is added. */
    public void refreshMenu(String additional) {
    }

    protected String[] getConfigValues(String key) {
        return getPropertyArray(key);
    }

    /** Whether the screen is shown. */
    protected boolean isActive() {
        return resumed && !hidden;
    }

    /** Drops what the screen still waits for. */
    protected void clearRequests() {
        onStockReset();
    }

    /** A notification of a page shown in this screen: handed on to the screen holding this one. */
    public void onNotification(String type, Bundle data) {
        dispatchNotification(type, data);
    }

    protected void dispatchNotification(String type, Bundle data) {
        if (getParentFragment() instanceof BaseFragment) {
            ((BaseFragment) getParentFragment()).onNotification(type, data);
        }
    }

    /** Whether the page shows the whole stock panel: a page that is not in the compact layout, or a tab of a stock's page. */
    protected boolean isStockMode() {
        return !compact || arguments.containsKey("Area");
    }

    protected boolean isWindowReady() {
        return isStockMode();
    }

    protected boolean isFragmentVisible() {
        return isActive();
    }

    protected void refreshFrame() {
        refresh();
    }
}
