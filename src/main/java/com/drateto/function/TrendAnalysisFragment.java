/*
 * Builds a two-part trend analysis screen. The upper part is a list with one row per
 * upWindowLeftTitles entry, each row showing a title and five arrow icons. The lower part has
 * header titles, three circle icons with dash text and three coloured vertical rating bars.
 * onCreate loads six title arrays from comma-separated properties or restores them from the saved
 * bundle; onCreateView sizes and fills every view from them, and onSaveInstanceState writes them
 * back. The fragment listens on ObserverHub for window change and touch notifications, and relays
 * touches through uiHandler to hide or show the root view. refreshQuote sends a quote request for
 * the code last passed to onItemSelected.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.VerticalRatingBar;

import request.RequestBuilder;
import app.ui.AlertHelper;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import observer.ObserverHub;
import observer.StockChangeListener;
import theme.ThemeAttr;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

public class TrendAnalysisFragment extends BaseFragment
        implements StockChangeListener {

    // Item sizes
    private int upWindowItemWidth;
    /**
     * Like upWindowItemWidth, this is set in onCreateView to the screen width divided by its
     * window's header count. It is also saved and restored with the instance state.
     */
    private int downWindowItemWidth;
    /**
     * This is the pixel height used for every upper list row and each of its cell layouts,
     * converted from topTitleHeight dp.
     */
    private int upRowHeight;
    private int downRowHeight;
    private View rootView;

    private final boolean useLegacyLayout = false;

    private final String functionName = "TrendAnalysisV2";

    // Text sizes and heights
    private final int titleTextSize = 12;
    /**
     * The sizes in this group are dp values and pass through ViewUtil.dp before any view uses
     * them.
     */
    private final int updateTimeHeight = 18;
    private final int valueTextSize = 12;
    private final int topTitleHeight = 18;

    // Layout heights
    private final int dataLayoutHeight = 30;

    // Icon sizes
    private final int adapterIconSize = 15;
    private final int iconSize = 20;

    // Colors
    private final int ratingRedColor = 0xFFAF0000;
    /**
     * These are opaque ARGB colours. The rating bars use the red and green values, and the divider
     * line uses the dark one.
     */
    private final int ratingGreenColor = 0xFF008400;
    private final int dividerColor = 0xFF24292C;

    // State
    private int status;
    /**
     * Set by onItemSelected and read by refreshQuote when it builds the request.
     */
    private String selectedCode = "";

    // Window titles
    private String[] upWindowTopFunctions;
    /**
     * Each array is one comma-separated property. Entries 0 and 1 of a TopFunctions array fill the
     * window title and update-time label, TopTitles fill the header cells, and LeftTitles label
     * the rows.
     */
    private String[] downWindowTopFunctions;
    private String[] upWindowTopTitles;
    private String[] downWindowTopTitles;
    private String[] upWindowLeftTitles;
    private String[] downWindowLeftTitles;

    // UI references - Up window
    private TextView upTitleView;
    private TextView upUpdateTimeView;
    private TextView upUpdateTimeValueView;
    private ListView upTrendListView;
    /**
     * The adapter reads upWindowLeftTitles and upWindowItemWidth directly from this fragment
     * rather than holding its own copies.
     */
    private TrendAdapter trendAdapter;

    // UI references - Down window
    private TextView downTitleView;
    private TextView downUpdateTimeView;
    private TextView downUpdateTimeValueView;
    private TextView iconAText;
    private TextView iconBText;
    private TextView iconCText;
    private ImageView iconA;
    private ImageView iconB;
    private ImageView iconC;
    private VerticalRatingBar ratingBarA;
    private VerticalRatingBar ratingBarB;
    private VerticalRatingBar ratingBarC;

    // Gesture and handling
    private GestureDetector gestureDetector;
    /**
     * Message 0 redraws the upper list and message 1 applies a touch notification to rootView's
     * visibility.
     */
    private Handler uiHandler;
    private QueryCallback quoteCallback;

    private final int defaultMode = 0;
    private final int alternateMode = 1;

    /**
     * The handler and callback are built here, before any view exists. Message 0 uses trendAdapter
     * and message 1 uses rootView, so both messages are handled correctly only after onCreateView
     * has assigned those fields.
     */
    public TrendAnalysisFragment() {
        super();
        this.uiHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        trendAdapter.notifyDataSetChanged();
                        return true;

                    case 1:
                        // Touch relays change visibility only when the PAGE int differs from
                        // AlertHelper.getFrameHeight(arguments).
                        if (arguments.getInt("PAGE ") != AlertHelper
                                .getFrameHeight(arguments)) {
                            // This bundle is the optional data from a WINDOW_TOUCH notification. A
                            // TOUCH value equal to "TOUCH_DOWN " hides the whole fragment view,
                            // and any other value shows it again. Keys and values are compared
                            // exactly, trailing space included.
                            Bundle data = msg.getData();
                            if (data.getString("TOUCH ").equals("TOUCH_DOWN ")) {
                                rootView.setVisibility(View.GONE);
                            } else {
                                rootView.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                }
                // Any other message code is reported as not handled.
                return false;
            }
        });
        this.quoteCallback = new QueryCallback() {
            @Override
            public void onResponse(QueryResult result) {
                // A non-zero code or subCode counts as a failure and shows the server's message.
                // When both are zero, nothing is shown.
                if (result.code != 0 || result.subCode != 0) {
                    ToastUtil.show(activity, result.message);
                }
            }

            @Override
            public void onClosed() {
                // A closed exchange is reported with the server-timeout label, not with any
                // message from the result.
                ToastUtil.show(activity,
                        stringLabels
                                .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        };
    }

    /**
     * Builds the request packet for the code and sends it with quoteCallback. A negative return
     * from sendPacket means the send failed and is turned into an error text by AlertHelper.
     * Responses arrive later through quoteCallback.
     */
    private void requestQuote(String code) {
        String pkg = RequestBuilder.getInstance().build(code);
        int ret = PublishTelegram.getInstance().sendPacket(pkg, quoteCallback);
        if (ret < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, ret));
        }
    }

    @Override
    public void onItemSelected(STKItem stock) {
        // Only the code is stored; nothing is requested until refreshQuote is called.
        selectedCode = stock.code;
    }

    @Override
    protected void onPushEvent(TelegramEvent event) {
        // Empty implementation
    }

    @Override
    public void refreshQuote() {
        requestQuote(selectedCode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only in two-pane mode with screenMode 3 is the parent told which function this is. A
        // Medium frame sends request 1, and a Simple frame sends request 111 with Area as the
        // result code. Medium is checked first, so it wins if both flags are set.
        if (twoPane && AppConfig.screenMode == 3) {
            if (arguments.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode",
                        arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            } else if (arguments.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode",
                        arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(111,
                        arguments.getInt("Area"), intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields hold the same properties loaded from ConfigLoader, and the title arrays
        // below are read from properties.
        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.getProperties(activity);

        // A fresh start reads titles from properties, while a recreation restores them and the
        // widths from the bundle written by onSaveInstanceState. The keys on both sides must
        // match.
        if (savedInstanceState == null) {
            // Load window titles from Labels
            upWindowTopFunctions = properties.getProperty(
                    "TREND_ANALYSIS_V2_UP_WINDOW_TOP_FUNCTION_NAME").split(",");
            upWindowTopTitles = properties.getProperty(
                    "TREND_ANALYSIS_V2_UP_WINDOW_TOP_TITLE_NAME").split(",");
            upWindowLeftTitles = properties.getProperty(
                    "TREND_ANALYSIS_V2_UP_WINDOW_LEFT_TITLE_NAME").split(",");

            downWindowTopFunctions = properties.getProperty(
                    "TREND_ANALYSIS_V2_DOWN_WINDOW_TOP_FUNCTION_NAME").split(
                    ",");
            downWindowTopTitles = properties.getProperty(
                    "TREND_ANALYSIS_V2_DOWN_WINDOW_TOP_TITLE_NAME").split(",");
            downWindowLeftTitles = properties.getProperty(
                    "TREND_ANALYSIS_V2_DOWN_WINDOW_LEFT_TITLE_NAME").split(",");
        } else {
            upWindowTopFunctions = savedInstanceState
                    .getStringArray("upWindowTop");
            upWindowTopTitles = savedInstanceState
                    .getStringArray("upWindowTopName");
            upWindowLeftTitles = savedInstanceState
                    .getStringArray("upWindowLeftName");

            downWindowTopFunctions = savedInstanceState
                    .getStringArray("downWindowTop");
            downWindowTopTitles = savedInstanceState
                    .getStringArray("downWindowTopName");
            downWindowLeftTitles = savedInstanceState
                    .getStringArray("downWindowLeftName");

            // The restored widths are recomputed from the screen width in onCreateView, so they
            // take effect only until then.
            upWindowItemWidth = savedInstanceState.getInt("upWindowItemWidth");
            downWindowItemWidth = savedInstanceState
                    .getInt("downWindowItemWidth");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.initialized = true;
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(LayoutIds.fragment_trend_analysis_v2,
                container, false);

        // STATUS defaults to 0 when absent, and each WINDOW_CHANGE notification later overwrites
        // it with AFTER_STATUS.
        status = arguments.getInt("STATUS", 0);
        // Both types are registered so onNotification receives window changes and touch relays.
        ObserverHub.observerBus.addObserver(this, ObserverType.WINDOW_CHANGE);
        ObserverHub.observerBus.addObserver(this, ObserverType.WINDOW_TOUCH);

        // Setup background
        rootView.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.contentBackground));

        // ========== UP WINDOW SETUP ==========
        // Update time layout
        RelativeLayout upUpdateTimeLayout = (RelativeLayout) rootView
                .findViewById(IdRes.up_update_time_layout);
        // The layout params are edited in place, so the pixel height applies when the view is
        // first laid out.
        upUpdateTimeLayout.getLayoutParams().height = (int) ViewUtil
                .dp(activity, updateTimeHeight);
        upUpdateTimeLayout.setBackgroundColor(Color.DKGRAY);

        // Title view
        upTitleView = (TextView) rootView.findViewById(IdRes.up_title);
        upTitleView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.titleText));
        // The title gets a third of the screen width, and the update-time label and value get two
        // thirds. For example, a 1080 px screen gives 360 px and 720 px. The cast applies to the
        // screen width before the integer division.
        ViewUtil.setFitText(upTitleView, upWindowTopFunctions[0],
                (int) ViewUtil.getScreenWidth(activity) / 3,
                ViewUtil.dp(activity, titleTextSize));

        // Update time view
        upUpdateTimeView = (TextView) rootView
                .findViewById(IdRes.up_update_time);
        upUpdateTimeView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.titleText));
        ViewUtil.setFitText(upUpdateTimeView, upWindowTopFunctions[1],
                (int) ViewUtil.getScreenWidth(activity) * 2 / 3,
                ViewUtil.dp(activity, titleTextSize));

        // Update time value
        upUpdateTimeValueView = (TextView) rootView
                .findViewById(IdRes.up_update_time_value);
        upUpdateTimeValueView
                .setTextColor(ThemeColor.getSkinColor(ThemeAttr.titleText));
        ViewUtil
                .setFitText(upUpdateTimeValueView, "-/- -:-",
                        (int) ViewUtil.getScreenWidth(activity) * 2 / 3,
                        ViewUtil.dp(activity, valueTextSize));

        // Up trend title layout
        LinearLayout upTrendTitleLayout = (LinearLayout) rootView
                .findViewById(IdRes.up_trend_top_title_layout);
        upTrendTitleLayout.getLayoutParams().height = (int) ViewUtil.dp(
                activity, updateTimeHeight);
        upTrendTitleLayout
                .setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.headerBackground));

        // The header count sets the cell width: a 1080 px screen with 6 titles gives 180 px per
        // cell. The same width limits the title text in every list row.
        int upTitleCount = upWindowTopTitles.length;
        upWindowItemWidth = (int) (ViewUtil
                .getScreenWidth(activity) / upTitleCount);
        upRowHeight = (int) ViewUtil.dp(activity, topTitleHeight);

        // Width 0 with weight 1 shares the row equally among the cells, and height -1 is
        // MATCH_PARENT. This one params object is passed for every header cell in both windows.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0,
                -1);
        itemParams.weight = 1.0F;

        // Add header titles
        for (int i = 0; i < upTitleCount; i++) {
            TextView headerText = new TextView(activity);
            ViewUtil
                    .setFitTextWithColor(headerText,
                            upWindowTopTitles[i],
                            upWindowItemWidth,
                            ViewUtil.dp(activity, titleTextSize),
                            ThemeColor.getSkinColor(ThemeAttr.contentText));
            headerText.setGravity(Gravity.CENTER);

            // The first header sits above the row-label column. INVISIBLE hides its text but keeps
            // its share of the width, so the other headers stay aligned with their columns.
            if (i == 0) {
                headerText.setVisibility(View.INVISIBLE);
            }

            upTrendTitleLayout.addView(headerText, itemParams);
        }

        // Up trend list view
        upTrendListView = (ListView) rootView
                .findViewById(IdRes.up_trend_listview);
        trendAdapter = new TrendAdapter();
        // setIconSize also sends message 0, so the list redraws with the new icon size once the
        // handler processes it.
        trendAdapter.setIconSize((int) ViewUtil.dp(activity,
                adapterIconSize), (int) ViewUtil.dp(activity,
                adapterIconSize));

        upTrendListView.setAdapter(trendAdapter);

        // ========== DOWN WINDOW SETUP ==========
        // Update time layout
        RelativeLayout downUpdateTimeLayout = (RelativeLayout) rootView
                .findViewById(IdRes.down_update_time_layout);
        downUpdateTimeLayout.getLayoutParams().height = (int) ViewUtil
                .dp(activity, updateTimeHeight);
        downUpdateTimeLayout.setBackgroundColor(Color.DKGRAY);

        // Title view
        downTitleView = (TextView) rootView.findViewById(IdRes.down_title);
        downTitleView.setTextColor(ThemeColor.getSkinColor(ThemeAttr.titleText));
        ViewUtil.setFitText(downTitleView, downWindowTopFunctions[0],
                (int) ViewUtil.getScreenWidth(activity) / 3,
                ViewUtil.dp(activity, titleTextSize));

        // Update time view
        downUpdateTimeView = (TextView) rootView
                .findViewById(IdRes.down_update_time);
        downUpdateTimeView
                .setTextColor(ThemeColor.getSkinColor(ThemeAttr.titleText));
        ViewUtil.setFitText(downUpdateTimeView, downWindowTopFunctions[1],
                (int) ViewUtil.getScreenWidth(activity) * 2 / 3,
                ViewUtil.dp(activity, titleTextSize));

        // Update time value
        downUpdateTimeValueView = (TextView) rootView
                .findViewById(IdRes.down_update_time_value);
        downUpdateTimeValueView.setTextColor(ThemeColor
                .getSkinColor(ThemeAttr.titleText));
        ViewUtil.setFitText(downUpdateTimeValueView, "-/- -:-",
                (int) ViewUtil.getScreenWidth(activity) * 2 / 3,
                ViewUtil.dp(activity, valueTextSize));

        // Down trend title layout
        LinearLayout downTrendTitleLayout = (LinearLayout) rootView
                .findViewById(IdRes.down_trend_top_title_layout);
        downTrendTitleLayout.getLayoutParams().height = (int) ViewUtil.dp(
                activity, updateTimeHeight);
        downTrendTitleLayout
                .setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.headerBackground));

        // The down window uses its own title count for cell width, for example 1080 px with 4
        // titles gives 270 px. The itemParams built for the up window are reused.
        int downTitleCount = downWindowTopTitles.length;
        downWindowItemWidth = (int) (ViewUtil
                .getScreenWidth(activity) / downTitleCount);
        downRowHeight = (int) ViewUtil.dp(activity, topTitleHeight);

        // Add header titles
        for (int i = 0; i < downTitleCount; i++) {
            TextView headerText = new TextView(activity);
            ViewUtil
                    .setFitTextWithColor(headerText,
                            downWindowTopTitles[i],
                            downWindowItemWidth,
                            ViewUtil.dp(activity, titleTextSize),
                            ThemeColor.getSkinColor(ThemeAttr.contentText));
            headerText.setGravity(Gravity.CENTER);

            // As above, the first header is kept invisible so the remaining headers line up over
            // the data columns.
            if (i == 0) {
                headerText.setVisibility(View.INVISIBLE);
            }

            downTrendTitleLayout.addView(headerText, itemParams);
        }

        // ========== DATA ROWS FOR DOWN WINDOW ==========
        // Row 1: Icon A, B, C
        LinearLayout dataRowOne = (LinearLayout) rootView
                .findViewById(IdRes.down_trend_data_one_layout);
        dataRowOne
                .setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.contentBackground));
        dataRowOne.getLayoutParams().height = (int) ViewUtil.dp(activity,
                dataLayoutHeight);

        TextView titleOneView = (TextView) rootView.findViewById(IdRes.title_one);
        // The first two left titles label the two data rows, icons and rating bars, in that order.
        ViewUtil
                .setFitTextWithColor(titleOneView,
                        downWindowLeftTitles[0],
                        downWindowItemWidth,
                        ViewUtil.dp(activity, titleTextSize),
                        ThemeColor.getSkinColor(ThemeAttr.contentText));

        // Icon A
        iconA = (ImageView) rootView.findViewById(IdRes.icon_a);
        iconA.getLayoutParams().height = (int) ViewUtil.dp(activity,
                iconSize);
        iconA.getLayoutParams().width = (int) ViewUtil.dp(activity, iconSize);
        // Icons A and C start with the up circle and B with the down circle. Each icon's text is a
        // single dash fitted to the down-window cell width.
        iconA.setImageResource(DrawableIds.icon_circle_up);

        iconAText = (TextView) rootView.findViewById(IdRes.icon_a_text);
        ViewUtil.setFitTextWithColor(iconAText, "-", downWindowItemWidth,
                ViewUtil.dp(activity, titleTextSize),
                ThemeColor.getSkinColor(ThemeAttr.contentText));

        // Icon B
        iconB = (ImageView) rootView.findViewById(IdRes.icon_b);
        iconB.getLayoutParams().height = (int) ViewUtil.dp(activity,
                iconSize);
        iconB.getLayoutParams().width = (int) ViewUtil.dp(activity, iconSize);
        iconB.setImageResource(DrawableIds.icon_circle_down);

        iconBText = (TextView) rootView.findViewById(IdRes.icon_b_text);
        ViewUtil.setFitTextWithColor(iconBText, "-", downWindowItemWidth,
                ViewUtil.dp(activity, titleTextSize),
                ThemeColor.getSkinColor(ThemeAttr.contentText));

        // Icon C
        iconC = (ImageView) rootView.findViewById(IdRes.icon_c);
        iconC.getLayoutParams().height = (int) ViewUtil.dp(activity,
                iconSize);
        iconC.getLayoutParams().width = (int) ViewUtil.dp(activity, iconSize);
        iconC.setImageResource(DrawableIds.icon_circle_up);

        iconCText = (TextView) rootView.findViewById(IdRes.icon_c_text);
        ViewUtil.setFitTextWithColor(iconCText, "-", downWindowItemWidth,
                ViewUtil.dp(activity, titleTextSize),
                ThemeColor.getSkinColor(ThemeAttr.contentText));

        // Divider line
        rootView.findViewById(IdRes.divide_line).getLayoutParams().height = 1;
        rootView.findViewById(IdRes.divide_line).setBackgroundColor(
                dividerColor);

        // Row 2: Rating bars A, B, C
        LinearLayout dataRowTwo = (LinearLayout) rootView
                .findViewById(IdRes.down_trend_data_two_layout);
        dataRowTwo
                .setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.contentBackground));
        dataRowTwo.getLayoutParams().height = (int) ViewUtil.dp(activity,
                dataLayoutHeight);

        TextView titleTwoView = (TextView) rootView.findViewById(IdRes.title_two);
        ViewUtil
                .setFitTextWithColor(titleTwoView,
                        downWindowLeftTitles[1],
                        downWindowItemWidth,
                        ViewUtil.dp(activity, titleTextSize),
                        ThemeColor.getSkinColor(ThemeAttr.contentText));

        // Rating bars
        ratingBarA = (VerticalRatingBar) rootView
                .findViewById(IdRes.rating_bar_a);
        // The ratings are fixed values: A is 1 in red, B is 5 in green and C is 2 in red.
        ratingBarA.setRatingWithColor(1, ratingRedColor);

        ratingBarB = (VerticalRatingBar) rootView
                .findViewById(IdRes.rating_bar_b);
        ratingBarB.setRatingWithColor(5, ratingGreenColor);

        ratingBarC = (VerticalRatingBar) rootView
                .findViewById(IdRes.rating_bar_c);
        ratingBarC.setRatingWithColor(2, ratingRedColor);

        // Gestures are wired only in two-pane mode. Both the root view and the list pass each
        // touch to the detector and return true. Returning true consumes the event, so the views'
        // own touch handling does not run.
        if (twoPane) {
            status = arguments.getInt("STATUS", 0);
            ObserverHub.observerBus.addObserver(this, ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.addObserver(this, ObserverType.WINDOW_TOUCH);

            this.gestureDetector = new GestureDetector(activity,
                    new GestureListener());

            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            upTrendListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending handler messages are dropped so no queued message 0 or 1 reaches views that are
        // already gone.
        pageNavigator.dismiss();
        this.uiHandler.removeCallbacksAndMessages(null);
        // Observers are removed here only in two-pane mode.
        if (twoPane) {
            ObserverHub.observerBus.removeObserver(this, ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.removeObserver(this, ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save window titles
        outState.putStringArray("upWindowTop", upWindowTopFunctions);
        outState.putStringArray("upWindowTopName", upWindowTopTitles);
        outState.putStringArray("upWindowLeftName", upWindowLeftTitles);

        outState.putStringArray("downWindowTop", downWindowTopFunctions);
        outState.putStringArray("downWindowTopName", downWindowTopTitles);
        outState.putStringArray("downWindowLeftName", downWindowLeftTitles);

        outState.putInt("upWindowItemWidth", upWindowItemWidth);
        outState.putInt("downWindowItemWidth", downWindowItemWidth);
    }

    @Override
    public void onNotification(ObserverType type, Bundle data, Bundle optional) {
        // WINDOW_CHANGE only records AFTER_STATUS. WINDOW_TOUCH forwards the optional bundle to
        // uiHandler as message 1, where the visibility change is made.
        if (type == ObserverType.WINDOW_CHANGE) {
            status = data.getInt("AFTER_STATUS");
        } else if (type == ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = 1;
            msg.setData(optional);
            this.uiHandler.sendMessage(msg);
        }
    }

    /**
     * Consumes down and double-tap follow-up events; only onDoubleTap takes action.
     */
    private class GestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In screenMode 3 the parent gets request 100 with Area as the result code for a
            // Simple frame, and request 101 otherwise. In other modes a present FRAME argument is
            // broadcast as NOTIFICATION_WINDOW_CHANGE. Without FRAME, nothing is sent.
            if (AppConfig.screenMode == 3) {
                if (arguments.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100,
                            arguments.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String fragmentName = arguments.getString("FRAME");
                if (fragmentName == null) {
                    return true;
                } else {
                    Bundle data = new Bundle();
                    data.putString("FRAME", fragmentName);
                    ObserverHub.observerBus.notifyObservers(
                            ObserverType.NOTIFICATION_WINDOW_CHANGE, data,
                            null);
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    /**
     * Inner adapter class for trend analysis list view
     */
    private class TrendAdapter extends BaseAdapter {
        /**
         * Every icon in each row gets this pixel size from setIconSize; it stays 0 until that
         * call.
         */
        private int itemWidth;
        private int itemHeight;

        public TrendAdapter() {
            super();
        }

        public void setIconSize(int width, int height) {
            this.itemWidth = width;
            this.itemHeight = height;
            uiHandler.sendEmptyMessage(0);
        }

        @Override
        public int getCount() {
            // There is one row per left title, and 0 rows while the titles are still null.
            return upWindowLeftTitles == null ? 0 : upWindowLeftTitles.length;
        }

        @Override
        public Object getItem(int position) {
            // Items are just their positions, because rows carry no data objects.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;

            // A new row is inflated, sized once and given a ViewHolder tag holding its views. A
            // recycled row reuses that holder instead of looking the views up again.
            if (convertView == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(
                        LayoutIds.item_trend_analysis_v2_layout, parent, false);

                view.setBackgroundColor(ThemeColor
                        .getSkinColor(ThemeAttr.contentBackground));
                // The row and all six of its cell layouts get upRowHeight, so every cell is as
                // tall as the row.
                view.getLayoutParams().height = upRowHeight;

                // Set heights for all layouts
                RelativeLayout titleLayout = (RelativeLayout) view
                        .findViewById(IdRes.title_layout);
                titleLayout.getLayoutParams().height = upRowHeight;

                RelativeLayout iconALayout = (RelativeLayout) view
                        .findViewById(IdRes.icon_a_layout);
                iconALayout.getLayoutParams().height = upRowHeight;

                RelativeLayout iconBLayout = (RelativeLayout) view
                        .findViewById(IdRes.icon_b_layout);
                iconBLayout.getLayoutParams().height = upRowHeight;

                RelativeLayout iconCLayout = (RelativeLayout) view
                        .findViewById(IdRes.icon_c_layout);
                iconCLayout.getLayoutParams().height = upRowHeight;

                RelativeLayout iconDLayout = (RelativeLayout) view
                        .findViewById(IdRes.icon_d_layout);
                iconDLayout.getLayoutParams().height = upRowHeight;

                RelativeLayout iconELayout = (RelativeLayout) view
                        .findViewById(IdRes.icon_e_layout);
                iconELayout.getLayoutParams().height = upRowHeight;

                // Get references
                holder.titleView = (TextView) view.findViewById(IdRes.title);
                holder.iconAView = (ImageView) view.findViewById(IdRes.icon_a);
                holder.iconBView = (ImageView) view.findViewById(IdRes.icon_b);
                holder.iconCView = (ImageView) view.findViewById(IdRes.icon_c);
                holder.iconDView = (ImageView) view.findViewById(IdRes.icon_d);
                holder.iconEView = (ImageView) view.findViewById(IdRes.icon_e);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // Reset values
            holder.titleView.setText("");
            holder.iconAView.setImageResource(0);
            holder.iconAView.getLayoutParams().width = itemWidth;
            holder.iconAView.getLayoutParams().height = itemHeight;
            holder.iconBView.setImageResource(0);
            holder.iconBView.getLayoutParams().width = itemWidth;
            holder.iconBView.getLayoutParams().height = itemHeight;
            holder.iconCView.setImageResource(0);
            holder.iconCView.getLayoutParams().width = itemWidth;
            holder.iconCView.getLayoutParams().height = itemHeight;
            holder.iconDView.setImageResource(0);
            holder.iconDView.getLayoutParams().width = itemWidth;
            holder.iconDView.getLayoutParams().height = itemHeight;
            holder.iconEView.setImageResource(0);
            holder.iconEView.getLayoutParams().width = itemWidth;
            holder.iconEView.getLayoutParams().height = itemHeight;

            // Set data
            ViewUtil.setFitTextWithColor(holder.titleView, upWindowLeftTitles[position],
                    upWindowItemWidth,
                    ViewUtil.dp(TrendAnalysisFragment.this.activity, 12),
                    ThemeColor.getSkinColor(ThemeAttr.contentText));

            // Set icon images
            holder.iconAView.setImageResource(DrawableIds.icon_trend_analysis_down);
            holder.iconBView.setImageResource(DrawableIds.icon_trend_analysis_down);
            holder.iconCView.setImageResource(DrawableIds.icon_trend_analysis_down);
            holder.iconDView.setImageResource(DrawableIds.icon_trend_analysis_down);
            holder.iconEView.setImageResource(DrawableIds.icon_trend_analysis_up);

            return view;
        }

        /**
         * Caches one row's title and five icon views, so getView skips findViewById on recycled
         * rows.
         */
        private class ViewHolder {
            TextView titleView;
            ImageView iconAView;
            ImageView iconBView;
            ImageView iconCView;
            ImageView iconDView;
            ImageView iconEView;
        }
    }
}
