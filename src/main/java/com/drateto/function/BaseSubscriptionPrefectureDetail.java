/*
 * Shows the detail screen for one subscription item: a header built from ten strings passed in the
 * arguments, a status badge, a calendar, a premium pie and a list of detail rows that can carry
 * alert toggles. onCreate restores the strings and onCreateView draws the header, while the list
 * stays empty until a chain of two requests finishes. loadSubscriptionData fetches the detail
 * rows, its callback calls loadDetail for the stored alert settings, and that callback posts
 * MSG_LOAD so the handler can apply row titles and alert flags and then refresh the adapter. Row
 * taps flip flags in subscriptionData.alertStates. Back, from either the button or the key,
 * compares those flags with the loaded snapshot in checkedState and sends saveAlertSettings only
 * when they differ. Subclasses provide inflateContentView, and titleView, backButton and
 * customTitleView must be non-null by the time it returns.
 */
package com.drateto.function;

import app.ui.AlertHelper;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import action.ActionHub;
import app.ui.Analytics;
import app.ui.StockPopup;
import app.net.ByteCodec;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.net.ValueRecord;
import request.RequestBuilder;
import theme.ThemeAttr;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DetailData;
import com.drateto.variable.object.DetailResponse;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SubscriptionData;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SubscriptionCalendarView;
import com.drateto.widget.SubscriptionCirclePieView;

public abstract class BaseSubscriptionPrefectureDetail extends BaseFragment{

    private final String TAG = BaseSubscriptionPrefectureDetail.class.getSimpleName();

    private final boolean enabledFlag = false;

    /**
     * Header values. They come from the fragment arguments on first creation and from the saved
     * state after recreation, and onSaveInstanceState writes the same ten keys back.
     */
    private String code;
    private String name;
    private String sellPrice;
    private String canBuyCount;
    private String priceDifference;
    private String deal;
    private String totalSellCount;
    private String status;
    private String date;
    private String premium;
    /**
     * Once inflateContentView returns, customTitleView becomes the action bar's custom view and
     * backButton gets the save-or-leave click handler.
     */
    protected View customTitleView;
    protected View backButton;

    /**
     * A state of 0 restarts the two-request load chain. Any other value only dismisses the
     * progress dialog that a pending load may have left on screen.
     */
    @Override
    protected void onStateUpdate(ValueRecord stateData) {
        if(stateData.state == 0)
            loadSubscriptionData();
        else
            loadingIndicator.dismissProgressDialog();
    }

