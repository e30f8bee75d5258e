/*
 * Shows a three-section securities screen; each section pairs a chart view with a capped table of
 * rows taken from one shared StockData. The top buttons choose the visible section, and each
 * section has four period buttons whose index picks an entry from a periods array. That entry sets
 * both the chart period and the table's row cap. A query published by requestStock returns through
 * stockUpdateSender, which parses the reply and posts data messages. Every view change goes
 * through the single handler, keyed by MSG_* codes. Section heights come from the measured root
 * height in updateLayoutHeights, and isMedium switches between a chart-only layout and a
 * chart-plus-table layout.
 */
package com.drateto.function;

import config.ConfigManager;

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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.AlertHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockData;
import com.drateto.variable.object.StockRow;
import com.drateto.widget.AfterMarketSecuritiesIndex;
import com.drateto.widget.AfterMarketSecuritiesOffset;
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
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

/**
 * Receives stock selections through onItemSelected and window change and touch events through
 * onNotification. It holds the selected section and period indices as fields, and the handler
 * reads those fields when it processes queued messages.
 */
public class SecuritiesIndexFragment extends BaseFragment implements StockChangeListener {

    // TAB
    private String[] titleNames;
    /**
     * Comma-split values from the loaded properties. Entries 0 to 2 of titleNames label the three
     * top buttons, so that property needs at least three entries or onCreateView throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] titleCodes;
    /**
     * Size in pixels, converted from 14 dp in onCreate and restored as-is from the saved bundle.
     */
    private int topTabTextSize;
    /**
     * Selected top section. The handler treats 0 and 1 explicitly, and any other value shows the
     * third section.
     */
    private int tabIndex;
    // list button switch
    private ImageView iconSwitch;
    /**
     * Sent as msg.obj with every layout-updated message and read there as isSizeChanged. True
     * applies the full chart, title and list heights; false shows only the title and a
     * wrap-content list. onNotification sets it back to true.
     */
    private boolean isListIcon;
    /**
     * Starts from the "STATUS" argument when the fragment is started, then follows the
     * "AFTER_STATUS" value of each WINDOW_CHANGE notification.
     */
    private int status;
    /**
     * Code of the last selected item; an item with a null code stores the empty string instead.
     */
    private String idCode;
    private final boolean isInitialized = false;

    private final String functionName = "SecuritiesIndex";
    /**
     * Starts false in onCreate. onActivityCreated sets it from the "Medium" and "Simple" arguments
     * when uiStyle is 3. Nearly every layout and period choice in the handler branches on it.
     */
    private boolean isMedium;

    // A TAB 物件
    private String[] subTopTitleNames;
    /**
     * subTopTitleNames entries 0 to 3 label the four period buttons in each of the three sections,
     * so that property needs at least four comma-separated entries.
     */
    private String[] subTopTitleCodes;

    /**
     * These sizes are in dp and are converted to pixels each time they are used. For example, 30
     * dp at density 2 gives a 60 px tab bar.
     */
    private final int tabLayoutHeight = 30;
    private final int tabTextSize = 14;
    private final int bottomTextSize = 14;
    /**
     * Converted to pixels, this gives both the table row height (bottomRowHeight) and, in medium
     * mode, the title strip height shared by the second and third sections.
     */
    private final int titleHeight = 30;

    private DratetoButton tabButtonA;
    private DratetoButton tabButtonB;
    private DratetoButton tabButtonC;
    /**
     * Filled in by updateLayoutHeights from the measured root height, then applied to the first
     * section's views in the MSG_A_LAYOUT_UPDATED case.
     */
    private int aDiagramHeight;
    private int aDiagramTotalHeight;
    private int aListHeight;
    /**
     * Space left for the chart and list after the reserved strip, the tab bar and the title strip
     * are subtracted. It is split in half between cDiagramHeight and cListHeight.
     */
    private int diagramHeightB;
    // a diagram view
    private AfterMarketSecuritiesIndex aDiagram;
    /**
     * Most recent parsed reply; null until the first successful response. Both charts, all three
     * adapters and each data message read this same object, and each success replaces it whole.
     */
    private StockData stockData;
    private int tabTextSizeTop;
    private DratetoButton aTabButtonTwenty;
    private DratetoButton aTabButtonSixty;
    private DratetoButton aTabButtonOneTwenty;
    private DratetoButton aTabButtonTwoFourty;
    /**
     * Table adapter for the first section. Its row cap follows aTabIndex in medium mode and
     * periods[0] otherwise.
     */
    private ALeftAdapter aAdapter;
    private ListView aListView;
    private LinearLayout aTitleLayout;
    private RelativeLayout aDiagramLayout;
    private String[] aBottomTitles;
    /**
     * One fifth of the screen width, for example 216 px on a 1080 px screen. It is kept across
     * recreation through the saved bundle.
     */
    private int aItemWidth;
    /**
     * Three lines of 14 dp text plus 10 dp of spacing. At density 2 that is 28 * 3 + 20 = 104 px.
     * updateLayoutHeights subtracts it before splitting the first section's space.
     */
    private int aTitleHeight;

    // c diagram view table view
    private AfterMarketSecuritiesOffset cDiagram;
    private DratetoButton cTabButtonTwenty;
    private DratetoButton cTabButtonSixty;
    private DratetoButton cTabButtonOneTwenty;
    private DratetoButton cTabButtonTwoFourty;
    private ACenterAdapter cAdapter;
    private ListView cListView;
    private LinearLayout cTitleLayout;
    private String[] cBottomTitles;
    /**
     * One quarter of the screen width, for example 270 px on a 1080 px screen. It sizes each title
     * cell and each table cell of the second section.
     */
    private int cItemWidth;
    /**
     * Row height for both the second and third tables, set by setItemSize when those adapters are
     * built.
     */
    private int bottomRowHeight;
    private RelativeLayout cDiagramLayout;
    /**
     * 30 dp in medium mode and 0 otherwise. The second and the third sections both use this value
     * for their title strip.
     */
    private int cTitleHeight;
    /**
     * cDiagramHeight and cListHeight are the two halves of diagramHeightB, and the
     * MSG_D_LAYOUT_UPDATED case applies them to the third section as well.
     */
    private int cDiagramHeight;
    private int cListHeight;

    // d diagram view table view
    private AfterMarketSecuritiesProportion dDiagram;
    private DratetoButton dTabButtonTwenty;
    private DratetoButton dTabButtonSixty;
    private DratetoButton dTabButtonOneTwenty;
    private DratetoButton dTabButtonTwoFourty;
    private DRightAdapter dAdapter;
    private ListView dListView;
    private LinearLayout dTitleLayout;
    private String[] dBottomTitles;
    /**
     * One third of the screen width, for example 360 px on 1080 px. The two right-hand columns of
     * the third section then each get (1080 - 360) / 2 = 360 px.
     */
    private int dItemWidth;
    private RelativeLayout dDiagramLayout;

    public final int PERIOD_INDEX_0 = 0;
    public final int PERIOD_INDEX_1 = 1;
    public final int PERIOD_INDEX_2 = 2;
    public final int PERIOD_INDEX_3 = 3;
    /**
     * Indexed directly by the 0 to 3 period indices, so it must hold at least four entries. Each
     * chosen entry is both a chart period and the maximum row count of a table.
     */
    public final int[] periods = AfterMarketSecuritiesIndex.PERIODS;
    public final int diagramMinHeight = 34;

    public final int aTitleTextSize = 14;
    public final int cTitleTextSize = 14;
    public final int dTitleTextSize = 40;
    public final int dTitleHeight = 30;

    /**
     * Selected period buttons, 0 to 3, for the three sections. Each is saved to preferences by its
     * setter and restored in onCreate.
     */
    private int aTabIndex;
    private int cTabIndex;
    private int dTabIndex;

    private View rootView;

    /**
     * Codes dispatched by the handler's switch. Each code must be distinct, because two equal
     * codes would send one message to the wrong case.
     */
    private final int MSG_TAB_CHANGED = 0;

    private final int MSG_TOUCH = 1;

    private final int MSG_A_TAB_CHANGED = 2;
    private final int MSG_A_DATA_UPDATED = 3;
    private final int MSG_A_LAYOUT_UPDATED = 4;

    private final int MSG_C_TAB_CHANGED = 8;
    private final int MSG_C_DATA_UPDATED = 9;
    private final int MSG_C_LAYOUT_UPDATED = 10;

    private final int MSG_D_TAB_CHANGED = 11;
    private final int MSG_D_DATA_UPDATED = 12;
    private final int MSG_D_LAYOUT_UPDATED = 13;

    /**
     * Created only when isStarted is true. It is shared by the root view and all three lists, so a
     * double tap on any of them reaches DoubleTapListener.
     */
    private GestureDetector gestureDetector;

