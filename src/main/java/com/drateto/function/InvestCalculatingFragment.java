/*
 * Tracks stock holdings and closed positions, with their profit, in a local SQLite table beside a
 * table of fee rates, and shows them on two scrolling list pages. reloadData reads the records
 * into the holding and closed lists and builds the per-row cell text and colours that the two
 * adapters draw. onResume also requests quotes for every held product id. Each quote recomputes
 * and saves its holding, and a handler message then redraws the lists and totals. A per-row dialog
 * closes, adjusts or removes records, and the add and close pages report back through
 * onActivityResult or onEventResult. onCreate must run first, because it builds the column keys,
 * tab names and column width that onCreateView reads.
 */
package com.drateto.function;


import app.ui.AlertHelper;
import app.net.ByteCodec;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.ProductRowStyle;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.InvestCalculatingTextView;
import com.drateto.widget.InvestCalculatingViewPager;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StockAdjustDialog;
import com.drateto.widget.invest.InvestProductDataObject;
import com.drateto.widget.object.InvestProductChargeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import app.ui.NetworkLog;
import core.ProfitDatabase;
import dialog.DialogUtil;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.net.ValueRecord;
import parse.ParseResult;
import storage.PreferenceStore;
import request.RequestBuilder;
import storage.ChargeInfoParser;
import storage.DatabaseUpgradeListener;
import storage.ProfitRecordParser;
import theme.ThemeAttr;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.MathUtils;
import app.util.SkinUtility;
import app.util.ToastUtil;

/**
 * Invest calculating fragment
 */
public class InvestCalculatingFragment extends BaseFragment {

    /**
     * Tag passed to NetworkLog when the holding rate calculation in updateHoldingTotals throws.
     */
    private final String LOG_TAG = "InvestCalculatingV3";
    private final boolean DEBUG_ENABLED = false;

    // 新增資料result code Add invest data request code
    private final int REQUEST_ADD_PRODUCT = 100;

    // 平倉result code Sell invest data request code
    private final int REQUEST_CLOSE_POSITION = 200;

    /**
     * Bundle key under which button 1 stores the selected holding inside the "Config" bundle it
     * passes to the close-position page.
     */
    public final String EDIT_PRODUCT_KEY = "EditProduct";

    // Root view
    private View rootView;

    // 提示Dialog View Tooltip dialog view
    private Dialog actionDialog;
    /**
     * Title line of the row menu, refilled on every row click: the menu title plus the product
     * name for holdings, or plus the month/day of the close date and the name for closed rows.
     */
    private TextView dialogTitleView;
    private Button dialogCloseButton;
    /**
     * Close-position button, made visible only when a holding row opens the menu.
     */
    private Button actionButton1;
    /**
     * Adjust-holding button, visible for holding rows and hidden for closed rows.
     */
    private Button actionButton2;
    /**
     * Remove button, never hidden by the row clicks, so both sub tabs offer it; it deletes the
     * record at selectedIndex from the list of the current sub tab.
     */
    private Button actionButton3;
    /**
     * Clear-all button for the closed list, shown only when a closed row opens the menu.
     */
    private Button actionButton4;

    // 平倉持有切換分頁 Close and Hold page view
    private View holdingTabView;
    /**
     * Pager page for closed records; updateTotalsView looks up its summary views here whenever the
     * closed sub tab is selected.
     */
    private View closedTabView;

    // Main tab text views
    private TextView holdingTabText;
    /**
     * Label of the second main tab, which is this page, so onCreateView gives it the highlight
     * colour and the underline.
     */
    private TextView closedTabText;

    // Pager 及其adapter
    private InvestCalculatingViewPager pager;
    /**
     * Holds the page views built in onCreateView; a page's position equals the subTab value that
     * selects it.
     */
    private InvestPagerAdapter pagerAdapter;

    // 子頁面TabText Sub page tab text view
    private TextView holdingSubTabText;
    /**
     * Sub tab that switches the pager to position 1, the closed page.
     */
    private TextView closedSubTabText;

    // 持有列表的分頁邊界點 Boundary point of holding list page.
    private int holdingColumnCount = 0;

    // 持有List Column Key Holding list Column Key
    private String[] holdingKeys;

    // 持有List欄位對照表 Holding list column code
    private String[] holdingCodes;

    // 平倉列表的分頁邊界點 Boundary point of closed list page
    private int closedColumnCount = 0;

    // 平倉結算List Column Key Closed list Column Key
    private String[] closedKeys;

    // 平倉List 欄位對照表 Closed list Column key
    private String[] closedCodes;

    /**
     * Colours for each closed row, rebuilt by reloadData at the same positions as closedProducts;
     * ClosedListAdapter reads them by group position.
     */
    private ProductRowStyle[] closedRows;

    /**
     * Cell strings for each closed row. They are rebuilt together with closedRows, and
     * InvestCalculatingTextView draws them in the row's scrolling part.
     */
    private String[][] closedCells;

    /**
     * Colours for each holding row, rebuilt by reloadData in the sorted order of holdingProducts;
     * HoldingListAdapter reads them by group position.
     */
    private ProductRowStyle[] holdingRows;

    /**
     * Cell strings for each holding row, one fewer per row than holdingKeys, because the name has
     * its own view.
     */
    private String[][] holdingCells;

    // 持有List滑動狀態物件 Holding list scrollview scroller
    private ScrollerCompat holdingScroller;

    // 持有List欄位 Holding list column title data view
    private FinanceDataLayout holdingTitleData;

    // 持有List view Holding list scrollview
    private FinanceListExpanableListView holdingList;

    /**
     * refreshLists sets this adapter on holdingList again before notifying it, so every visible
     * row is rebuilt from the current cells.
     */
    private HoldingListAdapter holdingAdapter;

    // 平倉List滑動狀態物件 Closed list scrollview scroller
    private ScrollerCompat closedScroller;

    // 平倉List欄位 Closed list column title data view
    private FinanceDataLayout closedTitleData;

    // 平倉List View Closed list view
    private FinanceListExpanableListView closedList;

    /**
     * Set on closedList again by refreshLists when the closed sub tab is shown.
     */
    private ClosedListAdapter closedAdapter;

    // 持有與平倉頁面Scroll位移值Holding list scroll x offset
    private int holdingScrollX = 0;

    // 平倉與平倉頁面Scroll位移值 Closed list scroll x offset
    private int closedScrollX = 0;

    // 欄位顯示大小 Column width
    private int columnWidth;

    // 資料庫啟動成功旗標 Database open flag
    private boolean databaseReady;

    // 資料庫操作物件 Profit calculating database
    private ProfitDatabase database;

    // 收費訊息物件記錄相關費率資料 Chage information
    private InvestProductChargeInfo chargeInfo;

    // 快速查詢Result 快速查詢回傳的成交報價 Quote items list
    private ArrayList<STKItem> quoteItems;

    // 持有List記錄物件 平倉List紀錄物件
    private ArrayList<InvestProductDataObject> holdingProducts;

    private ArrayList<InvestProductDataObject> closedProducts;

    // 選中的平倉/持有資料位置 The position of the selected item in the holding or closed list
    private int selectedIndex;

    // 首次啟動標記 Is starting
    private boolean startupShown = false;

    // 持有Tab的總損益 Total holding profit and loss
    private double holdingTotalCost = 0;

    // 持有Tab的總損益率(%) Total holding profit and loss rate
    private double holdingTotalRate = 0;

    // 平倉Tab的總損益 Total closed profit and loss
    private double closedTotalCost = 0;

    // 平倉Tab的總損益率(%) Total closed profit and loss rate
    private double closedTotalRate = 0;

    // View is created
    private boolean viewCreated = false;

    // Pager tab titles
    private ArrayList<String> tabTitles;

    // TAB中文名稱 Main tab name
    private String[] holdingTabNames;

    // TAB代碼 Main tab code
    private String[] holdingTabCodes;

    // Current main tab
    private int mainTab = 0;

    // Current sub tab
    private int subTab = 0;

    /**
     * Sub tab and pager index of the holding page, compared with subTab throughout.
     */
    private final int HOLDING_TAB = 0;

    /**
     * The code never compares this value directly. It uses CLOSED_TAB / 2, which is 1 by integer
     * division, as the closed page's sub tab and pager index.
     */
    private final int CLOSED_TAB = 2;

    // Summary tab
    private final int SUMMARY_TAB = 3;

