/*
 * Shows a stock's broker list in two modes chosen by two buttons, isIncome true or false, and
 * fetches each mode's data with a query built from the stock id and type "1" or "2". Each mode
 * keeps its parsed result in incomeDealer or yearDealer, and a button tap reuses that cache only
 * while subjectIndex is 0. Replies come back through a PacketListener wrapped by forMode, are
 * parsed into a NativeSpNewDealer, and are posted as what=0 messages to uiHandler. The handler
 * switches between the list and the no-data text and feeds DealerListAdapter. Two popups pick the
 * column set (subjectIndex) and the day range (dayIndex), both saved in preferences, and
 * AppConfig.useNewTelegram() chooses between the requestDealerData/parsedCallback and
 * requestDealer/checkedCallback paths.
 */
package app.brokerage;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;
import app.ui.AlertHelper;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.object.nativeafter.NativeSpNewDealerItem;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class BrokerageBuySellFragment extends BaseStockFragment {

    /**
     * Used both as the log tag and as the prefix of every preference key read in onCreate and
     * written by the click handlers, so renaming it loses the saved mode, day and subject choices.
     */
    private static String logTagPrefix = "NativeBrokerageBuySell";
    private static boolean DEBUG = false;
    protected View rootView;
    private Handler uiHandler;
    protected String stockId;

    protected NativeSpNewDealer incomeDealer;
    protected NativeSpNewDealer yearDealer;

    protected ListView listView;

    private DratetoButton incomeButton;
    private DratetoButton yearButton;

    private TextView subjectText;
    private TextView firstColumnText;
    private TextView secondColumnText;
    private TextView thirdColumnText;
    private TextView fourthColumnText;

    private TextView headerText1;
    protected TextView summaryText;
    private TextView headerText3;
    private TextView headerText4;
    private TextView daySpinnerText;
    private ListPopupWindow subjectPopup;
    private ListPopupWindow dayPopup;
    private LinearLayout quarterLayout;
    private LinearLayout contentLayout;
    private Drawable openArrowIcon, closeArrowIcon, dayOpenArrowIcon, dayCloseArrowIcon;

    protected DealerListAdapter dealerAdapter;
    /**
     * Opaque ARGB colors written as negative ints: dim text for the unselected mode button, normal
     * text, and header label text.
     */
    private final int colorDimText = -6050126;
    private final int colorText = -1973791;
    private final int colorSubText = -8946047;

    private String[] subjectOptions, dayOptions;
    /**
     * Index into subjectOptions; 0 selects the column set that shows buy, sell, net and rate, and
     * it is the only value for which the mode buttons may serve cached data.
     */
    private int subjectIndex = 0;

    /**
     * Allowed range handed to loadInt when subjectIndex is restored in onCreate.
     */
    private int subjectMin = 0, subjectMax = 1;
    /**
     * Picks the list that setDealer shows: 0 oneDay, 1 fiveDays, 2 tenDays, any other value
     * oneMonth; it also indexes dayOptions for the spinner label.
     */
    private int dayIndex = 0;
    /**
     * Allowed range for dayIndex when restored, matching the four lists setDealer can choose from.
     */
    private int functionMin = 0, functionMax = 3;
    private int itemWidth = 0;
    protected boolean isIncome = true;
    /** The mode that the request of the reply being handled was sent for (set by forMode). */
    private boolean requestedIncome = true;
    /**
     * Mode used when no saved preference exists yet.
     */
    private boolean defaultIncome = true;
    private int colorsArray[] = new int[]{0xFF0C8BCF, 0xFFE44736, 0xFFFFAF00};

    private final int incomeMode = 0;
    private final int yearMode = 1;

    /**
     * Shown in place of contentLayout when AlertHelper.containsItemFunction rejects the current
     * stock item.
     */
    private android.view.View notSupportView;

    /**
     * Reply handler for requestDealerData; it reads the reply as text through
     * telegramData.content.
     */
    private PacketListener parsedCallback = new PacketListener() {

        @Override
        public void onResponse(TelegramResponse telegramData) {


            loadingHelper.dismiss();
            // A reply counts as success only when both codes are zero and "000" occurs after the
            // first character of the content. Every outcome for the mode still shown posts what=0,
            // so the handler always leaves the no-data or list state consistent. The loading
            // indicator is dismissed before any branch.
            if ((telegramData.resultCode == 0x00)
                    && (telegramData.errorCode == 0x00)
                    && (telegramData.content.indexOf("000") > 0)) {
                // 通知ＵＩ更新
                if (DEBUG) Log.d(logTagPrefix, "telegramData.content=" + telegramData.content);
                // Messages are obtained from uiHandler so the view updates run in its
                // handleMessage rather than inside this network callback.
                Message message = uiHandler.obtainMessage();
                // The parsed result is stored under the mode current when the request was sent,
                // and shown only if that mode is still current. The button handlers later serve
                // this cache instead of asking again.
                if (requestedIncome) {
                    incomeDealer = ParserTelegram.parseSpNewDealer(telegramData.content);
                    message.obj = incomeDealer;
                } else {
                    yearDealer = ParserTelegram.parseSpNewDealer(telegramData.content);
                    message.obj = yearDealer;
                }
                message.what = 0;
                if (requestedIncome == isIncome) {
                    uiHandler.sendMessage(message);
                }
            } else {
                // Failure here leaves both caches as they are; the posted message has no obj, so
                // the handler shows the no-data text.
                ToastUtil.show(activity, telegramData.errorMessage);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                if (requestedIncome == isIncome) {
                    uiHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void onClosed() {
            // A closed connection posts a bare what=0 without checking the mode, so whatever mode
            // is shown switches to no-data; requestedIncome is not set on this path.
            ToastUtil.show(activity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            loadingHelper.dismiss();
        }


    };


    /**
     * Reply handler for requestDealer; it works on the raw contentBytes, converting them to a
     * string before parsing.
     */
    private PacketListener checkedCallback = new PacketListener() {

        @Override
        public void onResponse(TelegramResponse telegramData) {


            // The status code is parsed out first and must equal "000" exactly, which is stricter
            // than the substring test in parsedCallback.
            String code = ParserTelegram.parseStatusCode(ByteUtil
                    .bytesToString(telegramData.contentBytes));
            if ((telegramData.resultCode == 0x00)
                    && (telegramData.errorCode == 0x00)
                    && (code.equals("000"))) {
                if (DEBUG)
                    Log.d(logTagPrefix, "telegramData.content="
                            + ByteUtil.bytesToString(telegramData.contentBytes));
                Message message = uiHandler.obtainMessage();
                if (requestedIncome) {
                    incomeDealer = ParserTelegram.parseSpNewDealer(ByteUtil
                            .bytesToString(telegramData.contentBytes));
                    message.obj = incomeDealer;
                } else {
                    yearDealer = ParserTelegram.parseSpNewDealer(ByteUtil
                            .bytesToString(telegramData.contentBytes));
                    message.obj = yearDealer;
                }
                message.what = 0;
                if (requestedIncome == isIncome) {
                    uiHandler.sendMessage(message);
                }
            } else {
                // On failure the cache for the requested mode is cleared. The next tap on that
                // mode's button then sends a new request instead of reusing stale data.
                if (requestedIncome) {
                    incomeDealer = null;
                } else {
                    yearDealer = null;
                }
                ToastUtil.show(activity, telegramData.errorMessage);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                if (requestedIncome == isIncome) {
                    uiHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void onClosed() {
            // Same timeout handling as parsedCallback, posting an empty what=0 so the no-data text
            // appears.
            ToastUtil.show(activity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }


    };

    public BrokerageBuySellFragment() {
        // The Handler is built in the constructor, so it is bound to the looper of the thread that
        // creates the fragment. what=0 renders the NativeSpNewDealer in obj, or the no-data state
        // when obj is null; what=1 only refreshes the adapter; any other value is reported as not
        // handled.
        this.uiHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        // obj is null for failed replies, timeouts, and a day change while the
                        // current mode has no cache; all of these show the no-data text.
                        if (msg.obj != null) {
                            NativeSpNewDealer data = (NativeSpNewDealer) msg.obj;
                            // Visibility follows the current mode's cache field, while the rows
                            // come from msg.obj. The callbacks post data only for the mode still
                            // current and the day popup posts the cache itself, so the two agree
                            // on these paths.
                            if ((isIncome && incomeDealer == null)
                                    || (!isIncome && yearDealer == null)) {
                                contentLayout.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            } else {
                                contentLayout.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                            }
                            // The day label is re-synced from dayIndex on every render, including
                            // renders triggered by a day change.
                            daySpinnerText.setText(dayOptions[dayIndex]);
                            if (data != null) {
                                showSummary(data);
                                summaryText.setTextColor(0xFFFFB600);
                            }
                            // In year mode the fourth header column gets the open arrow and its 5
                            // dp padding back after each render.
                            if (!isIncome) {
                                fourthColumnText.setCompoundDrawables(null, null,
                                        openArrowIcon, null);
                                fourthColumnText.setCompoundDrawablePadding((int) DisplayUtil
                                        .dpToPx(activity, 5f));
                            }

                            // setDealer copies the list matching dayIndex;
                            // notifyDataSetInvalidated then makes the ListView rebuild every row
                            // from the new copy.
                            dealerAdapter.setDealer(data);
                            dealerAdapter.notifyDataSetInvalidated();
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }

                        break;
                    case 1:
                        dealerAdapter.notifyDataSetChanged();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }


    /**
     * Older request path, sent with sendService("S", ...). The reply goes to checkedCallback,
     * wrapped by forMode with the mode current at send time, so a later mode switch cannot change
     * which cache the reply fills.
     */
    private void requestDealer() {
        String requestType = isIncome ? "1" : "2";
        String telegramText = RequestBuilder.getInstance().buildQuery("SpNewDealer", stockId, requestType);
        int requestCode = PublishTelegram.getInstance()
                .sendService("S", telegramText,
                        forMode(isIncome, checkedCallback));
        // A negative return means the request was not sent; the toast text comes from AlertHelper
        // for that code, and no callback will follow.
        if (requestCode < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, requestCode));
        }
    }

    /** The callback, told through requestedIncome which mode its request was sent for. */
    private PacketListener forMode(final boolean income, final PacketListener callback) {
        return new PacketListener() {
            @Override
            public void onResponse(TelegramResponse telegramData) {
                // This must run before the delegate: both callbacks branch on requestedIncome to
                // decide which cache to fill and whether to post the result.
                requestedIncome = income;
                callback.onResponse(telegramData);
            }

            @Override
            public void onClosed() {
                // onClosed passes through without setting requestedIncome; the timeout handlers do
                // not read it.
                callback.onClosed();
            }
        };
    }

    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        if (DEBUG) Log.d(logTagPrefix, "setSTKItem");


        // A null code becomes an empty string, so the query builders never receive a null stock
        // id.
        if (item.code != null) {
            this.stockId = item.code;
        } else {
            this.stockId = "";
        }
        // Both caches are dropped so the next button tap or refreshData asks the server for the
        // new stock instead of showing the previous stock's brokers.
        this.incomeDealer = null;
        this.yearDealer = null;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // When the function check passes, clicking the current mode's button runs its listener:
        // after setSTKItem cleared the caches this sends a request; otherwise, with subjectIndex
        // 0, it re-renders the cache.
        if (AlertHelper.containsItemFunction(activity, stkItem, "100054")) {
            contentLayout.setVisibility(View.VISIBLE);
            notSupportView.setVisibility(View.GONE);
            if (isIncome) {
                incomeButton.performClick();
            } else {
                yearButton.performClick();
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            notSupportView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the stock id comes from the "stkID" argument, which requires arguments
        // to be set; after recreation it comes from the state saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            this.stockId = this.getArguments().getString("stkID", "");
        } else {
            this.stockId = savedInstanceState.getString("stkID");

        }

        // Mode, day range and column set are restored from preferences; the day and subject
        // indexes are read with their allowed ranges.
        this.isIncome = getPrefBoolean(this.logTagPrefix + "income_or_year",
                this.defaultIncome);
        this.dayIndex = loadInt(this.logTagPrefix + "select_function_item",
                functionMin, functionMax);
        this.subjectIndex = loadInt(this.logTagPrefix + "change_subject_percent",
                subjectMin, subjectMax);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);


        itemWidth = (int) (DisplayUtil.getScreenWidth(activity) / 5);
        // Each ';'-separated entry is one column set whose labels are ','-separated; for example
        // "A,B,C;D,E,F,G" gives two options, the second with four columns. subjectIndex must be
        // below the number of entries.
        subjectOptions = properties.getProperty("STOCK_DEALER_INOUT_TITLE", "")
                .split(";");

        this.rootView = inflater.inflate(
                LayoutIds.native_brokerage_buy_sell, container, false);
        rootView.setBackgroundColor(0xFF111416);

        // Width shared by the day spinner and both mode buttons: the screen width less two 15 dp
        // margins and 10 px, split in three. If dpToPx yields 90 on a 1080 px screen, (1080 - 90 -
        // 10) / 3 = 326 px.
        int width = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 15 * 2) - 5 * 2) / 3;


        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);
        daySpinnerText = (TextView) rootView.findViewById(IdRes.spinner_item_text);
        daySpinnerText.setBackgroundColor(0xFF2C3235);
        daySpinnerText.setTextColor(colorText);
        daySpinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        daySpinnerText.getLayoutParams().width = width;
        // Opening the day popup swaps in the close arrow and the highlight color; the dismiss
        // listener below restores both.
        daySpinnerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dayPopup.show();
                daySpinnerText.setCompoundDrawables(null, null, dayCloseArrowIcon, null);
                daySpinnerText.setTextColor(0xFF0C8BCF);
            }
        });
        // Bounds are set because setCompoundDrawables draws a drawable at its own bounds; without
        // a size the arrow would not appear.
        dayOpenArrowIcon = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
        dayOpenArrowIcon.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 15), (int) DisplayUtil.dpToPx(activity, 12));
        dayCloseArrowIcon = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
        dayCloseArrowIcon.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 15), (int) DisplayUtil.dpToPx(activity, 12));

        dayPopup = new ListPopupWindow(activity);
        // The popup is half the screen wide, anchored under the spinner and shifted 12 dp right.
        dayPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 1 / 2);
        dayPopup.setModal(true);
        dayPopup.setAnchorView(daySpinnerText);
        dayPopup.setHorizontalOffset((int) DisplayUtil.dpToPx(activity, 12));

        // 日期下拉項目
        dayOptions = properties.getProperty("STOCK_DEALER_INOUT_DAYS", "").split(",");
        // dayIndex can be up to functionMax (3), so the property needs four comma-separated
        // entries, in the order setDealer uses: one day, five days, ten days, one month.
        daySpinnerText.setText(dayOptions[dayIndex]);
        daySpinnerText.setCompoundDrawables(null, null, dayOpenArrowIcon, null);
        // The adapter takes dayIndex as its selected row when it is built.
        dayPopup.setAdapter(new DayOptionAdapter(dayOptions, true));
        dayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                daySpinnerText.setCompoundDrawables(null, null, dayOpenArrowIcon, null);
                daySpinnerText.setTextColor(colorText);
            }
        });

        quarterLayout = (LinearLayout) rootView.findViewById(IdRes.quarter_item);

        incomeButton = (DratetoButton) rootView.findViewById(IdRes.the_income);
        yearButton = (DratetoButton) rootView.findViewById(IdRes.the_year);

        incomeButton.setText("買超券商");
        incomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        incomeButton.getLayoutParams().width = width;
        incomeButton.setTextColor(colorText);
        incomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this button as selected, dims the other, and saves the mode before
                // deciding where the data comes from.
                incomeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                incomeButton.setTextColor(colorText);
                yearButton.setTextColor(colorDimText);
                yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                isIncome = true;

                putPrefBoolean(logTagPrefix + "income_or_year", isIncome);

                // Example: with subjectIndex 0 and incomeDealer already parsed, the cache is
                // posted at once with no network call; with subjectIndex 1, or an empty cache, a
                // new request is sent.
                if (subjectIndex == 0 && incomeDealer != null) {
                    Message message = uiHandler.obtainMessage();
                    message.obj = incomeDealer;
                    message.what = 0;
                    uiHandler.sendMessage(message);
                } else {
                    if (AppConfig.useNewTelegram()) {
                        requestDealerData();
                    } else {
                        requestDealer();
                    }
                }
            }
        });

        yearButton.setText("賣超券商");
        yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        yearButton.setTextColor(colorDimText);
        yearButton.getLayoutParams().width = width;
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the income button for the other mode, with type "2" in the request and
                // yearDealer as the cache.
                yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
                yearButton.setTextColor(colorText);
                incomeButton.setTextColor(colorDimText);
                incomeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                isIncome = false;
                putPrefBoolean(logTagPrefix + "income_or_year", isIncome);

                if (subjectIndex == 0 && yearDealer != null) {
                    Message message = uiHandler.obtainMessage();
                    message.obj = yearDealer;
                    message.what = 0;
                    uiHandler.sendMessage(message);
                } else {
                    if (AppConfig.useNewTelegram()) {
                        requestDealerData();
                    } else {
                        requestDealer();
                    }
                }
            }
        });
        // The restored mode only styles the buttons here; data is fetched when refreshData or
        // onResume starts a request.
        if (isIncome) {
            incomeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            incomeButton.setTextColor(colorText);

            yearButton.setTextColor(colorDimText);
            yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

        } else {
            yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            yearButton.setTextColor(colorText);

            incomeButton.setTextColor(colorDimText);
            incomeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

        }
        // Of the four header labels only summaryText stays visible; it is half the screen wide and
        // shows the text from showSummary.
        headerText1 = (TextView) rootView.findViewById(IdRes.lab_item1);
        headerText1.setVisibility(View.GONE);
        summaryText = (TextView) rootView.findViewById(IdRes.lab_item2);
        summaryText.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 2f);
        // as high as a line of its 14 dp text
        summaryText.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 20);
        summaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 14));
        summaryText.setTextColor(0xFFFFB600);

        headerText3 = (TextView) rootView.findViewById(IdRes.lab_item3);
        headerText3.setVisibility(View.GONE);
        headerText4 = (TextView) rootView.findViewById(IdRes.lab_item4);
        headerText4.setVisibility(View.GONE);
        LinearLayout listItem = (LinearLayout) rootView.findViewById(IdRes.list_item);
        listItem.setBackgroundColor(0xFF090A0B);

        subjectText = (TextView) rootView.findViewById(IdRes.item_subject);
        subjectText.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
        subjectText.setTextColor(colorSubText);

        // The current column set must have at least three labels, because the first three are read
        // without a length check.
        String[] subjects = subjectOptions[subjectIndex].split(",");

        firstColumnText = (TextView) rootView.findViewById(IdRes.item_q1);
        firstColumnText.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
        firstColumnText.setText(subjects[0]);
        firstColumnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
        firstColumnText.setTextColor(colorSubText);
        firstColumnText.setBackgroundColor(0xFF182125);
        firstColumnText.setGravity(Gravity.RIGHT);

        secondColumnText = (TextView) rootView.findViewById(IdRes.item_q2);
        secondColumnText.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
        secondColumnText.setText(subjects[1]);
        secondColumnText.setTextColor(colorSubText);
        secondColumnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
        secondColumnText.setBackgroundColor(0xFF182125);
        secondColumnText.setGravity(Gravity.RIGHT);

        thirdColumnText = (TextView) rootView.findViewById(IdRes.item_q3);
        thirdColumnText.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
        thirdColumnText.setText(subjects[2]);
        thirdColumnText.setTextColor(colorSubText);
        thirdColumnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
        thirdColumnText.setBackgroundColor(0xFF182125);
        thirdColumnText.setGravity(Gravity.RIGHT);

        fourthColumnText = (TextView) rootView.findViewById(IdRes.item_q4);
        fourthColumnText.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
        fourthColumnText.setGravity(Gravity.RIGHT);
        // With four labels all columns show; with three, the third column is hidden and the third
        // label moves to the fourth column, which carries the arrow. For example "X,Y,Z" shows X,
        // Y and Z in the first, second and fourth columns.
        if (subjects.length > 3) {
            thirdColumnText.setVisibility(View.VISIBLE);
            fourthColumnText.setText(subjects[3]);
        } else {
            thirdColumnText.setVisibility(View.GONE);
            fourthColumnText.setText(subjects[2]);
        }

        fourthColumnText.setTextColor(colorSubText);
        fourthColumnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
        fourthColumnText.setBackgroundColor(0xFF182125);

        // Tapping anywhere in the header row opens the column-set popup and switches the fourth
        // column to the close arrow until it is dismissed.
        quarterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectPopup.show();
                fourthColumnText.setCompoundDrawables(null, null, closeArrowIcon, null);
            }
        });

        openArrowIcon = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
        openArrowIcon.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 15), (int) DisplayUtil.dpToPx(activity, 12));
        closeArrowIcon = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
        closeArrowIcon.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 15), (int) DisplayUtil.dpToPx(activity, 12));

        subjectText.setText("券商");
        fourthColumnText.setCompoundDrawables(null, null, openArrowIcon, null);
        fourthColumnText.setCompoundDrawablePadding((int) DisplayUtil.dpToPx(activity, 5f));

        subjectPopup = new ListPopupWindow(activity);
        // On a 1080 px screen the popup is 864 px wide and offset 1080 * 2 / 10 - 10 = 206 px from
        // the subject label, so it lies toward the right edge.
        subjectPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 8 / 10);
        subjectPopup.setModal(true);
        subjectPopup.setAnchorView(subjectText);
        subjectPopup.setHorizontalOffset(((int) DisplayUtil.getScreenWidth(activity) * 2 / 10) - 10);
        subjectPopup.setAdapter(new SubjectOptionAdapter(subjectOptions, false));
        subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fourthColumnText.setCompoundDrawables(null, null, openArrowIcon, null);
            }
        });

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        // The adapter starts empty and reports zero rows until the first render calls setDealer.
        dealerAdapter = new DealerListAdapter();
        listView.setAdapter(dealerAdapter);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);

        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        // Text and size of the unsupported-function message, shown by refreshData and onResume
        // when the function check fails.
        notSupportView = rootView.findViewById(IdRes.view_not_support);
        notSupportView.setBackgroundColor(Color.BLACK);
        ((TextView) notSupportView.findViewById(IdRes.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToPx(activity, 16));
        ((TextView) notSupportView.findViewById(IdRes.text)).setText(properties
                .getProperty("FUNCTION_NOT_SUPPORT_2"));


        return this.rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued what=0 or what=1 messages so none of them runs against the views of a
        // destroyed layout.
        this.uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only runs when selfChooseIds is set. It always sends a request and does not use the
        // caches; the function check applies only on the new-telegram path.
        if (selfChooseIds) {
            if (AppConfig.useNewTelegram()) {
                if (AlertHelper.containsItemFunction(activity, stkItem, "100054")) {
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    requestDealerData();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    notSupportView.setVisibility(View.VISIBLE);
                }
            } else {
                requestDealer();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存變數
        outState.putString("stkID", this.stockId);
    }

    @Override
    protected void requestDealerData() {
        String requestType = isIncome ? "1" : "2";
        String telegramText = RequestBuilder.getInstance().buildQuery("SpNewDealer", stockId, requestType);
        int requestCode = PublishTelegram.getInstance()
                .send(telegramText, forMode(isIncome, parsedCallback));
        if (requestCode < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, requestCode));
            loadingHelper.dismiss();
        }
    }

    /**
     * 顯示摘要文字
     */
    public void showSummary(NativeSpNewDealer data) {
        // The summary is a fixed label followed by the date carried in the reply.
        summaryText.setText("買賣超15大  " + data.date);
    }

    /**
     * Shows one row per broker from the day-range list chosen at the last setDealer. The columns
     * and colors depend on subjectIndex and on the mode current when each row is drawn.
     */
    public class DealerListAdapter extends BaseAdapter {


        protected ArrayList<NativeSpNewDealerItem> items;
        private int rateWidth, brokerageWidth, buyWidth, sellWidth, buySellWidth;
        private int textSize;
        private final int colorText = 0xFFE1E1E1;
        private final int colorBackground = 0xFF111416;
        private final int colorHighlight = 0xFF283337;

        public void setDealer(NativeSpNewDealer data) {
            if (dayIndex == 0) {
                // ArrayList.clone gives a shallow copy, so the adapter holds its own list object
                // while the item objects stay shared with the cached NativeSpNewDealer. For
                // example, dayIndex 2 copies tenDays.
                items = (ArrayList<NativeSpNewDealerItem>) data.oneDay.clone();
            } else if (dayIndex == 1) {
                items = (ArrayList<NativeSpNewDealerItem>) data.fiveDays.clone();
            } else if (dayIndex == 2) {
                items = (ArrayList<NativeSpNewDealerItem>) data.tenDays.clone();
            } else {
                items = (ArrayList<NativeSpNewDealerItem>) data.oneMonth.clone();
            }


            textSize = (int) DisplayUtil.dpToPx(activity, 14);

            // Column widths as fractions of the screen; on a 1080 px screen rateWidth is 216 px,
            // and it is the width passed to setFitText for the broker name.
            rateWidth = (int) (DisplayUtil.getScreenWidth(activity) / 5f);
            brokerageWidth = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 40f);
            buyWidth = (int) (DisplayUtil.getScreenWidth(activity) * 20f / 80f);
            sellWidth = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 30f);
            buySellWidth = (int) (DisplayUtil.getScreenWidth(activity) * 9f / 30f);
        }

        @Override
        public int getCount() {
            // Before any setDealer call items is null, and this reports zero rows so getView is
            // never asked for one.
            if (items == null || items.size() == 0) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated once, their views looked up once and kept in a ViewHolder tag;
            // recycled rows reuse the holder. The 32 dp row height is set only when a row is
            // created.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.native_brokerage_buy_sell_item, parent,
                        false);

                holder.brokerageText = (TextView) convertView.findViewById(IdRes.item_subject);

                holder.buyText = (TextView) convertView.findViewById(IdRes.item_q1);
                holder.buyText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.sellText = (TextView) convertView.findViewById(IdRes.item_q2);
                holder.sellText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.buySellText = (TextView) convertView.findViewById(IdRes.item_q3);
                holder.buySellText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.rateText = (TextView) convertView.findViewById(IdRes.item_q4);
                holder.rateText.setVisibility(View.VISIBLE);
                holder.rateText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                convertView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 32);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();


            }


            DisplayUtil.setFitText(holder.brokerageText, items
                            .get(position).Brokerage, rateWidth, textSize,
                    colorText);
            // Column set 0 shows buy, sell, net and rate. Other sets put rate, buyAvg and sellAvg
            // in the first, second and fourth columns and hide the third, matching the header
            // layout for a three-label set.
            if (subjectIndex == 0) {
                if (items == null || items.size() == 0 || items.get(position) == null) {
                    holder.buyText.setText("--");
                    holder.sellText.setText("--");
                    holder.buySellText.setText("--");
                    holder.rateText.setText("--");
                } else {
                    holder.buyText.setText(items.get(position).buy);
                    holder.sellText.setText(items.get(position).sell);
                    holder.buySellText.setText(items.get(position).buysell);
                    // Visibility is restored here because a recycled row may have been drawn with
                    // this column hidden under another column set.
                    holder.buySellText.setVisibility(View.VISIBLE);
                    holder.rateText.setText(items.get(position).rate);
                }
                holder.buyText.setTextColor(colorText);
                holder.buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.sellText.setTextColor(colorText);
                holder.sellText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // Net and rate are drawn red in income mode and green in year mode; the other
                // columns keep the neutral text color.
                if (isIncome) {
                    holder.buySellText.setTextColor(0xFFFF0000);
                    holder.buySellText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    holder.rateText.setTextColor(0xFFFF0000);
                    holder.rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else {
                    holder.buySellText.setTextColor(0xFF00FF00);
                    holder.buySellText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    holder.rateText.setTextColor(0xFF00FF00);
                    holder.rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            } else {
                if (items == null || items.size() == 0 || items.get(position) == null) {
                    holder.buyText.setText("--");
                    holder.sellText.setText("--");
                    holder.buySellText.setVisibility(View.GONE);
                    holder.rateText.setText("--");
                } else {
                    holder.buyText.setText(items.get(position).rate);
                    holder.sellText.setText(items.get(position).buyAvg);
                    holder.buySellText.setVisibility(View.GONE);
                    holder.rateText.setText(items.get(position).sellAvg);
                }
                // Outside column set 0 only the first column is colored by mode.
                if (isIncome) {
                    holder.buyText.setTextColor(0xFFFF0000);
                    holder.buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else {
                    holder.buyText.setTextColor(0xFF00FF00);
                    holder.buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                holder.sellText.setTextColor(colorText);
                holder.sellText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.rateText.setTextColor(colorText);
                holder.rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            holder.brokerageText.invalidate();
            holder.buyText.invalidate();
            holder.sellText.invalidate();
            holder.buySellText.invalidate();
            holder.rateText.invalidate();
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder onClickHolder = (ViewHolder) v.getTag();
                }
            });
            return convertView;
        }
    }

    /**
     * Lists the column sets from subjectOptions in the header popup, each row showing up to four
     * labels. Choosing a new set relabels the header and fetches data again.
     */
    private class SubjectOptionAdapter extends BaseAdapter {
        String prefix = "";
        String[] subjects;
        int selectedSubject;
        boolean showAll = true;

        public SubjectOptionAdapter(String[] labels, boolean showAll) {
            this.subjects = labels;
            this.showAll = showAll;
            // The highlighted row starts at subjectIndex and is then tracked here, separately from
            // the field.
            selectedSubject = subjectIndex;
        }

        @Override
        public int getCount() {
            return subjects.length;
        }

        @Override
        public Object getItem(int position) {
            return subjects[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.listpopup_itemtab, parent,
                        false);
            }

            TextView lab_item1 = (TextView) convertView
                    .findViewById(IdRes.lab_item1);
            lab_item1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) DisplayUtil.dpToPx(activity, 12));
            String[] tags = this.subjects[position].split(",");
            lab_item1.setText(prefix + tags[0]);

            TextView lab_item2 = (TextView) convertView
                    .findViewById(IdRes.lab_item2);
            lab_item2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) DisplayUtil.dpToPx(activity, 12));
            lab_item2.setText(prefix + tags[1]);
            TextView lab_item3 = (TextView) convertView
                    .findViewById(IdRes.lab_item3);
            lab_item3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) DisplayUtil.dpToPx(activity, 12));
            lab_item3.setText(prefix + tags[2]);

            TextView lab_item4 = (TextView) convertView
                    .findViewById(IdRes.lab_item4);
            lab_item4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) DisplayUtil.dpToPx(activity, 12));
            // Four labels: three columns of 7/45 and a last of 11/45 of the screen, for example
            // 168, 168, 168 and 264 px on 1080 px. Three labels: 7/35, 7/35 and 7/32, that is 216,
            // 216 and 236 px, with the fourth hidden.
            if (tags.length > 3) {
                lab_item4.setText(prefix + tags[3]);
                lab_item1.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 45f);
                lab_item2.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 45f);
                lab_item3.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 45f);
                lab_item3.setGravity(Gravity.CENTER);
                lab_item4.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 11f / 45f);
                lab_item4.setVisibility(View.VISIBLE);
            } else {
                lab_item1.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 35f);
                lab_item2.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 35f);
                lab_item3.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 32f);
                lab_item3.setGravity(Gravity.RIGHT);
                lab_item4.setVisibility(View.GONE);
            }

            // 無障礙辨識
            if (position == 0) {
                // Only the first two rows get a content description.
                convertView.setContentDescription("表格內容item0");
            } else if (position == 1) {
                convertView.setContentDescription("表格內容item1");
            }

            if (position == selectedSubject) {
                convertView.setBackgroundColor(0xFF0C8BCE);
            } else {
                convertView.setBackgroundColor(0xFF2D3236);
            }
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Picking a new set saves it, relabels the header the same way onCreateView
                    // does, sets quarterLayout's weight to 4.2 for four labels or 3.2 for three,
                    // and always sends a request. The cache is not used here, since it may have
                    // been filled under another set.
                    if (selectedSubject != position) {
                        selectedSubject = position;
                        String[] subjects = SubjectOptionAdapter.this.subjects[position]
                                .split(",");

                        subjectIndex = position;
                        putPrefInt(logTagPrefix + "change_subject_percent",
                                subjectIndex);
                        firstColumnText.setText(subjects[0]);
                        secondColumnText.setText(subjects[1]);
                        thirdColumnText.setText(subjects[2]);
                        if (subjects.length > 3) {
                            fourthColumnText.setText(subjects[3]);
                            thirdColumnText.setVisibility(View.VISIBLE);
                            ((LinearLayout.LayoutParams) quarterLayout.getLayoutParams()).weight = 4.2f;
                        } else {
                            thirdColumnText.setVisibility(View.GONE);
                            ((LinearLayout.LayoutParams) quarterLayout.getLayoutParams()).weight = 3.2f;
                            fourthColumnText.setText(subjects[2]);
                        }

                        if (AppConfig.useNewTelegram()) {
                            requestDealerData();
                        } else {
                            requestDealer();
                        }

                    }
                    // The popup closes whether or not the selection changed.
                    subjectPopup.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Lists the day ranges from dayOptions in the spinner popup. A new choice changes only which
     * cached list is shown.
     */
    private class DayOptionAdapter extends BaseAdapter {
        String prefix = "";
        String[] days;
        int selectedDay;
        boolean showAll = true;

        public DayOptionAdapter(String[] labels, boolean showAll) {
            this.days = labels;
            this.showAll = showAll;
            selectedDay = dayIndex;
        }

        @Override
        public int getCount() {
            return days.length;
        }

        @Override
        public Object getItem(int position) {
            return days[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.listpopup_item, parent,
                        false);
            }
            TextView textView = (TextView) convertView
                    .findViewById(IdRes.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) DisplayUtil.dpToPx(activity, 12));
            textView.setText(prefix + this.days[position]);
            textView.setContentDescription(this.days[position]);
            if (position == selectedDay) {
                textView.setBackgroundColor(0xFF0C8BCE);
            } else {
                textView.setBackgroundColor(0xFF2D3236);
            }
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new day is saved and the current mode's cache is reposted without a
                    // network request; setDealer then picks the list for the new dayIndex. If the
                    // cache is null, the post carries no data and the no-data text appears.
                    if (selectedDay != position) {
                        selectedDay = position;

                        dayIndex = position; // 設置起始時間狀態
                        putPrefInt(logTagPrefix + "select_function_item", dayIndex);
                        Message message = uiHandler.obtainMessage();
                        if (isIncome) {
                            message.obj = incomeDealer;
                        } else {
                            message.obj = yearDealer;
                        }
                        message.what = 0;
                        uiHandler.sendMessage(message);

                        daySpinnerText.setText(dayOptions[selectedDay]);

                        dayPopup.dismiss();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Row views looked up once in DealerListAdapter.getView and stored in the row's tag for reuse.
     */
    class ViewHolder {
        TextView brokerageText;
        TextView buyText, sellText, buySellText, rateText;
    }
}
