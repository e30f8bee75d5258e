/*
 * Shows a stock's finance analysis in three tabs. The analysis tab has four figure lines, an
 * ability diagram and an appraisal table; the finance tab is a list of titled values; the type tab
 * is an eight-column table built around a numbered center cell. A tab click sets selectedTab and
 * posts message 0 to uiHandler, whose updateTabs swaps the visible content and calls sendRequest.
 * The response passes through requestCallback, which parses it into that tab's data object and
 * posts message 1 to redraw the tab. onItemChanged supplies the code used by later requests, and
 * onSaveInstanceState and onCreate carry sizes, titles, the selected tab and the code across
 * recreation. One gesture detector, shared by several views, turns taps into row selection and
 * double taps into calls to the parent fragment or the observer bus.
 */
package com.drateto.function;

import android.content.Intent;
import app.util.ViewUtil;
import app.util.ThemeColor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AnalysisData;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DetailData;
import com.drateto.variable.object.DetailRow;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.FinanceData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.AbilityDiagram;
import com.drateto.widget.AppraiseWidget;
import com.drateto.widget.DratetoButton;

import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import observer.ObserverHub;
import observer.StockChangeListener;
import request.RequestBuilder;
import theme.ThemeAttr;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

/**
 * onCreate must run before onCreateView, because the pixel sizes, title arrays and column widths
 * it computes are read while the views are built and sized.
 */
public class FinanceAnalysisFragment extends BaseFragment implements StockChangeListener {

    private final String SCREEN_ID = "FinanceAnalysisV2";

    private final boolean D = false;

    /**
     * These indexes also become the ids of the three tab buttons in onCreateView, so a click
     * handler can compare v.getId() with selectedTab; their values equal the matching state
     * constants below.
     */
    private final int tabAnalysisIndex = 0;
    private final int tabFinanceIndex = 1;
    private final int tabTypeIndex = 2;

    // layout ----------------------------------------------------------------
    private View rootView;

    // Finance Analysis
    private AnalysisData analysisData;
    /**
     * topTabNames is indexed by the tab indexes above for the button labels, so it needs at least
     * three comma-separated entries; topTabCodes is only loaded, saved and restored.
     */
    private String[] topTabNames;
    private String[] topTabCodes;
    /**
     * Four entries, one per figure line; a title's character count times secondAreaTextSize gives
     * its width, and the rest of the screen width is left for the value.
     */
    private String[] secondAreaNames;
    // Top
    private final int topTabHeightDefault = 30;
    /**
     * The *Default sizes are in dp and are turned into pixels in onCreate; only the pixel fields
     * below are read when drawing.
     */
    private final int topTabTextDefault = 14;
    // Second
    private final int secondAreaTextDefault = 14;
    // Item Size
    private int topTabHeight;
    /**
     * Pixel sizes, either computed in onCreate or restored from the saved state under the same
     * keys.
     */
    private int topTabTextSize;
    private int secondAreaTextSize;

    // Bottom
    private AbilityDiagram abilityDiagram;
    // the appraisal's title and four rows (5 x 26 dp) stand whole under the tabs and the two lines of figures in the
    // stock page's 208 dp area
    private final int bottomHeightDefault = 26;
    private final int bottomTextDefault = 14;
    // -- second layout
    private TextView lineOneLeftTitle;
    private TextView lineTwoLeftTitle;
    private TextView lineOneRightTitle;
    private TextView lineTwoRightTitle;
    private TextView lineOneLeftValue;
    private TextView lineTwoLeftValue;
    private TextView lineOneRightValue;
    private TextView lineTwoRightValue;
    // Bottom size
    private int bottomHeight;
    private int bottomTextSize;
    private int abilityTextSize;
    /**
     * Text size in dp for the ability diagram's labels; its pixel form abilityTextSize is passed
     * to every setup call.
     */
    private final int abilityTextDefault = 14;
    // -- Appraise
    private AppraiseWidget appraiseWidget;

    // Finance Finance
    private FinanceData financeData;
    /**
     * On each finance redraw the update time line is rewritten to its title followed by " --".
     */
    private TextView updateTimeText;
    private ListView financeListView;
    private FinanceAdapter financeAdapter;
    /**
     * Row text size for both lists: finance rows are three times it tall and detail rows four
     * times.
     */
    private final int itemTextDefault = 14;
    private int itemTextSize;
    /**
     * Row titles of the finance list; their count, not the data, fixes how many rows
     * FinanceAdapter shows.
     */
    private String[] financeContentTitles;

    // Finance Type
    private DetailData detailData;
    // Top
    private String[] typeTopAreaTitles;
    /**
     * Header titles of the type table: the entry at index 4 goes in the center column, every other
     * entry in a quarter of typeOtherWidth, matching the column widths DetailAdapter gives each
     * row.
     */
    private String[] typeTopTitles;
    private TextView typeTopLeftText;
    private TextView typeTopRightText;
    /**
     * typeOtherWidth is half of (screen width minus two 5 dp margins minus the center width).
     * Example at density 3 on a 1080 px screen with a 4-character center title: center = 42 × 4 =
     * 168, other = (1080 − 30 − 168) / 2 = 441, and each of the four columns on a side gets 441 /
     * 4 = 110.
     */
    private int typeOtherWidth;
    private int typeEmptyWidth;
    private LinearLayout typeTopTitleLayout;
    // Bottom
    private ListView typeListView;
    private DetailAdapter detailAdapter;

    /**
     * Exactly one of these three containers is made visible by updateTabs, according to
     * selectedTab.
     */
    private LinearLayout analysisContent;
    private LinearLayout financeContent;
    private LinearLayout typeContent;
    // Tab
    private DratetoButton analysisTab;
    private DratetoButton financeTab;
    private DratetoButton typeTab;

    // data --------------------------------------------------------------------
    private String idCode;
    /**
     * selectedTab holds one of the state constants; requestCallback reads it to choose a parser,
     * and sendRequest compares it with the tab a response was requested for.
     */
    private int selectedTab;
    /**
     * Sum of the eight signed appraisal scores, shown after the total label; message 1 resets it
     * to 0 before the left and right columns add to it.
     */
    private int totalValue;

