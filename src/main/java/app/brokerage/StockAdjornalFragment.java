/*
 * Fetches a stock's ADJornal entries and shows them as a flat list of event/date rows; tapping a
 * row that has a real date opens StockPopup's journal popup for that entry. A refresh sends
 * "SpNewMJornalStk" with flag "1" for stockId, either through the synchronous send path or the
 * server path depending on AppConfig.isSyncMode(). The matching PacketListener parses the reply
 * into jornals and posts message 0, after which uiHandler shows either the list and hint or the
 * no-data text. jornals and hasOtherPrice are shared by setSTKItem, the request methods, both
 * callbacks and the handler.
 */
package app.brokerage;

import app.ui.AlertHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.function.DimenIds2;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.ADJornal;

import app.brokerage.query.QueryBuilder;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.ui.StockPopup;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import java.util.ArrayList;

/**
 * Fragment for one stock's journal entries; the list changes only when uiHandler handles message 0
 * or when onCreateView seeds the adapter with restored data.
 */
public class StockAdjornalFragment extends BaseStockFragment
{
    /**
     * Log tag used only by the DEBUG-gated log calls.
     */
    private static String TAG="NativeStockADJornal";

    /**
     * While false, the raw reply content is never logged.
     */
    private static boolean DEBUG = false;

    private View rootView;
    private TextView hintView;
    private ListView listView;

    /**
     * Last parsed or restored entries; null means no usable data, and together with hasOtherPrice
     * decides whether the handler waits or shows the no-data text.
     */
    private ArrayList<ADJornal> jornals;
    private JornalAdapter adapter;
    private int columnWidth = 0;
    private String[] listItemKeys;
    private String[] popViewKeys;

    private String stockId;
    /**
     * Row count reported by the adapter when there are no entries, so an empty or null list shows
     * zero rows.
     */
    private final int defaultCount = 0;

    /**
     * Switches to another stock: a null code becomes "", and clearing jornals while raising
     * hasOtherPrice makes uiHandler ignore message 0 until the new reply arrives.
     */
    @Override
    public void setSTKItem(STKItem stk)
    {
        super.setSTKItem(stk);
        if(DEBUG) Log.d(TAG, "setSTKItem");
        if(stk.code != null)
            stockId = stk.code;
        else
            stockId = "";

        hasOtherPrice = true;
        jornals = null;
    }

