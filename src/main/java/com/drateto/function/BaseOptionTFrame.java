package com.drateto.function;

import util.StockItemUtil;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ThemeColor;



import app.util.ByteUtil;
import app.net.ByteCodec;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.OptionTFrameRowView;
import com.drateto.widget.StyledDialog;
import dialog.DialogUtil;
import app.net.PushListener;
import network.PushManager;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import request.RequestBuilder;
import parse.ParseResult;
import theme.ThemeAttr;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import util.PriceFormatUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Fragment base that owns the data, scrolling and push handling of the option table, while
 * subclasses provide the look of the titles, cells and action bar. Most state lives in instance
 * fields that the handlers, listeners and adapter share, so these callbacks are expected to run on
 * the thread that owns the views.
 */
public abstract class BaseOptionTFrame extends BaseFragment {

    /**
     * toggle for output log
     */
    private static boolean mIsDebuggable;
    private final String TAG = "BaseOptionTFrame";
    /**
     * Total length in milliseconds of one cell highlight after a push update. It is passed to
     * every row view through setTotalAnimationTime and also caps how many frames messagePushUpdate
     * schedules.
     */
    private final int animationDuration = 1500;
    /**
     * Gap in milliseconds between highlight frames: with animationDuration at 1500, frames go out
     * at 0, 250, 500, 750, 1000 and 1250 ms, six in all, because the 1500 step fails the less-than
     * test.
     */
    private final int animationStep = 250;
    /**
     * Delay in milliseconds before HideViewTask hides an underline that showUnderline has just
     * flashed under a changed title value.
     */
    private final int HideDelay = 800;
    protected View actionBarView;
    /**
     * main view
     */
    protected View contentView;
    protected View verticalUpButton;
    protected View verticalDownButton;
    protected ImageButton verticalRotateButton;
    private ScrollerCompat leftScroller;
    private ScrollerCompat rightScroller;
    private ScrollerCompat mainScroller;
    protected DratetoButton horizontalPageUpButton;
    protected DratetoButton horizontalPageDownButton;
    protected DratetoButton horizontalMonthButton;
    protected StyledDialog monthDialog;
    private FinanceDataLayout leftTitleLayout;
    private FinanceDataLayout rightTitleLayout;
    private FinanceListExpanableListView optionListView;
    protected String selectedMonth = "";
    protected int selectedIndex = 0;
    protected OptionData optionData;
    protected boolean isOsf = false;
    private TextView timeText;
    private TextView priceText;
    private TextView upDnPriceText;
    /**
     * Column width in portrait, set in onCreate to one fifth of the screen width (for example 1080
     * px gives 216 px); it stays fixed while the fragment lives.
     */
    private int verticalColumnWidth;
    /**
     * Column width in landscape, recomputed in initScrollers as one seventh of the screen width,
     * or of the screen height on Android O and later while isPortrait is true. createColumnTitles
     * and the adapter read it, so initScrollers must run before them.
     */
    private int horizontalColumnWidth;
    private int rowHeight;
    private int titleTextSize = 0;
    private int columnTextSize = 0;
    private int valueTextSize = 0;
    protected int subTitleTextSize = 0;
    private int underlineColor;
    private int horizontalRotateWidth = 0;
    private int underlineHeight = 3;
    protected int buttonTextSize = 0;
    private String optionName;
    private String balancePrice;
    protected String[] monthNames;
    protected ImageButton horizontalRotateButton;
    /**
     * Product ids taken from the fragment arguments; selectedIndex picks the one sent in
     * queryOption, and its size decides which page buttons switchRightUpBtnStatus enables.
     */
    protected ArrayList<String> functionIds;
    /**
     * Display names that run parallel to functionIds and share selectedIndex; they are used to
     * build the month button text and the option-code label.
     */
    private ArrayList<String> functionNames;
    private float touchStartX;
    private float touchEndX;
    private RelativeLayout verticalSubTitleLayout;
    protected TextView verticalSubTitle;
    private RelativeLayout horizontalSubTitleLayout;
    protected TextView horizontalSubTitle;
    protected TextView monthButton;

    private STKItem stkItem;
    private int columnCount;
    /**
     * Set by pushObserver when a call quote changes at least one column, and cleared once
     * messagePushUpdate has scheduled that row's highlight frames; hasPutUpdate does the same for
     * puts.
     */
    private boolean hasCallUpdate;
    private boolean hasPutUpdate;
    /**
     * Holds one nested Bundle per option code. messagePushUpdate replaces the code's entry with an
     * empty Bundle, and the update handlers then write the elapsed highlight time into it under
     * the same code before handing it to the row view.
     */
    private Bundle updateTimeBundle;
    private Bundle updateFlagBundle;
    /**
     * Localized column headers. They are parallel to columnKeys, so entry i of both arrays names
     * the same field, 12 entries each.
     */
    private String[] columnTitles;
    /**
     * Field keys that StockItemUtil.getValue reads for each column, in left-to-right order for the
     * call side; the last entry sits next to the strike column.
     */
    private String[] columnKeys;
    /**
     * columnKeys in reverse order for the put side, so its first column is the one next to the
     * strike column and the two sides mirror each other.
     */
    private String[] reversedColumnKeys;

