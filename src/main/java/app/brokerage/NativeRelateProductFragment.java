/*
 * Shows the warrants, futures and options related to one stock in three tabs, each with its own
 * ListView and adapter. A warrants query (queryWarrants, or queryWarrantsRdx when
 * AppConfig.isRdx()) returns the warrant rows together with the futures codes (featureCodes) and
 * options code (optCode). The futures and options tabs depend on those codes for their own
 * queries. Network callbacks store results in fields and post message 0 to uiHandler, which picks
 * the no-data, not-supported or list view and reloads all three adapters. Push data reaches
 * pushHandler, which merges price fields into stkItems by row index. setStkItem clears every
 * cached result, so the next tab click or refresh queries again for the new stock.
 */
package app.brokerage;


import app.ui.AlertHelper;
import app.net.ByteCodec;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.PushListener;
import app.net.TelegramResponse;
import parse.ParseResult;
import request.RequestBuilder;
import request.StockIdTable;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeRelateOption;
import com.drateto.variable.object.nativeafter.NativeRelateWarrants;
import com.drateto.variable.object.nativeafter.NativeRelateWarrantsList;
import com.drateto.widget.DratetoButton;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * 原生化模組：相關商品（權證、期貨、選擇權）
 */
public class NativeRelateProductFragment extends BaseStockFragment {
    /**
     * Also the prefix of the preference key that stores the selected tab, so renaming it loses the
     * saved tab choice.
     */
    private static String TAG = "NativeReleateProduct";
    /**
     * Gates the Log.d calls; as a static boolean field it starts false.
     */
    private static boolean DEBUG;
    /**
     * Text colour of unselected tab buttons; colorSelected on the next line is used for the
     * pressed tab and for row text in all three adapters.
     */
    private final int colorNormal = 0xffa3aeb2;
    private final int colorSelected = 0xffe1e1e1;
    private View rootView;
    /**
     * Each tab's click listener restyles all three buttons, so only the clicked one shows the
     * pressed drawable and colorSelected.
     */
    private DratetoButton warrantsButton;
    private DratetoButton featuresButton;
    private DratetoButton optionsButton;
    /**
     * Hidden by uiHandler in both the no-data and the empty-result states, and shown only for a
     * normal list.
     */
    private LinearLayout contentView;
    /**
     * Starts with the AFTER_NOT_SUPPORT property text; uiHandler replaces it with the current
     * tab's "no data" message whenever emptyResultFlag is set.
     */
    private TextView notSupportView;
    private TextView itemNameView;
    private TextView itemTypeView;
    private TextView itemPriceView;
    private TextView itemDateView;
    /**
     * The three list views sit in one layout, and the redraw code keeps exactly one of them
     * VISIBLE according to selectedTab.
     */
    private ListView warrantsListView;
    private ListView featuresListView;
    private ListView optionsListView;
    private WarrantAdapter warrantAdapter;
    private StockItemAdapter stockAdapter;
    private OptionAdapter optionAdapter;
    /**
     * Whole parsed warrants reply; besides the warrant rows it carries feature_code and Opt_code,
     * which the options click handler reads when optCode is still null.
     */
    private NativeRelateWarrantsList warrantsList;
    private String stkId;
    private String stkName;
    /**
     * Null means the warrants reply has not arrived yet; an array holding only "0" means the stock
     * has no futures (see isNoneCode).
     */
    private String[] featureCodes; // 期選代碼
    /**
     * Futures rows. Their positions are the indices that itemIndexMap and pushHandler use, so the
     * list must not be reordered while push updates arrive.
     */
    private ArrayList<STKItem> stkItems;
    /**
     * Null until a warrants reply arrives; the value "0" means the stock has no options.
     */
    private String optCode;
    private String optCodeRdx; // RDX 模式的期選代碼
    /**
     * Copy of the reply's warrant list, reordered by sortWarrantsByType; it is the list uiHandler
     * hands to warrantAdapter on each redraw.
     */
    private ArrayList<NativeRelateWarrants> warrants;
    /**
     * One entry per option month, built by queryOptions or queryOptionsRdx.
     */
    private ArrayList<NativeRelateOption> options;
    private LinearLayout contentLayout;
    /**
     * Set when the warrants reply has neither warrants nor codes, or when the non-RDX warrants
     * query fails; uiHandler checks it before every other state.
     */
    private boolean noDataFlag = false;
    /**
     * Cleared at the start of every tab click and set when that tab has no codes, so its "no data"
     * text only applies to the tab just chosen.
     */
    private boolean emptyResultFlag = false;
    /**
     * Column-title row above the warrants and futures lists; the options tab hides it.
     */
    private LinearLayout listItemLayout;


    private int tabWidth = 0;
    /**
     * 0 is warrants, 1 is futures, and maxTab (2) doubles as the options tab index throughout the
     * class.
     */
    private int selectedTab = 0;
    private int minTab = 0;
    private int maxTab = 2;
    private boolean viewDestroyed = true;
    private boolean loaded = false;
    private final int TAB_WARRANTS = 0;
    private final int TAB_FEATURES = 1;
    /**
     * Maps an item code to its row index in stkItems. A new empty Bundle is created on each
     * futures query, and push handling only updates codes found here.
     */
    private Bundle itemIndexMap;
    /**
     * Reset to an empty list at the start of each futures query.
     */
    private ArrayList<STKItem> pendingItems;
    /**
     * pushHandler drops every message while this is false.
     */
    private boolean active = false;
    /**
     * Set by refresh and cleared by every tab click; if still set when the fragment resumes,
     * onResume runs refresh again once.
     */
    private boolean pendingRefresh = false;
    /**
     * Comma-separated codes cancelled by unsubscribeCodes when leaving.
     */
    private String subscribedCodes = "";

