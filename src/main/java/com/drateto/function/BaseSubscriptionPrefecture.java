/*
 * Loads a list of subscription offerings over the "S" telegram channel and shows each offering as
 * a row in a ListView. requestSubscriptionData sends the query with telegramCallback, which parses
 * the response and posts it to handler as message 0. The handler stores the result, enables the
 * alert button when the result has entries, and refreshes the adapter. Subclasses supply the
 * action bar, title and alert button through initViews, which onCreateView calls before using
 * those views. Rows send taps to a detail event, a linked menu or a stock popup, and the alert
 * button sends the codes and names of every listed item.
 */
package com.drateto.function;

import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ThemeColor;

import app.ui.AlertHelper;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import action.ActionHub;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SubscriptionData;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SubscriptionCalendarView;
import com.drateto.widget.SubscriptionCirclePieView;
import request.RequestBuilder;
import app.ui.Analytics;
import app.ui.StockPopup;
import network.PushManager;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import theme.ThemeAttr;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

/**
 * Members such as activity, properties, pageNavigator, loadingIndicator, extraData and viewCreated
 * are not declared here, so they are inherited from BaseFragment. This class reads and updates
 * them from its callbacks and views.
 */
public abstract class BaseSubscriptionPrefecture extends BaseFragment {
    private final String tag = "BaseSubscriptionPrefecture";
    private final boolean isStarted = false;
    private ListView listView;
    private final int initialCount = 0;
    private View contentView;
    /**
     * Stays null until the first response or the first failed send. Its count sets the number of
     * rows, and each row reads items at its own position, so count must not exceed items.size().
     */
    private SubscriptionData subscriptionData;

    /**
     * Created in onCreateView, so it is null before the view exists. requestSubscriptionData
     * checks for null before calling notifyDataSetChanged.
     */
    private SubscriptionAdapter adapter;
    /**
     * Created on the first alert click and then reused. Codes added by earlier lists stay in it,
     * and a repeated code keeps the most recent name.
     */
    private Bundle stkNamesBundle;

    /**
     * These views are assigned by the subclass in initViews. onCreateView casts alertButton to
     * ImageButton, and casts titleView to TextView or DratetoTextView depending on
     * AppConfig.titleMode.
     */
    protected View actionBarView;
    protected View unusedTitleView;
    protected View alertButton;
    protected View titleView;
    /**
     * Filled in onCreate from the language properties. It replaces the title only when
     * AppConfig.useMenuNameTitle is set and this value is not empty.
     */
    private String menuName;

