/*
 * Builds a four-tab stock search popup (search, custom groups, type, saved records) whose panels
 * live in one inflated layout and are switched by visibility. Tab labels and codes and the search
 * sub-tabs come from config Properties, and group names, group codes and saved record codes are
 * read once in the constructor. The search panel is built at once; the other three are built on
 * their first tab click and register static callbacks that forward picks to the caller's
 * SearchCallback. Network replies reach the UI only through one Handler, whose queue is cleared on
 * each tab switch. The record list's related button fires four parallel queries whose replies
 * together decide between an action popup and a no-match toast.
 */
package app.popup;


import app.net.ByteCodec;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.OptionData2;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.SearchCallback;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockRow2;
import com.drateto.widget.DrawerController;
import com.drateto.widget.DratetoButton;

import observer.ObserverHub;
import app.customlist.CustomListStore;
import app.customlist.CustomStockManager;
import app.net.PacketListener;
import app.net.TelegramResponse;
import parse.ParseResult;
import storage.PreferenceStore;
import request.RequestBuilder;
import theme.ThemeColors2;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;
import customlist.view.CommonTypeListView;
import customlist.view.CustomView;
import customlist.view.SearchContentView;
import customlist.view.TypeContentView;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The visible content is rootView, inflated in initViews; callers take it from getView rather than
 * adding this object to a layout.
 */
public class CommonSearchViewV3 extends View {
    private DratetoButton tabCustomButton;
    private DratetoButton tabTypeButton;
    private DratetoButton tabRecordButton;
    /**
     * Parallel config arrays: entry i of tabNames labels the button tagged tabCodes[i], and i
     * matches the tabIndex constants, so currentTab indexes both arrays.
     */
    private String[] tabNames;
    private String[] tabCodes;
    /**
     * Row i holds the content sub-tab names or codes for searchSecondCodes[i], taken from the i-th
     * '@'-separated group of one config value.
     */
    private String[][] searchTabNames;
    private String[][] searchTabCodes;
    private String[] searchSecondNames;
    private String[] searchSecondCodes;

    /**
     * Indexed like groupNames: recordNames[i] is the bundle string for group i, and customCodes[i]
     * is that group's code array, which is null when the bundle has no array for it.
     */
    private String[] recordNames;
    private String[][] customCodes;
    /**
     * Codes from the saved search record, or null when nothing is saved; the record tab queries
     * these codes in doSearch.
     */
    private String[] savedCodes;
    private LinearLayout searchContentLayout;
    private SearchContentView searchFragment;
    private CustomView customFragment;
    private TypeContentView typeFragment;
    private View contentBackgroundView;
    private ListView recordListView;
    private TextView titleView;
    private DratetoButton backButton;
    private DratetoButton tabSearchButton;
    protected View rootView;
    private ResultAdapter recordAdapter;
    private final String viewTag = "BaseCommonSearchViewV3";
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private final boolean isEnabled = false;
    private Activity activity;
    /**
     * Built in the constructor on the calling thread's looper; reply callbacks post messages here
     * so list, tab and progress changes run on that thread.
     */
    private Handler handler;
    // 外部資源
    private Properties labels;
    private Properties config;
    /**
     * Dimmed overlay holding the progress bar; it is shown and hidden only by msgShowProgress and
     * msgHideProgress.
     */
    private FrameLayout progressLayout;

    private IFunction function;
    private Bundle bundle;
    private Bundle customBundle;

    // UI 尺寸與資料
    private int itemHeight;
    private int codeWidth;
    private int imageSize;
    private int nameWidth;
    private String[] groupNames;

    // 進度條設定
    private final int progressSize = 36;
    private final int delayMillis = 200;
    private final String progressColor = "#77000000";
    /**
     * Sent as the page size of every related-item query in fetchDetail.
     */
    private final String pageSize = "100";

    // 頁籤索引
    private final int tabIndexSearch = 0;
    private final int tabIndexCustom = 1;
    private final int tabIndexType = 2;
    private final int tabIndexRecord = 3;

    private final int stateIdle = 0;
    private final int stateLoading = 1;
    private final int stateDone = 1;


    // UI 狀態
    private boolean isSearching = false;
    /**
     * Several paths set this to null after the first pick, so each anonymous callback reads the
     * field when called, not when created.
     */
    private SearchCallback listener;
    private String keyword;
    private int currentTab = tabIndexSearch;


