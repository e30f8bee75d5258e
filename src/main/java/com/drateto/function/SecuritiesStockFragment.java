/*
 * Shows securities stock data in four top tabs, each pairing a chart widget with a row of column
 * titles and a ListView fed by its own adapter. refreshData publishes a query through
 * PublishTelegram. telegramCallback parses the reply into the shared stockData field and posts one
 * data message per tab, and every view change then happens inside messageHandler. Two display
 * modes drive every tab: full screen, where a sub-tab row picks a period from periodValues and the
 * height is split between chart and list, and compact, where only the chart is shown at period 0.
 * onCreate must load titles, indices and widths before onCreateView builds the views, and showATab
 * to showDTab can size views only once the first layout pass has given rootView a height.
 */
package com.drateto.function;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ThemeColor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockData;
import com.drateto.variable.object.StockRow;
import com.drateto.widget.AfterMarketSecuritiesInOut;
import com.drateto.widget.AfterMarketSecuritiesOffset;
import com.drateto.widget.AfterMarketSecuritiesOver;
import com.drateto.widget.AfterMarketSecuritiesProportion;
import com.drateto.widget.AfterMarketSecuritiesStock;
import com.drateto.widget.DratetoButton;

import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import observer.ObserverHub;
import observer.StockChangeListener;
import storage.PreferenceStore;
import request.RequestBuilder;
import theme.ThemeAttr;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

/**
 * setStockItem below records the code that refreshData sends. onNotification receives the
 * WINDOW_CHANGE and WINDOW_TOUCH events that onCreateView registers for when observing is set.
 */
public class SecuritiesStockFragment extends BaseFragment implements StockChangeListener
{

    private final boolean hasStaticFlag = false;
    private final String functionCode = "SecuritiesStcok";

    /**
     * Indices of the four top tabs. onCreateView gives tabButton0 to tabButton3 these same values
     * as view ids, so a click listener can compare v.getId() with tabIndex and ignore a tap on the
     * tab that is already selected.
     */
    public final int TAB_0 = 0;
    public final int TAB_1 = 1;
    public final int TAB_2 = 2;
    public final int TAB_3 = 3;
    /**
     * Period table shared with all four charts through setPeriodArray. Entries 0 to 3 belong to
     * the four sub-tab buttons, and the same entry is also used as the adapter's row cap. A
     * sub-tab index therefore picks both the chart period and the number of list rows, and the
     * handler indexes entry 3 directly, so the table needs at least four entries.
     */
    public final int[] periodValues = AfterMarketSecuritiesStock.PERIODS;
    /**
     * Height in dp of the top tab row and, in full-screen layout, of each sub-tab row.
     * layoutWindows also subtracts it from the root height before it shares out the rest between
     * chart, title row and list.
     */
    public final int tabHeight = 34;
    /**
     * Text sizes in dp. onCreate converts them once to pixels and stores them in topTabTextSize
     * and subTopTabTextSize, which are also saved in the instance state.
     */
    public final int tabTextSize = 14;
    public final int subTabTextSize = 14;
    public final int itemWidthDefault = 40;
    /**
     * Height in dp of the column-title row in full screen. layoutWindows converts it into
     * bottomTitleHeight and sets that field to 0 in compact mode, where the title row is not
     * shown.
     */
    public final int bottomTitleHeightDefault = 30;
    /**
     * Sub-tab row height used by initATab to initDTab. In full-screen layout the layout cases then
     * set the same rows to tabHeight, which has the same value.
     */
    private final int subTabHeight = 34;
    private final int subTabTextSizeDefault = 14;
    /**
     * Text size in dp for title-row cells and list cells. It is converted to pixels at each use
     * with ViewUtil.dpToPx.
     */
    private final int itemTextSize = 14;
    /**
     * onCreate converts these 40 dp into itemHeight, the row height shared by all four lists.
     */
    private final int itemWidthSub = 40;
    /**
     * Inflated layout holding the top tab row, the switch icon and the four main layouts.
     * layoutWindows reads its measured height, and MSG_TOUCH hides or shows all of it.
     */
    private View rootView;

    // top tab titles
    private String[] titleNames;
    private String[] titleCodes;
    /**
     * Top tab text size in pixels, computed in onCreate or restored from the bundle, so it is not
     * converted again after a restore.
     */
    private int topTabTextSize;
    /**
     * Top tab buttons. onCreateView overwrites their view ids with 0 to 3, and MSG_TAB_CHANGED
     * gives the selected one the pressed background and the highlight text colour.
     */
    private DratetoButton tabButton0;
    private DratetoButton tabButton1;
    private DratetoButton tabButton2;
    private DratetoButton tabButton3;
    /**
     * Selected top tab. It comes from preferences on a fresh start and from the bundle on a
     * restore, and setTabIndex updates it. MSG_TAB_CHANGED treats any value other than 0, 1 or 2
     * as tab D.
     */
    private int tabIndex;
    /**
     * Flipped by imageViewSwitch and reset to true by onNotification. showATab to showDTab pass it
     * in msg.obj to the layout cases: true gives the chart-plus-list layout in full screen, false
     * gives the list alone, capped at periodValues[3] rows. The icon shown on the switch follows
     * this flag.
     */
    private boolean isListIcon;
    /**
     * Switch between the chart-plus-list layout and the list-only layout. layoutWindows shows it
     * only in full screen, and each showXTab hides it before calling layoutWindows.
     */
    private ImageView imageViewSwitch;
    /**
     * Code sent with each query. onCreate starts it empty on a fresh start and setStockItem
     * replaces it, and it is saved in the instance state.
     */
    private String idCode;
    /**
     * Chooses between full-screen and compact layout for every tab. onCreate starts it false or
     * restores it, and onActivityCreated can change it from the "Medium" or "Simple" argument. The
     * adapters, the handler cases, the init methods and the title methods all read it.
     */
    private boolean isFullScreen;
    /**
     * Built only when observing is set. One detector is shared by the root view and all four
     * lists, so they feed the same double-tap state.
     */
    private GestureDetector gestureDetector;

    /**
     * Taken from the "STATUS" argument when observing is set, then replaced with "AFTER_STATUS"
     * from each WINDOW_CHANGE notification.
     */
    private int status;
    /**
     * 設定windows高度在java裡面
     */
    private int lastHeight, upWindowHeight, downWindowHeight, bottomTitleHeight;

    // A tab
    private String[] subTitleNames;
    private String[] subTitleCodes;
    /**
     * Sub-tab text size in pixels, shared by the sub-tab buttons of all four tabs.
     */
    private int subTopTabTextSize;
    /**
     * Sub-tab buttons of tab A. initATab sets their ids to 0 to 3 so that a click on the current
     * sub-tab is ignored, and MSG_A_TAB_CHANGED repaints them.
     */
    private DratetoButton aTabButton0;
    private DratetoButton aTabButton1;
    private DratetoButton aTabButton2;
    private DratetoButton aTabButton3;
    /**
     * Container of the tab A chart. The layout case gives it upWindowHeight in full screen, and it
     * starts INVISIBLE until the first layout pass.
     */
    private RelativeLayout aDiagramLayout;
    private AfterMarketSecuritiesInOut aDiagram;
    /**
     * Row of column titles above the tab A list, filled once in initATab from aBottomTitles.
     */
    private LinearLayout aTitleLayout;
    private ListView aListView;
    private ATitleAdapter aAdapter;
    /**
     * List row height in pixels, handed to every adapter through setColumnSizes and also saved in
     * the instance state.
     */
    private int itemHeight;
    /**
     * Selected sub-tab of tab A, used as an index into periodValues. It must therefore stay within
     * 0 to 3, and it is persisted by selectATab.
     */
    private int aTabIndex;
    /**
     * Column titles of tab A, split from a comma list. Besides index 0, initATab styles only
     * indices 1 to 4; any further entry would be added as plain text.
     */
    private String[] aBottomTitles;
    /**
     * A fifth of the screen width, one column each for the date and the four values of a row. For
     * example, a 1080 px wide screen gives 216 px per column.
     */
    private int aItemWidth;
    // B tab
    private int bTabIndex;
    private String[] bBottomTitles;
    /**
     * A third of the screen width, used for the date column. BTitleAdapter gives the other two
     * columns half of what is left each.
     */
    private int bItemWidth;
    private DratetoButton bTabButton0;
    private DratetoButton bTabButton1;
    private DratetoButton bTabButton2;
    private DratetoButton bTabButton3;
    private RelativeLayout bDiagramLayout;
    /**
     * Chart of tab B. initBTab fixes its axis styles and line colours once, and updateBTitle
     * changes only its titles.
     */
    private AfterMarketSecuritiesOver bDiagram;
    private LinearLayout bTitleLayout;
    private ListView bListView;
    private BTitleAdapter bAdapter;
    // C tab
    private int cTabIndex;
    private String[] cBottomTitles;
    /**
     * A quarter of the screen width, so the date and three value columns of tab C fill the row.
     */
    private int cItemWidth;
    private DratetoButton cTabButton0;
    private DratetoButton cTabButton1;
    private DratetoButton cTabButton2;
    private DratetoButton cTabButton3;
    private RelativeLayout cDiagramLayout;
    private AfterMarketSecuritiesOffset cDiagram;
    private LinearLayout cTitleLayout;
    private ListView cListView;
    private CTitleAdapter cAdapter;
    // D tab
    private int dTabIndex;
    private String[] dBottomTitles;
    /**
     * A third of the screen width for the date column of tab D. As in tab B, the two value columns
     * share the rest.
     */
    private int dItemWidth;
    private DratetoButton dTabButton0;
    private DratetoButton dTabButton1;
    private DratetoButton dTabButton2;
    private DratetoButton dTabButton3;
    private RelativeLayout dDiagramLayout;
    private AfterMarketSecuritiesProportion dDiagram;
    private LinearLayout dTitleLayout;
    private ListView dListView;
    private DTitleAdapter dAdapter;

    /**
     * Latest parsed reply, null until the first successful query. telegramCallback writes it
     * before posting the data messages, and the handler cases pass it to each chart and adapter.
     * The adapters also keep their own reference through setData.
     */
    private StockData stockData;

    /**
     * Message codes for messageHandler. After the two shared codes, each tab owns three codes in a
     * row: sub-tab change, new data, and layout.
     */
    private final int MSG_TAB_CHANGED = 0;
    private final int MSG_TOUCH = 1;
    private final int MSG_A_TAB_CHANGED = 2;
    private final int MSG_A_DATA_UPDATED = 3;
    private final int MSG_A_LAYOUT_UPDATED = 4;
    private final int MSG_B_TAB_CHANGED = 5;
    private final int MSG_B_DATA_UPDATED = 6;
    private final int MSG_B_LAYOUT_UPDATED = 7;
    private final int MSG_C_TAB_CHANGED = 8;
    private final int MSG_C_DATA_UPDATED = 9;
    private final int MSG_C_LAYOUT_UPDATED = 10;
    private final int MSG_D_TAB_CHANGED = 11;
    private final int MSG_D_DATA_UPDATED = 12;
    private final int MSG_D_LAYOUT_UPDATED = 13;