    // Returns View.INVISIBLE once the given date (yyyy/MM/dd) has passed 08:30 server time, else View.VISIBLE.
    @SuppressLint("SimpleDateFormat")
    private int getDateStatus(String date)
    {
        // The substrings assume the formatted server time holds at least twelve digits, laid out
        // year, month, day, hour, minute.
        String serverDate = ByteCodec.formatDateTime(telegramClient.getServerTime());
        int year =  Integer.parseInt(serverDate.substring(0,4));
        int month = Integer.parseInt(serverDate.substring(4,6));
        int day =   Integer.parseInt(serverDate.substring(6,8));
        int hour =  Integer.parseInt(serverDate.substring(8,10));
        int minute= Integer.parseInt(serverDate.substring(10,12));
        // date must split on '/' into at least three integer parts, otherwise the array index or
        // parseInt throws.
        int year2 = Integer.parseInt(date.split("/")[0]);
        int month2 = Integer.parseInt(date.split("/")[1]);
        int day2 = Integer.parseInt(date.split("/")[2]);

        // Fields are compared from the year downward, and the first field that differs decides, so
        // the day and time checks run only when year and month are equal.
        if(year > year2) {
            return View.INVISIBLE;
        }
        else if(year < year2) {
            return View.VISIBLE;
        }
        else if(month > month2) {
            return View.INVISIBLE;
        }
        else if(month < month2) {
            return View.VISIBLE;
        }
        else if(day > day2) {
            return View.INVISIBLE;
        }
        else if(day == day2) {
            if(hour > 8) {
                return View.INVISIBLE;
            }
            else if(hour == 8 && minute > 30) {
                return View.INVISIBLE;
            }
            else {
                return View.VISIBLE;
            }
        }
        else {
            return View.VISIBLE;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The detail is loaded only when none exists yet, and only when the "S" connection is up.
        // If it is down, nothing is requested here, and a later onStateUpdate with state 0 can
        // start the load.
        if(subscriptionData == null)
        {
            if(NetworkManager.getInstance().isConnected("S"))
            {
                loadSubscriptionData();
            }
        }
    }

    /**
     * Keeps the three row views in the row's tag so a recycled row skips findViewById.
     */
    private class ViewHolder{
        TextView titleView;
        TextView contentView;
        ImageView alertIcon;
    }

    /**
     * Binds one row per detail item, using the list position as a direct index into
     * subscriptionData.items.
     */
    private class SubscriptionPrefectureAdapter extends BaseAdapter{
        private int textSize = 16;
        @Override
        public int getCount() {
            // The row count comes from subscriptionData.count, so items must hold at least that
            // many entries. The list has zero rows until the first detail reply arrives.
            return subscriptionData != null ? subscriptionData.count: 0;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are just the position; getView reads its data directly from
            // subscriptionData.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and styled only once. Everything that depends on the position
            // is done below for both new and recycled rows.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_subscription_prefecture_detail, parent, false);
                convertView.setBackgroundColor(SkinUtility.getColor(ThemeAttr.itemBackgroundColor));
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(activity, 40)));
                holder.titleView = (TextView) convertView.findViewById(IdRes.title);
                holder.titleView.setTextColor(SkinUtility.getColor(ThemeAttr.itemTitleColor));
                holder.contentView = (TextView) convertView.findViewById(IdRes.content);
                holder.contentView.setTextColor(SkinUtility.getColor(ThemeAttr.textColor));
                holder.alertIcon = (ImageView) convertView.findViewById(IdRes.alert);
                holder.alertIcon.getLayoutParams().width = (int)DisplayUtil.dpToPx(activity, 20);
                holder.alertIcon.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 20);
                holder.alertIcon.setImageResource(DrawableIds.action_bar_alert_v2);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            //store my position
            holder.alertIcon.setTag(position);

            // reset the recycled row before filling it
            holder.titleView.setText("");
            holder.contentView.setText("");
            holder.contentView.setTextColor(SkinUtility.getColor(ThemeAttr.textColor));
            holder.alertIcon.setVisibility(View.INVISIBLE);

