/*
 * Shows products related to one item code under three top tabs, TAB_FUTURE, TAB_OPTION and
 * TAB_WARRANT, and the warrant tab is split into left and right sub tabs. Construction loads
 * string and config properties, works out row and column sizes and tab labels, inflates rootView,
 * wires the tabs and adapters, and then fetches the first tab. Each fetch sends a request built
 * from marketCode, itemCode, tabCode, requestType and requestCount. Its listener parses the reply
 * and posts messages to messageHandler, which makes all progress, highlight and list changes. One
 * ProductAdapter serves the future and warrant lists and keeps their data, so coming back to a
 * loaded tab skips the request. OptionAdapter shows option replies as groups of child rows.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.OptionData2;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchCallback;
import com.drateto.variable.object.StockRow2;
import com.drateto.widget.DrawerController;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;
import java.util.Properties;

import app.net.PacketListener;
import app.net.TelegramResponse;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;
import observer.ObserverHub;
import request.RequestBuilder;
import theme.ThemeColors2;

/**
 * Although it extends View, this object is never drawn itself: callers place the layout returned
 * by getView. The listener callbacks in requestData reach list and progress state only by posting
 * to messageHandler. Their toasts are the one exception.
 */
public class CommonInterrelatedView extends View {
    /**
     * Built in initData by joining the actionbarTitleString argument and a string property suffix.
     * setupActionBar then shows it.
     */
    private String title ;

    private final String TAG = "BaseCommonInterrelatedView";

    private Activity activity;
    private IFunction function;

    /**
     * Static, so every new instance replaces the callback for all instances. A row click in
     * ProductAdapter delivers to it and then sets it to null, so each callback fires for one
     * selection at most.
     */
    private static SearchCallback sharedCallback;

    /**
     * The inflated popup layout. Every findViewById and findViewWithTag lookup in this class runs
     * against it.
     */
    protected View rootView;

    /**
     * Supplies itemCode and the title prefix in initData, and is passed unchanged to
     * StockPopup.showOrderPopup from both adapters.
     */
    private Bundle arguments;

    private Properties stringProps;

    private Properties configProps;

    /**
     * One instance is set on both futureListView and warrantListView. It picks its data by
     * currentTab on each call.
     */
    private ProductAdapter productAdapter;
    private OptionAdapter optionAdapter;
    /**
     * Passed as the last argument of every showOrderPopup call. It is a constant false.
     */
    private final boolean isEnabled = false;

    private DratetoButton backButton;

    private TextView  titleView;

    private DratetoButton futureTab;
    /**
     * Comma split values from config properties. Index 0, 1 and 2 must line up with TAB_FUTURE,
     * TAB_OPTION and TAB_WARRANT. The codes also serve as the tags that highlightTopTabs looks up.
     */
    private String[] tabNames;
    private String[] tabCodes;
    private DratetoButton optionTab;
    private DratetoButton warrantTab;

    private LinearLayout futureContent;
    private LinearLayout optionContent;
    private LinearLayout warrantContent;

    /**
     * Holds one of the TAB_ constants. It decides which content section is visible, which adapter
     * branch runs and whether a reply is still wanted.
     */
    private int currentTab;

    /**
     * Same split as the top tabs, indexed by SUB_LEFT and SUB_RIGHT. The codes are the tags that
     * highlightSubTabs looks up.
     */
    private String[] subTabNames;
    private String[] subTabCodes;

    private ListView futureListView;
    private ExpandableListView optionListView;
    private ListView warrantListView;

    /**
     * A full screen overlay with a progress bar. Only the MSG_SHOW_PROGRESS and MSG_HIDE_PROGRESS
     * cases change its visibility.
     */
    private FrameLayout progressLayout;

    /**
     * Progress bar width and height in dp. initView converts it to pixels.
     */
    private final int progressBarSize = 36;

    private Handler messageHandler;

    /**
     * Milliseconds that hideProgressDelayed(true) waits before hiding the overlay.
     */
    private final int hideDelay = 200;

    private final String overlayColor = "#77000000";

    /**
     * Sent as requestCount on every request.
     */
    private final String defaultValue = "100";

    /**
     * Values sent as tabCode: codeA for the future tab, codeB for the option tab, codeC for the
     * warrant left list and codeD for the warrant right list. codeA is also the fixed marketCode.
     */
    private final String codeA = "A";
    private final String codeB = "B";
    private final String codeC = "C";
    private final String codeD = "D";

    /**
     * Indexes into tabCodes and tabNames, and the values stored in currentTab and in a data
     * message's arg1.
     */
    private final int TAB_FUTURE = 0;
    private final int TAB_OPTION = 1;
    private final int TAB_WARRANT = 2;

    /**
     * Indexes into subTabCodes and subTabNames, and the values stored in subTab and in a data
     * message's arg2.
     */
    private final int SUB_LEFT = 0;
    private final int SUB_RIGHT = 1;

    /**
     * The what codes handled by the Handler.Callback in the constructor. Any other code falls
     * through to return false.
     */
    private final int MSG_SHOW_PROGRESS = 0;
    private final int MSG_HIDE_PROGRESS = 1;
    private final int MSG_REFRESH_TAB = 2;
    private final int MSG_UPDATE_SUB = 3;
    private final int MSG_SHOW_DATA = 4;
    private final int MSG_NOTIFY_DATA = 5;
    private final int MSG_CLOSE = 6;
    private final int MSG_NO_DATA = 7;

    /**
     * Pixel sizes set in initData. The adapter constructors copy them, so initData must run before
     * the adapters are created in initView.
     */
    private int rowHeight;
    private int subItemWidth;
    private int imageSize;
    private int nameWidth;

    /**
     * Inputs to buildRequest in requestData. Tab clicks change only tabCode. The other values stay
     * as initData set them.
     */
    private String marketCode;
    private String itemCode;
    private String tabCode;
    private String requestType;
    private String requestCount;

    /**
     * SUB_LEFT or SUB_RIGHT. It starts at SUB_LEFT and changes only through the warrant sub tab
     * clicks.
     */
    private int subTab;

// Methods -----------------------------------------------------------------------------------------------------------