    /**
     * Every view change in this fragment runs through this handler. Handler(Callback) binds to the
     * looper of the thread that constructs the fragment, and the cases touch views, so that must
     * be the UI thread. Code outside the UI flow, such as telegramCallback, posts here instead of
     * touching views. MSG_TAB_CHANGED switches the top tab and MSG_TOUCH handles touch visibility. Tabs A, B,
     * C and D then get three codes each, in turn: sub-tab selection, new data, and layout after
     * showXTab. Unknown codes return false.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The selected top button gets the pressed background and the highlight colour,
                // and the other three are reset to normal. Only the matching main layout is
                // VISIBLE; the others are GONE, so they take no space.
                case MSG_TAB_CHANGED:
                    if (tabIndex == TAB_0) {
                        tabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        tabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        tabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        tabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        tabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        tabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        tabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        tabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.VISIBLE);
                        rootView.findViewById(IdRes.b_main_layoyt).setVisibility(View.GONE);
                        rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.GONE);
                        rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.GONE);
                    } else if (tabIndex == TAB_1) {
                        tabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        tabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        tabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        tabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        tabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        tabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        tabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        tabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.GONE);
                        rootView.findViewById(IdRes.b_main_layoyt).setVisibility(View.VISIBLE);
                        rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.GONE);
                        rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.GONE);
                    } else if (tabIndex == TAB_2) {
                        tabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        tabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        tabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        tabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        tabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        tabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        tabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        tabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.GONE);
                        rootView.findViewById(IdRes.b_main_layoyt).setVisibility(View.GONE);
                        rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.VISIBLE);
                        rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.GONE);
                    } else {
                        tabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        tabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        tabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        tabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        tabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        tabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        tabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        tabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.GONE);
                        rootView.findViewById(IdRes.b_main_layoyt).setVisibility(View.GONE);
                        rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.GONE);
                        rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.VISIBLE);
                    }

                    return true;
                case MSG_TOUCH:
                    // Acts only when the integer stored under "PAGE " in args differs from the
                    // frame height that AlertHelper derives from args. In that case a "TOUCH "
                    // value of "TOUCH_DOWN " hides the whole root view and any other value shows
                    // it again. Both keys end in a space, so a sender must use exactly this
                    // spelling.
                    int targetHeight = args.getInt("PAGE ");
                    int rootViewHeight = AlertHelper.getFrameHeight(args);
                    if (targetHeight != rootViewHeight) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                case MSG_A_TAB_CHANGED:
                    // Only the button at aTabIndex looks pressed. Values above 2 light button 3,
                    // as the last branch catches them.
                    if (aTabIndex == 0) {
                        aTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        aTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        aTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        aTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        aTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                    } else if (aTabIndex == 1) {
                        aTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        aTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        aTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        aTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        aTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                    } else if (aTabIndex == 2) {
                        aTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        aTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        aTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        aTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        aTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                    } else {
                        aTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        aTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        aTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        aTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        aTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                    }

                    // In full screen the sub-tab chooses both the row cap and the chart period.
                    // For example, aTabIndex 2 uses periodValues[2] for both. Compact mode always
                    // uses periodValues[0], because no sub-tab row is shown there.
                    if (isFullScreen) {
                        if (aTabIndex == 0) {
                            aAdapter.setCount(periodValues[0]);
                            aDiagram.setPeriod(periodValues[0]);
                        } else if (aTabIndex == 1) {
                            aAdapter.setCount(periodValues[1]);
                            aDiagram.setPeriod(periodValues[1]);
                        } else if (aTabIndex == 2) {
                            aAdapter.setCount(periodValues[2]);
                            aDiagram.setPeriod(periodValues[2]);
                        } else {
                            aAdapter.setCount(periodValues[3]);
                            aDiagram.setPeriod(periodValues[3]);
                        }
                    } else {
                        aAdapter.setCount(periodValues[0]);
                        aDiagram.setPeriod(periodValues[0]);
                    }

                    // setData works out the same cap again from aTabIndex and the mode, so it
                    // agrees with the setCount above. notifyDataSetChanged makes the list ask
                    // getCount again and redraw its rows.
                    aAdapter.setData(stockData);
                    aAdapter.notifyDataSetChanged();
                    return true;
                case MSG_A_DATA_UPDATED:
                    // The chart period follows aTabIndex only in full screen, which matches the
                    // tab-changed case, so a refresh does not reset the period the user picked.
                    if (isFullScreen) {
                        aDiagram.setData(stockData, periodValues[aTabIndex]);
                    } else {
                        aDiagram.setData(stockData, periodValues[0]);
                    }
                    aAdapter.setData(stockData);
                    aAdapter.notifyDataSetChanged();
                    return true;
                case MSG_A_LAYOUT_UPDATED:
                    // The titles are set first because they depend on the mode that showATab has
                    // just applied to the chart.
                    updateATitle();
                    // msg.obj carries isListIcon from showATab. A message without obj is treated
                    // as true, which gives the chart-plus-list layout.
                    boolean isNeedUpdateList = msg.obj == null ? true : (boolean) msg.obj;

                    if (isFullScreen) {
                        if (isNeedUpdateList) {
                            // Chart-plus-list layout: the sub-tab row gets tabHeight, the chart
                            // upWindowHeight, the title row bottomTitleHeight and the list
                            // downWindowHeight, all from the latest layoutWindows call. For
                            // example, a lastHeight of 824 gives 412 px to the chart and 412 px to
                            // the list.
                            aDiagram.setPeriod(periodValues[aTabIndex]);
                            aAdapter.setCount(periodValues[aTabIndex]);
                            aAdapter.notifyDataSetChanged();

                            rootView.findViewById(IdRes.atab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, tabHeight);
                            // Changing a LayoutParams field does not lay the view out again by
                            // itself. requestLayout applies the new height, and postInvalidate
                            // schedules a redraw.
                            rootView.findViewById(IdRes.atab_layout).requestLayout();
                            rootView.findViewById(IdRes.atab_layout).postInvalidate();

                            aDiagramLayout.getLayoutParams().height = upWindowHeight;
                            aDiagramLayout.requestLayout();
                            aDiagramLayout.postInvalidate();

                            aTitleLayout.getLayoutParams().height = bottomTitleHeight;
                            aTitleLayout.requestLayout();
                            aTitleLayout.postInvalidate();

                            aListView.getLayoutParams().height = downWindowHeight;
                            aListView.requestLayout();
                            aListView.postInvalidate();

                            rootView.findViewById(IdRes.atab_layout).setVisibility(View.VISIBLE);
                            aDiagramLayout.setVisibility(View.VISIBLE);
                            aTitleLayout.setVisibility(View.VISIBLE);
                            aListView.setVisibility(View.VISIBLE);
                        } else {
                            // List-only layout: the chart and the sub-tab row stay GONE as
                            // showATab left them. The list shows up to periodValues[3] rows
                            // whatever the sub-tab is, and wraps its content instead of taking
                            // downWindowHeight.
                            aAdapter.setCount(periodValues[3]);
                            aAdapter.notifyDataSetChanged();

                            aTitleLayout.getLayoutParams().height = bottomTitleHeight;
                            aTitleLayout.requestLayout();
                            aTitleLayout.postInvalidate();

                            aListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            aListView.requestLayout();
                            aListView.postInvalidate();

                            aTitleLayout.setVisibility(View.VISIBLE);
                            aListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Compact mode shows only the chart at period 0. The sub-tab row, the
                        // title row and the list stay GONE from showATab.
                        aDiagram.setPeriod(periodValues[0]);
                        aDiagram.requestLayout();
                        aDiagram.postInvalidate();
                        aDiagramLayout.setVisibility(View.VISIBLE);
                    }
                    return true;
                case MSG_B_TAB_CHANGED:
                    // Same highlight and period rules as MSG_A_TAB_CHANGED, applied to the
                    // buttons, adapter and chart of tab B and driven by bTabIndex.
                    if (bTabIndex == 0) {
                        bTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        bTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        bTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        bTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        bTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        bTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        bTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        bTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                    } else if (bTabIndex == 1) {
                        bTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        bTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        bTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        bTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        bTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        bTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        bTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        bTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                    } else if (bTabIndex == 2) {
                        bTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        bTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        bTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        bTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        bTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        bTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        bTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        bTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                    } else {
                        bTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        bTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        bTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        bTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        bTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        bTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        bTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        bTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                    }

                    if (isFullScreen) {
                        if (bTabIndex == 0) {
                            bAdapter.setCount(periodValues[0]);
                            bDiagram.setPeriod(periodValues[0]);
                        } else if (bTabIndex == 1) {
                            bAdapter.setCount(periodValues[1]);
                            bDiagram.setPeriod(periodValues[1]);
                        } else if (bTabIndex == 2) {
                            bAdapter.setCount(periodValues[2]);
                            bDiagram.setPeriod(periodValues[2]);
                        } else {
                            bAdapter.setCount(periodValues[3]);
                            bDiagram.setPeriod(periodValues[3]);
                        }
                    } else {
                        bAdapter.setCount(periodValues[0]);
                        bDiagram.setPeriod(periodValues[0]);
                    }

                    bAdapter.setData(stockData);
                    bAdapter.notifyDataSetChanged();
                    return true;
                case MSG_B_DATA_UPDATED:
                    // As in MSG_A_DATA_UPDATED, bTabIndex chooses the chart period only in full
                    // screen.
                    if (isFullScreen) {
                        bDiagram.setData(stockData, periodValues[bTabIndex]);
                    } else {
                        bDiagram.setData(stockData, periodValues[0]);
                    }
                    bAdapter.setData(stockData);
                    bAdapter.notifyDataSetChanged();
                    return true;
                case MSG_B_LAYOUT_UPDATED:
                    updateBTitle();
                    // Same rules as the MSG_A_LAYOUT_UPDATED case, applied to tab B.
                    boolean isNeedUpdateList1 = msg.obj == null ? true : (boolean) msg.obj;

                    if (isFullScreen) {
                        if (isNeedUpdateList1) {
                            bDiagram.setPeriod(periodValues[bTabIndex]);
                            bAdapter.setCount(periodValues[bTabIndex]);
                            bAdapter.notifyDataSetChanged();

                            rootView.findViewById(IdRes.btab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, tabHeight);
                            rootView.findViewById(IdRes.btab_layout).requestLayout();
                            rootView.findViewById(IdRes.btab_layout).postInvalidate();

                            // The chart and the list of tab B take the same upWindowHeight and
                            // downWindowHeight as the other tabs, because all four share one
                            // layoutWindows result.
                            bDiagramLayout.getLayoutParams().height = upWindowHeight;
                            bDiagramLayout.requestLayout();
                            bDiagramLayout.postInvalidate();

                            bTitleLayout.getLayoutParams().height = bottomTitleHeight;
                            bTitleLayout.requestLayout();
                            bTitleLayout.postInvalidate();

                            bListView.getLayoutParams().height = downWindowHeight;
                            bListView.requestLayout();
                            bListView.postInvalidate();

                            rootView.findViewById(IdRes.btab_layout).setVisibility(View.VISIBLE);
                            bDiagramLayout.setVisibility(View.VISIBLE);
                            bTitleLayout.setVisibility(View.VISIBLE);
                            bListView.setVisibility(View.VISIBLE);
                        } else {
                            bAdapter.setCount(periodValues[3]);
                            bAdapter.notifyDataSetChanged();

                            bTitleLayout.getLayoutParams().height = bottomTitleHeight;
                            bTitleLayout.requestLayout();
                            bTitleLayout.postInvalidate();

                            bListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            bListView.requestLayout();
                            bListView.postInvalidate();

                            bTitleLayout.setVisibility(View.VISIBLE);
                            bListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        bDiagram.setPeriod(periodValues[0]);
                        bDiagram.requestLayout();
                        bDiagram.postInvalidate();
                        bDiagramLayout.setVisibility(View.VISIBLE);
                    }
                    return true;
                case MSG_C_TAB_CHANGED:
                    // Same rules as MSG_A_TAB_CHANGED, applied to tab C and driven by cTabIndex.
                    if (cTabIndex == 0) {
                        cTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        cTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        cTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        cTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        cTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                    } else if (cTabIndex == 1) {
                        cTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        cTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        cTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        cTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        cTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                    } else if (cTabIndex == 2) {
                        cTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        cTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        cTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        cTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        cTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                    } else {
                        cTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        cTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        cTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        cTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        cTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                    }

                    if (isFullScreen) {
                    	if (cTabIndex == 0) {
                            cAdapter.setCount(periodValues[0]);
                            cDiagram.setPeriod(periodValues[0]);
                        } else if (cTabIndex == 1) {
                            cAdapter.setCount(periodValues[1]);
                            cDiagram.setPeriod(periodValues[1]);
                        } else if (cTabIndex == 2) {
                            cAdapter.setCount(periodValues[2]);
                            cDiagram.setPeriod(periodValues[2]);
                        } else {
                            cAdapter.setCount(periodValues[3]);
                            cDiagram.setPeriod(periodValues[3]);
                        }
                    } else {
                        cAdapter.setCount(periodValues[0]);
                        cDiagram.setPeriod(periodValues[0]);
                    }

                    cAdapter.setData(stockData);
                    cAdapter.notifyDataSetChanged();
                    return true;
                case MSG_C_DATA_UPDATED:
                    // As in MSG_A_DATA_UPDATED, cTabIndex chooses the chart period only in full
                    // screen.
                    if (isFullScreen) {
                        cDiagram.setData(stockData, periodValues[cTabIndex]);
                    } else {
                        cDiagram.setData(stockData, periodValues[0]);
                    }
                    cAdapter.setData(stockData);
                    cAdapter.notifyDataSetChanged();
                    return true;
                case MSG_C_LAYOUT_UPDATED:
                    // updateCTitle also switches vertical data and axis colours for the current
                    // mode, so it has to run on every layout update of tab C, not only once.
                    updateCTitle();
                    // Same rules as the MSG_A_LAYOUT_UPDATED case, applied to tab C.
                    boolean isNeedUpdateList2 = msg.obj == null ? true : (boolean) msg.obj;

                    if (isFullScreen) {
                        if (isNeedUpdateList2) {
                            cDiagram.setPeriod(periodValues[cTabIndex]);
                            cAdapter.setCount(periodValues[cTabIndex]);
                            cAdapter.notifyDataSetChanged();

                            rootView.findViewById(IdRes.ctab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, tabHeight);
                            rootView.findViewById(IdRes.ctab_layout).requestLayout();
                            rootView.findViewById(IdRes.ctab_layout).postInvalidate();

                            cDiagramLayout.getLayoutParams().height = upWindowHeight;
                            cDiagramLayout.requestLayout();
                            cDiagramLayout.postInvalidate();

                            cTitleLayout.getLayoutParams().height = bottomTitleHeight;
                            cTitleLayout.requestLayout();
                            cTitleLayout.postInvalidate();

                            cListView.getLayoutParams().height = downWindowHeight;
                            cListView.requestLayout();
                            cListView.postInvalidate();

                            rootView.findViewById(IdRes.ctab_layout).setVisibility(View.VISIBLE);
                            cDiagramLayout.setVisibility(View.VISIBLE);
                            cTitleLayout.setVisibility(View.VISIBLE);
                            cListView.setVisibility(View.VISIBLE);
                        } else {
                            cAdapter.setCount(periodValues[3]);
                            cAdapter.notifyDataSetChanged();

                            cTitleLayout.getLayoutParams().height = bottomTitleHeight;
                            cTitleLayout.requestLayout();
                            cTitleLayout.postInvalidate();

                            cListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            cListView.requestLayout();
                            cListView.postInvalidate();

                            cTitleLayout.setVisibility(View.VISIBLE);
                            cListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cDiagram.setPeriod(periodValues[0]);
                        cDiagram.requestLayout();
                        cDiagram.postInvalidate();
                        cDiagramLayout.setVisibility(View.VISIBLE);
                    }
                    return true;
                case MSG_D_TAB_CHANGED:
                    // Same rules as MSG_A_TAB_CHANGED, applied to tab D and driven by dTabIndex.
                    if (dTabIndex == 0) {
                    	dTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        dTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        dTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        dTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        dTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                    } else if (dTabIndex == 1) {
                        dTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        dTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        dTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        dTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        dTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                    } else if (dTabIndex == 2) {
                        dTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        dTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        dTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        dTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                        dTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                    } else {
                        dTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButton0.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        dTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButton1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        dTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButton2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textNormal));
                        dTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        dTabButton3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                    }

                    if (isFullScreen) {
                        if (dTabIndex == 0) {
                            dAdapter.setCount(periodValues[0]);
                            dDiagram.setPeriod(periodValues[0]);
                        } else if (dTabIndex == 1) {
                            dAdapter.setCount(periodValues[1]);
                            dDiagram.setPeriod(periodValues[1]);
                        } else if (dTabIndex == 2) {
                            dAdapter.setCount(periodValues[2]);
                            dDiagram.setPeriod(periodValues[2]);
                        } else {
                            dAdapter.setCount(periodValues[3]);
                            dDiagram.setPeriod(periodValues[3]);
                        }
                    } else {
                    	dAdapter.setCount(periodValues[0]);
                    	dDiagram.setPeriod(periodValues[0]);
                    }

                    dAdapter.setData(stockData);
                    dAdapter.notifyDataSetChanged();
                    return true;
                case MSG_D_DATA_UPDATED:
                    // As in MSG_A_DATA_UPDATED, dTabIndex chooses the chart period only in full
                    // screen.
                    if (isFullScreen) {
                    	dDiagram.setData(stockData, periodValues[dTabIndex]);
                    } else {
                    	dDiagram.setData(stockData, periodValues[0]);
                    }
                    dAdapter.setData(stockData);
                    dAdapter.notifyDataSetChanged();
                    return true;
                case MSG_D_LAYOUT_UPDATED:
                    updateDTitle();
                    // Same rules as the MSG_A_LAYOUT_UPDATED case, applied to tab D.
                    boolean isNeedUpdateList3 = msg.obj == null ? true : (boolean) msg.obj;

                    if (isFullScreen) {
                        if (isNeedUpdateList3) {
                        	dDiagram.setPeriod(periodValues[dTabIndex]);
                            dAdapter.setCount(periodValues[dTabIndex]);
                            dAdapter.notifyDataSetChanged();

                            rootView.findViewById(IdRes.dtab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, tabHeight);
                            rootView.findViewById(IdRes.dtab_layout).requestLayout();
                            rootView.findViewById(IdRes.dtab_layout).postInvalidate();

                            dDiagramLayout.getLayoutParams().height = upWindowHeight;
                            dDiagramLayout.requestLayout();
                            dDiagramLayout.postInvalidate();

                            dTitleLayout.getLayoutParams().height = bottomTitleHeight;
                            dTitleLayout.requestLayout();
                            dTitleLayout.postInvalidate();

                            dListView.getLayoutParams().height = downWindowHeight;
                            dListView.requestLayout();
                            dListView.postInvalidate();

                            rootView.findViewById(IdRes.dtab_layout).setVisibility(View.VISIBLE);
                            dDiagramLayout.setVisibility(View.VISIBLE);
                            dTitleLayout.setVisibility(View.VISIBLE);
                            dListView.setVisibility(View.VISIBLE);
                        } else {
                            dAdapter.setCount(periodValues[3]);
                            dAdapter.notifyDataSetChanged();

                            dTitleLayout.getLayoutParams().height = bottomTitleHeight;
                            dTitleLayout.requestLayout();
                            dTitleLayout.postInvalidate();

                            dListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            dListView.requestLayout();
                            dListView.postInvalidate();

                            dTitleLayout.setVisibility(View.VISIBLE);
                            dListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                    	dDiagram.setPeriod(periodValues[0]);
                    	dDiagram.requestLayout();
                    	dDiagram.postInvalidate();
                        dDiagramLayout.setVisibility(View.VISIBLE);
                    }
                    return true;
            }
            // Returning false passes the message on to Handler.handleMessage, which does nothing
            // on the plain Handler built here.
            return false;
        }
    });

    /**
     * Turns gestures on the root view and on the four lists into window commands. A double tap is
     * the only gesture with an effect.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector keeps following a touch sequence, and can report a double tap, only
            // if onDown returns true.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In layout 3 the double tap goes to the parent fragment through onActivityResult.
            // With "Simple" set it sends request code 100 and the "Area" argument as result code;
            // otherwise it sends request code 101 and result 0. The parent decides what these
            // codes do.
            if (AppConfig.screenLayout == 3) {
                if (arguments.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
                return true;
            }
            // In other layouts the "FRAME" argument is broadcast to observers as
            // NOTIFICATION_WINDOW_CHANGE. Without that argument the tap is consumed and nothing is
            // sent.
            String windowFrequencyCode = arguments.getString("FRAME");
            if (windowFrequencyCode == null) {
                return true;
            }

            Bundle bundle = new Bundle();
            bundle.putString("FRAME", windowFrequencyCode);
            ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    @Override
    public void setStockItem(STKItem stkItem) {
        if (stkItem.code != null) {
            idCode = stkItem.code;
        } else {
            idCode = "";
        }
    }

    // 遠程電報回傳資料用
    private QueryCallback telegramCallback = new QueryCallback() {

        @Override
        public void onClosed() {
            // Called when the exchange closes without a reply. The user sees the timeout text from
            // properties, and stockData keeps its previous value.
            ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }

        @Override
        public void onResponse(QueryResult result) {
            // A reply is parsed only when resultCode and errorCode are both 0. Any other reply
            // shows result.message as a toast and leaves the previous stockData in place.
            int xmin = 0;
            int error = 0;
            xmin = result.resultCode;
            error = result.errorCode;

            if (xmin == 0 && error == 0) {
                // The field is written before the four messages are posted, so each data case
                // reads this reply. All four tabs are refreshed, not only the visible one, so
                // switching tabs later shows current data without another query.
                SecuritiesStockFragment.this.stockData = ParserTelegram.parseSecuritiesStock(result.content);
                messageHandler.sendEmptyMessage(MSG_A_DATA_UPDATED);
                messageHandler.sendEmptyMessage(MSG_B_DATA_UPDATED);
                messageHandler.sendEmptyMessage(MSG_C_DATA_UPDATED);
                messageHandler.sendEmptyMessage(MSG_D_DATA_UPDATED);
            } else {
                String errorText = result.message;
                ToastUtil.show(activity, errorText);
            }

        }
    };

    @Override
    protected void onTelegramReply(TelegramEvent event) {
    }

    @Override
    public void refreshData() {
        // The reply arrives later in telegramCallback. A failure to publish is reported at once by
        // requestTelegram.
        requestTelegram(idCode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only with observing set and layout 3 does the mode come from arguments. "Medium" selects
        // full screen and reports request code 1; "Simple" selects compact and reports 111 with
        // "Area" as result code; both pass "FunctionCode" in the Intent. The init methods in
        // onCreateView have already run with the earlier value, and the showXTab calls, which read
        // the field when they run, apply the mode chosen here.
        if (observing && AppConfig.screenLayout == 3) {
            if (arguments.getBoolean("Medium")) {
                isFullScreen = true;
                Intent intentUseless = new Intent();
                intentUseless.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intentUseless);
            } else if (arguments.getBoolean("Simple")) {
                isFullScreen = false;
                Intent intentUseless = new Intent();
                intentUseless.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, arguments.getInt("Area"), intentUseless);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        properties = LanguageManager.getMessageProperties(activity);
        properties = ConfigLoader.getProperties(activity);
        // A fresh start reads every setting from properties and preferences. A restore takes
        // everything, including the heights computed by layoutWindows, from the bundle that
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            PreferenceStore pfs = new PreferenceStore(activity);
            pfs.open();

            // Each setting is a comma list. onCreateView reads indices 0 to 3 of titleNames and of
            // subTitleNames, so each list needs at least four entries.
            titleNames = properties.getProperty("SECURITIES_STOCK_TITLE_NAMES").split(",");
            titleCodes = properties.getProperty("SECURITIES_STOCK_TITLE_CODES").split(",");
            topTabTextSize = (int) ViewUtil.dpToPx(activity, tabTextSize);

            // The default of 0 selects tab A when no preference has been stored yet.
            tabIndex = pfs.getInt(PrefKeys.SECURITIES_TAB_INDEX, 0);
            // A fresh start always begins with the chart-plus-list layout and compact mode,
            // whatever the previous instance used.
            isListIcon = true;
            idCode = "";
            isFullScreen = false;

            // init sub top tab title
            subTitleNames = properties.getProperty("SECURITIES_SUB_TOP_TITLE_NAMES").split(",");
            subTitleCodes = properties.getProperty("SECURITIES_SUB_TOP_TITLE_CODES").split(",");
            subTopTabTextSize = (int) ViewUtil.dpToPx(activity, subTabTextSize);

            // init adapter list item height
            itemHeight = (int) ViewUtil.dpToPx(activity, itemWidthSub);

            // A tab
            aTabIndex = pfs.getInt(PrefKeys.SECURITIES_A_TAB_INDEX, 0);

            aBottomTitles = properties.getProperty("SECURITIES_STOCK_A_SUB_BOTTOM_TITLE_NAMES").split(",");
            // Five columns share the width: the date plus four values. For example, a 1080 px
            // screen gives 216 px each. The width is read once here and restored from the bundle,
            // so it is not recomputed after a restore.
            aItemWidth = (int) (ViewUtil.getScreenWidth(activity) / 5F);

            // B tab
            bTabIndex = pfs.getInt(PrefKeys.SECURITIES_B_TAB_INDEX, 0);
            bBottomTitles = properties.getProperty("SECURITIES_STOCK_B_SUB_BOTTOM_TITLE_NAMES").split(",");
            // Tab B rows have a date column one third wide. BTitleAdapter.setColumnSizes splits
            // the other two thirds into two equal columns.
            bItemWidth = (int) (ViewUtil.getScreenWidth(activity) / 3F);

            // C tab
            cTabIndex = pfs.getInt(PrefKeys.SECURITIES_C_TAB_INDEX, 0);
            cBottomTitles = properties.getProperty("SECURITIES_STOCK_C_SUB_BOTTOM_TITLE_NAMES").split(",");
            // Four columns of a quarter each: the date and three values, as CTitleAdapter fills
            // them.
            cItemWidth = (int) (ViewUtil.getScreenWidth(activity) / 4F);

            // D tab
            dTabIndex = pfs.getInt(PrefKeys.SECURITIES_D_TAB_INDEX, 0);
            dBottomTitles = properties.getProperty("SECURITIES_STOCK_D_SUB_BOTTOM_TITLE_NAMES").split(",");
            dItemWidth = (int) (ViewUtil.getScreenWidth(activity) / 3F);

        } else {
            // Each key here must match the key written by onSaveInstanceState, or the field comes
            // back as null or 0.
            titleNames = savedInstanceState.getStringArray("titlteNames");
            titleCodes = savedInstanceState.getStringArray("titleCodes");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            tabIndex = savedInstanceState.getInt("tabIndex");
            isListIcon = savedInstanceState.getBoolean("isListIcon");
            idCode = savedInstanceState.getString("idCode");
            isFullScreen = savedInstanceState.getBoolean("isFullScreen");
            subTitleNames = savedInstanceState.getStringArray("subtitlteNames");
            subTitleCodes = savedInstanceState.getStringArray("subtitleCodes");
            subTopTabTextSize = savedInstanceState.getInt("subtopTabTextSize");

            // init adapter list item height
            itemHeight = savedInstanceState.getInt("itemHeight");

            // init component height
            lastHeight = savedInstanceState.getInt("lastHeight");
            upWindowHeight = savedInstanceState.getInt("upWindowHeight");
            downWindowHeight = savedInstanceState.getInt("downWindowHeight");
            bottomTitleHeight = savedInstanceState.getInt("bottomTitleHeight");

            // A tab
            aTabIndex = savedInstanceState.getInt("atabIndex");
            aItemWidth = savedInstanceState.getInt("aitemWidth");
            aBottomTitles = savedInstanceState.getStringArray("abottomTitle");

            // B tab
            bTabIndex = savedInstanceState.getInt("btabIndex");
            bItemWidth = savedInstanceState.getInt("bitemWidth");
            bBottomTitles = savedInstanceState.getStringArray("bbottomTitle");

            // C tab
            cTabIndex = savedInstanceState.getInt("ctabIndex");
            cItemWidth = savedInstanceState.getInt("citemWidth");
            cBottomTitles = savedInstanceState.getStringArray("cbottomTitle");

            // D tab
            dTabIndex = savedInstanceState.getInt("dtabIndex");
            dItemWidth = savedInstanceState.getInt("ditemWidth");
            dBottomTitles = savedInstanceState.getStringArray("dbottomTitle");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The flag is set before the base class runs its own onCreateView.
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // -----------top tab title
        rootView = inflater.inflate(LayoutIds.fragment_securities_layout, container, false);
        // The root background uses the tab background colour, and each main layout later sets its
        // own background colour over it.
        rootView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.tabBackground));

        // The top tab row takes tabHeight; layoutWindows subtracts the same value when it computes
        // the chart and list heights.
        rootView.findViewById(IdRes.tab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, tabHeight);
        rootView.findViewById(IdRes.tab_layout).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.tabBackground));

        // The button's view id is replaced by its tab index, which the click listener below
        // compares with tabIndex.
        tabButton0 = (DratetoButton) rootView.findViewById(IdRes.tab_a);
        tabButton0.setId(0);
        tabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        // fitTextWithColor is given a quarter of the screen width as the space for the title, one
        // quarter for each of the four top buttons.
        ViewUtil.fitTextWithColor(tabButton0, titleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 4F), topTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        tabButton0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the already selected tab is ignored, so preferences are not written
                // again and no message is posted.
                if (tabIndex != v.getId()) {
                    selectTab(0);
                }
            }
        });

        tabButton1 = (DratetoButton) rootView.findViewById(IdRes.tab_b);
        tabButton1.setId(1);
        tabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(tabButton1, titleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 4F), topTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        tabButton1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() != tabIndex) {
                    selectTab(1);
                }
            }
        });

        tabButton2 = (DratetoButton) rootView.findViewById(IdRes.tab_c);
        tabButton2.setId(2);
        tabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(tabButton2, titleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 4F), topTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        tabButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() != tabIndex) {
                    selectTab(2);
                }
            }
        });

        tabButton3 = (DratetoButton) rootView.findViewById(IdRes.tab_d);
        tabButton3.setId(3);
        tabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(tabButton3, titleNames[3], (int) (ViewUtil.getScreenWidth(activity) / 4F), topTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        tabButton3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() != tabIndex) {
                    selectTab(3);
                }
            }
        });

        imageViewSwitch = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        // The switch makes sense only in full screen. layoutWindows applies the same rule again
        // each time the tabs are rebuilt.
        if(isFullScreen)
        {
        	imageViewSwitch.setVisibility(View.VISIBLE);
        }
        else
        {
        	imageViewSwitch.setVisibility(View.GONE);
        }
        // Fixed 34 dp square, the same as the tab row height.
        imageViewSwitch.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 34);
        imageViewSwitch.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 34);

        // icon_list is shown while isListIcon is true, that is, while the chart-plus-list layout
        // is in use.
        if (isListIcon) {
            imageViewSwitch.setImageResource(DrawableIds.icon_list);
        } else {
            imageViewSwitch.setImageResource(DrawableIds.icon_diagram);
        }
        imageViewSwitch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag flips before the rebuild, so the showXTab calls put the new value into
                // msg.obj.
                isListIcon = !isListIcon;
                // onClick already runs on the UI thread, and there runOnUiThread runs the block at
                // once rather than queuing it.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isListIcon) {
                            imageViewSwitch.setImageResource(DrawableIds.icon_list);
                        } else {
                            imageViewSwitch.setImageResource(DrawableIds.icon_diagram);
                        }
                        // All four tabs are rebuilt, not only the visible one, so each keeps the
                        // same layout choice when the user switches tabs.
                        showATab(isFullScreen);
                        showBTab(isFullScreen);
                        showCTab(isFullScreen);
                        showDTab(isFullScreen);
                    }
                });

            }
        });

        // Posts MSG_TAB_CHANGED for the stored top tab. It is handled only after onCreateView returns, when
        // every main layout exists.
        setTabIndex(tabIndex, false);
        // ----------A tab
        initATab(inflater, container);
        // ----------B tab
        initBTab(inflater, container);
        // ----------C tab
        initCTab(inflater, container);
        // ----------D tab
        initDTab(inflater, container);

        // Fires once rootView has been measured, which layoutWindows needs. Removing itself first
        // makes it run only once, so later layout passes, including those caused by the height
        // changes in the layout cases, do not rebuild the tabs again.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showATab(isFullScreen);
                showBTab(isFullScreen);
                showCTab(isFullScreen);
                showDTab(isFullScreen);
            }
        });
        // Only an observing instance listens for window changes and touches and handles gestures.
        // onDestroyView removes the same two observers under the same flag.
        if (observing) {
            status = arguments.getInt("STATUS", 0);
            ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

            // 注意，進入Fragment一定要註冊，離開Fragment一定要取消註冊
            gestureDetector = new GestureDetector(activity, new GestureListener());

            // The root view and each list send their raw events to the same detector, so a double
            // tap anywhere in the fragment reaches GestureListener.
            rootView.setOnTouchListener(new OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            // The lists need their own listeners because a touch on a list goes to the list first,
            // not to the listener of the root view.
            aListView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            bListView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            cListView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            dListView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageNavigator.release();
        // Removing queued messages stops pending handler cases from touching the views of a layout
        // that has just been destroyed.
        messageHandler.removeCallbacksAndMessages(null);
        if (observing) {
            // The removal mirrors the registration in onCreateView, under the same observing flag.
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every key here must match a key read in the restore branch of onCreate. stockData is not
        // saved, so a restored instance shows empty lists until the next reply.
        super.onSaveInstanceState(outState);
        outState.putStringArray("titlteNames", titleNames);
        outState.putStringArray("titleCodes", titleCodes);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putInt("tabIndex", tabIndex);
        outState.putBoolean("isListIcon", isListIcon);
        outState.putString("idCode", idCode);
        outState.putBoolean("isFullScreen", isFullScreen);

        // init sub top tab title
        outState.putStringArray("subtitlteNames", subTitleNames);
        outState.putStringArray("subtitleCodes", subTitleCodes);
        outState.putInt("subtopTabTextSize", subTopTabTextSize);

        // init component height
        outState.putInt("lastHeight", lastHeight);
        outState.putInt("upWindowHeight", upWindowHeight);
        outState.putInt("downWindowHeight", downWindowHeight);
        outState.putInt("bottomTitleHeight", bottomTitleHeight);

        // init adapter list item height
        outState.putInt("itemHeight", itemHeight);

        // A tab
        outState.putInt("atabIndex", aTabIndex);
        outState.putInt("aitemWidth", aItemWidth);
        outState.putStringArray("abottomTitle", aBottomTitles);

        // B tab
        outState.putInt("btabIndex", bTabIndex);
        outState.putInt("bitemWidth", bItemWidth);
        outState.putStringArray("bbottomTitle", bBottomTitles);

        // C tab
        outState.putInt("ctabIndex", cTabIndex);
        outState.putInt("citemWidth", cItemWidth);
        outState.putStringArray("cbottomTitle", cBottomTitles);

        // D tab
        outState.putInt("dtabIndex", dTabIndex);
        outState.putInt("ditemWidth", dItemWidth);
        outState.putStringArray("dbottomTitle", dBottomTitles);
    }

    @Override
    public void onNotification(EnumSet.ObserverType type, Bundle previousBundle, Bundle currentBundle) {
        // A notification of either type resets to the chart-plus-list layout and rebuilds all four
        // tabs for the current mode before its type is handled.
        isListIcon = true;
        showATab(isFullScreen);
        showBTab(isFullScreen);
        showCTab(isFullScreen);
        showDTab(isFullScreen);
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            // WINDOW_CHANGE only records the "AFTER_STATUS" value from the first bundle; the
            // second bundle is not read.
            status = previousBundle.getInt("AFTER_STATUS");
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            // The touch bundle reaches the handler unchanged.
            msg.what = MSG_TOUCH;
            msg.setData(currentBundle);
            // The touch is handled through the message queue, so the visibility change runs in the
            // handler's turn and not inside the notification call.
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * The preference is where a new instance takes its starting sub-tab. MSG_A_TAB_CHANGED then applies the
     * highlight and the period.
     */
    private void selectATab(int tabIndex){
        PreferenceStore pfs = new PreferenceStore(activity);
        pfs.open();
        // The parameter tabIndex hides the top-tab field of the same name; here it is the sub-tab
        // index. The field is set before the message is posted, so the handler case reads the new
        // value.
        this.aTabIndex = tabIndex;
        pfs.putInt(PrefKeys.SECURITIES_A_TAB_INDEX, tabIndex);

        Message msg = Message.obtain();
        msg.what = MSG_A_TAB_CHANGED;
        messageHandler.sendMessage(msg);
    }