    /**
     * Chooses the entry of customCodes and recordNames that doSearch uses; no method here changes
     * it, so group 0 is used.
     */
    private int customIndex = 0;
    /**
     * Each panel stays null until its tab is first clicked; that null check triggers lazy
     * building, and setLayoutVisibility skips null panels.
     */
    private LinearLayout customContentLayout = null;
    private LinearLayout typeContentLayout = null;
    private LinearLayout recordContentLayout = null;
    /**
     * 1 makes doSearch keep only results that pass filterStocks; the same value is passed to every
     * sub view.
     */
    private int filterMode = 0;
    protected CustomStockManager resourceProvider;
    protected CustomListStore dataProvider;

    // 訊息代碼
    private final int msgTabChange = 2;
    private final int msgReset = 4;
    private final int msgUpdateRecords = 6;
    private final int msgScrollTop = 7;
    private final int msgShowProgress = 8;
    private final int msgHideProgress = 9;
    private final int msgRefresh = 10;

    /**
     * 介面
     */
    public static interface SearchListener {

    }

    public static void setBaseCommonSearchViewV3Listener(SearchListener l) {
    }

    public View getView() {
        return rootView;
    }

    /**
     * Starts with an empty keyword and filterMode 0, so record results are not filtered.
     */
    public CommonSearchViewV3(Context context, IFunction fn, Bundle data, SearchCallback l) {
        this(context, fn, data, l, "", 0);
    }