    /**
     * record scroller x position
     **/
    private int scrollXPos = 0;
    /**
     * How many columns each quote side can scroll past: columnCount minus the visible columns,
     * giving 10 in portrait (2 visible) and 9 in landscape (3 visible) for 12 columns. It is
     * multiplied by the current column width to get the pixel limit, for example 10 × 216 = 2160
     * px.
     */
    private int scrollMaxColumn = 0;
    private int subTitleOffset = 0;
    private int buttonHeight = 0;
    private int rotateHeight = 0;
    /* 水平與垂直切換 */
    protected boolean isPortrait = true;
    /**
     * Becomes true only after a push for a listed option or for the underlying arrives, so
     * updateTitleValues flashes the underlines for live changes but not for the values written
     * when the chain is first loaded.
     */
    private boolean hasOptionData = false;
    /**
     * Next delay for call-side highlight frames while messagePushUpdate schedules them;
     * leftUpdateHandler also overwrites it with the delay of the frame it is handling, so the
     * field is shared by both.
     */
    private int leftUpdateTime = 0;
    private int rightUpdateTime = 0;
    /**
     * Row index of the strike that findBalancePrice judged closest to the underlying price;
     * getGroupView draws that strike in the selected text color.
     */
    private int balancePriceIndex;
    /**
     * First row shown after the adapter is rebuilt, set by findBalancePrice a few rows above
     * balancePriceIndex so that the closest strike is not at the very top.
     */
    private int scrollTargetIndex = 0;
    /**
     * Number of option pairs, taken as half the option map size because every strike contributes
     * one call and one put.
     */
    private int optionCount = 0;
    private int optionPairCount = 0;
    private OptionExpandableAdapter mOptionAdapter;
    private DecimalFormat df = null;
    private Bundle mCodePositionBundle;
    private Bundle mPositionCodeBundle;
    private String[] strikePrices;
    /**
     * what codes for uiHandler. They only need to be distinct from each other, since
     * leftUpdateHandler and rightUpdateHandler each handle their own 0 code separately.
     */
    private final int messageNone = 0;
    private final int messageAdapterInit = 2;
    private final int messageAdapterReset = 3;
    private final int messageOrientationChange = 4;
    private final int messagePushUpdate = 5;
    private final int messageBalanceUpdate = 6;
    /**
     * When true, queryOption prefixes the product id with "*" and the month list entry that
     * carries the ALL_NAME label was chosen; the page buttons reset it to false.
     */
    protected boolean allMonthSelected = false;
    /**
     * Main UI message loop of the fragment. Query results and push data arrive through it, so
     * every view change they cause happens in handleMessage rather than in the network callbacks.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // check if fragment is destroyed
            if (destroyed) {
                return false;
            }
            switch (msg.what) {
                // Redraws the option-code label and subtitle for the current product and month
                // while the progress dialog is up, then refreshes the button states.
                case messageNone:
                    loadingIndicator.showProgressDialog();
                    updateOptionCode(functionNames.get(selectedIndex), selectedMonth, isPortrait);
                    DisplayUtil.fitText(verticalSubTitle, optionName + "(" + optionData.getUnderlying().code + ")",
                            (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 24)), subTitleTextSize, Color.YELLOW);
                    refreshOptionTitleWrapper();
                    if (mIsDebuggable) {
                        Log.d(TAG, "HANDLER_CALL_BACK_OPTEX optionProductsIndex" + "=" + selectedIndex);
                    }
                    switchRightUpBtnStatus(selectedIndex);
                    loadingIndicator.dismissProgressDialog();
                    return true;
                // Runs after a successful query: shows the before-match label in the strike header
                // if optionData says so, otherwise hides it, then refreshes labels and title
                // values before chaining to messageAdapterReset.
                case messageAdapterInit:
                    if (optionData.beforeMatch) {
                        TextView dvprice = contentView.findViewById(R.id.option_t_frame_dvprice);
                        ViewUtil.setAutoText(dvprice, properties.getProperty("BEFORE_MATCH"), isPortrait ? verticalColumnWidth : horizontalColumnWidth, ViewUtil.dpToPx(activity, 16), Color.WHITE);
                        dvprice.getLayoutParams().width = isPortrait ? verticalColumnWidth : horizontalColumnWidth;
                        ((TextView) contentView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) contentView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.GONE);
                    }
                    // Any exception from the subclass label code or the subtitle fitting is
                    // swallowed here, so the adapter rebuild below still runs.
                    try {
                        updateOptionCode(functionNames.get(selectedIndex), selectedMonth, isPortrait);
                        DisplayUtil.fitText(isPortrait ? verticalSubTitle : horizontalSubTitle, optionName + "(" + optionData.getUnderlying().code + ")",
                                (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 24)), subTitleTextSize, Color.YELLOW);
                        refreshOptionTitleWrapper();
                    } catch (Exception e) {
                    }
                    updateTitleValues(optionData.getUnderlying());
                    // Adapter rebuilding is left to a separate message so that it runs after the
                    // label and title changes queued above.
                    uiHandler.sendEmptyMessage(messageAdapterReset);
                    return true;
                // Builds a fresh adapter for the current optionData and returns both title strips
                // to their rest position: the call title scrolled fully right so its last columns
                // touch the strike column, the put title at 0. scrollXPos is cleared so that
                // getGroupView also binds rows at rest.
                case messageAdapterReset:
                    if (mIsDebuggable) {
                        Log.d(TAG, "SET_ADTAPTER");
                    }
                    mOptionAdapter = new OptionExpandableAdapter();
                    contentView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
                    optionListView.setAdapter(mOptionAdapter);
                    leftTitleLayout.scrollTo(scrollMaxColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), 0);
                    rightTitleLayout.scrollTo(0, 0);
                    scrollXPos = 0;
                    mOptionAdapter.notifyDataSetChanged();
                    // Recomputes scrollTargetIndex from the latest underlying price before the
                    // list is scrolled to it.
                    findBalancePrice();
                    // Selection is posted rather than set at once because the list has just been
                    // given a new adapter and has not laid out its rows yet; the same runnable
                    // re-enables the navigation buttons that onCreateView or disablePageButtons
                    // turned off.
                    optionListView.post(new Runnable() {
                        @Override
                        public void run() {
                            optionListView.setSelectionFromTop(scrollTargetIndex, 0);
                            if (mIsDebuggable) {
                                Log.d(TAG, "HANDLER_CALL_BACK_OPTEX optionProductsIndex" + "=" + selectedIndex);
                            }
                            switchRightUpBtnStatus(selectedIndex);
                        }
                    });
                    loadingIndicator.dismissProgressDialog();
                    return true;
                // Completes a switch between portrait and landscape after the layout setup methods
                // have run: sizes the strike header for the new column width, refreshes labels and
                // title values, then rebuilds the adapter and scroll positions the same way
                // messageAdapterReset does.
                case messageOrientationChange:
                    loadingIndicator.showProgressDialog();
                    if (isPortrait) {
                        loadingIndicator.setBottomMenuVisible(true);
                    } else {
                        loadingIndicator.setBottomMenuVisible(false);
                    }
                    // In landscape the month button text joins the product name, the month and the
                    // MONTH_NAME label; in portrait the subclass label is redrawn instead.
                    if (!isPortrait) {
                        ViewUtil.setAutoText(horizontalMonthButton, String.format("%s%s%s", functionNames.get(selectedIndex), selectedMonth, properties.getProperty("MONTH_NAME")),
                                (int) (ViewUtil.getScreenWidth(activity) / 6), buttonTextSize, Color.WHITE);
                    } else {
                        updateOptionCode(functionNames.get(selectedIndex), selectedMonth, isPortrait);
                    }
                    if (isPortrait) {
                        ((TextView) contentView.findViewById(R.id.option_t_frame_dvprice)).getLayoutParams().width = verticalColumnWidth;
                    } else {
                        ((TextView) contentView.findViewById(R.id.option_t_frame_dvprice)).getLayoutParams().width = horizontalColumnWidth;
                    }
                    DisplayUtil.fitText(isPortrait ? verticalSubTitle : horizontalSubTitle, optionName + "(" + optionData.getUnderlying().code + ")",
                            (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 24)), subTitleTextSize, Color.YELLOW);
                    refreshOptionTitleWrapper();

                    updateTitleValues(optionData.getUnderlying());
                    leftTitleLayout.scrollTo(scrollMaxColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), 0);
                    rightTitleLayout.scrollTo(0, 0);
                    scrollXPos = 0;
                    // A new adapter is needed because getGroupView sizes each row for the current
                    // orientation only when it inflates the row.
                    mOptionAdapter = new OptionExpandableAdapter();
                    contentView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
                    optionListView.setAdapter(mOptionAdapter);
                    mOptionAdapter.notifyDataSetChanged();
                    findBalancePrice();
                    optionListView.post(new Runnable() {
                        @Override
                        public void run() {
                            optionListView.setSelectionFromTop(scrollTargetIndex, 0);
                            switchRightUpBtnStatus(selectedIndex);
                        }
                    });
                    loadingIndicator.dismissProgressDialog();
                    return true;
                // Applies one pushed quote to its row. msg.obj carries the option code and
                // msg.getData() carries the keys of the columns that changed; an empty code skips
                // the row work but still refreshes the before-match label.
                case messagePushUpdate:
                    String idUpdate = "";
                    Bundle updateBundle = null;
                    if (msg.obj != null) {
                        idUpdate = msg.obj.toString();
                    }
                    if (!idUpdate.equals("")) {
                        updateBundle = msg.getData();

                        // getCallIndex and getPutIndex decide which side the code belongs to; a
                        // code found on neither side updates no row.
                        if (optionData.getCallIndex(idUpdate) >= 0) {
                            // Rows are tagged with their option code in getGroupView, so this
                            // finds the row only while it is on screen; rows scrolled out of view
                            // get their new data when they are bound again.
                            OptionTFrameRowView optionTRightRowView = (OptionTFrameRowView) optionListView.findViewWithTag(idUpdate);
                            if (optionTRightRowView != null) {
                                leftUpdateTime = 0;
                                Bundle bundle = new Bundle();
                                // Starts a fresh timing bundle for this code, replacing any left
                                // from an earlier push, so the handler frames below write into an
                                // empty record.
                                updateTimeBundle.putBundle(idUpdate, bundle);
                                // Queues the highlight frames at 0, 250, …, 1250 ms; the loop runs
                                // only when at least one column changed. Each pass also sets the
                                // item and the changed keys on the row again.
                                while (updateBundle != null && updateBundle.size() > 0 && leftUpdateTime < animationDuration) {
                                    optionTRightRowView.setStkItem(optionData.getOptionById(idUpdate));
                                    if (mIsDebuggable) {
                                        Log.d(TAG, "call set update key==" + updateBundle);
                                    }
                                    optionTRightRowView.setUpdateColumnKey(updateBundle);
                                    Message msgUpdateUI = Message.obtain();
                                    msgUpdateUI.what = leftUpdateWhat;
                                    msgUpdateUI.obj = optionTRightRowView;
                                    msgUpdateUI.arg1 = leftUpdateTime;
                                    leftUpdateHandler.sendMessageDelayed(msgUpdateUI, leftUpdateTime);
                                    leftUpdateTime += animationStep;
                                }
                            }
                            // Cleared even when the row is off screen; the flag is not read again
                            // before the next push sets it.
                            hasCallUpdate = false;
                        } else if (optionData.getPutIndex(idUpdate) >= 0) {
                            OptionTFrameRowView optionTRightRowView = (OptionTFrameRowView) optionListView.findViewWithTag(idUpdate);
                            if (optionTRightRowView != null) {
                                rightUpdateTime = 0;
                                Bundle bundle = new Bundle();
                                updateTimeBundle.putBundle(idUpdate, bundle);
                                while (updateBundle != null && updateBundle.size() > 0 && rightUpdateTime < animationDuration) {
                                    optionTRightRowView.setStkItem(optionData.getOptionById(idUpdate));
                                    if (mIsDebuggable) {
                                        Log.d(TAG, "put set update key==" + updateBundle);
                                    }
                                    optionTRightRowView.setUpdateColumnKey(updateBundle);
                                    Message msgUpdateUI = Message.obtain();
                                    msgUpdateUI.what = rightUpdateWhat;
                                    msgUpdateUI.obj = optionTRightRowView;
                                    msgUpdateUI.arg1 = rightUpdateTime;
                                    rightUpdateHandler.sendMessageDelayed(msgUpdateUI, rightUpdateTime);
                                    rightUpdateTime += animationStep;
                                }
                            }
                            hasPutUpdate = false;
                        }
                    }

                    // Pushes can switch the before-match state, so the strike header label is
                    // updated on every push and not only on a fresh query.
                    if (optionData.beforeMatch) {
                        // properties may not yet be loaded when a push arrives, so it is fetched
                        // here before the label is read.
                        if (properties == null) {
                            properties = LanguageManager.getMessageProperties(activity);
                        }
                        TextView dvprice = contentView.findViewById(R.id.option_t_frame_dvprice);
                        ViewUtil.setAutoText(dvprice, properties.getProperty("BEFORE_MATCH"), isPortrait ? verticalColumnWidth : horizontalColumnWidth, ViewUtil.dpToPx(activity, 16), Color.WHITE);
                        ((TextView) contentView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) contentView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.GONE);
                    }
                    return true;
                // Posted after a push for the underlying, so only the price and time titles need
                // redrawing here.
                case messageBalanceUpdate:
                    updateTitleValues(optionData.getUnderlying());
                    return true;
            }
            return false;
        }
    });


    /**
     * Message code for call-side highlight frames; it only has to match within leftUpdateHandler.
     */
    private final int leftUpdateWhat = 0;
    /**
     * Delivers one call-side highlight frame: it records msg.arg1, the frame's delay, under the
     * row's code and passes the bundle to the row so it can redraw at that point of the animation.
     */
    protected Handler leftUpdateHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case leftUpdateWhat:

