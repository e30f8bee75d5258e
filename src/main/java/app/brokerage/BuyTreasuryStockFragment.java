/*
 * Fetches a stock's treasury-stock buyback records and shows them as an expandable list: each
 * record becomes a group header showing its date, and its items become key/value child rows. A
 * refresh sends the "SpNewTreasStk" query for stockId, either through the synchronous send path or
 * the server path depending on AppConfig.isSyncMode(). The matching PacketListener parses the
 * reply into treasuryData and posts message 0 to uiHandler, which toggles the content and no-data
 * views and feeds the adapter. treasuryData and hasOtherPrice are shared by setSTKItem, both
 * callbacks and the handler, and together decide whether message 0 means "still waiting" or "show
 * the result".
 */
package app.brokerage;

import app.ui.AlertHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject;

import app.brokerage.query.QueryBuilder;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import java.util.ArrayList;

/**
 * Fragment for one stock's buyback records; the list it shows is rebuilt only from uiHandler
 * message 0, never directly from a network callback.
 */
public class BuyTreasuryStockFragment extends BaseStockFragment
{

    /**
     * Log tag used only by the DEBUG-gated log calls.
     */
    private static String TAG = "NativeBuyTreasuryStock";

    /**
     * While false, every Log.d call in this class is skipped, including the dump of the raw reply
     * content.
     */
    private static boolean DEBUG = false;

    private View rootView;
    private ExpandableListView listView;

    /**
     * Last parsed reply; null means either no reply yet or a failed asynchronous reply, and
     * uiHandler tells the two apart through hasOtherPrice.
     */
    private ArrayList<NativeBuyTreasuryStockObject> treasuryData;
    private TreasuryAdapter adapter;
    private LinearLayout contentLayout;
    private int columnWidth = 0;
    /**
     * Comma-split property value; an absent property yields the default "", and "".split(",")
     * gives a one-element array holding "".
     */
    private String[] listItemKeys;
    private String[] popViewKeys;

    /**
     * Stock code sent in every query; set from the "idCode" argument, from saved state or from
     * setSTKItem.
     */
    private String stockId;
    private final int defaultCount = 0;

    /**
     * Switches to another stock: a null code becomes "" so the query text never holds null, and
     * clearing treasuryData while raising hasOtherPrice makes uiHandler ignore message 0 until a
     * reply for the new stock arrives.
     */
    @Override
    public void setSTKItem(STKItem stk)
    {
        super.setSTKItem(stk);
        if (DEBUG)
            Log.d(TAG, "setSTKItem");
        if (stk.code != null)
            stockId = stk.code;
        else
            stockId = "";

        hasOtherPrice = true;
        treasuryData = null;
    }

    /**
     * Sends one query and at once posts message 0; that message sees either an earlier result or
     * null, and with null while hasOtherPrice is still true it changes nothing, so the real update
     * comes from the callback's own message 0.
     */
    @Override
    public void refresh()
    {
        super.refresh();
        if (AppConfig.isSyncMode())
        {
            requestSync();
        }
        else
        {
            requestAsync();
        }

        // Hands an earlier result to the adapter before the new reply; adapter exists only after
        // onCreateView, so refresh must not run before the view is created.
        if (treasuryData != null)
            adapter.setTreasuryData(treasuryData);

        uiHandler.sendEmptyMessage(0);
    }

