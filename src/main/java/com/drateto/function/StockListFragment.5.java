package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;

import request.RequestBuilder;
import finance.FinanceDataSource;
import app.net.ByteCodec;
import network.PushListener;
import app.net.NetworkManager;
import network.QueryCallback;
import network.QueryResult;
import callback.PageCallback;
import parse.ParseResult;
import app.util.ConfigLoader;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import java.util.ArrayList;

/**
 * Stock list with a fixed name column and data columns that scroll sideways. The title row and
 * every visible row are kept at the same horizontal offset, and the list has a pull-down refresh
 * header.
 */
public class StockListFragment extends BaseFragment implements PageCallback {

    private final String tagName;
    private final int codeThree;
    private final int codeEleven;
    private final int codeTwelve;
    private final int codeTwentyOne;

    private String groupId;
    private View view;
    private FinanceDataSource adapter;
    private ScrollerCompat headerScroller, bodyScroller;
    private TextView headerText;
    private int savedListTop;
    private FinanceDataLayout dataLayout;
    private LinearLayout contentLayout;
    private FinanceListExpanableListView listView;
    private AlertExpandableAdapter listAdapter;
    private int maxPullDownDistance, lastTopPosition;
    private int columnWidth;
    // number of data columns the rows can scroll past horizontally
    private int scrollColumnCount;
    private int firstVisibleIndex;
    /**
     * Set when a refresh starts and cleared on the next touch down. While it is set, onPullDown
     * ignores movement so the header stays at its refresh height.
     */
    private boolean isDragging;
    private boolean pullDownEnabled;
    private PushListener pushListener;
    private ImageView descriptionArrow;
    private ImageView arrowImage;
    private Bundle itemIndexBundle;
    private Handler uiHandler;
    private Handler handlerTimer;
    private String[] autoColumnNames2;
    private String[] itemKeys;

    private boolean dataChanged;
    /**
     * Holds the horizontal scroll offset of the data columns in pixels, not a count. It follows
     * dataLayout's scrollX and is set to a fling's final X when a fling starts.
     */
    private int itemCount;
    /**
     * Negative means no row is selected. The value is also used as the view id of that row inside
     * listView.
     */
    private int lastClickedRow;
    private boolean dataLoaded;
    private int lastDrawerViewId;
    private boolean hotTabActive;
    private boolean enableSwipe;
    /**
     * Set when a leftward drag starts at offset 0, and consumed once by onRowSwipe.
     */
    private boolean isFavorite;
    private boolean fullColumns;
    /**
     * Rows from splitCodes. Column 1 of rows 0 to 4 holds code strings, and [0][2] is a "NO"/"YES"
     * flag for whether the first load has been collected.
     */
    private String[][] stkItemGroup;
    private ArrayList<STKItem> stkItems;


    /**
     * Scrollers are created only once, so calling this again keeps the same scroller instances
     * bound to the title and rows.
     */
    private void initViews() {
        if (null == headerScroller) {
            headerScroller = ScrollerCompat.create(activity);
        }
        ((FinanceDataLayout) view.findViewById(id.title_column_data)).setScroller(headerScroller);

        if (null == bodyScroller) {
            bodyScroller = ScrollerCompat.create(activity);
        }
        FinanceRowLayout financeRowLayout = (FinanceRowLayout) view.findViewById(id.finance_list_manager_main_title);
        financeRowLayout.setScroller(bodyScroller);
        financeRowLayout.setIsV3Version(true);
        financeRowLayout.setIsTitle(true);
        financeRowLayout.initLayout();

        // 设置名称栏栏位大小
        LinearLayout.LayoutParams nameLayoutParams = (LinearLayout.LayoutParams) view
                .findViewById(id.title_column_name_layout).getLayoutParams();
        // The rows get the same width through setColumnNameWidth below, so the name column lines
        // up with the title.
        nameLayoutParams.width = columnWidth;

        descriptionArrow = (ImageView) view.findViewById(id.title_column_description_arrow);
        descriptionArrow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) descriptionArrow.getLayoutParams();
        // The arrow is square, one third of the title height. For example, a 45 px title gives a
        // 15 px arrow.
        layoutParams.width = (int) DisplayUtil.dpToPx(activity, getResources().getInteger(dimen.list_title_height)) / 3;
        layoutParams.height = (int) DisplayUtil.dpToPx(activity, getResources().getInteger(dimen.list_title_height)) / 3;

