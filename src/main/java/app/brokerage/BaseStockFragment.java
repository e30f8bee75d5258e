package app.brokerage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.BaseFragment;

/** Base of the brokerage screens of one stock: the stock, the no-data text and the screen's saved choices. */
public class BaseStockFragment extends BaseFragment {

    /** The screen's arguments, under the names the brokerage screens use. */
    protected Bundle host, function, helper;
    /** The no-data text, under the names some screens read it by (set when the screen starts). */
    protected View noDataView, deletedStockIds;
    /** Shown with the compact layout ("Simple"). */
    protected boolean compactMode, stockIdTable;
    /** The page's area and pager position in the stock detail, handed back to it as NativeBackGroup and NativeBackIndex. */
    protected int backGroup, backIndex, nativeBackGroup, nativeBackIndex;
    /** A request for the stock's data is on its way. */
    protected boolean loading, loadPending;
    /** Shown when the server has no data for the stock. */
    protected TextView noDataText;
    /** The screen was shown before, so a resume asks for its data again. */
    protected boolean selfChooseIds;
    /** The reply holds more than the price rows. */
    protected boolean hasOtherPrice;

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("BrokerageSettings", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = function = helper = arguments;
        compactMode = stockIdTable = compact;
        backGroup = nativeBackGroup = arguments.getInt("Area");
        backIndex = nativeBackIndex = arguments.getInt("ViewPagerPosition");
    }

    @Override
    public void onStart() {
        super.onStart();
        noDataView = deletedStockIds = noDataText;
    }

    @Override
    public void onPause() {
        super.onPause();
        selfChooseIds = true;
    }

    protected int loadInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    /** A stored choice between min and max; min when none is stored or it is out of range. */
    protected int loadInt(String key, int min, int max) {
        int value = preferences().getInt(key, min);
        return value < min || value > max ? min : value;
    }

    protected boolean loadBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    protected void saveInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    protected void saveBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    /** Shows a help page of the app's web files (files/web) over the screen; back closes it. */
    protected void showHelpPage(String htmlFile) {
        WebView page = new WebView(activity);
        page.loadUrl("file://" + activity.getFilesDir().getPath() + "/web/" + htmlFile);
        PopupWindow popup = new PopupWindow(page, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        popup.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
    }

    protected boolean getPrefBoolean(String key, boolean defaultValue) {
        return loadBoolean(key, defaultValue);
    }

    protected boolean readBoolean(String key, boolean defaultValue) {
        return loadBoolean(key, defaultValue);
    }

    protected boolean loadBooleanSetting(String key, boolean defaultValue) {
        return loadBoolean(key, defaultValue);
    }

    protected int getIntSetting(String key, int defaultValue) {
        return loadInt(key, defaultValue);
    }

    protected int readIntSetting(String key, int defaultValue) {
        return loadInt(key, defaultValue);
    }

    protected int loadIntRange(String key, int min, int max) {
        return loadInt(key, min, max);
    }

    protected int readIntPref(String key, int min, int max) {
        return loadInt(key, min, max);
    }

    protected int getPreferenceInt(String key, int min, int max) {
        return loadInt(key, min, max);
    }

    protected int readInt(String key, int min, int max) {
        return loadInt(key, min, max);
    }

    protected int getSavedIndex(String key, int min, int max) {
        return loadInt(key, min, max);
    }

    protected void saveIntPreference(String key, int value) {
        saveInt(key, value);
    }

    protected void saveIntSetting(String key, int value) {
        saveInt(key, value);
    }

    protected void writeInt(String key, int value) {
        saveInt(key, value);
    }

    protected void writeIntSetting(String key, int value) {
        saveInt(key, value);
    }

    protected void writeIntPref(String key, int value) {
        saveInt(key, value);
    }

    protected void putIntPreference(String key, int value) {
        saveInt(key, value);
    }

    protected void putPreferenceInt(String key, int value) {
        saveInt(key, value);
    }

    protected void putPrefInt(String key, int value) {
        saveInt(key, value);
    }

    protected void savePrefInt(String key, int value) {
        saveInt(key, value);
    }

    protected void saveIndex(String key, int value) {
        saveInt(key, value);
    }

    protected void saveBooleanPreference(String key, boolean value) {
        saveBoolean(key, value);
    }

    protected void saveBooleanSetting(String key, boolean value) {
        saveBoolean(key, value);
    }

    protected void setBooleanPreference(String key, boolean value) {
        saveBoolean(key, value);
    }

    protected void putPrefBoolean(String key, boolean value) {
        saveBoolean(key, value);
    }

    protected void putBooleanSetting(String key, boolean value) {
        saveBoolean(key, value);
    }

    protected void writeBoolean(String key, boolean value) {
        saveBoolean(key, value);
    }

    /** Shows the stock's data again: the screens take this under their own names. */
    @Override
    public void refresh() {
        super.refresh();
        onPageRefresh();
        refreshOnShow();
        refreshTab();
        reloadTab();
        refreshState();
        onShow();
        onPageShow();
        updatePermissionView();
        refreshContent();
        loadData();
    }

    protected void refreshContent() {
    }

    public void onPageRefresh() {
    }

    public void refreshOnShow() {
    }

    public void refreshTab() {
    }

    public void reloadTab() {
    }

    public void refreshState() {
    }

    public void onShow() {
    }

    public void onPageShow() {
    }

    public void updatePermissionView() {
    }

    /** Puts the screen's choices back to their defaults: the screens take this under their own names. */
    public void resetToDefaults() {
        resetView();
        onPageReset();
        restoreSelection();
    }

    public void resetView() {
    }

    public void onPageReset() {
    }

    public void restoreSelection() {
    }

    /** Asks the server for the stock's data: the screens take this under their own names (loadData, which showing the stock again also calls). */
    protected void loadData() {
    }

    protected void fetchData() {
    }

    protected void fetchProfitLoss() {
    }

    protected void loadIncomeData() {
    }

    protected void requestCompanyData() {
    }

    protected void requestDataFromServer() {
    }

    protected void requestDealerData() {
    }

    protected void requestDividends() {
    }

    protected void requestInvestInfoLegacy() {
    }

    protected void requestNetData() {
    }

    protected void requestPressureData() {
    }

    protected void requestQualityData() {
    }

    protected void requestSpNewPHoldWithLogin() {
    }

    protected void requestSync() {
    }

    protected void requestTradeData() {
    }

    protected void requestTransData() {
    }

    protected void sendQuery() {
    }

    protected void requestTelegram() {
    }
}