    /**
     * Builds the handler and the network callback when the fragment is constructed, so both exist
     * before onActivityCreated or onRequestResult can send a request.
     */
    public BaseSubscriptionPrefecture() {
        // Built without an explicit Looper, so it delivers messages on the thread that constructs
        // the fragment. Message 0 is the only one it handles, and it changes the adapter's data.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Replaces the whole data set with the parsed result. If obj is null,
                        // getCount returns 0 and the list empties. The button is only enabled on
                        // this path, so an empty result leaves its current enabled state
                        // unchanged.
                        subscriptionData = (SubscriptionData) msg.obj;
                        if (subscriptionData != null && subscriptionData.count != 0) {
                            alertButton.setEnabled(true);
                        }
                        // Makes the ListView call getView again for every visible row, so rows are
                        // rebuilt from the new subscriptionData.
                        adapter.notifyDataSetChanged();
                        return true;
                }
                // Returning false for any other what value lets the Handler run its own
                // handleMessage, which does nothing here.
                return false;
            }
        });

        // The callback never touches the adapter or views directly. It only parses the response
        // and hands the result to handler, which applies it.
        telegramCallback = new QueryCallback() {
            @Override
            public void onResponse(QueryResult queryResult) {
                pageNavigator.dismissProgress();
                // Both resultCode and errorCode must be zero for the content to be parsed. Any
                // other combination shows the server's message in a toast and keeps the current
                // list.
                if (queryResult.resultCode == 0 && queryResult.errorCode == 0) {
                    if (subscriptionData == null) {
                        subscriptionData = new SubscriptionData();
                    }
                    // The raw response content is turned into a String and parsed into a fresh
                    // SubscriptionData. That object, not the field above, is what the handler
                    // stores.
                    SubscriptionData tmp = ParserTelegram.parseSubscriptionData(
                            new String(queryResult.content));
                    // obtainMessage takes a message from the Handler's pool, already targeted at
                    // this handler, so sendMessage queues it for handleMessage above.
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = tmp;
                    handler.sendMessage(message);
                } else {
                    ToastUtil.showMessage(activity, queryResult.message);
                }
            }

            @Override
            public void onClosed() {
                // A closed connection counts as a timeout. The user sees the localized timeout
                // text, and the progress shown for the request is dismissed.
                ToastUtil.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                pageNavigator.dismissProgress();
            }
        };


    }

    private Handler handler;
    private QueryCallback telegramCallback;

    /**
     * Row count comes from subscriptionData.count. getItem returns only the position, and getView
     * reads subscriptionData.items directly, so every row shows live data from the field.
     */
    private class SubscriptionAdapter extends BaseAdapter {


        /**
         * These coordinates are adapter fields, so all rows share them. A touch on one row records
         * its down point, and the next up event compares against it.
         */
        private int downX;
        private int downY;
        private int upX;
        private int upY;
        /**
         * Passed through dpToPx wherever it is used, so the value 14 is converted as 14 dp to
         * pixels.
         */
        private int textSizeSp;

        public SubscriptionAdapter() {
            downX = 0;
            downY = 0;
            upX = 0;
            upY = 0;
            textSizeSp = 14;
        }

        @Override
        public int getCount() {
            // A null data set or a count of zero gives an empty list. Rows are never asked for in
            // that case.
            return subscriptionData != null ? subscriptionData.count : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the offering; callers that need data read
            // subscriptionData.items.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = convertView;

            // Inflates and configures a row only when there is no view to recycle. Lookups and
            // fixed pixel sizes are cached in a ViewHolder stored as the view's tag, so recycled
            // rows skip this block.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(LayoutIds.item_subscription_prefecture, parent, false);

                viewHolder.headLayout = (LinearLayout) view.findViewById(IdRes.head);
                viewHolder.contentLayout = (RelativeLayout) view.findViewById(IdRes.content);

                viewHolder.headImage = (ImageView) view.findViewById(IdRes.head_img);
                viewHolder.headImage.setBackgroundResource(DrawableIds.subscription_head_icon);
                viewHolder.headImage.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
                viewHolder.headImage.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);

                viewHolder.headCode = (TextView) view.findViewById(IdRes.head_code);
                viewHolder.headName = (TextView) view.findViewById(IdRes.head_name);
                viewHolder.headBuyPrice = (TextView) view.findViewById(IdRes.head_buy_price);

                viewHolder.calendarView = (SubscriptionCalendarView) view.findViewById(IdRes.calendar);

                viewHolder.canBuyCount = (TextView) view.findViewById(IdRes.canBuyCount);
                viewHolder.rangeText = (TextView) view.findViewById(IdRes.range);
                viewHolder.nowPrice = (TextView) view.findViewById(IdRes.nowPrice);
                viewHolder.sellTotal = (TextView) view.findViewById(IdRes.sellTotal);

                viewHolder.circlePie = (SubscriptionCirclePieView) view.findViewById(IdRes.circle_pie);
                viewHolder.circlePie.setViewSize((int) ViewUtil.dpToPx(activity, 47), (int) ViewUtil.dpToPx(activity, 47));

                viewHolder.arrowImage = (ImageView) view.findViewById(IdRes.arrow);
                viewHolder.arrowImage.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
                viewHolder.arrowImage.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);

                viewHolder.buyText = (TextView) view.findViewById(IdRes.buy);
                viewHolder.buyIcon = (ImageView) view.findViewById(IdRes.buy_icon);
                viewHolder.buyIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 14);
                viewHolder.buyIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 14);

                viewHolder.buyLayout = (LinearLayout) view.findViewById(IdRes.buy_layout);
                // Width adds the converted sizes of three 5-dp gaps and four 14-dp units, 15 + 56
                // dp of space. Height adds two 5-dp gaps and one 14-dp unit, 24 dp of space.
                viewHolder.buyLayout.getLayoutParams().width = (int) (ViewUtil.dpToPx(activity, 5) * 3 + ViewUtil.dpToPx(activity, 14) * 4);
                viewHolder.buyLayout.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 5) * 2 + ViewUtil.dpToPx(activity, 14));

                // Stores the holder so a recycled view returns it through getTag in the else
                // branch.
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Clears the texts, badge color, icon and calendar of a recycled row before the new
            // offering's values are bound below.
            viewHolder.headCode.setText("");
            viewHolder.headName.setText("");
            viewHolder.headBuyPrice.setText("");

            viewHolder.canBuyCount.setText("");
            viewHolder.rangeText.setText("");
            viewHolder.nowPrice.setText("");
            viewHolder.sellTotal.setText("");

            viewHolder.buyText.setText("");
            viewHolder.buyLayout.setBackgroundColor(Color.TRANSPARENT);
            // A resource id of 0 clears the image.
            viewHolder.buyIcon.setImageResource(0);

            viewHolder.calendarView.setCalendarText("");

            // A new listener is attached on every bind, so it captures the current position. A
            // recycled view therefore acts on the offering it now shows.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true on ACTION_DOWN is what makes Android send this gesture's
                    // ACTION_UP to the same listener.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        return true;
                    } else if (MotionEvent.ACTION_UP == event.getAction()) {
                        upX = (int) event.getX();
                        upY = (int) event.getY();

                        // A horizontal move beyond a small threshold is not a tap
                        if (Math.abs(upX - downX) > ViewUtil.dpToPx(activity, 5)) {
                            // Only horizontal travel is checked. A finger that moves more than 5
                            // dp sideways between down and up is treated as a swipe, and the event
                            // is not consumed.
                            return false;
                        }

                        // A tap on the left half opens the linked menu when one is available
                        if (upX <= ViewUtil.getScreenWidth(activity) / 2) {

                            // The link is looked up by the row's status. When the dispatcher is
                            // null or returns null, the left half falls back to the same detail
                            // event as the right half.
                            String menuCode = ActionHub.dispatcher != null ? ActionHub.dispatcher.getSubscriptionLink(
                                    activity, subscriptionData.items.get(position).status) : null;
                            if (menuCode != null) {
                                Analytics.getInstance().logEvent(activity, "SubscriptionClick");
                                // Uses the static helper, which opens the menu only from
                                // TradeMainActivity and only for a non-empty code.
                                BaseSubscriptionPrefecture.openSubscriptionMenu(getActivity(), menuCode);
                            } else {
                                // The detail event carries FunctionType and FunctionEvent at the
                                // top level. It also carries a Config bundle holding every string
                                // field of the tapped offering.
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "SubscriptionPrefectureDetail");
                                Bundle subBundle = new Bundle();
                                subBundle.putString("code", subscriptionData.items.get(position).code);
                                subBundle.putString("name", subscriptionData.items.get(position).name);
                                subBundle.putString("sellPrice", subscriptionData.items.get(position).sellPrice);
                                subBundle.putString("canBuyCount", subscriptionData.items.get(position).canBuyCount);
                                subBundle.putString("priceDifference", subscriptionData.items.get(position).priceDifference);
                                subBundle.putString("deal", subscriptionData.items.get(position).deal);
                                subBundle.putString("totalSellCount", subscriptionData.items.get(position).totalSellCount);
                                subBundle.putString("status", subscriptionData.items.get(position).status);
                                subBundle.putString("date", subscriptionData.items.get(position).date);
                                subBundle.putString("premium", subscriptionData.items.get(position).premium);

                                bundle.putBundle("Config", subBundle);
                                pageNavigator.doFunctionEvent(bundle);
                            }
                        } else {
                            // A tap on the right half always opens the detail event, with the same
                            // bundle layout as the fallback above.
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "SubscriptionPrefectureDetail");
                            Bundle subBundle = new Bundle();
                            subBundle.putString("code", subscriptionData.items.get(position).code);
                            subBundle.putString("name", subscriptionData.items.get(position).name);
                            subBundle.putString("sellPrice", subscriptionData.items.get(position).sellPrice);
                            subBundle.putString("canBuyCount", subscriptionData.items.get(position).canBuyCount);
                            subBundle.putString("priceDifference", subscriptionData.items.get(position).priceDifference);
                            subBundle.putString("deal", subscriptionData.items.get(position).deal);
                            subBundle.putString("totalSellCount", subscriptionData.items.get(position).totalSellCount);
                            subBundle.putString("status", subscriptionData.items.get(position).status);
                            subBundle.putString("date", subscriptionData.items.get(position).date);
                            subBundle.putString("premium", subscriptionData.items.get(position).premium);

                            bundle.putBundle("Config", subBundle);
                            pageNavigator.doFunctionEvent(bundle);
                        }

                        // Consumes the completed tap. Any other action, such as a move or cancel,
                        // returns false below.
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // Tapping the head area opens the stock popup for this offering. Only code and name
            // are copied into a new STKItem.
            viewHolder.headLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    STKItem item = new STKItem();
                    item.code = subscriptionData.items.get(position).code;
                    item.name = subscriptionData.items.get(position).name;
                    StockPopup.showSubscriptionMenu(activity, item, pageNavigator, extraData);
                }
            });

            // Each head column is limited to a third of the screen minus a margin. On a 1080 px
            // screen that is 360 px minus 5 dp, or minus 10 dp for the price column.
            ViewUtil.setTextFitWidth(viewHolder.headCode,
                    subscriptionData.items.get(position).code,
                    (int) (ViewUtil.getScreenWidth(activity) / 3 - ViewUtil.dpToPx(activity, 5)),
                    ViewUtil.dpToPx(activity, 16),
                    ThemeColor.getColor(ThemeAttr.TEXT_NORMAL));

            ViewUtil.setTextFitWidth(viewHolder.headName,
                    subscriptionData.items.get(position).name,
                    (int) (ViewUtil.getScreenWidth(activity) / 3 - ViewUtil.dpToPx(activity, 5)),
                    ViewUtil.dpToPx(activity, 16),
                    ThemeColor.getColor(ThemeAttr.TEXT_NORMAL));

            ViewUtil.setTextFitWidth(viewHolder.headBuyPrice,
                    properties.getProperty("SUBSCRIPTION_PREFECTURE_SELL_PRICE") + subscriptionData.items.get(position).sellPrice,
                    (int) (ViewUtil.getScreenWidth(activity) / 3 - ViewUtil.dpToPx(activity, 10)),
                    ViewUtil.dpToPx(activity, 16),
                    ThemeColor.getColor(ThemeAttr.TEXT_PRICE));

            ViewUtil.setTextFitWidth(viewHolder.canBuyCount,
                    properties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY_COUNT") + subscriptionData.items.get(position).canBuyCount,
                    (int) (ViewUtil.getScreenWidth(activity)),
                    ViewUtil.dpToPx(activity, textSizeSp),
                    ThemeColor.getColor(ThemeAttr.TEXT_NORMAL));

            // Descriptions include the position, for example Column3 and BodyContent3 for position
            // 3, so each row's parts can be told apart.
            viewHolder.headLayout.setContentDescription("Column" + position);
            viewHolder.contentLayout.setContentDescription("BodyContent" + position);

            // The price difference must be "--" or a number Float.parseFloat accepts. "--" uses
            // the normal text color, a value above 0 such as "1.5" uses the up color, and "0" or
            // "-2" keep the down color.
            int diffColor = ThemeColor.getColor(ThemeAttr.PRICE_DOWN);
            if (subscriptionData.items.get(position).priceDifference.equals("--")) {
                diffColor = ThemeColor.getColor(ThemeAttr.TEXT_NORMAL);
            } else {
                if (Float.parseFloat(subscriptionData.items.get(position).priceDifference) > 0) {
                    diffColor = ThemeColor.getColor(ThemeAttr.PRICE_UP);
                }
            }

            ViewUtil.setTextFitWidth(viewHolder.rangeText,
                    properties.getProperty("SUBSCRIPTION_PREFECTURE_PRICE_DIFFERENCE") + subscriptionData.items.get(position).priceDifference,
                    (int) (ViewUtil.getScreenWidth(activity)),
                    ViewUtil.dpToPx(activity, textSizeSp),
                    diffColor);

            ViewUtil.setTextFitWidth(viewHolder.nowPrice,
                    properties.getProperty("SUBSCRIPTION_PREFECTURE_DEAL") + subscriptionData.items.get(position).deal,
                    (int) (ViewUtil.getScreenWidth(activity)),
                    ViewUtil.dpToPx(activity, textSizeSp),
                    ThemeColor.getColor(ThemeAttr.TEXT_NORMAL));

            ViewUtil.setTextFitWidth(viewHolder.sellTotal,
                    properties.getProperty("SUBSCRIPTION_PREFECTURE_TOTAL_SELL_COUNT") + subscriptionData.items.get(position).totalSellCount,
                    (int) (ViewUtil.getScreenWidth(activity)),
                    ViewUtil.dpToPx(activity, textSizeSp),
                    ThemeColor.getColor(ThemeAttr.TEXT_NORMAL));

            // These defaults are overwritten in every branch below. Not-started and available
            // statuses get their own text, color and icon, and any other status is shown as ended.
            // status must not be null.
            String buyText = properties.getProperty("SUBSCRIPTION_PREFECTURE_END");
            int buyLayoutColor = ThemeColor.getColor(ThemeAttr.BUY_NOT_STARTED);

            int buyIconDrawable = DrawableIds.menu_stop;

            if (subscriptionData.items.get(position).status.equals(com.drateto.variable.object.SubscriptionData.STATUS_NOT_STARTED)) {
                buyText = properties.getProperty("SUBSCRIPTION_PREFECTURE_NOT_STARTED");
                buyLayoutColor = ThemeColor.getColor(ThemeAttr.BUY_NOT_STARTED);

                buyIconDrawable = DrawableIds.menu_stop;
            } else if (subscriptionData.items.get(position).status.equals(com.drateto.variable.object.SubscriptionData.STATUS_AVAILABLE)) {
                buyText = properties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY");
                buyLayoutColor = ThemeColor.getColor(ThemeAttr.BUY_AVAILABLE);

                buyIconDrawable = DrawableIds.menu_go;
            } else {
                buyText = properties.getProperty("SUBSCRIPTION_PREFECTURE_END");
                buyLayoutColor = ThemeColor.getColor(ThemeAttr.BUY_ENDED);

                buyIconDrawable = DrawableIds.menu_stop;
            }

            viewHolder.buyLayout.setBackgroundColor(buyLayoutColor);
            viewHolder.buyIcon.setImageResource(buyIconDrawable);

            ViewUtil.setTextFitWidth(viewHolder.buyText,
                    buyText,
                    (int) (ViewUtil.getScreenWidth(activity)),
                    ViewUtil.dpToPx(activity, textSizeSp),
                    ThemeColor.getColor(ThemeAttr.TEXT_NORMAL));

            // Premium shows as "--" when absent; otherwise a percent sign is appended, so "12.3"
            // becomes "12.3%".
            String premium = "--";
            int arcColor = SubscriptionCirclePieView.ARC_COLOR_NORMAL;
            String premiumString = subscriptionData.items.get(position).premium;
            if (!premiumString.equals("--")) {
                premium = subscriptionData.items.get(position).premium + "%";
            }

            // The arc uses the up color under the same rule as the price-difference text: a value
            // other than "--" that is greater than 0.
            if (!subscriptionData.items.get(position).priceDifference.equals("--") && Float.parseFloat(subscriptionData.items.get(position).priceDifference) > 0) {
                arcColor = SubscriptionCirclePieView.ARC_COLOR_UP;
            }

            // Gives the pie the display string and, as the last argument, the raw premium without
            // the percent sign, which is still "--" when there is none.
            viewHolder.circlePie.setPieData(premium, 10, ThemeColor.getColor(ThemeAttr.TEXT_NORMAL),
                    properties.getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM"), 8, ThemeColor.getColor(ThemeAttr.TEXT_NORMAL),
                    SubscriptionCirclePieView.TRACK_COLOR, arcColor, ThemeColor.getColor(ThemeAttr.BACKGROUND), subscriptionData.items.get(position).premium);

            // The top color and the calendar state are reassigned in every branch, mapping status
            // the same way as the buy badge: not started, available, or anything else as ended.
            int calendarColorTop = SubscriptionCalendarView.STYLE_NOT_STARTED;
            int calendarColorBottom = ThemeColor.getColor(ThemeAttr.CALENDAR_ENDED);

            int state = SubscriptionCalendarView.STYLE_NOT_STARTED;
            if (subscriptionData.items.get(position).status.equals(com.drateto.variable.object.SubscriptionData.STATUS_NOT_STARTED)) {
                calendarColorTop = ThemeColor.getColor(ThemeAttr.CALENDAR_NOT_STARTED);
                state = SubscriptionCalendarView.STYLE_NOT_STARTED;
            } else if (subscriptionData.items.get(position).status.equals(com.drateto.variable.object.SubscriptionData.STATUS_AVAILABLE)) {
                calendarColorTop = ThemeColor.getColor(ThemeAttr.CALENDAR_AVAILABLE);
                state = SubscriptionCalendarView.STYLE_AVAILABLE;
            } else {
                calendarColorTop = ThemeColor.getColor(ThemeAttr.CALENDAR_ENDED);
                state = SubscriptionCalendarView.STYLE_ENDED;
            }

            viewHolder.calendarView.setCalendar(64, 72,
                    subscriptionData.items.get(position).date,
                    20,
                    calendarColorTop,
                    12,
                    state);
            return view;
        }
    }

    /**
     * Holds the views of one row after their lookups, so a recycled row can be bound without
     * calling findViewById again.
     */
    class ViewHolder {
        LinearLayout headLayout;
        RelativeLayout contentLayout;

        ImageView headImage;
        TextView headCode;
        TextView headName;
        TextView headBuyPrice;

        SubscriptionCalendarView calendarView;
        TextView canBuyCount;
        TextView rangeText;
        TextView nowPrice;
        TextView sellTotal;

        SubscriptionCirclePieView circlePie;
        TextView buyText;
        ImageView buyIcon;
        LinearLayout buyLayout;
        ImageView arrowImage;
    }

    /**
     * Shows progress and sends the "S" query with the current query params. A negative result
     * means the send failed at once and telegramCallback will not be called. Otherwise the
     * callback dismisses progress through pageNavigator when the response or close arrives.
     */
    private void requestSubscriptionData() {
        loadingIndicator.showProgressDialog();
        int result = PublishTelegram.getInstance().send("S", ConfigManager.getInstance().getQueryParams(), telegramCallback);

        if (result < 0) {
            if (subscriptionData == null) {
                subscriptionData = new SubscriptionData();
            }
            // Setting count to 0 makes getCount return 0, so the list empties even if items still
            // holds old entries.
            subscriptionData.count = 0;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Must assign actionBarView, titleView and alertButton, with alertButton an ImageButton,
     * because onCreateView uses them right after this call.
     */
    protected abstract void initViews(LayoutInflater inflater, ViewGroup container);

    @Override
    protected void onRequestResult(TelegramEvent event) {
        if (event.status == 0) {
            requestSubscriptionData();
        } else {
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Does nothing unless the activity is a TradeMainActivity and menuCode is non-empty.
     */
    public static void openSubscriptionMenu(Activity activity, String menuCode) {
        if (activity instanceof TradeMainActivity && !TextUtils.isEmpty(menuCode))
            ((TradeMainActivity) activity).openMenu("MENU_I29", 100179, menuCode);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requests only when no data has been loaded and the "S" socket is connected. Otherwise no
        // request is sent from here.
        if (subscriptionData == null && PushManager.getInstance().isSocketConnected("S")) {
            requestSubscriptionData();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MENU_Code and MENU_Name are parallel comma-separated lists, and the name at the index of
        // "MENU_I29" is kept. For codes "A,MENU_I29,B" and names "X,Y,Z" the result is "Y". A
        // shorter or missing name list throws, the catch swallows it, and menuName stays null.
        String code = LanguageManager.getProperties(getContext())
                .getProperty("MENU_Code");
        try {
            if (!TextUtils.isEmpty(code)) {
                String[] mCodes = code.split(",");
                for (int i = 0, total = mCodes.length; i < total; i++) {

                    if (mCodes[i].equals("MENU_I29")) {
                        String menuName = LanguageManager
                                .getProperties(getContext()).getProperty(
                                        "MENU_Name");
                        String[] menuNames = menuName.split(",");
                        this.menuName = menuNames[i];
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before calling super.onCreateView so the superclass sees the view as created.
        viewCreated = true;

        super.onCreateView(inflater, container, savedInstanceState);

        // The subclass must set up the views here, before alertButton is cast to ImageButton and
        // titleView is styled below.
        initViews(inflater, container);

        ((ImageButton) alertButton).setImageResource(DrawableIds.btn_menu_alert_setting_normal_v2);
        alertButton.setBackgroundColor(Color.TRANSPARENT);
        alertButton.setContentDescription("申購鬧鐘");

        // Recreated views reflect data that already exists. The button is enabled only if the
        // current data has a non-zero count.
        if (subscriptionData == null || subscriptionData.count == 0) {
            alertButton.setEnabled(false);
        } else {
            alertButton.setEnabled(true);
        }
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "SubscriptionPrefectureAlert");

                Bundle subBundle = new Bundle();

                if ( stkNamesBundle == null )
                    stkNamesBundle = new Bundle();

                // Copies every listed offering into stkNamesBundle keyed by code. The loop reads
                // items up to count, so count must not exceed items.size().
                for ( int i = 0; i < subscriptionData.count; i++ ) {
                    stkNamesBundle.putString(subscriptionData.items.get(i).code, subscriptionData.items.get(i).name);
                }

                subBundle.putBundle("stkNames", stkNamesBundle);
                bundle.putBundle("Config", subBundle);

                pageNavigator.doFunctionEvent(bundle);
            }
        });

        // With titleMode 3 the title is a plain TextView. Otherwise it is a DratetoTextView.
        if (AppConfig.titleMode == 3) {
            ((TextView) titleView).setTextColor(ThemeColor.getColor(ThemeAttr.TITLE_TEXT));
            ((TextView) titleView).setText(properties.getProperty(
                    "SUBSCRIPTION_PREFECTURE_TITLE"));
        } else {
            ((DratetoTextView) titleView).setTextColor(ThemeColor
                    .getColor(ThemeAttr.TITLE_TEXT));
            ((DratetoTextView) titleView).setText(properties.getProperty(
                    "SUBSCRIPTION_PREFECTURE_TITLE"));
        }

        // When enabled, the localized menu name from onCreate overrides the title text set just
        // above.
        if (AppConfig.useMenuNameTitle && !TextUtils.isEmpty(menuName)) {
            ((TextView) titleView).setText(menuName);
        }

        // Shows only the custom view in the action bar, and that view is the one the subclass
        // built in initViews.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);
        // Inflated without a parent, so the root's layout_* attributes are not applied. The
        // ListView is found inside this view.
        contentView = inflater.inflate(LayoutIds.fragment_subscription_prefecture, null);
        contentView.setBackgroundColor(ThemeColor.getColor(ThemeAttr.BACKGROUND));

        listView = (ListView) contentView.findViewById(IdRes.listview);
        // A new adapter is made for each created view. It reads subscriptionData at once, so data
        // loaded earlier shows without a new request.
        adapter = new SubscriptionAdapter();
        listView.setAdapter(adapter);
        listView.setBackgroundColor(ThemeColor.getColor(ThemeAttr.BACKGROUND));
        // A cache color hint of 0 is transparent, so the themed background set above shows through
        // while the list scrolls.
        listView.setCacheColorHint(0);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingIndicator.dismissProgressDialog();
        // Drops any queued message 0 so the handler does not update the adapter or alert button
        // after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Adds nothing to the saved state, so subscriptionData is not stored in the bundle.
        super.onSaveInstanceState(outState);
    }
}