    /**
     * context must be an Activity, because it is cast and later used to inflate layouts and show
     * toasts.
     */
    public CommonSearchViewV3(Context context, IFunction fn, Bundle bundle, SearchCallback l, String keyword, int filterMode) {
        super(context);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case msgTabChange:
                        updateTabStyles();
                        updateTabVisibility();
                        return true;
                    // Applied only while the record tab is current, so a reply that lands after
                    // the user leaves the tab does not change the list; msg.obj must then be a
                    // ParseResult.
                    case msgUpdateRecords:
                        if (currentTab == tabIndexRecord) {
                            recordAdapter.setItems(((ParseResult) msg.obj).items);
                            recordAdapter.notifyDataSetChanged();
                        }
                        return true;
                    case msgScrollTop:
                        if (currentTab == tabIndexRecord) {
                            recordListView.setSelectionFromTop(0, 0);
                        }
                        return true;
                    case msgShowProgress:
                        progressLayout.setVisibility(VISIBLE);
                        return true;
                    case msgHideProgress:
                        progressLayout.setVisibility(GONE);
                        return true;
                    default:
                        return false;
                }
            }
        });
        // Throws ClassCastException if context is not an Activity.
        activity = (Activity) context;
        this.bundle = bundle;
        function = fn;
        listener = l;
        this.keyword = keyword;
        this.filterMode = filterMode;
        resourceProvider = fn.getCustomStockManager();
        dataProvider = fn.getCustomListStore();
        // Order matters: loadTabData reads config set by loadProperties, and initViews needs
        // tabCodes, tabNames, labels and the row sizes.
        loadProperties();
        loadTabData();
        initViews();
    }

    private void setupActionBar() {
        View actionBar = rootView.findViewById(IdRes.actionbar);

        titleView = (TextView) actionBar.findViewById(IdRes.actionbar_title);
        // The title is fitted into half the screen width at 16dp and the close label into a
        // quarter, both in skin colors.
        DisplayUtil.setFitText(titleView, labels.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TITLE"), (int) (DisplayUtil.getScreenWidth(activity) / 2.0f), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.textColor));

        backButton = (DratetoButton) actionBar.findViewById(IdRes.actionbar_back);
        DisplayUtil.setFitText(backButton, labels.getProperty("CLOSE"), (int) (DisplayUtil.getScreenWidth(activity) / 4.0f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.titleText));
        backButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);

    }

    /**
     * Shows exactly one panel for currentTab and hides the rest; panels not built yet are null and
     * skipped.
     */
    private void updateTabVisibility() {
        int i = currentTab;
        if (i == tabIndexSearch) {
            setLayoutVisibility(searchContentLayout, View.VISIBLE);
            setLayoutVisibility(customContentLayout, View.GONE);
            setLayoutVisibility(typeContentLayout, View.GONE);
            setLayoutVisibility(recordContentLayout, View.GONE);
            handler.sendEmptyMessage(msgUpdateRecords);
        } else if (i == tabIndexCustom) {
            setLayoutVisibility(searchContentLayout, View.GONE);
            setLayoutVisibility(customContentLayout, View.VISIBLE);
            setLayoutVisibility(recordContentLayout, View.GONE);
            setLayoutVisibility(typeContentLayout, View.GONE);
        } else if (i == tabIndexType) {
            setLayoutVisibility(searchContentLayout, View.GONE);
            setLayoutVisibility(customContentLayout, View.GONE);
            setLayoutVisibility(recordContentLayout, View.GONE);
            setLayoutVisibility(typeContentLayout, View.VISIBLE);
        } else if (i == tabIndexRecord) {
            setLayoutVisibility(searchContentLayout, View.GONE);
            setLayoutVisibility(customContentLayout, View.GONE);
            setLayoutVisibility(recordContentLayout, View.VISIBLE);
            setLayoutVisibility(typeContentLayout, View.GONE);
        }
    }

    private void updateTabStyles()
    // 更新頁籤外觀
    {
        // Resets every tab to the normal background, then marks the button tagged
        // tabCodes[currentTab]; each code must match a tag set in initTabs, so tabCodes needs
        // exactly four entries or findViewWithTag returns null.
        int count = tabCodes.length;

        for (int i = 0; i < count; i++) {
            DratetoButton tabButton = (DratetoButton) rootView.findViewWithTag(tabCodes[i]);
            tabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        }

        DratetoButton selected = (DratetoButton) rootView.findViewWithTag(tabCodes[currentTab]);
        selected.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);

    }

    private void setLayoutVisibility(LinearLayout layout, int visibility)
    // 設定版面顯示
    {
        if (layout != null) {
            layout.setVisibility(visibility);
        }
    }

    private void initCustomContent() {
        customContentLayout = (LinearLayout) rootView.findViewById(IdRes.custom_contentv3);

        // The custom panel gets the same bundle and filterMode as the other panels.
        customFragment = new CustomView(activity, function, bundle, filterMode);
        View customView = customFragment.getView();
        customContentLayout.addView(customView);

        if (listener != null) {
            // The callback is static on StockSearchAdapter, so it is shared by every instance; it
            // forwards one selection and then clears listener, while item actions are declined by
            // returning false.
            StockSearchAdapter.setSelectionCallback(new SearchCallback() {
                @Override
                public boolean onItemAction(STKItem item, StockRow2 currentRow, int selectedRow) {
                    return false;
                }

                @Override
                public void onItemSelected(STKItem selectedItem, int eventType) {
                    listener.onItemSelected(selectedItem, eventType);
                    listener = null;
                }
            });
        } else {
            StockSearchAdapter.setSelectionCallback(null);
        }
    }

    private void hideProgress() {
        hideProgressDelayed(false);
    }

    private void hideProgressDelayed(boolean delayed)
    // 隱藏進度條
    {
        // The delay lets a pending list update, already queued, run before the overlay hides.
        if (delayed)
            handler.sendEmptyMessageDelayed(msgHideProgress, delayMillis);
        else
            handler.sendEmptyMessage(msgHideProgress);
    }

    private void loadProperties() {
        labels = ConfigLoader.loadMessages(activity);
        config = ConfigLoader.loadConfig(activity);
    }

    private void loadTabData() {
        // 計算列表尺寸
        int listWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6);
        itemHeight = (int) DisplayUtil.dpToPx(activity, 48);
        codeWidth = listWidth / 4;
        imageSize = (int) DisplayUtil.dpToPx(activity, 30);
        nameWidth = listWidth - codeWidth - imageSize;

        // 載入頁籤與搜尋條件資料
        tabNames = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TOP_TAB_NAMES").split(",");
        tabCodes = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TOP_TAB_CODES").split(",");
        searchSecondNames = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES").split(",");
        searchSecondCodes = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES").split(",");

        int secondIndexCount = searchSecondCodes.length;
        searchTabNames = new String[secondIndexCount][];
        searchTabCodes = new String[secondIndexCount][];

        String[] tabNameGroups = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES").split("@");
        String[] tabCodeGroups = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES").split("@");
        // Both '@' lists need at least secondIndexCount groups, or indexing them throws.
        for (int i = 0; i < secondIndexCount; i++) {
            searchTabNames[i] = tabNameGroups[i].split(",");
            searchTabCodes[i] = tabCodeGroups[i].split(",");
        }


        // 自選群組與紀錄資料
        customBundle = dataProvider.getBundle(activity, EnumSet.CustomListType.ALL);
        ArrayList<String> groupNameList = dataProvider.listGroups(activity, EnumSet.CustomListType.ALL);
        groupNames = groupNameList.toArray(new String[groupNameList.size()]);

        recordNames = new String[groupNames.length];
        customCodes = new String[groupNames.length][];

        for (int i = 0; i < groupNames.length; i++) {
            recordNames[i] = customBundle.getString(groupNames[i]);
            // A group with no string array in the provider bundle leaves a null entry, which
            // doSearch reports as no data.
            customCodes[i] = resourceProvider.toBundle(activity).getStringArray(groupNames[i]);
        }

        PreferenceStore prefs = new PreferenceStore(activity);
        prefs.load();
        String codeStr = prefs.getString(PrefKeys.SEARCH_RECORD, "");
        // An empty record gives null, "X1,X2" gives two codes, and a single "X1" becomes a
        // one-element array.
        if (codeStr.equals("")) {
            savedCodes = null;
        } else if (codeStr.contains(",")) {
            savedCodes = codeStr.split(",");
        } else {

            savedCodes = new String[1];
            savedCodes[0] = codeStr;
        }

    }

    private void initViews()
    // 初始化畫面
    {
        // Inflated with no parent, so the caller supplies the container when it attaches rootView.
        rootView = activity.getLayoutInflater().inflate(LayoutIds.popupwindow_common_search_view_v3, null);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.backgroundColor));

        progressLayout = (FrameLayout) rootView.findViewById(IdRes.progress_bar_layout);
        progressLayout.setBackgroundColor(Color.parseColor(progressColor));
        // The progress bar is forced to a progressSize dp square inside the overlay.
        progressLayout.findViewById(IdRes.progress_bar).getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, progressSize);
        progressLayout.findViewById(IdRes.progress_bar).getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, progressSize);

        setupActionBar();
        initTabs();
        updateTabStyles();

        contentBackgroundView = rootView.findViewById(IdRes.content_background_color_view);
        contentBackgroundView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.backgroundColor));

        // Only the search panel is built here; the other three are built on their first tab click.
        initSearchContent();
    }

    private void doSearch()
    // 搜尋股票
    {
        // The overlay is shown first, and every branch below hides it again: on reply, on close,
        // on a send error, or when there are no codes.
        showProgress();
        String[] codes = null;

        // Only the custom and record tabs supply codes; the search and type tabs fall through with
        // null and add no toast.
        switch (currentTab) {
            case tabIndexSearch:
                break;

            case tabIndexCustom:
                codes = (customCodes != null) ? customCodes[customIndex] : null;
                break;

            case tabIndexType:
                break;

            case tabIndexRecord:
                // 紀錄模式
                codes = savedCodes;
                break;

            default:
                break;
        }

        // 送出查詢
        if (codes != null) {
            // The send returns at once; the PacketListener runs later, and a negative return means
            // the request was not sent.
            int ret = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildStockQuery(codes), new PacketListener() {
                @Override
                public void onResponse(TelegramResponse packet) {
                    // Both resultCode and errorCode must be 0; any other reply shows the server
                    // message and hides progress at once.
                    if (packet.resultCode == 0 && packet.errorCode == 0) {
                        ParseResult parseResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.readString(packet.content));
                        // 濾除不相關商品
                        if (filterMode == 1) {
                            parseResult = filterStocks(parseResult);
                        }
                        // The parsed result goes through the handler, so the list is updated on
                        // the handler's thread and only if the record tab is still current.
                        Message msg = Message.obtain();
                        msg.obj = parseResult;
                        msg.what = msgUpdateRecords;
                        handler.sendMessage(msg);
                        hideProgressDelayed(true);
                    } else {
                        ToastUtil.show(activity, packet.message);
                        hideProgress();
                    }
                }

                @Override
                public void onClosed() {
                    // onClosed is taken as a timeout: it shows the timeout label and hides
                    // progress.
                    ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    hideProgress();
                }
            });

            // 處理錯誤碼
            if (ret < 0) {
                // The negative code is turned into a readable message by AlertHelper.
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, ret));
                hideProgress();
            }

        } else {
            // 沒有商品的情況
            switch (currentTab) {
                case tabIndexSearch:
                    break;

                case tabIndexCustom:
                    // Example: a group string "G" with the no-data label gives the toast "G" plus
                    // that label.
                    ToastUtil.show(activity, recordNames[customIndex] + labels.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
                    break;

                case tabIndexType:
                    break;

                case tabIndexRecord:
                    // tabNames[tabIndexRecord] is the record tab's label, used as the subject of
                    // the no-data toast.
                    ToastUtil.show(activity, tabNames[tabIndexRecord] + labels.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
                    break;

                default:
                    break;
            }
            hideProgress();
        }
    }

    private void initRecordContent() {
        recordContentLayout = (LinearLayout) rootView.findViewById(IdRes.record_content);

        TextView title = (TextView) rootView.findViewById(IdRes.record_title);
        DisplayUtil.setFitText(title, labels.getProperty("BASE_COMMON_SEARCH_VIEW_V2_RECORD"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.textColor));

        recordAdapter = new ResultAdapter();

        recordListView = (ListView) rootView.findViewById(IdRes.record_listview);
        // A transparent cache color hint stops the list from painting a solid color behind rows
        // while scrolling.
        recordListView.setCacheColorHint(0x00000000);
        recordListView.setAdapter(recordAdapter);
    }

    private void initSearchContent() {
        searchContentLayout = (LinearLayout) rootView.findViewById(IdRes.search_contentv3);

        // The keyword from the constructor is handed to the search panel.
        searchFragment = new SearchContentView(activity, function, bundle, keyword, filterMode);
        View searchView = searchFragment.getView();
        searchContentLayout.addView(searchView);

        if (listener != null) {
            // Registered statically on SearchResultAdapter; item actions pass through to the
            // caller, and a selection is forwarded once before listener is cleared.
            SearchResultAdapter.setPendingListener(new SearchCallback() {
                @Override
                public boolean onItemAction(STKItem item, StockRow2 currentRow, int selectedRow) {
                    return listener.onItemAction(item, currentRow, selectedRow);
                }

                @Override
                public void onItemSelected(STKItem selectedItem, int eventType) {
                    listener.onItemSelected(selectedItem, eventType);
                    listener = null;
                }
            });
        } else {
            SearchResultAdapter.setPendingListener(null);
        }
    }

    private void showProgress()
    // 顯示進度條
    {
        handler.sendEmptyMessage(msgShowProgress);
    }

    private void initTabs()
    // 初始化頁籤按鈕
    {

        tabSearchButton = (DratetoButton) rootView.findViewById(IdRes.tab_search);
        tabSearchButton.setContentDescription("搜尋" + "tab");
        tabSearchButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        // The tag links this button to tabCodes[0], which updateTabStyles uses to find it again.
        tabSearchButton.setTag(tabCodes[0]);
        DisplayUtil.setFitText(tabSearchButton, tabNames[0], (int) (DisplayUtil.getScreenWidth(activity) / 4.0f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.tabTextColor));
        tabSearchButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);
        tabSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the tab is already current; only this tab also sends msgReset.
                if (currentTab != tabIndexSearch) {
                    //接收事件移除，避免舊資料刷新蓋掉新資料
                    handler.removeCallbacksAndMessages(null);
                    // Clearing the queue can also drop a pending hide message, so progress is
                    // hidden again explicitly.
                    hideProgress();
                    handler.sendEmptyMessage(msgRefresh);
                    AlertHelper.hideKeyboard(activity, v);
                    currentTab = tabIndexSearch;
                    handler.sendEmptyMessage(msgReset);
                    handler.sendEmptyMessage(msgTabChange);
                }
            }
        });

        tabCustomButton = (DratetoButton) rootView.findViewById(IdRes.tab_custom);
        tabCustomButton.setContentDescription("自選" + "tab");
        tabCustomButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        tabCustomButton.setTag(tabCodes[1]);
        DisplayUtil.setFitText(tabCustomButton, tabNames[1], (int) (DisplayUtil.getScreenWidth(activity) / 4.0f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.tabTextColor));
        tabCustomButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);
        tabCustomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Lazy build happens before the current-tab check, so the panel exists before
                // msgTabChange makes it visible.
                if (customContentLayout == null) {
                    initCustomContent();
                }
                if (currentTab != tabIndexCustom) {
                    handler.removeCallbacksAndMessages(null);
                    hideProgress();
                    handler.sendEmptyMessage(msgRefresh);
                    AlertHelper.hideKeyboard(activity, v);
                    currentTab = tabIndexCustom;
                    handler.sendEmptyMessage(msgTabChange);
                }
            }
        });

        tabTypeButton = (DratetoButton) rootView.findViewById(IdRes.tab_type);
        tabTypeButton.setContentDescription("類股" + "tab");
        tabTypeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        tabTypeButton.setTag(tabCodes[2]);
        DisplayUtil.setFitText(tabTypeButton, tabNames[2], (int) (DisplayUtil.getScreenWidth(activity) / 4.0f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.tabTextColor));
        tabTypeButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);
        tabTypeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (typeContentLayout == null) {
                    initTypeContent();
                }
                if (currentTab != tabIndexType) {

                    handler.removeCallbacksAndMessages(null);
                    hideProgress();
                    handler.sendEmptyMessage(msgRefresh);
                    AlertHelper.hideKeyboard(activity, v);
                    currentTab = tabIndexType;
                    handler.sendEmptyMessage(msgTabChange);

                }
            }
        });

        tabRecordButton = (DratetoButton) rootView.findViewById(IdRes.tab_record);
        tabRecordButton.setContentDescription("紀錄" + "tab");
        tabRecordButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        tabRecordButton.setTag(tabCodes[3]);
        DisplayUtil.setFitText(tabRecordButton, tabNames[3], (int) (DisplayUtil.getScreenWidth(activity) / 4.0f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.tabTextColor));
        tabRecordButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);
        tabRecordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (recordContentLayout == null) {
                    initRecordContent();
                }
                if (currentTab != tabIndexRecord) {
                    handler.removeCallbacksAndMessages(null);
                    hideProgress();
                    handler.sendEmptyMessage(msgRefresh);
                    AlertHelper.hideKeyboard(activity, v);
                    currentTab = tabIndexRecord;
                    handler.sendEmptyMessage(msgTabChange);
                    // A query starts on the first visit, or when the last result set the items to
                    // null; later visits reuse the current list.
                    if (recordAdapter.getItems() == null) {
                        doSearch();
                    }
                }
            }
        });
    }

    private void initTypeContent() {
        typeContentLayout = (LinearLayout) rootView.findViewById(IdRes.type_contentv3);

        typeFragment = new TypeContentView(activity, function, bundle, filterMode);
        View typeView = typeFragment.getView();
        typeContentLayout.addView(typeView);

        if (listener != null) {
            // Unlike the search and custom callbacks, this one does not clear listener, so every
            // type pick is forwarded.
            CommonTypeListView.setListener(new SearchCallback() {
                @Override
                public boolean onItemAction(STKItem item, StockRow2 currentRow, int selectedRow) {
                    return false;
                }

                @Override
                public void onItemSelected(STKItem selectedItem, int eventType) {

                    listener.onItemSelected(selectedItem, eventType);
                }
            });
        } else {
            CommonTypeListView.setListener(null);
        }
    }

    /**
     * Returns a new ParseResult; count and total are both set to the number of kept items, not the
     * server's totals.
     */
    private ParseResult filterStocks(ParseResult parseResult) {
        int size = parseResult.items.size();
        ArrayList<STKItem> stockList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // 只保留類別含 01、02、06 的商品
            if (parseResult.items.get(i).marketType != null && (parseResult.items.get(i).marketType.contains("01") || parseResult.items.get(i).marketType.contains("02") || parseResult.items.get(i).marketType.contains("06"))) {
                stockList.add(parseResult.items.get(i));
            }
        }
        ParseResult result = new ParseResult();
        result.items = stockList;
        result.count = stockList.size();
        result.total = stockList.size();
        return result;
    }

    /**
     * Holds a row's child views so a recycled row skips findViewById.
     */
    private class ViewHolder {
        ImageView iconView;
        TextView codeView;
        TextView nameView;
        DratetoButton relatedButton;
    }

    /**
     * Lists the record query results and handles row taps, the add icon and the related button for
     * each row.
     */
    private class ResultAdapter extends BaseAdapter {
        private int itemHeight;
        private int codeWidth;
        private int imageSize;
        private int nameWidth;
        private ArrayList<STKItem> items;
        /**
         * counter counts replies in the current related round, finished blocks repeat popups, and
         * found notes whether any reply had rows; all three are used under the adapter's lock.
         */
        private int counter = 0;
        private boolean finished = false;
        // whether a reply of the round had rows
        private boolean found = false;
        private Handler handler;
        private Runnable runnable;

        {
            counter = 0;
            finished = false;
            // This Handler binds to the looper of the thread that builds the adapter, the one
            // handling the record tab click.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (ResultAdapter.this) {
                    if (counter == 4 && !finished && !found) {
                        counter = 0;
                        ToastUtil.show(activity, labels.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
                    } else if (!finished || (counter == 4 && finished)) {
                        StockPopup.showActionPopup(activity, function, bundle, listener);
                        finished = true;
                        counter = 0;
                    }
                    }
                }
            };
            // Copied from the outer view, which set them in loadTabData before this adapter is
            // created.
            itemHeight = CommonSearchViewV3.this.itemHeight;
            codeWidth = CommonSearchViewV3.this.codeWidth;
            imageSize = CommonSearchViewV3.this.imageSize;
            nameWidth = CommonSearchViewV3.this.nameWidth;
        }

        @Override
        public int getCount() {
            // A null list reads as empty, so the ListView shows no rows.
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Throws if items is null; the ListView only asks for positions below getCount.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int target, View current, ViewGroup parent) {
            ViewHolder holder;
            View v;
            // A new row is inflated and sized once; a recycled row gets its holder back from the
            // tag.
            if (current == null) {
                holder = new ViewHolder();
                v = activity.getLayoutInflater().inflate(LayoutIds.item_common_search_v2, parent, false);
                v.getLayoutParams().height = itemHeight;
                holder.iconView = (ImageView) v.findViewById(IdRes.add_custom);
                holder.iconView.getLayoutParams().width = imageSize;
                holder.iconView.getLayoutParams().height = imageSize;
                holder.codeView = (TextView) v.findViewById(IdRes.code);
                holder.codeView.getLayoutParams().width = codeWidth;
                holder.codeView.getLayoutParams().height = itemHeight;
                holder.codeView.setGravity(Gravity.CENTER_VERTICAL);
                holder.nameView = (TextView) v.findViewById(IdRes.name);
                holder.nameView.getLayoutParams().width = nameWidth;
                holder.nameView.getLayoutParams().height = itemHeight;
                holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
                holder.relatedButton = (DratetoButton) v.findViewById(IdRes.interrelated);
                holder.relatedButton.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, 12) + DisplayUtil.dpToPx(activity, 10) * 2);
                holder.relatedButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.textColor));
                holder.relatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                holder.relatedButton.setBackgroundResource(DrawableIds.btn_common_search_view_v2_interrelated);
                holder.relatedButton.setText(labels.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));
                v.setTag(holder);
            } else {
                v = current;
                holder = (ViewHolder) v.getTag();
            }
            //無論如何先把圖示拿掉，以免舊資料有留著
            holder.iconView.setBackgroundResource(0);
            //清空
            holder.codeView.setText("");
            holder.nameView.setText("");
            holder.relatedButton.setVisibility(View.GONE);
            //判斷是股票才顯示相關按鈕
            if (((STKItem) getItem(target)).marketType != null && (((STKItem) getItem(target)).marketType.equals("01") || ((STKItem) getItem(target)).marketType.equals("02") || ((STKItem) getItem(target)).marketType.equals("ZZ"))) {
                holder.relatedButton.setVisibility(View.VISIBLE);
            }
            holder.iconView.setBackgroundResource(DrawableIds.btn_add);
            holder.iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The add icon opens the order popup for this row's item; false is passed as
                    // the last flag.
                    StockPopup.showOrderPopup(activity, function, bundle, (STKItem) getItem(target), false);
                }
            });


            // 碼號 與 股票名稱
            DisplayUtil.setFitText(holder.codeView, ((STKItem) getItem(target)).code, codeWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.textColor));
            DisplayUtil.setFitText(holder.nameView, ((STKItem) getItem(target)).name, nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.textColor));

            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The code is recorded before either branch, so a pick is saved whether the
                    // caller handles it or the detail page opens.
                    ConfigLoader.addSearchRecord(activity, ((STKItem) getItem(target)).code);

                    if (listener != null) {
                        STKItem item = (STKItem) getItem(target);
                        // The caller is told with event type 3 and then cleared, so a second tap
                        // takes the detail path.
                        listener.onItemSelected(item, 3);
                        listener = null;
                    } else {
                        // Builds a StockDetail event holding a one-item ItemSet at position 0,
                        // then closes the drawer and dismisses all stock popups.
                        Bundle e = new Bundle();
                        e.putString("FunctionType", "EventManager");
                        e.putString("FunctionEvent", "StockDetail");
                        Bundle data = new Bundle();
                        ArrayList<STKItem> stockList = new ArrayList<>();
                        stockList.add((STKItem) getItem(target));
                        data.putParcelableArrayList("ItemSet", stockList);
                        data.putInt("ItemPosition", 0);
                        data.putBoolean("Back", ObserverHub.backEnabled);
                        e.putBundle("Config", data);
                        function.doFunctionEvent(e);
                        ((DrawerController) function.getDrawer()).close();

                        StockPopup.dismissAll();
                    }

                }
            });

            holder.relatedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String stockName = ((STKItem) getItem(target)).name;
                    // Writes into the bundle passed to the constructor, so the action popup opened
                    // later reads this item's name and code.
                    bundle.putString("actionbarTitleString", stockName);
                    bundle.putString("itemCode", ((STKItem) getItem(target)).code);
                    // Resets the round under the lock before any of the four replies can arrive.
                    synchronized (ResultAdapter.this) {
                        counter = 0;
                        finished = false;
                        found = false;
                    }
                    // Four queries, types A to D, run in parallel for the same item; the runnable
                    // acts once all replies are counted or when rows arrive.
                    fetchDetail(((STKItem) getItem(target)).code, ((STKItem) getItem(target)).name, "A");
                    fetchDetail(((STKItem) getItem(target)).code, ((STKItem) getItem(target)).name, "B");
                    fetchDetail(((STKItem) getItem(target)).code, ((STKItem) getItem(target)).name, "C");
                    fetchDetail(((STKItem) getItem(target)).code, ((STKItem) getItem(target)).name, "D");
                }
            });
            return v;
        }

        public ArrayList<STKItem> getItems() {
            return items;
        }

        public void setItems(ArrayList<STKItem> newItem) {
            if (items != null) {
                // Clearing empties the old list object too, so a list taken earlier from getItems
                // becomes empty.
                items.clear();
            }
            if (newItem == null) {
                items = null;
            } else {
                items = new ArrayList<STKItem>();
                // A missing IsFromAlertSetting reads as false, so every item is kept; when true,
                // only items AlertHelper accepts are kept.
                boolean isFromAlertSetting = bundle.getBoolean("IsFromAlertSetting");
                for (int i = 0; i < newItem.size(); i++) {
                    if (isFromAlertSetting) {
                        if (AlertHelper.isAlertSupported(activity, newItem.get(i))) {
                            items.add(newItem.get(i));
                        }
                    } else {
                        items.add(newItem.get(i));
                    }
                }
            }
        }

        private void fetchDetail(final String itemCode, final String itemName, final String ptype) {
            // Queries related items of type ptype for itemCode, page 1 with pageSize rows.
            int ret = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildInterrelatedQuery("A", itemCode, ptype, "1", pageSize), new PacketListener() {
                @Override
                public void onResponse(TelegramResponse packet) {
                    synchronized (ResultAdapter.this) {
                    // Every reply counts toward the four, whether it carries rows or an error.
                    counter++;
                    if (packet.errorCode == 0 && packet.resultCode == 0) {
                        OptionData2 d = null;
                        try {
                            // Type B replies use their own parser; the others use
                            // parseInterrelated with true.
                            if (ptype.equals("B")) {
                                d = ParserTelegram.parseInterrelatedTypeB(new String(packet.content));
                            } else {
                                d = ParserTelegram.parseInterrelated(new String(packet.content), true);
                            }
                        } catch (Exception e) {
                            // A parse failure leaves d null, so that reply counts as having no
                            // rows.
                            e.printStackTrace();
                        }
                        // Rows mark the round as found and post the runnable; on the fourth reply
                        // finished is set first so the runnable opens the popup.
                        if (d != null && d.rows != null && d.rows.size() > 0) {
                            found = true;
                            if (counter == 4) {
                                finished = true;

                            }
                            handler.post(runnable);
                        }
                    } else {
                        ToastUtil.show(activity, packet.message);
                    }
                    // If the fourth reply leaves the round unfinished, the runnable is posted once
                    // more to show the result.
                    if (!finished && counter == 4) {
                        handler.post(runnable);

                    }
                    }
                }

                @Override
                public void onClosed() {
                    synchronized (ResultAdapter.this) {
                        // A closed connection still counts as a reply, so a round can complete
                        // even after timeouts.
                        counter++;
                        if (!finished && counter == 4) {
                            handler.post(runnable);
                        }
                    }
                    ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                }
            });
            // A send that fails at once shows the mapped error message.
            if (ret < 0) {
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, ret));
            }
        }

    }


}