            // The title width is half the screen minus 20dp. On a 1080px screen at density 3 that
            // is (1080 - 60) / 2 = 510px.
            DisplayUtil.fitText(holder.titleView, subscriptionData.items.get(position).title, (int)((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 20)) / 2.0f), DisplayUtil.dpToPx(activity, textSize));
            // Row 8 holds a percentage, so "%" is appended unless the value is the "--"
            // placeholder. Its content width subtracts one 20dp margin, while the other rows
            // subtract two.
            if(position == 8)
            {
                if(subscriptionData.items.get(position).value.equals("--"))
                {
                    DisplayUtil.fitText(holder.contentView, subscriptionData.items.get(position).value, (int)((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 20)) / 2.0f), DisplayUtil.dpToPx(activity, textSize));
                }
                else
                {
                    DisplayUtil.fitText(holder.contentView, subscriptionData.items.get(position).value+"%", (int)((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 20)) / 2.0f), DisplayUtil.dpToPx(activity, textSize));
                }
            }
            else if(position == 2 || position == 3)
            {
                // With two margins the width is (1080 - 120) / 2 = 480px on the same 1080px,
                // density-3 screen.
                DisplayUtil.fitText(holder.contentView, subscriptionData.items.get(position).value, (int)((DisplayUtil.getScreenWidth(activity) - 2 * DisplayUtil.dpToPx(activity, 20)) / 2.0f), DisplayUtil.dpToPx(activity, textSize));
                if(getDateStatus(subscriptionData.items.get(position).value) == View.VISIBLE)
                {
                    holder.contentView.setTextColor(SkinUtility.getColor(ThemeAttr.DATE_HIGHLIGHT));
                }
                else
                {
                    holder.contentView.setTextColor(SkinUtility.getColor(ThemeAttr.textColor));
                }
            }
            else
            {
                DisplayUtil.fitText(holder.contentView, subscriptionData.items.get(position).value, (int)((DisplayUtil.getScreenWidth(activity) - 2 * DisplayUtil.dpToPx(activity, 20)) / 2.0f), DisplayUtil.dpToPx(activity, textSize));
            }

            // The alert icon appears only on items flagged hasAlert, and only while their value
            // date has not passed, so such items must carry a date value. Its image shows the
            // current flag for the item's alertKey.
            if(subscriptionData.items.get(position).hasAlert)
            {
                holder.alertIcon.setVisibility(getDateStatus(subscriptionData.items.get(position).value));
                if(subscriptionData.alertStates.getBoolean(subscriptionData.items.get(position).alertKey))
                {
                    holder.alertIcon.setImageResource(DrawableIds.btn_menu_alert_setting_pressed_v2);
                }
                else
                {
                    holder.alertIcon.setImageResource(DrawableIds.action_bar_alert_v2);
                }
            }
            else
            {
                holder.alertIcon.setVisibility(View.INVISIBLE);
            }

            // The listener is recreated on every bind so it captures the current position. A click
            // on a row whose icon is invisible is ignored, so rows without an alert, or whose date
            // has passed, cannot be toggled. A toggle changes only the local flag; nothing reaches
            // the server until back is pressed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.findViewById(IdRes.alert).getVisibility() == View.INVISIBLE)
                        return;

                    if(subscriptionData.alertStates.getBoolean(subscriptionData.items.get(position).alertKey))
                    {
                        subscriptionData.alertStates.putBoolean(subscriptionData.items.get(position).alertKey, false);
                        // The obtained Message carries the row's icon in obj, and the handler
                        // swaps the icon image.
                        Message msg = Message.obtain();
                        msg.what = MSG_ALERT_OFF;
                        msg.obj = view.findViewById(IdRes.alert);
                        handler.sendMessage(msg);
                    }
                    else
                    {
                        subscriptionData.alertStates.putBoolean(subscriptionData.items.get(position).alertKey.toString(), true);
                        Message msg = Message.obtain();
                        msg.what = MSG_ALERT_ON;
                        msg.obj = view.findViewById(IdRes.alert);
                        handler.sendMessage(msg);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * adapter is created in onCreateView. MSG_LOAD calls notifyDataSetChanged on it, so that
     * message must not arrive before the view exists.
     */
    private SubscriptionPrefectureAdapter adapter;
    /**
     * Row titles split from a comma-separated property. MSG_LOAD assigns columnNames[i] to item i,
     * so it needs at least count entries.
     */
    private String[] columnNames;

    /**
     * Snapshot of the alert flags as loaded from the server. The back handlers compare the live
     * flags against it, and a key missing from the Bundle reads as false.
     */
    private Bundle checkedState;
    /**
     * Parsed alert-settings reply. Back only looks for changes when both this and subscriptionData
     * are non-null, so alerts cannot be saved before the chain has finished.
     */
    private DetailResponse detailData;
    private NetworkManager telegramClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no saved state the values come from the arguments; after recreation they come from
        // the Bundle that onSaveInstanceState filled.
        if(savedInstanceState == null)
        {
            code = arguments.getString("code");
            name = arguments.getString("name");
            sellPrice = arguments.getString("sellPrice");
            canBuyCount = arguments.getString("canBuyCount");
            priceDifference = arguments.getString("priceDifference");
            deal = arguments.getString("deal");
            totalSellCount = arguments.getString("totalSellCount");
            status = arguments.getString("status");
            date = arguments.getString("date");
            premium = arguments.getString("premium");
        }
        else
        {
            code = savedInstanceState.getString("code");
            name = savedInstanceState.getString("name");
            sellPrice = savedInstanceState.getString("sellPrice");
            canBuyCount = savedInstanceState.getString("canBuyCount");
            priceDifference = savedInstanceState.getString("priceDifference");
            deal = savedInstanceState.getString("deal");
            totalSellCount = savedInstanceState.getString("totalSellCount");
            status = savedInstanceState.getString("status");
            date = savedInstanceState.getString("date");
            premium = savedInstanceState.getString("premium");
        }
        columnNames = properties.getProperty("SUBSCRIPTION_PREFECTURE_DETAIL_COLUMN").split(",");
        // A new, empty snapshot for each creation. Only MSG_LOAD fills it.
        checkedState = new Bundle();
        if (telegramClient == null) telegramClient = NetworkManager.getInstance();
    }

    /**
     * Codes for the handler: MSG_LOAD applies the loaded data, and the other two swap an alert
     * icon.
     */
    private final int MSG_LOAD = 0, MSG_ALERT_ON = 1, MSG_ALERT_OFF = 2;

    /**
     * Replaced by each successful detail reply and null until the first one. That null gates the
     * load in onActivityCreated, the adapter row count and the back handlers.
     */
    private DetailData subscriptionData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // The subclass inflates its toolbar content here, and the code below uses titleView,
        // backButton and customTitleView straight away.
        inflateContentView(inflater, container);
        // Layout style 3 uses a plain TextView title, and every other style casts the same view to
        // DratetoTextView.
        if (AppConfig.layoutStyle == 3) {
            ((TextView) titleView).setTextColor(SkinUtility.getColor(ThemeAttr.TITLE_TEXT));
            ((TextView) titleView).setText(properties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
        } else {
            ((DratetoTextView) titleView).setTextColor(SkinUtility.getColor(ThemeAttr.TITLE_TEXT));
            ((DratetoTextView) titleView).setText(properties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
        }
        // Uses the same logic as onKeyDown: save if any alert flag changed, otherwise leave the
        // screen.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if(subscriptionData != null && detailData != null)
                {
                    boolean isModified = false;
                    // Checks the first count keys of DetailData.ALERT_KEYS, so that array must be
                    // at least count long. Example: a flag loaded as true and switched off by the
                    // user reads false against true, which triggers a save; orderCallback then
                    // leaves the screen after the reply.
                    for(int i = 0; i < subscriptionData.count; i++)
                    {
                        if(subscriptionData.alertStates.getBoolean(DetailData.ALERT_KEYS[i]) != checkedState.getBoolean(DetailData.ALERT_KEYS[i])) isModified = true;
                    }
                    if(isModified)
                    {
                        saveAlertSettings();
                    }
                    else
                    {
                        getFragmentManager().popBackStack();
                    }
                }
                else
                {
                    getFragmentManager().popBackStack();
                }
            }
        });
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(customTitleView);
        // rootView is reassigned here, so the layout inflated on this line is what the method
        // returns, whatever inflateContentView did.
        rootView = inflater.inflate(LayoutIds.fragment_subscription_prefecture_detail_layout, null);
        rootView.setBackgroundColor(SkinUtility.getColor(ThemeAttr.backgroundColor));
        LinearLayout top;
        top = (LinearLayout)rootView.findViewById(IdRes.top);

        // The tap detector is attached only while the status is buying. It returns true on
        // ACTION_DOWN so the view keeps receiving the gesture, and an ACTION_UP more than 5dp away
        // from the down point is not treated as a tap.
        if(status.equals(SubscriptionData.STATUS_BUYING))
        {
            top.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDownX = (int) event.getX();
                        return true;
                    } else if (MotionEvent.ACTION_UP == event.getAction()) {
                        touchUpX = (int) event.getX();
                        int distance = touchUpX - touchDownX;
                        if (Math.abs(distance) > DisplayUtil.dpToPx(activity, 5)) return false;

                        int width = touchUpX;
                        DisplayUtil.getScreenWidth(activity);
                        return true;
                    }
                    return false;
                }
            });
        }

        LinearLayout head = (LinearLayout) rootView.findViewById(IdRes.head);
        // Opens the subscription menu with an STKItem that holds only the code and name of this
        // screen.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                STKItem stkItem = new STKItem();
                stkItem.code = code;
                stkItem.name = name;
                StockPopup.showSubscriptionMenu(activity, stkItem, loadingIndicator, arguments);
            }
        });
        headImage = (ImageView) rootView.findViewById(IdRes.head_img);
        headImage.setBackgroundResource(DrawableIds.subscription_head_icon);
        headImage.getLayoutParams().width = (int)DisplayUtil.dpToPx(activity, 16);
        headImage.getLayoutParams().height = (int)DisplayUtil.dpToPx(activity, 16);
        headCodeView = (TextView)rootView.findViewById(IdRes.head_code);
        headNameView = (TextView)rootView.findViewById(IdRes.head_name);
        headBuyPriceView = (TextView)rootView.findViewById(IdRes.head_buy_price);

        calendarView = (SubscriptionCalendarView) rootView.findViewById(IdRes.calendar);
        canBuyCountView = (TextView)rootView.findViewById(IdRes.canBuyCount);
        rangeView = (TextView)rootView.findViewById(IdRes.range);
        nowPriceView = (TextView)rootView.findViewById(IdRes.nowPrice);
        sellTotalView = (TextView)rootView.findViewById(IdRes.sellTotal);
        premiumPieView = (SubscriptionCirclePieView) rootView.findViewById(IdRes.circle_pie);
        premiumPieView.setPieSize((int)DisplayUtil.dpToPx(activity, 47), (int)DisplayUtil.dpToPx(activity, 47));

        ImageView arrow = (ImageView) rootView.findViewById(IdRes.arrow);
        arrow.getLayoutParams().width = (int)DisplayUtil.dpToPx(activity, 16);
        arrow.getLayoutParams().height = (int)DisplayUtil.dpToPx(activity, 16);
        arrow.setVisibility(View.INVISIBLE);
        buyTextView = (TextView)rootView.findViewById(IdRes.buy);
        buyIcon = (ImageView) rootView.findViewById(IdRes.buy_icon);
        buyIcon.getLayoutParams().width = (int)DisplayUtil.dpToPx(activity, 14);
        buyIcon.getLayoutParams().height = (int)DisplayUtil.dpToPx(activity, 14);
        buyLayout = (LinearLayout)rootView.findViewById(IdRes.buy_layout);
        // Sized for four 14dp slots and three 5dp gaps, giving 4*14 + 3*5 = 71dp wide. The height
        // is one 14dp slot plus 5dp of padding on each side, giving 24dp.
        buyLayout.getLayoutParams().width = (int)(DisplayUtil.dpToPx(activity, 14) * 4 + DisplayUtil.dpToPx(activity, 5) * 3);
        buyLayout.getLayoutParams().height = (int)(DisplayUtil.dpToPx(activity, 14) + DisplayUtil.dpToPx(activity, 5) * 2f);

        // The code, name and price columns each get a third of the screen width minus a small
        // margin.
        DisplayUtil.fitColoredText(headCodeView, code, (int)(DisplayUtil.getScreenWidth(activity)/3.0f - DisplayUtil.dpToPx(activity, 5)), DisplayUtil.dpToPx(activity, 16), SkinUtility.getColor(ThemeAttr.textColor));
        DisplayUtil.fitColoredText(headNameView, name, (int)(DisplayUtil.getScreenWidth(activity)/3.0f - DisplayUtil.dpToPx(activity, 5)), DisplayUtil.dpToPx(activity, 16), SkinUtility.getColor(ThemeAttr.textColor));
        DisplayUtil.fitText(headBuyPriceView, properties.getProperty("SUBSCRIPTION_PREFECTURE_SELL_PRICE")+sellPrice, (int)(DisplayUtil.getScreenWidth(activity)/3.0f - DisplayUtil.dpToPx(activity, 10)), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeAttr.highlightColor));
        DisplayUtil.fitText(canBuyCountView, properties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY_COUNT")+canBuyCount, (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSizeDp), SkinUtility.getSkinColor(ThemeAttr.textColor));
        // The colour follows the sign of priceDifference: "--" is neutral, a positive value uses
        // up, and zero or a negative value keeps down. Any other non-numeric string makes
        // parseFloat throw.
        int color = SkinUtility.getColor(ThemeAttr.downColor);
        if(priceDifference.equals("--"))
        {
            color = SkinUtility.getColor(ThemeAttr.textColor);
        }
        else if(Float.parseFloat(priceDifference) > 0)
        {
            color = SkinUtility.getColor(ThemeAttr.upColor);
        }
        DisplayUtil.fitText(rangeView, properties.getProperty("SUBSCRIPTION_PREFECTURE_PRICE_DIFFERENCE")+priceDifference, (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSizeDp), color);
        DisplayUtil.fitText(nowPriceView, properties.getProperty("SUBSCRIPTION_PREFECTURE_DEAL")+deal, (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSizeDp), SkinUtility.getSkinColor(ThemeAttr.textColor));
        DisplayUtil.fitText(sellTotalView, properties.getProperty("SUBSCRIPTION_PREFECTURE_TOTAL_SELL_COUNT")+totalSellCount, (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSizeDp), SkinUtility.getSkinColor(ThemeAttr.textColor));

        // These defaults match the not-started branch. Every status falls into one of the three
        // branches below, so the defaults are always overwritten.
        int textBuyColor = SkinUtility.getColor(ThemeAttr.notStartedColor);
        int iconId = DrawableIds.menu_stop;
        String buyStr = properties.getProperty("SUBSCRIPTION_PREFECTURE_NOT_STARTED");

        if(status.equals(SubscriptionData.STATUS_NOT_STARTED))//尚未開始
        {
            textBuyColor = SkinUtility.getColor(ThemeAttr.notStartedColor);
            iconId = DrawableIds.menu_stop;
            buyStr= properties.getProperty("SUBSCRIPTION_PREFECTURE_NOT_STARTED");
        }
        else if(status.equals(SubscriptionData.STATUS_BUYING))//認購中
        {
            textBuyColor = SkinUtility.getColor(ThemeAttr.buyingColor);
            iconId = DrawableIds.menu_go;
            buyStr = properties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY");
        }
        else//已截止
        {
            textBuyColor = SkinUtility.getColor(ThemeAttr.endedColor);
            iconId = DrawableIds.menu_stop;
            buyStr = properties.getProperty("SUBSCRIPTION_PREFECTURE_END");
        }
        buyLayout.setBackgroundColor(textBuyColor);
        DisplayUtil.fitColoredText(buyTextView, buyStr, (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSizeDp), SkinUtility.getColor(ThemeAttr.textColor));
        buyIcon.setImageResource(iconId);
        // Does nothing while ActionHub.dispatcher is null. Otherwise it records an analytics event
        // and opens the link the dispatcher returns for the current status.
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ActionHub.dispatcher != null)
                {
                    Analytics.getInstance().trackEvent(activity, "SubscriptionDetailClick");
                    BaseSubscriptionPrefecture.openSubscriptionMenu(activity, ActionHub.dispatcher.getSubscriptionLink(activity, status));
                }
            }
        });

        // A "--" premium leaves the label empty, but the raw premium string is still passed as the
        // pie's last argument.
        String premiumStr = "";
        if(!premium.equals("--"))
        {
            premiumStr = premium + "%";
        }
        // The pie colour follows the sign of priceDifference, not of premium, and uses the same
        // rule as rangeView.
        int premiumColor = SubscriptionCirclePieView.DOWN_COLOR;

        if(!priceDifference.equals("--"))
        {
            if(Float.parseFloat(priceDifference) > 0)
            {
                premiumColor = SubscriptionCirclePieView.UP_COLOR;
            }
        }
        premiumPieView.setPieData(premiumStr, 10, SkinUtility.getSkinColor(ThemeAttr.textColor), properties.getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM"), 8, SkinUtility.getSkinColor(ThemeAttr.textColor), SubscriptionCirclePieView.BASE_COLOR, premiumColor, SkinUtility.getSkinColor(ThemeAttr.backgroundColor), premium);

        // The calendar uses the same three-way split on status as the badge above.
        int textColor = SkinUtility.getColor(ThemeAttr.calendarEndedColor);
        int textState = SubscriptionCalendarView.STATE_START;
        if(status.equals(SubscriptionData.STATUS_NOT_STARTED))//尚未開始
        {
            textColor = SkinUtility.getColor(ThemeAttr.calendarNotStartedColor);
            textState = SubscriptionCalendarView.STATE_START;
        }
        else if(status.equals(SubscriptionData.STATUS_BUYING))//認購中
        {
            textColor = SkinUtility.getColor(ThemeAttr.calendarBuyingColor);
            textState = SubscriptionCalendarView.STATE_PURCHASE;
        }
        else//已截止
        {
            textColor = SkinUtility.getColor(ThemeAttr.calendarEndedColor);
            textState = SubscriptionCalendarView.STATE_END;
        }
        calendarView.setCalendarData(64, 72, date, 20, textColor, 12, textState);

        ListView listView = (ListView)rootView.findViewById(IdRes.listView);
        // A cache colour hint of 0 turns off the list's opaque scroll cache, so the themed
        // background stays visible while scrolling.
        listView.setCacheColorHint(0);
        adapter = new SubscriptionPrefectureAdapter();
        listView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment. Network
     * callbacks and row clicks hand their view updates to it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_ALERT_ON :
                    ((ImageView)msg.obj).setImageResource(DrawableIds.btn_menu_alert_setting_pressed_v2);
                    return true;
                case MSG_ALERT_OFF :
                    ((ImageView)msg.obj).setImageResource(DrawableIds.action_bar_alert_v2);
                    return true;
                // Titles come from columnNames. An alert is then switched on in both the live
                // flags and the snapshot for each row that matches this code and whose state is
                // not "0". Because both are set together, the back check only sees changes made by
                // the user. Flags are never switched off here, so unmatched keys stay false.
                case MSG_LOAD :
                    if(subscriptionData != null) {
                        for (int i = 0; i < subscriptionData.count; i++) {
                            subscriptionData.items.get(i).title = columnNames[i];
                        }
                    }
                    if(detailData != null && detailData.alertRows != null)
                    {
                        int tableSize = detailData.alertRows.size();
                        for(int i = 0; i < tableSize; i++)
                        {
                            int rowSize = detailData.alertRows.get(i).size();
                            for(int j = 0; j < rowSize; j++)
                            {
                                if(code.equals(detailData.alertRows.get(i).get(j).stockCode))
                                {
                                    if(!detailData.alertRows.get(i).get(j).state.equals("0"))
                                    {
                                        subscriptionData.alertStates.putBoolean(detailData.alertRows.get(i).get(j).alertKey, true);
                                        checkedState.putBoolean(detailData.alertRows.get(i).get(j).alertKey, true);
                                    }
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    return true;
            }
            return false;
        }
    });

    /**
     * Must inflate the subclass toolbar and set titleView, backButton and customTitleView, which
     * onCreateView reads right after this call.
     */
    protected abstract void inflateContentView(LayoutInflater inflater, ViewGroup container);
    protected View rootView, toolbarView, titleView;
    /**
     * X position of the last ACTION_DOWN and ACTION_UP, used by the tap check on the top layout.
     */
    private int touchDownX = 0, touchUpX = 0;

    private ImageView headImage, buyIcon;
    /**
     * Text size in dp for the info lines and the status badge.
     */
    private int textSizeDp = 14;

    private TextView headCodeView, headNameView, headBuyPriceView, canBuyCountView, rangeView, nowPriceView, sellTotalView, buyTextView;

    private LinearLayout buyLayout;

    private SubscriptionCalendarView calendarView;

    private SubscriptionCirclePieView premiumPieView;

    /**
     * Starts the load chain on channel "S". A negative packet number means the request was not
     * sent, so the matching error is shown and the dialog closes; otherwise subscriptionCallback
     * takes over.
     */
    private void loadSubscriptionData() {
        loadingIndicator.showProgressDialog();

        int packetNumber = PublishTelegram.getInstance().send( "S", RequestBuilder.getInstance().getSubscriptionDetail(code), subscriptionCallback);
        if (packetNumber < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, packetNumber));
            loadingIndicator.dismissProgressDialog();
        }
    }

    private PacketListener subscriptionCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse response) {
            // Success requires both resultCode and errorCode to be 0. The parsed detail replaces
            // subscriptionData, and the alert request follows while the progress dialog stays up.
            if (response.resultCode == 0 && response.errorCode == 0) {
                if(subscriptionData == null)
                    subscriptionData = new DetailData();
                subscriptionData = ParserTelegram.parseSubscriptionDetail(new String(response.content));
                loadDetail();
            } else {
                ToastUtil.show(activity, response.message);
                loadingIndicator.dismissProgressDialog();
            }
        }

        @Override
        public void onClosed() {
            ToastUtil.show(activity, config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            loadingIndicator.dismissProgressDialog();
        }
    };

    /**
     * Second step of the chain. It shows the dialog again and requests the stored alert settings
     * for this code, and detailCallback handles the reply.
     */
    private void loadDetail() {
        loadingIndicator.showProgressDialog();

        int packetNumber = PublishTelegram.getInstance().send( "S", RequestBuilder.getInstance().getSubscriptionAlert(code), detailCallback);
        if (packetNumber < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, packetNumber));
            loadingIndicator.dismissProgressDialog();
        }
    }

    private PacketListener detailCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse response) {
            // The dialog is dismissed before any branch, so every reply clears it.
            loadingIndicator.dismissProgressDialog();
            if (response.resultCode == 0 && response.errorCode == 0) {
                if(detailData == null)
                    detailData = new DetailResponse();
                detailData = ParserTelegram.parseSubscriptionAlert(new String(response.content));
                // Only reply codes "200" and "255" lead to MSG_LOAD. Any other code shows the
                // server message and leaves the screen.
                if(detailData.code.equals("200") || detailData.code.equals("255"))
                {
                    handler.sendEmptyMessage(MSG_LOAD);
                }
                else
                {
                    ToastUtil.show(activity, detailData.message);
                    getFragmentManager().popBackStack();
                }
            } else {
                ToastUtil.show(activity, response.message);
            }
        }

        // A closed connection at this step also leaves the screen, unlike a failed detail request.
        @Override
        public void onClosed() {
            ToastUtil.show(activity, config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            loadingIndicator.dismissProgressDialog();
            getFragmentManager().popBackStack();
        }
    };

    /**
     * Sends the code together with the whole subscriptionData, including its alert flags.
     * orderCallback leaves the screen after any reply.
     */
    private void saveAlertSettings()
    {
        loadingIndicator.showProgressDialog();

        int packetNumber = PublishTelegram.getInstance().send( "S", RequestBuilder.getInstance().setSubscriptionAlert(code, subscriptionData), orderCallback);
        if (packetNumber < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, packetNumber));
            loadingIndicator.dismissProgressDialog();
        }
    }

    private PacketListener orderCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse response) {
            loadingIndicator.dismissProgressDialog();
            if (response.resultCode == 0 && response.errorCode == 0) {
                // The reply is read as a comma-separated list, and the part after '=' in its
                // second entry is shown. For "a=1,msg=Done" the toast reads "Done"; a reply with
                // fewer parts would throw.
                String message = new String(response.content);
                ToastUtil.show(activity, message.split(",")[1].split("=")[1]);
            } else {
                ToastUtil.show(activity, response.message);
            }
            // Leaves the screen whether the save succeeded or failed.
            getFragmentManager().popBackStack();
        }

        // Stays on the screen. The flags still differ from the snapshot, so pressing back again
        // sends the save once more.
        @Override
        public void onClosed() {
            ToastUtil.show(activity, config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            loadingIndicator.dismissProgressDialog();
        }
    };

    /**
     * Always consumes the back key so pending alert changes can be saved first; every other key
     * goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(subscriptionData != null && detailData != null)
            {
                boolean isModified = false;
                for(int i = 0; i < subscriptionData.count; i++)
                {
                    if(subscriptionData.alertStates.getBoolean(DetailData.ALERT_KEYS[i]) != checkedState.getBoolean(DetailData.ALERT_KEYS[i])) isModified = true;
                }
                if(isModified)
                {
                    saveAlertSettings();
                }
                else
                {
                    getFragmentManager().popBackStack();
                }
            }
            else
            {
                getFragmentManager().popBackStack();
            }
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingIndicator.dismissProgressDialog();
        // Drops pending icon and MSG_LOAD messages so they do not reach the adapter or icons of a
        // destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the ten header strings are written here. A recreated fragment starts with null
        // subscriptionData, so onActivityCreated loads the detail again.
        super.onSaveInstanceState(outState);
        outState.putString("code", code);
        outState.putString("name", name);
        outState.putString("sellPrice", sellPrice);
        outState.putString("canBuyCount", canBuyCount);
        outState.putString("priceDifference", priceDifference);
        outState.putString("deal", deal);
        outState.putString("totalSellCount", totalSellCount);
        outState.putString("status", status);
        outState.putString("date", date);
        outState.putString("premium", premium);
    }

}