    /**
     * On first creation the arguments bundle must be present and supplies "idCode" (default "");
     * on re-creation the value written by onSaveInstanceState is read back, while the data itself
     * is not saved and has to be fetched again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
        {
            Bundle bundle = getArguments();
            stockId = bundle.getString("idCode", "");
        }
        else
        {
            stockId = savedInstanceState.getString("idCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        // The cast applies before the division, so the width is divided as an int: a 1080 px
        // screen gives 216.
        columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;

        listItemKeys = properties
                .getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");

        popViewKeys = properties
                .getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");

        // The returned layout must contain the expandable list, the content layout and the no-data
        // text looked up below.
        rootView = inflater.inflate(
                LayoutIds.native_buy_treasurystock_object, container,
                false);
        listView = (ExpandableListView) rootView.findViewById(IdRes.adjornal_listview);

        adapter = new TreasuryAdapter();

        // Default group indicator and the group, expand and child listeners are all cleared, so
        // groups stay as uiHandler expands them.
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(null);
        listView.setOnGroupExpandListener(null);
        listView.setOnChildClickListener(null);


        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);

        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        // Text size is given in pixels from a value scaled from 16.
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.scaleSize(activity, 16));

        return rootView;
    }

    /**
     * Drops pending uiHandler messages so none touches the views of the layout being destroyed.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Written under "idCode", the key onCreate reads when the fragment is re-created.
        outState.putString("idCode", stockId);
    }

    /**
     * A negative key from send means the request was not accepted: the matching error text is
     * shown and the progress dialog closed here, since the callback path that normally closes it
     * does not apply.
     */
    @Override
    protected void requestSync()
    {
        String content = QueryBuilder.getInstance()
                .buildSyncQuery("SpNewTreasStk",
                        stockId);
        int key = PublishTelegram.getInstance().send(content,
                syncCallback);

        if (key < 0)
        {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, key));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Handles the synchronous reply, whose text is in content. Success needs resultCode 0,
     * statusCode 0 and "000" found at an index above 0, so "ab000…" passes while a reply starting
     * with "000" does not.
     */
    private PacketListener syncCallback = new PacketListener()
    {
        @Override
        public void onResponse(TelegramResponse
                                       telegramData)
        {
            loadingIndicator.dismissProgressDialog();

            if (telegramData.resultCode
                    == 0
                    && telegramData.statusCode == 0
                    && telegramData
                    .content.indexOf("000") > 0)
            {
                // Raw reply is logged only when DEBUG is true.
                if (DEBUG)
                    Log.d(TAG,
                            "telegramData.content=" + telegramData
                                    .content);
                treasuryData = ParserTelegram
                        .parseBuyTreasuryStock(telegramData.content);
                uiHandler
                        .sendEmptyMessage(0);
            }
            else
            {
                // Failure keeps any earlier treasuryData, so after hasOtherPrice is cleared the
                // handler shows that old data if present and the no-data text otherwise.
                hasOtherPrice = false;
                ToastUtil.show(
                        activity,
                        telegramData.message);

                // Same as sendEmptyMessage(0); every outcome, success or failure, ends in message
                // 0 so the screen leaves its waiting state.
                Message message = uiHandler
                        .obtainMessage();
                message.what = 0;
                uiHandler
                        .sendMessage(message);
            }
        }


        // Called when the exchange ends without a reply: shows the timeout text from languageProps
        // and clears hasOtherPrice so message 0 no longer counts as waiting.
        @Override
        public void onClosed()
        {
            hasOtherPrice = false;
            ToastUtil
                    .show(
                            activity,
                            languageProps
                                    .getProperty(
                                            "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message message = uiHandler
                    .obtainMessage();
            message.what = 0;
            uiHandler
                    .sendMessage(message);
        }
    };

    /**
     * Same "SpNewTreasStk" query built for the server path and sent with sendToServer under "S"; a
     * negative key is handled as in requestSync.
     */
    private void requestAsync()
    {
        String content = QueryBuilder.getInstance()
                .buildAsyncQuery("SpNewTreasStk", stockId);
        int key = PublishTelegram.getInstance().sendToServer("S",
                content, asyncCallback);

        if (key < 0)
        {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, key));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Handles the server reply, whose body arrives as bytes in data. The status code is parsed
     * from the decoded string and, unlike the synchronous path, must equal "000" exactly.
     */
    private PacketListener asyncCallback = new PacketListener()
    {
        @Override
        public void onResponse(TelegramResponse
                                       telegramData)
        {
            loadingIndicator.dismissProgressDialog();

            String content = ParserTelegram
                    .parseStatusCode(ByteUtil.bytesToString(telegramData.data));

            if (telegramData.resultCode == 0
                    && telegramData.statusCode == 0
                    && content.equals("000"))
            {
                if (DEBUG)
                    Log.d(TAG,
                            "telegramData.content=" + telegramData
                                    .content);
                // Records are parsed from the same decoded byte string the status code came from,
                // not from content.
                treasuryData = ParserTelegram
                        .parseBuyTreasuryStock(
                                ByteUtil.bytesToString(
                                        telegramData.data));
                uiHandler
                        .sendEmptyMessage(0);
            }
            else
            {
                hasOtherPrice = false;
                // Unlike the synchronous path, failure here also drops the old data, so the
                // handler always falls through to the no-data text.
                treasuryData = null;
                ToastUtil.show(
                        activity,
                        telegramData.message);

                Message message = uiHandler
                        .obtainMessage();
                message.what = 0;
                uiHandler
                        .sendMessage(message);
            }
        }

        @Override
        public void onClosed()
        {
            hasOtherPrice = false;
            ToastUtil
                    .show(
                            activity,
                            languageProps
                                    .getProperty(
                                            "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message message = uiHandler
                    .obtainMessage();
            message.what = 0;
            uiHandler
                    .sendMessage(message);
        }
    };

    /**
     * Built with the Handler(Callback) constructor, so it runs on the looper of the thread that
     * creates the fragment. Message 0 has three outcomes: null data with hasOtherPrice true is
     * ignored, null data otherwise shows the no-data text, and a list shows the content and
     * expands it. Any other what value returns false.
     */
    private Handler uiHandler = new Handler(
            new Handler.Callback()
            {
                @Override
                public boolean handleMessage(
                        Message msg)
                {
                    switch (msg.what)
                    {
                        case 0:
                            if (treasuryData == null
                                    && hasOtherPrice)
                                return true;

                            if (treasuryData == null)
                            {
                                contentLayout.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            }
                            else
                            {

                                contentLayout.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);

                                adapter.setTreasuryData(treasuryData);
                                // Walks indexes from last to first and expands each, so with three
                                // records groups 2, 1 and 0 open and no group is left collapsed.
                                for (int i = 0; i < treasuryData.size(); i++)
                                {
                                    listView.expandGroup(treasuryData.size() - i - 1);
                                }
                                // Needed because setTreasuryData only swaps the reference and
                                // never notifies the list.
                                adapter.notifyDataSetChanged();
                            }
                            return true;
                    }
                    return false;
                }
            });

    /**
     * Adapter with one group per record and one child per entry of that record's item list; it
     * holds its own reference to the list, set only through setTreasuryData.
     */
    private class TreasuryAdapter extends
            BaseExpandableListAdapter
    {

        private ArrayList<NativeBuyTreasuryStockObject> treasuryData;
        private int textSize;
        private int titleWidth;
        private int valueWidth;

        /**
         * ARGB colour constants: dateColor for group headers, textColor for child rows.
         */
        private final int dateColor = 0xff0c8bcf;
        private final int textColor = 0xffe1e1e1;

        /**
         * Besides storing the list, computes sizes from the screen: text size scaled from 14, and
         * title and value widths of one third and two thirds (360 and 720 on a 1080 px screen).
         * textSize stays 0 until the first call.
         */
        public void setTreasuryData(
                ArrayList<NativeBuyTreasuryStockObject> treasuryData)
        {
            this.treasuryData = treasuryData;
            this.textSize = (int) DisplayUtil
                    .scaleSize(activity, 14);
            this.titleWidth = (int) DisplayUtil
                    .getScreenWidth(activity) * 1 / 3;
            this.valueWidth = (int) DisplayUtil
                    .getScreenWidth(activity) * 2 / 3;
        }

        /**
         * A record with a null item list has no children, so "" is returned in its place.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (treasuryData.get(groupPosition).item == null)
                return "";
            return treasuryData.get(groupPosition).item.get(childPosition);
        }

        /**
         * Every id is 0, which is why hasStableIds returns false.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Child rows reuse the journal item layout: title one third and value two thirds of the
         * screen, arrow hidden, row height twice textSize, so a 42 px text size gives 84 px rows.
         * The holder is kept in the view tag for recycled rows.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild         , View convertView, ViewGroup parent)
        {
            TreasuryChildHolder holder;

            if (convertView == null)
            {
                convertView = activity
                        .getLayoutInflater()
                        .inflate(LayoutIds.native_stock_adjornal_item,
                                parent, false);
                holder = new TreasuryChildHolder();
                holder.titleView = (TextView) convertView.findViewById(IdRes.text_jornal_title);
                holder.titleView.getLayoutParams().width = (int)DisplayUtil.getScreenWidth(activity) / 3;
                holder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.valueView = (TextView) convertView.findViewById(IdRes.text_jornal_value);
                holder.valueView.getLayoutParams().width = (int)DisplayUtil.getScreenWidth(activity) * 2 / 3;
                holder.valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                ImageView imageView = (ImageView) convertView.findViewById(IdRes.item_arrow);
                imageView.setVisibility(View.GONE);

                convertView.getLayoutParams().height = textSize * 2;

                convertView.setTag(holder);
            }
            else {
                holder = (TreasuryChildHolder) convertView.getTag();
            }
            // Reads the item list directly; this is only reached for records with children, since
            // getChildrenCount returns 0 when that list is null.
            holder.titleView.setText(treasuryData.get(groupPosition).item.get(childPosition).key);
            holder.valueView.setText(treasuryData.get(groupPosition).item.get(childPosition).content);
            holder.titleView.setTextColor(textColor);
            holder.valueView.setTextColor(textColor);
            // a key wider than its third of the screen ("預定買回股數(張)") is fitted to the row's one line
            DisplayUtil.fitText(holder.titleView, holder.titleView.getText().toString(), holder.titleView.getLayoutParams().width, textSize);
            // Value size is set on every bind because recycled rows may have been built before
            // textSize was known.
            holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            holder.valueView.invalidate();
            holder.titleView.invalidate();

            return convertView;
        }

        /**
         * Null item list counts as zero children, which also keeps getChildView from being called
         * for that record.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (treasuryData.get(groupPosition).item == null)
                return 0;
            return treasuryData.get(groupPosition).item.size();
        }

        /**
         * The group object is the record's date string, which getGroupView casts to String and
         * shows after a fixed label.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return treasuryData.get(groupPosition).date;
        }

        /**
         * A null list gives zero groups, so the list is empty until setTreasuryData is called.
         */
        @Override
        public int getGroupCount() {
            if (treasuryData == null)
                return 0;
            return treasuryData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Group headers use the same item layout stretched to the full screen width, with value
         * and arrow hidden and a black background; the view id is set to the group position on
         * every bind.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            final TreasuryGroupHolder holder;

            if (convertView == null)
            {
                convertView = activity
                        .getLayoutInflater()
                        .inflate(LayoutIds.native_stock_adjornal_item,
                                parent, false);
                holder = new TreasuryGroupHolder();
                holder.titleView = (TextView) convertView.findViewById(IdRes.text_jornal_title);
                holder.titleView.getLayoutParams().width = (int)DisplayUtil.getScreenWidth(activity);
                holder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                TextView tvv = (TextView) convertView.findViewById(IdRes.text_jornal_value);
                tvv.setVisibility(View.GONE);
                ImageView imageView = (ImageView) convertView.findViewById(IdRes.item_arrow);
                imageView.setVisibility(View.GONE);

                convertView.setBackgroundColor(0xFF000000);

                convertView.setTag(holder);
            }
            else {
                holder = (TreasuryGroupHolder) convertView.getTag();
            }

            convertView.setId(groupPosition);

            // Shows a fixed label followed by the record's date.
            holder.titleView.setText("決議日期  " + (String) getGroup(groupPosition));
            // Header height is twice textSize, matching the child rows.
            holder.titleView.getLayoutParams().height = textSize*2;
            holder.titleView
                    .setTextColor(dateColor);
            holder.titleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    textSize);

            holder.titleView.invalidate();

            // Consumes group clicks so the groups stay expanded
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                }
            });

            return convertView;
        }

        /**
         * False because all group and child ids are the same 0.
         */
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
     * Cached header view for a recycled group row.
     */
    private class TreasuryGroupHolder
    {
        TextView titleView;
    }

    /**
     * Cached title and value views for a recycled child row.
     */
    private class TreasuryChildHolder
    {
        TextView titleView;
        TextView valueView;
    }
}