    // Event handler
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both message codes come from the response listener in requestQuotes: 0 means the
            // quotes were applied to the holdings, and 2 carries an error text in msg.obj.
            switch (msg.what) {
                // quotes updated
                case 0:
                    // reloadData rebuilds the lists and cells from the rows that the quote
                    // callback just saved. refreshLists then re-applies the stored quotes and
                    // notifies the visible list.
                    reloadData();
                    refreshLists();
                    pageNavigator.hideProgress();
                    break;
                // alert dialog
                case 2:
                    pageNavigator.hideProgress();
                    // arg1 is 3 only when the server answered with a non-zero result or sub code;
                    // pressing the alert's button then pops this fragment off the back stack,
                    // leaving the page.
                    if (msg.arg1 == 3) {
                        DialogUtil.createAlertDialog(
                                activity,
                                msg.obj != null ? msg.obj.toString() : "",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getFragmentManager().popBackStack();
                                    }
                                }).show();
                    } else {
                        // Other failures, such as a parse error, only close the alert and keep the
                        // page.
                        DialogUtil.createAlertDialog(
                                activity,
                                msg.obj != null ? msg.obj.toString() : "",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    break;
            }
            return false;
        }
    });

    // On Create View
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentReady = true;
        viewCreated = true;

        // Called a second time after onCreate. Because the database field is already set, the open
        // step is skipped, but the fee rates are read again from TB_CHARGE_INFO.
        initDatabase();

        // Set action bar
        View actionBar = inflater.inflate(
                LayoutIds.actionbar_normal,
                container, false);
        actionBar = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);

        Button left = (Button) actionBar.findViewById(IdRes.left);
        TextView text = (TextView) actionBar.findViewById(IdRes.text);
        Button right = (Button) actionBar.findViewById(IdRes.right);
        left.setBackgroundResource(DrawableIds.btn_menu);

        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) DisplayUtil.toPixels(activity, 5);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = (int) DisplayUtil.toPixels(activity, 30);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = (int) DisplayUtil.toPixels(activity, 30);

        // New empty lists replace any that onCreate made, so records appear only after reloadData,
        // which onResume calls.
        closedProducts = new ArrayList<InvestProductDataObject>();
        holdingProducts = new ArrayList<InvestProductDataObject>();

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left action-bar button leaves the page through the page navigator.
                pageNavigator.goBack();
            }
        });

        text.setText(properties.getProperty("FINANCE_TOOL_ACTIONBAR_TITLE", ""));
        text.setTextColor(Color.WHITE);

        right = (Button) actionBar.findViewById(IdRes.right);
        right.setVisibility(View.VISIBLE);
        right.setText(properties.getProperty("INVESTCALCULATING_TITLE_ADD", ""));

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With exactly 20 holdings the limit message is shown and the add page is not
                // opened.
                if (holdingProducts.size() == 20) {
                    DialogUtil.createMessageDialog(activity,
                                                   properties.getProperty(
                                                           "INVESTCALCULATING_TITLE_ADD_ALERT", "")).show();
                } else {
                    // open add product page
                    Bundle param = new Bundle();
                    param.putString("FunctionType", "EventManager");
                    param.putString("FunctionEvent", "InvestAddProduct");
                    // The add page answers through onActivityResult with REQUEST_ADD_PRODUCT,
                    // where onAddProductResult either merges into an existing holding or inserts a
                    // new one.
                    pageNavigator.openForResult(param, REQUEST_ADD_PRODUCT, InvestCalculatingFragment.this);
                }
            }
        });

        // The inflated bar replaces the support action bar's content; home is hidden and the
        // background cleared so the custom view fills the bar.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBar);

        rootView = inflater.inflate(LayoutIds.fragment_invest_calculatiing_v3, null);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.PAGE_BACKGROUND));

        rootView.findViewById(IdRes.tab_layout).setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.TAB_BACKGROUND));

        // Main tab one
        RelativeLayout tabOne = (RelativeLayout) rootView.findViewById(IdRes.tab_one);
        tabOne.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 48);
        // The tag has the form index=code, like the tab record that updateTabStyle saves;
        // holdingTabCodes comes from onCreate and needs at least two entries.
        tabOne.setTag("0" + "=" + holdingTabCodes[0]);
        tabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first main tab lives in another function: a click pops this fragment and
                // opens ExcludeDRCalculatorV3 with an empty bundle.
                mainTab = Integer.parseInt("0");
                getFragmentManager().popBackStack();
                openFunction("ExcludeDRCalculatorV3", new Bundle());
            }
        });

        holdingTabText = (TextView) rootView.findViewById(IdRes.tab_one_text);
        // Each main tab label is fitted to half the screen width, because the two tabs share the
        // bar.
        DisplayUtil.setStyledText(holdingTabText, holdingTabNames[0], (int) (DisplayUtil.getScreenWidth(activity) / 2),
                DisplayUtil.toPixels(activity, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT));

        // Main tab two
        RelativeLayout tabTwo = (RelativeLayout) rootView.findViewById(IdRes.tab_two);
        tabTwo.getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 48);
        tabTwo.setTag("1" + "=" + holdingTabCodes[1]);
        tabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page is the second main tab, so a click only records the index and reloads
                // nothing.
                mainTab = Integer.parseInt("1");
            }
        });

        closedTabText = (TextView) rootView.findViewById(IdRes.tab_two_text);
        DisplayUtil.setStyledText(closedTabText, holdingTabNames[1], (int) (DisplayUtil.getScreenWidth(activity) / 2),
                DisplayUtil.toPixels(activity, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT));

        holdingTabText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT));
        // The second tab gets the highlight colour and the 3 dp underline below because it is the
        // page being shown.
        closedTabText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TAB_HIGHLIGHT));

        // tab底線
        rootView.findViewById(IdRes.tab_two_underline)
                .setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.TAB_HIGHLIGHT));
        rootView.findViewById(IdRes.tab_two_underline).getLayoutParams().height = (int) DisplayUtil
                .toPixels(activity, 3);
        rootView.findViewById(IdRes.tab_two_underline).getLayoutParams().width = (int) (DisplayUtil
                .getScreenWidth(activity) / 2);

        // SubTab view
        rootView.findViewById(IdRes.sub_tab_layout).getLayoutParams().height = (int) DisplayUtil.toPixels(activity, 40);
        rootView.findViewById(IdRes.sub_tab_layout)
                .setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.SUB_TAB_BACKGROUND));

        // Main page
        tabTitles = new ArrayList<String>();
        // The property must list at least two names: tabName[0] and tabName[1] label the sub tabs,
        // and the number of names sets how many pager pages are built.
        String[] tabName = getArrayProperty("INVEST_CALCULATING_TABS");

        for (int i = 0; i < tabName.length; i++) {
            tabTitles.add(tabName[i]);
        }

        holdingSubTabText = (TextView) rootView.findViewById(IdRes.sub_tab_one_text);
        DisplayUtil.setStyledText(holdingSubTabText, tabName[0],
                (int) (DisplayUtil.getScreenWidth(activity) / 2 - DisplayUtil.toPixels(activity, 10)),
                DisplayUtil.toPixels(activity, 12), SkinUtility.getSkinColor(ThemeAttr.SELECTED_TEXT));

        holdingSubTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Totals are recomputed before restyling so the summary matches the page being
                // shown; the sub tab index is used as the pager position because page 0 is the
                // holding page.
                subTab = HOLDING_TAB;
                refreshTotals(subTab);
                updateTabStyle(subTab);
                pager.setCurrentItem(subTab);
            }
        });

        closedSubTabText = (TextView) rootView.findViewById(IdRes.sub_tab_two_text);
        DisplayUtil.setStyledText(closedSubTabText, tabName[1],
                (int) (DisplayUtil.getScreenWidth(activity) / 2 - DisplayUtil.toPixels(activity, 10)),
                DisplayUtil.toPixels(activity, 12), SkinUtility.getSkinColor(ThemeAttr.SELECTED_TEXT));

        closedSubTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLOSED_TAB / 2 gives 1, the closed page's position in the pager and the value
                // every closed-tab check compares with.
                subTab = CLOSED_TAB / 2;
                refreshTotals(subTab);
                updateTabStyle(subTab);
                pager.setCurrentItem(subTab);
            }
        });

        // 顯示選擇樣式
        updateTabStyle(subTab);

        // The pager is filled after the loop below has inflated every page.
        pager = (InvestCalculatingViewPager) rootView.findViewById(IdRes.viewpager);
        ArrayList<View> views = new ArrayList<View>();

        // Index 0 builds the holding page; every other index builds a closed page and assigns the
        // closed fields again each time.
        for (int i = 0; i < tabTitles.size(); i++) {
            if (i == 0) {
                holdingTabView = inflater.inflate(LayoutIds.tab_invest_calculating_v2_tab_contnet1, null);
                FinanceRowLayout holdingTitle = (FinanceRowLayout) holdingTabView.findViewById(IdRes.main_title);
                holdingTitle.setIsTitle(true);
                holdingTitle.initLayout();

                holdingScroller = ScrollerCompat.create(activity);
                holdingTitleData = (FinanceDataLayout) holdingTabView.findViewById(IdRes.title_column_data);
                // The title row and the right-hand data of every row share one ScrollerCompat, so
                // a fling drives them from the same position.
                holdingTitleData.setScroller(holdingScroller);

                // Restores the last offset when the view is rebuilt, so the title lines up with
                // the rows, which getGroupView scrolls to the same holdingScrollX.
                if (holdingScrollX != 0) {
                    holdingTitleData.scrollTo(holdingScrollX, 0);
                } else {
                    holdingTitleData.scrollTo(holdingScroller.getCurrX(), 0);
                }

                // The title's data window is three columns wide. The rows' right data is
                // holdingKeys.length − 1 columns wide, and the difference, holdingColumnCount
                // columns, is the range the page can scroll.
                holdingTitleData.getLayoutParams().width = columnWidth * 3;
                holdingTitleData.setIsTitle(true);
                holdingTitleData.initLayout();

                holdingList = (FinanceListExpanableListView) holdingTabView.findViewById(IdRes.expanablelistview);
                holdingList.setGroupIndicator(null);
                holdingList.setCacheColorHint(0);
                holdingList.setOnGroupExpandListener(null);

                holdingAdapter = new HoldingListAdapter();
                holdingList.setAdapter(holdingAdapter);

                // Drags and flings on the list move the title and every visible row's right data
                // together, and holdingScrollX records the shared offset.
                holdingList.setScrollListener(activity, new FinanceListExpanableListView.ScrollListener() {
                    @Override
                    public void onScrollStop() {
                    }

                    @Override
                    public void onScrollBy(int dx) {
                        // Clamps the shared offset to 0 through holdingColumnCount × columnWidth.
                        // Example: a 1080 px screen gives columnWidth 270, and six holding codes
                        // give seven keys, a count of 3 and a limit of 810. A leftward drag at 0
                        // snaps everything to 0, a rightward drag past 810 snaps everything to
                        // 810, and any other drag moves the title and rows by dx.
                        if (holdingTitleData.getScrollX() <= 0 && dx < 0) {
                            for (int k = 0; k < holdingList.getChildCount(); k++) {
                                // Only the rows now on screen are moved; rows built later take
                                // holdingScrollX in getGroupView, which is why the field is kept
                                // in step here.
                                if (((RelativeLayout) holdingList.getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                    ((RelativeLayout) holdingList.getChildAt(k)).findViewById(IdRes.right_data)
                                            .scrollTo(0, 0);
                                }
                            }

                            holdingTitleData.scrollTo(0, 0);
                            holdingScrollX = 0;
                        } else if (holdingTitleData.getScrollX() > holdingColumnCount * columnWidth && dx > 0) {
                            for (int k = 0; k < holdingList.getChildCount(); k++) {
                                if (((RelativeLayout) holdingList.getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                    ((RelativeLayout) holdingList.getChildAt(k)).findViewById(IdRes.right_data)
                                            .scrollTo(holdingColumnCount * columnWidth, 0);
                                }
                            }
                            holdingTitleData.scrollTo(holdingColumnCount * columnWidth, 0);
                            holdingScrollX = holdingColumnCount * columnWidth;
                        } else {
                            for (int k = 0; k < holdingList.getChildCount(); k++) {
                                if (((RelativeLayout) holdingList.getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                    ((RelativeLayout) holdingList.getChildAt(k)).findViewById(IdRes.right_data)
                                            .scrollBy(dx, 0);
                                }
                            }

                            holdingTitleData.scrollBy(dx, 0);
                            // holdingScrollX follows the title's offset so recycled rows can be
                            // placed at the same position.
                            holdingScrollX = holdingScrollX + dx;
                        }
                    }

                    @Override
                    public void onTouchUp() {
                    }

                    @Override
                    public void onMove(float x, float y) {
                    }

                    @Override
                    public void onGroupClick(int groupInndex, String key) {
                    }

                    @Override
                    public void onFling(int oldx, int oldy, int velocityX, int velocityY, int minX, int maxX,
                                        int minY, int maxY, int overX, int overY) {
                        // The fling starts from the title's current offset rather than oldx, and
                        // its right bound is the same holdingColumnCount × columnWidth limit that
                        // onScrollBy uses.
                        holdingScroller.fling(holdingTitleData.getScrollX(), oldy, velocityX,
                                              velocityY, minX, (holdingColumnCount * columnWidth), minY, maxY,
                                              overX, overY);
                        // The title and the visible rows are invalidated so they redraw while the
                        // shared scroller runs.
                        holdingTitleData.invalidate();

                        for (int k = 0; k < holdingList.getChildCount(); k++) {
                            if (((RelativeLayout) holdingList.getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                ((RelativeLayout) holdingList.getChildAt(k)).findViewById(IdRes.right_data)
                                        .invalidate();
                            }
                        }

                        // getFinalX is where the fling will stop; storing it now lets rows created
                        // during the fling open at that offset.
                        holdingScrollX = holdingScroller.getFinalX();
                    }

                    @Override
                    public void onFlingEnd() {
                    }

                    @Override
                    public void onDown(float x, float y) {
                        // A touch stops a running fling; the stored offset is left as it was.
                        holdingScroller.abortAnimation();
                        holdingTitleData.invalidate();

                        for (int k = 0; k < holdingList.getChildCount(); k++) {
                            if (((RelativeLayout) holdingList.getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                ((RelativeLayout) holdingList.getChildAt(k)).findViewById(IdRes.right_data)
                                        .invalidate();
                            }
                        }
                    }

                    @Override
                    public void onChildClick(int groupIndex, String key) {
                    }

                }
                );

                // List name column
                TextView holdingNameText = (TextView) holdingTabView.findViewById(IdRes.title_column_name);
                // The fixed name column is one columnWidth wide, a quarter of the screen, matching
                // the name view of each row.
                LinearLayout.LayoutParams nameParam = (LinearLayout.LayoutParams) holdingNameText.getLayoutParams();
                nameParam.width = columnWidth;
                nameParam.height = (int) DisplayUtil
                        .toPixels(activity, getResources().getInteger(DimenIds2.list_title_height));
                holdingNameText.setLayoutParams(nameParam);
                DisplayUtil.setStyledText(holdingNameText, properties.getProperty(holdingKeys[0], ""), columnWidth,
                        DisplayUtil.toPixels(activity, getResources().getInteger(DimenIds2.list_font_size)),
                        Color.WHITE);

                // Data column titles start at key 1, because key 0, NAME, is the fixed column
                // above; each gets one columnWidth so titles line up with the cells.
                for (int j = 1; j < holdingKeys.length; j++) {
                    TextView titleText = new TextView(activity);
                    titleText.setTextColor(Color.WHITE);
                    titleText.setGravity(Gravity.CENTER);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(
                            activity, getResources().getInteger(DimenIds2.list_font_size)));
                    titleText.setText(properties.getProperty(holdingKeys[j], ""));
                    titleText.setCompoundDrawables(null, null, null, null);

                    titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }
                    );

                    holdingTitleData.addView(titleText, new LinearLayout.LayoutParams(columnWidth,
                            (int) DisplayUtil.toPixels(activity,
                                    getResources().getInteger(DimenIds2.list_title_height))));
                }

                // initial total
                refreshTotals(i);
                views.add(holdingTabView);
            } else {
                // Closed page: the title has two fixed columns, the close date and the name,
                // before its scrolling data part.
                closedTabView = inflater.inflate(LayoutIds.tab_invest_calculating_v2_tab_contnet2,
                                                 null);

                FinanceRowLayout closedTitle = (FinanceRowLayout) closedTabView
                        .findViewById(IdRes.main_title);
                closedTitle.setIsTitle(true);
                closedTitle.initLayout();

                // A separate scroller for the closed page, shared by its title and rows the same
                // way as on the holding page.
                closedScroller = ScrollerCompat.create(activity);
                closedTitleData = (FinanceDataLayout) closedTabView
                        .findViewById(IdRes.title_column_data);
                closedTitleData.setIsTitle(true);
                closedTitleData.setScroller(closedScroller);
                closedTitleData.initLayout();

                // Restores the closed page's last offset, like the holding page does.
                if (closedScrollX != 0) {
                    closedTitleData.scrollTo(closedScrollX, 0);
                } else {
                    closedTitleData.scrollTo(closedScroller.getCurrX(), 0);
                }

                // The closed title shows two data columns. With closedKeys.length − 2 data columns
                // in each row, the hidden part is closedColumnCount = closedKeys.length − 4
                // columns, the limit used below.
                closedTitleData.getLayoutParams().width = columnWidth * 2;

                closedList = (FinanceListExpanableListView) closedTabView
                        .findViewById(IdRes.expanablelistview);
                closedList.setGroupIndicator(null);
                closedList.setCacheColorHint(0);
                closedList.setOnGroupExpandListener(null);

                closedAdapter = new ClosedListAdapter();
                closedList.setAdapter(closedAdapter);

                // Same drag and fling handling as the holding page, working on the closed title,
                // closed rows and closedScrollX.
                closedList.setScrollListener(activity, new FinanceListExpanableListView.ScrollListener() {
                    @Override
                    public void onScrollStop() {

                    }

                    @Override
                    public void onScrollBy(int dx) {
                        // Same clamp as the holding page, with closedColumnCount × columnWidth as
                        // the right limit. Example: columnWidth 270 and six closed codes give
                        // eight keys, a count of 4 and a limit of 1080.
                        if (closedTitleData.getScrollX() <= 0 && dx < 0) {
                            for (int k = 0; k < closedList.getChildCount(); k++) {
                                if (((RelativeLayout) closedList.getChildAt(k)).findViewById(
                                        IdRes.right_data) != null) {
                                    ((RelativeLayout) closedList.getChildAt(k)).findViewById(
                                            IdRes.right_data).scrollTo(0, 0);
                                }
                            }

                            closedTitleData.scrollTo(0, 0);
                            closedScrollX = 0;
                        } else if (closedTitleData.getScrollX() > closedColumnCount * columnWidth &&
                                   dx > 0) {
                            for (int k = 0; k < closedList.getChildCount(); k++) {
                                if (((RelativeLayout) closedList.getChildAt(k)).findViewById(
                                        IdRes.right_data) != null) {
                                    ((RelativeLayout) closedList.getChildAt(k)).findViewById(
                                            IdRes.right_data)
                                            .scrollTo(closedColumnCount * columnWidth, 0);
                                }
                            }

                            closedTitleData.scrollTo(closedColumnCount * columnWidth, 0);
                            closedScrollX = closedColumnCount * columnWidth;
                        } else {
                            for (int k = 0; k < closedList.getChildCount(); k++) {
                                if (((RelativeLayout) closedList.getChildAt(k)).findViewById(
                                        IdRes.right_data) != null) {
                                    ((RelativeLayout) closedList.getChildAt(k)).findViewById(
                                            IdRes.right_data).scrollBy(dx, 0);
                                }
                            }

                            closedTitleData.scrollBy(dx, 0);

                            closedScrollX = closedScrollX + dx;
                        }
                    }

                    @Override
                    public void onTouchUp() {
                    }

                    @Override
                    public void onMove(float x, float y) {
                    }

                    @Override
                    public void onGroupClick(int groupIndex, String key) {
                    }

                    @Override
                    public void onFling(int oldx, int oldy, int velocityX, int velocityY, int minX, int maxX,
                                        int minY, int maxY, int overX, int overY) {
                        closedScroller.fling(closedTitleData.getScrollX(), oldy, velocityX,
                                             velocityY, minX, (closedColumnCount * columnWidth), minY, maxY,
                                             overX, overY);
                        closedTitleData.invalidate();

                        for (int k = 0; k < closedList.getChildCount(); k++) {
                            if (((RelativeLayout) closedList.getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                ((RelativeLayout) closedList.getChildAt(k)).findViewById(IdRes.right_data)
                                        .invalidate();
                            }
                        }

                        // Stores the fling's end point so closed rows built during the fling open
                        // at it.
                        closedScrollX = closedScroller.getFinalX();
                    }

                    @Override
                    public void onFlingEnd() {

                    }

                    @Override
                    public void onDown(float x, float y) {
                        // A touch stops the closed page's running fling.
                        closedScroller.abortAnimation();
                        holdingTitleData.invalidate();

                        for (int k = 0; k < closedList.getChildCount(); k++) {
                            if (((RelativeLayout) closedList.getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                ((RelativeLayout) closedList.getChildAt(k)).findViewById(IdRes.right_data)
                                        .invalidate();
                            }
                        }
                    }

                    @Override
                    public void onChildClick(int groupIndex, String key) {
                    }

                }
                );

                // List row one column
                TextView closedNameText = (TextView) closedTabView
                        .findViewById(IdRes.title_column_name1);
                // The two fixed title cells, the close date (key 0) and the name (key 1), are one
                // columnWidth each, like the date and name views of a closed row.
                LinearLayout.LayoutParams nameParam = (LinearLayout.LayoutParams) closedNameText.getLayoutParams();
                nameParam.width = columnWidth;
                nameParam.height = (int) DisplayUtil.toPixels(
                        activity, getResources().getInteger(DimenIds2.list_title_height));
                closedNameText.setLayoutParams(nameParam);
                DisplayUtil.setStyledText(closedNameText, properties.getProperty(closedKeys[0], ""),
                                          columnWidth, DisplayUtil.toPixels(
                                                  activity, getResources().getInteger(DimenIds2.list_font_size)),
                                          Color.WHITE);

                closedNameText = (TextView) closedTabView.findViewById(IdRes.title_column_name2);
                nameParam = (LinearLayout.LayoutParams) closedNameText.getLayoutParams();
                nameParam.width = columnWidth;
                nameParam.height = (int) DisplayUtil.toPixels(
                        activity, getResources().getInteger(DimenIds2.list_title_height));
                closedNameText.setLayoutParams(nameParam);
                DisplayUtil.setStyledText(closedNameText, properties.getProperty(closedKeys[1], ""),
                                          columnWidth, DisplayUtil.toPixels(
                                                  activity, getResources().getInteger(DimenIds2.list_font_size)),
                                          Color.WHITE);

                // Data column titles start at key 2, after CLOSE_DATE and NAME.
                for (int j = 2; j < closedKeys.length; j++) {
                    TextView titleText = new TextView(activity);
                    titleText.setTextColor(Color.WHITE);
                    titleText.setGravity(Gravity.CENTER);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(
                            activity, getResources().getInteger(DimenIds2.list_font_size)));
                    titleText.setText(properties.getProperty(closedKeys[j], ""));
                    titleText.setCompoundDrawables(null, null, null, null);

                    titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }
                    );

                    closedTitleData.addView(titleText, new LinearLayout.LayoutParams(columnWidth,
                            (int) DisplayUtil.toPixels(activity,
                                    getResources().getInteger(DimenIds2.list_title_height))));
                }

                // initial total
                refreshTotals(i);
                views.add(closedTabView);
            }
        }

        // The views and the titles are built to the same length, and the adapter's page count
        // comes from the titles.
        pagerAdapter = new InvestPagerAdapter(views, tabTitles);
        pager.setAdapter(pagerAdapter);
        // onCreate has already set subTab to 0, so the pager opens on the holding page.
        pager.setCurrentItem(subTab);

        // Dialog for tool tip
        View dialogView = inflater.inflate(LayoutIds.dialog_custom_bottom, null);
        // One dialog, built once, serves every row. Each row click sets its title and which
        // buttons show, and the buttons act on selectedIndex.
        actionDialog = new Dialog(activity);
        actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        actionDialog.setContentView(dialogView);
        actionDialog.setCancelable(true);

        // The title and button views are looked up on the dialog after setContentView, because
        // they live in dialogView.
        dialogTitleView = (TextView) actionDialog
                .findViewById(IdRes.androidcht_ui_custom_bottom_dialog_titleTextView);
        dialogCloseButton = (Button) actionDialog
                .findViewById(IdRes.androidcht_ui_custom_bottom_dialog_button);
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
            }
        });

        // Close position
        actionButton1 = (Button) actionDialog.findViewById(
                IdRes.androidcht_ui_custom_bottom_dialog_button_view_control1);
        // Close position for the holding at selectedIndex.
        actionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do … while (false) runs once; each break skips the rest, so a failed check shows
                // its message and opens nothing.
                do {
                    actionDialog.dismiss();

                    // Current price must not be zero
                    if (Double.parseDouble(holdingProducts.get(selectedIndex).getCurrPrice()) == 0) {
                        DialogUtil.createMessageDialog(activity,
                                                       properties.getProperty(
                                                               "INVESTCALCULATING_BUTTON1_ALERT_MSG1", "")).show();
                        break;
                    }

                    // There is 50 items in closed list
                    if (closedProducts.size() == 50) {
                        DialogUtil.createMessageDialog(activity,
                                                       properties.getProperty(
                                                               "INVESTCALCULATING_BUTTON1_ALERT_MSG2", "")).show();
                        break;
                    }

                    // 前往平倉
                    Bundle params = new Bundle();
                    params.putString("FunctionType", "EventManager");
                    params.putString("FunctionEvent", "InvestClosePosition");
                    Bundle data = new Bundle();
                    // The close page answers through onActivityResult with REQUEST_CLOSE_POSITION,
                    // and onClosePositionResult uses selectedIndex to replace this holding.
                    data.putSerializable(EDIT_PRODUCT_KEY, (Serializable) holdingProducts.get(selectedIndex));
                    params.putBundle("Config", data);
                    pageNavigator.openForResult(params, REQUEST_CLOSE_POSITION, InvestCalculatingFragment.this);
                } while (false);
            }
        }
        );

        // Adjust holding
        actionButton2 = (Button) actionDialog.findViewById(
                IdRes.androidcht_ui_custom_bottom_dialog_button_view_control2);
        actionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do {
                    // Adjusting applies only to holdings; on the closed sub tab this button shows
                    // a message instead.
                    if (subTab == HOLDING_TAB) // 持有
                    {
                        actionDialog.dismiss();

                        // Current price must not be zero
                        if (Double.parseDouble(holdingProducts.get(selectedIndex).getCurrPrice()) == 0) {
                            DialogUtil.createMessageDialog(activity,
                                                           properties.getProperty(
                                                                   "INVESTCALCULATING_BUTTON2_ALERT_MSG1", "")).show();
                            break;
                        }

                        // The callback below edits this list element in place and then saves it at
                        // selectedIndex.
                        final InvestProductDataObject investProduct = holdingProducts.get(selectedIndex);

                        // 開啟調整Dialog
                        final StockAdjustDialog adjustDialog = new StockAdjustDialog(activity);
                        // The dialog receives the holding before it is shown, so it can display
                        // the holding's values.
                        adjustDialog.initViews(activity, investProduct);
                        adjustDialog.setConfirmListener(
                                new StockAdjustDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(String count, String cost) {
                                        InvestProductDataObject product = investProduct;

                                        // The new count and buy price come from the dialog as
                                        // strings; Long.valueOf and Double.valueOf throw
                                        // NumberFormatException on text that is not a number, and
                                        // nothing here catches it.
                                        long totalCount = Long.valueOf(count);
                                        double total = 0;
                                        double cost_ = Double.valueOf(cost);
                                        double percent = 0;
                                        int typeId = Integer
                                                .valueOf(product.getType());
                                        // The market price is the holding's stored current price,
                                        // so the figures need no new quote; the fee rates come
                                        // from the fragment's chargeInfo.
                                        double unitPrice = Double.valueOf(
                                                product.getCurrPrice());

                                        double charge = Double.valueOf(
                                                chargeInfo.getCharge());
                                        double discount = Double.valueOf(
                                                chargeInfo.getDiscount());
                                        double tradeRate = Double.valueOf(
                                                chargeInfo.getTransactionTax());
                                        double loanRate = Double.valueOf(
                                                chargeInfo.getLoanTax());
                                        double unrealize = 0;
                                        double stockNetValue = 0;

                                        // 計算損益
                                        if (typeId == 1) {
                                            // Type 1 follows the recalculateProduct formulas,
                                            // except that the fee inside the profit is taken on
                                            // the new buy price cost_ rather than on the market
                                            // price.
                                            total =
                                                    MathUtils.multiply(totalCount, cost_) +
                                                    calculateCharge(totalCount, cost_);
                                            unrealize = totalCount * unitPrice *
                                                        (1 - tradeRate)
                                                        - calculateCharge(totalCount, cost_) - total;

                                            stockNetValue = totalCount * unitPrice
                                                    * (1 - charge * discount / 10 - tradeRate);

                                            stockNetValue = MathUtils
                                                    .round(stockNetValue, 0);
                                        } else if (typeId == 2) // 信用
                                        {
                                            // Type 2: total is the proceeds after trade tax, loan
                                            // rate and fee; the profit is that total less the
                                            // market value and a fee on the buy price; net value
                                            // subtracts only the fee factor.
                                            total = MathUtils.multiply(totalCount, cost_)
                                                            *
                                                    (1 - tradeRate -
                                                            loanRate) -
                                                     calculateCharge(totalCount, cost_);

                                            unrealize = total -
                                                        (totalCount * unitPrice)
                                                        -
                                                        calculateCharge(totalCount, cost_);

                                            stockNetValue = totalCount * unitPrice *
                                                            (1 - charge * discount / 10);
                                            stockNetValue = MathUtils
                                                    .round(stockNetValue, 0);
                                        }

                                        // 損益百分比
                                        percent = unrealize / total * 100;
                                        // 成本*未平倉數量
                                        double totalCost = total / totalCount;

                                        // Update profit
                                        product.setStockAmount(String.
                                                                               valueOf(totalCount));
                                        // The cost price is total / count, a per-share cost that
                                        // includes the fee; a count of 0 makes it NaN or infinite,
                                        // because double division does not throw.
                                        product.setCostPrice(String.valueOf(
                                                totalCost));
                                        product.setProfitAndLoss(String.valueOf(
                                                unrealize));
                                        product.setProfitAndLossRate(String.
                                                                                    valueOf(percent));
                                        product.setTotalCost(String.valueOf(
                                                total));
                                        product.setStocksNetValue(MathUtils.formatNumber(
                                                stockNetValue, null));
                                        product.setStockAmount(count);
                                        // price keeps the plain buy price without fees;
                                        // recalculateProduct uses it as the unit price when later
                                        // quotes arrive.
                                        product.setPrice(cost_);
                                        product.setCurrPrice(String.valueOf(
                                                unitPrice));
                                        // Updates the row by id and, on success, puts the object
                                        // back at selectedIndex. reloadData then rebuilds the
                                        // lists and cells from the database, and requestQuotes
                                        // fetches prices that redraw through the handler.
                                        saveProduct(product, false, selectedIndex);
                                        reloadData();
                                        requestQuotes();
                                        refreshLists();
                                        adjustDialog.dismiss();
                                    }
                                }
                        );

                        adjustDialog.show();
                    } else {
                        // Message shown when the adjust button is pressed while the closed sub tab
                        // is selected.
                        actionDialog.dismiss();
                        DialogUtil.createMessageDialog(activity,
                                                       properties.getProperty(
                                                               "INVESTCALCULATING_BUTTON2_ALERT_MSG2", "")).show();
                    }
                } while (false);
            }
        }
        );

        // 移除
        actionButton3 = (Button) actionDialog.findViewById(
                IdRes.androidcht_ui_custom_bottom_dialog_button_view_control3);
        actionButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do {
                    actionDialog.dismiss();

                    // Removal asks for confirmation first; the cancel button only closes the
                    // confirm dialog.
                    DialogUtil.createConfirmDialog(
                            activity, properties.getProperty("INVESTCALCULATING_BUTTON3_ALERT_TITLE", ""),
                            properties.getProperty("DIALOG_OK", ""), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // -1 matches no autoincrement row id, so if neither sub tab
                                    // matches, the delete removes nothing.
                                    long idNumber = -1;

                                    if (subTab == HOLDING_TAB) {
                                        idNumber = holdingProducts.get(selectedIndex).getId();
                                    } else if (subTab == CLOSED_TAB / 2) {
                                        idNumber = closedProducts.get(selectedIndex).getId();
                                    }

                                    // 刪除
                                    long flag = database.delete(
                                            "TB_STOCK_PROFIT",
                                            "_id = " + idNumber, null);

                                    String msg = "";
                                    // Only -1 counts as a failure; any other result also removes
                                    // the record from the in-memory list at selectedIndex.
                                    if (flag != -1) {
                                        msg = properties.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_OK", "");

                                        if (subTab == HOLDING_TAB) {
                                            holdingProducts.remove(selectedIndex);
                                        } else if (subTab == CLOSED_TAB / 2) {
                                            closedProducts.remove(selectedIndex);
                                        }
                                    } else {
                                        msg = properties.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_FAILE", "");
                                    }

                                    // Reloading and redrawing run from the result dialog's button,
                                    // after the user acknowledges the message.
                                    DialogUtil.createAlertDialog(activity,
                                                                 msg, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    reloadData();
                                                    refreshLists();
                                                }
                                            }
                                    ).show();
                                }
                            }, properties.getProperty("DIALOG_CANCEL", ""), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    ).show();
                } while (false);
            }
        }
        );

        // Clear closed list
        actionButton4 = (Button) actionDialog.findViewById(
                IdRes.androidcht_ui_custom_bottom_dialog_button_view_control4);
        actionButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do {
                    actionDialog.dismiss();

                    DialogUtil.createConfirmDialog(
                            activity, properties.getProperty("INVESTCALCULATING_BUTTON4_ALERT_TITLE", ""),
                            properties.getProperty("DIALOG_OK", ""), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each closed record is deleted by its id; a failed delete
                                    // only prints a stack trace, and the loop continues.
                                    for (int i = 0; i < closedProducts.size(); i++) {
                                        long idNumber = closedProducts.get(i).getId();

                                        // 刪除
                                        long flag = database.delete(
                                                "TB_STOCK_PROFIT",
                                                "_id = " + idNumber, null);

                                        if (flag == -1) {
                                            try {
                                                throw new Exception(
                                                        "Delete data id[" + idNumber +
                                                        "] failed");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // The in-memory closed list is emptied whatever the deletes
                                    // returned, so a row whose delete failed comes back at the
                                    // next reloadData.
                                    closedProducts.clear();
                                    refreshLists();
                                }
                            }, properties.getProperty("DIALOG_CANCEL", ""), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    ).show();
                } while (false);
            }
        }
        );

        actionButton1.setText(properties.getProperty("INVESTCALCULATING_BUTTON1", ""));
        actionButton2.setText(properties.getProperty("INVESTCALCULATING_BUTTON2", ""));
        actionButton3.setText(properties.getProperty("INVESTCALCULATING_BUTTON3", ""));
        actionButton4.setText(properties.getProperty("INVESTCALCULATING_BUTTON4", ""));
        actionButton1.setBackgroundResource(DrawableIds.cht_btn_blue);
        actionButton2.setBackgroundResource(DrawableIds.cht_btn_blue);
        actionButton3.setBackgroundResource(DrawableIds.cht_btn_blue);
        actionButton4.setBackgroundResource(DrawableIds.cht_btn_blue);

        return rootView;
    }

    /**
     * 更新Tab樣式
     *
     * @param tabIndex 分頁ID
     */
    private void updateTabStyle(int tabIndex) {
        // Styles follow the subTab field: 0 marks the holding sub tab as pressed, and any other
        // value marks the closed one.
        if (subTab == 0) {
            holdingSubTabText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.SELECTED_TEXT));
            closedSubTabText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
            holdingSubTabText
                    .setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            closedSubTabText
                    .setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        } else {
            holdingSubTabText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
            closedSubTabText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.SELECTED_TEXT));
            holdingSubTabText
                    .setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
            closedSubTabText
                    .setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
        }

        // 記錄分頁
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        // Saves the main tab and a record of the form main=sub, such as "0=1". onCreate reads this
        // same _V3 key back.
        preferenceStore.open();
        preferenceStore.putInt("FINANCE_TOOL_TAB_INDEX", mainTab);
        preferenceStore.putString("FINANCE_TOOL_INVEST_TAB_RECORD_V3", mainTab + "=" + subTab);
    }

    /**
     * Result hook from BaseFragment: a count of 0 reloads the records from the database, and any
     * other count only dismisses the progress dialog.
     */
    @Override
    protected void onTaskResult(ValueRecord values) {
        if (values.count == 0) {
            reloadData();
        } else {
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * 搜尋指定持有成分股索引
     *
     * @param target 持有成分股
     *
     * @return -1 沒找到指定持有股票索引
     */
    private int findProductIndex(InvestProductDataObject target) {

        // Integer.valueOf throws on a calculate type that is not a number; values other than 0 and
        // 1 fall to default and return -1.
        int calcType = Integer.valueOf(target.getCalculateType());
        String productName = target.getProductName();
        String productType = target.getType();
        int recordsIndex = 0;

        // Calculate type 0 searches the holding list and 1 the closed list.
        switch (calcType) {
            // 持有
            case 0:
                if (holdingProducts == null || holdingProducts.size() <= 0) {
                    return -1;
                }

                // Linear scan that needs both product name and type to match, so one product held
                // as type 1 and as type 2 stays as two holdings; the first match wins.
                do {
                    String nameT = holdingProducts.get(recordsIndex).getProductName();
                    String typeT = holdingProducts.get(recordsIndex).getType();

                    if (nameT.equals(productName) && typeT.equals(productType)) {
                        return recordsIndex;
                    }

                    recordsIndex++;
                } while (recordsIndex < holdingProducts.size());
                break;
            // The closed branch repeats the holding search over closedProducts.
            case 1:

                // 平倉
                if (closedProducts == null || closedProducts.size() <= 0) {
                    return -1;
                }

                do {
                    String nameT = closedProducts.get(recordsIndex).getProductName();
                    String typeT = closedProducts.get(recordsIndex).getType();

                    if (nameT.equals(productName) && typeT.equals(productType)) {
                        return recordsIndex;
                    }

                    recordsIndex++;
                } while (recordsIndex < closedProducts.size());

                break;
            default:
                break;
        }

        return -1;
    }

    /**
     * 新增成分股
     *
     * @param typeId    產品型態
     * @param stockData 成分股市值
     */
    private void addProduct(int typeId, STKItem stockData, InvestProductChargeInfo chargeData, int quantity,
                            double unitPrice) {
        // If null then create List
        if (holdingProducts == null) {
            holdingProducts = new ArrayList<InvestProductDataObject>();
        }

        long totalCount = quantity;
        double percent = 0;
        // The market price comes from the quote item that the add page returned; Double.valueOf
        // throws if it is null or not a number.
        double marketPrice = Double.valueOf(stockData.currentPrice);
        double total = 0;
        double cost = 0;
        double stockNetValue = 0;
        InvestProductDataObject newProduct = new InvestProductDataObject();
        // Calculate type 0 marks a holding: findProductIndex searches the holding list for it, and
        // saveProduct appends it after an insert.
        newProduct.setCalculateType("0");
        newProduct.setProductId(stockData.productId);
        newProduct.setProductName(stockData.productName);
        newProduct.setCurrPrice(stockData.currentPrice);
        newProduct.setType(String.valueOf(typeId));
        // These rates come from the add page's chargeData, while calculateCharge reads the
        // fragment's chargeInfo field.
        double charge = Double.valueOf(chargeData.getCharge());
        double discount = Double.valueOf(chargeData.getDiscount());
        double tradeRate = Double.valueOf(chargeData.getTransactionTax());
        double loanRate = Double.valueOf(chargeData.getLoanTax());

        double unrealize = 0;

        // Type 1 example, with rates 0.001425, 10.0 and 0.003: 100 shares at 10 give a total of
        // 1000 + 20 = 1020, since the fee of 1.425 is raised to 20. At a market price of 12, the
        // profit is 1200 × 0.997 − 20 − 1020 = 156.4, and the net value 1200 × (1 − 0.001425 −
        // 0.003) = 1194.69 goes to MathUtils.round with 0 places.
        if (typeId == 1) {
            total = totalCount * unitPrice + calculateCharge(totalCount, unitPrice);

            unrealize = totalCount * marketPrice * (1 - tradeRate) - calculateCharge(totalCount, marketPrice) -
                        total;

            stockNetValue = totalCount * marketPrice * (1 - charge * discount / 10 - tradeRate);

            stockNetValue = MathUtils.round(stockNetValue, 0);
        } else if (typeId == 2) {
            // Type 2 example, with the same rates and a loan rate of 0.0008: 100 shares at 10 give
            // 1000 × (1 − 0.003 − 0.0008) − 20 = 976.2. At a market price of 9, the profit before
            // MathUtils.ceilValue is 976.2 − 900 − 20 = 56.2, and the net value is 900 × (1 −
            // 0.001425).
            total = totalCount * unitPrice *
                    (1 - tradeRate - loanRate) - calculateCharge(totalCount, unitPrice);

            unrealize = MathUtils.ceilValue(
                    total - totalCount * marketPrice - calculateCharge(totalCount, marketPrice));
            stockNetValue = totalCount * marketPrice *
                            (1 - charge * discount / 10);
            stockNetValue = MathUtils.round(stockNetValue, 0);
        }

        // In the type 1 example the cost is 1020 / 100 = 10.2 per share and the rate is 156.4 /
        // 1020 × 100 ≈ 15.33; a quantity or total of 0 gives NaN or infinity rather than an
        // exception.
        cost = total / totalCount;

        percent = unrealize / total * 100;

        // A holding with the same name and type is merged into rather than inserted again.
        int editFlag = findProductIndex(newProduct);
        boolean isNew = true;

        // 已存在 修改數量
        if (editFlag > -1) {
            // The stored amount and cost are strings; a record holding non-numeric text makes
            // valueOf throw here.
            long oldTotalCount = Long.valueOf(holdingProducts.get(editFlag).getStockAmount());
            double oldCost = Double.valueOf(holdingProducts.get(editFlag).getCostPrice());
            double oldPrice = holdingProducts.get(editFlag).getPrice();
            // totalCount becomes the combined count used by the average below. Example: 100 held
            // at 10 plus 100 added at 12 gives 200 shares at (1200 + 1000) / 200 = 11.
            totalCount += oldTotalCount;

            // Weighted average of the buy price
            unitPrice = (unitPrice * quantity + oldPrice * oldTotalCount) / totalCount;

            // The old lot's cost is rebuilt as old count × old per-share cost and added to the new
            // lot's total, so the fees of both lots stay in the cost.
            total = oldTotalCount * oldCost + total;

            cost = total / totalCount;

            // The profit adds the old lot's stored profit, computed at that lot's last quote, to
            // the new lot's profit at the current market price.
            unrealize += Double.valueOf(holdingProducts.get(editFlag).getProfitAndLoss());

            isNew = false;

            // For both types, the merged net value uses only the fee factor, as in the type 2
            // formula.
            stockNetValue = totalCount * marketPrice *
                            (1 - charge * discount / 10);
            stockNetValue = MathUtils.round(stockNetValue, 0);
            // Carrying over the stored id makes saveProduct update that row, and editFlag names
            // the list slot to replace.
            newProduct.setId(holdingProducts.get(editFlag).getId());
            percent = unrealize / total * 100;
        }

        newProduct.setStockAmount(String.valueOf(totalCount));
        newProduct.setCostPrice(String.valueOf(cost));
        newProduct.setProfitAndLoss(String.valueOf(unrealize));
        newProduct.setProfitAndLossRate(String.valueOf(percent));
        newProduct.setTotalCost(String.valueOf(total));
        newProduct.setStocksNetValue(MathUtils.formatNumber(stockNetValue, null));
        newProduct.setPrice(unitPrice);

        // A new holding is inserted and appended to holdingProducts; a merged one updates its row
        // and replaces slot editFlag.
        saveProduct(newProduct, isNew, editFlag);
    }

    /**
     * Fee for one trade: count × price × charge × discount / 10, using the fragment's chargeInfo,
     * with a floor of 20. Example with 0.001425 and 10.0: 100 shares at 10 give 1.425, so 20.0 is
     * returned; a fee of 20 or more is passed through MathUtils.ceilValue.
     */
    private Double calculateCharge(long totalCount, double price) {
        double charge =
                totalCount * price * Double.valueOf(chargeInfo.getCharge()) *
                Double.valueOf(chargeInfo.getDiscount()) / 10;
        return charge < 20 ? 20.0 : MathUtils.ceilValue(charge);
    }

    /**
     * 計算持有Tab 總損益及損益率
     */
    private void updateHoldingTotals(ArrayList<InvestProductDataObject> productObs) {
        // A null or empty list sets both totals to zero and skips all parsing.
        if (productObs == null || productObs.size() == 0) {
            holdingTotalCost = 0;
            holdingTotalRate = 0;
            return;
        }

        double cost = 0;
        holdingTotalCost = 0;

        // The rate is total profit over total cost. Example: profits 156.4 and −40 with totals
        // 1020 and 980 give 116.4 / 2000 × 100 = 5.82. The parses in this loop sit outside the
        // try, so a non-numeric field throws to the caller.
        for (int i = 0; i < productObs.size(); i++) {
            holdingTotalCost += Double.parseDouble(productObs.get(i).getProfitAndLoss());
            cost += Double.parseDouble(productObs.get(i).getTotalCost());
        }

        // Double division by a zero cost gives NaN or infinity rather than an exception; if
        // MathUtils.round throws, the previous rate is kept.
        try {
            holdingTotalRate = MathUtils.round((holdingTotalCost / cost * 100), 2);
        } catch (Exception ex) {
            NetworkLog.log(LOG_TAG, ex.getMessage());
        }
    }

    /**
     * 計算平倉Tab 總損益及損益率
     */
    private void updateClosedTotals(ArrayList<InvestProductDataObject> productObs) {
        if (productObs == null || productObs.size() == 0) {
            closedTotalCost = 0;
            closedTotalRate = 0;
            return;
        }

        double cost = 0;
        closedTotalCost = 0;

        // The closed cost is each record's amount × per-share cost price, not its stored total;
        // for example, 100 shares at 10.2 add 1020.
        for (int i = 0; i < productObs.size(); i++) {
            closedTotalCost += Double.parseDouble(productObs.get(i).getProfitAndLoss());
            cost += Double.parseDouble(productObs.get(i).getStockAmount()) *
                    Double.parseDouble(productObs.get(i).getCostPrice());
        }

        // Any exception resets the closed rate to 0, while the holding rate keeps its previous
        // value instead.
        try {
            closedTotalRate = MathUtils.round((closedTotalCost / cost * 100), 2);
        } catch (Exception e) {
            e.printStackTrace();
            closedTotalRate = 0;
        }
    }

    /**
     * Handles results of the add product and close position pages
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not read, so any return with these request codes is processed, and both
        // result pages must return an Intent, since getExtras is called on it directly.
        if (requestCode == REQUEST_ADD_PRODUCT) {
            Bundle bundle = data.getExtras();
            // ToggleStatus 產品型態
            // CurrentSTKItem 商品
            // ChargeInfo 費率
            // Amount 持有數量
            // Price 單價
            onAddProductResult(bundle);
        } else if (requestCode == REQUEST_CLOSE_POSITION) {
            // UnrealizeProduct 未平倉物件
            // CloseProduct 平倉物件
            Bundle bundle = data.getExtras();
            onClosePositionResult(bundle);
        }
    }

    /**
     * 新增資料回傳
     *
     * @param bundle 新增頁面的回傳資料
     */
    private void onAddProductResult(Bundle bundle) {
        // Any exception while reading the extras, such as a null bundle or a wrong type, clears
        // legalResult, and the add is skipped.
        boolean legalResult = true;
        int toggle = 0;
        STKItem currCoin = new STKItem();
        int quantity = 0;
        // This local hides the chargeInfo field: the add page's rates feed addProduct's formulas,
        // but calculateCharge still uses the field.
        InvestProductChargeInfo chargeInfo = new InvestProductChargeInfo();
        double price = 0;
        try {
            toggle = bundle.getInt("ToggleStatus");
            currCoin = (STKItem) bundle.getParcelable("CurrentSTKItem");
            chargeInfo = (InvestProductChargeInfo) bundle.getSerializable("ChargeInfo");
            quantity = bundle.getInt("Amount");
            price = bundle.getDouble("Price");
        } catch (Exception ex) {
            ex.printStackTrace();
            legalResult = false;
        }

        // do … while (false) runs once; break skips the add when the extras could not be read.
        do {
            if (!legalResult) {
                break;
            }

            addProduct(toggle, currCoin, chargeInfo, quantity, price);
        } while (false);
    }

    /**
     * Recomputes one holding from a quote, saves it to its row and replaces slot index in
     * holdingProducts, then returns the same edited object. A null quote price counts as 0, and a
     * stored buy price of 0 falls back to the market price. The formulas match addProduct, except
     * that the type 2 profit is not passed through ceilValue. Example: 100 type 1 shares bought at
     * 10, quoted at 12, give a total of 1020, a profit of 156.4 and a cost of 10.2.
     */
    private InvestProductDataObject recalculateProduct(
            STKItem stockData, InvestProductChargeInfo chargeData,
            InvestProductDataObject product,
            int index) {
        long totalCount = Long.parseLong(product.getStockAmount());

        double total = 0;
        double cost = 0;
        double stockNetValue = 0;
        double unrealize = 0;
        double percent = 0;
        int typeId = Integer.parseInt(product.getType());
        String currPrice = stockData.currentPrice;
        double marketPrice = (currPrice == null ? 0 : Double.parseDouble(currPrice));
        double unitPrice = product.getPrice() == 0 ?
                           marketPrice :
                           product.getPrice();
        double charge = Double.valueOf(chargeData.getCharge());
        double discount = Double.valueOf(chargeData.getDiscount());
        double tradeRate = Double.valueOf(chargeData.getTransactionTax());
        double loanRate = Double.valueOf(chargeData.getLoanTax());

        // 計算損益
        if (typeId == 1) {
            total = totalCount * unitPrice + calculateCharge(totalCount, unitPrice);

            unrealize = totalCount * marketPrice *
                        (1 - tradeRate) - calculateCharge(totalCount, marketPrice) -
                        total;

            stockNetValue = totalCount * marketPrice *
                            (1 - charge * discount / 10 - tradeRate);
            stockNetValue = MathUtils.round(stockNetValue, 0);
        } else if (typeId == 2) {
            total = totalCount * unitPrice *
                    (1 - tradeRate - loanRate) - calculateCharge(totalCount, unitPrice);

            unrealize = total - totalCount * marketPrice - calculateCharge(totalCount, marketPrice);

            stockNetValue = totalCount * marketPrice *
                            (1 - charge * discount / 10);
            stockNetValue = MathUtils.round(stockNetValue, 0);
        }

        percent = unrealize / total * 100;
        cost = total / totalCount;

        product.setStockAmount(String.valueOf(totalCount));
        // Update current price
        product.setCurrPrice(String.valueOf(marketPrice));
        product.setTotalCost(String.valueOf(total));
        product.setCostPrice(String.valueOf(cost));
        product.setProfitAndLoss(String.valueOf(unrealize));
        product.setProfitAndLossRate(String.valueOf(percent));
        product.setStocksNetValue(MathUtils.formatNumber(stockNetValue, null));
        product.setPrice(unitPrice);

        // index comes from holdingProducts.indexOf in the callers; saveProduct writes the row by
        // id and replaces the slot only when index is inside the list.
        saveProduct(product, false, index);

        return product;
    }

    /**
     * 平倉回傳資料
     *
     * @param bundle 未平倉/平倉物件資料包
     */
    private void onClosePositionResult(Bundle bundle) {
        // getSerializable returns null for a missing key, and saveProduct then throws a
        // NullPointerException on the first getter, since it catches only SQLException.
        InvestProductDataObject unrealized = (InvestProductDataObject) bundle
                .getSerializable("UnrealizeProduct");
        InvestProductDataObject closed = (InvestProductDataObject) bundle.getSerializable(
                "CloseProduct");

        // The closed record is inserted first; if that fails, nothing in memory changes. After a
        // successful insert the holding is removed, and the remaining unrealized part is updated
        // and put back at the same index. If that update fails, the holding stays out of the list
        // until the next reload. The update is given an index past the list's end, so that it
        // replaces no slot: selectedIndex now holds the next holding.
        if (saveProduct(closed, true, selectedIndex) == -1) {
            DialogUtil.createMessageDialog(activity, properties.getProperty(
                    "INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_SAVE", "")).show();
        } else {
            // The closed record is added here because saveProduct appends only calculate type 0
            // records after an insert.
            closedProducts.add(closed);
            holdingProducts.remove(selectedIndex);

            if (saveProduct(unrealized, false, holdingProducts.size()) == -1) {
                DialogUtil.createMessageDialog(activity, properties.getProperty(
                        "INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_UPDATE", "")).show();
            } else {
                holdingProducts.add(selectedIndex, unrealized);
                refreshLists();
            }
        }
    }

    /**
     * 從資料庫讀取資料
     */
    private void reloadData() {
        Cursor cursor = null;

        // initialize database fail
        if (!databaseReady) {
            // Without an open database the cursor stays null: the lists below are still emptied,
            // and the row arrays keep their old contents.
            NetworkLog.log("EXAMPLEAPI", "[InvestCalculating] Database initialize failed.");
        } else {
            String tableName = "TB_STOCK_PROFIT";
            // The whole table is read with no selection, and both lists are parsed from this one
            // cursor.
            cursor = database.query(tableName, null, null, null,
                                    "calculate_type", "product_id");
        }

        // Both lists are emptied first, so a table without rows leaves the page showing nothing.
        if (closedProducts.size() > 0) {
            closedProducts.clear();
        }

        if (holdingProducts.size() > 0) {
            holdingProducts.clear();
        }

        if (cursor != null && cursor.getCount() > 0) {
            // Holding and closed records are parsed from the same cursor. Styles and cells are
            // then built per row, indexed like the sorted list, with NAME (key 0) left out: cell j
            // − 1 holds key j.
            holdingProducts = ProfitRecordParser.parseHolding(cursor);
            // Sorting uses the objects' natural ordering; the row arrays below are built after
            // sorting, so they follow the sorted positions.
            if (holdingProducts.size() > 1) {
                Collections.sort(holdingProducts);
            }
            holdingRows = new ProductRowStyle[holdingProducts.size()];
            // One column per data key, holdingKeys.length − 1.
            holdingCells = new String[holdingProducts.size()][holdingKeys.length - 1];

            for (int i = 0; i < holdingProducts.size(); i++) {
                holdingRows[i] = new ProductRowStyle();
                // Each key fills its own cell and colour. A key not handled below leaves its cell
                // null, and a type other than 1 or 2 leaves the TYPE cell null.
                for (int j = 1; j < holdingKeys.length; j++) {
                    // Type
                    if (holdingKeys[j].equals("TYPE")) {
                        // Type 1 shows the INVESTCALCULATING_MULTIPLE text in red, and type 2
                        // shows INVESTCALCULATING_EMPTY in green.
                        if (holdingProducts.get(i).getType().equals(String.valueOf(1))) {
                            holdingRows[i].typeColor = Color.RED;
                            holdingCells[i][j - 1] = properties.getProperty("INVESTCALCULATING_MULTIPLE");
                        } else if (holdingProducts.get(i).getType().equals(String.valueOf(2))) {
                            holdingRows[i].typeColor = Color.GREEN;
                            holdingCells[i][j - 1] = properties.getProperty("INVESTCALCULATING_EMPTY");
                        }
                    }
                    // Amount
                    else if (holdingKeys[j].equals("COUNT")) {
                        holdingRows[i].countColor = Color.WHITE;
                        holdingCells[i][j - 1] = holdingProducts.get(i).getStockAmount();
                    }
                    // Real time value
                    else if (holdingKeys[j].equals("DEAL_PRICE")) {
                        holdingRows[i].dealPriceColor = Color.WHITE;
                        holdingCells[i][j - 1] = holdingProducts.get(i).getCurrPrice();
                    }
                    // Buy price
                    else if (holdingKeys[j].equals("DEAL_AVG")) {
                        holdingRows[i].dealAvgColor = Color.WHITE;
                        // DEAL_AVG shows the plain buy price through MathUtils.round with 2
                        // places, while COST shows the fee-inclusive per-share cost formatted to 2
                        // places.
                        holdingCells[i][j - 1] = String.valueOf(MathUtils
                                                                        .round(holdingProducts.get(i).getPrice(), 2));
                    }
                    // Cost
                    else if (holdingKeys[j].equals("COST")) {
                        holdingRows[i].costColor = Color.WHITE;
                        holdingCells[i][j - 1] = MathUtils
                                .formatFixed(holdingProducts.get(i).getCostPrice(), 2);
                    }
                    // Profit And Loss
                    else if (holdingKeys[j].equals("PROFIT")) {
                        // The profit goes through MathUtils.ceilValue and an int cast; a positive
                        // result gets a "+" prefix and red, and 0 or a negative result gets green
                        // with no prefix.
                        int percent = (int) MathUtils
                                .ceilValue(Double.valueOf(holdingProducts.get(i)
                                                                  .getProfitAndLoss()));
                        String symbol = percent > 0 ? "+" : "";
                        if (percent > 0) {
                            holdingRows[i].profitColor = Color.RED;
                        } else {
                            holdingRows[i].profitColor = Color.GREEN;
                        }

                        holdingCells[i][j - 1] = symbol + String.valueOf(percent);
                    }
                    // Profit And Loss Rate
                    else if (holdingKeys[j].equals("PROFIT_RATE")) {
                        // The rate goes through MathUtils.round with 2 places and gets "%"
                        // appended, with a "+" only above 0 and red only above 0.
                        double percent = MathUtils
                                .round(
                                        Double.valueOf(holdingProducts.get(i)
                                                               .getProfitAndLossRate()), 2);
                        String symbol = percent > 0 ? "+" : "";

                        if (percent > 0) {
                            holdingRows[i].profitRateColor = Color.RED;
                        } else {
                            holdingRows[i].profitRateColor = Color.GREEN;
                        }

                        holdingCells[i][j - 1] = symbol + String.valueOf(percent) + "%";
                    }
                }
            }

            // Parsed from the same cursor after the holdings; ProfitRecordParser decides which
            // records count as closed.
            closedProducts = ProfitRecordParser.parseClosed(cursor);
            if (closedProducts.size() > 1) {
                Collections.sort(closedProducts);
            }
            closedRows = new ProductRowStyle[closedProducts.size()];
            // Two columns fewer than closedKeys, because CLOSE_DATE and NAME are drawn by the
            // row's date and name views: cell j − 2 holds key j.
            closedCells = new String[closedProducts.size()][closedKeys.length - 2];

            for (int i = 0; i < closedProducts.size(); i++) {
                closedRows[i] = new ProductRowStyle();

                for (int j = 2; j < closedKeys.length; j++) {
                    // Type
                    if (closedKeys[j].equals("ORI_TYPE")) {
                        if (closedProducts.get(i).getType().equals("1")) {
                            closedRows[i].typeColor = Color.RED;
                            closedCells[i][j - 2] = properties.getProperty("INVESTCALCULATING_MULTIPLE");
                        } else if (closedProducts.get(i).getType().equals("2")) {
                            closedRows[i].typeColor = Color.GREEN;
                            closedCells[i][j - 2] = properties.getProperty("INVESTCALCULATING_EMPTY");
                        }
                    }
                    // Amount
                    else if (closedKeys[j].equals("COUNT")) {
                        closedRows[i].countColor = Color.WHITE;
                        closedCells[i][j - 2] = closedProducts.get(i).getStockAmount();
                    }
                    // Buy price
                    else if (closedKeys[j].equals("BUY_PRICE")) {
                        // Buy and sell prices take their colour from the record's original type:
                        // red for 1, green for 2. BUY_PRICE shows the fee-inclusive cost price and
                        // SELL_PRICE shows the close price.
                        if (closedProducts.get(i).getType().equals("1")) {
                            closedRows[i].buyPriceColor = Color.RED;
                        } else if (closedProducts.get(i).getType().equals("2")) {
                            closedRows[i].buyPriceColor = Color.GREEN;
                        }

                        closedCells[i][j - 2] = MathUtils
                                .formatFixed(closedProducts.get(i).getCostPrice(), 2);
                    }
                    // Sell price
                    else if (closedKeys[j].equals("SELL_PRICE")) {
                        if (closedProducts.get(i).getType().equals("1")) {
                            closedRows[i].sellPriceColor = Color.RED;
                        } else if (closedProducts.get(i).getType().equals("2")) {
                            closedRows[i].sellPriceColor = Color.GREEN;
                        }

                        closedCells[i][j - 2] = MathUtils
                                .formatFixed(closedProducts.get(i).getClosePrice(), 2);
                    }
                    // Profit And Loss
                    else if (closedKeys[j].equals("PROFIT")) {
                        // The closed profit uses Math.round, so 156.4 shows as "+156" in red, and
                        // −0.4 rounds to 0 and shows as "0" in green.
                        int percent = (int) Math.round(Double.valueOf(
                                closedProducts.get(i).getProfitAndLoss()));
                        String symbol = percent > 0 ? "+" : "";
                        if (percent > 0) {
                            closedRows[i].profitColor = Color.RED;
                        } else {
                            closedRows[i].profitColor = Color.GREEN;
                        }

                        closedCells[i][j - 2] = symbol + String.valueOf(percent);
                    }
                    // Profit And Loss Rate
                    else if (closedKeys[j].equals("PROFIT_RATE")) {
                        double percent = MathUtils
                                .round(
                                        Double.valueOf(closedProducts.get(i)
                                                               .getProfitAndLossRate()), 2);
                        String symbol = percent > 0 ? "+" : "";

                        if (percent > 0) {
                            closedRows[i].profitRateColor = Color.RED;
                        } else {
                            closedRows[i].profitRateColor = Color.GREEN;
                        }

                        closedCells[i][j - 2] = symbol + String.valueOf(percent) + "%";
                    }
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        // Recomputes both totals from the fresh lists and redraws the summary of the selected sub
        // tab.
        refreshTotals(subTab);
    }

    /**
     * 向server查詢成分股
     * <p/>
     * 若從資料庫讀出持有的成分股則進行快速查詢查出其市值
     */
    private void requestQuotes() {
        // The progress dialog is hidden later by the handler after the quotes are applied, or by
        // the error and timeout paths below.
        loadingIndicator.showProgressDialog();

        // Each id is followed by a comma, so ids A and B give "A,B,"; an empty holding list sends
        // an empty string.
        StringBuffer requestStrings = new StringBuffer();
        for (InvestProductDataObject product : holdingProducts) {
            requestStrings.append(product.getProductId()).append(",");
        }

        // Sends the encoded id list as an "S" request; a negative return code means the send
        // failed, handled after this call.
        int errCode = PublishTelegram.getInstance().send(
                "S", RequestBuilder.getInstance().
                        encrypt(requestStrings.toString(), "01234abc"), new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        // Quotes are used only when both the result code and the sub code are 0.
                        if (response.resultCode == 0 && response.subCode == 0) {
                            try {
                                ParseResult productResultT = ParserTelegram
                                        .parse(ParserTelegram.ParserType.QUERY,
                                               ConfigLoader.decodeResponse(response.payload));
                                // Stored so that applyQuotes, which runs inside every
                                // refreshLists, can recompute the holdings again from the same
                                // quotes.
                                quoteItems = productResultT.items;

                                // 更新市值
                                if (quoteItems != null && quoteItems.size() > 0) {
                                    // Every quote is checked against every holding with the same
                                    // product id, and each match is recomputed and saved at once.
                                    for (int i = 0; i < quoteItems.size(); i++) {
                                        for (InvestProductDataObject product : holdingProducts) {
                                            if (product.getProductId().equals(
                                                    quoteItems.get(i).productId)) {
                                                recalculateProduct(quoteItems.get(i),
                                                                   chargeInfo, product, holdingProducts.indexOf(product));
                                            }
                                        }
                                    }
                                } else {
                                    // With no quote items, the progress is hidden and no redraw
                                    // message is sent.
                                    pageNavigator.hideProgress();
                                    return;
                                }

                                // 通知刷新畫面
                                handler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure while parsing or recomputing becomes a code 2 alert,
                                // which only closes when dismissed.
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = properties
                                        .getProperty("INVESTCALCULATING_CALLBACK_ALERT_MSG1", "");
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            // arg1 3 makes the handler's alert leave the page when it is
                            // dismissed.
                            msg.arg1 = 3;
                            msg.obj = properties.getProperty(
                                    "INVESTCALCULATING_CALLBACK_ALERT_MSG2", "");
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onClosed() {
                        // On a closed connection, a timeout toast is shown and the progress is
                        // hidden; nothing is recomputed.
                        ToastUtil
                                .show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        pageNavigator.hideProgress();
                    }
                }
        );

        // A negative send code shows the text mapped from it and closes the progress dialog.
        if (errCode < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errCode));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * 刷新持有、平倉的試算值
     */
    private void refreshTotals(int subIndex) {
        // Both totals are recomputed on every call; only the summary of the sub tab held in the
        // subTab field is drawn.
        updateHoldingTotals(holdingProducts);
        updateClosedTotals(closedProducts);

        updateTotalsView(subTab);
    }

    /**
     * Colour for a signed value: red above 0, green below 0, white at exactly 0.
     */
    private int profitColor(double value) {
        if (value > 0) {
            return Color.RED;
        }

        if (value < 0) {
            return Color.GREEN;
        }

        return Color.WHITE;
    }

    /**
     * One group per holding, drawn from holdingProducts with text and colours from holdingCells
     * and holdingRows at the same position. Those arrays must therefore be rebuilt by reloadData
     * whenever the list changes, before any rows are drawn. Child rows are not built: getChildView
     * returns the recycled view as it came.
     */
    private class HoldingListAdapter extends BaseExpandableListAdapter {
        /**
         * The font size is an integer resource in dp, converted with DisplayUtil.toPixels wherever
         * it is used.
         */
        private int fontSize = getResources().getInteger(DimenIds2.list_font_size);

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            return convertView;
        } // getChildView

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // A null list yields an empty product object, which matches getGroupCount returning 0.
            return holdingProducts != null ? holdingProducts.get(groupPosition) :
                   new InvestProductDataObject();
        }

        @Override
        public int getGroupCount() {
            return holdingProducts != null ? holdingProducts.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            final InvestProductDataObject product = (InvestProductDataObject) getGroup(groupPosition);

            HoldingRowHolder holder;

            // A row's views are set up only when it is first inflated; the holder kept in the tag
            // lets later calls refresh only the text and cells.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.list_item_invest_calculating_v2, parent, false);

                convertView.setBackgroundResource(android.R.drawable.list_selector_background);
                FinanceRowLayout valueRow = (FinanceRowLayout) convertView
                        .findViewById(IdRes.invest_calculating_item_row_layout);
                valueRow.setIsTitle(false);
                valueRow.initLayout();

                holder = new HoldingRowHolder();
                holder.nameView = (DratetoTextView) convertView.findViewById(IdRes.text_name);
                holder.nameView.getLayoutParams().width = columnWidth;
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setTextSize(DisplayUtil.toPixels(activity, fontSize));
                holder.rightData = (FinanceDataLayout) convertView.findViewById(IdRes.right_data);
                holder.rightData.setIsTitle(false);
                holder.rightData.initLayout();
                // The row shares holdingScroller with the title, so a fling moves rows and title
                // together.
                holder.rightData.setScroller(holdingScroller);
                // The width spans every data column, holdingKeys.length − 1 of them; onScrollBy
                // scrolls this view to reveal the columns past the first three.
                holder.rightData.getLayoutParams().width = columnWidth * (holdingKeys.length - 1);
                holder.valueView = (InvestCalculatingTextView) convertView
                        .findViewById(IdRes.right_data_textview);
                holder.valueView.setColumnWidth(columnWidth);
                holder.valueView.setColumnHeight((int) DisplayUtil.toPixels(activity,
                                                                            getResources().getInteger(DimenIds2.list_data_height)));
                holder.valueView.setGravity(Gravity.RIGHT);
                holder.valueView.setColumnKey(holdingCodes);
                // The cells set here belong to the row that first built the view; they are
                // replaced below on every call.
                holder.valueView.setContentValues(holdingCells[groupPosition]);
                holder.valueView.setProductRow(holdingRows[groupPosition]);
                holder.valueView.setProductCount(holdingKeys.length - 1);
                // Flag 0 is set for holding rows and 1 for closed rows.
                holder.valueView.setFlag(0);
                holder.errorView = (TextView) convertView.findViewById(IdRes.text_error);
                DisplayUtil.setStyledText(holder.errorView, properties.getProperty("ERROR_ITEM"),
                                          columnWidth * 3, DisplayUtil.toPixels(activity, fontSize), Color.RED);
                convertView.setTag(holder);
            } else {
                holder = (HoldingRowHolder) convertView.getTag();
            }

            // A new listener on each bind captures this row's groupPosition. The click sets up the
            // menu for a holding and records the position for the dialog buttons.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionButton1.setVisibility(View.VISIBLE);
                    actionButton2.setVisibility(View.VISIBLE);
                    // Close and adjust are shown for holdings, and clearing the closed list is
                    // hidden.
                    actionButton4.setVisibility(View.GONE);
                    dialogTitleView.setText(properties
                                                    .getProperty("INVESTCALCULATING_MENU_DIALOG_TITLE", "") +
                                            holdingProducts.get(groupPosition).getProductName()
                    );

                    DialogUtil.showDialog(actionDialog, new ColorDrawable(0xaa000000));
                    // selectedIndex is the holding position that every dialog button and the close
                    // result act on.
                    selectedIndex = groupPosition;
                }
            });

            holder.nameView.setTag(Integer.valueOf(groupPosition));
            holder.rightData.setTag(Integer.valueOf(groupPosition));
            holder.valueView.setTag(Integer.valueOf(groupPosition));
            holder.errorView.setTag(Integer.valueOf(groupPosition));
            // The text is cleared and set again, and the error view hidden, so a recycled row
            // never keeps another product's name.
            holder.nameView.setText("");
            holder.nameView.invalidate();
            holder.errorView.setText("");
            holder.errorView.setVisibility(View.GONE);
            holder.nameView.setText(product.getProductName());
            holder.nameView.invalidate();
            holder.valueView.setContentValues(holdingCells[groupPosition]);
            holder.valueView.setProductRow(holdingRows[groupPosition]);
            holder.valueView.invalidate();

            // Moves the recycled row to the shared offset so it lines up with the title after
            // scrolling.
            if (holdingScrollX != 0) {
                ((FinanceDataLayout) convertView.findViewById(IdRes.right_data)).scrollTo(holdingScrollX, 0);
            } else {
                ((FinanceDataLayout) convertView.findViewById(IdRes.right_data)).scrollTo(holdingScroller.getCurrX(), 0);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    } // HoldingListAdapter

    /**
     * Same pattern as HoldingListAdapter for closed records, with an extra date column,
     * closedCells and closedRows by position, closedScroller, and a menu that shows remove and
     * clear-all only.
     */
    private class ClosedListAdapter extends BaseExpandableListAdapter {
        private int fontSize = getResources().getInteger(DimenIds2.list_font_size);

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            return convertView;
        } // getChildView

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return closedProducts != null ? closedProducts.get(groupPosition) :
                   new InvestProductDataObject();
        }

        @Override
        public int getGroupCount() {
            return closedProducts != null ? closedProducts.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            final InvestProductDataObject product = (InvestProductDataObject) getGroup(groupPosition);

            ClosedRowHolder holder = null;

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.list_item_invest_calculating_v2, parent, false);
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);

                FinanceRowLayout valueRow = (FinanceRowLayout) convertView
                        .findViewById(IdRes.invest_calculating_item_row_layout);
                valueRow.setIsTitle(false);
                valueRow.initLayout();

                holder = new ClosedRowHolder();
                holder.dateView = (DratetoTextView) convertView.findViewById(IdRes.text_date);
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.getLayoutParams().width = columnWidth;
                holder.dateView.setGravity(Gravity.CENTER);
                holder.dateView.setTextSize(DisplayUtil.toPixels(
                        activity, getResources().getInteger(DimenIds2.list_font_size)));
                holder.nameView = (DratetoTextView) convertView.findViewById(IdRes.text_name);
                holder.nameView.getLayoutParams().width = columnWidth;
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setTextSize(DisplayUtil.toPixels(
                        activity, getResources().getInteger(DimenIds2.list_font_size)));
                holder.rightData = (FinanceDataLayout) convertView.findViewById(IdRes.right_data);
                holder.rightData.setIsTitle(false);
                holder.rightData.initLayout();
                holder.rightData.setScroller(closedScroller);
                // The width spans the closedKeys.length − 2 data columns, the part that onScrollBy
                // moves.
                holder.rightData.getLayoutParams().width = columnWidth * (closedKeys.length - 2);
                holder.valueView = (InvestCalculatingTextView) convertView
                        .findViewById(IdRes.right_data_textview);
                holder.valueView.setColumnWidth(columnWidth);
                holder.valueView.setColumnHeight((int) DisplayUtil.toPixels(
                        activity, getResources().getInteger(DimenIds2.list_data_height)));
                holder.valueView.setGravity(Gravity.RIGHT);
                holder.valueView.setColumnKey(closedCodes);
                holder.valueView.setContentValues(closedCells[groupPosition]);
                holder.valueView.setProductRow(closedRows[groupPosition]);
                holder.valueView.setProductCount(closedKeys.length - 2);
                holder.valueView.setFlag(1);
                holder.errorView = (TextView) convertView.findViewById(IdRes.text_error);
                DisplayUtil.setStyledText(holder.errorView, properties.getProperty("ERROR_ITEM"),
                                          columnWidth * 3, DisplayUtil.toPixels(activity, fontSize), Color.RED);
                convertView.setTag(holder);
            } else {
                holder = (ClosedRowHolder) convertView.getTag();
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For closed rows, close and adjust are hidden and clear-all is shown.
                    actionButton1.setVisibility(View.GONE);
                    actionButton2.setVisibility(View.GONE);
                    actionButton4.setVisibility(View.VISIBLE);
                    InvestProductDataObject product = closedProducts.get(groupPosition);
                    // Characters 5–6 and 7–8 of the stored close date are joined with "/"; a date
                    // shorter than 8 characters makes substring throw.
                    dialogTitleView.setText(properties
                                                    .getProperty("INVESTCALCULATING_MENU_DIALOG_TITLE", "") +
                                            (product.getClosePositionDate().substring(4, 6) +
                                                    "/" + product.getClosePositionDate().substring(6, 8))
                                            + " " + product.getProductName());
                    DialogUtil.showDialog(actionDialog, new ColorDrawable(0xaa000000));

                    selectedIndex = groupPosition;
                }
            });

            holder.dateView.setTag(Integer.valueOf(groupPosition));
            holder.nameView.setTag(Integer.valueOf(groupPosition));
            holder.rightData.setTag(Integer.valueOf(groupPosition));
            holder.valueView.setTag(Integer.valueOf(groupPosition));
            holder.errorView.setTag(Integer.valueOf(groupPosition));
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText("");
            holder.dateView.invalidate();
            holder.nameView.setText("");
            holder.nameView.invalidate();
            holder.errorView.setText("");
            holder.errorView.setVisibility(View.GONE);
            // The row shows the same two slices of the close date as the menu title, as month/day
            // text.
            String closeDate = product.getClosePositionDate();
            String month, day;
            month = closeDate.substring(4, 6).length() == 1 ? "0" + closeDate.substring(4, 6) : closeDate.
                    substring(4,
                              6);
            day = closeDate.substring(6, 8).length() == 1 ? "0" + closeDate.substring(6, 8) : closeDate.
                    substring(6,
                              8);

            closeDate = month + "/" +
                        day;

            holder.dateView.setText(closeDate);
            holder.dateView.invalidate();
            holder.nameView.setText(product.getProductName());
            holder.nameView.invalidate();
            holder.valueView.setContentValues(closedCells[groupPosition]);
            holder.valueView.setProductRow(closedRows[groupPosition]);
            holder.valueView.invalidate();

            // Places the recycled row at the closed page's shared offset so it lines up with the
            // closed title.
            if (closedScrollX != 0) {
                ((FinanceDataLayout) convertView.findViewById(IdRes.right_data)).scrollTo(closedScrollX, 0);
            } else {
                ((FinanceDataLayout) convertView.findViewById(IdRes.right_data)).scrollTo(closedScroller.getCurrX(), 0);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * View lookups stored in a closed row's tag, so recycled rows skip findViewById.
     */
    private class ClosedRowHolder {
        DratetoTextView dateView;
        DratetoTextView nameView;
        FinanceDataLayout rightData;
        InvestCalculatingTextView valueView;
        TextView errorView;
    }

    /**
     * View lookups stored in a holding row's tag, so recycled rows skip findViewById.
     */
    private class HoldingRowHolder {
        DratetoTextView nameView;
        FinanceDataLayout rightData;
        InvestCalculatingTextView valueView;
        TextView errorView;
    }

    /**
     * Pager adapter over the fixed page views built in onCreateView: position 0 is the holding
     * page and 1 the closed page. Views are added to the container when the pager asks and removed
     * when it drops them; isViewFromObject compares identity, because instantiateItem returns the
     * view itself as the key.
     */
    private class InvestPagerAdapter extends PagerAdapter {
        // Target layouts
        private ArrayList<View> pageViews;

        private ArrayList<String> pageTitles;

        public InvestPagerAdapter(ArrayList<View> pageViews, ArrayList<String> pageTitle) {
            this.pageViews = pageViews;
            this.pageTitles = pageTitle;
        }

        @Override
        public int getCount() {
            // When views exist, the count comes from the titles; onCreateView builds both lists to
            // the same length.
            if (pageViews == null) {
                return 0;
            }

            return pageTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int pagePosition) {
            return pageTitles.get(pagePosition);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is added at child index 0; the pager arranges the pages itself.
            container.addView(pageViews.get(position), 0);

            return pageViews.get(position);
        }
    }

    /**
     * Update view data
     */
    private void updateTotalsView(int currentSubPage) {
        DratetoTextView totalProfitTextView = null;
        DratetoTextView totalProfitRateTextView = null;
        DratetoTextView totalProfitValueView = null;
        DratetoTextView totalProfitRateValueView = null;
        double totalProfit = 0;
        double totalProfitRate = 0;

        // The summary views are taken from the holding or the closed page, chosen by the subTab
        // field.
        if (subTab == 0) // 持有
        {
            totalProfitTextView = (DratetoTextView) holdingTabView
                    .findViewById(IdRes.androidcht_ui_invest_calculating_title_totalprofitloss);
            totalProfitRateTextView = (DratetoTextView) holdingTabView
                    .findViewById(IdRes.androidcht_ui_invest_calculating_title_totalprofitlossrate);
            totalProfitValueView = (DratetoTextView) holdingTabView
                    .findViewById(IdRes.androidcht_ui_invest_calculating_totalprofitloss);
            totalProfitRateValueView = (DratetoTextView) holdingTabView
                    .findViewById(IdRes.androidcht_ui_invest_calculating_totalprofitlossrate);
        } else // 平倉
        {
            totalProfitTextView = (DratetoTextView) closedTabView
                    .findViewById(IdRes.androidcht_ui_invest_calculating_title_totalprofitloss);
            totalProfitRateTextView = (DratetoTextView) closedTabView
                    .findViewById(IdRes.androidcht_ui_invest_calculating_title_totalprofitlossrate);
            totalProfitValueView = (DratetoTextView) closedTabView
                    .findViewById(IdRes.androidcht_ui_invest_calculating_totalprofitloss);
            totalProfitRateValueView = (DratetoTextView) closedTabView
                    .findViewById(IdRes.androidcht_ui_invest_calculating_totalprofitlossrate);
        }

        totalProfitTextView.setTextSize(DisplayUtil.toPixels(activity, 18));
        totalProfitTextView.setAlignedText(properties
                                                   .getProperty("INVESTCALCULATING_PROFITLOSS", ""), 3);

        totalProfitRateTextView.setTextSize(DisplayUtil.toPixels(activity, 18));
        totalProfitRateTextView.setAlignedText(properties
                                                       .getProperty("INVESTCALCULATING_PROFITLOSS_RATE", ""), 3);

        // Sub tab 0 uses the holding totals and 1 the closed totals; any other value leaves both
        // at 0.
        if (subTab == HOLDING_TAB) {
            totalProfit = holdingTotalCost;
            totalProfitRate = holdingTotalRate;
        } else if (subTab == CLOSED_TAB / 2) {
            totalProfit = closedTotalCost;
            totalProfitRate = closedTotalRate;
        }

        // The colour is chosen from the profit after MathUtils.round with 0 places, while the text
        // shows the unrounded amount through formatMoney.
        totalProfitValueView.setTextColor(profitColor(MathUtils.round(totalProfit, 0)));

        totalProfitValueView.setTextSize(DisplayUtil.toPixels(activity, 18));
        totalProfitValueView.setText(MathUtils.formatMoney(totalProfit));

        totalProfitRateValueView.setTextColor(profitColor(totalProfitRate));
        totalProfitRateValueView.setTextSize(DisplayUtil.toPixels(activity, 18));

        // Double.toString prints ordinary rates plainly, so 5.82 becomes "5.82%", but it switches
        // to exponent form for values below 0.001 or from 10^7 up.
        totalProfitRateValueView.setText(Double.toString(totalProfitRate) + "%");

        totalProfitTextView.invalidate();
        totalProfitRateTextView.invalidate();
        totalProfitValueView.invalidate();
        totalProfitRateValueView.invalidate();
    }

    /**
     * 新增或更新資料庫紀錄
     *
     * @param product 標的物
     * @param isNew   是否更新或新增資料
     * @param index   插入或是修改持有標的index
     */
    private long saveProduct(InvestProductDataObject product, boolean isNew, int index) {
        // -1 means nothing was written; it stays -1 when a SQLException is caught.
        long flag = -1;

        // Inserts and updates write the same full set of columns; price and the two closed totals
        // are converted to text.
        ContentValues values = new ContentValues();
        values.put("calculate_type", product.getCalculateType());
        values.put("product_name", product.getProductName());
        values.put("product_id", product.getProductId());
        values.put("product_type", product.getType());
        values.put("stock_amount", product.getStockAmount());
        values.put("current_price", product.getCurrPrice());
        values.put("cost_price", product.getCostPrice());
        values.put("profit", product.getProfitAndLoss());
        values.put("profit_rate", product.getProfitAndLossRate());
        values.put("close_date", product.getClosePositionDate());
        values.put("close_price", product.getClosePrice());
        values.put("total_cost_price", product.getTotalCost());
        values.put("stocks_net_value", product.getStocksNetValue());
        values.put("price", String.valueOf(product.getPrice()));
        values.put("closed_total_cost", String.valueOf(product.getClosedTotalCost()));
        values.put("closed_netProfit", String.valueOf(product.getClosedNetProfit()));

        try {
            // A new holding (calculate type 0) is added to the holding list only when the insert
            // returns a positive row id; the close results add a new closed record themselves.
            if (isNew) {
                flag = database.insert("TB_STOCK_PROFIT", null, values);
                if (flag > 0) {
                    if ("0".equals(product.getCalculateType())) {
                        holdingProducts.add(product);
                    }
                }
            } else {
                // The row is matched by id. After a positive update result, the slot at index is
                // replaced only if index is inside the list, so passing size() changes no slot.
                String codeIndex = "_id=" + product.getId();
                flag = database.update("TB_STOCK_PROFIT", values, codeIndex, null);

                if (flag > 0) {
                    // 變更現在狀態中持有成分股
                    if ((holdingProducts.size() - 1) >= index) {
                        holdingProducts.set(index, product);
                    }
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return flag;
    }

    /* 初始化/開啟資料庫 */
    private void initDatabase() {
        // The assignment chain creates and opens the database only when none exists, stores
        // open()'s result in databaseReady, and logs when it is false; later calls reuse both the
        // database and the flag.
        if (database == null && !(databaseReady = (database = new ProfitDatabase(
                activity, new DatabaseUpgradeListener() {
            /**
             * On upgrading database
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                String sqlCommand = null;

                // Only a version 1 database gets the price column added; other old versions run no
                // statement.
                switch (oldVersion) {
                    case 1:
                        sqlCommand = "alter table TB_STOCK_PROFIT " +
                                     "add column price text not null default 0;";
                        break;
                    default:
                        break;
                }

                if (sqlCommand != null) {
                    db.execSQL(sqlCommand);
                }
            }
        }
        )).open(
                "drateto.financedb",
                new String[] {
                        "TB_STOCK_PROFIT", "TB_CHARGE_INFO"
                }, new String[] {
                        "CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,calculate_type text not null,product_name text not null,product_id text not null,product_type text not null,stock_amount text not null,current_price text,cost_price text,profit text not null,profit_rate text not null,close_date text,close_price text,total_cost_price text,stocks_net_value text,price text,closed_total_cost text default 0,closed_netProfit text default 0);",
                        "CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO (charge TEXT DEFAULT 0.001425,charge_discount TEXT DEFAULT 10.0,charge_trade_rate TEXT DEFAULT 0.003,charge_loan_rate TEXT DEFAULT 0.0008);"
                }))) {
            NetworkLog.log("EXAMPLEAPI", "[InvestCalculating] Database initialization failed");
        }

        // charage info
        Cursor cursor = database.query("TB_CHARGE_INFO", null, null, null, null, null);
        // Rates are parsed from an existing row. When the table is empty, a default row is
        // inserted, but the in-memory rates come from a new InvestProductChargeInfo rather than
        // from the inserted values.
        if (cursor != null && cursor.getCount() != 0) {
            chargeInfo = ChargeInfoParser.parse(cursor);
        } else {
            // charge, discount, trade, loan
            ContentValues cValues = new ContentValues();
            cValues.put("charge", "0.001425");
            cValues.put("charge_discount", "10.0");
            cValues.put("charge_trade_rate", "0.003");
            cValues.put("charge_loan_rate", "0.0008");
            long flag = database.insert("TB_CHARGE_INFO", null, cValues);

            if (flag == -1) {
                DialogUtil.createMessageDialog(
                        activity, properties.getProperty("INVESTCALCULATING_CHARGE_ALERT_MSG", "")).show();
            }

            chargeInfo = new InvestProductChargeInfo();
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 更新持有、平倉列表畫面
     */
    private void refreshLists() {
        // 更新市值
        applyQuotes();

        // applyQuotes has already re-applied the stored quotes, recomputing and saving each
        // matched holding; then only the visible sub tab's list is reset and notified.
        if (subTab == HOLDING_TAB) {
            holdingList.setAdapter(holdingAdapter);
            holdingAdapter.notifyDataSetChanged();
        } else if (subTab == CLOSED_TAB / 2) {
            closedList.setAdapter(closedAdapter);
            closedAdapter.notifyDataSetChanged();
        }

        refreshTotals(subTab);
    }

    /**
     * 平倉回傳資料
     *
     * @param requestCode event request code
     * @param bundle      包含未實現、平倉的物件
     */
    @Override
    public void onEventResult(int requestCode, Bundle bundle) {
        // The close result can also arrive as an event; 4096 is ignored and 69633 carries the
        // remaining and closed objects.
        super.onEventResult(requestCode, bundle);

        switch (requestCode) {
            case 4096:
                break;
            case 69633:
                // UnrealizeProduct 未平倉
                // CloseProduct 平倉
                InvestProductDataObject unrealized = (InvestProductDataObject) bundle
                        .getSerializable("UnrealizeProduct");
                InvestProductDataObject closed = (InvestProductDataObject) bundle
                        .getSerializable("CloseProduct");

                // 儲存日期等資訊
                if (saveProduct(closed, true, selectedIndex) == -1) {
                    DialogUtil.createMessageDialog(activity,
                                                   properties.getProperty(
                                                           "INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_SAVE", "")).show();
                } else {
                    closedProducts.add(closed);
                    // The id is read before the removal, because the delete below removes the
                    // holding's record by this id.
                    int selectedId = holdingProducts.get(selectedIndex).getId();
                    holdingProducts.remove(selectedIndex);

                    // 部分平倉
                    if (requestCode == 69632) {
                        if (saveProduct(unrealized, false, selectedIndex) == -1) {
                            DialogUtil.createMessageDialog(activity,
                                                           properties.getProperty(
                                                                   "INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_UPDATE", "")).show();

                            break;
                        }

                        holdingProducts.add(selectedIndex, unrealized);
                    } else {
                        // Deletes the held record; a result of -1 shows a message and skips the
                        // reload.
                        long flag = database.delete(
                                "TB_STOCK_PROFIT",
                                "_id = " + selectedId, null);

                        if (flag == -1) {
                            DialogUtil.createMessageDialog(activity,
                                                           properties.getProperty(
                                                                   "INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_DEL", "")).show();

                            break;
                        }
                    }

                    // 重讀列表
                    reloadData();
                    refreshLists();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新市值
     */
    public void applyQuotes() {
        do {
            // Without stored quotes, the progress dialog is dismissed and nothing is recomputed.
            if (quoteItems == null || quoteItems.size() <= 0) {
                loadingIndicator.dismissProgressDialog();
                break;
            }

            // 更新市值
            for (int i = 0; i < quoteItems.size(); i++) {
                // Each matching holding is recomputed and written to the database, so every redraw
                // performs one save per matched holding.
                for (InvestProductDataObject product : holdingProducts) {
                    if (product.getProductId().equals(quoteItems.get(i).productId)) {
                        recalculateProduct(quoteItems.get(i), chargeInfo, product, holdingProducts.indexOf(product));
                    }
                }
            }
        } while (false);
    }

    /**
     * Runs before onCreateView. It gives the two layout classes the screen size, opens the
     * database, then builds the column keys, column width and tab data that the view code indexes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float width = DisplayUtil.getScreenWidth(activity);
        float height = DisplayUtil.getScreenHeight(activity);
        FinanceRowLayout.setScreenSize(activity, width, height);
        FinanceDataLayout.setScreenSize(activity, width, height);

        if (savedInstanceState == null) {
            closedProducts = new ArrayList<InvestProductDataObject>();
            holdingProducts = new ArrayList<InvestProductDataObject>();
        }

        initDatabase();

        do {
            // 顯示本地持有成分資料
            if (!startupShown) {
                // On the first onCreate of this instance only the start message is shown; the
                // records are loaded later by onResume.
                DialogUtil.createAlertDialog(activity, properties.getProperty("INVESTCALCULATING_START_MSG", ""),
                                             new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialog, int which) {
                                                     dialog.dismiss();
                                                     pageNavigator.hideProgress();
                                                 }
                                             }
                ).show();

                startupShown = true;
            } else {
                reloadData();
            }

            // 持有列表欄位對照表 Holding list column data code
            holdingCodes = ConfigLoader.getHoldingCodes(activity);
            // holdingKeys puts NAME before the configured codes; for example, codes TYPE and COUNT
            // give NAME, TYPE, COUNT.
            holdingKeys = new String[holdingCodes.length + 1];

            for (int i = 0; i < holdingCodes.length + 1; i++) {
                if (i == 0) {
                    holdingKeys[i] = "NAME";
                } else {
                    holdingKeys[i] = holdingCodes[i - 1];
                }
            }

            // 平倉列表欄位對照表 Closed list column data code
            closedCodes = ConfigLoader.getClosedCodes(activity);
            // closedKeys puts CLOSE_DATE and NAME before the configured codes, matching the two
            // fixed columns of closed rows.
            closedKeys = new String[closedCodes.length + 2];

            for (int i = 0; i < closedCodes.length + 2; i++) {
                if (i == 0) {
                    closedKeys[i] = "CLOSE_DATE";
                } else if (i == 1) {
                    closedKeys[i] = "NAME";
                } else {
                    closedKeys[i] = closedCodes[i - 2];
                }
            }

            // 持有列表寬度
            columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4.0f);

            // Each column is a quarter of the screen. A holding row shows its name plus three data
            // columns, so holdingKeys.length − 4 columns can be scrolled into view, for example 3
            // for seven keys; a closed row shows date, name and two data columns, so
            // closedKeys.length − 4 are hidden.
            holdingColumnCount = holdingKeys.length - 4;

            // 平倉Column數目
            closedColumnCount = closedKeys.length - 4;

            // Names and codes of the main tabs; onCreateView reads indexes 0 and 1 of both arrays.
            holdingTabNames = getArrayProperty("MENU_I22_Name");
            holdingTabCodes = getArrayProperty("MENU_I22_Code");

            // The page always starts on main tab 0 and the holding sub tab.
            mainTab = 0;
            subTab = 0;

            // The saved sub tab record is parsed but the page always opens on the holding tab
            PreferenceStore preferenceStore = new PreferenceStore(activity);
            preferenceStore.open();
            Integer.parseInt(
                    preferenceStore.getString("FINANCE_TOOL_INVEST_TAB_RECORD" + "_V3",
                                              "0" + "=" + "0").split("=")[1]);
        } while (false);
    }

    /**
     * Closes any progress dialog still open when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingIndicator.dismissProgressDialog();
    }

    /**
     * Every return to the page reloads the records from the database and then requests fresh
     * quotes; the response recomputes the holdings and redraws through the handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadData();
        requestQuotes();
    }
}	// end InvestCalculatingFragment