    /**
     * Sends one query, then posts message 0 at once; if the send was refused, hasOtherPrice is
     * already false, so that message shows the no-data text instead of waiting.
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

        // Requires adapter, so refresh may only run after onCreateView.
        if (jornals != null)
            adapter.setJornals(jornals);

        uiHandler.sendEmptyMessage(0);
    }

    /**
     * Reads the stock code from the "idCode" argument on first creation or from saved state
     * afterwards, and on re-creation also takes jornals from the "ADJornal" entry of the saved
     * bundle.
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

            Parcelable parcelable = savedInstanceState
                    .getParcelable("ADJornal");
            // When the bundle has no "ADJornal" entry, getParcelable returns null, so jornals
            // stays null and the entries come from the next refresh.
            jornals = (ArrayList<ADJornal>) parcelable;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        // Cast happens before the int division by five.
        columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;

        listItemKeys = properties
                .getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");

        popViewKeys = properties
                .getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");

        rootView = inflater.inflate(LayoutIds.native_stock_adjornal_layout,
                container, false);
        listView = (ListView) rootView.findViewById(IdRes.adjornal_listview);

        adapter = new JornalAdapter();
        // Restored entries reach the adapter before it is attached, so rows can appear without
        // waiting for a reply.
        if (jornals != null)
            adapter.setJornals(jornals);

        listView.setAdapter(adapter);
        listView.setDivider(null);

        // Hint text from STOCK_ADJORNAL_HINT, white, size scaled from 10 px, and hidden until
        // uiHandler has data to show.
        hintView = (TextView) rootView.findViewById(IdRes.hint_message);
        hintView.setText(properties.getProperty("STOCK_ADJORNAL_HINT"));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.scaleSize(activity, 10));
        hintView.setTextColor(0xffffffff);
        hintView.setVisibility(View.GONE);

        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.scaleSize(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops pending uiHandler messages so none reaches the views of the destroyed layout.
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
        // Written under "idCode", the key onCreate reads on re-creation.
        outState.putString("idCode", stockId);
    }

    /**
     * Builds the query with flag "1" and sends it. On a negative key it also clears hasOtherPrice,
     * so the message 0 posted right after by refresh shows the no-data text instead of being
     * ignored.
     */
    @Override
    protected void requestSync()
    {
        String content = QueryBuilder.getInstance()
                .buildSyncQueryWithFlag("SpNewMJornalStk",
                        stockId, "1");
        int key = PublishTelegram.getInstance().send(content,
                syncCallback);

        if (key < 0)
        {
            hasOtherPrice = false;
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, key));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Handles the synchronous reply in content. Success needs resultCode 0, statusCode 0 and "000"
     * found at an index above 0; a reply starting with "000" is treated as failure.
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
                if (DEBUG)
                    Log.d(TAG,
                            "telegramData.content=" + telegramData
                                    .content);
                jornals = ParserTelegram
                        .parseADJornal(telegramData.content);
                uiHandler
                        .sendEmptyMessage(0);
            }
            else
            {
                // Failure keeps earlier entries, so once hasOtherPrice is cleared the handler
                // shows them again if present, else the no-data text.
                hasOtherPrice = false;
                ToastUtil.show(
                        activity,
                        telegramData.message);

                // Equivalent to sendEmptyMessage(0); each outcome ends in message 0 so the screen
                // leaves its waiting state.
                Message message = uiHandler
                        .obtainMessage();
                message.what = 0;
                uiHandler
                        .sendMessage(message);
            }
        }


        // Called when the exchange ends without a reply: shows the timeout text and clears
        // hasOtherPrice so message 0 no longer counts as waiting.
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
     * Server-path version of requestSync, sent with sendToServer under "S"; a refused send is
     * handled the same way.
     */
    private void requestAsync()
    {
        String content = QueryBuilder.getInstance()
                .buildAsyncQueryWithFlag("SpNewMJornalStk", stockId,
                        "1");
        int key = PublishTelegram.getInstance().sendToServer("S",
                content, asyncCallback);

        if (key < 0)
        {
            hasOtherPrice = false;
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, key));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Handles the server reply as bytes in data; the status code is parsed from the decoded string
     * and must equal "000" exactly.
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
                // Entries are parsed from the same decoded string as the status code.
                jornals = ParserTelegram
                        .parseADJornal(
                                ByteUtil.bytesToString(
                                        telegramData.data));
                uiHandler
                        .sendEmptyMessage(0);
            }
            else
            {
                hasOtherPrice = false;
                // Failure here also drops old entries, so the handler always ends on the no-data
                // text.
                jornals = null;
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
     * Runs on the looper of the thread that creates the fragment. Message 0 does nothing while
     * jornals is null and hasOtherPrice is true; otherwise null hides list and hint and shows the
     * no-data text, and a list shows list and hint and rebinds the adapter.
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
                            if (jornals == null
                                    && hasOtherPrice)
                                return true;

                            if (jornals == null)
                            {
                                listView.setVisibility(
                                        View.GONE);
                                hintView.setVisibility(
                                        View.GONE);
                                noDataText.setVisibility(
                                        View.VISIBLE);
                            }
                            else
                            {

                                listView.setVisibility(
                                        View.VISIBLE);
                                hintView.setVisibility(
                                        View.VISIBLE);
                                noDataText.setVisibility(
                                        View.GONE);

                                // setJornals only swaps the reference and recomputes sizes, so the
                                // change notice below is what makes the list redraw.
                                adapter.setJornals(jornals);
                                adapter.notifyDataSetChanged();
                            }
                            return true;
                    }
                    return false;
                }
            });

    /**
     * Plain list adapter over its own reference to the entries; getItem returns null, so the click
     * handler reads entries by the position stored in the holder.
     */
    private class JornalAdapter extends
            BaseAdapter
    {

        private ArrayList<ADJornal> jornals;
        private int textSize;
        private int titleWidth;
        private int valueWidth;
        private int arrowWidth;

        /**
         * Stores the list and computes sizes from the screen width: title 3/10, value 6/10 and
         * arrow 0.4/10. On a 1080 px screen that is 324, 648 and 43 (43.2 truncated).
         */
        public void setJornals(
                ArrayList<ADJornal> jornals)
        {
            this.jornals = jornals;
            this.textSize = (int) DisplayUtil
                    .scaleSize(activity, 14);
            this.titleWidth = (int) DisplayUtil
                    .getScreenWidth(activity) * 3 / 10;
            this.valueWidth = (int) DisplayUtil
                    .getScreenWidth(activity) * 6 / 10;
            this.arrowWidth = (int) (DisplayUtil
                    .getScreenWidth(activity) * 0.4 / 10);
        }

        /**
         * Null and empty lists both report defaultCount, so no row is requested for an index that
         * does not exist.
         */
        @Override
        public int getCount()
        {
            if (this.jornals == null
                    || this.jornals.size() == 0)
                return defaultCount;

            return this.jornals.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Builds or recycles an event/date row and sets its click handler. Row height is set only
         * when a row is inflated, so recycled rows keep the height of their first binding.
         */
        @Override
        public View getView(int position,
                            View convertView, ViewGroup parent)
        {
            JornalViewHolder holder;

            if (convertView == null)
            {
                holder = new JornalViewHolder();
                convertView = activity
                        .getLayoutInflater()
                        .inflate(LayoutIds.native_stock_adjornal_item,
                                parent, false);

                AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView
                        .getLayoutParams();

                // With more than five entries, rows share the root view height: 7 entries in an
                // 800 px root give 800 / 8 = 100 px rows. Fewer entries use the scaled
                // list_data_height2 resource value.
                if (this.getCount() > 5)
                {
                    param.height = rootView.getHeight()
                            / (this.getCount() + 1);
                }
                else
                {
                    param.height = (int) DisplayUtil.scaleSize(activity, activity
                            .getResources().
                                    getInteger(DimenIds2.list_data_height2));
                }

                holder.titleView = (TextView) convertView
                        .findViewById(
                                IdRes.text_jornal_title);
                holder.titleView
                        .getLayoutParams().width = titleWidth;
                holder.valueView = (TextView) convertView
                        .findViewById(
                                IdRes.text_jornal_value);
                holder.valueView.setGravity(Gravity.LEFT);
                holder.valueView.getLayoutParams()
                        .width = valueWidth;
                // Value text may wrap onto several lines within its fixed width.
                holder.valueView
                        .setSingleLine(false);
                ImageView imageView = (ImageView) convertView
                        .findViewById(
                                IdRes.item_arrow);
                imageView.getLayoutParams().width = arrowWidth;

                convertView.setTag(holder);
            }
            else
            {
                holder = (JornalViewHolder) convertView
                        .getTag();
            }

            // A null entry returns the row as inflated or recycled, without new text or click
            // handler.
            if (jornals.get(position) == null)
                return convertView;

            // initialize valueView
            if (jornals.get(position).date != null)
            {
                // An empty date is shown as the placeholder 暫無, which the click handler later
                // treats as no date.
                holder.valueView.setText(
                        jornals.get(position).date
                                .equals("") ? "暫無"
                                : jornals.get(
                                position).date);
                holder.valueView.setTextColor(0xffffffff);
                holder.valueView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        textSize);

                ImageView imageView = (ImageView) convertView
                        .findViewById(
                                IdRes.item_arrow);
                // Arrow is shown first and then hidden for placeholder or empty dates, so a
                // recycled row never keeps an arrow from an earlier entry.
                imageView.setVisibility(View.VISIBLE);

                if ("暫無".equals(jornals.get(
                        position).date)
                        || ""
                        .equals(jornals.get(
                                position).date))
                {
                    imageView
                            .setVisibility(
                                    View.GONE);
                }
                holder.valueView.invalidate();
            }

            // initialize titleView
            if (jornals.get(position).event != null)
            {
                holder.titleView.setText(jornals.get(
                        position).event);
                holder.titleView
                        .setTextColor(0xffffffff);
                holder.titleView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        textSize);
            }

            // Position is written on every bind because recycled views move between positions and
            // the click handler reads it from the tag.
            holder.position = position;
            convertView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {

                    // Reads the holder from the clicked view rather than capturing it, so the
                    // current text and position of a recycled row are used.
                    JornalViewHolder holder = (JornalViewHolder) view
                            .getTag();
                    String date = holder.valueView
                            .getText().toString();

                    // Rows showing the placeholder or no date open nothing.
                    if ("暫無".equals(date)
                            || "".equals(date))
                    {
                        return;
                    }

                    int pos = holder.position;

                    // jornals here is the adapter's own list, the nearest enclosing field, indexed
                    // by the stored position.
                    StockPopup
                            .showJornalPopup(activity,
                                    loadingIndicator, extras,
                                    jornals.get(pos));
                }
            });

            return convertView;
        }

    }

    /**
     * Cached views of a list row plus the position last bound to it, which the click handler uses
     * to pick the entry.
     */
    private class JornalViewHolder
    {
        TextView titleView;
        TextView valueView;
        int position;
    }
}