                    OptionTFrameRowView rowView = (OptionTFrameRowView) msg.obj;
                    leftUpdateTime = msg.arg1;
                    if (rowView != null) {
                        try {
                            // getBundle returns null if the code's entry was never created or was
                            // replaced, and that exception is caught and logged so one missing
                            // entry does not stop later frames.
                            updateTimeBundle.getBundle(rowView.getTag().toString()).putInt(rowView.getTag().toString(), leftUpdateTime);
                            rowView.setUpdateTime(updateTimeBundle.getBundle(rowView.getTag().toString()));
                            rowView.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
            }
            return false;
        }
    });
    private final int rightUpdateWhat = 0;
    /**
     * Same frame handling as leftUpdateHandler, for put-side rows.
     */
    protected Handler rightUpdateHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case rightUpdateWhat:

                    OptionTFrameRowView rowView = (OptionTFrameRowView) msg.obj;
                    rightUpdateTime = msg.arg1;
                    if (rowView != null) {
                        try {
                            updateTimeBundle.getBundle(rowView.getTag().toString()).putInt(rowView.getTag().toString(), rightUpdateTime);
                            rowView.setUpdateTime(updateTimeBundle.getBundle(rowView.getTag().toString()));
                            rowView.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Month picker used in landscape. It lists monthNames, and a pick sets selectedMonth and
     * allMonthSelected before a new query.
     */
    private View.OnClickListener monthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIsDebuggable) {
                Log.d(TAG, "橫式切換月份");
            }
            monthDialog = DialogUtil.createListDialog(activity, monthNames, properties.getProperty("CHANGE_MONTH_DIALOG_TITLE", "切換月份"),
                    true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    if (mIsDebuggable) {
                        Log.d(TAG, "which=" + position);
                    }
                    // An entry is the all-months choice when it contains the localized ALL_NAME
                    // label that queryOption appended to star-prefixed months.
                    if (monthNames[position].contains(properties.getProperty("ALL_NAME"))) {
                        allMonthSelected = true;
                    } else {
                        allMonthSelected = false;
                    }
                    // Keeps the text before the first 月 character as the month value for the
                    // query; an entry without that character is used whole.
                    selectedMonth = monthNames[position].split("月")[0];
                    queryOption();
                    monthDialog.dismiss();
                }
            });
            monthDialog.show();
        }
    };

    /**
     * Receives push data from PushManager once queryOption has added it as a listener. The first
     * parsed item is matched against the option map and then the underlying; the work done here is
     * data merging, and view changes are posted to uiHandler.
     */
    private PushListener pushObserver = new PushListener() {
        @Override
        public void onPushMessage(String serverName, String status) {
        }

        @Override
        public void onPushData(String serverName, String code, byte[] data) {
            ParseResult parsed = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, ByteCodec.toText(data));
            ArrayList<STKItem> items = parsed.items;
            // Only the first item of the parsed push is used; get(0) throws if the push parsed to
            // no items.
            STKItem item = items.get(0);
            // Option quote: decide the before-match state, find the changed columns, merge the new
            // values and post a row update.
            if (optionData.getOptionById(item.code) != null) {
                String flag = item.flag;
                if (flag != null) {
                    long flagValue;
                    try {
                        // A flag that does not parse as a number counts as 0, so the before-match
                        // bit reads as clear.
                        flagValue = Long.parseLong(flag);
                    } catch (Exception e) {
                        e.printStackTrace();
                        flagValue = 0L;
                    }
                    // bit 0x100 marks trading before the match
                    if ((flagValue & 0x100L) > 0L) {
                        optionData.beforeMatch = true;
                    } else {
                        optionData.beforeMatch = false;
                    }
                }
                hasOptionData = true;
                Bundle bundle = new Bundle();
                // Any listed option that is not a call is treated as a put here.
                boolean isCall = optionData.getCallIndex(item.code) >= 0;
                try {
                    // Compares the pushed value of every column with the stored one; a key goes
                    // into the bundle only when the pushed value is non-null and different. For
                    // example, a push with a new DEAL and an unchanged VOLUME gives a bundle
                    // holding only DEAL.
                    for (int index = 0; index < columnCount; index++) {
                        if (StockItemUtil.getValue(item, columnKeys[index]) != null && !StockItemUtil.getValue(item, columnKeys[index])
                                .equals(StockItemUtil.getValue(optionData.getOptionById(item.code), columnKeys[index]))) {
                            if (isCall) {
                                hasCallUpdate = true;
                            } else {
                                hasPutUpdate = true;
                            }
                            bundle.putString(columnKeys[index], columnKeys[index]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The merge must come after the comparison above; merging first would make every
                // pushed value equal the stored one and no column would be marked as changed.
                StockItemUtil.update(optionData.getOptionById(item.code), item);
                Message message = Message.obtain();
                message.what = messagePushUpdate;
                message.obj = item.code;
                message.setData(bundle);
                uiHandler.sendMessage(message);
            } else if (optionData.getUnderlying().code.equals(item.code)) {
                STKItem target = parsed.items.get(0);
                if (target != null) {
                    hasOptionData = true;
                    target.marketType = optionData.getUnderlying().marketType;
                    StockItemUtil.update(optionData.getUnderlying(), target);
                    // A new underlying price can move the closest strike, so balancePriceIndex and
                    // scrollTargetIndex are recomputed before the title refresh is posted.
                    findBalancePrice();
                    uiHandler.sendEmptyMessage(messageBalanceUpdate);
                } else {
                    hasOptionData = false;
                    if (mIsDebuggable) {
                        Log.d(TAG, "target=null");
                    }
                }
            } else {
                // Code matches neither an option nor the underlying, so the push is ignored.
                hasOptionData = false;
                if (mIsDebuggable) {
                    Log.d(TAG, "optionData.getOptionById(idCode)==null");
                }
            }
        }
    };

    /**
     * Thin wrapper so the handler cases share one call into the subclass title refresh.
     */
    private void refreshOptionTitleWrapper() {
        refreshTitleView();
    }

    /**
     * Redraws the time, price and change titles from the underlying item, touching each view only
     * when its text would change and flashing its underline once live data has arrived. Returns at
     * once while the item has no deal price.
     */
    private void updateTitleValues(STKItem item) {
        String lastestPrice = item.deal;
        if (lastestPrice == null) {
            return;
        }
        // Both the deal and yClose must parse as numbers here; a null or non-numeric yClose throws
        // out of this method.
        float nLastestPrice = Float.parseFloat(lastestPrice);
        float referencePrice = Float.parseFloat(item.yClose);
        float UpDn = nLastestPrice - referencePrice;
        // an underlying with no deal yet has no time to show
        String ttime = item.hour == null ? "" : String.format("%s:%s:%s", item.hour, item.minute, item.second);
        // Comparing with the current text keeps the underline from flashing when a push repeats
        // the same time.
        if (!timeText.getText().equals(ttime)) {
            ViewUtil.setAutoText(timeText, ttime, (int) ViewUtil.getScreenWidth(activity) / 4, titleTextSize, Color.WHITE);
            // The underline takes the width of the time text before it is shown, so it matches the
            // value it marks.
            if (hasOptionData) {
                contentView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().width = timeText.getWidth();
                showUnderline(contentView.findViewById(R.id.option_t_frame_title_time_val_under_line));
            }
        }
        // The formatted price is used only to detect a change; the text actually drawn is
        // item.deal or item.yClose.
        String lastestPriceText = PriceFormatUtil.format(item.marketType, item.deal);
        if (!priceText.getText().equals(lastestPriceText)) {
            // Price color: red above the previous close, green below it, yellow when equal. For
            // example, deal 105.5 against yClose 103 is red.
            int upDnColor = Color.YELLOW;
            if (nLastestPrice > referencePrice) {
                upDnColor = Color.RED;
            } else if (nLastestPrice < referencePrice) {
                upDnColor = Color.GREEN;
            }
            try {
                // A deal of 0 means no trade yet, so the previous close is shown instead; an
                // unparsable deal falls back to yClose the same way in the catch.
                if (Float.parseFloat(item.deal) == 0) {
                    ViewUtil.setAutoText(priceText, item.yClose, (int) ViewUtil.getScreenWidth(activity) / 4, titleTextSize, upDnColor);
                } else {
                    ViewUtil.setAutoText(priceText, item.deal, (int) ViewUtil.getScreenWidth(activity) / 4, titleTextSize, upDnColor);
                }
            } catch (Exception e) {
                ViewUtil.setAutoText(priceText, item.yClose, (int) ViewUtil.getScreenWidth(activity) / 4, titleTextSize, upDnColor);
            }
            if (hasOptionData) {
                contentView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().width = priceText.getWidth();
                showUnderline(contentView.findViewById(R.id.option_t_frame_title_price_val_under_line));
            }
        }
        // Change text stays "--" in white unless the deal is positive and differs from the close.
        // For example, 105.5 − 103 formats as "2.50" in red with the "#0.00" pattern, and 101 −
        // 103 as "-2.00" in green.
        String lastestUpDnText = "--";
        int upDnColor = Color.WHITE;
        if (nLastestPrice > 0) {
            if (UpDn > 0) {
                lastestUpDnText = df.format(UpDn);
                upDnColor = Color.RED;
            } else if (UpDn < 0) {
                lastestUpDnText = df.format(UpDn);
                upDnColor = Color.GREEN;
            }
        }
        if (!upDnPriceText.getText().toString().equals(lastestUpDnText)) {
            ViewUtil.setAutoText(upDnPriceText, lastestUpDnText, (int) ViewUtil.getScreenWidth(activity) / 4, titleTextSize, upDnColor);
            if (hasOptionData) {
                contentView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = upDnPriceText.getWidth();
                showUnderline(contentView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line));
            }
        }
    }

    /**
     * Switches the view into portrait: shows the action bar, lets the subclass set up its portrait
     * bar and titles, hides the landscape subtitle strip and wires the portrait rotate button.
     */
    private void setupPortraitLayout() {
        getSupportActionBar().show();
        configurePortraitActionBar();
        horizontalSubTitleLayout.setVisibility(View.GONE);
        configurePortraitTitles();
        verticalSubTitle = contentView.findViewById(R.id.option_t_frame_vertical_sub_title);
        ViewUtil.setAutoText(verticalSubTitle, "--", (int) (ViewUtil.getScreenWidth(activity) - subTitleOffset), subTitleTextSize, Color.YELLOW);

        verticalRotateButton = (ImageButton) contentView.findViewById(R.id.option_t_frame_vertical_rotate_btn);
        verticalRotateButton.setContentDescription("選擇權旋轉");
        verticalRotateButton.setImageResource(DrawableIds.ic_screen_rotate);
        verticalRotateButton.setBackgroundResource(ThemeColor.resolve(ThemeAttr.buttonBackground));
        verticalRotateButton.getLayoutParams().height = rotateHeight;
        verticalRotateButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 10);
        // The rotate handler flips isPortrait before anything else, because initScrollers,
        // createColumnTitles and the setup methods all read it to choose widths and column counts.
        verticalRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsDebuggable) {
                    Log.d(TAG, "直式旋轉");
                }
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Landscape shows 3 columns per side, so 12 − 3 = 9 columns can be scrolled past.
                scrollMaxColumn = columnCount - 3;
                initScrollers();
                createColumnTitles();
                setupLandscapeLayout();
                // The list is hidden until messageOrientationChange has rebuilt its adapter, so
                // old-sized rows are not shown in the new orientation.
                contentView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                uiHandler.sendEmptyMessage(messageOrientationChange);
            }
        });
        switchRightUpBtnStatus(selectedIndex);
    }

    /**
     * 取得欄位顯示文字 及 設定背景 文字顏色
     */
    private void createColumnTitles() {
        if (mIsDebuggable) {
            Log.d(TAG, "createColumnTitle");
        }
        // Rebuilds both title strips from scratch, so it can be called again after a rotation: the
        // call side lists columns 0 to 11 from left to right and the put side lists them from 11
        // down to 0, so both sides have the last column next to the strike column.
        if (((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_left_title)).getChildCount() > 0) {
            ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_left_title)).removeAllViews();
        }
        ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_left_title)).setIsTitle(true);
        // Each header cell is one pixel narrower than the column so that, with the 1 px black
        // separator after it, a title cell plus its line spans exactly one data column.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ((isPortrait) ? verticalColumnWidth : horizontalColumnWidth) - 1,
                (int) ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_title_height)));

        LinearLayout.LayoutParams layoutParamsLine = new LinearLayout.LayoutParams(1,
                (int) ViewUtil.dpToPx(activity, 32));

        for (int index = 0; index < columnCount; ++index) {
            TextView tvColumn = new TextView(activity);
            tvColumn.setBackgroundColor(getTitleBackgroundColor());
            tvColumn.setGravity(Gravity.CENTER);
            ViewUtil.setAutoText(tvColumn, columnTitles[index],
                    ((isPortrait) ? verticalColumnWidth : horizontalColumnWidth),
                    columnTextSize,
                    getTitleTextColor());
            // The tags "left_i" and "right_i" only feed the debug log in the click handlers.
            tvColumn.setTag("left_" + index);
            tvColumn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mIsDebuggable) {
                        Log.d(TAG, "v=" + view.getTag().toString());
                    }
                }
            });

            View line = new View(activity);
            line.setBackgroundColor(Color.BLACK);

            ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_left_title)).addView(tvColumn, layoutParams);
            // The call side puts a separator between columns only, 11 lines for 12 columns.
            if (index < columnCount - 1) {
                ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_left_title)).addView(line, layoutParamsLine);
            }
        }

        ((TextView) contentView.findViewById(R.id.option_t_frame_column_middle_title)).setBackgroundColor(getTitleBackgroundColor());
        ((TextView) contentView.findViewById(R.id.option_t_frame_column_middle_title)).getLayoutParams().width = (isPortrait) ? verticalColumnWidth : horizontalColumnWidth;
        ((TextView) contentView.findViewById(R.id.option_t_frame_column_middle_title)).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_title_height));
        ((TextView) contentView.findViewById(R.id.option_t_frame_column_middle_title)).setTag("COMPLIANCE_TITLE");
        ((TextView) contentView.findViewById(R.id.option_t_frame_column_middle_title)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mIsDebuggable) {
                    Log.d(TAG, "v=" + view.getTag().toString());
                }
            }
        });

        // The strike header text comes from COMPLIANCE_TITLE in properties, with a built-in
        // default when the key is missing.
        String priceText = properties.getProperty("COMPLIANCE_TITLE", "履約價");

        ViewUtil.setAutoText((TextView) contentView.findViewById(R.id.option_t_frame_column_middle_title),
                priceText, (isPortrait) ? verticalColumnWidth : horizontalColumnWidth, columnTextSize, getTitleTextColor());

        if (((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_right_title)).getChildCount() > 0) {
            ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_right_title)).removeAllViews();
        }
        ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_right_title)).setIsTitle(true);
        // Reverse loop: the put-side strip starts with the last column, which mirrors the call
        // side across the strike column.
        for (int index = columnCount - 1; index >= 0; --index) {
            TextView tvColumn = new TextView(activity);
            tvColumn.setBackgroundColor(getTitleBackgroundColor());
            tvColumn.setGravity(Gravity.CENTER);
            ViewUtil.setAutoText(tvColumn, columnTitles[index], (isPortrait) ? verticalColumnWidth : horizontalColumnWidth,
                    columnTextSize, getTitleTextColor());
            tvColumn.setTag("right_" + index);
            tvColumn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mIsDebuggable) {
                        Log.d(TAG, "v=" + view.getTag().toString());
                    }
                }
            });

            View line = new View(activity);
            line.setBackgroundColor(Color.BLACK);
            // index is never negative inside this loop, so a separator goes before every put-side
            // column, 12 lines for 12 columns.
            if (index >= 0) {
                ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_right_title)).addView(line, layoutParamsLine);
            }

            ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_right_title)).addView(tvColumn, layoutParams);
        }
    }

    /**
     * Finds the strike price closest to the underlying price and the list row to scroll to.
     */
    private void findBalancePrice() {
        if (mIsDebuggable) {
            Log.d(TAG, "findBalancePrice");
        }
        // The index stays 0 when the underlying is missing, has an error, or lacks a deal or close
        // price.
        int tmpIndex = 0;
        if (optionData.getUnderlying() != null && optionData.getUnderlying().error == null && optionData.getUnderlying().deal != null && optionData.getUnderlying().yClose != null) {
            // balancePrice stays "-1" when no strike is chosen, which happens when the price is
            // above every strike or strikePrices is null.
            balancePrice = "-1";
            float currentPriceValue = Float.parseFloat(optionData.getUnderlying().deal);
            // A deal of 0 means no trade yet, so the previous close is used as the reference
            // price.
            if (currentPriceValue == 0) {
                currentPriceValue = Float.parseFloat(optionData.getUnderlying().yClose);
            }
            if (strikePrices != null) {
                // Strikes are scanned from the start, and the first strike at or above the price
                // ends the scan, so strikePrices is expected to be in ascending order.
                for (int index = 0; index < strikePrices.length; index++) {
                    float priceValue = Float.parseFloat(strikePrices[index]);
                    if (currentPriceValue == priceValue) {
                        balancePrice = strikePrices[index];
                        tmpIndex = index;
                        break;
                    } else if (currentPriceValue < priceValue) {
                        if (index == 0) {
                            balancePrice = strikePrices[index];
                            tmpIndex = index;
                            break;
                        } else {
                            if ((currentPriceValue - Float.parseFloat(strikePrices[index - 1])) <
                                    (priceValue - currentPriceValue)) {
                                balancePrice = strikePrices[index - 1];
                                tmpIndex = index - 1;
                                break;
                            } else {
                                balancePrice = strikePrices[index];
                                tmpIndex = index;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Target row: three rows above the chosen strike in portrait and two in landscape, but
        // only when the strike index is 3 or more. For example, index 10 gives 7 in portrait and 8
        // in landscape, while index 2 stays 2.
        balancePriceIndex = tmpIndex;
        int targetIndex = tmpIndex;
        if (tmpIndex - 3 >= 0) {
            if (isPortrait) {
                targetIndex = tmpIndex - 3;
            } else {
                targetIndex = tmpIndex - 2;
            }
        }
        scrollTargetIndex = targetIndex;
    }

    /**
     * Flashes an underline under a changed title value. The line starts out GONE in onCreateView
     * and becomes INVISIBLE after the first flash, so from then on it keeps its space in the
     * layout.
     */
    private void showUnderline(View underline) {
        underline.setVisibility(View.VISIBLE);
        underline.postDelayed(new HideViewTask(underline), HideDelay);
    }

    /**
     * Switches the view into landscape: hides the action bar and the portrait subtitle strip, then
     * sets up the month, rotate and page buttons in the landscape strip.
     */
    private void setupLandscapeLayout() {
        getSupportActionBar().hide();
        verticalSubTitleLayout.setVisibility(View.GONE);
        horizontalSubTitleLayout.setVisibility(View.VISIBLE);
        horizontalMonthButton = (DratetoButton) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_change_month_btn);
        horizontalMonthButton.getLayoutParams().height = buttonHeight;
        ViewUtil.setAutoText(horizontalMonthButton, selectedMonth, (int) ViewUtil.getScreenWidth(activity) / 6, buttonTextSize, Color.WHITE);
        // The month button stays clickable only when there is more than one month to choose from;
        // monthNames is still null before the first query, and then the picker is attached.
        if (monthNames != null && monthNames.length <= 1) {
            horizontalMonthButton.setOnClickListener(null);
        } else {
            horizontalMonthButton.setOnClickListener(monthClickListener);
        }
        horizontalSubTitle = (TextView) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_sub_title);
        ViewUtil.setAutoText(horizontalSubTitle, "--", (int) (ViewUtil.getScreenWidth(activity) - subTitleOffset), subTitleTextSize, Color.YELLOW);

        horizontalRotateButton = (ImageButton) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_rotate_btn);
        horizontalRotateButton.setContentDescription("橫式旋轉鈕");
        horizontalRotateButton.setImageResource(DrawableIds.ic_screen_rotate);
        horizontalRotateButton.setBackgroundResource(ThemeColor.resolve(ThemeAttr.buttonBackground));
        horizontalRotateButton.getLayoutParams().height = buttonHeight;
        horizontalRotateButton.getLayoutParams().width = horizontalRotateWidth;
        horizontalRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsDebuggable) {
                    Log.d(TAG, "橫式旋轉");
                }
                // Same ordering as the portrait rotate handler: flip isPortrait first, then
                // recompute scrolling limits, widths and titles for portrait.
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                scrollMaxColumn = columnCount - 2;
                initScrollers();
                createColumnTitles();
                setupPortraitLayout();
                contentView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                uiHandler.sendEmptyMessage(messageOrientationChange);
            }
        });
        horizontalPageUpButton = (DratetoButton) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_up_btn);
        horizontalPageUpButton.getLayoutParams().width = horizontalRotateWidth;
        horizontalPageUpButton.getLayoutParams().height = buttonHeight;
        ViewUtil.setAutoText(horizontalPageUpButton, getResources().getString(R.string.BtnPageUp), horizontalRotateWidth - buttonTextSize, buttonTextSize, Color.WHITE);
        horizontalPageUpButton.setVisibility(View.VISIBLE);
        horizontalPageUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsDebuggable) {
                    Log.d(TAG, "橫式更換上一檔");
                }
                disablePageButtons(true);
                allMonthSelected = false;
                // Page buttons clamp selectedIndex to the ends of functionIds and call
                // disablePageButtons first, so further taps are ignored until the query result
                // re-enables the buttons.
                if (selectedIndex <= 0) {
                    selectedIndex = 0;
                } else {
                    selectedIndex -= 1;
                }
                // An empty month lets the server's answer choose the month, because queryOption
                // then takes selectedMonth from optionData.getCurrentMonth().
                selectedMonth = "";
                queryOption();
            }
        });
        horizontalPageDownButton = (DratetoButton) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_dn_btn);
        horizontalPageDownButton.getLayoutParams().width = horizontalRotateWidth;
        horizontalPageDownButton.getLayoutParams().height = buttonHeight;
        ViewUtil.setAutoText(horizontalPageDownButton, getResources().getString(R.string.BtnPageDown), horizontalRotateWidth - buttonTextSize, buttonTextSize, Color.WHITE);
        horizontalPageDownButton.setVisibility(View.VISIBLE);
        horizontalPageDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsDebuggable) {
                    Log.d(TAG, "橫式更換下一檔");
                }
                disablePageButtons(true);
                allMonthSelected = false;
                if (selectedIndex >= functionIds.size() - 1) {
                    selectedIndex = functionIds.size() - 1;
                } else {
                    selectedIndex += 1;
                }
                selectedMonth = "";
                queryOption();
            }
        });
        switchRightUpBtnStatus(selectedIndex);
    }

    /**
     * Sets up the three title scrollers and sizes the title strips for the current orientation. It
     * also recomputes horizontalColumnWidth, so it must run before createColumnTitles or the
     * adapter reads that width.
     */
    private void initScrollers() {
        if (mIsDebuggable) {
            Log.d(TAG, "initScroller");
        }

        // Scroller objects are created only once and reused across rotations; the title layouts
        // and every row's data layouts share these same instances.
        if (leftScroller == null) {
            leftScroller = ScrollerCompat.create(activity);
        }

        // On Android O and later the landscape width is taken from the screen height while
        // isPortrait is still true, for example during the first build; otherwise screen width
        // over 7 is used in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            horizontalColumnWidth = (int) ((isPortrait) ? ViewUtil.getScreenWidth(activity) / 7.0f : ViewUtil.getScreenHeight(activity) / 7.0f);
        } else {
            horizontalColumnWidth = (int) (ViewUtil.getScreenWidth(activity) / 7.0f);
        }

        leftTitleLayout = contentView.findViewById(R.id.option_t_frame_column_left_title);
        leftTitleLayout.setScroller(leftScroller);
        leftTitleLayout.resetScroll();
        // Visible width of each side strip: 2 columns in portrait and 3 in landscape, matching the
        // counts behind scrollMaxColumn.
        leftTitleLayout.getLayoutParams().width = ((isPortrait)
                ? verticalColumnWidth * 2 : horizontalColumnWidth * 3);

        if (rightScroller == null) {
            rightScroller = ScrollerCompat.create(activity);
        }
        rightTitleLayout = contentView.findViewById(R.id.option_t_frame_column_right_title);
        rightTitleLayout.setScroller(rightScroller);
        rightTitleLayout.resetScroll();
        rightTitleLayout.getLayoutParams().width = ((isPortrait)
                ? verticalColumnWidth * 2 : horizontalColumnWidth * 3);

        if (mainScroller == null) {
            mainScroller = ScrollerCompat.create(activity);
        }
        FinanceRowLayout middleTitleLayout = contentView.findViewById(R.id.option_t_frame_column_main_title);
        middleTitleLayout.setScroller(mainScroller);
        middleTitleLayout.setIsTitle(true);
        middleTitleLayout.resetScroll();
        ((LinearLayout.LayoutParams) contentView.findViewById(R.id.option_t_frame_column_main_title).getLayoutParams()).width =
                ((isPortrait) ? verticalColumnWidth : horizontalColumnWidth) * columnCount * 2 +
                        ((isPortrait) ? verticalColumnWidth : horizontalColumnWidth);

        contentView.findViewById(R.id.option_t_frame_column_main_title).setBackgroundColor(getTitleBackgroundColor());
        if (mIsDebuggable) {
            Log.d(TAG, "scrollTo=" + (scrollMaxColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth)) +
                    ":scrollerMaxColumn=" + scrollMaxColumn + ":verticalColumnWidth=" + verticalColumnWidth +
                    ":horizentalColumnWidth=" + horizontalColumnWidth);
        }
        // Scrolls the call title fully to the right so its last columns sit next to the strike
        // column, the rest position that onSliding also returns to.
        leftTitleLayout.scrollTo(scrollMaxColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), 0);
    }


    /**
     * Sets the enabled and visible state of the product paging buttons for the given index,
     * clamping the stored selectedIndex to the ends of functionIds. The rotate and month buttons
     * for the current orientation are always re-enabled at the end.
     */
    protected void switchRightUpBtnStatus(int selectedIndex) {
        if (mIsDebuggable) {
            Log.d(TAG, "switchRightUpBtnStatus=" + selectedIndex);
        }
        // First product: only the next button works, or both buttons are disabled and hidden when
        // there is only one product.
        if (selectedIndex == 0) {
            this.selectedIndex = 0;
            if (isPortrait) {
                if (functionIds.size() > 1) {
                    verticalUpButton.setClickable(false);
                    verticalUpButton.setEnabled(false);
                    verticalDownButton.setClickable(true);
                    verticalDownButton.setEnabled(true);
                } else {
                    verticalUpButton.setClickable(false);
                    verticalUpButton.setEnabled(false);
                    verticalDownButton.setClickable(false);
                    verticalDownButton.setEnabled(false);
                    verticalUpButton.setVisibility(View.INVISIBLE);
                    verticalDownButton.setVisibility(View.INVISIBLE);
                }
            } else {
                // In landscape with several products, the rotate button is moved to sit left of
                // the page-up button; with one product it aligns to the right edge and the page
                // buttons are removed from the layout with GONE.
                if (functionIds.size() > 1) {
                    ((RelativeLayout.LayoutParams) horizontalRotateButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    ((RelativeLayout.LayoutParams) horizontalRotateButton.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.option_t_frame_horizental_up_btn);
                    horizontalPageUpButton.setClickable(false);
                    horizontalPageUpButton.setEnabled(false);
                    horizontalPageDownButton.setClickable(true);
                    horizontalPageDownButton.setEnabled(true);
                } else {
                    ((RelativeLayout.LayoutParams) horizontalRotateButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ((RelativeLayout.LayoutParams) horizontalRotateButton.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, 0);
                    horizontalPageUpButton.setClickable(false);
                    horizontalPageUpButton.setEnabled(false);
                    horizontalPageDownButton.setClickable(false);
                    horizontalPageDownButton.setEnabled(false);
                    horizontalPageUpButton.setVisibility(View.GONE);
                    horizontalPageDownButton.setVisibility(View.GONE);
                }
            }
        } else if (selectedIndex >= functionIds.size() - 1) {
            if (mIsDebuggable) {
                Log.d(TAG, "switchRightUpBtnStatus:" + this.selectedIndex);
            }
            // At or past the last product: clamp to the last index and enable only the previous
            // button.
            this.selectedIndex = functionIds.size() - 1;
            if (isPortrait) {
                if (functionIds.size() > 1) {
                    verticalUpButton.setClickable(true);
                    verticalUpButton.setEnabled(true);
                    verticalDownButton.setClickable(false);
                    verticalDownButton.setEnabled(false);
                } else {
                    verticalUpButton.setClickable(false);
                    verticalUpButton.setEnabled(false);
                    verticalDownButton.setClickable(false);
                    verticalDownButton.setEnabled(false);
                    verticalUpButton.setVisibility(View.INVISIBLE);
                    verticalDownButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if (functionIds.size() > 1) {
                    horizontalPageUpButton.setClickable(true);
                    horizontalPageUpButton.setEnabled(true);
                    horizontalPageDownButton.setClickable(false);
                    horizontalPageDownButton.setEnabled(false);
                } else {
                    horizontalPageUpButton.setClickable(false);
                    horizontalPageUpButton.setEnabled(false);
                    horizontalPageDownButton.setClickable(false);
                    horizontalPageDownButton.setEnabled(false);
                    horizontalPageUpButton.setVisibility(View.INVISIBLE);
                    horizontalPageDownButton.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (mIsDebuggable) {
                Log.d(TAG, "switchRightUpBtnStatus:" + this.selectedIndex);
            }
            // Middle product: both directions work whenever there is more than one product.
            if (isPortrait) {
                if (functionIds.size() > 1) {
                    verticalUpButton.setClickable(true);
                    verticalUpButton.setEnabled(true);
                    verticalDownButton.setClickable(true);
                    verticalDownButton.setEnabled(true);
                } else {
                    verticalUpButton.setClickable(false);
                    verticalUpButton.setEnabled(false);
                    verticalDownButton.setClickable(false);
                    verticalDownButton.setEnabled(false);
                }
            } else {
                if (functionIds.size() > 1) {
                    horizontalPageUpButton.setClickable(true);
                    horizontalPageUpButton.setEnabled(true);
                    horizontalPageDownButton.setClickable(true);
                    horizontalPageDownButton.setEnabled(true);
                } else {
                    horizontalPageUpButton.setClickable(false);
                    horizontalPageUpButton.setEnabled(false);
                    horizontalPageDownButton.setClickable(false);
                    horizontalPageDownButton.setEnabled(false);
                }
            }
        }
        // Rotation and month picking are allowed again once a load completes; onCreateView
        // disables them until then.
        if (isPortrait) {
            verticalRotateButton.setEnabled(true);
            verticalRotateButton.setClickable(true);
        } else {
            horizontalRotateButton.setEnabled(true);
            horizontalRotateButton.setClickable(true);
        }
        if (isPortrait) {
            monthButton.setEnabled(true);
            monthButton.setClickable(true);
        } else {
            horizontalMonthButton.setEnabled(true);
            horizontalMonthButton.setClickable(true);
        }
    }

    /**
     * Disables paging while a product switch is loading; a false argument changes nothing, and
     * switchRightUpBtnStatus is what restores the buttons.
     */
    protected void disablePageButtons(boolean isProcessing) {
        if (isProcessing) {
            if (isPortrait) {
                verticalUpButton.setClickable(false);
                verticalUpButton.setEnabled(false);
                verticalDownButton.setClickable(false);
                verticalDownButton.setEnabled(false);
            } else {
                horizontalPageUpButton.setClickable(false);
                horizontalPageUpButton.setEnabled(false);
                horizontalPageDownButton.setClickable(false);
                horizontalPageDownButton.setEnabled(false);
            }
        }
    }

    /**
     * Always true, marking this fragment as being in option mode for the base class.
     */
    @Override
    public boolean isOptionMode() {
        return true;
    }

    /**
     * Reacts to server connection events: a successful event from the query server reloads the
     * chain, one from the push server registers pushes again for every code already loaded, and
     * any failure status closes the progress dialog.
     */
    @Override
    protected void onTelegramEvent(TelegramEvent event) {
        if (event.status == 0) {
            // The server names are chosen by isOsf, in the same pairing that queryOption and
            // onDestroyView use.
            if (event.serverName.equals((isOsf ? "E" : "S"))) {
                queryOption();
            } else if (event.serverName.equals(isOsf ? "e" : "P") && optionData.getUnderlying() != null) {
                String[] itemIds = optionData.getOptionMap().
                        keySet().toArray(new String[0]);
                // The underlying code goes first, followed by every option code; for example 40
                // options give 41 codes.
                String allCodeSet[] = new String[itemIds.length + 1];
                for (int i = 0; i < itemIds.length + 1; i++) {
                    if (i == 0) {
                        allCodeSet[0] = optionData.getUnderlying().code;
                    } else {
                        allCodeSet[i] = itemIds[i - 1];
                    }
                }
                optionName = optionData.getUnderlying().name;
                PublishTelegram.getInstance().registerPush((isOsf ? "e" : "P"), allCodeSet);
            }

        } else {
            loadingIndicator.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isPortrait) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    /**
     * Request 101 adds every call and put of the current chain to a custom list through an
     * EventManager event, or shows a wait message while no strikes have loaded yet.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            if (optionData != null && optionData.getStrikePrices() != null && optionData.getStrikePrices().length > 0) {
                ArrayList<STKItem> itemArrayList = new ArrayList<>();

                // The month button text is the name prefix, so an item name is that text, the
                // strike and "C" or "P".
                String monthCode = getMonthButton().getText().toString();
                for (int i = 0; i < optionData.getStrikePrices().length; i++) {
                    STKItem itemCall = new STKItem();
                    STKItem itemPut = new STKItem();
                    // Items are added in call, put order for each strike; getOptionById must find
                    // every code, since its marketType is read without a null check.
                    itemCall.code = optionData.getCallCodes()[i];
                    itemCall.name = monthCode + optionData.getStrikePrices()[i] + "C";
                    itemCall.marketType = optionData.getOptionById(itemCall.code).marketType;
                    itemArrayList.add(
                            itemCall
                    );
                    itemPut.code = optionData.getPutCodes()[i];
                    itemPut.name = monthCode + optionData.getStrikePrices()[i] + "P";
                    itemPut.marketType = optionData.getOptionById(itemPut.code).marketType;
                    itemArrayList.add(
                            itemPut
                    );
                }

                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "AddCustomList");
                Bundle bParams = new Bundle();
                bParams.putBoolean("isOption", true);
                bParams.putParcelableArrayList("ItemSet", itemArrayList);
                bundle.putBundle("Config", bParams);
                loadingIndicator.doFunctionEvent(bundle);
            } else {
                ToastUtil.show(activity, properties.getProperty("DATA_LOADING_PLEASE_WAIT"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads language properties and fragment arguments, restores or creates the shared state, and
     * fixes the column set and pixel sizes. It runs before onCreateView, which depends on
     * columnCount and the portrait column width set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIsDebuggable) {
            Log.d(TAG, "onCreate");
        }
        float screenWidth = ViewUtil.getScreenWidth(activity);
        float screenHeigth = ViewUtil.getScreenHeight(activity);
        // Both layout classes are given the screen size before any of their views are inflated.
        FinanceRowLayout.setScreenSize(activity, screenWidth, screenHeigth);
        FinanceDataLayout.setScreenSize(activity, screenWidth, screenHeigth);
        properties = LanguageManager.getMessageProperties(activity);
        fallbackProperties = LanguageManager.getConfigProperties(activity);

        functionIds = arguments.getStringArrayList("functionIDs");
        functionNames = arguments.getStringArrayList("functionNames");
        isOsf = arguments.getBoolean("isOSF", false);
        // The saved-state keys must match those written in onSaveInstanceState; functionIds and
        // functionNames still come from the arguments in both cases.
        if (savedInstanceState != null) {
            mCodePositionBundle = savedInstanceState.getBundle("mCodePosition");
            mPositionCodeBundle = savedInstanceState.getBundle("mPositionCode");
            selectedMonth = savedInstanceState.getString("inMonth");
            selectedIndex = savedInstanceState.getInt("optionProductsIndex");
            isPortrait = savedInstanceState.getBoolean("isPortrait");
            optionData = (OptionData) savedInstanceState.getParcelable("optionData");
            strikePrices = (optionData != null) ? optionData.getStrikePrices() : null;
            stkItem = (STKItem) savedInstanceState.getParcelable("stkItem");
            updateTimeBundle = savedInstanceState.getBundle("updateTime");
            updateFlagBundle = savedInstanceState.getBundle("updateFlag");
        } else {
            // Fresh start: empty bundles and data objects, portrait layout, and the product index
            // passed in the "selected" argument.
            mCodePositionBundle = new Bundle();
            mPositionCodeBundle = new Bundle();
            selectedMonth = "";
            selectedIndex = arguments.getInt("selected");
            isPortrait = true;
            optionData = new OptionData();
            stkItem = new STKItem();
            updateTimeBundle = new Bundle();
            updateFlagBundle = new Bundle();
        }

        // Two-decimal format for the change title, for example 2.5 becomes "2.50".
        df = new DecimalFormat("#0.00");
        columnTitles = new String[]
                {
                        properties.getProperty("DATE"),
                        properties.getProperty("YCLOSE"),
                        properties.getProperty("OPEN"),
                        properties.getProperty("LOW"),
                        properties.getProperty("HI"),
                        properties.getProperty("VOLUME"),
                        properties.getProperty("STARTDAY"),
                        properties.getProperty("SELL"),
                        properties.getProperty("BUY"),
                        properties.getProperty("RANGE"),
                        properties.getProperty("UPDN_PRICE"),
                        properties.getProperty("DEAL"),
                };
        columnKeys = new String[]
                {
                        "DATE",
                        "YCLOSE",
                        "OPEN",
                        "LOW",
                        "HI",
                        "VOLUME",
                        "STARTDAY",
                        "SELL",
                        "BUY",
                        "RANGE",
                        "UPDN_PRICE",
                        "DEAL"
                };
        columnCount = columnTitles.length;
        reversedColumnKeys = new String[columnCount];
        // Fills reversedColumnKeys from the far end: posn 0 receives columnKeys[11], posn 11
        // receives columnKeys[0].
        for (int index = columnCount - 1, posn = 0; index >= 0; --index, ++posn) {
            reversedColumnKeys[posn] = columnKeys[index];
        }

        if (mIsDebuggable) {
            Log.d(TAG, "width=" + ViewUtil.getScreenWidth(activity) + ":hight=" + ViewUtil.getScreenHeight(activity));
        }
        // One fifth of the screen width per column, the same width used for the strike column in
        // portrait.
        verticalColumnWidth = (int) (ViewUtil.getScreenWidth(activity) / 5.0f);
        rowHeight = (int) (ViewUtil.dpToPx(activity, 32));
        titleTextSize = (int) (ViewUtil.dpToPx(activity, 18));
        columnTextSize = (int) (ViewUtil.dpToPx(activity, 18));
        valueTextSize = (int) (ViewUtil.dpToPx(activity, 18));
        subTitleTextSize = (int) (ViewUtil.dpToPx(activity, 18));
        subTitleOffset = (int) (ViewUtil.dpToPx(activity, 12));
        rotateHeight = (int) (ViewUtil.dpToPx(activity, 24));
        horizontalRotateWidth = (int) (ViewUtil.dpToPx(activity, 36));
        buttonHeight = (int) (ViewUtil.dpToPx(activity, 24));
        buttonTextSize = (int) (ViewUtil.dpToPx(activity, 12));
        // Sizes in pixels converted from dp once here; ViewUtil.setAutoText and the row views
        // receive these pixel values.
        underlineColor = ThemeColor.resolve(ThemeAttr.underlineColor);
    }

    /**
     * Inflates and wires the layout for the stored orientation, sizes the call/put header and the
     * title underlines, builds the titles and the gesture handling, then queues an adapter build;
     * the navigation controls start disabled until data loads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        if (mIsDebuggable) {
            Log.d(TAG, "onCreateView");
        }
        loadingIndicator.setBottomMenuVisible(true);

        // layoutStyle 3 uses the plain action bar layout; every other value uses the option action
        // bar layout.
        if (AppConfig.layoutStyle == 3) {
            actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
        } else {
            actionBarView = inflater.inflate(R.layout.actionbar_option_t_frame, container, false);
        }
        contentView = inflater.inflate(R.layout.fragment_option_t_frame_v2, container, false);
        AlertHelper.hideKeyboard(activity, contentView);
        verticalSubTitleLayout = (RelativeLayout) contentView.findViewById(R.id.option_t_frame_vertical_sub_title_main_layout);
        horizontalSubTitleLayout = (RelativeLayout) contentView.findViewById(R.id.option_t_frame_horizental_sub_title_main_layout);

        // scrollMaxColumn must be set before initScrollers and the adapter use it as the scroll
        // limit.
        if (isPortrait) {
            scrollMaxColumn = columnCount - 2;
            setupPortraitLayout();
        } else {
            scrollMaxColumn = columnCount - 3;
            setupLandscapeLayout();
        }

        contentView.findViewById(R.id.option_t_frame_call_put_layout).getLayoutParams().height = getCallPutLayoutHeight();

        TextView btnCall = contentView.findViewById(R.id.option_t_frame_call);
        ViewUtil.setAutoText(btnCall, properties.getProperty("OPTION_CALL"), (isPortrait) ? verticalColumnWidth : horizontalColumnWidth, ViewUtil.dpToPx(activity, 16), Color.WHITE);
        TextView btnPut = contentView.findViewById(R.id.option_t_frame_put);
        ViewUtil.setAutoText(btnPut, properties.getProperty("OPTION_PUT"), (isPortrait) ? verticalColumnWidth : horizontalColumnWidth, ViewUtil.dpToPx(activity, 16), Color.WHITE);


        ViewUtil.setAutoText((TextView) contentView.findViewById(R.id.option_t_frame_title_time), properties.getProperty("OPTION_TIME"), (isPortrait) ? verticalColumnWidth : horizontalColumnWidth, ViewUtil.dpToPx(activity, 16), Color.WHITE);
        ViewUtil.setAutoText((TextView) contentView.findViewById(R.id.option_t_frame_title_price), properties.getProperty("OPTION_PRICE"), (isPortrait) ? verticalColumnWidth : horizontalColumnWidth, ViewUtil.dpToPx(activity, 16), Color.WHITE);
        timeText = (TextView) contentView.findViewById(R.id.option_t_frame_title_time_val);

        // Underlines start hidden, use the theme underline color and get a height of
        // underlineHeight pixels.
        contentView.findViewById(R.id.option_t_frame_title_time_val_under_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.option_t_frame_title_time_val_under_line).setBackgroundColor(underlineColor);
        contentView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity) / 4;
        contentView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().height = underlineHeight;

        priceText = (TextView) contentView.findViewById(R.id.option_t_frame_title_price_val);

        contentView.findViewById(R.id.option_t_frame_title_price_val_under_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.option_t_frame_title_price_val_under_line).setBackgroundColor(underlineColor);
        contentView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity) / 4;
        contentView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().height = underlineHeight;

        upDnPriceText = (TextView) contentView.findViewById(R.id.option_t_frame_up_dn_price_val);

        contentView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).setBackgroundColor(underlineColor);
        contentView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity) / 4;
        contentView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().height = underlineHeight;

        // initScrollers must come first because it assigns leftTitleLayout and rightTitleLayout
        // and computes horizontalColumnWidth, all of which createColumnTitles and the gesture code
        // read.
        initScrollers();
        createColumnTitles();

        optionListView = (FinanceListExpanableListView) contentView.findViewById(R.id.option_t_frame_expanablelistview);
        // Horizontal drags and flings on the list scroll the call and put sides of the titles and
        // of every visible row together, mirrored across the strike column.
        optionListView.setGestureListener(activity, new FinanceListExpanableListView.GestureListener() {

            @Override
            public void onDown(float downx, float downy) {
                // The start x decides which side a drag belongs to.
                touchStartX = downx;
            }

            @Override
            public void onSliding(int distance) {
                if (mIsDebuggable) {
                    Log.d(TAG, "moveDistanceX=" + distance);
                }
                int mDistance = distance;
                // Drags starting over the call strip scroll with the opposite sign, drags over the
                // put strip keep their sign, and drags starting over the strike column are
                // ignored. For example, in portrait at 1080 px the call strip is x ≤ 432 and the
                // put strip x ≥ 648.
                if (touchStartX <= (isPortrait ? verticalColumnWidth * 2 : horizontalColumnWidth * 3)) {
                    mDistance = -distance;
                } else if (touchStartX >= (ViewUtil.getScreenWidth(activity) - (isPortrait ? verticalColumnWidth * 2 : horizontalColumnWidth * 3))) {
                    mDistance = distance;
                } else {
                    return;
                }

                // At the left limit, moving further toward it snaps everything back to rest: row
                // data at 0, call title at its maximum offset and put title at 0.
                if ((rightTitleLayout.getScrollX() <= 0 && mDistance < 0)) {
                    for (int index = 0; index < optionListView.getChildCount(); ++index) {
                        if (optionListView.getChildAt(index).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                            optionListView.getChildAt(index)
                                    .findViewById(R.id.list_item_option_t_right_column_data)
                                    .scrollTo(0, 0);
                            optionListView.getChildAt(index)
                                    .findViewById(R.id.list_item_option_t_left_column_data)
                                    .scrollTo(0, 0);
                        }
                    }
                    leftTitleLayout.scrollTo(scrollMaxColumn
                                    * (isPortrait ? verticalColumnWidth : horizontalColumnWidth)
                            , 0);
                    rightTitleLayout.scrollTo(0, 0);
                    scrollXPos = 0;
                } else if (rightTitleLayout.getScrollX() > (scrollMaxColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth)) && mDistance > 0) {
                    // Past the far limit while still moving outward, everything is pinned to
                    // scrollMaxColumn columns: put rows and put title at the limit, call rows at
                    // the negative limit and call title at 0.
                    for (int index = 0; index < optionListView.getChildCount(); ++index) {
                        if (optionListView.getChildAt(index).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                            optionListView.getChildAt(index)
                                    .findViewById(R.id.list_item_option_t_right_column_data)
                                    .scrollTo(scrollMaxColumn
                                            * (isPortrait ? verticalColumnWidth : horizontalColumnWidth)
                                            , 0);
                            optionListView.getChildAt(index)
                                    .findViewById(R.id.list_item_option_t_left_column_data)
                                    .scrollTo(-(scrollMaxColumn
                                            * (isPortrait ? verticalColumnWidth : horizontalColumnWidth))
                                            , 0);
                        }
                    }
                    leftTitleLayout.scrollTo(0, 0);
                    rightTitleLayout.scrollTo(scrollMaxColumn
                            * (isPortrait ? verticalColumnWidth : horizontalColumnWidth)
                            , 0);
                    scrollXPos = scrollMaxColumn
                            * (isPortrait ? verticalColumnWidth : horizontalColumnWidth);
                } else {
                    // Otherwise every visible row and both titles move by the distance: the put
                    // side by mDistance and the call side by its negative, and scrollXPos tracks
                    // the put-side offset.
                    for (int index = 0; index < optionListView.getChildCount(); ++index) {
                        if (optionListView.getChildAt(index).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                            optionListView.getChildAt(index)
                                    .findViewById(R.id.list_item_option_t_right_column_data)
                                    .scrollBy(mDistance, 0);
                            optionListView.getChildAt(index)
                                    .findViewById(R.id.list_item_option_t_left_column_data)
                                    .scrollBy(-mDistance, 0);
                        }
                    }
                    leftTitleLayout.scrollBy(-mDistance, 0);
                    rightTitleLayout.scrollBy(mDistance, 0);
                    scrollXPos += mDistance;
                }
                if (mIsDebuggable) {
                    Log.d(TAG, "onSliding scrollXPos=" + scrollXPos);
                }
            }

            @Override
            public void onSlidingEnd() {
            }

            @Override
            public void onUp(float upx, float upy) {
                touchEndX = upx;
            }

            @Override
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                // Flings use the same strip test as onSliding, so a fling starting over the strike
                // column does nothing.
                if (touchStartX <= (isPortrait ? verticalColumnWidth * 2 : horizontalColumnWidth * 3)) {
                    if (mIsDebuggable) {
                        Log.d(TAG, "fling 左邊==" + leftTitleLayout.getScrollX() + "==" + rightTitleLayout.getScrollX());
                    }
                    // The two scrollers fling in opposite directions, each bounded by 0 and
                    // scrollMaxColumn column widths. scrollXPos takes the put side's predicted end
                    // offset, as onSliding keeps it.
                    rightScroller.fling(rightTitleLayout.getScrollX(), startY, -velocityX, velocityY, minX,
                            scrollMaxColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), minY, maxY, overX, overY);
                    rightTitleLayout.invalidate();
                    leftScroller.fling(leftTitleLayout.getScrollX(), startY, velocityX, velocityY, minX,
                            scrollMaxColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), minY, maxY, overX, overY);
                    leftTitleLayout.invalidate();
                    scrollXPos = rightScroller.getFinalX();
                } else if (touchStartX >= (ViewUtil.getScreenWidth(activity) - (isPortrait ? verticalColumnWidth * 2 : horizontalColumnWidth * 3))) {
                    if (mIsDebuggable) {
                        Log.d(TAG, "fling 右邊==" + leftTitleLayout.getScrollX() + "==" + rightTitleLayout.getScrollX());
                    }
                    rightScroller.fling(rightTitleLayout.getScrollX(), startY, velocityX, velocityY, minX,
                            scrollMaxColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), minY, maxY, overX, overY);
                    rightTitleLayout.invalidate();
                    leftScroller.fling(leftTitleLayout.getScrollX(), startY, -velocityX, velocityY, minX,
                            scrollMaxColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), minY, maxY, overX, overY);
                    leftTitleLayout.invalidate();
                    if (mIsDebuggable) {
                        Log.d(TAG, (scrollMaxColumn * (verticalColumnWidth)) + "===" + overX);
                    }
                    scrollXPos = rightScroller.getFinalX();
                } else {
                    return;
                }

                // Each visible row's data layouts share leftScroller and rightScroller with the
                // titles, so invalidating them makes them redraw while the fling started above
                // runs.
                for (int index = 0; index < optionListView.getChildCount(); ++index) {
                    if (optionListView.getChildAt(index).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                        optionListView.getChildAt(index)
                                .findViewById(R.id.list_item_option_t_right_column_data)
                                .invalidate();
                        optionListView.getChildAt(index)
                                .findViewById(R.id.list_item_option_t_left_column_data)
                                .invalidate();
                    }
                }
                if (mIsDebuggable) {
                    Log.d(TAG, "onFling scrollXPos=" + scrollXPos + ":velocityX=" + velocityX);
                }
            }

            @Override
            public void onFlingEnd() {
            }

            @Override
            public void onItemClick(int lineCount, String id) {

            }

            @Override
            public void onItemLongClick(int childCount, String id) {

            }

            @Override
            public void onLongPress() {

            }
        });

        optionListView.setGroupIndicator(null);
        optionListView.setCacheColorHint(0);
        optionListView.setOnGroupExpandListener(null);
        // Queued rather than run here, so the adapter is built after this method returns the
        // content view.
        uiHandler.sendEmptyMessage(messageAdapterReset);
        // Controls stay disabled until the posted runnable in messageAdapterReset calls
        // switchRightUpBtnStatus; verticalUpButton, verticalDownButton and monthButton must
        // already be assigned at this point.
        if (isPortrait) {
            verticalUpButton.setEnabled(false);
            verticalUpButton.setClickable(false);
            verticalDownButton.setEnabled(false);
            verticalDownButton.setClickable(false);
            verticalRotateButton.setEnabled(false);
            verticalRotateButton.setClickable(false);
            monthButton.setEnabled(false);
            monthButton.setClickable(false);
        } else {
            horizontalPageUpButton.setEnabled(false);
            horizontalPageUpButton.setClickable(false);
            horizontalPageDownButton.setEnabled(false);
            horizontalPageDownButton.setClickable(false);
            horizontalRotateButton.setEnabled(false);
            horizontalRotateButton.setClickable(false);
            horizontalMonthButton.setEnabled(false);
            horizontalMonthButton.setClickable(false);
        }
        // The bottom menu is shown only in portrait, as in messageOrientationChange.
        if (isPortrait) {
            loadingIndicator.setBottomMenuVisible(true);
        } else {
            loadingIndicator.setBottomMenuVisible(false);
        }
        return contentView;
    }

    /**
     * Stops pushes for this chain and drops all queued UI and highlight messages, so no delayed
     * frame touches views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PublishTelegram.getInstance().unregisterPush((isOsf ? "e" : "P"));
        PushManager.getInstance().removePushListener(pushObserver);
        loadingIndicator.dismissProgressDialog();
        uiHandler.removeCallbacksAndMessages(null);
        leftUpdateHandler.removeCallbacksAndMessages(null);
        rightUpdateHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Back in portrait leaves the screen after stopping pushes and clearing the handlers; back in
     * landscape only rotates to portrait, using the same steps as the landscape rotate button, and
     * consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPortrait) {
                PublishTelegram.getInstance().unregisterPush((isOsf ? "e" : "P"));
                uiHandler.removeCallbacksAndMessages(null);
                leftUpdateHandler.removeCallbacksAndMessages(null);
                rightUpdateHandler.removeCallbacksAndMessages(null);
                activity.onBackPressed();
            } else {
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                scrollMaxColumn = columnCount - 2;
                initScrollers();
                createColumnTitles();
                setupPortraitLayout();
                contentView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                uiHandler.sendEmptyMessage(messageOrientationChange);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    /**
     * Reloads the chain only while the query socket is connected; otherwise the load waits for
     * onTelegramEvent to report a successful connection.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PushManager.getInstance().isSocketConnected((isOsf ? "E" : "S"))) {
            queryOption();
        }
    }

    /**
     * Saves the state that onCreate restores, under the same keys; the product lists are also
     * written, though onCreate reads them from the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("mCodePosition", mCodePositionBundle);
        outState.putBundle("mPositionCode", mPositionCodeBundle);
        outState.putString("inMonth", selectedMonth);
        outState.putInt("optionProductsIndex", selectedIndex);
        outState.putBoolean("isPortrait", isPortrait);
        outState.putParcelable("optionData", optionData);
        outState.putParcelable("stkItem", stkItem);
        outState.putBundle("updateTime", updateTimeBundle);
        outState.putBundle("updateFlag", updateFlagBundle);
        outState.putStringArrayList("functionIDs", functionIds);
        outState.putStringArrayList("functionNames", functionNames);
    }

    /**
     * Requests the chain for the selected product and month. On success it rebuilds the month
     * list, registers pushes for the underlying and every option, and queues messageAdapterInit;
     * any failure shows a toast and closes the progress dialog.
     */
    protected void queryOption() {
        if (mIsDebuggable) {
            Log.d(TAG, "queryOptEx");
        }
        loadingIndicator.showProgressDialog();
        // Drops UI messages still queued for the previous chain, so old push updates or rebuilds
        // do not run against the data that replaces it.
        uiHandler.removeCallbacksAndMessages(null);
        // Strikes 0 to 9999 are requested; when allMonthSelected is set the product id goes out
        // with a "*" prefix.
        int errorCode = PublishTelegram.getInstance().send((isOsf ? "E" : "S"), RequestBuilder
                .getInstance().buildOptionQuery((allMonthSelected ? "*" + functionIds.get(selectedIndex) : functionIds.get(selectedIndex)), 0, 9999, selectedMonth), new QueryCallback() {

            @Override
            public void onResponse(QueryResult qResult) {
                // The data is used only when both the transport error code and the server result
                // code are 0.
                if (qResult.errorCode == 0 && qResult.resultCode == 0) {
                    optionData = ParserTelegram.parseOptionData(LanguageManager.readString(qResult.content));
                    if (optionData != null) {
                        // The map holds one call and one put per strike, so half its size is the
                        // strike count.
                        optionCount = optionData.getOptionMap().size() / 2;
                        String[] monthTmp = optionData.getMonths();
                        monthNames = new String[monthTmp.length];
                        for (int i = 0; i < monthTmp.length; i++) {
                            // Each month name is the text after "Opt" plus the MONTH_NAME label; a
                            // name that starts with "*" loses the star and also gets the ALL_NAME
                            // label, which monthClickListener later uses to spot the all-months
                            // choice.
                            monthNames[i] = monthTmp[i].split("Opt")[1];
                            if (monthNames[i].startsWith("*")) {
                                monthNames[i] = monthNames[i].substring(1, monthNames[i].length()) + properties.getProperty("MONTH_NAME") + properties.getProperty("ALL_NAME");
                            } else {
                                monthNames[i] = monthNames[i] + properties.getProperty("MONTH_NAME");
                            }
                        }
                        // The portrait month button gets the subclass listener only when there is
                        // more than one month to choose from.
                        if (monthNames.length > 1) {
                            monthButton.setOnClickListener(createMonthClickListener());
                        } else {
                            monthButton.setOnClickListener(null);
                        }
                        if (!isPortrait) {
                            if (monthNames.length > 1) {
                                horizontalMonthButton.setOnClickListener(monthClickListener);
                            } else {
                                horizontalMonthButton.setOnClickListener(null);
                            }
                        }
                        // strikePrices is read by position in getGroupView and findBalancePrice,
                        // so it is refreshed together with optionData.
                        strikePrices = optionData.getStrikePrices();
                        selectedMonth = optionData.getCurrentMonth();

                        // Stored as twice optionCount, the same as the map size when that size is
                        // even.
                        optionPairCount = optionCount * 2;
                        String[] itemIds = optionData.getOptionMap().
                                keySet().toArray(new String[0]);
                        // The underlying code goes first, then every option code, in one push
                        // registration.
                        String allCodeSet[] = new String[itemIds.length + 1];
                        for (int i = 0; i < itemIds.length + 1; i++) {
                            if (i == 0) {
                                allCodeSet[0] = optionData.getUnderlying().code;
                            } else {
                                allCodeSet[i] = itemIds[i - 1];
                            }
                        }
                        optionName = optionData.getUnderlying().name;
                        PublishTelegram.getInstance().registerPush(
                                (isOsf ? "e" : "P")
                                , allCodeSet);
                        // The listener is added only once, so a new query does not deliver each
                        // push twice.
                        if (!PushManager.getInstance().hasPushListener(pushObserver)) {
                            PushManager.getInstance().addPushListener(pushObserver);
                        } else if (mIsDebuggable) {
                            Log.d(TAG, "pushOptEx hasObserver");
                        }
                        // The closest strike is computed before the UI message, so
                        // messageAdapterReset can scroll to it.
                        findBalancePrice();
                        uiHandler.sendEmptyMessage(messageAdapterInit);
                    } else {
                        ToastUtil.show(activity, qResult.message);
                        loadingIndicator.dismissProgressDialog();
                    }
                } else {
                    ToastUtil.show(activity, qResult.message);
                    loadingIndicator.dismissProgressDialog();
                }
            }

            @Override
            public void onClosed() {
                ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                loadingIndicator.dismissProgressDialog();
            }
        });
        // A negative result means the request was not sent, so the callback will not run and the
        // dialog is closed here.
        if (errorCode < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errorCode));
            loadingIndicator.dismissProgressDialog();
        }

    }

    /**
     * Called with the product name, month and orientation from the uiHandler cases to redraw the
     * product and month label.
     */
    public abstract void updateOptionCode(String optionProductsID, String month, boolean isPortrait);

    public abstract void refreshTitleView();

    public abstract int getTitleBackgroundColor();

    public abstract int getTitleTextColor();

    public abstract int getNormalTextColor();

    /**
     * The text of this view becomes the name prefix of the items built in onActivityResult.
     */
    public abstract TextView getMonthButton();

    public abstract int getSelectedTextColor();

    public abstract int getCellBackgroundRes();

    /**
     * Height in pixels applied to the call/put header row in onCreateView.
     */
    public abstract int getCallPutLayoutHeight();

    public abstract void configurePortraitActionBar();

    public abstract void configurePortraitTitles();

    /**
     * Listener for the portrait month button, attached only when the loaded chain has more than
     * one month.
     */
    public abstract View.OnClickListener createMonthClickListener();

    /**
     * Hides the underline given to it; showUnderline posts it HideDelay milliseconds after showing
     * the line.
     */
    private class HideViewTask implements Runnable {
        View underline;

        public HideViewTask(View underline) {
            this.underline = underline;
        }

        @Override
        public void run() {
            underline.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One group per strike and no children: each group view is a whole row with the call quote,
     * the strike and the put quote.
     */
    private class OptionExpandableAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }

        /**
         * Rows never expand, so no group has children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Looks the code up in mPositionCodeBundle by the position as a string, then the
            // option by that code.
            return optionData.getOptionMap().get(mPositionCodeBundle.get(Integer.toString(groupPosition)));
        }

        @Override
        public int getGroupCount() {
            // The row count comes from optionData.getStrikeCount(). strikePrices is indexed by group
            // position, so it needs at least that many entries.
            return (optionData != null) ? optionData.getStrikeCount() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Inflated rows are sized and wired once for the current orientation, which is why
         * orientation changes build a new adapter. Every bind then refreshes tags, click handlers,
         * items, the strike text and the horizontal offset.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_option_t_frame, parent, false);
                //設定屬性
                holder = new RowHolder();
                FinanceRowLayout mainRowLayout = (FinanceRowLayout) convertView.findViewById(R.id.list_item_option_t_frame_column_row);
                mainRowLayout.setScroller(mainScroller);
                mainRowLayout.setIsOption(true);
                mainRowLayout.setIsTitle(false);
                mainRowLayout.getLayoutParams().width = ((isPortrait) ? verticalColumnWidth : horizontalColumnWidth) * columnCount * 2 + ((isPortrait) ? verticalColumnWidth : horizontalColumnWidth);
                mainRowLayout.getLayoutParams().height = rowHeight;
                // The middle row starts at the same offset that initScrollers gives the call title
                // strip.
                mainRowLayout.scrollTo(scrollMaxColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), 0);

                FinanceDataLayout dataLayoutLeft = (FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_left_column_data);
                dataLayoutLeft.setScroller(leftScroller);
                // Scrollable width of each side, for example 216 × 10 = 2160 px in portrait.
                dataLayoutLeft.setTotalRowWidth((isPortrait) ? verticalColumnWidth * scrollMaxColumn : horizontalColumnWidth * scrollMaxColumn);
                dataLayoutLeft.setIsOption(true);
                dataLayoutLeft.setIsLeft(true);
                dataLayoutLeft.resetScroll();
                // The content description marks the closest-strike row; it is set only when the
                // row is inflated.
                if (balancePriceIndex == groupPosition) {
                    dataLayoutLeft.setContentDescription("CDVleftDataLayout");
                } else {
                    dataLayoutLeft.setContentDescription("leftDataLayout" + groupPosition);
                }
                dataLayoutLeft.getLayoutParams().width = ((isPortrait) ? verticalColumnWidth : horizontalColumnWidth) * columnCount;
                holder.left = (OptionTFrameRowView) dataLayoutLeft.findViewById(R.id.llist_item_option_t_left_data_textview);
                holder.left.setColumnWidth((isPortrait) ? verticalColumnWidth : horizontalColumnWidth);
                holder.left.setColumnHeight(rowHeight);
                holder.left.setColumnKey(columnKeys);
                holder.left.setFontSize(valueTextSize);
                holder.left.setTextPadding(0, (int) ViewUtil.dpToPx(activity, 5));
                holder.left.setTotalAnimationTime(animationDuration);
                holder.left.setCallCodes(optionData.getCallCodes());
                holder.left.setGravity(Gravity.RIGHT);

                holder.middle = (TextView) convertView.findViewById(R.id.list_item_option_t_middle_column_data);
                holder.middle.getLayoutParams().width = ((isPortrait) ? verticalColumnWidth : horizontalColumnWidth);
                holder.middle.setBackgroundResource(getCellBackgroundRes());

                FinanceDataLayout dataLayoutRight = (FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_right_column_data);
                dataLayoutRight.setScroller(rightScroller);
                dataLayoutRight.setTotalRowWidth((isPortrait) ? verticalColumnWidth * scrollMaxColumn : horizontalColumnWidth * scrollMaxColumn);
                dataLayoutRight.setIsOption(true);
                dataLayoutRight.setIsLeft(false);
                dataLayoutRight.resetScroll();
                if (balancePriceIndex == groupPosition) {
                    dataLayoutRight.setContentDescription("CDVrightDataLayout");
                } else {
                    dataLayoutRight.setContentDescription("rightDataLayout" + groupPosition);
                }
                dataLayoutRight.getLayoutParams().width = ((isPortrait) ? verticalColumnWidth : horizontalColumnWidth) * columnCount;
                holder.right = (OptionTFrameRowView) dataLayoutRight.findViewById(R.id.llist_item_option_t_right_data_textview);
                holder.right.setColumnWidth((isPortrait) ? verticalColumnWidth : horizontalColumnWidth);
                holder.right.setColumnHeight(rowHeight);
                // The put side uses the reversed keys so its columns mirror the call side.
                holder.right.setColumnKey(reversedColumnKeys);
                holder.right.setFontSize(valueTextSize);
                holder.right.setTextPadding(0, (int) ViewUtil.dpToPx(activity, 5));
                holder.right.setTotalAnimationTime(animationDuration);
                holder.right.setCallCodes(optionData.getPutCodes());
                holder.right.setGravity(Gravity.RIGHT);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            // The tag is the option code that messagePushUpdate finds with findViewWithTag; the
            // bounds checks leave the tag unchanged if a code array is shorter than the strike
            // count.
            if (groupPosition < optionData.getCallCodes().length) {
                holder.left.setTag(optionData.getCallCodes()[groupPosition]);
            }
            holder.middle.setTag(Integer.valueOf(groupPosition));
            if (groupPosition < optionData.getPutCodes().length) {
                holder.right.setTag(optionData.getPutCodes()[groupPosition]);
            }
            // Tapping a call or put opens its detail screen with the whole side as the item list
            // and this row as the start position, switching back to portrait first if needed.
            holder.left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (mIsDebuggable) {
                        Log.d(TAG, "leftData=" + groupPosition);
                    }
                    if (!isPortrait) {
                        getActionBarHelper().show();
                        isPortrait = !isPortrait;
                        scrollMaxColumn = columnCount - 2;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle bParams = new Bundle();
                    ArrayList<STKItem> itemArrayList = new ArrayList<>();
                    for (int index = 0; index < optionData.getCallCodes().length; ++index) {
                        itemArrayList.add(optionData.getOptionById(optionData.getCallCodes()[index]));
                    }
                    bParams.putParcelableArrayList("ItemSet", itemArrayList);
                    bParams.putInt("ItemPosition", groupPosition);
                    bundle.putBundle("Config", bParams);
                    loadingIndicator.doFunctionEvent(bundle);
                }
            });
            holder.right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (mIsDebuggable) {
                        Log.d(TAG, "rightData=" + groupPosition);
                    }
                    if (!isPortrait) {
                        getActionBarHelper().show();
                        isPortrait = !isPortrait;
                        scrollMaxColumn = columnCount - 2;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle bParams = new Bundle();
                    ArrayList<STKItem> itemArrayList = new ArrayList<>();
                    for (int index = 0; index < optionData.getPutCodes().length; ++index) {
                        itemArrayList.add(optionData.getOptionById(optionData.getPutCodes()[index]));
                    }
                    bParams.putParcelableArrayList("ItemSet", itemArrayList);
                    bParams.putInt("ItemPosition", groupPosition);
                    bundle.putBundle("Config", bParams);
                    loadingIndicator.doFunctionEvent(bundle);
                }
            });
            holder.middle.setText("");
            // Calls and puts sit interleaved in the code order, call at 2 × position and put at 2
            // × position + 1; for row 3 these are codes 6 and 7.
            holder.left.setStkItem(optionData.getOptionById(optionData.getCodeAt(groupPosition * 2)));
            holder.left.invalidate();
            // The strike closest to the underlying price uses the selected text color, every other
            // row the normal color.
            ViewUtil.setAutoText(holder.middle, strikePrices[groupPosition],
                    (isPortrait) ? verticalColumnWidth : horizontalColumnWidth,
                            valueTextSize,
                    (balancePriceIndex != groupPosition) ? getNormalTextColor() : getSelectedTextColor());
            holder.right.setStkItem(optionData.getOptionById(optionData.getCodeAt((groupPosition * 2) + 1)));
            holder.right.invalidate();

            // A reused or new row is scrolled to the put title's current offset, mirrored for the
            // call side, so it lines up with the rows already on screen; when scrollXPos is 0 it
            // is put back at rest.
            if (scrollXPos != 0) {
                ((FinanceDataLayout) convertView
                        .findViewById(R.id.list_item_option_t_right_column_data))
                        .scrollTo(rightTitleLayout.getScrollX(), 0);
                ((FinanceDataLayout) convertView
                        .findViewById(R.id.list_item_option_t_left_column_data))
                        .scrollTo(-rightTitleLayout.getScrollX(), 0);
            } else {
                ((FinanceDataLayout) convertView
                        .findViewById(R.id.list_item_option_t_right_column_data))
                        .scrollTo(0, 0);
                ((FinanceDataLayout) convertView
                        .findViewById(R.id.list_item_option_t_left_column_data))
                        .scrollTo(0, 0);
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
     * Views of one row kept in its tag, so rebinding does not search the layout again.
     */
    private class RowHolder {
        TextView middle;
        OptionTFrameRowView left;
        OptionTFrameRowView right;
    }

}