    /**
     * The state values equal the tab indexes, and a request's tag is the state plus one.
     */
    private final int stateAnalysis = 0;
    private final int stateFinance = 1;
    private final int stateType = 2;


    /**
     * Set from the STATUS argument when subscribed and then from each WINDOW_CHANGE notification.
     */
    private int windowStatus;
    /**
     * colorUp marks scores of zero or more and colorDown negative scores, both in the appraisal
     * columns and in the placeholder columns.
     */
    private int colorUp;
    private int colorDown;
    /**
     * Written by a detail row's touch listener just before it passes the event to gestureDetector,
     * so onSingleTapUp knows which row was touched; it stays 0 until a row is touched.
     */
    private int touchedPosition;
    /**
     * Shared by the root view, the appraisal widget and its list, the finance list and every
     * detail row; TapGestureListener decides what a tap or double tap does.
     */
    private GestureDetector gestureDetector;

    /**
     * Fill color passed to the ability diagram both in updateAbilityDiagram and in the message 1
     * redraw.
     */
    private final int chartColor = 0x77FFFF00;

    // handler -----------------------------------------------------------------
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    updateTabs();
                    break;

                case 1:
                    // The analysis branch also needs analysisData.items to hold at least one
                    // entry, since every field is read from get(0).
                    if (selectedTab == stateAnalysis && analysisData != null) {
                        // The value width is the screen width minus its title's width. Example: 14
                        // dp at density 3 is 42 px, a 4-character title takes 168 px, and on a
                        // 1080 px screen the value may use 912 px.
                        ViewUtil.setFitTextColor(lineOneLeftValue, analysisData.items.get(0).lineOneLeft,
                                (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[0].length()), secondAreaTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
                        // The value views are looked up again with the same ids used in
                        // onCreateView, so the fields point at the current layout's views.
                        lineOneRightValue = (TextView) rootView.findViewById(IdRes.line_one_right_value);
                        ViewUtil.setFitTextColor(lineOneRightValue, analysisData.items.get(0).lineOneRight,
                                (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[1].length()), secondAreaTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
                        lineTwoLeftValue = (TextView) rootView.findViewById(IdRes.line_two_left_value);
                        ViewUtil.setFitTextColor(lineTwoLeftValue, analysisData.items.get(0).lineTwoLeft,
                                (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[2].length()), secondAreaTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
                        lineTwoRightValue = (TextView) rootView.findViewById(IdRes.line_two_right_value);
                        ViewUtil.setFitTextColor(lineTwoRightValue, analysisData.items.get(0).lineTwoRight,
                                (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[3].length()), secondAreaTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));

                        // The diagram is set up again with the same theme colors and line widths
                        // as updateAbilityDiagram but with the newly parsed analysisData.
                        abilityDiagram.setup(ThemeColor.getSkinColor(ThemeAttr.DIAGRAM_OUTLINE), (int) ViewUtil.dpToPx(activity, 2),
                                ThemeColor.getSkinColor(ThemeAttr.TITLE_TEXT), (int) ViewUtil.dpToPx(activity, 2),
                                ThemeColor.getSkinColor(ThemeAttr.DIAGRAM_GRID), (int) ViewUtil.dpToPx(activity, 2),
                                ThemeColor.getSkinColor(ThemeAttr.DIAGRAM_FILL), (int) ViewUtil.dpToPx(activity, 2),
                                ThemeColor.getSkinColor(ThemeAttr.DIAGRAM_FILL), chartColor, config.getProperty("ABILITY_DIAGRAM_SHOW_TEXT").split(","),
                                abilityTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT), analysisData);
                        // Both fillRangeData calls add to totalValue, so it must be reset here or
                        // the sum of earlier responses would carry over. Example: left scores −2,
                        // 3, 1, 0 give 2 and right scores 1, −1, 2, 2 give 4, so the total shows
                        // 6.
                        totalValue = 0;
                        int[] values = new int[4];
                        boolean[] leftState = new boolean[4];
                        int[] color = new int[4];
                        fillRangeData(values, color, leftState, true);
                        // The left column gets the unsigned values plus each score's color and
                        // sign state, separated by 1 dp lines in the section background color.
                        appraiseWidget.setLeftColumn(values, leftState, color, ThemeColor.getSkinColor(ThemeAttr.SECTION_BACKGROUND), (int) ViewUtil.dpToPx(activity, 1));

                        int[] rightValues = new int[4];
                        boolean[] rightLeftState = new boolean[4];
                        int[] rightColor = new int[4];
                        fillRangeData(rightValues, rightColor, rightLeftState, false);
                        appraiseWidget.setRightColumn(rightValues, rightLeftState, rightColor, ThemeColor.getSkinColor(ThemeAttr.SECTION_BACKGROUND), (int) ViewUtil.dpToPx(activity, 1));
                        // The total label from the configuration is joined directly to the number,
                        // so any spacing has to be part of the configured text.
                        appraiseWidget.setTotal(config.getProperty("APPRAISE_WIDGET_TOTAL_TEXT") + totalValue);
                        appraiseWidget.reload();
                        // The touch listener is set again after reload, so taps on the appraisal
                        // list still reach the shared detector.
                        appraiseWidget.getAppraiseListView().setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return gestureDetector.onTouchEvent(event);
                            }
                        });
                    } else if (selectedTab == stateFinance) {
                        // The finance tab shows no real update time; only the title followed by "
                        // --" is fitted to the full screen width.
                        ViewUtil.setFitText(updateTimeText, config.getProperty("FINANCE_ANALYSIS_V2_UPDATE_TIME_TITLE") + " --",
                                (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 14));
                        // Redraws the rows from the data that requestCallback handed to
                        // financeAdapter just before posting this message.
                        financeAdapter.notifyDataSetChanged();
                    } else if (selectedTab == stateType)
                        detailAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // The touch notification acts only when the int argument "PAGE " differs from
                    // the frame height that AlertHelper reads from the same arguments.
                    if (args.getInt("PAGE ") != AlertHelper.getFrameHeight(args)) {
                        // The extra bundle must carry a "TOUCH " string: the value "TOUCH_DOWN "
                        // (trailing space included) hides the root view and any other value shows
                        // it again.
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Resets all three tab backgrounds before marking the selected one, so only one button ever
     * looks pressed, then shows only the matching container and requests fresh data for that tab.
     */
    private void updateTabs() {
        analysisTab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        typeTab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        financeTab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        if (selectedTab == stateAnalysis) {
            analysisTab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.VISIBLE);
            typeContent.setVisibility(View.GONE);
            financeContent.setVisibility(View.GONE);
        } else if (selectedTab == stateFinance) {
            financeTab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.GONE);
            typeContent.setVisibility(View.GONE);
            financeContent.setVisibility(View.VISIBLE);
        } else if (selectedTab == stateType) {
            typeTab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.GONE);
            typeContent.setVisibility(View.VISIBLE);
            financeContent.setVisibility(View.GONE);
        }
        // Tags are one-based: analysis sends "1", finance "2" and type "3".
        sendRequest(Integer.toString(selectedTab + 1), idCode);
    }

    /**
     * The tag is parsed back into requestTab, so a response that arrives after the user has
     * switched tabs is dropped instead of being parsed for the wrong tab; onClosed is passed on
     * whatever the selected tab is.
     */
    private void sendRequest(String tag, String id) {
        final int requestTab = Integer.parseInt(tag) - 1;
        int result = PublishTelegram.getInstance().send(RequestBuilder.getInstance()
                .createFinanceAnalysisRequest(tag, id), new QueryCallback() {
            @Override
            public void onResponse(QueryResult queryResult) {
                if (requestTab == selectedTab)
                    requestCallback.onResponse(queryResult);
            }

            @Override
            public void onClosed() {
                requestCallback.onClosed();
            }
        });

        // A negative result from send is turned into a message by AlertHelper and shown as a
        // toast, and the loading indicator is dismissed because no response will follow.
        if (result < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
            loadingIndicator.dismissProgressDialog();
        }
    }

    // values receive the unsigned numbers, color and state follow the sign
    private void fillRangeData(int[] values, int[] color, boolean[] leftState, boolean isLeft) {
        if (analysisData != null) {
            int dom1;
            int dom2;
            int dom3;
            int dom4;
            int absDom1;
            int absDom2;
            int absDom3;
            int absDom4;

            if (isLeft) {
                try {
                    // trim is needed because Integer.parseInt rejects surrounding spaces;
                    // replaceAll drops every '-', not only a leading one.
                    dom1 = Integer.parseInt(analysisData.items.get(0).leftScore1.trim());
                    absDom1 = Integer.parseInt(analysisData.items.get(0).leftScore1.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    dom1 = 0;
                    absDom1 = 0;
                }
                try {
                    dom2 = Integer.parseInt(analysisData.items.get(0).leftScore2.trim());
                    absDom2 = Integer.parseInt(analysisData.items.get(0).leftScore2.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    dom2 = 0;
                    absDom2 = 0;
                }
                try {
                    dom3 = Integer.parseInt(analysisData.items.get(0).leftScore3.trim());
                    absDom3 = Integer.parseInt(analysisData.items.get(0).leftScore3.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    dom3 = 0;
                    absDom3 = 0;
                }
                try {
                    dom4 = Integer.parseInt(analysisData.items.get(0).leftScore4.trim());
                    absDom4 = Integer.parseInt(analysisData.items.get(0).leftScore4.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    absDom4 = 0;
                    dom4 = 0;
                }
            } else {
                // The right column reads rightScore1 to rightScore4, with the same parsing and the
                // same zero fallback as the left column.
                try {
                    dom1 = Integer.parseInt(analysisData.items.get(0).rightScore1.trim());
                    absDom1 = Integer.parseInt(analysisData.items.get(0).rightScore1.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    dom1 = 0;
                    absDom1 = 0;
                }
                try {
                    dom2 = Integer.parseInt(analysisData.items.get(0).rightScore2.trim());
                    absDom2 = Integer.parseInt(analysisData.items.get(0).rightScore2.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    dom2 = 0;
                    absDom2 = 0;
                }
                try {
                    dom3 = Integer.parseInt(analysisData.items.get(0).rightScore3.trim());
                    absDom3 = Integer.parseInt(analysisData.items.get(0).rightScore3.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    dom3 = 0;
                    absDom3 = 0;
                }
                try {
                    dom4 = Integer.parseInt(analysisData.items.get(0).rightScore4.trim());
                    absDom4 = Integer.parseInt(analysisData.items.get(0).rightScore4.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    absDom4 = 0;
                    dom4 = 0;
                }
            }
            // Only magnitudes go to the widget, so the sign survives only through the color and
            // the state flag set below.
            values[0] = absDom1;
            values[1] = absDom2;
            values[2] = absDom3;
            values[3] = absDom4;

            // 决定颜色
            if (dom1 < 0) {
                color[0] = colorDown;
                leftState[0] = false;
            } else {
                color[0] = colorUp;
                leftState[0] = true;
            }

            if (dom2 < 0) {
                color[1] = colorDown;
                leftState[1] = false;
            } else {
                color[1] = colorUp;
                leftState[1] = true;
            }
            if (dom3 < 0) {
                color[2] = colorDown;
                leftState[2] = false;
            } else {
                color[2] = colorUp;
                leftState[2] = true;
            }
            if (dom4 < 0) {
                color[3] = colorDown;
                leftState[3] = false;
            } else {
                color[3] = colorUp;
                leftState[3] = true;
            }

            // Adds instead of assigning, so the left and right calls together give the eight-score
            // sum; the caller resets totalValue first.
            totalValue += dom1 + dom2 + dom3 + dom4;
        }
    }

    /**
     * Called from onCreateView before any response has been parsed, so analysisData may still be
     * null here; the message 1 redraw repeats this setup once data arrives.
     */
    private void updateAbilityDiagram() {
        abilityDiagram.setup(ThemeColor.getSkinColor(ThemeAttr.DIAGRAM_OUTLINE), (int) ViewUtil.dpToPx(activity, 2),
                ThemeColor.getSkinColor(ThemeAttr.TITLE_TEXT), (int) ViewUtil.dpToPx(activity, 2),
                ThemeColor.getSkinColor(ThemeAttr.DIAGRAM_GRID), (int) ViewUtil.dpToPx(activity, 2),
                ThemeColor.getSkinColor(ThemeAttr.DIAGRAM_FILL), (int) ViewUtil.dpToPx(activity, 2),
                SkinUtility.getSkinColor(ThemeAttr.DIAGRAM_FILL), chartColor, properties.getProperty("ABILITY_DIAGRAM_SHOW_TEXT").split(","),
                abilityTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT), analysisData);
    }

    /**
     * Fills both columns with placeholders (zeros, left all false in colorDown, right all true in
     * colorUp, 1 dp black separators) and shows the current totalValue, which after recreation is
     * the restored sum.
     */
    private void initAppraiseWidget() {
        appraiseWidget.setTitleTextSize(bottomTextSize);
        appraiseWidget.setTitleHeight(bottomHeight);
        appraiseWidget.setContentHeight(bottomHeight);
        appraiseWidget.setLeftRightTitleTextColor(ThemeColor.getSkinColor(ThemeAttr.TITLE_TEXT));
        // Four entries per column, the same length as the arrays built in the message 1 redraw.
        appraiseWidget.setLeftColumn(new int[]{0, 0, 0, 0}, new boolean[]{false, false, false, false},
                new int[]{colorDown, colorDown, colorDown, colorDown}, Color.BLACK, (int) ViewUtil.dpToPx(activity, 1));
        appraiseWidget.setRightColumn(new int[]{0, 0, 0, 0}, new boolean[]{true, true, true, true},
                new int[]{colorUp, colorUp, colorUp, colorUp}, Color.BLACK, (int) ViewUtil.dpToPx(activity, 1));
        appraiseWidget.setTotal(properties.getProperty("APPRAISE_WIDGET_TOTAL_TEXT") + totalValue);
        appraiseWidget.reload();
        appraiseWidget.getAppraiseListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Puts "--" in the four value views, using the same width rule as message 1, until analysis
     * data arrives.
     */
    private void resetValueViews() {
        ViewUtil.setFitTextColor(lineOneLeftValue, "--",
                (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[0].length()), secondAreaTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
        lineOneRightValue = (TextView) rootView.findViewById(IdRes.line_one_right_value);
        ViewUtil.setFitTextColor(lineOneRightValue, "--",
                (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[1].length()), secondAreaTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
        lineTwoLeftValue = (TextView) rootView.findViewById(IdRes.line_two_left_value);
        ViewUtil.setFitTextColor(lineTwoLeftValue, "--",
                (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[2].length()), secondAreaTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
        lineTwoRightValue = (TextView) rootView.findViewById(IdRes.line_two_right_value);
        ViewUtil.setFitTextColor(lineTwoRightValue, "--",
                (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[3].length()), secondAreaTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
    }

    /**
     * Shared by all three tabs; sendRequest only passes on responses for the tab that is still
     * selected.
     */
    private QueryCallback requestCallback = new QueryCallback() {

        @Override
        public void onResponse(QueryResult queryResult) {

            // Dismissed first, so the indicator goes away on success and on error alike.
            loadingIndicator.dismissProgressDialog();

            // The parser is chosen by the selected tab; sendRequest passes on only responses
            // requested for the tab that is still selected. selectedTab decides which of
            // analysisData, financeData or detailData receives the content.
            if (queryResult.status == 0 && queryResult.errorCode == 0) {

                // data sync ------------------------------------------
                if (selectedTab == stateAnalysis)
                    analysisData = ParserTelegram.parseAnalysis(queryResult.content);
                else if (selectedTab == stateFinance) {
                    // The adapters get the new data before message 1 calls notifyDataSetChanged,
                    // so the redraw reads it.
                    financeData = ParserTelegram.parseFinance(queryResult.content);
                    financeAdapter.setData(financeData);
                } else {
                    detailData = ParserTelegram.parseDetail(queryResult.content);
                    detailAdapter.setData(detailData);
                }
                // The views are changed from handleMessage rather than here, on the thread the
                // handler is bound to.
                uiHandler.sendEmptyMessage(1);
            } else {
                ToastUtil.show(activity, queryResult.message);
            }
        }

        @Override
        public void onClosed() {
            // When the exchange closes, the configured timeout text is shown and the indicator is
            // dismissed.
            ToastUtil.show(activity, config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            loadingIndicator.dismissProgressDialog();
        }
    };

    @Override
    public void onItemChanged(STKItem item) {

        // A null code is stored as "", so idCode is never null after this.
        if (item.code != null)
            idCode = item.code;
        else
            idCode = "";
    }

    @Override
    protected void onTelegramEvent(TelegramEvent event) {
    }

    @Override
    public void refresh() {
        sendRequest(Integer.toString(selectedTab + 1), idCode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (subscribed && AppConfig.layoutMode == 3) {
            if (arguments.getBoolean("Medium")) {
                Intent i = new Intent();
                i.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, i);
            } else if (arguments.getBoolean("Simple")) {
                Intent i = new Intent();
                i.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, arguments.getInt("Area"), i);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        if (savedInstanceState == null) {
            // Each list is one comma-separated configuration value, split with String.split.
            topTabNames = properties.getProperty("FINANCE_ANALYSIS_V2_TOP_TAB_NAMES").split(",");
            topTabCodes = properties.getProperty("FINANCE_ANALYSIS_V2_TOP_TAB_CODES").split(",");
            secondAreaNames = properties.getProperty("FINANCE_ANALYSIS_V2_SECOND_AREA_NAMES").split(",");
            secondAreaTextSize = (int) ViewUtil.dpToPx(activity, secondAreaTextDefault);
            topTabHeight = (int) ViewUtil.dpToPx(activity, topTabHeightDefault);
            topTabTextSize = (int) ViewUtil.dpToPx(activity, topTabTextDefault);
            bottomHeight = (int) ViewUtil.dpToPx(activity, bottomHeightDefault);
            bottomTextSize = (int) ViewUtil.dpToPx(activity, bottomTextDefault);
            abilityTextSize = (int) ViewUtil.dpToPx(activity, abilityTextDefault);

            selectedTab = stateAnalysis;

            typeTopAreaTitles = properties.getProperty("FINANCE_ANALYSIS_V2_TOP_AREA_TITLE").split(",");
            typeTopTitles = properties.getProperty("FINANCE_ANALYSIS_V2_TOP_TITLE").split(",");
            // The center column is 14 dp per character of the center title (typeTopTitles[4]), so
            // that array needs at least five entries.
            typeEmptyWidth = (int) ViewUtil.dpToPx(activity, 14) * typeTopTitles[4].length();
            // The 5 dp × 2 subtracts a margin on each side before the rest is split evenly between
            // the two column groups.
            typeOtherWidth = (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 5) * 2.0F - typeEmptyWidth) / 2;
            itemTextSize = (int) ViewUtil.dpToPx(activity, itemTextDefault);

            financeContentTitles = properties.getProperty("FINANCE_ANALYSIS_V2_TAB_FINANCE").split(",");

            // A fresh start has no total and an empty code until onItemChanged delivers one.
            totalValue = 0;
            idCode = "";
        } else {
            topTabNames = savedInstanceState.getStringArray("topTabNames");
            topTabCodes = savedInstanceState.getStringArray("topTabCodes");
            secondAreaNames = savedInstanceState.getStringArray("secondAreaNames");
            secondAreaTextSize = savedInstanceState.getInt("secondAreaTextSize");
            topTabHeight = savedInstanceState.getInt("topTabHeight");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            bottomHeight = savedInstanceState.getInt("bottomHeight");
            bottomTextSize = savedInstanceState.getInt("bottomTextSize");
            abilityTextSize = savedInstanceState.getInt("abilityTextSize");
            // selectedTab is restored from "topTabIndex", the key onSaveInstanceState writes it
            // under.
            selectedTab = savedInstanceState.getInt("topTabIndex");
            typeTopAreaTitles = savedInstanceState.getStringArray("typeTopAreaTitle");
            typeTopTitles = savedInstanceState.getStringArray("typeTopTitle");
            typeEmptyWidth = savedInstanceState.getInt("typeEmptyWidth");
            typeOtherWidth = savedInstanceState.getInt("typeOtherWidth");
            itemTextSize = savedInstanceState.getInt("itemTextSize");
            financeContentTitles = savedInstanceState.getStringArray("financeContentTitle");
            totalValue = savedInstanceState.getInt("totalText");
            idCode = savedInstanceState.getString("idCode");
        }

        // The colors are not saved, so they are set after either branch.
        colorDown = 0xFF008400;
        colorUp = 0xFFAF0000;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(LayoutIds.fragment_finance_analysis_v2, container, false);
        rootView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.BACKGROUND));

        ((LinearLayout) rootView.findViewById(IdRes.tab_layout)).getLayoutParams().height = topTabHeight;
        analysisTab = (DratetoButton) rootView.findViewById(IdRes.tab_analysis);
        analysisTab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        // Replacing the button's id with its tab index lets the click handler compare v.getId()
        // with selectedTab; later lookups by the layout id on rootView will not find this button.
        analysisTab.setId(tabAnalysisIndex);
        // Each tab label is fitted to a third of the screen width, one third per tab.
        ViewUtil.setFitTextColor(analysisTab, topTabNames[tabAnalysisIndex], (int) (ViewUtil.getScreenWidth(activity) / 3f), topTabTextSize, ThemeColor.getSkinColor(ThemeAttr.TITLE_TEXT));
        analysisTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already selected does nothing, so it sends no
                // repeated request.
                if (v.getId() != selectedTab) {
                    selectedTab = stateAnalysis;
                    uiHandler.sendEmptyMessage(0);
                }
            }
        });

        financeTab = (DratetoButton) rootView.findViewById(IdRes.tab_finance);
        financeTab.setId(tabFinanceIndex);
        financeTab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextColor(financeTab, topTabNames[tabFinanceIndex], (int) (ViewUtil.getScreenWidth(activity) / 3f), topTabTextSize, ThemeColor.getSkinColor(ThemeAttr.TITLE_TEXT));
        financeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != selectedTab) {
                    selectedTab = stateFinance;
                    uiHandler.sendEmptyMessage(0);
                }
            }
        });

        typeTab = (DratetoButton) rootView.findViewById(IdRes.tab_type);
        typeTab.setId(tabTypeIndex);
        typeTab.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        ViewUtil.setFitTextColor(typeTab, topTabNames[tabTypeIndex], (int) (ViewUtil.getScreenWidth(activity) / 3f), topTabTextSize, ThemeColor.getSkinColor(ThemeAttr.TITLE_TEXT));
        typeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != selectedTab) {
                    selectedTab = stateType;
                    uiHandler.sendEmptyMessage(0);
                }
            }
        });

        analysisContent = (LinearLayout) rootView.findViewById(IdRes.content_analysis);

        // Second
        ((LinearLayout) rootView.findViewById(IdRes.second_top_layout)).setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.HEADER_BACKGROUND));
        lineOneLeftTitle = (TextView) rootView.findViewById(IdRes.line_one_left_title);
        // A title's width is its character count times the text size, the same amount the value
        // views subtract from the screen width.
        ViewUtil.setFitTextColor(lineOneLeftTitle, secondAreaNames[0],
                secondAreaTextSize * secondAreaNames[0].length(), secondAreaTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
        lineOneRightTitle = (TextView) rootView.findViewById(IdRes.line_one_right_title);
        ViewUtil.setFitTextColor(lineOneRightTitle, secondAreaNames[1],
                secondAreaTextSize * secondAreaNames[1].length(), secondAreaTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
        lineTwoLeftTitle = (TextView) rootView.findViewById(IdRes.line_two_left_title);
        ViewUtil.setFitTextColor(lineTwoLeftTitle, secondAreaNames[2],
                secondAreaTextSize * secondAreaNames[2].length(), secondAreaTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
        lineTwoRightTitle = (TextView) rootView.findViewById(IdRes.line_two_right_title);
        ViewUtil.setFitTextColor(lineTwoRightTitle, secondAreaNames[3],
                secondAreaTextSize * secondAreaNames[3].length(), secondAreaTextSize, ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
        lineOneLeftValue = (TextView) rootView.findViewById(IdRes.line_one_left_value);
        lineOneRightValue = (TextView) rootView.findViewById(IdRes.line_one_right_value);
        lineTwoLeftValue = (TextView) rootView.findViewById(IdRes.line_two_left_value);
        lineTwoRightValue = (TextView) rootView.findViewById(IdRes.line_two_right_value);
        // Shows "--" before any data so the value views are never empty; the fields are already
        // assigned just above.
        resetValueViews();
        abilityDiagram = (AbilityDiagram) rootView.findViewById(IdRes.ability);
        updateAbilityDiagram();
        // Bottom
        appraiseWidget = (AppraiseWidget) rootView.findViewById(IdRes.appraise);
        initAppraiseWidget();

        financeContent = (LinearLayout) rootView.findViewById(IdRes.content_finance);
        updateTimeText = (TextView) rootView.findViewById(IdRes.update_time);
        // The update time line starts as its title with " --", fitted to the full screen width at
        // 14 dp.
        DisplayUtil.fitText(updateTimeText, properties.getProperty("FINANCE_ANALYSIS_V2_UPDATE_TIME_TITLE") + " --",
                (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 14), ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));

        financeListView = (ListView) rootView.findViewById(IdRes.finance_listview);
        financeAdapter = new FinanceAdapter();
        financeAdapter.setTitles(financeContentTitles);
        // financeData may be null here; the adapter then shows every title with "--" as its
        // content.
        financeAdapter.setData(financeData);
        financeListView.setAdapter(financeAdapter);

        typeContent = (LinearLayout) rootView.findViewById(IdRes.content_type);
        // Top
        typeTopLeftText = (TextView) rootView.findViewById(IdRes.type_top_left_text);
        // The two area titles above the column groups take typeOtherWidth each, with the center
        // gap typeEmptyWidth between them, all 20 dp tall.
        ViewUtil.setFitTextColor(typeTopLeftText, typeTopAreaTitles[0], typeOtherWidth, ViewUtil.dpToPx(activity, 14), ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
        typeTopLeftText.getLayoutParams().width = typeOtherWidth;
        typeTopLeftText.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 20);
        rootView.findViewById(IdRes.type_top_empty).getLayoutParams().width = typeEmptyWidth;
        rootView.findViewById(IdRes.type_top_empty).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 20);
        typeTopRightText = (TextView) rootView.findViewById(IdRes.type_top_right_text);
        ViewUtil.setFitTextColor(typeTopRightText, typeTopAreaTitles[1], typeOtherWidth, ViewUtil.dpToPx(activity, 14), ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
        typeTopRightText.getLayoutParams().width = typeOtherWidth;
        typeTopRightText.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 20);

        typeTopTitleLayout = (LinearLayout) rootView.findViewById(IdRes.type_top_title_layout);
        // The header row is one 14 dp step taller than the first title has characters. Example: a
        // 4-character title at density 3 gives (4 + 1) × 42 = 210 px.
        typeTopTitleLayout.getLayoutParams().height = (int) ((typeTopTitles[0].length() + 1) * ViewUtil.dpToPx(activity, 14));

        typeTopTitleLayout.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.SECTION_BACKGROUND));
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(typeOtherWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams typeEmptyLayoutParams = new LinearLayout.LayoutParams(typeEmptyWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        // Titles are added in order: the entry at index 4 gets the center width and every other
        // entry a quarter of typeOtherWidth, the same widths as the row columns in DetailAdapter.
        for (int i = 0; i < typeTopTitles.length; i++) {
            TextView item = new TextView(activity);
            item.setText(typeTopTitles[i]);
            item.setGravity(Gravity.CENTER);
            if (i == 4) {
                ViewUtil.setFitTextColor(item, typeTopTitles[i], typeEmptyWidth, ViewUtil.dpToPx(activity, 14), ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
                typeTopTitleLayout.addView(item, typeEmptyLayoutParams);
            } else {
                ViewUtil.setFitTextColor(item, typeTopTitles[i], typeOtherWidth / 4, ViewUtil.dpToPx(activity, 14), ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
                typeTopTitleLayout.addView(item, titleLayoutParams);
            }
        }

        typeListView = (ListView) rootView.findViewById(IdRes.type_listview);
        detailAdapter = new DetailAdapter();
        detailAdapter.setData(detailData);
        typeListView.setAdapter(detailAdapter);

        // Marks the restored or default tab, shows its container and sends the first request with
        // the current idCode.
        updateTabs();

        // Created after updateTabs, but before any touch listener below can call it.
        gestureDetector = new GestureDetector(activity, new TapGestureListener());
        // The STATUS argument defaults to 0; the two observer registrations made here are removed
        // in onDestroyView under the same subscribed condition.
        if (subscribed) {
            windowStatus = arguments.getInt("STATUS", 0);
            ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
            // These listeners return the detector's result, and because TapGestureListener.onDown
            // returns true the views keep the touch and receive the rest of the gesture.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            appraiseWidget.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            appraiseWidget.getAppraiseListView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            // The list sees the gesture too, so that a drag scrolls its rows (nestedScrollingEnabled: the page's body,
            // which takes every vertical drag, leaves them to it).
            financeListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detector's result is ignored here and false is returned, so the list
                    // still handles the touch itself.
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending tab, redraw and touch messages so none of them reaches the views of the
        // destroyed layout.
        uiHandler.removeCallbacksAndMessages(null);

        if (subscribed) {
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("topTabNames", topTabNames);
        outState.putStringArray("topTabCodes", topTabCodes);
        outState.putStringArray("secondAreaNames", secondAreaNames);
        outState.putInt("secondAreaTextSize", secondAreaTextSize);
        outState.putInt("topTabHeight", topTabHeight);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putInt("bottomHeight", bottomHeight);
        outState.putInt("bottomTextSize", bottomTextSize);
        outState.putInt("abilityTextSize", abilityTextSize);
        outState.putInt("topTabIndex", selectedTab);
        outState.putStringArray("typeTopAreaTitle", typeTopAreaTitles);
        outState.putStringArray("typeTopTitle", typeTopTitles);
        outState.putInt("typeEmptyWidth", typeEmptyWidth);
        outState.putInt("typeOtherWidth", typeOtherWidth);
        outState.putInt("itemTextSize", itemTextSize);
        outState.putStringArray("financeContentTitle", financeContentTitles);
        outState.putInt("totalText", totalValue);
        outState.putString("idCode", idCode);
    }

    @Override
    public void onNotification(EnumSet.ObserverType category, Bundle data,
                         Bundle extra) {

        if (category == EnumSet.ObserverType.WINDOW_CHANGE) {
            windowStatus = data.getInt("AFTER_STATUS");
        } else if (category == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = 2;
            msg.setData(extra);
            uiHandler.sendMessage(msg);


        }
    }

    /**
     * The row count follows titles, not data; row i shows titles[i] with data.values.get(i), so a
     * non-null values list needs at least as many entries as there are titles.
     */
    private class FinanceAdapter extends BaseAdapter {

        private FinanceData data;
        private String[] titles;
        private int rowHeight;

        public FinanceAdapter() {
            // Rows are three text sizes tall; example: 42 px text gives 126 px rows.
            rowHeight = itemTextSize * 3;
        }

        public void setData(FinanceData value) {
            this.data = value;
        }

        public void setTitles(String[] titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Object getItem(int position) {
            // Throws if data is null; getView calls it only after checking data and data.values,
            // and casts the element to String.
            return data.values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FinanceViewHolder viewHolder;
            // A new row is inflated only when there is no view to reuse; the holder kept in its
            // tag saves repeated lookups.
            if (convertView == null) {
                viewHolder = new FinanceViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_finance_analysis_finance_v2, parent, false);

                convertView.getLayoutParams().height = rowHeight;
                viewHolder.titleText = (TextView) convertView.findViewById(IdRes.title);
                viewHolder.contentText = (TextView) convertView.findViewById(IdRes.content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FinanceViewHolder) convertView.getTag();
            }

            // Text and colors are reset first because a reused row still shows the values of the
            // row it was before.
            viewHolder.titleText.setText("");
            viewHolder.contentText.setText("");

            viewHolder.titleText.setTextColor(ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
            viewHolder.contentText.setTextColor(ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));

            // Title and content each fit into half of the screen width at itemTextSize.
            ViewUtil.setFitText(viewHolder.titleText, titles[position],
                    (int) (ViewUtil.getScreenWidth(activity) / 2f), itemTextSize);

            // Shows "--" when there is no data, no values list, or a null element at this
            // position.
            if (data != null && data.values != null)
                ViewUtil.setFitText(viewHolder.contentText, getItem(position) == null ? "--" : (String) getItem(position),
                        (int) (ViewUtil.getScreenWidth(activity) / 2f), itemTextSize);
            else
                ViewUtil.setFitText(viewHolder.contentText, "--",
                        (int) (ViewUtil.getScreenWidth(activity) / 2f), itemTextSize);

            return convertView;
        }
    }

    private class FinanceViewHolder {
        TextView titleText;
        TextView contentText;
    }

    /**
     * Rows come from data.rows with their count taken from data.count, so rows must hold at least
     * count entries; selectedPosition −1 means that no row is highlighted.
     */
    private class DetailAdapter extends BaseAdapter {

        private DetailData data;
        private int rowHeight;
        private int selectedPosition;
        private int normalTextColor = 0xFFCE980C;
        private int selectedBgColor = 0xFF0C8BCF;
        private int normalBgColor = 0xFF2C3235;
        /**
         * The selected row's column text uses this theme color and its center cell uses
         * selectedBgColor; the center top line keeps the title color.
         */
        private int selectedTextColor;

        public DetailAdapter() {
            // Rows are four text sizes tall, one more than finance rows, to fit the two-line
            // center cell.
            rowHeight = itemTextSize * 4;
            selectedPosition = -1;
            normalTextColor = 0xFFF4AF03;
            selectedTextColor = ThemeColor.getSkinColor(ThemeAttr.HIGHLIGHT_TEXT);
        }

        public void setData(DetailData value) {
            this.data = value;
        }

        /**
         * Redraws through runOnUiThread so the adapter change runs on the main thread; −1 removes
         * the highlight.
         */
        public void setSelectedRow(int position) {
            selectedPosition = position;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            // An adapter with no data shows no rows, so getItem is not reached.
            return data == null ? 0 : data.count;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            DetailViewHolder viewHolder;
            // Each new row gets the header's widths: eight columns of a quarter of typeOtherWidth
            // and a center of typeEmptyWidth, all rowHeight tall.
            if (convertView == null) {
                viewHolder = new DetailViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_finance_analysis_v2, parent, false);

                viewHolder.col1Text = (TextView) convertView.findViewById(IdRes.one);
                viewHolder.col1Text.getLayoutParams().width = typeOtherWidth / 4;
                viewHolder.col1Text.getLayoutParams().height = rowHeight;
                viewHolder.col1Text.setGravity(Gravity.CENTER);
                viewHolder.col2Text = (TextView) convertView.findViewById(IdRes.two);
                viewHolder.col2Text.getLayoutParams().width = typeOtherWidth / 4;
                viewHolder.col2Text.getLayoutParams().height = rowHeight;
                viewHolder.col2Text.setGravity(Gravity.CENTER);
                viewHolder.col3Text = (TextView) convertView.findViewById(IdRes.three);
                viewHolder.col3Text.getLayoutParams().width = typeOtherWidth / 4;
                viewHolder.col3Text.getLayoutParams().height = rowHeight;
                viewHolder.col3Text.setGravity(Gravity.CENTER);
                viewHolder.col4Text = (TextView) convertView.findViewById(IdRes.four);
                viewHolder.col4Text.getLayoutParams().width = typeOtherWidth / 4;
                viewHolder.col4Text.getLayoutParams().height = rowHeight;
                viewHolder.col4Text.setGravity(Gravity.CENTER);
                viewHolder.centerLayout = (RelativeLayout) convertView.findViewById(IdRes.center);
                viewHolder.centerLayout.getLayoutParams().width = typeEmptyWidth;
                viewHolder.centerLayout.getLayoutParams().height = rowHeight;
                viewHolder.centerLayout.setGravity(Gravity.CENTER);
                viewHolder.centerTopText = (TextView) convertView.findViewById(IdRes.center_top);
                viewHolder.centerBottomText = (TextView) convertView.findViewById(IdRes.center_bottom);
                viewHolder.col5Text = (TextView) convertView.findViewById(IdRes.five);
                viewHolder.col5Text.getLayoutParams().width = typeOtherWidth / 4;
                viewHolder.col5Text.getLayoutParams().height = rowHeight;
                viewHolder.col5Text.setGravity(Gravity.CENTER);
                viewHolder.col6Text = (TextView) convertView.findViewById(IdRes.six);
                viewHolder.col6Text.getLayoutParams().width = typeOtherWidth / 4;
                viewHolder.col6Text.getLayoutParams().height = rowHeight;
                viewHolder.col6Text.setGravity(Gravity.CENTER);
                viewHolder.col7Text = (TextView) convertView.findViewById(IdRes.seven);
                viewHolder.col7Text.getLayoutParams().width = typeOtherWidth / 4;
                viewHolder.col7Text.getLayoutParams().height = rowHeight;
                viewHolder.col7Text.setGravity(Gravity.CENTER);
                viewHolder.col8Text = (TextView) convertView.findViewById(IdRes.eight);
                viewHolder.col8Text.getLayoutParams().width = typeOtherWidth / 4;
                viewHolder.col8Text.getLayoutParams().height = rowHeight;
                viewHolder.col8Text.setGravity(Gravity.CENTER);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DetailViewHolder) convertView.getTag();
            }

            // Text and colors are cleared first because the holder may belong to a reused row.
            viewHolder.col1Text.setText("");
            viewHolder.col2Text.setText("");
            viewHolder.col3Text.setText("");
            viewHolder.col4Text.setText("");
            viewHolder.centerTopText.setText("");
            viewHolder.centerBottomText.setText("");
            viewHolder.col5Text.setText("");
            viewHolder.col6Text.setText("");
            viewHolder.col7Text.setText("");
            viewHolder.col8Text.setText("");

            viewHolder.col1Text.setTextColor(ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
            viewHolder.col2Text.setTextColor(ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
            viewHolder.col3Text.setTextColor(ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
            viewHolder.col4Text.setTextColor(ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
            viewHolder.centerLayout.setBackgroundColor(normalBgColor);
            viewHolder.centerTopText.setTextColor(ThemeColor.getSkinColor(ThemeAttr.TITLE_TEXT));
            viewHolder.centerBottomText.setTextColor(normalTextColor);
            viewHolder.col5Text.setTextColor(ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
            viewHolder.col6Text.setTextColor(ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
            viewHolder.col7Text.setTextColor(ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));
            viewHolder.col8Text.setTextColor(ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT));

            // The listener is replaced on every bind so it holds this call's position; a reused
            // view would otherwise report the row it showed before.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchedPosition = position;
                    return gestureDetector.onTouchEvent(event);
                }
            });

            // Each column uses the selected text color only when this row is selectedPosition.
            ViewUtil.setFitTextColor(viewHolder.col1Text, ((DetailRow) getItem(position)).column1,
                    typeOtherWidth / 4, itemTextSize, selectedPosition != position ? ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT) : selectedTextColor);
            ViewUtil.setFitTextColor(viewHolder.col2Text, ((DetailRow) getItem(position)).column2,
                    typeOtherWidth / 4, itemTextSize, selectedPosition != position ? ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT) : selectedTextColor);
            ViewUtil.setFitTextColor(viewHolder.col3Text, ((DetailRow) getItem(position)).column3,
                    typeOtherWidth / 4, itemTextSize, selectedPosition != position ? ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT) : selectedTextColor);
            ViewUtil.setFitTextColor(viewHolder.col4Text, ((DetailRow) getItem(position)).column4,
                    typeOtherWidth / 4, itemTextSize, selectedPosition != position ? ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT) : selectedTextColor);

            // The center background shows the selection; every other row keeps normalBgColor.
            viewHolder.centerLayout.setBackgroundColor(selectedPosition != position ? normalBgColor : selectedBgColor);

            // The center top line numbers rows from 1: position 2 shows "3." followed by the row
            // name.
            ViewUtil.setFitTextColor(viewHolder.centerTopText, Integer.toString(position + 1) + "." +
                     ((DetailRow) getItem(position)).name, typeEmptyWidth, itemTextSize, ThemeColor.getSkinColor(ThemeAttr.TITLE_TEXT));
            // The minute value is joined to a configured suffix; setFitText sets no color, so this
            // line keeps normalTextColor from the reset above.
            ViewUtil.setFitText(viewHolder.centerBottomText, ((DetailRow) getItem(position)).minute +
                    properties.getProperty("FINANCE_ANALYSIS_V2_MINUTE"), typeEmptyWidth, itemTextSize);

            ViewUtil.setFitTextColor(viewHolder.col5Text, ((DetailRow) getItem(position)).column5,
                    typeOtherWidth / 4, itemTextSize, selectedPosition != position ? ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT) : selectedTextColor);
            ViewUtil.setFitTextColor(viewHolder.col6Text, ((DetailRow) getItem(position)).column6,
                    typeOtherWidth / 4, itemTextSize, selectedPosition != position ? ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT) : selectedTextColor);
            ViewUtil.setFitTextColor(viewHolder.col7Text, ((DetailRow) getItem(position)).column7,
                    typeOtherWidth / 4, itemTextSize, selectedPosition != position ? ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT) : selectedTextColor);
            ViewUtil.setFitTextColor(viewHolder.col8Text, ((DetailRow) getItem(position)).column8,
                    typeOtherWidth / 4, itemTextSize, selectedPosition != position ? ThemeColor.getSkinColor(ThemeAttr.VALUE_TEXT) : selectedTextColor);

            return convertView;
        }
    }

    /**
     * Keeps a row's ten text views and its center layout so reused rows skip their lookups.
     */
    private class DetailViewHolder {
        TextView col1Text;
        TextView col2Text;
        TextView col3Text;
        TextView col4Text;
        RelativeLayout centerLayout;
        TextView centerTopText;
        TextView centerBottomText;
        TextView col5Text;
        TextView col6Text;
        TextView col7Text;
        TextView col8Text;
    }

    /**
     * One listener serves every view the shared detector is attached to.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            detailAdapter.setSelectedRow(touchedPosition);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (AppConfig.layoutMode == 3) {
                if (selectedTab == stateType) {
                    detailAdapter.setSelectedRow(-1);
                }
                if (arguments.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String frameType = arguments.getString("FRAME");
                if (frameType == null)
                    return true;
                Bundle fBundle = new Bundle();
                fBundle.putString("FRAME", frameType);

                ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, fBundle, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return true;
        }

    }
}