    /**
     * This constructor binds the handler to the looper of the thread that creates the fragment.
     * Clicks, notifications and network replies all post messages here, so the views are changed
     * in one place and in arrival order.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            // Known codes return true at the end. Unknown codes return false so that the Handler's
            // own handleMessage can still receive them.
            switch (msg.what){
            	case MSG_TOUCH: {
                    // Acts only when the "PAGE " argument differs from
                    // AlertHelper.getFrameHeight(arguments). The touch bundle must then carry a
                    // "TOUCH " string: "TOUCH_DOWN " hides the whole root view, and any other
                    // value shows it again.
                    if(arguments.getInt("PAGE ") != AlertHelper.getFrameHeight(arguments)){
                        if(msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")){
                            rootView.setVisibility(View.GONE);
                        }else{
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }

                case MSG_TAB_CHANGED: {
                		// The selected top button gets the pressed background and highlight text
                		// colour, and the other two are reset. Only the matching main layout is
                		// made visible.
                		if (tabIndex == 0) {
                            tabButtonA.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                            tabButtonA.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                            tabButtonB.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                            tabButtonB.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                            tabButtonC.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                            tabButtonC.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                            rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.VISIBLE);
                            rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.GONE);
                            rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.GONE);
                        } else if (tabIndex == 1) {
                            tabButtonA.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                            tabButtonA.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                            tabButtonB.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                            tabButtonB.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                            tabButtonC.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                            tabButtonC.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                            rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.GONE);
                            rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.VISIBLE);
                            rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.GONE);
                        } else {
                            tabButtonA.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                            tabButtonA.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                            tabButtonB.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                            tabButtonB.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                            tabButtonC.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                            tabButtonC.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                            rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.GONE);
                            rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.GONE);
                            rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.VISIBLE);
                        }
                	break;
                }
                case MSG_A_LAYOUT_UPDATED: {
                	// Titles are refreshed first because isMedium can change after the views are
                	// built. msg.obj defaults to true when absent, so a layout message without a
                	// flag takes the full-size path.
                	updateATitles();
                    boolean isSizeChanged = true;
                    if (msg.obj != null) {
                        isSizeChanged = (Boolean) msg.obj;
                    }
                    if (isMedium) {
                        // Full layout: the tab bar, chart, title and list get the heights computed
                        // by updateLayoutHeights. Views hidden by hideATabLayout become visible
                        // only after their new height has been set.
                        if (isSizeChanged) {
                            aDiagram.setPeriod(periods[aTabIndex]);
                            aAdapter.setItemCount(periods[aTabIndex]);
                            aAdapter.notifyDataSetChanged();
                            rootView.findViewById(IdRes.atab_layout).getLayoutParams().height = (int) (ViewUtil.convertDpToPixel(activity, tabLayoutHeight));
                            rootView.findViewById(IdRes.atab_layout).requestLayout();
                            rootView.findViewById(IdRes.atab_layout).postInvalidate();
                            aDiagramLayout.getLayoutParams().height = aDiagramHeight;
                            aDiagramLayout.requestLayout();
                            aDiagramLayout.postInvalidate();
                            aTitleLayout.getLayoutParams().height = aTitleHeight;
                            aTitleLayout.requestLayout();
                            aTitleLayout.postInvalidate();
                            aListView.getLayoutParams().height = aListHeight;
                            aListView.requestLayout();
                            aListView.postInvalidate();

                            rootView.findViewById(IdRes.atab_layout).setVisibility(View.VISIBLE);
                            aDiagramLayout.setVisibility(View.VISIBLE);
                            aTitleLayout.setVisibility(View.VISIBLE);
                            aListView.setVisibility(View.VISIBLE);
                        } else {
                            // List-only mode: the chart and tab bar stay hidden from
                            // hideATabLayout. The list wraps its content with a cap of periods[3]
                            // rows.
                            aAdapter.setItemCount(periods[3]);
                            aAdapter.notifyDataSetChanged();
                            aTitleLayout.getLayoutParams().height = aTitleHeight;
                            aTitleLayout.requestLayout();
                            aTitleLayout.postInvalidate();
                            aListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            aListView.requestLayout();
                            aListView.postInvalidate();

                            aTitleLayout.setVisibility(View.VISIBLE);
                            aListView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Outside medium mode only the chart is shown, fixed to periods[0]. The
                        // tab bar, title and list stay hidden from hideATabLayout.
                        aDiagram.setPeriod(periods[0]);
                        aDiagram.requestLayout();
                        aDiagram.postInvalidate();
                        aDiagramLayout.setVisibility(View.VISIBLE);
                    }
                	break;
                }
                case MSG_A_TAB_CHANGED: {
                	// Same highlighting scheme as the top buttons. Any index other than 0, 1 or 2
                	// highlights the fourth button.
                	if (aTabIndex == 0) {
                        aTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        aTabButtonTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                        aTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButtonSixty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        aTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButtonOneTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        aTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButtonTwoFourty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                    } else if (aTabIndex == 1) {
                        aTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButtonTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        aTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        aTabButtonSixty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                        aTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButtonOneTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        aTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButtonTwoFourty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                    } else if (aTabIndex == 2) {
                        aTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButtonTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        aTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButtonSixty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        aTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        aTabButtonOneTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                        aTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButtonTwoFourty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                    } else {
                        aTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButtonTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        aTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButtonSixty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        aTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        aTabButtonOneTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        aTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        aTabButtonTwoFourty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                    }

                    // In medium mode the row cap and chart period both follow the selected period
                    // button. Otherwise both stay at periods[0], whichever button is chosen.
                    if (isMedium) {
                        if (aTabIndex == 0) {
                            aAdapter.setItemCount(periods[0]);
                            aDiagram.setPeriod(periods[0]);
                        } else if (aTabIndex == 1) {
                            aAdapter.setItemCount(periods[1]);
                            aDiagram.setPeriod(periods[1]);
                        } else if (aTabIndex == 2) {
                            aAdapter.setItemCount(periods[2]);
                            aDiagram.setPeriod(periods[2]);
                        } else {
                            aAdapter.setItemCount(periods[3]);
                            aDiagram.setPeriod(periods[3]);
                        }
                    } else {
                        aAdapter.setItemCount(periods[0]);
                        aDiagram.setPeriod(periods[0]);
                    }

                    // setStockData recomputes the row cap from aTabIndex and isMedium. It
                    // therefore also replaces a periods[3] cap set earlier by the list-only layout
                    // branch.
                    aAdapter.setStockData(stockData);
                    aAdapter.notifyDataSetChanged();
                	break;
                }

                // Reached after each successful reply. The chart receives the new data together
                // with the period of the current button, or periods[0] outside medium mode.
                case MSG_A_DATA_UPDATED: {
                	if (isMedium) {
                        aDiagram.setData(stockData, periods[aTabIndex]);
                    } else {
                        aDiagram.setData(stockData, periods[0]);
                    }

                    aAdapter.setStockData(stockData);
                    aAdapter.notifyDataSetChanged();
                	break;
                }

                case MSG_C_TAB_CHANGED: {
                	// Second section: same highlighting, row-cap and period scheme as the first
                	// section, applied to its own buttons, adapter and chart.
                	if (cTabIndex == 0) {
                        cTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        cTabButtonTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                        cTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButtonSixty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        cTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButtonOneTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        cTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButtonTwoFourty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                    } else if (cTabIndex == 1) {
                        cTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButtonTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        cTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        cTabButtonSixty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                        cTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButtonOneTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        cTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButtonTwoFourty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                    } else if (cTabIndex == 2) {
                        cTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButtonTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        cTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButtonSixty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        cTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        cTabButtonOneTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                        cTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButtonTwoFourty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                    } else {
                        cTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButtonTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        cTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButtonSixty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        cTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        cTabButtonOneTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        cTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        cTabButtonTwoFourty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                    }

                    if (isMedium) {
                        if (cTabIndex == 0) {
                            cAdapter.setItemCount(periods[0]);
                            cDiagram.setPeriod(periods[0]);
                        } else if (cTabIndex == 1) {
                            cAdapter.setItemCount(periods[1]);
                            cDiagram.setPeriod(periods[1]);
                        } else if (cTabIndex == 2) {
                            cAdapter.setItemCount(periods[2]);
                            cDiagram.setPeriod(periods[2]);
                        } else {
                            cAdapter.setItemCount(periods[3]);
                            cDiagram.setPeriod(periods[3]);
                        }
                    } else {
                        cAdapter.setItemCount(periods[0]);
                        cDiagram.setPeriod(periods[0]);
                    }

                    cAdapter.setStockData(stockData);
                    cAdapter.notifyDataSetChanged();
                	break;
                }

                // Refreshes the second section's chart and table from the shared stockData for the
                // current period.
                case MSG_C_DATA_UPDATED: {
                	if (isMedium) {
                        cDiagram.setData(stockData, periods[cTabIndex]);
                    } else {
                        cDiagram.setData(stockData, periods[0]);
                    }

                    cAdapter.setStockData(stockData);
                    cAdapter.notifyDataSetChanged();
                	break;
                }

                case MSG_C_LAYOUT_UPDATED: {
                	// Mirrors the first section's layout case. The second section's title strip
                	// height is cTitleHeight, which is 0 outside medium mode.
                	updateCTitles();
                    boolean isSizeChanged = true;
                    if (msg.obj != null) {
                        isSizeChanged = (Boolean) msg.obj;
                    }
                    if (isMedium) {
                        if (isSizeChanged) {
                            cDiagram.setPeriod(periods[cTabIndex]);
                            cAdapter.setItemCount(periods[cTabIndex]);
                            cAdapter.notifyDataSetChanged();
                            rootView.findViewById(IdRes.ctab_layout).getLayoutParams().height = (int) (ViewUtil.convertDpToPixel(activity, tabLayoutHeight));
                            rootView.findViewById(IdRes.ctab_layout).requestLayout();
                            rootView.findViewById(IdRes.ctab_layout).postInvalidate();
                            cDiagramLayout.getLayoutParams().height = cDiagramHeight;
                            cDiagramLayout.requestLayout();
                            cDiagramLayout.postInvalidate();
                            cTitleLayout.getLayoutParams().height = cTitleHeight;
                            cTitleLayout.requestLayout();
                            cTitleLayout.postInvalidate();
                            cListView.getLayoutParams().height = cListHeight;
                            cListView.requestLayout();
                            cListView.postInvalidate();

                            rootView.findViewById(IdRes.ctab_layout).setVisibility(View.VISIBLE);
                            cDiagramLayout.setVisibility(View.VISIBLE);
                            cTitleLayout.setVisibility(View.VISIBLE);
                            cListView.setVisibility(View.VISIBLE);
                        } else {
                            cAdapter.setItemCount(periods[3]);
                            cAdapter.notifyDataSetChanged();
                            cTitleLayout.getLayoutParams().height = cTitleHeight;
                            cTitleLayout.requestLayout();
                            cTitleLayout.postInvalidate();
                            cListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            cListView.requestLayout();
                            cListView.postInvalidate();

                            cTitleLayout.setVisibility(View.VISIBLE);
                            cListView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        cDiagram.setPeriod(periods[0]);
                        cDiagram.requestLayout();
                        cDiagram.postInvalidate();
                        cDiagramLayout.setVisibility(View.VISIBLE);
                    }
                	break;
                }
                case MSG_D_TAB_CHANGED: {
                	// Third section: same highlighting and period scheme, driven by dTabIndex.
                	if (dTabIndex == 0) {
                        dTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        dTabButtonTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                        dTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButtonSixty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        dTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButtonOneTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        dTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButtonTwoFourty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                    } else if (dTabIndex == 1) {
                        dTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButtonTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        dTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        dTabButtonSixty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                        dTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButtonOneTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        dTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButtonTwoFourty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                    } else if (dTabIndex == 2) {
                        dTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButtonTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        dTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButtonSixty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        dTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        dTabButtonOneTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                        dTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButtonTwoFourty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                    } else {
                        dTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButtonTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        dTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButtonSixty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        dTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                        dTabButtonOneTwenty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.normalText));
                        dTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                        dTabButtonTwoFourty.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                    }

                    if (isMedium) {
                        if (dTabIndex == 0) {
                            dAdapter.setItemCount(periods[0]);
                            dDiagram.setPeriod(periods[0]);
                        } else if (dTabIndex == 1) {
                            dAdapter.setItemCount(periods[1]);
                            dDiagram.setPeriod(periods[1]);
                        } else if (dTabIndex == 2) {
                            dAdapter.setItemCount(periods[2]);
                            dDiagram.setPeriod(periods[2]);
                        } else {
                            dAdapter.setItemCount(periods[3]);
                            dDiagram.setPeriod(periods[3]);
                        }
                    } else {
                        dAdapter.setItemCount(periods[0]);
                        dDiagram.setPeriod(periods[0]);
                    }


                    dAdapter.setStockData(stockData);
                    dAdapter.notifyDataSetChanged();
                	break;
                }

                // Refreshes the third section's chart and table from the shared stockData.
                case MSG_D_DATA_UPDATED: {
                	if (isMedium) {
                        dDiagram.setData(stockData, periods[dTabIndex]);
                    } else {
                        dDiagram.setData(stockData, periods[0]);
                    }

                    dAdapter.setStockData(stockData);
                    dAdapter.notifyDataSetChanged();
                	break;
                }

                case MSG_D_LAYOUT_UPDATED: {
                	// The third section has no height fields of its own. Its chart, title and list
                	// take the second section's cDiagramHeight, cTitleHeight and cListHeight.
                	updateDTitles();
                    boolean isSizeChanged = true;
                    if (msg.obj != null) {
                        isSizeChanged = (Boolean) msg.obj;
                    }
                    if (isMedium) {
                        if (isSizeChanged) {
                            dDiagram.setPeriod(periods[dTabIndex]);
                            dAdapter.setItemCount(periods[dTabIndex]);
                            dAdapter.notifyDataSetChanged();
                            rootView.findViewById(IdRes.dtab_layout).getLayoutParams().height = (int) (ViewUtil.convertDpToPixel(activity, tabLayoutHeight));
                            rootView.findViewById(IdRes.dtab_layout).requestLayout();
                            rootView.findViewById(IdRes.dtab_layout).postInvalidate();
                            dDiagramLayout.getLayoutParams().height = cDiagramHeight;
                            dDiagramLayout.requestLayout();
                            dDiagramLayout.postInvalidate();
                            dTitleLayout.getLayoutParams().height = cTitleHeight;
                            dTitleLayout.requestLayout();
                            dTitleLayout.postInvalidate();
                            dListView.getLayoutParams().height = cListHeight;
                            dListView.requestLayout();
                            dListView.postInvalidate();

                            rootView.findViewById(IdRes.dtab_layout).setVisibility(View.VISIBLE);
                            dDiagramLayout.setVisibility(View.VISIBLE);
                            dTitleLayout.setVisibility(View.VISIBLE);
                            dListView.setVisibility(View.VISIBLE);
                        } else {
                            dAdapter.setItemCount(periods[3]);
                            dAdapter.notifyDataSetChanged();
                            dTitleLayout.getLayoutParams().height = cTitleHeight;
                            dTitleLayout.requestLayout();
                            dTitleLayout.postInvalidate();
                            dListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            dListView.requestLayout();
                            dListView.postInvalidate();

                            dTitleLayout.setVisibility(View.VISIBLE);
                            dListView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        dDiagram.setPeriod(periods[0]);
                        dDiagram.requestLayout();
                        dDiagram.postInvalidate();
                        dDiagramLayout.setVisibility(View.VISIBLE);
                    }
                	break;
                }
                // Codes not listed above, such as unused numbers between the section groups, fall
                // through here.
                default:
                    return false;
            }
            return true;
        }
    });

    @Override
    public void loadDefaultStock() {
        requestStock("A00");
    }

    @Override
    public void onItemSelected(STKItem STKItem) {
        String id = STKItem.code;
        if (id != null) {
            idCode = id;
        } else {
            idCode = "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        properties = LanguageManager.getMessageProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        if (savedInstanceState == null) {
            // Each saved tab index defaults to 0 when the preference store has no entry for it.
            PreferenceStore preferenceStore = new PreferenceStore(activity);
            preferenceStore.load();
            // A missing property makes getProperty return null, and the split then throws
            // NullPointerException. Every key read here must therefore be present in the
            // properties file.
            titleNames = properties.getProperty("SECURITIES_INDEX_TITLE_NAMES").split(",");
            titleCodes = properties.getProperty("SECURITIES_INDEX_TITLE_CODES").split(",");

            topTabTextSize = (int) ViewUtil.convertDpToPixel(activity, 14);
            // Restore the state of current tab display
            tabIndex = preferenceStore.getInt(PrefKeys.TAB_INDEX, 0);
            isListIcon = true;
            idCode = "";

            // Reset here and possibly changed in onActivityCreated. The views built in
            // onCreateView first see this false value.
            isMedium = false;
            subTopTitleNames = properties.getProperty("SECURITIES_SUB_TOP_TITLE_NAMES").split(",");
            subTopTitleCodes = properties.getProperty("SECURITIES_SUB_TOP_TITLE_CODES").split(",");
            tabTextSizeTop = (int) ViewUtil.convertDpToPixel(activity, tabTextSize);
            bottomRowHeight = (int) ViewUtil.convertDpToPixel(activity, titleHeight);
            // init a diagram
            aTabIndex = preferenceStore.getInt(PrefKeys.A_TAB_INDEX, 0);
            aBottomTitles = properties.getProperty("SECURITIES_INDEX_A_SUB_BOTTOM_TITLE_NAMES").split(",");
            // Width arithmetic uses float division, and the result is then truncated. For example,
            // 1080 / 5f = 216.0, which becomes 216.
            aItemWidth = (int) (ViewUtil.getScreenWidth(activity) / 5f);
            // Each dp value is truncated to an integer before the sum is taken. At density 2.5
            // this gives 35 * 3 + 25 = 130 px.
            aTitleHeight = (int) ViewUtil.convertDpToPixel(activity, bottomTextSize) * 3 + (int) ViewUtil.convertDpToPixel(activity, 10);

            // init c diagram
            cTabIndex = preferenceStore.getInt(PrefKeys.C_TAB_INDEX, 0);
            cBottomTitles = properties.getProperty("SECURITIES_INDEX_B_SUB_BOTTOM_TITLE_NAMES").split(",");
            cItemWidth = (int) (ViewUtil.getScreenWidth(activity) / 4f);
            //d diagram
            dTabIndex = preferenceStore.getInt(PrefKeys.D_TAB_INDEX, 0);
            dBottomTitles = properties.getProperty("SECURITIES_INDEX_C_SUB_BOTTOM_TITLE_NAMES").split(",");
            dItemWidth = (int) (ViewUtil.getScreenWidth(activity) / 3f);

        } else {
            // Restore the state of current tab display
            titleNames = savedInstanceState.getStringArray("titlteNames");
            titleCodes = savedInstanceState.getStringArray("titleCodes");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            tabIndex = savedInstanceState.getInt("tabIndex");
            isListIcon = savedInstanceState.getBoolean("isListIcon");
            idCode = savedInstanceState.getString("idCode");

            // values that are not saved in the bundle are rebuilt
            subTopTitleNames = properties.getProperty("SECURITIES_SUB_TOP_TITLE_NAMES").split(",");
            subTopTitleCodes = properties.getProperty("SECURITIES_SUB_TOP_TITLE_CODES").split(",");
            tabTextSizeTop = (int) ViewUtil.convertDpToPixel(activity, tabTextSize);
            bottomRowHeight = (int) ViewUtil.convertDpToPixel(activity, titleHeight);

            // Restores the first section's period index, cell width, title labels and title
            // height.
            aTabIndex = savedInstanceState.getInt("atabIndex");
            aItemWidth = savedInstanceState.getInt("aitemWidth");
            aBottomTitles = savedInstanceState.getStringArray("abottomTitle");
            aTitleHeight = savedInstanceState.getInt("abottomTitleHeight");

            // Restores the second and third sections' indices, widths and labels. The third
            // section's layout values are recomputed later from the measured height.
            cTabIndex = savedInstanceState.getInt("ctabIndex");
            cItemWidth = savedInstanceState.getInt("citemWidth");
            cBottomTitles = savedInstanceState.getStringArray("cbottomTitle");

            dTabIndex = savedInstanceState.getInt("dtabIndex");
            dItemWidth = savedInstanceState.getInt("ditemWidth");
            dBottomTitles = savedInstanceState.getStringArray("dbottomTitle");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(LayoutIds.fragment_securities_index_layout, container, false);
        rootView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.TAB_BACKGROUND));

        // tab
        rootView.findViewById(IdRes.tab_layout).getLayoutParams().height = (int) (ViewUtil.convertDpToPixel(activity, tabLayoutHeight));
        rootView.findViewById(IdRes.tab_layout).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.TAB_BACKGROUND));
        tabButtonA = rootView.findViewById(IdRes.tab_a);
        // The XML id is replaced by the tab index so that onClick can compare v.getId() with
        // tabIndex. After this, findViewById with the original id no longer finds the button.
        tabButtonA.setId(0);
        tabButtonA.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        // The label is fitted into a third of the screen width at topTabTextSize.
        ViewUtil.setFitTextWithColor(tabButtonA, titleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 3f), topTabTextSize, ThemeColor.getSkinColor(ThemeAttr.normalText));
        tabButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the button of the already selected section does nothing.
                if(tabIndex != v.getId()){
                    setTabIndex(0);
                }
            }
        });
        tabButtonB = rootView.findViewById(IdRes.tab_b);
        tabButtonB.setId(1);
        tabButtonB.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(tabButtonB, titleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 3f), topTabTextSize, ThemeColor.getSkinColor(ThemeAttr.normalText));
        tabButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tabIndex != v.getId()){
                    setTabIndex(1);
                }
            }
        });
        tabButtonC = rootView.findViewById(IdRes.tab_c);
        tabButtonC.setId(2);
        tabButtonC.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(tabButtonC, titleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 3f), topTabTextSize, ThemeColor.getSkinColor(ThemeAttr.normalText));
        tabButtonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tabIndex != v.getId()){
                    setTabIndex(2);
                }
            }
        });

        iconSwitch = rootView.findViewById(IdRes.icon_diagram_list_switch);
        // At this point isMedium still holds its onCreate value. updateLayoutHeights later sets
        // the icon's final visibility.
        if(isMedium){
        	iconSwitch.setVisibility(View.VISIBLE);
        }else{
        	iconSwitch.setVisibility(View.GONE);
        }
        // Fixed 30 dp square, for example 60 x 60 px at density 2.
        iconSwitch.getLayoutParams().width = (int) ViewUtil.convertDpToPixel(activity, 30);
        iconSwitch.getLayoutParams().height = (int) ViewUtil.convertDpToPixel(activity, 30);
        if (isListIcon) {
            iconSwitch.setImageResource(DrawableIds.icon_list);
        } else {
            iconSwitch.setImageResource(DrawableIds.icon_diagram);
        }
        iconSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Flips between the list and chart icon, then rebuilds all three sections. Each
            	// hide call posts a layout message carrying the new isListIcon.
            	isListIcon = !isListIcon;
                activity.runOnUiThread(new Runnable(){
                	public void run(){
                		if (isListIcon) {
                            iconSwitch.setImageResource(DrawableIds.icon_list);
                        } else {
                            iconSwitch.setImageResource(DrawableIds.icon_diagram);
                        }
                		hideATabLayout(isMedium);
                		hideCTabLayout(isMedium);
                		hideDTabLayout(isMedium);
                	}
                });

            }
        });

        // Posts MSG_TAB_CHANGED without handling it now. The message runs after onCreateView
        // returns, by which time every section layout exists.
        setTabIndexAndRefresh(tabIndex, false);

        // Each init call ends by posting its own period-changed message, so the selected period
        // buttons are highlighted once the queue runs.
        initATab(inflater, container);
        initCTab(inflater, container);
        initDTab(inflater, container);
        // lay out the sections again once the root view has its height
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                hideATabLayout(isMedium);
                hideCTabLayout(isMedium);
                hideDTabLayout(isMedium);
            }
        });
        // Observers and touch handling are attached only for a started fragment. onDestroyView
        // removes the observers under the same condition.
        if(isStarted){
        	status = arguments.getInt("STATUS", 0);
        	ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

            gestureDetector = new GestureDetector(activity, new DoubleTapListener());
            // Returning true from onTouch skips the view's own onTouchEvent for that event. What
            // the root view and the lists still receive therefore depends on the detector's
            // result.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            aListView.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){

                    return gestureDetector.onTouchEvent(event);
                }
            });

            cListView.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){

                    return gestureDetector.onTouchEvent(event);
                }
            });


            dListView.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){

                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
          if(isStarted && (AppConfig.uiStyle == 3) ){
               	 if(arguments.getBoolean("Medium") ){
               		 // When neither flag is present, isMedium keeps its previous value. The hide
               		 // calls in the global layout listener reapply the chart type with whatever
               		 // value is current when they run.
               		 isMedium = true;
               		 Intent intent = new Intent();
               		 intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
               		 getParentFragment().onActivityResult(1, 0, intent);
               	 }else if(arguments.getBoolean("Simple") ){
               		 isMedium = false;
               		 Intent intent = new Intent();
              		 intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
               		 getParentFragment().onActivityResult(111, arguments.getInt("Area") , intent);
               	 }
          }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageNavigator.clear();
        handler.removeCallbacksAndMessages(null);
        if(isStarted){
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the state of current tab display
        outState.putStringArray("titlteNames", titleNames);
        outState.putStringArray("titleCodes", titleCodes);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putInt("tabIndex", tabIndex);
        outState.putBoolean("isListIcon", isListIcon);
        outState.putString("idCode", idCode);

        outState.putInt("atabIndex", aTabIndex);
        outState.putInt("aitemWidth", aItemWidth);
        outState.putStringArray("abottomTitle", aBottomTitles);
        outState.putInt("abottomTitleHeight", aTitleHeight);

        outState.putInt("ctabIndex", cTabIndex);
        outState.putInt("citemWidth", cItemWidth);
        outState.putStringArray("cbottomTitle", cBottomTitles);

        outState.putInt("dtabIndex", dTabIndex);
        outState.putInt("ditemWidth", dItemWidth);
        outState.putStringArray("dbottomTitle", dBottomTitles);
    }

    @Override
    protected void onPacketReceived(TelegramEvent event) {
    }

    @Override
    public void onNotification(EnumSet.ObserverType type, Bundle bundle, Bundle otherBundle){
        isListIcon = true;
        hideATabLayout(isMedium);
        hideCTabLayout(isMedium);
        hideDTabLayout(isMedium);
        if(type == EnumSet.ObserverType.WINDOW_CHANGE){
            status = bundle.getInt("AFTER_STATUS");
        }else if(type == EnumSet.ObserverType.WINDOW_TOUCH){
            // The touch data goes through the handler instead of being applied here, so the
            // visibility change runs on the handler's thread.
            android.os.Message message = new Message();
            message.what = MSG_TOUCH;
            message.setData(otherBundle);
            handler.sendMessage(message);
        }
    }
    /*-----------------------------------------------------------------------
     *				          Private methods
     *-----------------------------------------------------------------------*/
    private void initATab(LayoutInflater inflater, ViewGroup container) {
        // tab
    	rootView.findViewById(IdRes.a_main_layoyt).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.CONTENT_BACKGROUND));
        rootView.findViewById(IdRes.atab_layout).getLayoutParams().height = (int) (ViewUtil.convertDpToPixel(activity, tabLayoutHeight));
        rootView.findViewById(IdRes.atab_layout).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.TAB_BACKGROUND));
        aTabButtonTwenty = rootView.findViewById(IdRes.atab_twenty);
        // Ids 0 to 3 match the period index that onClick compares with aTabIndex.
        aTabButtonTwenty.setId(0);
        aTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        // Period labels here are fitted to a third of the screen width. The second and third
        // sections use a quarter.
        ViewUtil.setFitTextWithColor(aTabButtonTwenty, subTopTitleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 3f), tabTextSizeTop, ThemeColor.getSkinColor(ThemeAttr.normalText));
        aTabButtonTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aTabIndex != v.getId()) {
                    setATab(0);
                }
            }
        });
        aTabButtonSixty = rootView.findViewById(IdRes.atab_sixty);
        aTabButtonSixty.setId(1);
        aTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(aTabButtonSixty, subTopTitleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 3f), tabTextSizeTop, ThemeColor.getSkinColor(ThemeAttr.normalText));
        aTabButtonSixty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aTabIndex != v.getId()) {
                    setATab(1);
                }

            }
        });
        aTabButtonOneTwenty = rootView.findViewById(IdRes.atab_one_twenty);
        aTabButtonOneTwenty.setId(2);
        aTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(aTabButtonOneTwenty, subTopTitleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 3f), tabTextSizeTop, ThemeColor.getSkinColor(ThemeAttr.normalText));
        aTabButtonOneTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aTabIndex != v.getId()) {
                    setATab(2);
                }
            }
        });
        aTabButtonTwoFourty = rootView.findViewById(IdRes.atab_two_fourty);
        aTabButtonTwoFourty.setId(3);
        aTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(aTabButtonTwoFourty, subTopTitleNames[3], (int) (ViewUtil.getScreenWidth(activity) / 3f), tabTextSizeTop, ThemeColor.getSkinColor(ThemeAttr.normalText));
        aTabButtonTwoFourty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aTabIndex != v.getId()) {
                    setATab(3);
                }
            }
        });
        aDiagramLayout = rootView.findViewById(IdRes.adiagram_layout);
        aDiagramLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.CONTENT_BACKGROUND));
        aDiagram = rootView.findViewById(IdRes.adiagram);
        // The chart type here uses the current isMedium; hideATabLayout sets it again later.
        aDiagram.setDiagramType(AfterMarketSecuritiesIndex.DIAGRAM_TYPES[0], isMedium);
        aDiagram.setLeftAxisStyle((int) ViewUtil.convertDpToPixel(activity, 10), ThemeColor.getSkinColor(ThemeAttr.LINE_PRIMARY));
        aDiagram.setRightAxisStyle((int) ViewUtil.convertDpToPixel(activity, 10), ThemeColor.getSkinColor(ThemeAttr.LINE_SECONDARY));
        updateATitles();
        aDiagram.setOtherTwoLineColor(ThemeColor.getSkinColor(ThemeAttr.LINE_PRIMARY));
        aDiagram.setOtherThreeLineColor(ThemeColor.getSkinColor(ThemeAttr.LINE_SECONDARY));

        // A null data set with the selected period. The real data arrives through
        // MSG_A_DATA_UPDATED.
        if (isMedium) {
            aDiagram.setData(null, AfterMarketSecuritiesIndex.PERIODS[aTabIndex]);
        } else {
            aDiagram.setData(null, AfterMarketSecuritiesIndex.PERIODS[0]);
        }

        // title
        aTitleLayout = rootView.findViewById(IdRes.atitle_layout);
        aTitleLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.TAB_BACKGROUND));
        aTitleLayout.setVisibility(View.INVISIBLE);
        TextView avTitle = rootView.findViewById(IdRes.adate);
        avTitle.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_NORMAL));
        avTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
        // aBottomTitles is read at indices 0 to 4, so its property needs at least five
        // comma-separated entries.
        avTitle.setText(aBottomTitles[0]);

        TextView cvTitle1 = rootView.findViewById(IdRes.aleft_up_dot);
        cvTitle1.setTextColor(ThemeColor.getSkinColor(ThemeAttr.LINE_PRIMARY));
        cvTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
        cvTitle1.setText(getString(StringIds.Circle));
        TextView cvTitle2 = rootView.findViewById(IdRes.aleft_up);
        cvTitle2.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_NORMAL));
        cvTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
        cvTitle2.setText(aBottomTitles[1]);
        TextView cvTitle3 = rootView.findViewById(IdRes.aleft_down_dot);
        cvTitle3.setTextColor(ThemeColor.getSkinColor(ThemeAttr.LINE_SECONDARY));
        cvTitle3.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
        cvTitle3.setText(getString(StringIds.Circle));
        TextView cvTitle4 = rootView.findViewById(IdRes.aleft_down);
        cvTitle4.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_NORMAL));
        cvTitle4.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
        cvTitle4.setText(aBottomTitles[2]);
        TextView cvTitle5 = rootView.findViewById(IdRes.aright_up);
        cvTitle5.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_NORMAL));
        cvTitle5.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
        cvTitle5.setText(aBottomTitles[3]);
        TextView cvTitle6 = rootView.findViewById(IdRes.aright_down);
        cvTitle6.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_NORMAL));
        cvTitle6.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
        cvTitle6.setText(aBottomTitles[4]);

        // List
        aListView = rootView.findViewById(IdRes.alistview);
        aListView.setVisibility(View.INVISIBLE);
        // The adapter starts with no data, so getCount returns 0 until the first reply arrives.
        aAdapter = new ALeftAdapter();
        aAdapter.setStockData(null);
        aAdapter.setItemWidth(aTitleHeight);

        aListView.setAdapter(aAdapter);
        // Persists the restored index and posts the period-changed message that highlights its
        // button.
        setATab(aTabIndex);

    }

    /**
     * Builds the second section like the first. Its title strip has its own cells: a square marker
     * at index 1, a circle marker at index 3, and plain text for the rest.
     */
    private void initCTab(LayoutInflater inflater, ViewGroup container) {
        // tab
        rootView.findViewById(IdRes.c_main_layoyt).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.CONTENT_BACKGROUND));
        rootView.findViewById(IdRes.ctab_layout).getLayoutParams().height = (int) (ViewUtil.convertDpToPixel(activity, tabLayoutHeight));
        rootView.findViewById(IdRes.ctab_layout).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.TAB_BACKGROUND));
        cTabButtonTwenty = rootView.findViewById(IdRes.ctab_twenty);
        cTabButtonTwenty.setId(0);
        cTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(cTabButtonTwenty, subTopTitleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 4f), tabTextSizeTop, ThemeColor.getSkinColor(ThemeAttr.normalText));
        cTabButtonTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cTabIndex != v.getId()) {
                    setCTab(0);
                }
            }
        });
        cTabButtonSixty = rootView.findViewById(IdRes.ctab_sixty);
        cTabButtonSixty.setId(1);
        cTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(cTabButtonSixty, subTopTitleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 4f), tabTextSizeTop, ThemeColor.getSkinColor(ThemeAttr.normalText));
        cTabButtonSixty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cTabIndex != v.getId()) {
                    setCTab(1);
                }

            }
        });
        cTabButtonOneTwenty = rootView.findViewById(IdRes.ctab_one_twenty);
        cTabButtonOneTwenty.setId(2);
        cTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(cTabButtonOneTwenty, subTopTitleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 4f), tabTextSizeTop, ThemeColor.getSkinColor(ThemeAttr.normalText));
        cTabButtonOneTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cTabIndex != v.getId()) {
                    setCTab(2);
                }
            }
        });

        cTabButtonTwoFourty = rootView.findViewById(IdRes.ctab_two_fourty);
        cTabButtonTwoFourty.setId(3);
        cTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(cTabButtonTwoFourty, subTopTitleNames[3], (int) (ViewUtil.getScreenWidth(activity) / 4f), tabTextSizeTop, ThemeColor.getSkinColor(ThemeAttr.normalText));
        cTabButtonTwoFourty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cTabIndex != v.getId()) {
                    setCTab(3);
                }
            }
        });

        cDiagramLayout = rootView.findViewById(IdRes.cdiagram_layout);
        cDiagramLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.CONTENT_BACKGROUND));
        cDiagramLayout.setVisibility(View.INVISIBLE);
        cDiagram = rootView.findViewById(IdRes.cdiagram);
        cDiagram.setIsStock(false);
        cDiagram.setDiagramType(AfterMarketSecuritiesStock.DIAGRAM_TYPES[1], isMedium);
        updateCTitles();
        cDiagram.setOtherTwoLineColor(ThemeColor.getSkinColor(ThemeAttr.LINE_PRIMARY));
        // Gives the chart the shared periods array that the period buttons index into.
        cDiagram.setPeriodArray(periods);
        if (isMedium) {
            cDiagram.setData(null, periods[cTabIndex]);
        } else {
            cDiagram.setData(null, periods[0]);
        }

        // title
        cTitleLayout = rootView.findViewById(IdRes.ctitle_layout);
        cTitleLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.TAB_BACKGROUND));
        cTitleLayout.setVisibility(View.INVISIBLE);

        // Every title cell is cItemWidth wide with 5 dp above and below. At density 2 on a 1080 px
        // screen that is 270 px wide with 10 px margins.
        int padding = (int) ViewUtil.convertDpToPixel(activity, 5);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(0, padding, 0, padding);
        int length = cBottomTitles.length;
        for (int i = 0; i < length; i++) {
            // The marker cells use the shared title item layout. Its width is set to match the
            // cell so the text and marker share the quarter-width slot.
            if(i == 1){
                View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = cItemWidth;
                TextView icon = view.findViewById(IdRes.icon);
                icon.setTextColor(0xFF009893);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Square));
                TextView text = view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                ViewUtil.setFitTextWithColor(text, cBottomTitles[i], cItemWidth, ViewUtil.convertDpToPixel(activity, 14), ThemeColor.getSkinColor(ThemeAttr.TEXT_NORMAL));
                cTitleLayout.addView(view, layoutParams);
            }else if(i == 3){
                View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = cItemWidth;
                view.setPadding(0, 0, padding, 0);
                TextView icon = view.findViewById(IdRes.icon);
                icon.setTextColor(ThemeColor.getSkinColor(ThemeAttr.LINE_PRIMARY));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Circle));
                TextView text = view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                // The text width leaves room for the 14 dp marker and the 5 dp right padding. At
                // density 2 that is 270 - 28 - 10 = 232 px.
                ViewUtil.setFitTextWithColor(text, cBottomTitles[i], (int) (cItemWidth - ViewUtil.convertDpToPixel(activity, 14) - ViewUtil.convertDpToPixel(activity, 5)), ViewUtil.convertDpToPixel(activity, 14), ThemeColor.getSkinColor(ThemeAttr.TEXT_NORMAL));
                cTitleLayout.addView(view, layoutParams);
            }else{
            	// Cells without a marker are plain TextViews created in code, with the same fitted
            	// text size.
            	TextView text = new TextView(activity);
                text.setGravity(Gravity.CENTER);
                ViewUtil.setFitTextWithColor(text, cBottomTitles[i], cItemWidth, ViewUtil.convertDpToPixel(activity, 14), ThemeColor.getSkinColor(ThemeAttr.TEXT_NORMAL));
                cTitleLayout.addView(text, layoutParams);
            }
        }

        // List
        cListView = rootView.findViewById(IdRes.clistview);
        cListView.setVisibility(View.INVISIBLE);
        cAdapter = new ACenterAdapter();
        cAdapter.setStockData(null);
        // Table cells share the title cell width and use bottomRowHeight as the row height.
        cAdapter.setItemSize(cItemWidth, bottomRowHeight);

        cListView.setAdapter(cAdapter);

        setCTab(cTabIndex);

    }

    /**
     * Builds the third section. Its chart uses a separate proportion periods array, and its title
     * strip gives index 1 and index 2 wider half-of-remainder slots.
     */
    private void initDTab(LayoutInflater inflater, ViewGroup container) {
        // tab
        rootView.findViewById(IdRes.d_main_layoyt).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.CONTENT_BACKGROUND));
        rootView.findViewById(IdRes.dtab_layout).getLayoutParams().height = (int) (ViewUtil.convertDpToPixel(activity, tabLayoutHeight));
        rootView.findViewById(IdRes.dtab_layout).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.TAB_BACKGROUND));
        dTabButtonTwenty = rootView.findViewById(IdRes.dtab_twenty);
        dTabButtonTwenty.setId(0);
        dTabButtonTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(dTabButtonTwenty, subTopTitleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 4f), tabTextSizeTop, ThemeColor.getSkinColor(ThemeAttr.normalText));
        dTabButtonTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dTabIndex != v.getId()) {
                    setDTab(0);
                }
            }
        });
        dTabButtonSixty = rootView.findViewById(IdRes.dtab_sixty);
        dTabButtonSixty.setId(1);
        dTabButtonSixty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(dTabButtonSixty, subTopTitleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 4f), tabTextSizeTop, ThemeColor.getSkinColor(ThemeAttr.normalText));
        dTabButtonSixty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dTabIndex != v.getId()) {
                    setDTab(1);
                }
            }
        });
        dTabButtonOneTwenty = rootView.findViewById(IdRes.dtab_one_twenty);
        dTabButtonOneTwenty.setId(2);
        dTabButtonOneTwenty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(dTabButtonOneTwenty, subTopTitleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 4f), tabTextSizeTop, ThemeColor.getSkinColor(ThemeAttr.normalText));
        dTabButtonOneTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dTabIndex != v.getId()) {
                    setDTab(2);
                }
            }
        });
        dTabButtonTwoFourty = rootView.findViewById(IdRes.dtab_two_fourty);
        dTabButtonTwoFourty.setId(3);
        dTabButtonTwoFourty.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(dTabButtonTwoFourty, subTopTitleNames[3], (int) (ViewUtil.getScreenWidth(activity) / 4f), tabTextSizeTop, ThemeColor.getSkinColor(ThemeAttr.normalText));
        dTabButtonTwoFourty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dTabIndex != v.getId()) {
                    setDTab(3);
                }
            }
        });

        // diagram
        dDiagramLayout = rootView.findViewById(IdRes.ddiagram_layout);
        dDiagramLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.CONTENT_BACKGROUND));
        dDiagramLayout.setVisibility(View.INVISIBLE);
        dDiagram = rootView.findViewById(IdRes.ddiagram);
        dDiagram.setIsStock(true);
        dDiagram.setDiagramType(AfterMarketSecuritiesStock.DIAGRAM_TYPES[3], isMedium);
        dDiagram.setShowVerticalData(false);
        dDiagram.setLeftAxisStyle((int) ViewUtil.convertDpToPixel(activity, 10), ThemeColor.getSkinColor(ThemeAttr.LINE_PRIMARY));
        dDiagram.setRightAxisStyle((int) ViewUtil.convertDpToPixel(activity, 10), 0xFF8F690A);

        updateDTitles();
        dDiagram.setOtherTwoLineColor(ThemeColor.getSkinColor(ThemeAttr.LINE_PRIMARY));
        // The chart's periods come from PROPORTION_PERIODS and are indexed by dTabIndex, so that
        // array also needs at least four entries.
        dDiagram.setPeriodArray(AfterMarketSecuritiesStock.PROPORTION_PERIODS);
        if (isMedium) {
            dDiagram.setData(null, AfterMarketSecuritiesStock.PROPORTION_PERIODS[dTabIndex]);
        } else {
            dDiagram.setData(null, AfterMarketSecuritiesStock.PROPORTION_PERIODS[0]);
        }

        // title
        dTitleLayout = rootView.findViewById(IdRes.dtitle_layout);
        dTitleLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.TAB_BACKGROUND));
        dTitleLayout.setVisibility(View.INVISIBLE);

        int padding = (int) ViewUtil.convertDpToPixel(activity, 5);
        for (int i = 0; i < dBottomTitles.length; i++) {
        	if(i == 1){
                // The slot width is half of the screen width left after the first cell. For
                // example, (1080 - 360) / 2 = 360 px, while the inflated item itself is set to
                // dItemWidth.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) - dItemWidth) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins(0, padding, 0, padding);

            	View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = dItemWidth;
                TextView icon = view.findViewById(IdRes.icon);
                icon.setTextColor(ThemeColor.getSkinColor(ThemeAttr.LINE_PRIMARY));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Circle));
                TextView text = view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                ViewUtil.setFitTextWithColor(text, dBottomTitles[i], dItemWidth, ViewUtil.convertDpToPixel(activity, 14), ThemeColor.getSkinColor(ThemeAttr.TEXT_NORMAL));
                dTitleLayout.addView(view, layoutParams);
        	}else if(i == 2){
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) - dItemWidth) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins(0, padding, 0, padding);

            	View view = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = dItemWidth;
                view.setPadding(0, 0, padding, 0);
                TextView icon = view.findViewById(IdRes.icon);
                icon.setTextColor(ThemeColor.getSkinColor(ThemeAttr.LINE_DASH));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(StringIds.Dash));
                TextView text = view.findViewById(IdRes.text);
                text.setGravity(Gravity.CENTER);
                // Leaves 10 dp for the dash marker and the right padding. At density 2 and
                // dItemWidth 360 that gives 340 px of text.
                ViewUtil.setFitTextWithColor(text, dBottomTitles[i], (int) (dItemWidth - ViewUtil.convertDpToPixel(activity, 10)), ViewUtil.convertDpToPixel(activity, 14), ThemeColor.getSkinColor(ThemeAttr.TEXT_NORMAL));
                dTitleLayout.addView(view, layoutParams);
        	}else{
                // The remaining cells use plain TextViews dItemWidth wide. For dBottomTitles that
                // covers index 0 and anything past index 2.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins(0, padding, 0, padding);
            	TextView text = new TextView(activity);
                text.setGravity(Gravity.CENTER);
                ViewUtil.setFitTextWithColor(text, dBottomTitles[i], dItemWidth, ViewUtil.convertDpToPixel(activity, 14), ThemeColor.getSkinColor(ThemeAttr.TEXT_NORMAL));
                dTitleLayout.addView(text, layoutParams);
        	}
        }

        // List
        dListView = rootView.findViewById(IdRes.dlistview);
        dListView.setVisibility(View.INVISIBLE);
        dAdapter = new DRightAdapter();
        dAdapter.setStockData(null);
        // setItemSize also derives the width of the two right-hand columns from this width.
        dAdapter.setItemSize(dItemWidth, bottomRowHeight);

        dListView.setAdapter(dAdapter);
        setDTab(dTabIndex);

    }

    /**
     * First hides every part of the section and the switch icon. It then recomputes the heights
     * and posts MSG_A_LAYOUT_UPDATED with isListIcon, and that case decides which parts reappear.
     * The parameter shadows the field, but callers pass the field.
     */
    private void hideATabLayout(final boolean isMedium){
        rootView.findViewById(IdRes.atab_layout).setVisibility(View.GONE);
        aDiagramLayout.setVisibility(View.GONE);
        aTitleLayout.setVisibility(View.GONE);
        aListView.setVisibility(View.GONE);
        // updateLayoutHeights makes the icon visible again in medium mode, so the icon stays
        // hidden only outside medium mode.
        iconSwitch.setVisibility(View.GONE);

        aDiagram.setDiagramType(AfterMarketSecuritiesStock.DIAGRAM_TYPES[0], isMedium);
        // setup height
        updateLayoutHeights(isMedium);
        android.os.Message message = Message.obtain();
        message.obj = isListIcon;
        message.what = MSG_A_LAYOUT_UPDATED;
        handler.sendMessage(message);
    }

    /**
     * Same hide, recompute and post sequence for the second section, posting MSG_C_LAYOUT_UPDATED.
     */
    private void hideCTabLayout(final boolean isMedium){
        rootView.findViewById(IdRes.ctab_layout).setVisibility(View.GONE);
        cDiagramLayout.setVisibility(View.GONE);
        cTitleLayout.setVisibility(View.GONE);
        cListView.setVisibility(View.GONE);
        iconSwitch.setVisibility(View.GONE);

        cDiagram.setDiagramType(AfterMarketSecuritiesStock.DIAGRAM_TYPES[1], isMedium);
        // setup height
        updateLayoutHeights(isMedium);
        android.os.Message message = Message.obtain();
        message.obj = isListIcon;
        message.what = MSG_C_LAYOUT_UPDATED;
        handler.sendMessage(message);
    }

    /**
     * Same sequence for the third section, posting MSG_D_LAYOUT_UPDATED. The handler then sizes it
     * with the second section's heights.
     */
    private void hideDTabLayout(final boolean isMedium){
        rootView.findViewById(IdRes.dtab_layout).setVisibility(View.GONE);
        dDiagramLayout.setVisibility(View.GONE);
        dTitleLayout.setVisibility(View.GONE);
        dListView.setVisibility(View.GONE);
        iconSwitch.setVisibility(View.GONE);

        dDiagram.setDiagramType(AfterMarketSecuritiesStock.DIAGRAM_TYPES[3], isMedium);
        // setup height
        updateLayoutHeights(isMedium);
        android.os.Message message = Message.obtain();
        message.obj = isListIcon;
        message.what = MSG_D_LAYOUT_UPDATED;
        handler.sendMessage(message);
    }

    /**
     * Request the margin days of the specified stock (A00 the market)
     *
     * @param id Stock ID
     */
    private void requestStock(String id) {
        String setId = ConfigManager.getInstance().buildSecuritiesStockQuery(id);
        int result = PublishTelegram.getInstance().publish(setId, stockUpdateSender);
        if (result < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
        }
    }

    /**
     * Subtracts a 24 dp strip, the tab bar and the title height from the measured root height.
     * Medium example at density 2 with a 1600 px root: 1600 - 48 - 60 - 60 = 1432, split 716 /
     * 716. The first section gives 1600 - 48 - 60 - 104 = 1388, split 694 / 694.
     */
    private void updateLayoutHeights(boolean isMedium) {
        int height = (int) ViewUtil.convertDpToPixel(activity, 24);
        if (isMedium) {
            cTitleHeight = (int) ViewUtil.convertDpToPixel(activity, titleHeight);
            diagramHeightB = (int) (rootView.getHeight() - height - ViewUtil.convertDpToPixel(activity, tabLayoutHeight) - cTitleHeight);
            cDiagramHeight = diagramHeightB / 2;
            // The list takes the remainder after integer halving, so an odd total such as 1433
            // gives 716 to the chart and 717 to the list.
            cListHeight = diagramHeightB - cDiagramHeight;

            aDiagramTotalHeight = (int) (rootView.getHeight() - height - ViewUtil.convertDpToPixel(activity, tabLayoutHeight) - aTitleHeight);
            aDiagramHeight = aDiagramTotalHeight / 2;
            aListHeight = aDiagramTotalHeight - aDiagramHeight;

            iconSwitch.setVisibility(View.VISIBLE);
        } else {
            // Outside medium mode there is no title or list, so the charts take all of it. In the
            // example above that is 1600 - 48 - 60 = 1492 px.
            cTitleHeight = 0;
            diagramHeightB = (int) (rootView.getHeight() - height - ViewUtil.convertDpToPixel(activity, tabLayoutHeight) - cTitleHeight);
            cDiagramHeight = diagramHeightB;
            cListHeight = 0;

            aDiagramHeight = (int) (rootView.getHeight() - height - ViewUtil.convertDpToPixel(activity, tabLayoutHeight));
            aDiagramTotalHeight = aDiagramHeight;
            aListHeight = 0;

            iconSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Each title property is split on commas and needs at least two entries. Medium mode passes an
     * empty first title and keeps only the second part.
     */
    private void updateATitles() {
        if(isMedium){
        	 String[] tmp = properties.getProperty("SECURITIES_A_INDEX_LEFT_TITLE").split(",");
             aDiagram.setLeftTitle("", tmp[1]);
             tmp = properties.getProperty("SECURITIES_A_INDEX_RIGHT_TITLE").split(",");
             aDiagram.setRightTitle("", tmp[1]);
        }else{
        	String[] tmp = properties.getProperty("SECURITIES_A_INDEX_LEFT_TITLE").split(",");
            aDiagram.setLeftTitle(tmp[0], tmp[1]);
            tmp = properties.getProperty("SECURITIES_A_INDEX_RIGHT_TITLE").split(",");
            aDiagram.setRightTitle(tmp[0], tmp[1]);
        }
    }

    /**
     * Axis styling is the same in both modes. Only the titles differ: medium mode drops the first
     * part of each pair.
     */
    private void updateCTitles() {
        String[] tmp = properties.getProperty("SECURITIES_B_INDEX_LEFT_TITLE").split(",");

        String[] tmp2 = properties.getProperty("SECURITIES_B_INDEX_RIGHT_TITLE").split(",");
        if (isMedium) {
            cDiagram.setLeftAxisStyle((int) ViewUtil.convertDpToPixel(activity, 10), 0xFF009E99);
            cDiagram.setRightAxisStyle((int) ViewUtil.convertDpToPixel(activity, 10), ThemeColor.getSkinColor(ThemeAttr.LINE_PRIMARY));
            cDiagram.setLeftTitle("", tmp[1]);
            cDiagram.setRightTitle("", tmp2[1]);
        } else {
            cDiagram.setLeftAxisStyle((int) ViewUtil.convertDpToPixel(activity, 10), 0xFF009E99);
            cDiagram.setRightAxisStyle((int) ViewUtil.convertDpToPixel(activity, 10), ThemeColor.getSkinColor(ThemeAttr.LINE_PRIMARY));
            cDiagram.setLeftTitle(tmp[0], tmp[1]);
            cDiagram.setRightTitle(tmp2[0], tmp2[1]);
        }
    }

    /**
     * The left title is split like the others. The whole right-title property goes in as the first
     * title with an empty second part.
     */
    private void updateDTitles() {
        if(isMedium){
        	String[] tmp = properties.getProperty("SECURITIES_D_INDEX_LEFT_TITLE").split(",");
            dDiagram.setLeftTitle("", tmp[1]);
            dDiagram.setRightTitle(properties.getProperty("SECURITIES_D_INDEX_RIGHT_TITLE"), "");
        }else{
            String[] tmp = properties.getProperty("SECURITIES_D_INDEX_LEFT_TITLE").split(",");
            dDiagram.setLeftTitle(tmp[0], tmp[1]);
            dDiagram.setRightTitle(properties.getProperty("SECURITIES_D_INDEX_RIGHT_TITLE"), "");
        }
    }

    /**
     * The field is updated before the message is posted, so the handler reads the new index. No
     * range check is made: indices come from the 0 to 3 button ids or from stored preferences.
     */
    private void setATab(int tabIndex) {
        // Persist the selected tab
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.load();

        aTabIndex = tabIndex;
        preferenceStore.putInt(PrefKeys.A_TAB_INDEX, tabIndex);

        android.os.Message message = Message.obtain();
        message.what = MSG_A_TAB_CHANGED;
        handler.sendMessage(message);
    }

    /**
     * Same persist-then-post order for the second section.
     */
    private void setCTab(int tabIndex) {
        // Persist the selected tab
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.load();

        cTabIndex = tabIndex;
        preferenceStore.putInt(PrefKeys.C_TAB_INDEX, tabIndex);

        android.os.Message message = Message.obtain();
        message.what = MSG_C_TAB_CHANGED;
        handler.sendMessage(message);
    }

    /**
     * Same persist-then-post order for the third section.
     */
    private void setDTab(int tabIndex) {
        // Persist the selected tab
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.load();

        dTabIndex = tabIndex;
        preferenceStore.putInt(PrefKeys.D_TAB_INDEX, tabIndex);

        android.os.Message message = Message.obtain();
        message.what = MSG_D_TAB_CHANGED;
        handler.sendMessage(message);
    }

    /**
     * @param tabIndex 0-A, 1-B, 2-C,
     */
    private void setTabIndex(int tabIndex) {
        // Used by the top button clicks; the initial selection in onCreateView calls
        // setTabIndexAndRefresh with false instead.
        setTabIndexAndRefresh(tabIndex, true);
    }

    /**
     * Stores the index in both the field and preferences, then posts MSG_TAB_CHANGED with the
     * refresh flag in msg.obj.
     */
    private void setTabIndexAndRefresh(int tabIndex, boolean refresh) {
        // Persist the selected tab
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.load();

        this.tabIndex = tabIndex;
        preferenceStore.putInt(PrefKeys.TAB_INDEX, tabIndex);

        android.os.Message message = Message.obtain();
        message.what = MSG_TAB_CHANGED;
        message.obj = refresh;
        handler.sendMessage(message);

    }

    /*-----------------------------------------------------------------------
     *				       Stock Query Related
     *-----------------------------------------------------------------------*/

    private QueryCallback stockUpdateSender = new QueryCallback() {
        @Override
        public void onResponse(final QueryResult result) {

            if (result.status == 0 && result.errorCode == 0) {
                // stockData is replaced before the three messages are posted, so each section's
                // data case reads the freshly parsed object.
                stockData = ParserTelegram.parseStockData(result.content);
                handler.sendEmptyMessage(MSG_A_DATA_UPDATED);
                handler.sendEmptyMessage(MSG_C_DATA_UPDATED);
                handler.sendEmptyMessage(MSG_D_DATA_UPDATED);
            } else {
                // On failure the previous stockData is kept and only the reply's message is shown.
                ToastUtil.showToast(activity, result.message);
            }
        }

        @Override
        public void onClosed() {
            // When the exchange closes without a reply, the timeout text from the properties is
            // shown instead.
            ToastUtil.showToast(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    /**
     * Lists at most maxRows rows of the shared data in the first section's table. It holds its own
     * reference to the data, set through setStockData.
     */
    private class ALeftAdapter extends BaseAdapter {
         private final String aCode = "A00";
         private final String bCode = "B00";
        private String periodCode = aCode;
        private int itemCount;
        private StockData stockData;
        /**
         * Stays at 20 until setStockData or setItemCount sets a period-based cap.
         */
        private int maxRows = 20;

        /**
         * Taking new data also resets the row cap from the current period index, so data and cap
         * stay in step.
         */
        public void setStockData(StockData stockData) {
            this.stockData = stockData;
            if (isMedium) {
                if (aTabIndex == 0) {
                    setItemCount(periods[0]);
                } else if (aTabIndex == 1) {
                    setItemCount(periods[1]);
                } else if (aTabIndex == 2) {
                    setItemCount(periods[2]);
                } else {
                    setItemCount(periods[3]);
                }
            } else {
                setItemCount(periods[0]);
            }
        }

        public void setItemWidth(int itemCount) {
            this.itemCount = itemCount;
        }

        public void setItemCount(int itemCount) {
            maxRows = itemCount;
        }

        @Override
        public int getCount() {
            // Returns the smaller of the row count and the cap, or 0 when there is no data. For
            // example, 100 rows with a cap of 20 give 20, and 5 rows give 5.
            if (stockData == null || stockData.rows == null) {
                return 0;
            } else if (maxRows >= stockData.rows.size()) {
                return stockData.rows.size();
            } else {
                return maxRows;
            }

        }

        @Override
        public Object getItem(int position) {
            // Positions come from getCount, which returns 0 when there are no rows, so this is
            // reached only when rows exist.
            return stockData.rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ALeftHolder holder = null;
            // Colours and sizes are applied only when a row is inflated. Recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ALeftHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_securities_left_layout, parent, false);
                convertView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.CONTENT_BACKGROUND));
                holder.dateView = convertView.findViewById(IdRes.date);
                holder.dateView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
                holder.leftUpView = convertView.findViewById(IdRes.left_up);
                holder.leftUpView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                holder.leftUpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
                holder.leftDownView = convertView.findViewById(IdRes.left_down);
                holder.leftDownView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                holder.leftDownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
                holder.rightUpView = convertView.findViewById(IdRes.right_up);
                holder.rightUpView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                holder.rightUpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
                holder.rightDownView = convertView.findViewById(IdRes.right_down);
                holder.rightDownView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                holder.rightDownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDpToPixel(activity, 14));
                convertView.setTag(holder);

            } else {
                holder = (ALeftHolder) convertView.getTag();
            }
            // Each text is cleared before the new values are set, so a recycled row shows nothing
            // from its previous position.
            holder.dateView.setText("");
            holder.leftUpView.setText("");
            holder.leftDownView.setText("");
            holder.rightUpView.setText("");
            holder.rightDownView.setText("");
            holder.dateView.setText(((StockRow) getItem(position)).date);
            holder.leftUpView.setText(((StockRow) getItem(position)).leftUpValue);
            holder.leftDownView.setText(((StockRow) getItem(position)).leftDownValue);
            holder.rightUpView.setText(((StockRow) getItem(position)).rightUpValue);
            holder.rightDownView.setText(((StockRow) getItem(position)).rightDownValue);
            return convertView;

        }
    }


    private class ALeftHolder {
        TextView dateView;
        TextView leftUpView;
        TextView leftDownView;
        TextView rightUpView;
        TextView rightDownView;
    }

    /**
     *  C diagram table adapter
     */
    private class ACenterAdapter extends BaseAdapter {
         private final String aCode = "A00";
         private final String bCode = "B00";
        private String periodCode = aCode;
        private int itemHeight;
        private int itemWidth;
        private StockData stockData;
        private int maxRows = 20;

        public void setStockData(StockData stockData) {
            this.stockData = stockData;
            if (isMedium) {
                if (cTabIndex == 0) {
                    setItemCount(periods[0]);
                } else if (cTabIndex == 1) {
                    setItemCount(periods[1]);
                } else if (cTabIndex == 2) {
                    setItemCount(periods[2]);
                } else {
                    setItemCount(periods[3]);
                }
            } else {
                setItemCount(periods[0]);
            }
        }

        public void setItemSize(int width, int height) {
            itemWidth = width;
            itemHeight = height;
        }

        public void setItemCount(int itemCount) {
            maxRows = itemCount;
        }

        @Override
        public int getCount() {
            if (stockData == null || stockData.rows == null) {
                return 0;
            } else if (maxRows >= stockData.rows.size()) {
                return stockData.rows.size();
            } else {
                return maxRows;
            }

        }

        @Override
        public Object getItem(int position) {
            return stockData.rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ACenterHolder holder = null;
            if (convertView == null) {
                holder = new ACenterHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_securities_center_layout, parent, false);
                convertView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.CONTENT_BACKGROUND));
                // The row and every cell are sized explicitly, so the table lines up with the
                // fixed-width title cells above it.
                convertView.getLayoutParams().height = itemHeight;
                holder.dateView = convertView.findViewById(IdRes.date);
                holder.dateView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                holder.dateView.getLayoutParams().width = itemWidth;
                holder.dateView.getLayoutParams().height = itemHeight;
                holder.dateView.setGravity(Gravity.CENTER);
                holder.leftView = convertView.findViewById(IdRes.left);
                holder.leftView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                holder.leftView.getLayoutParams().width = itemWidth;
                holder.leftView.getLayoutParams().height = itemHeight;
                holder.leftView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.centerView = convertView.findViewById(IdRes.center);
                holder.centerView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                holder.centerView.getLayoutParams().width = itemWidth;
                holder.centerView.getLayoutParams().height = itemHeight;
                holder.centerView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.rightView = convertView.findViewById(IdRes.right);
                holder.rightView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                holder.rightView.getLayoutParams().width = itemWidth;
                holder.rightView.getLayoutParams().height = itemHeight;
                holder.rightView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                convertView.setTag(holder);

            } else {
                holder = (ACenterHolder) convertView.getTag();
            }

            holder.dateView.setText("");
            holder.leftView.setText("");
            holder.centerView.setText("");
            holder.rightView.setText("");

            // Each value is fitted into one cell width at 14 dp. The right-hand value gets a
            // suffix from the properties file appended before fitting.
            ViewUtil.setFitText(holder.dateView, ((StockRow) getItem(position)).date, itemWidth, ViewUtil.convertDpToPixel(activity, 14));

            ViewUtil.setFitText(holder.leftView, ((StockRow) getItem(position)).centerLeftValue, itemWidth, ViewUtil.convertDpToPixel(activity, 14));

            ViewUtil.setFitText(holder.centerView, ((StockRow) getItem(position)).centerMiddleValue, itemWidth, ViewUtil.convertDpToPixel(activity, 14));
            ViewUtil.setFitText(holder.rightView, ((StockRow) getItem(position)).centerRightValue + properties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"), itemWidth, ViewUtil.convertDpToPixel(activity, 14));

            return convertView;

        }
    }

    private class ACenterHolder {
        TextView dateView;
        TextView leftView;
        TextView centerView;
        TextView rightView;
    }

    /**
     *    D diagram table adapter
     */
    private class DRightAdapter extends BaseAdapter {
        private final String aCode = "A00";
        private final String bCode = "B00";
        private String periodCode = aCode;
        private int itemHeight;
        private int itemWidth;
        private int rightWidth;
        private StockData stockData;
        private int maxRows = 20;

        public void setStockData(StockData stockData) {
            this.stockData = stockData;
            if (isMedium) {
                if (dTabIndex == 0) {
                    setItemCount(periods[0]);
                } else if (dTabIndex == 1) {
                    setItemCount(periods[1]);
                } else if (dTabIndex == 2) {
                    setItemCount(periods[2]);
                } else {
                    setItemCount(periods[3]);
                }
            } else {
                setItemCount(periods[0]);
            }
        }

        public void setItemSize(int width, int height) {
            itemWidth = width;
            // For example, a 1080 px screen with a 360 px first cell gives (1080 - 360) / 2 = 360
            // px for each right column.
            rightWidth = (int) (ViewUtil.getScreenWidth(activity) - itemWidth) / 2;
            itemHeight = height;
        }

        public void setItemCount(int itemCount) {
            maxRows = itemCount;
        }

        @Override
        public int getCount() {
            if (stockData == null || stockData.rows == null) {
                return 0;
            } else if (maxRows >= stockData.rows.size()) {
                return stockData.rows.size();
            } else {
                return maxRows;
            }

        }

        @Override
        public Object getItem(int position) {
            return stockData.rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DRightHolder holder = null;
            if (convertView == null) {
                holder = new DRightHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_securities_right_layout, parent, false);
                convertView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.CONTENT_BACKGROUND));
                convertView.getLayoutParams().height = itemHeight;
                holder.dateView = convertView.findViewById(IdRes.date);
                holder.dateView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                holder.dateView.getLayoutParams().width = itemWidth;
                holder.dateView.getLayoutParams().height = itemHeight;
                holder.dateView.setGravity(Gravity.CENTER);
                holder.centerView = convertView.findViewById(IdRes.center);
                holder.centerView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                holder.centerView.getLayoutParams().width = rightWidth;
                holder.centerView.getLayoutParams().height = itemHeight;
                holder.centerView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.rightView = convertView.findViewById(IdRes.right);
                holder.rightView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                holder.rightView.getLayoutParams().width = rightWidth;
                holder.rightView.getLayoutParams().height = itemHeight;
                holder.rightView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                convertView.setTag(holder);

            } else {
                holder = (DRightHolder) convertView.getTag();
            }

            holder.dateView.setText("");
            holder.centerView.setText("");
            holder.rightView.setText("");

            // The date is fitted to dItemWidth, which is the same width initDTab passes to
            // setItemSize. The middle value gets the suffix from the properties file.
            ViewUtil.setFitText(holder.dateView, ((StockRow) getItem(position)).date, dItemWidth, ViewUtil.convertDpToPixel(activity, 14));
            ViewUtil.setFitText(holder.centerView, ((StockRow) getItem(position)).rightCenterValue + properties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"), rightWidth, ViewUtil.convertDpToPixel(activity, 14));
            ViewUtil.setFitText(holder.rightView, ((StockRow) getItem(position)).rightEndValue, rightWidth, ViewUtil.convertDpToPixel(activity, 14));

            return convertView;

        }
    }

    private class DRightHolder {
        TextView dateView;
        TextView centerView;
        TextView rightView;
    }

    /**
     * Turns a double tap on the root or on a list into a report to the parent fragment or a
     * window-change broadcast.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event lets the GestureDetector keep tracking the gesture
            // so it can recognise a second tap.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // With uiStyle 3 it reports to the parent fragment: 100 with the "Area" argument for
            // "Simple", and 101 for anything else.
            if (AppConfig.uiStyle == 3) {
            	if(arguments.getBoolean("Simple") ){
            		getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
            	}else{
            			getParentFragment().onActivityResult(101, 0, null);
            	}
            } else {
            	// Otherwise it broadcasts NOTIFICATION_WINDOW_CHANGE with the "FRAME" argument.
            	// Without that argument the tap is consumed and nothing is sent.
            	String frame = arguments.getString("FRAME");
                if(frame == null){
                    return true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Consumes the remaining events of the double-tap gesture.
            return true;
        }
    }

}