    /**
     * Decides which stock and tab to show before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the last tab the user picked, stored under TAG + "select_index" by the click
        // handlers.
        selectedTab = getPreferenceInt(TAG + "select_index", minTab, maxTab);
        // On a first start the stock id and an optional starting tab come from the arguments; on
        // recreation the stock id comes from onSaveInstanceState.
        if (savedInstanceState == null) {
            stkId = getArguments().getString("stkID", "");
            // -1 is the "not given" default, so only an explicit moveTabTo argument overrides the
            // stored tab.
            if (getArguments().getInt("moveTabTo", -1) != -1) {
                selectedTab = getArguments().getInt("moveTabTo", -1);
            }
        } else {
            stkId = savedInstanceState.getString("stkID");
        }

    }

    /**
     * Builds the tab bar, column header and three lists, then shows the header and list that match
     * selectedTab; data arrives later via the click handlers and uiHandler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Supplies the AFTER_NOT_SUPPORT text given to notSupportView further down.
        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        // A quarter of the screen width in pixels.
        tabWidth = (int) DisplayUtil.getScreenWidth(activity) / 4;

        rootView = inflater.inflate(LayoutIds.native_relate_purduct, container, false);

        ((LinearLayout) rootView.findViewById(IdRes.tab_layout)).getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);


        // The click listeners set below hold the query logic for each tab; refresh and uiHandler
        // message 1 trigger them through performClick.
        warrantsButton = rootView.findViewById(IdRes.btn_warrants);
        featuresButton = rootView.findViewById(IdRes.btn_features);
        optionsButton = rootView.findViewById(IdRes.btn_options);

        //權證
        warrantsButton.setText("權證");
        // Size is passed in pixels after converting 13dp, so the text scales with screen density.
        warrantsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        warrantsButton.setTextColor(colorSelected);
        warrantsButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
        // Warrants tab: queries only when no warrant list is cached, otherwise shows the cached
        // list at once.
        warrantsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A real or simulated click covers any pending refresh, so onResume will not
                // repeat it.
                pendingRefresh = false;

                emptyResultFlag = false; // 準備切換分頁

                warrantsButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                warrantsButton.setTextColor(colorSelected);

                featuresButton.setTextColor(colorNormal);
                featuresButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

                optionsButton.setTextColor(colorNormal);
                optionsButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

                // The reply lands in warrantsCallback or warrantsRdxCallback, which sort the list
                // and redraw.
                if (warrants == null) {
                    if (AppConfig.isRdx()) {
                        queryWarrantsRdx();
                    } else {
                        queryWarrants();
                    }
                }

                // Persisted right away so the next onCreate reopens on this tab.
                selectedTab = TAB_WARRANTS;
                putPreferenceInt(TAG + "select_index", selectedTab);

                // Cached data path: reload the adapter and redraw without a network call.
                if (warrants != null) {
                    warrantAdapter.setWarrants(warrants);
                    warrantAdapter.notifyDataSetChanged();
                    uiHandler.sendEmptyMessage(0);
                }
            }
        });

        //期貨
        featuresButton.setText("期貨");
        featuresButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        featuresButton.setTextColor(colorNormal);
        featuresButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        // Futures tab: needs featureCodes from the warrants reply before it can query futures.
        featuresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingRefresh = false;

                emptyResultFlag = false; // 準備切換分頁

                featuresButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                featuresButton.setTextColor(colorSelected);

                warrantsButton.setTextColor(colorNormal);
                warrantsButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

                optionsButton.setTextColor(colorNormal);
                optionsButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

                // Codes missing: if warrants are cached the stock simply has no futures codes;
                // otherwise the warrants query is re-sent to get them.
                if (featureCodes == null) {
                    if (warrants != null && warrantsList != null) {
                        emptyResultFlag = true; // 期貨無代號,但是有權證資料
                        // Message 0 is the redraw, which shows the futures "no data" text because
                        // emptyResultFlag is set.
                        uiHandler.sendEmptyMessage(0);
                    } else {

                        // The warrants reply posts message 1 when this tab is selected, which
                        // clicks this button again once featureCodes is set.
                        if (AppConfig.isRdx()) {
                            queryWarrantsRdx();
                        } else {
                            queryWarrants();
                        }
                    }
                } else {
                    // A single "0" code marks a stock without futures, so the not-available text
                    // is shown instead of querying.
                    if (isNoneCode(featureCodes)) {
                        emptyResultFlag = true;
                        uiHandler.sendEmptyMessage(0);
                    } else {
                        // Skips the query only when futures are already showing with data.
                        // Example: selectedTab 1 and stkItems non-null gives no query; coming from
                        // tab 0 always queries.
                        if (!(selectedTab == TAB_FEATURES && stkItems != null)) {
                            if (AppConfig.isRdx()) {
                                queryFuturesRdx();
                            } else {
                                queryFutures();
                            }
                        }
                    }
                }

                // Set after the query call because the condition above compares against the
                // previous tab.
                selectedTab = TAB_FEATURES;
                putPreferenceInt(TAG + "select_index", selectedTab);

                // Shows any cached futures rows right away while a new reply may still be pending.
                if (stkItems != null) {
                    stockAdapter.setItems(stkItems);
                    stockAdapter.notifyDataSetChanged();
                }

                // Redraws even without items so the header titles and visible list switch to
                // futures.
                uiHandler.sendEmptyMessage(0);
            }
        });

        //選擇權
        optionsButton.setText("選擇權");
        optionsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        optionsButton.setTextColor(colorNormal);
        optionsButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        // Options tab: needs optCode from the warrants reply before it can list option months.
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingRefresh = false;

                emptyResultFlag = false; // 準備切換分頁

                optionsButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                optionsButton.setTextColor(colorSelected);

                warrantsButton.setTextColor(colorNormal);
                warrantsButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

                featuresButton.setTextColor(colorNormal);
                featuresButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);


                // Picks up the options code from an earlier warrants reply when it was not copied
                // into optCode yet.
                if (optCode == null && warrantsList != null && warrantsList.Opt_code != null)
                    optCode = warrantsList.Opt_code;

                // Same fallback as the futures tab: no code and cached warrants means "no
                // options", otherwise query warrants to fetch the code.
                if (optCode == null) {
                    if (warrants != null && warrantsList != null) {
                        emptyResultFlag = true; // 沒有選擇權資料,但是有權證資料
                        uiHandler.sendEmptyMessage(0);
                    } else {
                        // Redraws first so the options layout shows while the warrants reply is
                        // pending; message 1 later re-clicks this tab.
                        uiHandler.sendEmptyMessage(0);
                        if (AppConfig.isRdx()) {
                            queryWarrantsRdx();
                        } else {
                            queryWarrants();
                        }
                    }
                } else {
                    // "0" is the no-options marker, the counterpart of isNoneCode for futures.
                    if (optCode.equals("0")) {
                        emptyResultFlag = true;
                        uiHandler.sendEmptyMessage(0);
                    } else {
                        // Re-queries unless the options tab is already showing with months loaded.
                        if (!(selectedTab == maxTab && options != null)) {
                            if (AppConfig.isRdx()) {
                                queryOptionsRdx();
                            } else {
                                queryOptions();
                            }
                        }
                    }
                }

                // maxTab is the options tab index.
                selectedTab = maxTab;
                putPreferenceInt(TAG + "select_index", selectedTab);

                // Cached months are pushed to the adapter so they appear before any new reply.
                if (options != null) {
                    optionAdapter.setOptions(options);
                    optionAdapter.notifyDataSetChanged();
                    uiHandler.sendEmptyMessage(0);
                }

                uiHandler.sendEmptyMessage(0);
            }
        });

        // Resets all three buttons, then marks the tab restored in onCreate, overriding the
        // pressed style each button got above.
        warrantsButton.setTextColor(colorNormal);
        warrantsButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        featuresButton.setTextColor(colorNormal);
        featuresButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        optionsButton.setTextColor(colorNormal);
        optionsButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        if (selectedTab == TAB_WARRANTS) {
            warrantsButton.setTextColor(colorSelected);
            warrantsButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
        } else if (selectedTab == TAB_FEATURES) {
            featuresButton.setTextColor(colorSelected);
            featuresButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
        } else if (selectedTab == maxTab) {
            optionsButton.setTextColor(colorSelected);
            optionsButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
        }

        // Header cells get fixed 20dp heights and 12dp text below; itemNameView keeps its layout
        // text size.
        contentView = rootView.findViewById(IdRes.content_view);

        // Header row background colour, set in code rather than in the layout.
        listItemLayout = rootView.findViewById(IdRes.list_item);
        listItemLayout.setBackgroundColor(0xff090a0b);

        itemNameView = rootView.findViewById(IdRes.item_name);
        itemNameView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 20);

        itemPriceView = rootView.findViewById(IdRes.item_price_updn);
        itemPriceView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 20);
        itemPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));

        itemDateView = rootView.findViewById(IdRes.item_date_range);
        itemDateView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 20);
        itemDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));

        itemTypeView = rootView.findViewById(IdRes.item_type_price);
        itemTypeView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 20);
        itemTypeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));

        //warrantsListView
        warrantsListView = rootView.findViewById(IdRes.warrants_listview);
        featuresListView = rootView.findViewById(IdRes.features_listview);
        optionsListView = rootView.findViewById(IdRes.options_listview);
        // Adapters are rebuilt with every view; warrants kept in the field from an earlier view
        // are reapplied so the list is not empty after recreation.
        warrantAdapter = new WarrantAdapter();
        stockAdapter = new StockItemAdapter();
        optionAdapter = new OptionAdapter();
        if (warrants != null) {
            warrantAdapter.setWarrants(warrants);
        }
        // Each list gets its own adapter once; later changes go through the adapters' setters plus
        // notifyDataSetChanged.
        warrantsListView.setAdapter(warrantAdapter);
        featuresListView.setAdapter(stockAdapter);
        optionsListView.setAdapter(optionAdapter);

        contentLayout = rootView.findViewById(IdRes.content_layout);

        // noDataText is not declared in this class; it is an inherited field assigned here.
        noDataText = rootView.findViewById(IdRes.no_data_text);
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        notSupportView = rootView.findViewById(IdRes.not_support_view);
        // Initial text only; uiHandler overwrites it with a per-tab message from messages when
        // emptyResultFlag is set.
        notSupportView.setText(properties.getProperty("AFTER_NOT_SUPPORT"));
        notSupportView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        // Same header and list visibility rules as uiHandler message 0, applied here for the first
        // frame; both places must change together.
        if (selectedTab == TAB_WARRANTS) {
            itemNameView.setText("權證名稱");
            itemTypeView.setText("類型");
            itemPriceView.setText("履約價");
            itemDateView.setText("最後交易日");

            warrantsListView.setVisibility(View.VISIBLE);
            featuresListView.setVisibility(View.GONE);
            optionsListView.setVisibility(View.GONE);

            listItemLayout.setVisibility(View.VISIBLE);

        } else if (selectedTab == TAB_FEATURES) {
            itemNameView.setText("商品");
            itemTypeView.setText("成交");
            itemPriceView.setText("漲跌");
            itemDateView.setText("幅度");

            warrantsListView.setVisibility(View.GONE);
            featuresListView.setVisibility(View.VISIBLE);
            optionsListView.setVisibility(View.GONE);

            listItemLayout.setVisibility(View.VISIBLE);

        } else {
            // The options tab shows only its list; month rows need no column titles.
            warrantsListView.setVisibility(View.GONE);
            featuresListView.setVisibility(View.GONE);
            optionsListView.setVisibility(View.VISIBLE);

            listItemLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Switches the fragment to another stock and drops every cached result so nothing from the
     * previous stock is shown.
     */
    @Override
    public void setStkItem(STKItem stkItem) {
        super.setStkItem(stkItem);

        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }

