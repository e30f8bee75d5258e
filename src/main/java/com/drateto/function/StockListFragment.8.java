package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.ScrollerCompat;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.StyledDialog;

import dialog.DialogUtil;
import editor.CustomListEditor;
import action.ActionHub;
import event.EventCallback;
import app.ui.AddCustomDialog;
import app.ui.MenuClickHandler;
import app.net.ValueRecord;
import network.ConnectionManager;
import observer.ObserverHub;
import storage.PreferenceStore;
import app.util.SkinUtility;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import util.StockItemUtil;
import theme.ThemeColors2;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StockListFragment extends BaseFragment implements EventCallback {
    private String[] childKeys;
    private ScrollerCompat rowScroller;
    private ScrollerCompat dataScroller;
    private FinanceListExpanableListView listView;
    private CustomListEditor customListEditor;
    private AlertExpandableAdapter listAdapter;
    private FinanceDataLayout dataLayout;
    private LinearLayout contentLayout;
    private boolean isPulling;
    private String[] columnNames;
    private boolean isScrolling;
    private String[] internationalCodes;
    private boolean isDragging;
    private String customInternationalList;
    private String showInternationalList;
    private ImageView arrowImage;
    private int arrowSize;
    private Bundle groupBundle;
    private Bundle customItemData;
    private String currentListKey;
    private Bundle itemIndexBundle;
    private ArrayList<STKItem> stockItems;
    private String[] customItemKeys;
    private String[] customInternationalCodes;
    private String[] filterCodes;
    private int defaultTabColor;
    private String[] columnNames2;
    private ArrayList<STKItem> stockItems2;
    private View rootView;
    private ArrayList<STKItem> itemsCopy;
    private ArrayList<STKItem> customItems;
    private StyledDialog backButtonBar;
    private int columnWidth;
    private ExpandableListView customListView;
    private Bundle positionTwBundle;
    private CustomGroupAdapter mCustomGroupAdapter;
    private String groupId;
    private final String pageTitle;
    private final int codeNine;
    private final int codeFourteenAlt;
    private final int chartPointLimit;
    private boolean hasCustomGroup;
    private boolean pullDownEnabled;
    private int maxPullDownDistance;
    private int pullDownThreshold;
    private int extraColumnCount;
    private int savedListTop;
    private int lastTopPosition;
    private int scrollXPos;
    private boolean isScrollTo;
    private boolean dataLoaded;
    private boolean fadeEnabled;
    private boolean isLandscape;
    private int tabIndex;
    private boolean crossExchangeEnabled;
    private boolean isMarket0501;
    private boolean isMarket0502;
    private boolean isMarket0504;
    private int totalCount;
    private int pageCount;
    private int totalPages;
    private int pageSize;
    private int pageIndex;
    private boolean dataReady2;
    private boolean isOverSea;
    private boolean isFutures;
    private boolean isOption;
    private boolean isUSQuote;
    private boolean isCNQuote;
    private boolean isHKQuote;
    private String internationalGroupCode;
    private Handler uiHandler;
    private ExpandableListView.OnGroupClickListener groupClickListener;
    private ExpandableListView.OnChildClickListener childClickListener;

    /**
     * Rebuilds stockItems from the active source, sorts it by the given column and, for non-custom
     * lists only, copies the sorted order back into stockItems2.
     */
    public void sortItems(final String column, final boolean ascending)
    {
        // The list object is reused across sorts, so it is only cleared here and never reallocated
        // once it exists.
        if (stockItems == null) {
            stockItems = new ArrayList<>();
        } else {
            stockItems.clear();
        }

        if (arguments.getBoolean("Custom", false)) {
            // The loop bound is the bundle size, so customItemKeys must hold at least that many
            // keys in the order the items are to be read.
            for (int i = 0; i < customItemData.size(); ++i) {
                stockItems.add((STKItem) customItemData.getParcelable(customItemKeys[i]));
            }
        } else {
            for (int i = 0; i < stockItems2.size(); ++i) {
                stockItems.add(stockItems2.get(i));
            }
        }
        //排序
        Collections.sort(this.stockItems, new Comparator<STKItem>() {
            @Override
            public int compare(STKItem left, STKItem right) {
                String av = "--", bv = "--";

                if (column.equals("DEAL")) {
                    return compareNumbers(left.deal, right.deal, ascending);
                } else if (column.equals("UPDN_PRICE")) {
                    // upDnFlag must be non-null whenever upDnPrice is set and not "--", because
                    // equals is called on it. "*" and "+" keep the price positive, "/" and "-"
                    // make it negative, and any other flag leaves the value as "--". For example,
                    // price "1.5" with flag "-" becomes "-1.5".
                    if (left.upDnPrice != null && !left.upDnPrice.equals("--")) {
                        if (!left.upDnFlag.equals("*") && !left.upDnFlag.equals("+")) {
                            if (left.upDnFlag.equals("/") || left.upDnFlag.equals("-")) {
                                av = "-" + left.upDnPrice;
                            }
                        } else {
                            av = left.upDnPrice;
                        }
                    } else if (left.upDnPrice != null) {
                        av = left.upDnPrice;
                    } else {
                        av = "--";
                    }

                    // Same sign rule as for the left item.
                    if (right.upDnPrice != null && !right.upDnPrice.equals("--")) {
                        if (!right.upDnFlag.equals("*") && !right.upDnFlag.equals("+")) {
                            if (right.upDnFlag.equals("/") || right.upDnFlag.equals("-")) {
                                bv = "-" + right.upDnPrice;
                            }
                        } else {
                            bv = right.upDnPrice;
                        }
                    } else if (right.upDnPrice != null) {
                        bv = right.upDnPrice;
                    } else {
                        bv = "--";
                    }
                    return compareNumbers(av, bv, ascending);
                } else if (column.equals("RANGE")) {
                    String compValue1;

                    // range is read with indexOf before any null test, so it must be non-null
                    // here. The percent sign and everything after it are dropped, so "2.35%"
                    // becomes "2.35".
                    if (left.range.indexOf("%") > -1) {
                        compValue1 = left.range.substring(0, left.range.indexOf("%"));
                    } else {
                        compValue1 = left.range;
                    }

                    if (compValue1 == null || compValue1.equals("--")) {
                        if (compValue1 == null) {
                            compValue1 = "--";
                        }
                    } else if (!left.upDnFlag.equals("*") && !left.upDnFlag.equals("+")) {
                        if (left.upDnFlag.equals("/") || left.upDnFlag.equals("-")) {
                            compValue1 = "-" + compValue1;
                        }
                    }

                    String compValue2;
                    // Same stripping and sign rule as for the left item.
                    if (right.range.indexOf("%") > -1) {
                        compValue2 = right.range.substring(0, right.range.indexOf("%"));
                    } else {
                        compValue2 = right.range;
                    }

                    if (compValue2 == null || compValue2.equals("--")) {
                        if (compValue2 == null) {
                            compValue2 = "--";
                        }
                    } else if (!right.upDnFlag.equals("*") && !right.upDnFlag.equals("+")
                            && (right.upDnFlag.equals("/") || right.upDnFlag.equals("-"))) {
                        compValue2 = "-" + compValue2;
                    }

                    return compareNumbers(compValue1, compValue2, ascending);
                } else if (column.equals("BUY")) {
                    return compareNumbers(left.buy, right.buy, ascending);
                } else if (column.equals("SELL")) {
                    return compareNumbers(left.sell, right.sell, ascending);
                } else if (column.equals("STARTDAY")) {
                    // the scale depends on which of the two items are of market type 06
                    int scale = left.marketType.equals("06") ? 1 : 0;
                    if (right.marketType.equals("06")) {
                        scale = 2;
                    }
                    if (left.marketType.equals("06") && right.marketType.equals("06")) {
                        scale = 3;
                    }
                    return compareNumbersScaled(left.startDay, right.startDay, ascending, scale);
                } else if (column.equals("VOLUME")) {
                    String compValue1;
                    // For category "ZZ" the buy field stands in for volume. A null category counts
                    // as not "ZZ".
                    if (left.category == null || !left.category.equals("ZZ")) {
                        compValue1 = left.volume;
                    } else {
                        compValue1 = left.buy;
                    }

                    String compValue2;
                    if (right.category == null || !right.category.equals("ZZ")) {
                        compValue2 = right.volume;
                    } else {
                        compValue2 = right.buy;
                    }

                    // Same market 06 scale encoding as STARTDAY.
                    int scale = left.marketType.equals("06") ? 1 : 0;
                    if (right.marketType.equals("06")) {
                        scale = 2;
                    }
                    if (left.marketType.equals("06") && right.marketType.equals("06")) {
                        scale = 3;
                    }
                    return compareNumbersScaled(compValue1, compValue2, ascending, scale);
                } else if (column.equals("CB_VOLUME")) {
                    // Same market 06 scale encoding as STARTDAY.
                    int scale = left.marketType.equals("06") ? 1 : 0;
                    if (right.marketType.equals("06")) {
                        scale = 2;
                    }
                    if (left.marketType.equals("06") && right.marketType.equals("06")) {
                        scale = 3;
                    }
                    return compareNumbersScaled(left.cbVolume, right.cbVolume, ascending, scale);
                } else if (column.equals("CS_VOLUME")) {
                    // Same market 06 scale encoding as STARTDAY.
                    int scale = left.marketType.equals("06") ? 1 : 0;
                    if (right.marketType.equals("06")) {
                        scale = 2;
                    }
                    if (left.marketType.equals("06") && right.marketType.equals("06")) {
                        scale = 3;
                    }
                    return compareNumbersScaled(left.csVolume, right.csVolume, ascending, scale);
                } else if (column.equals("HI")) {
                    return compareNumbers(left.hi, right.hi, ascending);
                } else if (column.equals("LOW")) {
                    return compareNumbers(left.low, right.low, ascending);
                } else if (column.equals("OPEN")) {
                    return compareNumbers(left.open, right.open, ascending);
                } else if (column.equals("FLAP")) {
                    String compValue1;
                    // flap must be non-null here. Only the part before "%" is compared.
                    if (left.flap.indexOf("%") > -1) {
                        compValue1 = left.flap.substring(0, left.flap.indexOf("%"));
                    } else {
                        compValue1 = left.flap;
                    }
                    String compValue2;
                    if (right.flap.indexOf("%") > -1) {
                        compValue2 = right.flap.substring(0, right.flap.indexOf("%"));
                    } else {
                        compValue2 = right.flap;
                    }
                    return compareNumbers(compValue1, compValue2, ascending);
                } else if (column.equals("YCLOSE")) {
                    return compareNumbers(left.yClose, right.yClose, ascending);
                } else if (column.equals("DATE")) {
                    // Dates are compared as plain strings, so their order is lexicographic, and a
                    // null date throws.
                    if (ascending) {
                        return left.date.compareTo(right.date);
                    } else {
                        return right.date.compareTo(left.date);
                    }
                } else {
                    // Any column name not listed above returns the same negative value for every
                    // pair.
                    return -79979;
                }
            }
        });

        // For non-custom lists the sorted order is written back so later readers of stockItems2
        // see it. The custom bundle keeps its own order.
        if (!arguments.getBoolean("Custom", false)) {
            stockItems2.clear();
            for (int i = 0; i < this.stockItems.size(); ++i) {
                stockItems2.add(this.stockItems.get(i));
            }
        }
    }

    @Override
    protected void setupTendyButton()
    {
        // This sets up the floating info button, which passes the joined column keys to the
        // dispatcher.
        tendyButton.setImageResource(DrawableIds.tendy_info);
        // The int overload of ImageView.setAlpha takes 0 to 255, so 120 is roughly 47% opaque.
        tendyButton.setAlpha(120);
        tendyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String joinedSymbols = StockListFragment.this.joinColumnKeys();
                ActionHub.dispatcher.open(StockListFragment.this.activity, 0, joinedSymbols);
            }
        });
        // 53 equals Gravity.TOP (48) | Gravity.RIGHT (5), which anchors the button at the
        // top-right corner.
        windowParams.gravity = 53;
        windowParams.y = 960;
    }

    @Override
    public boolean isOverSeaMode()
    {
        return this.isOverSea;
    }

    @Override
    public boolean canPullToRefresh()
    {
        return true;
    }

    @Override
    protected void handleEvent(ValueRecord result) {
        // A result with count 0 triggers another page request. Any other count ends the loading
        // state.
        if (result.count == 0) {
            requestPage();
        } else {
            loadingIndicator.dismissProgressDialog();
        }
    }

    @Override
    public boolean isOptionMode() {
        return isOption;
    }

    @Override
    public boolean hasMarketSymbol() {
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        // String.matches must match the whole string, so only a single uppercase letter passes:
        // "A" gives true and "AB" gives false.
        String reg = "[A-Z]";
        return groupId.matches(reg);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedState) {
        super.onActivityCreated(savedState);
        uiHandler.sendEmptyMessage(21);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This applies to non-custom lists with request 101. If stockItems2 has not been built
        // yet, the user is only told to wait.
        if (!arguments.getBoolean("Custom") && requestCode == 101) {
            if (stockItems2 == null) {
                ToastUtil.show(activity, languageProps.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "AddCustomList");
            Bundle config = new Bundle();
            MenuClickHandler.putFragmentFlags(config, fragment);
            // The current market list is handed over as the items to add to a custom list.
            config.putParcelableArrayList("ItemSet", stockItems2);
            event.putBundle("Config", config);
            loadingIndicator.doFunctionEvent(event);
        } else if (requestCode == 100) {
            this.listAdapter.notifyDataSetChanged();
        } else {
            // Every other result, including 101 on a custom list, opens the add-custom dialog. Its
            // callbacks show and hide progress around the add event.
            AddCustomDialog.show(activity, new AddCustomDialog.ResultCallback() {
                @Override
                public void onResult(ArrayList<STKItem> itemSet) {
                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    event.putString("FunctionEvent", "AddCustomList");
                    Bundle config = new Bundle();
                    config.putParcelableArrayList("ItemSet", itemSet);
                    event.putBundle("Config", config);
                    StockListFragment.this.loadingIndicator.doFunctionEvent(event);
                }

                @Override
                public void onFinish() {
                    StockListFragment.this.loadingIndicator.dismissProgressDialog();
                }

                @Override
                public void onStart() {
                    StockListFragment.this.loadingIndicator.showProgressDialog();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        float screenWidth = DisplayUtil.getScreenWidth(activity);
        float screenHeight = DisplayUtil.getScreenHeight(activity);

        // Screen size is pushed into both layout classes before any row or data layout is created.
        FinanceRowLayout.setScreenSize(activity, screenWidth, screenHeight);
        FinanceDataLayout.setScreenSize(activity, screenWidth, screenHeight);
        this.languageProps = ConfigLoader.getProperties(activity);
        this.configProps = ConfigLoader.getProperties(activity);

        new PreloadThread().start();
        // A missing or negative tabIndex falls back to 0; Bundle.getInt returns 0 when the key is
        // absent.
        if (arguments != null && arguments.getInt("tabIndex") >= 0) {
            tabIndex = arguments.getInt("tabIndex");
        } else {
            tabIndex = 0;
        }

        // On a fresh start, state comes from arguments and config. On restore, it comes from
        // savedState.
        if (savedState == null) {
            positionTwBundle = new Bundle();
            itemIndexBundle = new Bundle();
            this.customItemData = new Bundle();
            this.columnNames2 = StockItemUtil.getColumnNames(activity, 0);
            if (this.arguments.getBoolean("Custom", false)) {
                this.customItems = new ArrayList<>();
                this.customListEditor = new CustomListEditor(activity);
            }

            isScrollTo = false;
            savedListTop = 0;
            lastTopPosition = 0;
            scrollXPos = 0;
            hasCustomGroup = false;
            pullDownEnabled = false;
            totalCount = 0;
            pageCount = 0;
            totalPages = 0;

            String listCount;
            try {
                listCount = this.configProps.getProperty("ListCount");
            } catch (Exception e) {
                listCount = (String) this.configProps.get("ListCount");
            }

            // ListCount must be a decimal integer; otherwise parseInt throws and creation fails.
            pageSize = Integer.parseInt(listCount);
            pageIndex = 0;
            isUSQuote = this.arguments.getBoolean("isUSQuote");
            isFutures = this.arguments.getBoolean("isFutures");
            this.isOption = this.arguments.getBoolean("isOption");
            isHKQuote = this.arguments.getBoolean("isHKQuote");
            isCNQuote = this.arguments.getBoolean("isCNQuote");
        } else {
            if (this.arguments.getBoolean("Custom", false) && this.customListEditor == null) {
                this.customListEditor = new CustomListEditor(activity);
            }

            // These keys must match the ones written when saving state. Several differ from the
            // field names, such as "SoundData", "isTouchName", "len" and "startIndex".
            this.customItems = savedState.getParcelableArrayList("SoundData");
            this.columnNames2 = savedState.getStringArray("ColumnName");
            this.positionTwBundle = savedState.getBundle("PositionTW");
            this.itemIndexBundle = savedState.getBundle("Position");
            this.customItemData = savedState.getBundle("mCustomItemData");
            isScrollTo = savedState.getBoolean("isScrollTo");
            savedListTop = savedState.getInt("scrollYPos");
            lastTopPosition = savedState.getInt("scrollYTop");
            scrollXPos = savedState.getInt("scrollXPos");
            hasCustomGroup = savedState.getBoolean("isTouchName");
            pullDownEnabled = savedState.getBoolean("enablePullDown");
            totalCount = savedState.getInt("total");
            pageCount = savedState.getInt("count");
            pageSize = savedState.getInt("len");
            pageIndex = savedState.getInt("startIndex");
            totalPages = savedState.getInt("totalPage");
            isUSQuote = savedState.getBoolean("isUSQuote");
            isFutures = savedState.getBoolean("isFutures");
            isOption = savedState.getBoolean("isOption");
            isCNQuote = savedState.getBoolean("isCNQuote");
            isHKQuote = savedState.getBoolean("isHKQuote");
        }

        // Gesture flags always restart cleared, even after a restore.
        isPulling = false;
        isScrolling = false;
        isDragging = false;
        // For example, on a 1920 px tall screen the maximum pull distance is 128 px and the
        // threshold is 80 px.
        this.maxPullDownDistance = (int) (DisplayUtil.getScreenHeight(activity) / 15.0F);
        pullDownThreshold = (int) (DisplayUtil.getScreenHeight(activity) / 24.0F);
        dataReady2 = false;
        // dataReady2 is true when any column is "SMALL_NC".
        for (String name : columnNames2) {
            if (name.equals("SMALL_NC")) {
                dataReady2 = true;
            }
        }

        // This counts the columns beyond the first three, clamped at 0: 5 columns gives 2 and 2
        // columns gives 0.
        extraColumnCount = columnNames2.length - 3;

        if (extraColumnCount < 0) {
            extraColumnCount = 0;
        }

        // At density 3.0, 48 dp is 144 px, which gives an arrow size of 48 px.
        arrowSize = (int) DisplayUtil.dpToPx(activity, 48) / 3;
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        isLandscape = preferenceStore.getBoolean("StockDescriptionTagSetting", false);
        defaultTabColor = SkinUtility.getSkinColor(ThemeColors2.tabDefault);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedState)
    {
        // This flag is set before super.onCreateView runs.
        isViewCreated = true;
        super.onCreateView(inflater, group, savedState);
        this.isMarket0502 = false;
        this.isMarket0504 = false;
        // Column names are reloaded on every view creation, replacing any value restored in
        // onCreate.
        String[] names = StockItemUtil.getColumnNames(activity, 0);
        this.columnNames2 = names;
        this.dataReady2 = false;
        for (String name : names) {
            if (name.equals("SMALL_NC")) {
                this.dataReady2 = true;
            }
        }

        this.extraColumnCount = this.columnNames2.length - 3;
        if (this.extraColumnCount < 0) {
            this.extraColumnCount = 0;
        }

        loadingIndicator.resetMenu();
        loadingIndicator.setMenuVisible(true);
        if (arguments.getBoolean("Internation", false)) {
            // Both comma lists must have more than tabIndex entries, because the same index is
            // read from each.
            internationalCodes = configProps.getProperty("INTERNATIONAL_Code").split(",");
            columnNames = configProps.getProperty("INTERNATIONAL_Name").split(",");
            arguments.putString("MarketType", internationalCodes[tabIndex]);
            arguments.putString("FunctionName", columnNames[tabIndex]);
            // internationalGroupCode is set only for the codes 0501, 0502 and 0504.
            if (internationalCodes[tabIndex].equals("0502")) {
                this.isMarket0502 = true;
                this.internationalGroupCode = "0502";
            } else {
                this.isMarket0502 = false;
            }

            if (internationalCodes[tabIndex].equals("0504")) {
                this.isMarket0504 = true;
                this.internationalGroupCode = "0504";
            } else {
                this.isMarket0504 = false;
            }

            if (internationalCodes[tabIndex].equals("0501")) {
                this.isMarket0501 = true;
                this.internationalGroupCode = "0501";
            }
        }

        // The header spans four columns, which equals the screen width. For example, 1080 px gives
        // columns of 270 px and a 67 px square progress bar.
        this.columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4.0F);
        this.rootView = inflater.inflate(LayoutIds.fragment_finance_list_manager_v3, group, false);
        this.rootView.findViewById(IdRes.finance_list_manager_main_layout).getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity);
        this.rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.pageBackground));
        this.contentLayout = (LinearLayout) this.rootView.findViewById(IdRes.finance_list_manager_header);
        this.contentLayout.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(activity) / 8.0F);
        this.contentLayout.getLayoutParams().width = this.columnWidth * 4;
        View progressBar = (ProgressBar) this.contentLayout.findViewById(IdRes.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        layoutParams.width = this.columnWidth / 4;
        layoutParams.height = this.columnWidth / 4;
        progressBar.setLayoutParams(layoutParams);
        // The pull hint is fitted into two columns' width at a 14 dp text size.
        DisplayUtil.fitText((TextView) this.contentLayout.findViewById(IdRes.finance_list_maamger_header_text),
                this.languageProps.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"), this.columnWidth * 2,
                DisplayUtil.dpToPx(activity, 14));
        if (arguments.getBoolean("Custom", false)) {
            ObserverHub.settingsStore.putBoolean("IS_CUSTOM", true);

            this.loadGroupItems();

            this.groupBundle = customListStore.getBundle(activity, EnumSet.CustomListType.ALL);

            ArrayList groups = customListStore.listGroups(activity, EnumSet.CustomListType.ALL);
            // The group names become the child keys, in the order listGroups returns them.
            this.childKeys = (String[]) groups.toArray(new String[groups.size()]);

            if (customListEditor != null) {
                customListEditor.refresh();
            }
        } else {
            loadingIndicator.showProgressDialog();
            if (isMarket0502) {
                // Each market reads its own pair of preference keys. A null preference leaves the
                // matching array untouched.
                customInternationalList = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST");
                showInternationalList = PrefUtil.getString(activity, "SHOWINTERNATIONLIST");

                if (customInternationalList != null) {
                    customInternationalCodes = customInternationalList.split(",");
                }

                if (showInternationalList != null) {
                    filterCodes = showInternationalList.split(",");
                }
            } else if (isMarket0501) {
                customInternationalList = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST0501");
                showInternationalList = PrefUtil.getString(activity, "SHOWINTERNATIONLIST0501");

                if (customInternationalList != null) {
                    customInternationalCodes = customInternationalList.split(",");
                }
                if (showInternationalList != null) {
                    filterCodes = showInternationalList.split(",");
                }
            } else if (this.isMarket0504) {
                customInternationalList = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST0504");
                showInternationalList = PrefUtil.getString(activity, "SHOWINTERNATIONLIST0504");

                if (customInternationalList != null) {
                    customInternationalCodes = customInternationalList.split(",");
                }

                if (showInternationalList != null) {
                    filterCodes = showInternationalList.split(",");
                }
            }

            // The list is emptied so items from an earlier view are not shown again.
            if (stockItems2 == null) {
                stockItems2 = new ArrayList<>();
            }

            if (stockItems2.size() > 0) {
                stockItems2.clear();
            }

            if (this.arguments.containsKey("MarketType")) {
                try {
                    currentListKey = this.arguments.getString("MarketType");
                } catch (Exception e) {
                    currentListKey = (String) this.arguments.get("MarketType");
                }
            }

            if (this.arguments.containsKey("isOverSea")) {
                this.isOverSea = this.arguments.getBoolean("isOverSea");
            }

            String crossExchange;
            try {
                // get returns the raw value, while getProperty falls back to "false".
                // Boolean.parseBoolean is true only for "true", ignoring case.
                crossExchange = (String) configProps.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                crossExchange = this.configProps.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }
            if (crossExchange == null) {
                crossExchangeEnabled = false;
            } else {
                crossExchangeEnabled = Boolean.parseBoolean(crossExchange);
            }

            loadingIndicator.showProgressDialog();
        }

        String flashingSetting = PrefUtil.getString(activity, "FlashingItemNameSetting");
        try {
            // Boolean.parseBoolean does not throw; a null or unknown value gives false.
            fadeEnabled = Boolean.parseBoolean(flashingSetting);
        } catch (Exception e) {
            fadeEnabled = false;
        }

        // dataLayout is used below, so it must be assigned by these setup calls.
        this.setupTabs();
        this.setupActionBar(inflater, group);
        this.setupLeftButton();
        this.initViews();
        this.initTitleBar();

        // The group picker list and its dialog are built once and reused on later view creations.
        if (this.arguments.getBoolean("Custom", false) && this.customListView == null) {
            this.customListView = new ExpandableListView(activity);
            this.mCustomGroupAdapter = new CustomGroupAdapter();
            customListView.setGroupIndicator(null);
            customListView.setOnGroupClickListener(groupClickListener);
            customListView.setCacheColorHint(Color.TRANSPARENT);
            customListView.setOnGroupExpandListener(null);
            customListView.setOnChildClickListener(childClickListener);
            customListView.setChildDivider(new ColorDrawable(Color.LTGRAY));
            customListView.setAdapter(mCustomGroupAdapter);
            customListView.setBackgroundColor(Color.WHITE);

            if (backButtonBar == null) {
                this.backButtonBar = (StyledDialog) DialogUtil.create(activity).setView(customListView)
                        .setButton(languageProps.getProperty("BACK", ""), null).build();
            }
        }

        // Sync setup runs only for the "MTK" app, on custom lists, with custom sync enabled.
        if (AppConfig.appName.equalsIgnoreCase("MTK") && arguments.getBoolean("Custom")
                && AppConfig.customSyncEnabled) {
            ConnectionManager.getInstance().init(activity);
        }

        ((FinanceRowLayout) this.rootView.findViewById(IdRes.finance_list_manager_main_title))
                .scrollTo(this.hasCustomGroup ? 0 : (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0);
        // When isScrollTo is false the saved offset is applied relative to the current scroll
        // position; when it is true it is applied as an absolute position.
        if (!isScrollTo) {
            dataLayout.scrollBy(scrollXPos, 0);
        } else {
            dataLayout.scrollTo(scrollXPos, 0);
        }

        uiHandler.sendEmptyMessage(14);

        // The view starts with no sort column selected.
        setSortColumn(null);

        return rootView;
    }

}