        titleDescriptionView = (TextView) view.findViewById(id.title_column_description);
        titleDescriptionView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                openColumnSettings();
                return true;
            }
        });
        titleDescriptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips between the two column views. When the flag turns true, the body
                // scrolls from 3/4 of the screen width back to 0 over 1.5 s; otherwise it scrolls
                // from 0 to 3/4 width. On a 1080 px screen that distance is 810 px.
                isTouchName = !isTouchName;
                if (true == isTouchName) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.GONE);
                    bodyScroller.startScroll((int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, -(int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.VISIBLE);
                    bodyScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);

                }

                // From API 17, invalidateViews redraws every row. Below that, row layouts are
                // invalidated one by one.
                if (DeviceInfo.sdkVersion >= 17) {
                    listView.invalidateViews();
                } else {

                    for (int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++) {
                        RelativeLayout itemLayout2 = (RelativeLayout) listView.getChildAt(i);
                        itemLayout2.findViewById(id.finance_list_item_row_layout).invalidate();
                    }

                }
            }
        });

        // 名称栏箭头;
        arrowImage = (ImageView) view.findViewById(id.title_column_name_arrow);
        headerText = (TextView) view.findViewById(id.title_column_name);
        arrowImage.setVisibility(View.VISIBLE);
        layoutParams = (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.dpToPx(activity, getResources().getInteger(dimen.list_title_height)) / 3;
        layoutParams.height = (int) DisplayUtil.dpToPx(activity, getResources().getInteger(dimen.list_title_height)) / 3;

        headerText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                openColumnSettings();
                return true;
            }
        });
        headerText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isTouchName = !isTouchName;
                if (true == isTouchName) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.GONE);
                    bodyScroller.startScroll((int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, -(int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);

                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.VISIBLE);
                    bodyScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);

                }

                if (DeviceInfo.sdkVersion >= 17) {
                    listView.invalidateViews();
                } else {

                    for (int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++) {
                        RelativeLayout itemLayout2 = (RelativeLayout) listView.getChildAt(i);
                        itemLayout2.findViewById(id.finance_list_item_row_layout).invalidate();
                    }

                }
            }
        });

        // The arrows start in the state the flag already holds, so rebuilt views match the last
        // toggle.
        if (true == isTouchName) {
            descriptionArrow.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.GONE);
        } else {
            descriptionArrow.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
        }

        dataLayout = (FinanceDataLayout) view.findViewById(id.title_column_data);
        // The title data area is three column widths wide.
        dataLayout.getLayoutParams().width = (int) (columnWidth * 3);
        dataLayout.setIsTitle(true);
        dataLayout.update();

        listView = (FinanceListExpanableListView) view.findViewById(id.expanablelistview);

        listView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) contentLayout.getLayoutParams());
        listView.setColumnNameWidth(columnWidth);
        listView.initialize(activity, new FinanceListExpanableListView.PullDownListener() {

            @Override
            public void onTouchDown(float x, float y) {
                // A new touch stops any title fling where it is and allows pull-down again.
                isDragging = false;
                headerScroller.abortAnimation();
                dataLayout.invalidate();

                listView.setIsTouchName(isTouchName);
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (null != ((RelativeLayout) listView.getChildAt(i)).findViewById(id.right_data2))
                        ((RelativeLayout) listView.getChildAt(i)).findViewById(id.right_data2).invalidate();
                }

            }

            // Keeps the data columns of every row scrolled in step with the title row
            @Override
            public void onHorizontalScroll(int disX) {

                // At the left edge, any leftward drag snaps the title and rows to 0. If the offset
                // was already 0 before this drag, a row swipe is armed.
                if (dataLayout.getScrollX() <= 0 && disX < 0) {
                    if (itemCount == 0) {
                        isFavorite = true;
                    }

                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (null != ((RelativeLayout) listView.getChildAt(i)).findViewById(id.right_data2))
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(id.right_data2).scrollTo(0, 0);
                    }
                    dataLayout.scrollTo(0, 0);
                    itemCount = 0;
                    dataChanged = true;

                } else if (dataLayout.getScrollX() > scrollColumnCount * columnWidth && disX > 0) {
                    for (int i = 0; i < listView.getChildCount(); i++) {

                        if (null != ((RelativeLayout) listView.getChildAt(i)).findViewById(id.right_data2))
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(id.right_data2)
                                    .scrollTo(scrollColumnCount * columnWidth, 0);
                    }
                    dataLayout.scrollTo(scrollColumnCount * columnWidth, 0);
                    itemCount = scrollColumnCount * columnWidth;
                    dataChanged = true;

                } else {
                    // Between the limits, the rows and title move together and itemCount
                    // accumulates the same distance.
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (null != ((RelativeLayout) listView.getChildAt(i)).findViewById(id.right_data2))
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(id.right_data2).scrollBy(disX, 0);
                    }
                    dataLayout.scrollBy(disX, 0);
                    itemCount += disX;
                    dataChanged = false;

                }
            }

            @Override
            public void onToggleColumns() {
                isTouchName = !isTouchName;

                if (true == isTouchName) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.GONE);
                    bodyScroller.startScroll((int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, -(int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);

                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.VISIBLE);
                    bodyScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);

                }

                if (DeviceInfo.sdkVersion >= 17) {
                    listView.invalidateViews();
                } else {

                    for (int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++) {
                        RelativeLayout itemLayout2 = (RelativeLayout) listView.getChildAt(i);
                        itemLayout2.findViewById(id.finance_list_item_row_layout).invalidate();
                    }

                }
            }

            @Override
            public void onRowSwipe(float x, float y) {

                if (lastClickedRow < 0) {
                    return;
                }

                // Opening the drawer needs the flag set by a leftward drag at offset 0. The flag
                // is cleared whether or not a drawer opens, so each arming works once.
                if (true == isFavorite) {

                    if (listView != null) {
                        if (((RelativeLayout) listView.findViewById(lastClickedRow)).findViewById(id.finance_drawer) != null) {
                            // Only rows whose item has no extra data get their drawer opened.
                            if (((STKItem) listAdapter.getGroup(lastClickedRow)).extra == null) {

                                drawer = (MultipleOrientationSlidingDrawer) ((RelativeLayout) listView
                                        .findViewById(lastClickedRow)).findViewById(id.finance_drawer);

                                lastDrawerViewId = lastClickedRow;

                                if (!drawer.isOpened()) {
                                    drawer.open();
                                }
                                listView.setUnlockTouch(true);
                            }
                        }
                    }
                    isFavorite = false;
                }

            }

            @Override
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
                                int maxY, int overX, int overY) {

                // The fling starts from the title's actual offset rather than startX, and its
                // maximum is capped at the column scroll limit.
                headerScroller.fling(dataLayout.getScrollX(), startY, velocityX, velocityY, minX,
                        scrollColumnCount * columnWidth, minY, maxY, overX, overY);

                dataLayout.invalidate();

                for (int Index = 0; Index < listView.getChildCount(); Index++) {
                    if (null != ((RelativeLayout) listView.getChildAt(Index)).findViewById(id.right_data2))
                        ((RelativeLayout) listView.getChildAt(Index)).findViewById(id.right_data2).invalidate();
                }
                // itemCount takes the fling's end position right away, before the animation
                // finishes.
                itemCount = headerScroller.getFinalX();
            }

            @Override
            public void onResetColumns() {
                // The flag still flips, but the arrows and scroll direction are fixed here, not
                // taken from the new flag value.
                isTouchName = !isTouchName;

                descriptionArrow.setVisibility(View.GONE);
                arrowImage.setVisibility(View.VISIBLE);
                bodyScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);

                if (DeviceInfo.sdkVersion >= 17) {
                    listView.invalidateViews();
                }
            }

            @Override
            public void onPullDown(int changeY, String textMessage) {
                if (isDragging) {
                    return;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                int bottomMargin = layoutParams.bottomMargin;
                // changeY is negative while pulling down, so the header grows. For example, margin
                // 40 and changeY -10 give 50.
                layoutParams.height = bottomMargin + -changeY;
                layoutParams.bottomMargin = bottomMargin + -changeY;

                // Visibility is chosen from the unclamped margin; the clamp to
                // 0..maxPullDownDistance is applied only afterwards.
                if (layoutParams.bottomMargin > lastTopPosition) {
                    contentLayout.setVisibility(View.VISIBLE);
                    ((ProgressBar) contentLayout.findViewById(id.finance_list_maamger_header_progressbar))
                            .setVisibility(View.GONE);
                    ((TextView) contentLayout.findViewById(id.finance_list_maamger_header_text))
                            .setText(textMessage);

                } else if (layoutParams.bottomMargin <= 0) {

                    contentLayout.setVisibility(View.GONE);
                    ((ProgressBar) contentLayout.findViewById(id.finance_list_maamger_header_progressbar))
                            .setVisibility(View.GONE);
                    ((TextView) contentLayout.findViewById(id.finance_list_maamger_header_text))
                            .setText("");

                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    ((ProgressBar) contentLayout.findViewById(id.finance_list_maamger_header_progressbar))
                            .setVisibility(View.GONE);
                    ((TextView) contentLayout.findViewById(id.finance_list_maamger_header_text))
                            .setText(textMessage);

                }

                if (layoutParams.bottomMargin > maxPullDownDistance) {
                    layoutParams.height = maxPullDownDistance;
                    layoutParams.bottomMargin = maxPullDownDistance;
                } else if (layoutParams.bottomMargin <= 0) {
                    layoutParams.height = 0;
                    layoutParams.bottomMargin = 0;
                }
            }

            @Override
            public void onRefreshStart(int changeY, String defaultText) {
                isDragging = true;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                // The header is set straight to changeY, and the progress bar stays visible during
                // the refresh.
                layoutParams.height = changeY;
                layoutParams.bottomMargin = changeY;
                ((ProgressBar) contentLayout.findViewById(id.finance_list_maamger_header_progressbar))
                        .setVisibility(View.VISIBLE);
                ((TextView) contentLayout.findViewById(id.finance_list_maamger_header_text)).setText(defaultText);

                uiHandler.sendEmptyMessageDelayed(7, 3000L);
            }

            @Override
            public void onRelease() {
                uiHandler.sendEmptyMessage(8);
            }

        });
        listView.setMaxPullDownDistance(maxPullDownDistance);
        listView.setPullDownEnable(pullDownEnabled);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // The first visible position is stored only once scrolling settles. The top offset
                // is stored on every state change, and an empty list gives 0.
                if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    firstVisibleIndex = listView.getFirstVisiblePosition();
                }
                if (listView != null) {
                    View topView = listView.getChildAt(0);
                    savedListTop = topView != null ? topView.getTop() : 0;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }

        });
        // Hides the default expand indicator; rows draw their own controls.
        listView.setGroupIndicator(null);
        // A colour hint of 0 is transparent, so no solid colour is painted behind rows while
        // scrolling.
        listView.setCacheColorHint(0);
        listView.setOnGroupExpandListener(null);

        uiHandler.sendEmptyMessage(10);
    }

    private void sendAlertNotification(STKItem stkItem) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AlertNotification");
        Bundle config = new Bundle();
        config.putParcelable("stkItem", stkItem);
        bundle.putBundle("Config", config);
        pageNavigator.dispatchEvent(bundle);
    }

    private boolean isTouchName;

    private TextView titleDescriptionView;

    private MultipleOrientationSlidingDrawer drawer;

    /**
     * With no itemKeys nothing is queried and only the progress dialog is closed. The first-time
     * delayed message is sent in both cases.
     */
    private void requestData(boolean isFirstTime) {
        if (itemKeys != null) {
            stkItemGroup = PublishTelegram.getInstance().splitCodes(itemKeys);

            // splitCodes must return at least five rows, and their code strings are joined into
            // one query.
            String symbolCodes = stkItemGroup[0][1] + stkItemGroup[1][1]
                    + stkItemGroup[2][1] + stkItemGroup[3][1]
                    + stkItemGroup[4][1];

            // The existing push registration is dropped before a new query, and it is registered
            // again only after a successful response.
            unregisterTelegram();

            enableSwipe = true;
            hotTabActive = true;
            uiHandler.sendEmptyMessage(17);

            PublishTelegram.getInstance().send(
                    RequestBuilder.getInstance().buildQuery(
                            symbolCodes,
                            fullColumns
                                    ? "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0112,0113,0002,0003,0004,0103,0108,0111,0124,0125,0114,0206,0109,0119,0120,0121,0122,0006,0301,0302,0008,0123,0138,0139,0140,0141,0131,0130,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530,0531,0532,0533,0534,0535,0536"
                                    : null),
                    new QueryCallback() {

                        @Override
                        public void onClosed() {
                            ToastUtil.show(activity,
                                    properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            pageNavigator.dismissProgress();
                        }

                        @Override
                        public void onResponse(QueryResult result) {
                            pageNavigator.dismissProgress();
                            // Only a zero code and subCode are parsed. Any other response just
                            // closes the progress dialog, with no message.
                            if (result.code == 0 && result.subCode == 0) {

                                ParseResult parsedResult = ParserTelegram.parse(
                                        ParserTelegram.ParserType.QUERY, ByteCodec.toText(ConfigLoader.unpack(result.payload)));
                                if (parsedResult.count > 0) {
                                    for (STKItem stkItem : parsedResult.items) {
                                        Message msg = new Message();
                                        // The message id is the row index stored for this code. A
                                        // code missing from itemIndexBundle gives 0.
                                        msg.what = itemIndexBundle.getInt(stkItem.code);
                                        msg.obj = stkItem;
                                        handlerTimer.sendMessage(msg);

                                        if (true == stkItemGroup[0][2]
                                                .equalsIgnoreCase("NO")) {
                                            // Items are collected for the adapter only on the
                                            // first load, and only when the "Custom" preference is
                                            // on.
                                            if (preferences.getBoolean("Custom", false) == true) {
                                                stkItems.add(stkItem);
                                            }
                                        }
                                    }

                                    dataManager.update(activity, groupId, parsedResult.items);

                                    // Flipping the flag to "YES" means later responses update rows
                                    // through handlerTimer but do not replace the adapter items
                                    // again.
                                    if (true == stkItemGroup[0][2]
                                            .equalsIgnoreCase("NO")) {

                                        stkItemGroup[0][2] = "YES";
                                        adapter.setItems(stkItems);
                                    }
                                    dataLoaded = true;

                                    // Registering only when not already registered keeps the
                                    // listener from being added twice after a repeated refresh.
                                    if (false == NetworkManager.getInstance().hasPushListener(pushListener)) {
                                        NetworkManager.getInstance().addPushListener(
                                                pushListener);
                                    }
                                    hotTabActive = true;
                                    uiHandler.sendEmptyMessage(17);
                                }
                            }
                        }

                    });
        } else {
            pageNavigator.dismissProgress();
        }

        if (true == isFirstTime) {
            uiHandler.sendEmptyMessageDelayed(6, 500L);
        }

    }

}