    public CommonInterrelatedView(Context context, IFunction function, Bundle args, SearchCallback callback)
    {
        // The context must be an Activity or the cast below throws ClassCastException. The Handler
        // is created first because initView ends in requestData, which posts through it.
        // loadProperties must run before initData because initData reads configProps. initData
        // must run before initView because the adapters copy its sizes.
        super(context);

        // The Handler is built without a Looper, so it uses the Looper of the thread running the
        // constructor, and listener callbacks can post to it from any thread. A data message
        // carries the tab and sub tab it was asked for, and every tab click also clears the queue
        // before switching.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what)
                {
                    case MSG_SHOW_PROGRESS:
                        progressLayout.setVisibility(View.VISIBLE);
                        return true;
                    case MSG_HIDE_PROGRESS:
                        progressLayout.setVisibility(View.GONE);
                        return true;
                    // The sub tab buttons sit inside the warrant content, so their highlight is
                    // refreshed only when that tab is shown.
                    case MSG_REFRESH_TAB:
                        highlightTopTabs();
                        updateContentVisibility();
                        if (currentTab == TAB_WARRANT)
                            highlightSubTabs();
                        return true;
                    case MSG_UPDATE_SUB:
                        highlightSubTabs();
                        return true;
                    // A response meant for a tab or sub tab that is no longer shown is dropped. A
                    // null payload gets only the no-data toast.
                    case MSG_SHOW_DATA:
                        if(message.obj == null) {
                            ToastUtil.showToast(activity, stringProps.getProperty("LISTVIEW_NO_DATA"));
                            return true;
                        }
                        OptionData2 optionData = (OptionData2) message.obj;
                        // Tab clicks empty the queue, but a reply that arrives after the click is
                        // still posted, and this check drops it. For example, a request sent for
                        // the warrant left list has arg1 2 and arg2 0. If the user has since moved
                        // to the right sub tab (subTab 1) or to the future tab (currentTab 0), the
                        // data is ignored.
                        if (message.arg1 != currentTab || (currentTab == TAB_WARRANT && message.arg2 != subTab))
                            return true;

                        if(currentTab == TAB_FUTURE)
                        {
                            // While currentTab is TAB_FUTURE, setData stores the reply as
                            // futureData. The boolean does not pick a list here.
                            productAdapter.setData(optionData, true);
                            productAdapter.notifyDataSetChanged();
                        }
                        else if(currentTab == TAB_OPTION)
                        {
                            optionAdapter.setData(optionData);
                            optionAdapter.notifyDataSetChanged();

                            // Every group is opened so all child rows show at once. The group
                            // headers themselves take no action when tapped.
                            int groupCount = optionAdapter.getGroupCount();
                            for(int i = 0; i < groupCount ; ++i)
                            {
                                optionListView.expandGroup(i);
                            }
                        }
                        else if(currentTab == TAB_WARRANT)
                        {
                            // Because of the check above, subTab here equals the sub tab the
                            // request was sent for. That decides whether the rows are cached as
                            // the left or the right list.
                            if(subTab == SUB_LEFT)
                                productAdapter.setData(optionData, true);
                            else if(subTab == SUB_RIGHT)
                                productAdapter.setData(optionData, false);

                            productAdapter.notifyDataSetChanged();
                        }
                        return true;

                    case MSG_NOTIFY_DATA:
                        // Sent by the sub tab clicks after they move the adapter to a cached list
                        // or clear it. It has no effect on the other tabs.
                        if(currentTab == TAB_WARRANT)
                        {
                            productAdapter.notifyDataSetChanged();
                        }
                        return true;

                    case MSG_CLOSE:
                        // Clicking the close button runs its listener, which also dismisses every
                        // popup. dismissAll then runs again directly.
                        rootView.findViewById(IdRes.actionbar_close).performClick();
                        StockPopup.dismissAll();
                        return true;
                    case MSG_NO_DATA:
                        // Every failure path in requestData ends here, so the no-data toast and
                        // the hidden overlay always go together.
                        ToastUtil.showToast(activity, stringProps.getProperty("LISTVIEW_NO_DATA"));
                        hideProgress();
                        return true;
                }

                // Returning false lets the Handler's own handleMessage see codes this callback
                // does not handle.
                return false;
            }
        });

        this.activity = (Activity) context;
        this.arguments = args;
        this.function = function;
        // Each new instance overwrites the shared static callback.
        sharedCallback = callback;

        // Load properties.
        loadProperties();

        // Initialize data.
        initData();

        // Initialize view.
        initView();
    }

    /**
     * Has an empty body, so the calls with null in the click listeners change no state.
     */
    public static void setBaseCommonInterrelatedViewListener(Listener listener)
    {
    }

    /**
     * Returns the inflated layout, not this View. That layout is what a caller attaches to the
     * window.
     */
    public View getView()
    {
        return rootView;
    }

    /**
     * Title text is fitted to half the screen width and the close label to a quarter. The back
     * button gets a 30 dp square drawable, and the close button gets a 30 dp height.
     */
    private void setupActionBar()
    {
        View actionBar = rootView.findViewById(IdRes.actionbar);

        titleView = (TextView)actionBar.findViewById(IdRes.actionbar_title);
        DisplayUtil.setTextStyled(titleView, title, (int)(DisplayUtil.getScreenWidth(activity) / 2.0F),
                DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.textColorPrimary));

        backButton = (DratetoButton)actionBar.findViewById(IdRes.actionbar_back);

        backButton.setBackgroundResource(DrawableIds.btn_back_2);
        backButton.getLayoutParams().height = (int)DisplayUtil.dpToPx(activity, 30);
        backButton.getLayoutParams().width = (int)DisplayUtil.dpToPx(activity, 30);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // The back and close listeners behave the same: they dismiss every popup without
                // delivering any selection.
                setBaseCommonInterrelatedViewListener(null);
                StockPopup.dismissAll();
            }
        });

        DratetoButton closeButton = (DratetoButton)actionBar.findViewById(IdRes.actionbar_close);

        closeButton.getLayoutParams().height = (int)DisplayUtil.dpToPx(activity, 30);

        DisplayUtil.setTextStyled(closeButton, stringProps.getProperty("CLOSE"), (int)(DisplayUtil.getScreenWidth(activity) / 4.0F), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.titleText));

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setBaseCommonInterrelatedViewListener(null);
                StockPopup.dismissAll();
            }
        });
    }

    /**
     * Resets every sub tab to the plain drawable and then marks the one at subTab. It relies on
     * setupWarrantTabs having set the tags. If two codes were equal, findViewWithTag would return
     * the first matching view each time.
     */
    private void highlightSubTabs()
    {
        int count = subTabCodes.length;
        for (int i = 0; i < count; ++i)
        {
            DratetoButton tab = (DratetoButton)rootView.findViewWithTag(subTabCodes[i]);
            tab.setBackgroundResource(DrawableIds.tab_interrelated);
        }

        DratetoButton selectedTab = (DratetoButton)rootView.findViewWithTag(subTabCodes[subTab]);
        selectedTab.setBackgroundResource(DrawableIds.tab_interrelated_pressed);
    }

    /**
     * Exactly one of the three sections is visible afterwards. A currentTab outside the three
     * constants leaves all visibility unchanged.
     */
    private void updateContentVisibility()
    {
        if (currentTab == TAB_FUTURE)
        {
            futureContent.setVisibility(View.VISIBLE);
            optionContent.setVisibility(View.GONE);
            warrantContent.setVisibility(View.GONE);
        }
        else if (currentTab == TAB_OPTION)
        {
            futureContent.setVisibility(View.GONE);
            optionContent.setVisibility(View.VISIBLE);
            warrantContent.setVisibility(View.GONE);
        }
        else if (currentTab == TAB_WARRANT)
        {
            futureContent.setVisibility(View.GONE);
            optionContent.setVisibility(View.GONE);
            warrantContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as highlightSubTabs for the top tabs. It needs the tags that setupTabs sets, so
     * it cannot run before setupTabs.
     */
    private void highlightTopTabs()
    {
        int count = tabCodes.length;
        for (int i = 0; i < count; ++i)
        {
            DratetoButton tab = (DratetoButton)rootView.findViewWithTag(tabCodes[i]);
            tab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        }

        DratetoButton selectedTab = (DratetoButton)rootView.findViewWithTag(tabCodes[currentTab]);
        selectedTab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
    }

    private void hideProgress()
    {
        hideProgressDelayed(false);
    }

    /**
     * The delayed form is used after a successful reply, so the overlay stays up for hideDelay ms
     * after the data message is queued. Tab clicks empty the queue, which also cancels a pending
     * delayed hide, so they hide the overlay directly.
     */
    private void hideProgressDelayed(boolean delay)
    {
        if (delay)
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, hideDelay);
        else
            messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
    }

    private void setupFutureList()
    {
        // productAdapter must already exist, because it is attached here.
        futureContent = (LinearLayout)rootView.findViewById(IdRes.future_content);

        futureListView = (ListView)rootView.findViewById(IdRes.future_listview);

        futureListView.setCacheColorHint(Color.TRANSPARENT);

        futureListView.setAdapter(productAdapter);
    }

    private void loadProperties()
    {
        stringProps = ConfigLoader.loadStringProperties(activity);
        configProps = ConfigLoader.loadConfigProperties(activity);
    }

    /**
     * Width math: subtract six 5 dp gaps from the screen width, give a quarter to the code column,
     * and give the rest minus the icon to the name. For example, with a 1080 px screen and 5 dp at
     * 15 px (30 dp at 90 px): totalWidth 990, subItemWidth 247, imageSize 90, nameWidth 653.
     */
    private void initData()
    {
        float padding = DisplayUtil.dpToPx(activity, 5);
        float totalPadding = padding * 6;
        int totalWidth = (int)(DisplayUtil.getScreenWidth(activity) - totalPadding);

        rowHeight = (int)DisplayUtil.dpToPx(activity, 48);
        subItemWidth = totalWidth / 4;
        imageSize = (int)DisplayUtil.dpToPx(activity, 30);
        nameWidth = totalWidth  - subItemWidth - imageSize;

        // All four keys must be present, because split on a null value throws
        // NullPointerException. The top lists need at least three entries and the sub lists at
        // least two, or setupTabs and setupWarrantTabs index past the end.
        tabNames = configProps.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_TOP_TAB_NAMES").split(",");
        tabCodes = configProps.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_TOP_TAB_CODES").split(",");
        subTabNames = configProps.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_WARRANT_SUB_TAB_NAMES").split(",");
        subTabCodes = configProps.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_WARRANT_SUB_TAB_CODES").split(",");

        // Initialize request parameters
        marketCode = codeA;
        // These start values match the first tab: TAB_FUTURE uses codeA, as its click handler also
        // sets.
        tabCode = codeA;
        requestType = "1";
        requestCount = defaultValue;

        // arguments must not be null. itemCode falls back to an empty string when the key is
        // missing.
        title = arguments.getString("actionbarTitleString")+ stringProps.getProperty("BASE_COMMON_INTERRELATED_VIEW_INTERRELATED_PRODUCT_TITLE") ;
        itemCode = arguments.getString("itemCode", "");
        // The opening state is the future tab with the left sub tab chosen, so the first
        // requestData fetches future data.
        currentTab = TAB_FUTURE;
        subTab = SUB_LEFT;
    }

    private void initView()
    {
        LayoutInflater inflater = activity.getLayoutInflater();

        // With a null parent, the root's layout parameters from XML are not applied against any
        // container. The caller's container decides the size.
        rootView = inflater.inflate(LayoutIds.popupwindow_common_interrelated_view, null);

        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.backgroundColor));

        this.progressLayout = (FrameLayout) rootView.findViewById(IdRes.progress_bar_layout);

        // A translucent colour string parsed by Color.parseColor, so the list stays faintly
        // visible behind the progress bar.
        this.progressLayout.setBackgroundColor(Color.parseColor(overlayColor));

        this.progressLayout.findViewById(IdRes.progress_bar).getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, progressBarSize);
        this.progressLayout.findViewById(IdRes.progress_bar).getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, progressBarSize);

        // Setup action bar.
        setupActionBar();

        // Setup tabs.
        setupTabs();

        // Highlight tab.
        highlightTopTabs();

        // Initialize adapter.
        productAdapter = new ProductAdapter();
        // currentTab is TAB_FUTURE here, so this sets futureData to null and useLeftList to true.
        // The list starts empty.
        productAdapter.setData(null, true);

        optionAdapter = new OptionAdapter();
        optionAdapter.setData(null);

        setupFutureList();
        setupOptionList();
        // setupWarrantTabs also sets warrantContent, which updateContentVisibility needs on the
        // next line.
        setupWarrantTabs();

        updateContentVisibility();

        requestData();
    }

    /**
     * Removing the group indicator hides the default expand arrow. The groups are opened by code
     * when data arrives.
     */
    private void setupOptionList()
    {
        optionContent = (LinearLayout)rootView.findViewById(IdRes.option_content);

        optionListView = (ExpandableListView)rootView.findViewById(IdRes.option_listview);

        optionListView.setCacheColorHint(Color.TRANSPARENT);
        optionListView.setGroupIndicator(null);

        optionListView.setAdapter(optionAdapter);
    }

    /**
     * Builds the request from the current field values, so each caller sets tabCode (and
     * currentTab or subTab) before calling. The tab and sub tab are copied into finals so the
     * reply can be matched to the tab it was asked for, even if the user has since switched tabs.
     */
    private void requestData()
    {
        showProgress();
        final int requestTab = currentTab;
        final int requestSub = subTab;

        RequestBuilder quoteRequestBuilder = RequestBuilder.getInstance();
        String request = quoteRequestBuilder.buildRequest(marketCode, itemCode, tabCode, requestType, requestCount);

        PublishTelegram quoteTelegram = PublishTelegram.getInstance();

        final int requestID = quoteTelegram.sendRequest("S", request, new PacketListener()
        {
            @Override
            public void onResponse(TelegramResponse response)
            {
                if (response.resultCode == 0 && response.statusCode == 0)
                {
                    OptionData2 data = null;
                    try
                    {
                        // 1 is TAB_OPTION. Option responses parse into groups and all others into
                        // rows, chosen by the tab the request was sent for.
                        if (requestTab == 1)
                            data = ParserTelegram.parseInterrelatedTypeB(new String(response.data));
                        else
                            data = ParserTelegram.parseStockData(new String(response.data), true);
                    }
                    catch (Exception e)
                    {
                        // A parse failure leaves data null, so the branch below falls through to
                        // the no-data message.
                        e.printStackTrace();
                    }

                    // Option replies count as data when they have at least one group, and the
                    // others when they have at least one row. Anything else posts MSG_NO_DATA.
                    if(requestTab == 1)
                    {
                        if (data != null && data.groups.size() > 0 )
                        {
                            Message message = Message.obtain();
                            message.what = MSG_SHOW_DATA;
                            message.obj = data;
                            message.arg1 = requestTab;
                            message.arg2 = requestSub;
                            messageHandler.sendMessage(message);
                        }
                        else
                        {
                            Message message = Message.obtain();
                            message.what = MSG_NO_DATA;
                            messageHandler.sendMessage(message);
                        }
                    }
                    else
                    {
                        if (data != null && data.rows.size() > 0 )
                        {
                            Message message = Message.obtain();
                            message.what = MSG_SHOW_DATA;
                            message.obj = data;
                            message.arg1 = requestTab;
                            message.arg2 = requestSub;
                            messageHandler.sendMessage(message);
                        }
                        else
                        {
                            Message message = Message.obtain();
                            message.what = MSG_NO_DATA;
                            messageHandler.sendMessage(message);
                        }
                    }

                    // The data message is already queued, so the overlay hides hideDelay ms after
                    // the list update is queued.
                    hideProgressDelayed(true);
                }
                else
                {
                    // MSG_NO_DATA also hides the overlay, so the hide runs twice here. The second
                    // hide only sets GONE again.
                    Message message = Message.obtain();
                    message.what = MSG_NO_DATA;
                    messageHandler.sendMessage(message);

                    ToastUtil.showToast(activity, response.message);

                    hideProgress();
                }
            }

            @Override
            public void onClosed()
            {
                // Runs when the connection closes before a reply. The user gets a timeout toast
                // and then the no-data handling.
                ToastUtil.showToast(activity, stringProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                Message message = Message.obtain();
                message.what = MSG_NO_DATA;
                messageHandler.sendMessage(message);

                hideProgress();
            }
        });

        // A negative id means the send failed immediately. The text for that id comes from
        // AlertHelper.
        if(requestID < 0)
        {
            // No listener callback follows a failed send, so the overlay is hidden here instead.
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, requestID));

            hideProgress();
        }
    }

    /**
     * Goes through the Handler like every other progress change. That keeps the order correct with
     * hide messages queued earlier.
     */
    private void showProgress()
    {
        messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
    }

    /**
     * Each top tab gets its code as a tag, its name fitted to a quarter of the screen width, and a
     * 30 dp height. The index constants choose the matching entries.
     */
    private void setupTabs()
    {
        futureTab = (DratetoButton)rootView.findViewById(IdRes.tab_future);
        futureTab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        futureTab.setTag(tabCodes[TAB_FUTURE]);

        DisplayUtil.setTextStyled(futureTab, tabNames[TAB_FUTURE], (int)(DisplayUtil.getScreenWidth(activity) / 4.0F), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.tabTextColor));

        futureTab.getLayoutParams().height = (int)DisplayUtil.dpToPx(activity, 30);

        futureTab.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A tap on the tab already shown does nothing, so a request is never repeated this
                // way.
                if (currentTab == TAB_FUTURE)
                    return;

                // Drops any queued message of the previous tab.
                messageHandler.removeCallbacksAndMessages(null);

                // The queue was just emptied, so a queued show or delayed hide is gone. Hiding
                // here means a request still in flight no longer shows the overlay.
                hideProgress();

                // Set current tab code.
                currentTab = TAB_FUTURE;
                tabCode = codeA;

                messageHandler.sendEmptyMessage(MSG_REFRESH_TAB);

                // currentTab is already TAB_FUTURE, so getCurrentItems reads futureData. A list
                // loaded earlier is shown again without a new request.
                if (productAdapter.getCurrentItems() != null)
                    return;

                requestData();
            }
        });

        optionTab = (DratetoButton)rootView.findViewById(IdRes.tab_option);
        optionTab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        optionTab.setTag(tabCodes[TAB_OPTION]);

        DisplayUtil.setTextStyled(optionTab, tabNames[TAB_OPTION], (int)(DisplayUtil.getScreenWidth(activity) / 4.0F), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.tabTextColor));

        optionTab.getLayoutParams().height = (int)DisplayUtil.dpToPx(activity, 30);

        optionTab.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (currentTab == TAB_OPTION)
                    return;

                // Clears any queued message from the previous tab before switching, as the future
                // tab does.
                messageHandler.removeCallbacksAndMessages(null);

                hideProgress();

                currentTab = TAB_OPTION;
                tabCode = codeB;

                messageHandler.sendEmptyMessage(MSG_REFRESH_TAB);

                // A non-null nameMap from an earlier option reply counts as loaded, so no request
                // is made.
                if (optionAdapter.getOptionBundle() != null)
                    return;

                requestData();
            }
        });

        warrantTab = (DratetoButton)rootView.findViewById(IdRes.tab_warrant);
        warrantTab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        warrantTab.setTag(tabCodes[TAB_WARRANT]);

        DisplayUtil.setTextStyled(warrantTab, tabNames[TAB_WARRANT], (int)(DisplayUtil.getScreenWidth(activity) / 4.0F), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.tabTextColor));

        warrantTab.getLayoutParams().height = (int)DisplayUtil.dpToPx(activity, 30);

        warrantTab.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (currentTab == TAB_WARRANT)
                    return;

                // currentTab is set before the queue is cleared. Both steps run on the UI thread
                // before any queued message could run.
                currentTab = TAB_WARRANT;

                messageHandler.removeCallbacksAndMessages(null);

                hideProgress();

                messageHandler.sendEmptyMessage(MSG_REFRESH_TAB);

                // getCurrentItems reads the warrant tab for the current subTab. A non-null
                // result means that sub tab's list is already loaded. On this cached path tabCode
                // is left unchanged.
                if (productAdapter.getCurrentItems() != null)
                {
                    if (subTab == SUB_LEFT)
                    {
                        if (productAdapter.getLeftItems() != null)
                            return;

                        tabCode = codeC;
                        requestData();
                    }
                    else
                    {
                        if (productAdapter.getRightItems() != null)
                            return;

                        tabCode = codeD;
                        requestData();
                    }
                }
                else
                {
                    // The shown sub tab's list (a reply without rows for it left warrantData null).
                    tabCode = subTab == SUB_LEFT ? codeC : codeD;
                    requestData();
                }
            }
        });
    }

    /**
     * Both sub tabs are fitted to a sixth of the screen width. Their tags are the sub tab codes
     * that highlightSubTabs looks up.
     */
    private void setupWarrantTabs()
    {
        warrantContent = (LinearLayout)rootView.findViewById(IdRes.warrant_content);

        LinearLayout subTabLayout = (LinearLayout)rootView.findViewById(IdRes.tab_left_right_layout);
        subTabLayout.getLayoutParams().height = (int)DisplayUtil.dpToPx(activity,30);

        DratetoButton subTab1 = (DratetoButton)rootView.findViewById(IdRes.tabWarrentLeft);
        subTab1.setTag(subTabCodes[SUB_LEFT]);
        subTab1.setBackgroundResource(DrawableIds.tab_interrelated);

        DisplayUtil.setTextStyled(subTab1, subTabNames[SUB_LEFT], (int)(DisplayUtil.getScreenWidth(activity) / 6.0F), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.titleText));

        subTab1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the sub tab already selected does nothing.
                if (subTab == SUB_LEFT)
                    return;

                // Drop pending messages.
                messageHandler.removeCallbacksAndMessages(null);

                hideProgress();

                // tabCode is set before any requestData call below, so the request asks for the
                // left list.
                tabCode = codeC;
                subTab = SUB_LEFT;

                messageHandler.sendEmptyMessage(MSG_UPDATE_SUB);

                // A left list cached from an earlier reply is reused. The list is scrolled back to
                // the top, the adapter is pointed at the cached list, and it is redrawn without a
                // request.
                if (productAdapter.getLeftItems() != null)
                {
                    // Scroll back to the top.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            warrantListView.setSelectionFromTop(0, 0);
                        }
                    });

                    productAdapter.setLeftSelected(true);

                    // Update UI.
                    messageHandler.sendEmptyMessage(MSG_NOTIFY_DATA);
                }
                else
                {
                    // With currentTab at TAB_WARRANT, this clears warrantData but keeps the cached
                    // leftItems and rightItems. getCount then returns 0 until the reply arrives,
                    // so the other sub tab's rows are not shown while loading.
                    productAdapter.setData(null, true);

                    // Update UI.
                    messageHandler.sendEmptyMessage(MSG_NOTIFY_DATA);

                    requestData();
                }
            }
        });

        DratetoButton subTab2 = (DratetoButton)rootView.findViewById(IdRes.tabWarrentRight);
        subTab2.setTag(subTabCodes[SUB_RIGHT]);
        subTab2.setBackgroundResource(DrawableIds.tab_interrelated);

        DisplayUtil.setTextStyled(subTab2, subTabNames[SUB_RIGHT], (int)(DisplayUtil.getScreenWidth(activity) / 6.0F), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.titleText));

        subTab2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (subTab == SUB_RIGHT)
                    return;

                // Drop pending messages.
                messageHandler.removeCallbacksAndMessages(null);

                hideProgress();

                // The right sub tab mirrors the left one and uses codeD.
                tabCode = codeD;
                subTab = SUB_RIGHT;

                messageHandler.sendEmptyMessage(MSG_UPDATE_SUB);

                if (productAdapter.getRightItems() != null)
                {
                    // Scroll back to the top.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            warrantListView.setSelectionFromTop(0, 0);
                        }
                    });

                    // setLeftSelected(false) makes getCount and getItem read rightItems.
                    productAdapter.setLeftSelected(false);

                    // Update UI.
                    messageHandler.sendEmptyMessage(MSG_NOTIFY_DATA);
                }
                else
                {
                    // setData returns before using the boolean when data is null, so useLeftList
                    // stays true here. The reply's setData(data, false) switches it to the right
                    // list.
                    productAdapter.setData(null, false);

                    // Update UI.
                    messageHandler.sendEmptyMessage(MSG_NOTIFY_DATA);

                    requestData();
                }
            }
        });

        warrantListView = (ListView)rootView.findViewById(IdRes.warrant_listview);
        warrantListView.setCacheColorHint(Color.TRANSPARENT);

        // The warrant list shares productAdapter with the future list. Only the visible content
        // section shows it.
        warrantListView.setAdapter(productAdapter);
    }

    /**
     * Declares no methods.
     */
    public interface Listener
    {
    }

    /**
     * Holds a row's child views. Each row stores its holder with setTag so a recycled row skips
     * findViewById.
     */
    private class ChildHolder
    {
        TextView nameView;
        ImageView addIcon;
    }

    private class GroupHolder
    {
        TextView nameView;
    }

    private class ItemHolder
    {
        TextView codeView;
        TextView nameView;
        ImageView addIcon;
    }

    /**
     * Serves TAB_FUTURE and TAB_WARRANT from separate fields and reads the outer currentTab and
     * subTab on every call. In the option tab it reports zero rows.
     */
    private class ProductAdapter extends BaseAdapter {
        private OptionData2 futureData;
        /**
         * The last warrant reply, or null while a sub tab is loading. getCount treats null as
         * empty even when a cached list exists.
         */
        private OptionData2 warrantData;

        /**
         * One cached row list for each warrant sub tab. They survive tab switches, and
         * setData(null, …) does not clear them.
         */
        private ArrayList<StockRow2> leftItems;
        private ArrayList<StockRow2> rightItems;

        /**
         * Copied from the outer sizes at construction. Later changes to the outer fields do not
         * reach this adapter.
         */
        private int rowHeight;

        private int leftWidth;
        private int codeWidth;
        private int nameWidth;

        /**
         * Chooses whether getCount and getItem read leftItems or rightItems in the warrant tab.
         */
        private boolean useLeftList;

        public ProductAdapter()
        {
            rowHeight = CommonInterrelatedView.this.rowHeight;
            leftWidth = subItemWidth;
            codeWidth = imageSize;
            nameWidth = CommonInterrelatedView.this.nameWidth;

            useLeftList = true;
        }

        /**
         * Tab clicks use it to decide whether a fetch is needed: null means the shown list is not
         * loaded. For example, in the warrant tab with subTab SUB_LEFT, a set warrantData and a
         * null leftItems, it returns null and the caller requests codeC.
         */
        public ArrayList<StockRow2> getCurrentItems()
        {
            if (currentTab == TAB_FUTURE)
            {
                // If the data or the list is null.
                if (futureData == null || futureData.rows == null)
                    return null;

                return  futureData.rows;
            }
            else if (currentTab == TAB_WARRANT)
            {
                // If the data is null.
                if (warrantData == null)
                    return null;

                if (subTab == SUB_LEFT)
                {
                    // If the list is null.
                    if (leftItems == null)
                        return null;
                    else
                        return leftItems;
                }
                else
                {
                    // If the list is null.
                    if (rightItems == null)
                        return null;
                    else
                        return rightItems;
                }
            }
            else
            {
                // The option tab keeps its data in OptionAdapter, so the answer here is null.
                return null;
            }
        }

        public ArrayList<StockRow2> getLeftItems()
        {
            if (leftItems != null)
                return leftItems;
            else
                return null;
        }

        public ArrayList<StockRow2> getRightItems()
        {
            if (rightItems != null)
                return rightItems;
            else
                return null;
        }

        /**
         * Acts on currentTab at call time, not on what the data holds, and stores nothing while in
         * the option tab. For example, setData(d, false) in the warrant tab with non-null d.rows
         * sets warrantData to d, rightItems to d.rows and useLeftList to false.
         */
        public void setData(OptionData2 data, boolean left)
        {
            if (currentTab == TAB_FUTURE)
            {
                // In the future tab the list choice simply follows subTab.
                useLeftList = subTab == SUB_LEFT;

                futureData = data;
            }
            else if (currentTab == TAB_WARRANT)
            {
                warrantData = data;

                useLeftList = true;
                // With null data or rows, the cached lists stay as they were and useLeftList stays
                // true.
                if (warrantData == null || warrantData.rows == null)
                    return;

                useLeftList = left;
                if (left)
                    leftItems = warrantData.rows;
                else
                    rightItems = warrantData.rows;
            }
        }

        public void setLeftSelected(boolean left)
        {
            useLeftList = left;

            // A reply without rows for the other list left warrantData null; the cached list shown
            // again still counts.
            if (warrantData == null)
                warrantData = new OptionData2();
        }

        /**
         * The future tab counts futureData.rows. The warrant tab counts the list chosen by
         * useLeftList, but only while warrantData is not null. The option tab counts nothing.
         */
        @Override
        public int getCount()
        {
            if (currentTab == TAB_FUTURE)
            {
                if (futureData == null || futureData.rows == null)
                    return 0;

                return futureData.rows.size();
            }
            else if (currentTab == TAB_WARRANT)
            {
                if (warrantData == null)
                    return 0;

                if (useLeftList)
                {
                    if (leftItems == null)
                        return 0;
                    else
                        return leftItems.size();
                }
                else
                {
                    if (rightItems == null)
                        return 0;
                    else
                        return rightItems.size();
                }
            }

            return 0;
        }

        /**
         * Reads the same list that getCount sizes. When that list is absent, the index itself is
         * returned as an Integer.
         */
        @Override
        public Object getItem(int index)
        {
            if (currentTab == TAB_FUTURE)
            {
                if (futureData == null || futureData.rows == null)
                    return index;

                return futureData.rows.get(index);
            }
            else if (currentTab == TAB_WARRANT)
            {
                if (useLeftList)
                {
                    if (leftItems == null)
                        return index;

                    return leftItems.get(index);
                }
                else
                {
                    if (rightItems == null)
                        return index;

                    return rightItems.get(index);
                }
            }

            return index;
        }

        @Override
        public long getItemId(int index)
        {
            return index;
        }

        /**
         * Recycles rows through ItemHolder. The code, name and add icon widths come from the sizes
         * copied in the constructor.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ItemHolder holder;

            if (convertView == null)
            {
                holder = new ItemHolder();

                // Inflating against the parent without attaching gives the row layout parameters,
                // so the size assignments that follow have an object to change.
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_common_search_v2, parent, false);

                convertView.getLayoutParams().height = rowHeight;

                holder.addIcon = (ImageView)convertView.findViewById(IdRes.add_custom);
                holder.addIcon.getLayoutParams().width = codeWidth;
                holder.addIcon.getLayoutParams().height = codeWidth;

                holder.codeView = (TextView)convertView.findViewById(IdRes.code);
                holder.codeView.getLayoutParams().width = leftWidth;
                holder.codeView.getLayoutParams().height = rowHeight;
                holder.codeView.setGravity(Gravity.CENTER_VERTICAL);

                holder.nameView = (TextView)convertView.findViewById(IdRes.name);
                holder.nameView.getLayoutParams().width = nameWidth;
                holder.nameView.getLayoutParams().height = rowHeight;
                holder.nameView.setGravity(Gravity.CENTER_VERTICAL);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ItemHolder) convertView.getTag();
            }

            // A recycled row may still show another position's values, so its icon and text are
            // cleared before rebinding.
            holder.addIcon.setBackgroundResource(0);
            holder.codeView.setText("");
            holder.nameView.setText("");

            holder.addIcon.setBackgroundResource(DrawableIds.btn_add);
            // A new listener is set on each bind so it captures this position. It opens the order
            // popup with the row's code and name.
            holder.addIcon.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    STKItem request = new STKItem();

                    request.code = ((StockRow2) getItem(position)).code;
                    request.name = ((StockRow2) getItem(position)).name;

                    StockPopup.showOrderPopup(activity, function, arguments, request, isEnabled);
                }
            });

            // Set code.
            DisplayUtil.setTextStyled(holder.codeView, ((StockRow2)getItem(position)).code, leftWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.textColorPrimary));

            // Set name.
            DisplayUtil.setTextStyled(holder.nameView, ((StockRow2)getItem(position)).name, nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.textColorPrimary));

            convertView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The code is recorded as recent before either path runs.
                    ConfigLoader.addRecentStock(activity, ((StockRow2) getItem(position)).code);

                    // With a shared callback present, the selection goes to that callback instead
                    // of the stock detail event.
                    if (sharedCallback != null) {
                        STKItem item = new STKItem();

                        item.code = ((StockRow2)getItem(position)).code;
                        item.name = ((StockRow2)getItem(position)).name;
                        item.type = ((StockRow2)getItem(position)).type;

                        sharedCallback.onItemSelected(item, 2);

                        // Cleared so only the first tapped row reaches this callback. Later taps
                        // take the stock detail path.
                        sharedCallback = null;

                        ((DrawerController) function.getDrawer()).close();

                        // The popups are dismissed directly below. The queued MSG_CLOSE runs later
                        // and also clicks the close button.
                        messageHandler.sendEmptyMessage(MSG_CLOSE);

                        // Close interrelated view.
                        setBaseCommonInterrelatedViewListener(null);
                        StockPopup.dismissAll();
                    } else {
                        // Sends a StockDetail event holding a one-item list at position 0. The
                        // Back flag is copied from ObserverHub.backEnabled.
                        Bundle eventBundle = new Bundle();

                        eventBundle.putString("FunctionType", "EventManager");
                        eventBundle.putString("FunctionEvent", "StockDetail");

                        Bundle configBundle = new Bundle();

                        ArrayList<STKItem> itemSet = new ArrayList<STKItem>();

                        STKItem item = new STKItem();

                        item.code = ((StockRow2) getItem(position)).code;

                        itemSet.add(item);

                        configBundle.putParcelableArrayList("ItemSet", itemSet);
                        configBundle.putInt("ItemPosition", 0);
                        configBundle.putBoolean("Back", ObserverHub.backEnabled);

                        eventBundle.putBundle("Config", configBundle);

                        function.doFunctionEvent(eventBundle);
                        ((DrawerController) function.getDrawer()).close();

                        messageHandler.sendEmptyMessage(MSG_CLOSE);

                        // Close interrelated view.
                        setBaseCommonInterrelatedViewListener(null);
                        StockPopup.dismissAll();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Group titles come from groups. For each group name, nameMap holds the child names and
     * codeMap the child codes. The two lists are matched by index, so both must have the same
     * order and at least as many entries as the names list.
     */
    private class OptionAdapter extends BaseExpandableListAdapter {
        private OptionData2 groupData;

        private int childHeight;
        private int groupHeight;
        private int subItemWidth;
        private int nameWidth;

        /**
         * Group headers are half a child row high, for example 144 px rows give 72 px headers.
         * Names take the screen width minus the icon.
         */
        public OptionAdapter() {
            childHeight = rowHeight;
            groupHeight = childHeight / 2;
            subItemWidth = imageSize;
            nameWidth = (int) (DisplayUtil.getScreenWidth(activity) - subItemWidth);
        }

        /**
         * Falls back to the boxed index when there are no groups, and then getGroupCount is 0.
         */
        @Override
        public Object getGroup(int groupIndex) {
            if (groupData == null || groupData.groups == null)
                return groupIndex;

            return groupData.groups.get(groupIndex);
        }

        @Override
        public int getGroupCount() {
            if (groupData == null || groupData.groups == null)
                return 0;

            return groupData.groups.size();
        }

        @Override
        public long getGroupId(int groupIndex) {
            return groupIndex;
        }

        /**
         * Returns a child's code from codeMap. The child index as text stands in when either map
         * or the group list is missing.
         */
        private Object getChildName(int groupIndex, int childIndex) {
            if (groupData == null)
                return Integer.toString(childIndex);

            if (groupData.groups == null || groupData.codeMap == null)
                return Integer.toString(childIndex);
            else {
                ArrayList<String>  groupList = groupData.groups;
                Bundle bundle = groupData.codeMap;

                return bundle.getStringArrayList(groupList.get(groupIndex)).get(childIndex);
            }
        }

        /**
         * Sized by the nameMap list, so codeMap must have at least as many entries for
         * getChildName to succeed.
         */
        @Override
        public int getChildrenCount(int groupIndex) {
            if (groupData == null)
                return 0;

            if (groupData.nameMap == null || groupData.groups == null)
                return 0;
            else
                return groupData.nameMap.getStringArrayList(groupData.groups.get(groupIndex)).size();
        }

        /**
         * Returns the child's display name from nameMap, or the boxed index when no data is set.
         */
        @Override
        public Object getChild(int groupIndex, int childIndex) {
            if (groupData == null)
                return childIndex;

            if (groupData.nameMap == null || groupData.groups == null)
                return childIndex;
            else
                return groupData.nameMap.getStringArrayList(groupData.groups.get(groupIndex)).get(childIndex);
        }

        @Override
        public long getChildId(int groupIndex, int childIndex) {
            return childIndex;
        }

        /**
         * Ids are only positions, so they are not stable across data changes.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Headers recycle through GroupHolder. Only the title is rebound for each position.
         */
        @Override
        public View getGroupView(final int groupIndex, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;

            if (convertView == null) {
                holder = new GroupHolder();

                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_common_search_interrelated_option_group, parent, false);

                convertView.getLayoutParams().height = groupHeight;

                holder.nameView = (TextView) convertView.findViewById(IdRes.name);
                holder.nameView.getLayoutParams().height = groupHeight;
                holder.nameView.setGravity(Gravity.CENTER_VERTICAL);

                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.nameView.setText("");

            // Setting any listener, even null, makes the header clickable. The header then takes
            // the tap itself, and the expandable list does not collapse the group.
            convertView.setOnClickListener(null);
            // A fixed colour string, unlike the skin colours used everywhere else.
            convertView.setBackgroundColor(Color.parseColor("#ff060909"));

            // Set name.
            DisplayUtil.setTextStyled(holder.nameView, (String)getGroup(groupIndex), nameWidth, DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.textColorSecondary));

            return convertView;
        }

        /**
         * Child rows recycle through ChildHolder. The child's name is shown, and its code is read
         * only when tapped.
         */
        @Override
        public View getChildView(final int groupIndex, final int childIndex, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;

            if (convertView == null) {
                holder = new ChildHolder();

                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_common_search_interrelated_v2, parent, false);

                convertView.getLayoutParams().height = childHeight;

                holder.addIcon = (ImageView) convertView.findViewById(IdRes.add_custom);
                holder.addIcon.getLayoutParams().width = subItemWidth;
                holder.addIcon.getLayoutParams().height = subItemWidth;

                holder.nameView = (TextView) convertView.findViewById(IdRes.name);
                holder.nameView.getLayoutParams().width = nameWidth;
                holder.nameView.getLayoutParams().height = childHeight;
                holder.nameView.setGravity(Gravity.CENTER_VERTICAL);

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            holder.addIcon.setBackgroundResource(0);
            holder.nameView.setText("");

            holder.addIcon.setBackgroundResource(DrawableIds.btn_add);
            // The order popup gets the code from codeMap and the name from nameMap for the same
            // position.
            holder.addIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    STKItem request = new STKItem();

                    request.code = (String)getChildName(groupIndex,childIndex);
                    request.name = (String)getChild(groupIndex, childIndex);

                    StockPopup.showOrderPopup(activity, function, arguments, request, isEnabled);
                }
            });

            // Set name.
            DisplayUtil.setTextStyled(holder.nameView, (String)getChild(groupIndex, childIndex), nameWidth
                    , DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.textColorPrimary));

            // Unlike ProductAdapter, this path never uses sharedCallback: it always sends the
            // StockDetail event. Popups close only through the queued MSG_CLOSE.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    ConfigLoader.addRecentStock(activity, (String)getChildName(groupIndex,childIndex));

                    Bundle eventBundle = new Bundle();

                    eventBundle.putString("FunctionType", "EventManager");
                    eventBundle.putString("FunctionEvent", "StockDetail");

                    Bundle configBundle = new Bundle();

                    ArrayList<STKItem> itemSet = new ArrayList<STKItem>();

                    STKItem item = new STKItem();

                    item.code = (String)getChildName(groupIndex, childIndex);

                    itemSet.add(item);

                    configBundle.putParcelableArrayList("ItemSet", itemSet);
                    configBundle.putInt("ItemPosition", 0);
                    configBundle.putBoolean("Back", ObserverHub.backEnabled);

                    eventBundle.putBundle("Config", configBundle);

                    function.doFunctionEvent(eventBundle);
                    ((DrawerController)function.getDrawer()).close();

                    messageHandler.sendEmptyMessage(MSG_CLOSE);
                }
            });

            return convertView;
        }

        /**
         * Taps are handled by the row's own click listener, so the list never selects children.
         */
        @Override
        public boolean isChildSelectable(int groupIndex, int childIndex) {
            return false;
        }

        /**
         * Tab clicks use nameMap as the marker that option data is loaded. A null result means
         * nothing was stored.
         */
        public Bundle getOptionBundle() {
            if (groupData != null) {
                Bundle bundle = groupData.nameMap;

                if (bundle != null)
                    return bundle;
                else
                    return null;
            } else {
                return null;
            }
        }

        /**
         * Replaces the whole data set, and null clears it. The caller must then notify and expand
         * groups, as the MSG_SHOW_DATA case does.
         */
        public void setData(OptionData2 data) {
            groupData = data;
        }
    }
}