    /**
     * Same as selectATab, for tab B and MSG_B_TAB_CHANGED.
     */
    private void selectBTab(int tabIndex){
        PreferenceStore pfs = new PreferenceStore(activity);
        pfs.open();
        // As in selectATab, the parameter here is tab B's sub-tab index, and it is stored before
        // the message is posted.
        this.bTabIndex = tabIndex;
        pfs.putInt(PrefKeys.SECURITIES_B_TAB_INDEX, tabIndex);

        Message msg = Message.obtain();
        msg.what = MSG_B_TAB_CHANGED;
        messageHandler.sendMessage(msg);
    }

    /**
     * Same as selectATab, for tab C and MSG_C_TAB_CHANGED.
     */
    private void selectCTab(int tabIndex){
        PreferenceStore pfs = new PreferenceStore(activity);
        pfs.open();
        // As in selectATab, the parameter here is tab C's sub-tab index, and it is stored before
        // the message is posted.
        this.cTabIndex = tabIndex;
        pfs.putInt(PrefKeys.SECURITIES_C_TAB_INDEX, tabIndex);

        Message msg = Message.obtain();
        msg.what = MSG_C_TAB_CHANGED;
        messageHandler.sendMessage(msg);
    }

    /**
     * Same as selectATab, for tab D and MSG_D_TAB_CHANGED.
     */
    private void selectDTab(int tabIndex){
    	PreferenceStore pfs = new PreferenceStore(activity);
        pfs.open();
        // As in selectATab, the parameter here is tab D's sub-tab index, and it is stored before
        // the message is posted.
        this.dTabIndex = tabIndex;
        pfs.putInt(PrefKeys.SECURITIES_D_TAB_INDEX, tabIndex);

        Message msg = Message.obtain();
        msg.what = MSG_D_TAB_CHANGED;
        messageHandler.sendMessage(msg);
    }