        // A stock without a code becomes an empty stkId; stkName is left unchanged in that case.
        if (stkItem.code != null) {
            stkId = stkItem.code;
            stkName = stkItem.name;
        } else {
            stkId = "";
        }

        // Null fields make the next tab click query again; callers follow this with refresh to
        // load the new data.
        warrants = null;
        warrantsList = null;
        featureCodes = null;
        optCode = null;
        optCodeRdx = null;
        stkItems = null;
        options = null;
    }

    /**
     * Re-runs the selected tab's click logic to reload its data.
     */
    @Override
    public void refresh() {
        super.refresh();

        // The click handler run by performClick clears this again before it returns.
        pendingRefresh = true;
        if (selectedTab == TAB_WARRANTS) {
            // performClick invokes the listener synchronously, so the query and restyling happen
            // inside this call.
            warrantsButton.performClick();
        } else if (selectedTab == TAB_FEATURES) {
            featuresButton.performClick();
        } else if (selectedTab == maxTab) {
            if (optionsButton.hasOnClickListeners()) {
                optionsButton.performClick();
            } else {
                optionsButton.performClick();
            }
        }
    }

    /**
     * Reloads properties if they were lost and runs a refresh that was left pending.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (properties == null) {
            properties = ConfigLoader.getProperties(activity);
        }

        if (properties == null) {
            properties = ConfigLoader.getProperties(activity);
        }

        // Cleared before calling refresh so a deferred refresh runs only once per resume.
        if (pendingRefresh) {
            pendingRefresh = false;
            refresh();
        }
    }

    /**
     * Stops everything that could touch the destroyed views or keep receiving data.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops queued redraw and re-click messages, which would otherwise reach views that no
        // longer exist.
        uiHandler.removeCallbacksAndMessages(null);
        viewDestroyed = true;
        // Cancels the push subscriptions listed in subscribedCodes, then detaches pushCallback
        // from NetworkManager.
        unsubscribeCodes();
        NetworkManager.getInstance().removePushListener(pushCallback);
    }

    /**
     * Saved so onCreate can restore the stock id after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", stkId);
    }

    /**
     * Non-RDX futures query. Without feature codes it first asks for the codes, and only if no
     * warrants are held. The reply goes to futuresCallback, which filters by featureCodes.
     */
    private void queryFutures() {

        // Empties the pending list and replaces the index map, so push data keyed to the old list
        // no longer matches any row.
        if (pendingItems == null) {
            pendingItems = new ArrayList<STKItem>();
        } else {
            pendingItems.clear();
        }
        itemIndexMap = new Bundle();

        PublishTelegram pst = PublishTelegram.getInstance();

        // No codes yet: only fetches warrants when none are held, and no futures request is sent
        // on this call.
        if (featureCodes == null) {
            if (warrants == null) {
                if (AppConfig.isRdx()) {
                    queryWarrantsRdx();
                } else {
                    queryWarrants();
                }
            }
        } else {
            // Field selector and data type are passed to buildFieldQuery unchanged.
            String filters = "012345abcdefghijklmnrsopDEGIKLMWRSTU";
            String dataType = "03";

            // A negative return means the request could not be sent; AlertHelper turns the code
            // into a toast message.
            int result = pst.send("S",
                    RequestBuilder.getInstance().buildFieldQuery(stkId, filters, 0, dataType), futuresCallback);
            if (result < 0) {
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
            }
        }
    }

    /**
     * RDX futures query; same preparation as queryFutures, but the request is a relate query sent
     * with sendRdx.
     */
    private void queryFuturesRdx() {

        if (pendingItems == null) {
            pendingItems = new ArrayList<STKItem>();
        } else {
            pendingItems.clear();
        }
        itemIndexMap = new Bundle();

        PublishTelegram pst = PublishTelegram.getInstance();
        if (featureCodes == null) {
            // Unlike queryFutures, the warrants query is also sent again when warrants exist but
            // no futures rows are held.
            if (warrants == null || stkItems == null) {
                queryWarrantsRdx();
            }
        } else {
            // The previous futures list is dropped before the new query. Relate query type "1" is
            // futures; queryOptionsRdx uses "2" for options.
            stkItems = null;
            // The reply goes to futuresCallback, the same listener as the non-RDX path.
            int result = pst.sendRdx(StockIdTable.buildRelateQuery(stkId, "1"), futuresCallback);
            if (result < 0) {
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
            }
        }
    }

    /**
     * Non-RDX option month query for optCode; the reply rebuilds options and redraws.
     */
    private void queryOptions() {

        if (DEBUG) {
            Log.d(TAG, "queryOptEx");
        }
        // Discards queued redraw and re-click messages before the new request.
        uiHandler.removeCallbacksAndMessages(null);

        PublishTelegram pst = PublishTelegram.getInstance();
        int result = pst.send("S", RequestBuilder.getInstance().buildOptionQuery(optCode, 0, 9999, ""), new PacketListener() {
            @Override
            public void onResponse(TelegramResponse telegramData) {
                // Both codes must be 0; otherwise the server message is shown and options stays as
                // it was.
                if (telegramData.resultCode == 0 && telegramData.statusCode == 0) {
                    OptionData mOPTData = ParserTelegram.parseOptionData(ConfigLoader.readString(telegramData.data));
                    if (mOPTData != null) {
                        // Each month string must contain "Opt" with text after it, or index 1
                        // below is out of range.
                        String[] month = mOPTData.getMonths();

                        options = new ArrayList<NativeRelateOption>();
                        NativeRelateOption op;
                        for (int i = 0; i < month.length; i++) {
                            op = new NativeRelateOption();
                            // Keeps the text after the first "Opt" and appends the MONTH_NAME
                            // suffix; for example "ABCOpt06" becomes "06" plus that suffix.
                            op.month = month[i].split("Opt")[1] + messages.getProperty("MONTH_NAME");
                            options.add(op);
                        }
                        optionAdapter.setOptions(options);
                        uiHandler.sendEmptyMessage(0);
                    }
                } else {
                    ToastUtil.show(activity, telegramData.message);
                }
            }

            @Override
            public void onClosed() {
                ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });

        if (result < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
        }
    }

    /**
     * Handles the non-RDX warrants reply: stores warrants and both product codes, sets the state
     * flags, then redraws or re-clicks the current tab.
     */
    private PacketListener warrantsCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            // The progress dialog is dismissed before any check, so it closes on failure as well.
            loadingIndicator.dismissProgressDialog();

            // Success needs status 0, result 0 and the error code "000" parsed from the decoded
            // data.
            String ErrorNumber = ParserTelegram.parseErrorCode(ByteUtil.decode(telegramData.data));

            if (telegramData.statusCode == 0 && telegramData.resultCode == 0 && ErrorNumber.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }

                warrantsList = new NativeRelateWarrantsList();
                warrantsList = ParserTelegram.parseRelateWarrants(ByteUtil.decode(telegramData.data));
                // Stores the codes that the futures and options tabs wait for.
                featureCodes = warrantsList.feature_code;
                optCode = warrantsList.Opt_code;
                if (warrantsList.list != null) {
                    // warrants is a separate list that sortWarrantsByType reorders. The adapter gets the unsorted
                    // list here until the next redraw.
                    warrants = (ArrayList<NativeRelateWarrants>) warrantsList.list.clone();
                    // Runs on the field copy, so warrants ends up ordered by type.
                    sortWarrantsByType();
                    warrantAdapter.setWarrants(warrantsList.list);
                } else {
                    // No warrants: if neither futures nor options exist the whole page is no-data;
                    // otherwise only the warrants tab shows its empty text.
                    if (isNoneCode(featureCodes) && optCode.equals("0")) {
                        noDataText.setText(messages.getProperty("LISTVIEW_NO_DATA"));
                        noDataFlag = true;
                    } else {
                        emptyResultFlag = true; // 沒有權證代號,但是有期選代號
                    }
                }

                // On another tab, message 1 clicks that tab again so it can query with the codes
                // that just arrived; on the warrants tab a redraw is enough.
                if (selectedTab != TAB_WARRANTS) {
                    uiHandler.sendEmptyMessage(1);
                } else {
                    uiHandler.sendEmptyMessage(0);
                }
            } else {
                // Failure clears all cached results and codes and sets noDataFlag, so the redraw
                // shows the general no-data text.
                warrants = null;
                warrantsList = null;
                featureCodes = null;
                optCode = null;
                optCodeRdx = null;
                noDataFlag = true;
                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        // Timeout or closed connection: shows the timeout text and closes the progress dialog,
        // without a redraw.
        @Override
        public void onClosed() {
            ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            loadingIndicator.dismissProgressDialog();
        }
    };

    /**
     * RDX counterpart of warrantsCallback; parses the text content instead of decoded bytes.
     */
    private PacketListener warrantsRdxCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            loadingIndicator.dismissProgressDialog();

            // Checks that "000" occurs at an index above 0; content starting with "000" and
            // holding no later "000" counts as failure.
            if (telegramData.statusCode == 0 && telegramData.resultCode == 0
                    && telegramData.content.indexOf("000") > 0) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }

                // Fields are assigned in the same order as warrantsCallback, and the rest of the
                // success path matches it.
                warrantsList = ParserTelegram.parseRelateWarrants(telegramData.content);
                featureCodes = warrantsList.feature_code;
                optCode = warrantsList.Opt_code;

                if (warrantsList.list != null) {
                    warrants = (ArrayList<NativeRelateWarrants>) warrantsList.list.clone();
                    sortWarrantsByType();
                    warrantAdapter.setWarrants(warrantsList.list);
                } else {
                    if (isNoneCode(featureCodes) && optCode.equals("0")) {
                        noDataText.setText(messages.getProperty("LISTVIEW_NO_DATA"));
                        noDataFlag = true;
                    } else {
                        emptyResultFlag = true; // 沒有權證代號,但是有期選代號
                    }
                }

                if (selectedTab != TAB_WARRANTS) {
                    uiHandler.sendEmptyMessage(1);
                } else {
                    uiHandler.sendEmptyMessage(0);
                }
            } else {
                // Unlike the non-RDX callback, a failure keeps earlier cached data and flags and
                // only redraws.
                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }

        }

        // Also redraws after the timeout message, which warrantsCallback does not do.
        @Override
        public void onClosed() {
            ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * RDX request for the codes and warrants of stkId. The reply goes to warrantsRdxCallback.
     */
    private void queryWarrantsRdx() {
        // Request name "SpNewStock" with the stock id, built for the RDX channel.
        String requestParam = RequestBuilder.getInstance().buildSpRdxQuery("SpNewStock", stkId);

        PublishTelegram pst = PublishTelegram.getInstance();
        int result = pst.sendRdxQuery(requestParam, warrantsRdxCallback);

        // Send failed immediately: shows the error and closes any progress dialog, since no reply
        // will come.
        if (result < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Non-RDX request for the codes and warrants of stkId. The reply goes to warrantsCallback.
     */
    private void queryWarrants() {
        // Same request name as the RDX path, sent with an extra "1" argument through the "S"
        // channel.
        String requestParam = RequestBuilder.getInstance().buildSpQuery("SpNewStock", stkId, "1");

        PublishTelegram pst = PublishTelegram.getInstance();
        int result = pst.send("S", requestParam, warrantsCallback);

        if (result < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Shared by queryFutures and queryFuturesRdx; keeps only the returned items whose code matches
     * a futures code prefix.
     */
    private PacketListener futuresCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            loadingIndicator.dismissProgressDialog();
            // destroyed is an inherited field; replies arriving after destruction only close the
            // dialog.
            if (destroyed) {
                return;
            }
            if (telegramData.statusCode == 0 && telegramData.resultCode == 0) {
                ParseResult pr;
                // The reply bytes are decoded differently per mode before being parsed as a query
                // result.
                if (AppConfig.isRdx()) {
                    pr = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(telegramData.data));
                } else {
                    pr = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.readString(telegramData.data));
                }

                // With no items, stkItems is left unchanged, so it stays null after
                // queryFuturesRdx cleared it.
                if (pr.count > 0) {
                    stkItems = new ArrayList<STKItem>();
                    for (int i = 0; i < pr.items.size(); i++) {
                        STKItem stk = pr.items.get(i);

                        // Each feature code must have at least 3 characters. An item matching on
                        // the first 3 characters, or else on the first 2, is added once per
                        // matching code, so two matching codes add it twice.
                        for (String featureCode : featureCodes) {
                            if (stk.code.startsWith(featureCode.substring(0, 3))) {
                                stkItems.add(stk);
                            } else if (stk.code.startsWith(featureCode.substring(0, 2))) {
                                stkItems.add(stk);
                            }
                        }
                    }
                }
                // A null list is accepted; the adapter then reports zero rows.
                stockAdapter.setItems(stkItems);
                uiHandler.sendEmptyMessage(0);
            } else {
                ToastUtil.show(activity, telegramData.message);
                loadingIndicator.dismissProgressDialog();
            }
        }

        @Override
        public void onClosed() {
            loadingIndicator.dismissProgressDialog();
            if (destroyed) {
                return;
            }
            ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    /**
     * Receives push traffic for subscribed codes and forwards matching updates to the futures
     * list.
     */
    private PushListener pushCallback = new PushListener() {
        @Override
        public void onPushMessage(String subjectName, String content) {
            // Every push message is passed to loadingIndicator first, whatever it contains.
            loadingIndicator.onPush(activity, content);

            try {
                // Expects "x;f0@@f1@@...@@f6..." with the code in the seventh "@@" field;
                // malformed content throws and is caught below.
                String[] fields = content.split(";")[1].split("@@");

                if (itemIndexMap != null && itemIndexMap.containsKey(fields[6])) {
                    stockAdapter.setItems(stkItems);
                    uiHandler.sendEmptyMessage(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPushData(String subjectName, String subscribeCode, byte[] content) {
            // Takes the first parsed item; the content must decode to at least one item.
            STKItem mpi = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, ConfigLoader.readString(content)).items.get(0);

            // Only codes present in itemIndexMap are forwarded, with the row index in msg.what and
            // the item in msg.obj.
            if (itemIndexMap.containsKey(mpi.code)) {
                int index = itemIndexMap.getInt(mpi.code);
                Message msg = new Message();
                msg.what = index;
                msg.obj = mpi;
                pushHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Applies a batch of parsed items to stkItems, updating every row with a matching code, then
     * redraws once.
     */
    private Handler itemsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj must be a ParseResult. Every item's code is expected in itemIndexMap so it
            // can be mapped to its row.
            ParseResult pr = (ParseResult) msg.obj;
            int index;
            for (STKItem mpi : pr.items) {
                index = itemIndexMap.getInt(mpi.code);
                // During trading time, and only when the update has no "I_E3" entry in extraData,
                // the new price is written into the row's extraData.
                if (ConfigLoader.isTradingTime(activity, stkItems.get(index))) {
                    if (mpi.extraData == null || !mpi.extraData.containsKey("I_E3")) {
                        ByteUtil.putPrice(
                                stkItems.get(index).extraData,
                                mpi.price);
                    }
                }

                // Works on copies, so neither mpi nor the stored row is changed by the merge.
                STKItem bstk = new STKItem();
                STKItem astk = new STKItem();
                ByteUtil.copy(astk, mpi);
                ByteUtil.copy(bstk, stkItems.get(index));
                ByteUtil.mergeUpdate(bstk, astk);

                // Scans all rows because a code can appear more than once in stkItems.
                for (int i = 0; i < stkItems.size(); i++) {
                    if (stkItems.get(i).code.equals(mpi.code)) {
                        if (mpi.name != null) {
                            stkItems.get(i).name = mpi.name;
                        }

                        String updn = mpi.upDown;
                        String price = mpi.price;
                        String updnpercent = mpi.upDownRate;
                        // An update with neither change nor rate leaves the matching rows
                        // unchanged and stops scanning for this item.
                        if (updn == null && updnpercent == null) {
                            break;
                        }
                        if (updn != null) {
                            stkItems.get(i).upDown = updn;
                        }
                        if (price != null) {
                            stkItems.get(i).price = price;
                        }
                        if (updnpercent != null) {
                            stkItems.get(i).upDownRate = updnpercent;
                        }
                    }
                }
            }
            stockAdapter.setItems(stkItems);
            uiHandler.sendEmptyMessage(0);

            return true;
        }
    });

    /**
     * Applies one pushed item to the row whose index is in msg.what, then redraws.
     */
    private Handler pushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 還在顯示，再繼續更新頁面
            if (!active) {
                return true;
            }

            // Here msg.what is a row index, not a uiHandler message type.
            int index3 = msg.what;
            STKItem mpi = (STKItem) msg.obj;
            String price = mpi.price;
            if (ConfigLoader.isTradingTime(activity, stkItems.get(index3))) {
                if (mpi.extraData == null || !mpi.extraData.containsKey("I_E3")) {
                    ByteUtil.putPrice(
                            stkItems.get(index3).extraData,
                            mpi.price);
                }
            }
            // Same copy-and-merge step as itemsHandler, done on fresh objects.
            STKItem bstk = new STKItem();
            STKItem astk = new STKItem();
            ByteUtil.copy(astk, mpi);
            ByteUtil.copy(bstk, stkItems.get(index3));
            ByteUtil.mergeUpdate(bstk, astk);

            // Updates every row sharing the code, copying only non-null name, change, price and
            // rate.
            for (int i = 0; i < stkItems.size(); i++) {
                if (stkItems.get(i).code.equals(mpi.code)) {
                    if (mpi.name != null) {
                        stkItems.get(i).name = mpi.name;
                    }

                    String updn = mpi.upDown;
                    price = mpi.price;
                    String updnpercent = mpi.upDownRate;
                    // Unlike itemsHandler, this returns right away, so the adapter is not updated
                    // and no redraw is posted.
                    if (updn == null && updnpercent == null) {
                        return true;
                    }
                    if (updn != null) {
                        stkItems.get(i).upDown = updn;
                    }
                    if (price != null) {
                        stkItems.get(i).price = price;
                    }
                    if (updnpercent != null) {
                        stkItems.get(i).upDownRate = updnpercent;
                    }
                }
            }

            stockAdapter.setItems(stkItems);
            uiHandler.sendEmptyMessage(0);

            return true;
        }
    });

    /**
     * Message 0 redraws the page for selectedTab; message 1 re-clicks the selected tab; other
     * values are left to the Handler itself.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Order of states: noDataFlag, then emptyResultFlag, then warrants tab without
                // warrants, then the normal list.
                case 0:
                    if (noDataFlag) {
                        contentLayout.setVisibility(View.GONE);
                        contentView.setVisibility(View.GONE);
                        notSupportView.setVisibility(View.GONE);
                        noDataText.setText(messages.getProperty("LISTVIEW_NO_DATA"));
                        noDataText.setVisibility(View.VISIBLE);
                    } else if (emptyResultFlag) {
                        contentLayout.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.GONE);

                        if (selectedTab == TAB_WARRANTS) {
                            notSupportView.setText(messages.getProperty("AFTER_WARRENT_NO_DATA"));
                        } else if (selectedTab == TAB_FEATURES) {
                            notSupportView.setText(messages.getProperty("AFTER_FUTURE_NO_DATA"));
                        } else if (selectedTab == maxTab) {
                            notSupportView.setText(messages.getProperty("AFTER_OPTION_NO_DATA"));
                        } else {
                            notSupportView.setText(messages.getProperty("AFTER_NOT_SUPPORT"));
                        }
                        notSupportView.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    } else if (warrants == null && selectedTab == TAB_WARRANTS) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.VISIBLE);
                        notSupportView.setVisibility(View.GONE);
                        noDataText.setVisibility(View.GONE);
                    }
                    // All three adapters are reloaded on every redraw; setWarrants ignores null
                    // and keeps its old rows, while the other two setters accept null.
                    warrantAdapter.setWarrants(warrants);
                    stockAdapter.setItems(stkItems);
                    optionAdapter.setOptions(options);
                    warrantAdapter.notifyDataSetChanged();
                    stockAdapter.notifyDataSetChanged();
                    optionAdapter.notifyDataSetChanged();

                    // Same header and list choice as the end of onCreateView.
                    if (selectedTab == TAB_WARRANTS) {
                        itemNameView.setText("權證名稱");
                        itemTypeView.setText("類型");
                        itemPriceView.setText("履約價");
                        itemDateView.setText("最後交易日");

                        warrantsListView.setVisibility(View.VISIBLE);
                        featuresListView.setVisibility(View.GONE);
                        optionsListView.setVisibility(View.GONE);

                        listItemLayout.setVisibility(View.VISIBLE);
                    } else if (selectedTab == TAB_FEATURES) {
                        itemNameView.setText("商品");
                        itemTypeView.setText("成交");
                        itemPriceView.setText("漲跌");
                        itemDateView.setText("幅度");

                        warrantsListView.setVisibility(View.GONE);
                        featuresListView.setVisibility(View.VISIBLE);
                        optionsListView.setVisibility(View.GONE);

                        listItemLayout.setVisibility(View.VISIBLE);
                    } else {
                        warrantsListView.setVisibility(View.GONE);
                        featuresListView.setVisibility(View.GONE);
                        optionsListView.setVisibility(View.VISIBLE);

                        listItemLayout.setVisibility(View.GONE);
                    }
                    break;
                // Sent by the warrants callbacks so a tab chosen before the codes arrived runs its
                // query again.
                case 1:
                    if (selectedTab == TAB_WARRANTS) {
                        warrantsButton.performClick();
                    } else if (selectedTab == TAB_FEATURES) {
                        featuresButton.performClick();
                    } else if (selectedTab == maxTab) {
                        optionsButton.performClick();
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Warrant rows: name, type coloured by kind, strike price and last trading day; tapping opens
     * the stock detail screen.
     */
    private class WarrantAdapter extends BaseAdapter {
        /**
         * Holds its own copy of the list passed to setWarrants.
         */
        private ArrayList<NativeRelateWarrants> warrants;
        private int textSize;
        private int secondColumnWidth;
        private int firstColumnWidth;
        private int itemHeight;
        /**
         * Index 0 colours "認購" types, 1 "認售", 2 any other type, and 3 the price column.
         */
        private final int[] colors = new int[]{0xffff0000, 0xff00ff00, 0xffffffff, 0xffffb600};

        public void setWarrants(ArrayList<NativeRelateWarrants> warrants) {
            // Null keeps the previous list; the sizes below are recomputed from the screen on
            // every call.
            if (warrants != null) {
                this.warrants = (ArrayList<NativeRelateWarrants>) warrants.clone();
            }
            textSize = (int) DisplayUtil.dpToPx(activity, 14);
            firstColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 3f);
            secondColumnWidth = (int) ((DisplayUtil.getScreenWidth(activity) - firstColumnWidth) / 3f);
            itemHeight = (int) DisplayUtil.dpToPx(activity, 48);
        }

        @Override
        public int getCount() {
            if (warrants == null || warrants == null
                    || warrants.size() == 0)
                return 0;
            return warrants.size();
        }

        @Override
        public Object getItem(int index) {
            // Returns null, so row data must be read from the warrants list rather than through
            // the adapter.
            return null;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int index, View view, ViewGroup viewGroup) {
            View rowView;

            ItemViewHolder holder;
            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // row is first inflated.
            if (view == null) {
                holder = new ItemViewHolder();
                rowView = activity.getLayoutInflater().inflate(LayoutIds.native_relate_w_f_item, viewGroup, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) rowView.getLayoutParams();

                holder.nameText = rowView.findViewById(IdRes.item_name);

                holder.typePriceText = rowView.findViewById(IdRes.item_type_price);

                holder.updnPriceText = rowView.findViewById(IdRes.item_updn_price);

                holder.rangeDateText = rowView.findViewById(IdRes.item_range_date);

                rowView.setTag(holder);
            } else {
                rowView = view;
                holder = (ItemViewHolder) rowView.getTag();
            }

            // Every text property is set on each bind, so recycled rows do not keep values from
            // another warrant.
            if (warrants.get(index) != null) {
                holder.nameText.setText(warrants.get(index).stock_name);
                holder.nameText.setTextColor(colorSelected);
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.typePriceText.setText(warrants.get(index).type);
                if ("認購".equals(warrants.get(index).type)) {
                    holder.typePriceText.setTextColor(colors[0]);
                } else if ("認售".equals(warrants.get(index).type)) {
                    holder.typePriceText.setTextColor(colors[1]);
                } else {
                    holder.typePriceText.setTextColor(colors[2]);
                }
                holder.typePriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.updnPriceText.setText(warrants.get(index).price);
                holder.updnPriceText.setTextColor(colors[3]);
                holder.updnPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.rangeDateText.setText(warrants.get(index).expire_date);
                holder.rangeDateText.setTextColor(colorSelected);
                holder.rangeDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            // A new listener per bind captures the row index used below.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle configBundle;
                    ItemViewHolder holder = (ItemViewHolder) view.getTag();

                    ArrayList<STKItem> pResultList = new ArrayList<STKItem>();
                    int result = 0;
                    // RDX mode builds detail items from the loaded warrants with market type "01"
                    // and opens the detail screen at the tapped index without a network call.
                    if (AppConfig.isRdx()) {
                        for (int i = 0; i < warrants.size(); i++) {
                            STKItem item = new STKItem();
                            item.name = warrants.get(i).stock_name;
                            item.code = warrants.get(i).stock_code;
                            item.price = warrants.get(i).price;
                            item.marketType = "01";
                            pResultList.add(item);
                        }

                        Intent intent = new Intent();
                        intent.putExtra("NativeBackGroup", nativeBackGroup);
                        intent.putExtra("NativeBackIndex", nativeBackIndex);
                        // The parent gets back-navigation data before the detail window opens;
                        // non-RDX does the same once its stock query succeeds.
                        getParentFragment().onActivityResult(1031, 0, intent);
                        configBundle = new Bundle();
                        configBundle.putParcelableArrayList("ItemSet", pResultList);
                        configBundle.putInt("ItemPosition", index);
                        openWindow("StockDetail", configBundle);
                    } else {
                        // Non-RDX mode queries the tapped warrant's code and opens the detail
                        // screen with only that item at position 0.
                        result = PublishTelegram.getInstance().send("S",
                                RequestBuilder.getInstance().buildStockQuery(warrants.get(index).stock_code), new PacketListener() {
                                    @Override
                                    public void onResponse(TelegramResponse telegramData) {
                                        loadingIndicator.dismissProgressDialog();
                                        Bundle configBundle = null;
                                        if (telegramData.statusCode == 0 && telegramData.resultCode == 0) {
                                            ArrayList<STKItem> pResultList = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, telegramData.data).items;
                                            // The reply must contain at least one non-null item,
                                            // otherwise GetStockOptionInfoError is shown.
                                            if (pResultList != null && !pResultList.isEmpty() && pResultList.get(0) != null) {
                                                Intent intent = new Intent();
                                                intent.putExtra("NativeBackGroup", nativeBackGroup);
                                                intent.putExtra("NativeBackIndex", nativeBackIndex);
                                                getParentFragment().onActivityResult(1031, 0, intent);
                                                configBundle = new Bundle();
                                                configBundle.putParcelableArrayList("ItemSet", pResultList);
                                                configBundle.putInt("ItemPosition", 0);
                                                openWindow("StockDetail", configBundle);
                                            } else {
                                                ToastUtil.show(activity, messages.getProperty("GetStockOptionInfoError"));
                                            }
                                        } else {
                                            ToastUtil.show(activity, telegramData.message);
                                        }
                                    }

                                    @Override
                                    public void onClosed() {
                                        ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                        Message msg = uiHandler.obtainMessage();
                                        msg.what = 0;
                                        uiHandler.sendMessage(msg);
                                    }
                                });
                    }
                    // result is only set in the non-RDX branch; a negative value means the query
                    // was not sent.
                    if (result < 0) {
                        ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
                        loadingIndicator.dismissProgressDialog();
                    }
                }
            });

            return rowView;
        }
    }

    /**
     * Shared by warrant and futures rows, which inflate the same row layout.
     */
    private class ItemViewHolder {
        TextView nameText;
        TextView typePriceText;
        TextView updnPriceText;
        TextView rangeDateText;
    }

    /**
     * Futures rows: name, price, change and change rate, coloured by upDownFlag; tapping opens
     * stock detail for the whole list.
     */
    private class StockItemAdapter extends BaseAdapter {
        private ArrayList<STKItem> stkItems;
        private int textSize;
        private int nameWidth;
        private int typeWidth;
        private int itemHeight;
        /**
         * Index 0 for flag "+", 1 for "-", 2 for neutral values.
         */
        private final int[] colors = new int[]{0xffff0000, 0xff00ff00, 0xffffb600};
        private Drawable down = null;
        private Drawable up = null;

        public void setItems(ArrayList<STKItem> stkItems) {
            // Keeps the caller's list reference, so edits made in pushHandler to stkItems show
            // after notifyDataSetChanged.
            this.stkItems = stkItems;
            textSize = (int) DisplayUtil.dpToPx(activity, 14);
            typeWidth = (int) (DisplayUtil.getScreenWidth(activity) / 3f);
            nameWidth = (int) (DisplayUtil.getScreenWidth(activity) * 2f / 9f);
            itemHeight = (int) DisplayUtil.dpToPx(activity, 32);
            // Backgrounds used for the "/" and "*" flags, drawn under white text.
            down = ContextCompat.getDrawable(activity, DrawableIds.native_releate_product_txt_down_bg);
            up = ContextCompat.getDrawable(activity, DrawableIds.native_releate_product_txt_up_bg);
        }

        @Override
        public int getCount() {
            if (stkItems == null || stkItems == null
                    || stkItems.size() == 0)
                return 0;
            return stkItems.size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int index, View view, final ViewGroup viewGroup) {
            View rowView;

            ItemViewHolder holder;

            if (view == null) {
                holder = new ItemViewHolder();
                rowView = activity.getLayoutInflater().inflate(LayoutIds.native_relate_w_f_item, viewGroup, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) rowView.getLayoutParams();

                holder.nameText = rowView.findViewById(IdRes.item_name);

                holder.typePriceText = rowView.findViewById(IdRes.item_type_price);

                holder.updnPriceText = rowView.findViewById(IdRes.item_updn_price);

                holder.rangeDateText = rowView.findViewById(IdRes.item_range_date);

                rowView.setTag(holder);
            } else {
                rowView = view;
                holder = (ItemViewHolder) rowView.getTag();
            }

            // upDownRate, upDown and upDownFlag must be non-null here, since methods are called on
            // them.
            if (stkItems.get(index) != null) {
                STKItem stockItem = stkItems.get(index);

                // Name is fitted into a quarter of the screen width minus 10 pixels.
                DisplayUtil.setFitText(holder.nameText, stockItem.name, (int) DisplayUtil
                        .getScreenWidth(activity) / 4 - 10, textSize, colorSelected);
                // A rate of "0" with a non-zero change is recomputed from referencePrice and
                // written back to the item, so later binds skip this step.
                if (stockItem.upDownRate.equals("0") && !stockItem.upDown.equals("0")) {
                    try {
                        float bf = Float.parseFloat(stockItem.referencePrice);
                        float f = Float.parseFloat(stockItem.upDown);
                        float icon = 0;
                        if (Math.abs(bf) > 0) {
                            // Example: upDown 2.5 and referencePrice 50 give 5.00%; a zero
                            // reference price leaves 0, shown as "0.00%" and stored as "0".
                            icon = Math.abs(f / bf * 100);
                        }

                        NumberFormat formatter = new DecimalFormat("0.00");
                        holder.rangeDateText.setText(formatter.format(icon) + "%");
                        if (icon == 0) {
                            stockItem.upDownRate = "0";
                        } else {
                            stockItem.upDownRate = formatter.format(icon) + "%";
                        }
                    } catch (NumberFormatException nfe) {
                        holder.rangeDateText.setText(stockItem.upDownRate);
                    }
                } else {
                    holder.rangeDateText.setText(stockItem.upDownRate);
                }

                holder.rangeDateText.setTextColor(colors[2]);
                holder.rangeDateText.setBackground(null);

                // Rate column colour follows upDownFlag; a flag outside the four handled values
                // keeps the neutral colour. With no price or a zero rate, "-" is shown.
                if (stockItem.price != null && !"0".equals(stockItem.upDownRate)) {
                    if (stockItem.upDownFlag.equals("+")) {
                        holder.rangeDateText.setTextColor(colors[0]);
                    } else if (stockItem.upDownFlag.equals("-")) {
                        holder.rangeDateText.setTextColor(colors[1]);
                    } else if (stockItem.upDownFlag.equals("/")) {
                        holder.rangeDateText.setTextColor(0xffffffff);
                        holder.rangeDateText.setBackground(down);
                    } else if (stockItem.upDownFlag.equals("*")) {
                        holder.rangeDateText.setTextColor(0xffffffff);
                        holder.rangeDateText.setBackground(up);
                    }
                } else {
                    holder.rangeDateText.setTextColor(colors[2]);
                    holder.rangeDateText.setText("-");
                }

                holder.updnPriceText.setText(stockItem.upDown);
                holder.updnPriceText.setTextColor(colors[2]);
                holder.updnPriceText.setBackground(null);

                // Change column shows "-" when the change is missing, "--", "0", or when the rate
                // is "0".
                if (stockItem.upDown == null
                        || "--".equals(stockItem.upDown)
                        || "0".equals(stockItem.upDown)
                        || "0".equals(stockItem.upDownRate)) {
                    holder.updnPriceText.setTextColor(colors[2]);
                    holder.updnPriceText.setText("-");
                } else {
                    if (stockItem.upDownFlag.equals("+")) {
                        holder.updnPriceText.setTextColor(colors[0]);
                    } else if (stockItem.upDownFlag.equals("-")) {
                        holder.updnPriceText.setTextColor(colors[1]);
                    } else if (stockItem.upDownFlag.equals("/")) {
                        holder.updnPriceText.setTextColor(0xffffffff);
                        holder.updnPriceText.setBackground(down);
                    } else if (stockItem.upDownFlag.equals("*")) {
                        holder.updnPriceText.setTextColor(0xffffffff);
                        holder.updnPriceText.setBackground(up);
                    }
                }

                holder.typePriceText.setText(stockItem.price);
                holder.typePriceText.setTextColor(colors[2]);
                holder.typePriceText.setBackground(null);
                // Price column shows "-" for a missing or "0" price, otherwise it uses the same
                // flag colours.
                if (stockItem.price == null || "0".equals(stockItem.price)) {
                    holder.typePriceText.setTextColor(colors[2]);
                    holder.typePriceText.setText("-");
                } else {
                    if (stockItem.upDownFlag.equals("+")) {
                        holder.typePriceText.setTextColor(colors[0]);
                    } else if (stockItem.upDownFlag.equals("-")) {
                        holder.typePriceText.setTextColor(colors[1]);
                    } else if (stockItem.upDownFlag.equals("/")) {
                        holder.typePriceText.setTextColor(0xffffffff);
                        holder.typePriceText.setBackground(down);
                    } else if (stockItem.upDownFlag.equals("*")) {
                        holder.typePriceText.setTextColor(0xffffffff);
                        holder.typePriceText.setBackground(up);
                    }
                }

                // Text sizes are set in pixels from the 14dp value computed in setItems.
                holder.typePriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.updnPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.rangeDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // Notifies the parent for back navigation, then opens stock detail through an
            // EventManager event.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemViewHolder holder = (ItemViewHolder) view.getTag();

                    Intent intent = new Intent();
                    intent.putExtra("NativeBackGroup", nativeBackGroup);
                    intent.putExtra("NativeBackIndex", nativeBackIndex);
                    getParentFragment().onActivityResult(1031, 0, intent);

                    // In RDX mode push updates and redraws stop before leaving: queued messages
                    // are dropped, codes unsubscribed and the push listener removed.
                    if (AppConfig.isRdx()) {
                        pushHandler.removeCallbacksAndMessages(null);
                        uiHandler.removeCallbacksAndMessages(null);
                        unsubscribeCodes();
                        NetworkManager.getInstance().removePushListener(pushCallback);
                    }

                    Bundle receiverConfig = new Bundle();
                    ArrayList<STKItem> stkItems = new ArrayList<>();
                    STKItem item = new STKItem();
                    item.code = "2330";
                    item.marketType = "03";
                    stkItems.add(item);
                    // The detail screen receives the whole futures list held by the adapter, with
                    // the tapped row as the starting position.
                    receiverConfig.putParcelableArrayList("ItemSet", StockItemAdapter.this.stkItems);
                    receiverConfig.putInt("ItemPosition", index);

                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    bundle.putBundle("Config", receiverConfig);
                    loadingIndicator.doFunctionEvent(bundle);
                }
            });

            return rowView;
        }
    }

    /**
     * Option month rows; tapping one opens the option quote screen for that month.
     */
    private class OptionAdapter extends BaseAdapter {
        private ArrayList<NativeRelateOption> options;
        private int textSize;
        private int monthWidth;
        private int itemHeight;
        private final int[] colors = new int[]{0xff0c8bcf, 0xffff5608, 0xffa9c413};

        /**
         * Stores the caller's reference, the same list the click handler reads through the
         * fragment's options field.
         */
        public void setOptions(ArrayList<NativeRelateOption> options) {
            this.options = options;
            textSize = (int) DisplayUtil.dpToPx(activity, 14);
            // Month text gets 90 percent of the screen width, leaving room for the arrow.
            monthWidth = (int) (DisplayUtil.getScreenWidth(activity) * 9f / 10f);
            itemHeight = (int) DisplayUtil.dpToPx(activity, 32);
        }

        @Override
        public int getCount() {
            if (options == null || options == null || options.size() == 0)
                return 0;
            return options.size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int index, View view, ViewGroup viewGroup) {
            View rowView;

            OptionViewHolder holder;
            if (view == null) {
                holder = new OptionViewHolder();
                rowView = activity.getLayoutInflater().inflate(LayoutIds.native_relate_option_item, viewGroup, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) rowView.getLayoutParams();

                holder.monthText = rowView.findViewById(IdRes.item_month);
                // Widths and heights are applied only when a row is inflated; recycled rows keep
                // them.
                holder.monthText.getLayoutParams().width = monthWidth;

                holder.arrowView = rowView.findViewById(IdRes.item_arrow);
                // Arrow is two thirds of the text size wide and one text size tall.
                holder.arrowView.getLayoutParams().width = textSize * 2 / 3;
                holder.arrowView.getLayoutParams().height = textSize;

                rowView.getLayoutParams().height = itemHeight;

                rowView.setTag(holder);
            } else {
                rowView = view;
                holder = (OptionViewHolder) rowView.getTag();
            }

            if (options.get(index) != null) {
                holder.monthText.setText(options.get(index).month);
                holder.monthText.setTextColor(colorSelected);
                holder.monthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            // Shows a progress dialog, notifies the parent, then opens OptionTFrame with the code,
            // stock name and month of the tapped row.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionViewHolder holder = (OptionViewHolder) view.getTag();
                    loadingIndicator.showProgressDialog();

                    Intent intent = new Intent();
                    intent.putExtra("NativeBackGroup", nativeBackGroup);
                    intent.putExtra("NativeBackIndex", nativeBackIndex);
                    getParentFragment().onActivityResult(1031, 0, intent);

                    Bundle configBundle = new Bundle();

                    ArrayList<String> functionIDs = new ArrayList<>();
                    // RDX mode uses the code from the RDX options reply, and non-RDX uses the code
                    // from the warrants reply.
                    if (AppConfig.isRdx()) {
                        functionIDs.add(optCodeRdx);
                    } else {
                        functionIDs.add(optCode);
                    }

                    configBundle.putStringArrayList("functionIDs", functionIDs);
                    configBundle.putInt("OPTPosition", index);

                    ArrayList<String> stockNames = new ArrayList<>();
                    stockNames.add(stkName);
                    configBundle.putStringArrayList("functionNames", stockNames);
                    configBundle.putString("Month", NativeRelateProductFragment.this.options.get(index).month);
                    configBundle.putBoolean("isReleateProduct", true);
                    openWindow("OptionTFrame", configBundle);
                    loadingIndicator.dismissProgressDialog();
                }
            });
            return rowView;
        }
    }

    private class OptionViewHolder {
        TextView monthText;
        View arrowView;
    }

    /**
     * RDX option month query using relate type "2"; the reply also supplies optCodeRdx.
     */
    private void queryOptionsRdx() {
        if (DEBUG) {
            Log.d(TAG, "queryOptExRDX");
        }
        // Discards queued redraw and re-click messages before the request, as queryOptions does.
        uiHandler.removeCallbacksAndMessages(null);

        PublishTelegram pst = PublishTelegram.getInstance();
        int result = pst.sendRdx(StockIdTable.buildRelateQuery(stkId, "2"), new PacketListener() {
            @Override
            public void onResponse(TelegramResponse telegramData) {
                if (telegramData.resultCode == 0 && telegramData.statusCode == 0) {
                    OptionData mOPTData = ParserTelegram.parseOptionData(ConfigLoader.readString(telegramData.data));
                    if (mOPTData != null) {
                        String[] month = mOPTData.getMonths();

                        options = new ArrayList<NativeRelateOption>();
                        // The only place optCodeRdx is set, so the options click handler in RDX
                        // mode depends on this reply having arrived.
                        optCodeRdx = mOPTData.getCode(); // 寫入 RDX 模式的期選代號
                        NativeRelateOption op;

                        for (int i = 0; i < month.length; i++) {
                            op = new NativeRelateOption();
                            // RDX months are shown as received, without the "Opt" split used in
                            // queryOptions.
                            op.month = month[i] + messages.getProperty("MONTH_NAME");
                            options.add(op);
                        }

                        optionAdapter.setOptions(options);
                        uiHandler.sendEmptyMessage(0);
                    }
                } else {
                    ToastUtil.show(activity, telegramData.message);
                }
            }

            @Override
            public void onClosed() {
                ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });
        // Send failed immediately: shows the error and closes the dialog.
        if (result < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Cancels push subscriptions for the comma-separated codes in subscribedCodes.
     */
    private void unsubscribeCodes() {
        if (subscribedCodes != null) {
            String[] subscribedCodeList = subscribedCodes.split(",");
            for (int i = 0; i < subscribedCodeList.length; i++) {
                // Empty entries are skipped; for example the initial "" splits to one empty entry
                // and nothing is sent.
                if (subscribedCodeList[i].length() > 0) {
                    // RDX mode sends an unsubscribe request through sendRdx with no listener, so
                    // any reply is ignored.
                    if (AppConfig.isRdx()) {
                        String codes = "";
                        if (subscribedCodeList.length > 0) {
                            for (int j = 0; j < subscribedCodeList.length; j++) {
                                codes = subscribedCodeList[j] + ",";
                            }
                        }

                        PublishTelegram.getInstance().sendRdx(RequestBuilder.getInstance().buildRdxUnsubscribe(codes), null);
                    } else {
                        // Non-RDX mode cancels each code on the server that getServerName returns
                        // for it.
                        PublishTelegram publishTelegram = PublishTelegram.getInstance();
                        publishTelegram.unsubscribe(publishTelegram.getServerName(subscribedCodeList[i], false), subscribedCodeList[i]);
                    }
                }
            }
        }
    }

    /**
     * True when the code list holds only the "0" marker.
     */
    private boolean isNoneCode(String[] codes) {
        // Example: {"0"} gives true, while {"0", "X"} and {"A"} give false; codes must not be
        // null.
        return codes.length == 1 && "0".equals(codes[0]);
    }

    // 依類型排序權證：認購、認售、牛證，其餘排在最後
    private void sortWarrantsByType() {
        // Order of the first three groups; every other type goes last.
        final String[] sort = {"認購", "認售", "牛證"};
        // wrs supplies the field values and wrs2 marks entries already taken by blanking their
        // type.
        ArrayList<NativeRelateWarrants> wrs = (ArrayList<NativeRelateWarrants>) warrants.clone();
        ArrayList<NativeRelateWarrants> wrs2 = (ArrayList<NativeRelateWarrants>) warrants.clone();
        ArrayList<NativeRelateWarrants> tempList = new ArrayList<NativeRelateWarrants>();

        // Passes 0 to 2 collect one type each and pass 3 collects every unmarked entry. Example:
        // types [認售, other, 認購] become [認購, 認售, other], and order within a group is kept.
        for (int r = 0; r < 4; r++) {
            for (int i = 0; i < warrants.size(); i++) {
                if (r < 3) {
                    if (sort[r].equals(wrs2.get(i).type)) {
                        // New objects are built from wrs before the type is blanked, so each copy
                        // keeps its original type.
                        NativeRelateWarrants w = new NativeRelateWarrants();
                        w.price = wrs.get(i).price;
                        w.stock_name = wrs.get(i).stock_name;
                        w.stock_code = wrs.get(i).stock_code;
                        w.expire_date = wrs.get(i).expire_date;
                        w.type = wrs.get(i).type;
                        tempList.add(w);
                        wrs2.get(i).type = "";
                    }
                } else {
                    if (!"".equals(wrs2.get(i).type)) {
                        NativeRelateWarrants w = new NativeRelateWarrants();
                        w.price = wrs.get(i).price;
                        w.stock_name = wrs.get(i).stock_name;
                        w.stock_code = wrs.get(i).stock_code;
                        w.expire_date = wrs.get(i).expire_date;
                        w.type = wrs.get(i).type;
                        tempList.add(w);
                    }
                }
            }
        }
        // Only the field list is replaced.
        warrants = (ArrayList<NativeRelateWarrants>) tempList.clone();
    }
}