    private void selectTab(int index) {
        // A user tap passes true, while the startup call in onCreateView passes false.
        setTabIndex(index, true);
    }

    /**
     * Stores the top tab in preferences and posts MSG_TAB_CHANGED. The flag travels in msg.obj, but the
     * MSG_TAB_CHANGED case reads only tabIndex.
     */
    private void setTabIndex(int index, boolean isNeedUpdateList) {
        PreferenceStore pfs = new PreferenceStore(activity);
        pfs.open();
        // The field changes at once, before the message is handled, so a second tap on the same
        // button is already ignored by the click listener.
        this.tabIndex = index;
        pfs.putInt(PrefKeys.SECURITIES_TAB_INDEX, index);

        Message msg = Message.obtain();
        msg.what = MSG_TAB_CHANGED;
        msg.obj = isNeedUpdateList;
        messageHandler.sendMessage(msg);
    }

    private void initATab(LayoutInflater inflater, ViewGroup container) {
        rootView.findViewById(IdRes.a_main_layoyt).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.background));
        // This visibility holds only until the first showATab, which hides the row. The layout
        // case then shows it again only for the full-screen chart-plus-list layout.
        if(isFullScreen)
        {
        	rootView.findViewById(IdRes.atab_layout).setVisibility(View.VISIBLE);
        }else
        {
        	rootView.findViewById(IdRes.atab_layout).setVisibility(View.GONE);
        }
        rootView.findViewById(IdRes.atab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, subTabHeight);
        rootView.findViewById(IdRes.atab_layout).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.tabBackground));
        // add sub top tab button
        aTabButton0 = (DratetoButton) rootView.findViewById(IdRes.atab_twenty);
        // The sub-tab button ids 0 to 3 are compared with aTabIndex in each click listener, so a
        // tap on the current sub-tab does nothing.
        aTabButton0.setId(0);
        aTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(aTabButton0, subTitleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        aTabButton0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (aTabIndex != v.getId()) {
                	selectATab(0);
                }
            }
        });

        aTabButton1 = (DratetoButton) rootView.findViewById(IdRes.atab_sixty);
        aTabButton1.setId(1);
        aTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(aTabButton1, subTitleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        aTabButton1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (aTabIndex != v.getId()) {
                	selectATab(1);
                }
            }
        });

        aTabButton2 = (DratetoButton) rootView.findViewById(IdRes.atab_one_twenty);
        aTabButton2.setId(2);
        aTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(aTabButton2, subTitleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        aTabButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (aTabIndex != v.getId()) {
                	selectATab(2);
                }
            }
        });

        aTabButton3 = (DratetoButton) rootView.findViewById(IdRes.atab_two_fourty);
        aTabButton3.setId(3);
        aTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(aTabButton3, subTitleNames[3], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        aTabButton3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (aTabIndex != v.getId()) {
                	selectATab(3);
                }
            }
        });

        aDiagramLayout = (RelativeLayout) rootView.findViewById(IdRes.adiagram_layout);
        aDiagramLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.background));
        // The diagram, its title row and the list stay hidden until a showXTab pass has applied
        // the computed heights and MSG_A_LAYOUT_UPDATED reveals them.
        aDiagramLayout.setVisibility(View.INVISIBLE);
        aDiagram = (AfterMarketSecuritiesInOut) rootView.findViewById(IdRes.adiagram);
        // The type comes from AfterMarketSecuritiesStock.TYPES, index 0 for tab A. showATab calls
        // setup again with each mode.
        aDiagram.setup(AfterMarketSecuritiesStock.TYPES[0], isFullScreen);
        // init
        updateATitle();

        // The chart gets the whole period table and starts with no data, using the period for the
        // current mode, until MSG_A_DATA_UPDATED brings stockData.
        aDiagram.setPeriodArray(periodValues);
        if (isFullScreen) {
        	aDiagram.setData(null, periodValues[aTabIndex]);
        } else {
        	aDiagram.setData(null, periodValues[0]);
        }

        // List
        aTitleLayout = (LinearLayout) rootView.findViewById(IdRes.atitle_layout);
        aTitleLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.tabBackground));
        aTitleLayout.setVisibility(View.INVISIBLE);

        // One LayoutParams, aItemWidth wide with 5 dp above and below, is shared by every title
        // cell, because all five columns of tab A have the same width.
        final int margins = (int) ViewUtil.dpToPx(activity, 5);
        LinearLayout.LayoutParams lpWarp = new LinearLayout.LayoutParams(aItemWidth, LayoutParams.WRAP_CONTENT);
        lpWarp.gravity = Gravity.CENTER;
        lpWarp.setMargins(0, margins, 0, margins);
        // Column 0 is plain text. Columns 1 to 4 use the marker-and-text item: squares on columns
        // 1 and 3, circles on columns 2 and 4. Columns 2 to 4 fit their text into aItemWidth minus
        // the marker size and 5 dp; column 1 uses the full width.
        for (int i = 0; i < aBottomTitles.length; i++) {
            if (i == 1) {
                View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = aItemWidth;
                TextView icon = (TextView) view.findViewById(IdRes.icon);
                // A fixed colour value rather than a skin colour, so this marker keeps the same
                // colour in every theme.
                icon.setTextColor(-16738157);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, itemTextSize));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Square));
                TextView text = (TextView) view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, aBottomTitles[i], aItemWidth, ViewUtil.dpToPx(activity, itemTextSize), ThemeColor.getSkinColor(ThemeAttr.textColor));
                aTitleLayout.addView(view, lpWarp);

            } else if (i == 2) {
                View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = aItemWidth;
                TextView icon = (TextView) view.findViewById(IdRes.icon);
                // Circle markers use the primary and secondary line colours from the skin.
                icon.setTextColor(ThemeColor.getSkinColor(ThemeAttr.primaryLine));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, itemTextSize));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Circle));
                TextView text = (TextView) view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, aBottomTitles[i], (int) (aItemWidth - ViewUtil.dpToPx(activity, itemTextSize) - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, itemTextSize),
                        ThemeColor.getSkinColor(ThemeAttr.textColor));
                aTitleLayout.addView(view, lpWarp);
            } else if (i == 3) {
                View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = aItemWidth;
                TextView icon = (TextView) view.findViewById(IdRes.icon);
                // A fixed colour value like the marker in column 1; it does not change with the
                // theme.
                icon.setTextColor(-5286874);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, itemTextSize));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Square));
                TextView text = (TextView) view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, aBottomTitles[i], (int) (aItemWidth - ViewUtil.dpToPx(activity, itemTextSize) - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, itemTextSize),
                        ThemeColor.getSkinColor(ThemeAttr.textColor));
                aTitleLayout.addView(view, lpWarp);
            } else if (i == 4) {
                View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = aItemWidth;
                // The last column ends 5 dp before the right edge.
                view.setPadding(0, 0, margins, 0);
                TextView icon = (TextView) view.findViewById(IdRes.icon);
                icon.setTextColor(ThemeColor.getSkinColor(ThemeAttr.secondaryLine));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, itemTextSize));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Circle));
                TextView text = (TextView) view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, aBottomTitles[i], (int) (aItemWidth - ViewUtil.dpToPx(activity, itemTextSize) - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, itemTextSize),
                        ThemeColor.getSkinColor(ThemeAttr.textColor));
                aTitleLayout.addView(view, lpWarp);
            } else {
                // Column 0 needs no marker, so a plain TextView is created instead of inflating
                // the item layout.
                TextView text = new TextView(activity);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, aBottomTitles[i], aItemWidth, ViewUtil.dpToPx(activity, itemTextSize), ThemeColor.getSkinColor(ThemeAttr.textColor));
                aTitleLayout.addView(text, lpWarp);
            }
        }

        aListView = (ListView) rootView.findViewById(IdRes.alistview);
        // The list stays INVISIBLE, like the chart and the title row, until the layout case shows
        // it with its computed height.
        aListView.setVisibility(View.INVISIBLE);
        aAdapter = new ATitleAdapter();
        // With null data getCount returns 0, so the list shows no rows until the first reply.
        aAdapter.setData(null);
        // Sizes are set before setAdapter, so the first getView already inflates rows at the right
        // width and height.
        aAdapter.setColumnSizes(aItemWidth, itemHeight);
        aListView.setAdapter(aAdapter);
        // Selecting the stored sub-tab posts MSG_A_TAB_CHANGED, which reads aAdapter and aDiagram, so this
        // call must stay after both are created.
        selectATab(aTabIndex);

    }

    private void initBTab(LayoutInflater inflater, ViewGroup container) {
        rootView.findViewById(IdRes.b_main_layoyt).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.background));
        // Unlike tab A, this row keeps the visibility from the layout file until showBTab sets it
        // GONE.
        rootView.findViewById(IdRes.btab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, subTabHeight);
        rootView.findViewById(IdRes.btab_layout).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.tabBackground));

        bTabButton0 = (DratetoButton) rootView.findViewById(IdRes.btab_twenty);
        // Same id rule as the tab A sub-tabs: ids 0 to 3 are compared with bTabIndex in each click
        // listener.
        bTabButton0.setId(0);
        bTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(bTabButton0, subTitleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        bTabButton0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() != bTabIndex) {
                	selectBTab(0);
                }
            }
        });

        bTabButton1 = (DratetoButton) rootView.findViewById(IdRes.btab_sixty);
        bTabButton1.setId(1);
        bTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(bTabButton1, subTitleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        bTabButton1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() != bTabIndex) {
                	selectBTab(1);
                }
            }
        });

        bTabButton2 = (DratetoButton) rootView.findViewById(IdRes.btab_one_twenty);
        bTabButton2.setId(2);
        bTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(bTabButton2, subTitleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        bTabButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() != bTabIndex) {
                	selectBTab(2);
                }
            }
        });

        bTabButton3 = (DratetoButton) rootView.findViewById(IdRes.btab_two_fourty);
        bTabButton3.setId(3);
        bTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(bTabButton3, subTitleNames[3], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        bTabButton3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() != bTabIndex) {
                	selectBTab(3);
                }
            }
        });

        bDiagramLayout = (RelativeLayout) rootView.findViewById(IdRes.bdiagram_layout);
        bDiagramLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.background));
        bDiagramLayout.setVisibility(View.INVISIBLE);
        bDiagram = (AfterMarketSecuritiesOver) rootView.findViewById(IdRes.bdiagram);
        bDiagram.setup(AfterMarketSecuritiesStock.TYPES[1], isFullScreen);
        // The two axes use the same skin colours as the circle markers of title columns 1 and 2
        // below.
        bDiagram.setLeftAxisStyle((int) DisplayUtil.dpToPx(activity, 10), SkinUtility.getSkinColor(ThemeAttr.primaryLine));
        bDiagram.setRightAxisStyle((int) DisplayUtil.dpToPx(activity, 10), SkinUtility.getSkinColor(ThemeAttr.secondaryLine));
        updateBTitle();
        // Tab B never shows vertical data. updateBTitle changes only the titles, so this setting
        // holds in both modes.
        bDiagram.setShowVerticalData(false);
        bDiagram.setOtherTwoLineColor(ThemeColor.getSkinColor(ThemeAttr.primaryLine));
        bDiagram.setOtherThreeLineColor(ThemeColor.getSkinColor(ThemeAttr.secondaryLine));
        // As in initATab, the chart starts empty with the period for the current mode.
        bDiagram.setPeriodArray(periodValues);
        if (isFullScreen) {
            bDiagram.setData(null, periodValues[bTabIndex]);
        } else {
            bDiagram.setData(null, periodValues[0]);
        }

        // List
        bTitleLayout = (LinearLayout) rootView.findViewById(IdRes.btitle_layout);
        bTitleLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.tabBackground));
        bTitleLayout.setVisibility(View.INVISIBLE);

        final int bTitleLayoutMarginsTop = (int) ViewUtil.dpToPx(activity, 5);
        LinearLayout.LayoutParams bTitleLayoutLp = null;

        // Column 0 is the date column, bItemWidth wide; columns 1 and 2 each get half of what is
        // left, matching BTitleAdapter.halfWidth. A new LayoutParams is built for each column
        // because the widths differ. For example, a 1080 px screen with a 360 px date column gives
        // (1080 - 360) / 2 = 360 px each.
        for (int i = 0; i < bBottomTitles.length; i++) {
            if (i == 1) {
                bTitleLayoutLp = new LinearLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) - bItemWidth) / 2, LayoutParams.WRAP_CONTENT);
                bTitleLayoutLp.gravity = Gravity.CENTER;
                bTitleLayoutLp.setMargins(0, bTitleLayoutMarginsTop, 0, bTitleLayoutMarginsTop);
                View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = bItemWidth;
                TextView icon = (TextView) view.findViewById(IdRes.icon);
                icon.setTextColor(ThemeColor.getSkinColor(ThemeAttr.primaryLine));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, itemTextSize));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Circle));
                TextView text = (TextView) view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, bBottomTitles[i], bItemWidth, ViewUtil.dpToPx(activity, itemTextSize), ThemeColor.getSkinColor(ThemeAttr.textColor));
                bTitleLayout.addView(view, bTitleLayoutLp);

            } else if (i == 2) {
                bTitleLayoutLp = new LinearLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) - bItemWidth) / 2, LayoutParams.WRAP_CONTENT);
                bTitleLayoutLp.gravity = Gravity.CENTER;
                bTitleLayoutLp.setMargins(0, bTitleLayoutMarginsTop, 0, bTitleLayoutMarginsTop);
                View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = bItemWidth;
                // The last column ends 5 dp before the right edge, and its text is fitted into
                // bItemWidth minus 10 dp.
                view.setPadding(0, 0, bTitleLayoutMarginsTop, 0);
                TextView icon = (TextView) view.findViewById(IdRes.icon);
                icon.setTextColor(ThemeColor.getSkinColor(ThemeAttr.secondaryLine));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, itemTextSize));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Circle));
                TextView text = (TextView) view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, bBottomTitles[i], (int) (bItemWidth - ViewUtil.dpToPx(activity, 10)), ViewUtil.dpToPx(activity, itemTextSize),
                        ThemeColor.getSkinColor(ThemeAttr.textColor));
                bTitleLayout.addView(view, bTitleLayoutLp);

            } else {
                bTitleLayoutLp = new LinearLayout.LayoutParams(bItemWidth, LayoutParams.WRAP_CONTENT);
                bTitleLayoutLp.gravity = Gravity.CENTER;
                bTitleLayoutLp.setMargins(0, bTitleLayoutMarginsTop, 0, bTitleLayoutMarginsTop);
                TextView text = new TextView(activity);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, bBottomTitles[i], bItemWidth, ViewUtil.dpToPx(activity, itemTextSize), ThemeColor.getSkinColor(ThemeAttr.textColor));
                bTitleLayout.addView(text, bTitleLayoutLp);
            }
        }

        bListView = (ListView) rootView.findViewById(IdRes.blistview);
        bListView.setVisibility(View.INVISIBLE);
        bAdapter = new BTitleAdapter();
        bAdapter.setData(null);
        // BTitleAdapter derives halfWidth from this column width, so the list columns line up with
        // the title cells above.
        bAdapter.setColumnSizes(bItemWidth, itemHeight);
        bListView.setAdapter(bAdapter);
        // Must stay after bAdapter and bDiagram are created, since MSG_B_TAB_CHANGED reads both.
        selectBTab(bTabIndex);

    }

    private void initCTab(LayoutInflater inflater, ViewGroup container) {
        rootView.findViewById(IdRes.c_main_layoyt).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.background));
        // Like tab B, this sub-tab row keeps the visibility from the layout file until showCTab
        // hides it.
        rootView.findViewById(IdRes.ctab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, subTabHeight);
        rootView.findViewById(IdRes.ctab_layout).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.tabBackground));
        // add sub top tab button
        cTabButton0 = (DratetoButton) rootView.findViewById(IdRes.ctab_twenty);
        cTabButton0.setId(0);
        cTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(cTabButton0, subTitleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        cTabButton0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cTabIndex != v.getId()) {
                	selectCTab(0);
                }
            }
        });

        cTabButton1 = (DratetoButton) rootView.findViewById(IdRes.ctab_sixty);
        cTabButton1.setId(1);
        cTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(cTabButton1, subTitleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        cTabButton1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cTabIndex != v.getId()) {
                	selectCTab(1);
                }
            }
        });

        cTabButton2 = (DratetoButton) rootView.findViewById(IdRes.ctab_one_twenty);
        cTabButton2.setId(2);
        cTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(cTabButton2, subTitleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        cTabButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cTabIndex != v.getId()) {
                	selectCTab(2);
                }
            }
        });

        cTabButton3 = (DratetoButton) rootView.findViewById(IdRes.ctab_two_fourty);
        cTabButton3.setId(3);
        cTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(cTabButton3, subTitleNames[3], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        cTabButton3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cTabIndex != v.getId()) {
                	selectCTab(3);
                }
            }
        });

        cDiagramLayout = (RelativeLayout) rootView.findViewById(IdRes.cdiagram_layout);
        cDiagramLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.background));
        cDiagramLayout.setVisibility(View.INVISIBLE);
        cDiagram = (AfterMarketSecuritiesOffset) rootView.findViewById(IdRes.cdiagram);
        cDiagram.setIsStock(true);
        cDiagram.setup(AfterMarketSecuritiesStock.TYPES[2], isFullScreen);
        // updateCTitle also sets the axis styles and vertical data for the current mode, so it
        // runs before the line colour and data are set.
        updateCTitle();
        cDiagram.setOtherTwoLineColor(ThemeColor.getSkinColor(ThemeAttr.primaryLine));
        cDiagram.setPeriodArray(periodValues);
        if (isFullScreen) {
            cDiagram.setData(null, periodValues[cTabIndex]);
        } else {
            cDiagram.setData(null, periodValues[0]);
        }

        // List
        cTitleLayout = (LinearLayout) rootView.findViewById(IdRes.ctitle_layout);
        cTitleLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.tabBackground));
        cTitleLayout.setVisibility(View.INVISIBLE);

        final int cTitleLayoutMargins = (int) ViewUtil.dpToPx(activity, 5);
        // This local LayoutParams has the same name as the field. In the loop, this.cTitleLayout
        // is the container and the bare name is the shared params, cItemWidth wide.
        LinearLayout.LayoutParams cTitleLayout = new LinearLayout.LayoutParams(cItemWidth, LayoutParams.WRAP_CONTENT);
        cTitleLayout.gravity = Gravity.CENTER;
        cTitleLayout.setMargins(0, cTitleLayoutMargins, 0, cTitleLayoutMargins);
        // Columns 0 and 2 are plain text. Column 1 has a square marker in a fixed colour; column 3
        // has a circle in the primary line colour, with 5 dp right padding and its text fitted
        // beside the marker.
        for (int i = 0; i < cBottomTitles.length; i++) {
            if (i == 1) {
                View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = cItemWidth;
                TextView icon = (TextView) view.findViewById(IdRes.icon);
                icon.setTextColor(-16738157);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, itemTextSize));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Square));
                TextView text = (TextView) view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, cBottomTitles[i], cItemWidth, ViewUtil.dpToPx(activity, itemTextSize), ThemeColor.getSkinColor(ThemeAttr.textColor));
                this.cTitleLayout.addView(view, cTitleLayout);

            } else if (i == 3) {
                View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = cItemWidth;
                view.setPadding(0, 0, cTitleLayoutMargins, 0);
                TextView icon = (TextView) view.findViewById(IdRes.icon);
                icon.setTextColor(ThemeColor.getSkinColor(ThemeAttr.primaryLine));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, itemTextSize));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Circle));

                TextView text = (TextView) view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, cBottomTitles[i], (int) (cItemWidth - ViewUtil.dpToPx(activity, itemTextSize) - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, itemTextSize),
                        ThemeColor.getSkinColor(ThemeAttr.textColor));
                this.cTitleLayout.addView(view, cTitleLayout);

            } else {
                TextView text = new TextView(activity);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, cBottomTitles[i], cItemWidth, ViewUtil.dpToPx(activity, itemTextSize), ThemeColor.getSkinColor(ThemeAttr.textColor));
                this.cTitleLayout.addView(text, cTitleLayout);
            }
        }

        cListView = (ListView) rootView.findViewById(IdRes.clistview);
        cListView.setVisibility(View.INVISIBLE);
        cAdapter = new CTitleAdapter();
        cAdapter.setData(null);
        // All four list columns of tab C take cItemWidth, so they line up with the four title
        // cells.
        cAdapter.setColumnSizes(cItemWidth, itemHeight);
        cListView.setAdapter(cAdapter);
        // Must stay after cAdapter and cDiagram are created, since MSG_C_TAB_CHANGED reads both.
        selectCTab(cTabIndex);


    }

    private void initDTab(LayoutInflater inflater, ViewGroup container) {
        rootView.findViewById(IdRes.d_main_layoyt).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.background));
        // Like tabs B and C, this sub-tab row keeps the visibility from the layout file until
        // showDTab hides it.
        rootView.findViewById(IdRes.dtab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, subTabHeight);
        rootView.findViewById(IdRes.dtab_layout).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.tabBackground));
        // add sub top tab button
        dTabButton0 = (DratetoButton) rootView.findViewById(IdRes.dtab_twenty);
        dTabButton0.setId(0);
        dTabButton0.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(dTabButton0, subTitleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        dTabButton0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dTabIndex != v.getId()) {
                	selectDTab(0);
                }
            }
        });

        dTabButton1 = (DratetoButton) rootView.findViewById(IdRes.dtab_sixty);
        dTabButton1.setId(1);
        dTabButton1.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(dTabButton1, subTitleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        dTabButton1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dTabIndex != v.getId()) {
                	selectDTab(1);
                }
            }
        });

        dTabButton2 = (DratetoButton) rootView.findViewById(IdRes.dtab_one_twenty);
        dTabButton2.setId(2);
        dTabButton2.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(dTabButton2, subTitleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        dTabButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dTabIndex != v.getId()) {
                	selectDTab(2);
                }
            }
        });

        dTabButton3 = (DratetoButton) rootView.findViewById(IdRes.dtab_two_fourty);
        dTabButton3.setId(3);
        dTabButton3.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.fitTextWithColor(dTabButton3, subTitleNames[3], (int) (ViewUtil.getScreenWidth(activity) / 4F), subTopTabTextSize, ThemeColor.getSkinColor(ThemeAttr.textNormal));

        dTabButton3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dTabIndex != v.getId()) {
                	selectDTab(3);
                }
            }
        });

        dDiagramLayout = (RelativeLayout) rootView.findViewById(IdRes.ddiagram_layout);
        dDiagramLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.background));
        dDiagramLayout.setVisibility(View.INVISIBLE);
        dDiagram = (AfterMarketSecuritiesProportion) rootView.findViewById(IdRes.ddiagram);
        dDiagram.setIsStock(true);
        dDiagram.setup(AfterMarketSecuritiesStock.TYPES[3], isFullScreen);
        // Tab D never shows vertical data. updateDTitle changes only the titles, so this setting
        // holds in both modes.
        dDiagram.setShowVerticalData(false);
        dDiagram.setLeftAxisStyle((int) DisplayUtil.dpToPx(activity, 10), SkinUtility.getSkinColor(ThemeAttr.primaryLine));
        // The right axis uses a fixed colour value, so it does not change with the theme.
        dDiagram.setRightAxisStyle((int) DisplayUtil.dpToPx(activity, 10), -7378678);
        updateDTitle();
        dDiagram.setOtherTwoLineColor(ThemeColor.getSkinColor(ThemeAttr.primaryLine));
        dDiagram.setPeriodArray(periodValues);
        if (isFullScreen) {
            dDiagram.setData(null, periodValues[dTabIndex]);
        } else {
            dDiagram.setData(null, periodValues[0]);
        }

        // List
        dTitleLayout = (LinearLayout) rootView.findViewById(IdRes.dtitle_layout);
        dTitleLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.tabBackground));
        dTitleLayout.setVisibility(View.INVISIBLE);

        final int dTitleLayoutMargins = (int) ViewUtil.dpToPx(activity, 5);
        LinearLayout.LayoutParams dTitleLayoutLp = null;
        // Same width rule as tab B: a date column of dItemWidth and two columns sharing the rest.
        // Column 1 has a circle marker in the primary line colour; column 2 has a dash marker in
        // the dash line colour and 5 dp right padding.
        for (int i = 0; i < dBottomTitles.length; i++) {
            if (i == 1) {
                dTitleLayoutLp = new LinearLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) - dItemWidth) / 2, LayoutParams.WRAP_CONTENT);
                dTitleLayoutLp.gravity = Gravity.CENTER;
                dTitleLayoutLp.setMargins(0, dTitleLayoutMargins, 0, dTitleLayoutMargins);
                View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = dItemWidth;
                TextView icon = (TextView) view.findViewById(IdRes.icon);
                icon.setTextColor(ThemeColor.getSkinColor(ThemeAttr.primaryLine));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, itemTextSize));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Circle));
                TextView text = (TextView) view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, dBottomTitles[i], dItemWidth, ViewUtil.dpToPx(activity, itemTextSize), ThemeColor.getSkinColor(ThemeAttr.textColor));
                dTitleLayout.addView(view, dTitleLayoutLp);

            } else if (i == 2) {
                dTitleLayoutLp = new LinearLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) - dItemWidth) / 2, LayoutParams.WRAP_CONTENT);
                dTitleLayoutLp.gravity = Gravity.CENTER;
                dTitleLayoutLp.setMargins(0, dTitleLayoutMargins, 0, dTitleLayoutMargins);
                View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = dItemWidth;
                view.setPadding(0, 0, dTitleLayoutMargins, 0);
                TextView icon = (TextView) view.findViewById(IdRes.icon);
                icon.setTextColor(ThemeColor.getSkinColor(ThemeAttr.dashLine));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, itemTextSize));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Dash));
                TextView text = (TextView) view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, dBottomTitles[i], (int) (dItemWidth - ViewUtil.dpToPx(activity, 10)), ViewUtil.dpToPx(activity, itemTextSize),
                        ThemeColor.getSkinColor(ThemeAttr.textColor));
                dTitleLayout.addView(view, dTitleLayoutLp);

            } else {
                dTitleLayoutLp = new LinearLayout.LayoutParams(dItemWidth, LayoutParams.WRAP_CONTENT);
                dTitleLayoutLp.gravity = Gravity.CENTER;
                dTitleLayoutLp.setMargins(0, dTitleLayoutMargins, 0, dTitleLayoutMargins);
                TextView text = new TextView(activity);
                text.setGravity(Gravity.CENTER);
                ViewUtil.fitTextWithColor(text, dBottomTitles[i], dItemWidth, ViewUtil.dpToPx(activity, itemTextSize), ThemeColor.getSkinColor(ThemeAttr.textColor));
                dTitleLayout.addView(text, dTitleLayoutLp);
            }
        }

        dListView = (ListView) rootView.findViewById(IdRes.dlistview);
        dListView.setVisibility(View.INVISIBLE);
        dAdapter = new DTitleAdapter();
        dAdapter.setData(null);
        // DTitleAdapter derives halfWidth from this width, so its list columns line up with the
        // title cells.
        dAdapter.setColumnSizes(dItemWidth, itemHeight);
        dListView.setAdapter(dAdapter);
        // Must stay after dAdapter and dDiagram are created, since MSG_D_TAB_CHANGED reads both.
        selectDTab(dTabIndex);

    }

    /**
     * Resets tab A to hidden and lets MSG_A_LAYOUT_UPDATED rebuild it for the given mode. Everything is hidden
     * first, so no view keeps the size or visibility of the previous mode. setup is repeated
     * because the diagram is configured per mode. layoutWindows runs before the message is posted,
     * so the handler reads the fresh heights. The switch icon is hidden here, and layoutWindows
     * shows it again only in full screen.
     */
    private void showATab(boolean isFullScreen) {
        rootView.findViewById(IdRes.atab_layout).setVisibility(View.GONE);
        aDiagramLayout.setVisibility(View.GONE);
        aTitleLayout.setVisibility(View.GONE);
        aListView.setVisibility(View.GONE);
        imageViewSwitch.setVisibility(View.GONE);
        aDiagram.setup(AfterMarketSecuritiesStock.TYPES[0], isFullScreen);
        layoutWindows(isFullScreen);
        Message msg = Message.obtain();
        msg.obj = isListIcon;
        msg.what = MSG_A_LAYOUT_UPDATED;
        messageHandler.sendMessage(msg);
    }

    /**
     * Same sequence as showATab, for tab B and MSG_B_LAYOUT_UPDATED.
     */
    private void showBTab(boolean isFullScreen) {
        rootView.findViewById(IdRes.btab_layout).setVisibility(View.GONE);
        bDiagramLayout.setVisibility(View.GONE);
        bTitleLayout.setVisibility(View.GONE);
        bListView.setVisibility(View.GONE);
        imageViewSwitch.setVisibility(View.GONE);
        bDiagram.setup(AfterMarketSecuritiesStock.TYPES[1], isFullScreen);
        layoutWindows(isFullScreen);
        Message msg = Message.obtain();
        msg.obj = isListIcon;
        msg.what = MSG_B_LAYOUT_UPDATED;
        messageHandler.sendMessage(msg);
    }

    /**
     * Same sequence as showATab, for tab C and MSG_C_LAYOUT_UPDATED.
     */
    private void showCTab(boolean isFullScreen) {
        rootView.findViewById(IdRes.ctab_layout).setVisibility(View.GONE);
        cDiagramLayout.setVisibility(View.GONE);
        cTitleLayout.setVisibility(View.GONE);
        cListView.setVisibility(View.GONE);
        imageViewSwitch.setVisibility(View.GONE);
        cDiagram.setup(AfterMarketSecuritiesStock.TYPES[2], isFullScreen);
        layoutWindows(isFullScreen);
        Message msg = Message.obtain();
        msg.obj = isListIcon;
        msg.what = MSG_C_LAYOUT_UPDATED;
        messageHandler.sendMessage(msg);
    }

    /**
     * Same sequence as showATab, for tab D and MSG_D_LAYOUT_UPDATED.
     */
    private void showDTab(boolean isFullScreen) {
        rootView.findViewById(IdRes.dtab_layout).setVisibility(View.GONE);
        dDiagramLayout.setVisibility(View.GONE);
        dTitleLayout.setVisibility(View.GONE);
        dListView.setVisibility(View.GONE);
        imageViewSwitch.setVisibility(View.GONE);
        dDiagram.setup(AfterMarketSecuritiesStock.TYPES[3], isFullScreen);
        layoutWindows(isFullScreen);
        Message msg = Message.obtain();
        msg.obj = isListIcon;
        msg.what = MSG_D_LAYOUT_UPDATED;
        messageHandler.sendMessage(msg);
    }

    /**
     * Holds the five cells of one tab A row, so getView looks them up only when it inflates a new
     * row.
     */
    private class ViewHolderA {
        TextView date;
        TextView dataA;
        TextView dataB;
        TextView dataC;
        TextView dataD;
    }

    /**
     * Holds the date cell and the two value cells of item_securities_right_layout, the row layout
     * used by tab B.
     */
    private class ViewHolderB {
        TextView date;
        TextView center;
        TextView right;

    }

    /**
     * Holds the date cell and the three value cells of one tab C row.
     */
    private class ViewHolderC {
        TextView date;
        TextView left;
        TextView center;
        TextView right;
    }

    /**
     * Holds the same three cells as ViewHolderB, since tab D inflates the same row layout.
     */
    private class ViewHolderD {
        TextView date;
        TextView center;
        TextView right;
    }

    /**
     * Adapter for the tab A list. It shows at most maxCount rows of stockData, in five columns of
     * equal width: the date and four values.
     */
    private class ATitleAdapter extends BaseAdapter {

        private StockData data;
        private int columnWidth;
        private int rowHeight;
        private final String keyA = "A00";
        private final String keyB = "B00";
        private String keyC = "A00";
        /**
         * Row cap used before setData or setCount runs. initATab calls setData straight away,
         * which replaces it with a periodValues entry.
         */
        private int maxCount = 20;

        private ATitleAdapter() {
            super();
        }

        public void setData(StockData stockData) {
            data = stockData;
            // Storing data also recomputes the cap from the mode and aTabIndex, using the same
            // rule as the handler, so a refresh never keeps a cap from an earlier sub-tab.
            if (isFullScreen) {
                if (aTabIndex == 0) {
                    this.setCount(periodValues[0]);
                } else if (aTabIndex == 1) {
                    this.setCount(periodValues[1]);
                } else if (aTabIndex == 2) {
                    this.setCount(periodValues[2]);
                } else {
                    this.setCount(periodValues[3]);
                }
            } else {
                this.setCount(periodValues[0]);
            }

        }

        public void setColumnSizes(int columnWidth, int rowHeight) {
            this.columnWidth = columnWidth;
            this.rowHeight = rowHeight;
        }

        public void setCount(int count) {
            // The value is stored as given; getCount then limits it to the number of rows actually
            // present.
            maxCount = count;
        }

        @Override
        public int getCount() {
            // Without data there are no rows, so getView and getItem are never asked for a row
            // before data exists. Otherwise the count is the smaller of the cap and the row count:
            // a cap of 60 with 45 rows shows 45, and a cap of 20 with 45 rows shows the first 20.
            if (data == null || data.rows == null) return 0;

            return maxCount < data.rows.size() ? maxCount : data.rows.size();
        }

        @Override
        public Object getItem(int position) {
            // Reads rows by position. ListView asks only for positions below getCount, which keeps
            // the index in range.
            return data.rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderA holder = null;

            // A new row is sized and coloured once here. A recycled row keeps those settings and
            // only gets new text below.
            if (convertView == null) {
                holder = new ViewHolderA();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_securities_a_layout, parent, false);
                convertView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.background));
                convertView.getLayoutParams().height = this.rowHeight;
                holder.date = (TextView) convertView.findViewById(IdRes.date);
                holder.date.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.date.getLayoutParams().width = this.columnWidth;
                holder.date.getLayoutParams().height = this.rowHeight;
                // The date is centred, and the value cells below are right aligned and vertically
                // centred.
                holder.date.setGravity(Gravity.CENTER);
                holder.dataA = (TextView) convertView.findViewById(IdRes.data_a);
                holder.dataA.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.dataA.getLayoutParams().width = this.columnWidth;
                holder.dataA.getLayoutParams().height = this.rowHeight;
                holder.dataA.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.dataB = (TextView) convertView.findViewById(IdRes.data_b);
                holder.dataB.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.dataB.getLayoutParams().width = this.columnWidth;
                holder.dataB.getLayoutParams().height = this.rowHeight;
                holder.dataB.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.dataC = (TextView) convertView.findViewById(IdRes.data_c);
                holder.dataC.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.dataC.getLayoutParams().width = this.columnWidth;
                holder.dataC.getLayoutParams().height = this.rowHeight;
                holder.dataC.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.dataD = (TextView) convertView.findViewById(IdRes.data_d);
                holder.dataD.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.dataD.getLayoutParams().width = this.columnWidth;
                holder.dataD.getLayoutParams().height = this.rowHeight;
                holder.dataD.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderA) convertView.getTag();
            }

            // Every cell is emptied before the row's values are fitted, so each row starts from
            // blank cells.
            holder.date.setText("");
            holder.dataA.setText("");
            holder.dataB.setText("");
            holder.dataC.setText("");
            holder.dataD.setText("");

            if (data.isAlternate) {
                // fitText is given the column width and the text size in pixels, and fills the
                // date and the first to fourth values of the row.
                ViewUtil.fitText(holder.date, ((StockRow) getItem(position)).date, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.dataA, ((StockRow) getItem(position)).firstValue, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.dataB, ((StockRow) getItem(position)).secondValue, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.dataC, ((StockRow) getItem(position)).thirdValue, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.dataD, ((StockRow) getItem(position)).fourthValue, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
            } else {
                ViewUtil.fitText(holder.date, ((StockRow) getItem(position)).date, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.dataA, ((StockRow) getItem(position)).firstValue, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.dataB, ((StockRow) getItem(position)).secondValue, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.dataC, ((StockRow) getItem(position)).thirdValue, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.dataD, ((StockRow) getItem(position)).fourthValue, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
            }

            return convertView;
        }
    }

    /**
     * Adapter for the tab B list: a date column plus two value columns that share the remaining
     * width equally.
     */
    private class BTitleAdapter extends BaseAdapter {

        private StockData data;
        private int columnWidth;
        private int rowHeight;
        private int halfWidth;
        private final String keyA = "A00";
        private final String keyB = "B00";
        private String keyC = "A00";

        private int maxCount = 20;

        private BTitleAdapter() {
            super();
        }

        public void setData(StockData stockData) {
            data = stockData;
            if (isFullScreen) {
                if (bTabIndex == 0) {
                    this.setCount(periodValues[0]);
                } else if (bTabIndex == 1) {
                    this.setCount(periodValues[1]);
                } else if (bTabIndex == 2) {
                    this.setCount(periodValues[2]);
                } else {
                    this.setCount(periodValues[3]);
                }
            } else {
                this.setCount(periodValues[0]);
            }

        }

        public void setColumnSizes(int columnWidth, int rowHeight) {
            this.columnWidth = columnWidth;
            // The two value columns split what the date column leaves. For example, a 720 px
            // screen with a 240 px date column gives (720 - 240) / 2 = 240 px each.
            halfWidth = (int) (ViewUtil.getScreenWidth(activity) - this.columnWidth) / 2;
            this.rowHeight = rowHeight;
        }

        public void setCount(int count) {
            maxCount = count;
        }

        @Override
        public int getCount() {
            // Same rule as ATitleAdapter.getCount: zero without data, otherwise the smaller of the
            // cap and the row count.
            if (data == null || data.rows == null) return 0;

            return maxCount < data.rows.size() ? maxCount : data.rows.size();
        }

        @Override
        public Object getItem(int position) {
            return data.rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderB holder = null;

            if (convertView == null) {
                holder = new ViewHolderB();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_securities_right_layout, parent, false);
                convertView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.background));
                convertView.getLayoutParams().height = this.rowHeight;
                holder.date = (TextView) convertView.findViewById(IdRes.date);
                holder.date.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.date.getLayoutParams().width = this.columnWidth;
                holder.date.getLayoutParams().height = this.rowHeight;
                holder.date.setGravity(Gravity.CENTER);
                holder.center = (TextView) convertView.findViewById(IdRes.center);
                holder.center.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                // Both value cells are halfWidth wide, matching the title cells built in initBTab.
                holder.center.getLayoutParams().width = this.halfWidth;
                holder.center.getLayoutParams().height = this.rowHeight;
                holder.center.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.right = (TextView) convertView.findViewById(IdRes.right);
                holder.right.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.right.getLayoutParams().width = this.halfWidth;
                holder.right.getLayoutParams().height = this.rowHeight;
                holder.right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderB) convertView.getTag();
            }

            holder.date.setText("");
            holder.center.setText("");
            holder.right.setText("");

            if (data.isAlternate) {
                ViewUtil.fitText(holder.date, ((StockRow) getItem(position)).date, bItemWidth, ViewUtil.dpToPx(activity, itemTextSize));
                // Tab B shows the seventh and eighth values of each row, fitted into halfWidth.
                ViewUtil.fitText(holder.center, ((StockRow) getItem(position)).seventhValue, halfWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.right, ((StockRow) getItem(position)).eighthValue, halfWidth, ViewUtil.dpToPx(activity, itemTextSize));
            } else {
                ViewUtil.fitText(holder.date, ((StockRow) getItem(position)).date, bItemWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.center, ((StockRow) getItem(position)).seventhValue, halfWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.right, ((StockRow) getItem(position)).eighthValue, halfWidth, ViewUtil.dpToPx(activity, itemTextSize));
            }

            return convertView;
        }
    }

    /**
     * Adapter for the tab C list: four columns of cItemWidth, the date and three values.
     */
    private class CTitleAdapter extends BaseAdapter {

        private StockData data;
        private int columnWidth;
        private int rowHeight;
        private final String keyA = "A00";
        private final String keyB = "B00";
        private String keyC = "A00";
        private int maxCount = 20;

        private CTitleAdapter() {
            super();
        }

        public void setData(StockData stockData) {
            data = stockData;
            if (isFullScreen) {
            	if (cTabIndex == 0) {
                    this.setCount(periodValues[0]);
                } else if (cTabIndex == 1) {
                    this.setCount(periodValues[1]);
                } else if (cTabIndex == 2) {
                    this.setCount(periodValues[2]);
                } else {
                    this.setCount(periodValues[3]);
                }
            } else {
                this.setCount(periodValues[0]);
            }

        }

        public void setColumnSizes(int columnWidth, int rowHeight) {
            this.columnWidth = columnWidth;
            this.rowHeight = rowHeight;
        }

        public void setCount(int count) {
            maxCount = count;
        }

        @Override
        public int getCount() {
            if (data == null || data.rows == null) return 0;

            // Same rule as ATitleAdapter.getCount: zero without data, otherwise the smaller of the
            // cap and the row count.
            return maxCount < data.rows.size() ? maxCount : data.rows.size();
        }

        @Override
        public Object getItem(int position) {
            return data.rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderC holder = null;

            if (convertView == null) {
                holder = new ViewHolderC();
                // Each row is inflated from item_securities_center_layout, whose date, left,
                // center and right cells are found below.
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_securities_center_layout, parent, false);
                convertView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.background));
                convertView.getLayoutParams().height = this.rowHeight;
                holder.date = (TextView) convertView.findViewById(IdRes.date);
                holder.date.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.date.getLayoutParams().width = this.columnWidth;
                holder.date.getLayoutParams().height = this.rowHeight;
                holder.date.setGravity(Gravity.CENTER);
                holder.left = (TextView) convertView.findViewById(IdRes.left);
                holder.left.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.left.getLayoutParams().width = this.columnWidth;
                holder.left.getLayoutParams().height = this.rowHeight;
                holder.left.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.center = (TextView) convertView.findViewById(IdRes.center);
                holder.center.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.center.getLayoutParams().width = this.columnWidth;
                holder.center.getLayoutParams().height = this.rowHeight;
                holder.center.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.right = (TextView) convertView.findViewById(IdRes.right);
                holder.right.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.right.getLayoutParams().width = this.columnWidth;
                holder.right.getLayoutParams().height = this.rowHeight;
                holder.right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderC) convertView.getTag();
            }

            holder.date.setText("");
            holder.left.setText("");
            holder.center.setText("");
            holder.right.setText("");

            // isAlternate chooses which row fields fill the three value columns: the ninth to
            // eleventh values when set, otherwise the fifth to seventh, with the percent suffix
            // from properties added only after the seventh.
            if (data.isAlternate) {
                ViewUtil.fitText(holder.date, ((StockRow) getItem(position)).date, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.left, ((StockRow) getItem(position)).ninthValue, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.center, ((StockRow) getItem(position)).tenthValue, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.right, ((StockRow) getItem(position)).eleventhValue, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
            } else {
                ViewUtil.fitText(holder.date, ((StockRow) getItem(position)).date, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.left, ((StockRow) getItem(position)).fifthValue, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.center, ((StockRow) getItem(position)).sixthValue, this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.right, ((StockRow) getItem(position)).seventhValue+properties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"), this.columnWidth, ViewUtil.dpToPx(activity, itemTextSize));
            }
            return convertView;
        }
    }

    /**
     * Adapter for the tab D list. It uses the same row layout and half-width split as
     * BTitleAdapter, but with dItemWidth as the date column.
     */
    private class DTitleAdapter extends BaseAdapter {

        private StockData data;
        private int columnWidth;
        private int rowHeight;
        private int halfWidth;
        private final String keyA = "A00";
        private final String keyB = "B00";
        private String keyC = "A00";
        private int maxCount = 20;

        private DTitleAdapter() {
            super();
        }

        public void setData(StockData stockData) {
            data = stockData;
            if (isFullScreen) {
                if (dTabIndex == 0) {
                    this.setCount(periodValues[0]);
                } else if (dTabIndex == 1) {
                    this.setCount(periodValues[1]);
                } else if (dTabIndex == 2) {
                    this.setCount(periodValues[2]);
                } else {
                    this.setCount(periodValues[3]);
                }
            } else {
                this.setCount(periodValues[0]);
            }

        }

        public void setColumnSizes(int columnWidth, int rowHeight) {
            this.columnWidth = columnWidth;
            // Same split as BTitleAdapter: each value column gets half of the screen width left
            // after the date column.
            halfWidth = (int) (ViewUtil.getScreenWidth(activity) - this.columnWidth) / 2;
            this.rowHeight = rowHeight;
        }

        public void setCount(int count) {
            maxCount = count;
        }

        @Override
        public int getCount() {
            if (data == null || data.rows == null) return 0;

            // Same rule as ATitleAdapter.getCount: zero without data, otherwise the smaller of the
            // cap and the row count.
            return maxCount < data.rows.size() ? maxCount : data.rows.size();
        }

        @Override
        public Object getItem(int position) {
            return data.rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderD holder = null;

            if (convertView == null) {
                holder = new ViewHolderD();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_securities_right_layout, parent, false);
                convertView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.background));
                convertView.getLayoutParams().height = this.rowHeight;
                holder.date = (TextView) convertView.findViewById(IdRes.date);
                holder.date.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.date.getLayoutParams().width = this.columnWidth;
                holder.date.getLayoutParams().height = this.rowHeight;
                holder.date.setGravity(Gravity.CENTER);
                holder.center = (TextView) convertView.findViewById(IdRes.center);
                holder.center.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.center.getLayoutParams().width = this.halfWidth;
                holder.center.getLayoutParams().height = this.rowHeight;
                holder.center.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.right = (TextView) convertView.findViewById(IdRes.right);
                holder.right.setTextColor(ThemeColor.getSkinColor(ThemeAttr.textHighlight));
                holder.right.getLayoutParams().width = this.halfWidth;
                holder.right.getLayoutParams().height = this.rowHeight;
                holder.right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderD) convertView.getTag();
            }

            holder.date.setText("");
            holder.center.setText("");
            holder.right.setText("");

            // isAlternate chooses the twelfth and fifth values; otherwise the eighth value with
            // the percent suffix from properties, then the ninth.
            if (data.isAlternate) {
                ViewUtil.fitText(holder.date, ((StockRow) getItem(position)).date, dItemWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.center, ((StockRow) getItem(position)).twelfthValue, halfWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.right, ((StockRow) getItem(position)).fifthValue, halfWidth, ViewUtil.dpToPx(activity, itemTextSize));
            } else {
                ViewUtil.fitText(holder.date, ((StockRow) getItem(position)).date, dItemWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.center,  ((StockRow) getItem(position)).eighthValue+properties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT") , halfWidth, ViewUtil.dpToPx(activity, itemTextSize));
                ViewUtil.fitText(holder.right, ((StockRow) getItem(position)).ninthValue, halfWidth, ViewUtil.dpToPx(activity, itemTextSize));
            }

            return convertView;
        }
    }

    private void requestTelegram(String idCode) {
        // A negative return from publish is turned into a message by AlertHelper.getErrorMessage
        // and shown as a toast. Any other return means the reply will come through
        // telegramCallback.
        int ret = PublishTelegram.getInstance().publish(RequestBuilder.getInstance().buildSecuritiesStockQuery(idCode), telegramCallback);
        if (ret < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, ret));
        }

    }

    /**
     * Computes the window heights that the MSG_A_LAYOUT_UPDATED, MSG_B_LAYOUT_UPDATED, MSG_C_LAYOUT_UPDATED and MSG_D_LAYOUT_UPDATED cases apply. It
     * reads rootView.getHeight(), which is 0 before the first layout pass, so it must run after
     * layout. That is why the first call comes from the global layout listener in onCreateView.
     * Example at density 2 with a 1000 px root view in full screen: margins 48, tab 68, bottom
     * title 60, so lastHeight = 1000 - 48 - 68 - 60 = 824, split into 412 above and 412 below.
     */
    private void layoutWindows(boolean isFullScreen) {
        // 24 dp are taken off the root height before the tab row and the title row.
        int margins = (int) ViewUtil.dpToPx(activity, 24);
        if (isFullScreen) {
            bottomTitleHeight = (int) ViewUtil.dpToPx(activity, bottomTitleHeightDefault);
            // An odd remainder goes to the list: downWindowHeight is lastHeight minus the
            // rounded-down half, so 825 gives 412 above and 413 below.
            lastHeight = (int) ((rootView.getHeight() - margins - ViewUtil.dpToPx(activity, tabHeight)) - bottomTitleHeight);
            upWindowHeight = lastHeight / 2;
            downWindowHeight = lastHeight - upWindowHeight;
            imageViewSwitch.setVisibility(View.VISIBLE);
        } else {
            // Compact mode has no title row, and the chart takes everything left. For example, a
            // 1000 px root at density 2 gives 1000 - 48 - 68 = 884 px to the chart.
            bottomTitleHeight = 0;
            lastHeight = (int) ((rootView.getHeight() - margins - ViewUtil.dpToPx(activity, tabHeight)) - bottomTitleHeight);
            upWindowHeight = lastHeight;
            downWindowHeight = 0;
            imageViewSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Full screen leaves the upper titles empty. Compact mode needs at least two entries in
     * SECURITIES_STOCK_LEFT_TITLE.
     */
    private void updateATitle() {
        if (isFullScreen) {
        	aDiagram.setLeftTitle("", properties.getProperty("AFTERMARKET_NO_TITLE"));
        	aDiagram.setRightTitle("", properties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
        } else {
            String[] aOverTitles = properties.getProperty("SECURITIES_STOCK_LEFT_TITLE").split(",");
            aDiagram.setLeftTitle(aOverTitles[0], aOverTitles[1]);
            aDiagram.setRightTitle(properties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PRICE"), properties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
        }
    }

    /**
     * Tab B shows upper titles only in compact mode: entries 0 and 1 of
     * SECURITIES_STOCK_LEFT_TITLE become the left and right titles, so that list needs at least
     * two entries.
     */
    private void updateBTitle() {
        if (isFullScreen) {
            bDiagram.setLeftTitle("", properties.getProperty("AFTERMARKET_NO_TITLE"));
            bDiagram.setRightTitle("", properties.getProperty("AFTERMARKET_NO_TITLE"));
        } else {
            String[] bOverTitles = properties.getProperty("SECURITIES_STOCK_LEFT_TITLE").split(",");
            bDiagram.setLeftTitle(bOverTitles[0], properties.getProperty("AFTERMARKET_NO_TITLE"));
            bDiagram.setRightTitle(bOverTitles[1], properties.getProperty("AFTERMARKET_NO_TITLE"));
        }
    }

    /**
     * Besides the titles, this switches vertical data display and text colours with the mode, so
     * it must run on every mode change, as MSG_C_LAYOUT_UPDATED does. Compact mode needs two entries in
     * SECURITIES_C_LEFT_TITLE.
     */
    private void updateCTitle() {
        if (isFullScreen) {
        	cDiagram.setShowVerticalData(true);
        	// In full screen the left axis uses a fixed colour value; compact mode uses the
        	// primary line colour there instead.
        	cDiagram.setLeftAxisStyle((int) DisplayUtil.dpToPx(activity, 10), -16736615);
        	cDiagram.setRightAxisStyle((int) DisplayUtil.dpToPx(activity, 10), SkinUtility.getSkinColor(ThemeAttr.primaryLine));
        	cDiagram.setLeftTitle("", properties.getProperty("AFTERMARKET_NO_TITLE"));
        	cDiagram.setRightTitle("", properties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
        } else {
            cDiagram.setShowVerticalData(false);
            cDiagram.setLeftAxisStyle((int) DisplayUtil.dpToPx(activity, 10), SkinUtility.getSkinColor(ThemeAttr.primaryLine));
            cDiagram.setRightAxisStyle((int) DisplayUtil.dpToPx(activity, 10), -7378678);
            // Compact mode needs at least two entries here: entry 0 for the left title and entry 1
            // for the right title.
            String[] cOverTitles = properties.getProperty("SECURITIES_C_LEFT_TITLE").split(",");
            cDiagram.setLeftTitle(cOverTitles[0], properties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
            cDiagram.setRightTitle(cOverTitles[1],"");
        }
    }

    /**
     * Both modes read SECURITIES_D_LEFT_TITLE and need at least two entries there. Full screen
     * leaves out entry 0 from the left title and keeps entry 1; compact mode shows both.
     */
    private void updateDTitle() {
        if (isFullScreen) {
            String[] dOverTitles = properties.getProperty("SECURITIES_D_LEFT_TITLE").split(",");
            dDiagram.setLeftTitle("", dOverTitles[1]);
            dDiagram.setRightTitle(properties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PRICE"), "");
        } else {
            String[] dOverTitles = properties.getProperty("SECURITIES_D_LEFT_TITLE").split(",");
            dDiagram.setLeftTitle(dOverTitles[0], dOverTitles[1]);
            dDiagram.setRightTitle(properties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PRICE"), "");
        }
    }

    /**
     * Android recreates a fragment through its public no-argument constructor. State comes back
     * through the bundle read in onCreate, not through constructor arguments.
     */
    public SecuritiesStockFragment() {
    }


}
