/*
 * Shows a per-stock table of daily rows, each with a date and four signed figures, fetched from
 * the "SpNewWCorp" telegram. A logged-in user whose stock item passes the "100054" function check
 * gets requestTradeData, which sends through PublishTelegram.send to tradeDataCallback. A user who
 * is not logged in gets requestCorpData, which sends through sendByServer to tradeDataCallbackAlt.
 * Both callbacks store the parsed reply in responseJson and post message 0 to the handler. The
 * handler then either feeds CorpTradeAdapter and shows the table, or swaps in the no-data view.
 * refreshData and onResume apply the same login and function checks; without the check, the
 * not-supported view replaces the table.
 */
package app.brokerage;

import android.content.Context;
import app.util.ScreenUtil;
import app.util.DeviceUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.net.TelegramCallback;
import app.net.TelegramData;
import request.RequestBuilder;
import app.ui.AlertHelper;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import dialog.DialogUtil;
import app.util.DisplayUtil;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields it uses but does not declare (activity, args, properties, stkItem, pushReady,
 * loadingIndicator, noDataText, deletedStockIds, stockIdTable, selfChooseIds) come from
 * BaseStockFragment.
 */
public class InstitutionalTradeFragment extends BaseStockFragment {

    /**
     * Only gates the Log.d calls that dump telegram content and lifecycle steps.
     */
    private static boolean DEBUG = false;
    private static String TAG = "NativeSpNewWCorp";
    /**
     * Read from the fragment arguments in onCreateView and passed on as "fun_id" when the "see
     * more" footer is tapped.
     */
    private String funId;

    /**
     * Shared between the telegram callbacks that write it and the handler and onCreateView that
     * read it; null means there is no usable reply to show.
     */
    private JSONObject responseJson;

    private ListView listView;
    private String stockId;
    private TextView titleView;
    private View rootView, notSupportView;
    private CorpTradeAdapter adapter;
    private LinearLayout contentLayout, titleLayout;
    private final int colorDimText = 0xFFA3AEB2;
    private final int colorPrimaryText = 0xFFE1E1E1;
    private final int colorHeaderText = 0xFF777E81;

    private int selectedIndex = -1;
    private boolean needRefresh = true;
    private final int requestType = 0;
    /**
     * Attached only to the footer that onCreateView adds when stockIdTable is set.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Notifies the fragment two levels up through onActivityResult with request code 1002
            // before asking for the detail screen.
            getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
            Bundle bundle = new Bundle();
            bundle.putString("FunctionEvent", "NewStockDetail_NativeSpCorp");
            bundle.putString("FunctionType", "EventManager");
            Bundle bundle2 = new Bundle();
            bundle2.putString("stkID", stockId);
            bundle2.putParcelable("stkItem", pushReady);
            bundle2.putBoolean("isSeeMore", true);
            bundle2.putBoolean("NewStockDetail", false);
            bundle2.putBoolean("back", true);
            bundle2.putString("fun_id", funId);
            bundle.putBundle("Config", bundle2);
            // The outer bundle names the event, and the nested "Config" bundle carries the stock
            // id, the parcelled stock item, the fun_id and the see-more flags to the handler of
            // that event.
            loadingIndicator.doFunctionEvent(bundle);
        }
    };

    /**
     * Reply handler for requestTradeData; it reads the reply from telegramData.content as a
     * string.
     */
    private TelegramCallback tradeDataCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramData telegramData) {
            loadingIndicator.dismissProgressDialog();
            // A reply counts as a success only when the transport returnCode and errorCode are
            // both 0 and the body's own return code is "000".
            String rc = ParserTelegram.parseReturnCode(telegramData.content);
            if (telegramData.returnCode == 0 && telegramData.errorCode == 0 && rc.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                try {
                    // A body that is not valid JSON leaves responseJson null, so the handler shows
                    // the no-data view rather than stale rows.
                    responseJson = new JSONObject(telegramData.content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                handler.sendEmptyMessage(0);
            } else {
                // On failure the error text is shown and message 0 is still posted, so the handler
                // re-evaluates whatever responseJson currently holds.
                DialogUtil.showMessage(activity, telegramData.errorMessage);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onClosed() {
            // A closed connection is reported with the timeout text from properties and, like a
            // failure, still posts message 0.
            DialogUtil.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Reply handler for requestCorpData; unlike tradeDataCallback it decodes
     * telegramData.rawContent bytes into the string it parses.
     */
    private TelegramCallback tradeDataCallbackAlt = new TelegramCallback() {
        @Override
        public void onResponse(TelegramData telegramData) {
            loadingIndicator.dismissProgressDialog();
            // The return code and the JSON both come from the same decoded string, so the two
            // checks read the same body.
            String rc = ParserTelegram.parseReturnCode(ByteUtil.bytesToString(telegramData.rawContent));
            if (telegramData.returnCode == 0 && telegramData.errorCode == 0 && rc.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                try {
                    responseJson = new JSONObject(ByteUtil.bytesToString(telegramData.rawContent));
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                handler.sendEmptyMessage(0);
            } else {
                // Cleared on failure so the handler falls through to the no-data view.
                responseJson = null;
                DialogUtil.showMessage(activity, telegramData.errorMessage);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onClosed() {
            DialogUtil.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    // Message 0: a response (or failure) arrived, show the table or the no-data text
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    try {
                        // Only a reply with a "root" object whose "rc" is "000" shows the table;
                        // any other case reaches the lines after this block.
                        if (responseJson != null && responseJson.has("root")) {
                            String rc = responseJson.getJSONObject("root").getString("rc");
                            if (rc.equals("000")) {
                                contentLayout.setVisibility(View.VISIBLE);
                                deletedStockIds.setVisibility(View.GONE);
                                ScreenUtil.setColoredText(titleView, "法人買賣超(單位張)", titleView.getWidth(), ScreenUtil.dpToPx(activity, 12), 0xFFFFAF00);
                                adapter.setData(responseJson);
                                adapter.notifyDataSetChanged();
                                // Leaves the switch at once, so the no-data lines below are
                                // skipped and the handler returns true.
                                break;
                            }
                        }
                        // Reached for a null response, a missing "root" or a non-"000" rc.
                        contentLayout.setVisibility(View.GONE);
                        deletedStockIds.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing "rc" key lands here, and the content layout is left visible
                        // with whatever rows the adapter already holds.
                        contentLayout.setVisibility(View.VISIBLE);
                        deletedStockIds.setVisibility(View.GONE);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Issued when the user is not logged in; the request is built with buildSpRequest and sent to
     * server "S".
     */
    private void requestCorpData() {
        String basicLine = RequestBuilder.getInstance().buildSpRequest("SpNewWCorp", stockId);
        int respo = PublishTelegram.getInstance().sendByServer("S", basicLine, tradeDataCallbackAlt);
        // A negative result means the send failed at once, so no callback will come; the error is
        // shown and the progress dialog is closed here.
        if (respo < 0) {
            DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, respo));
            loadingIndicator.dismissProgressDialog();
        }
    }

    @Override
    public void setStockItem(STKItem stkItem) {
        super.setStockItem(stkItem);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        // A null code becomes "", so both request builders always receive a non-null stock id.
        if (stkItem.code != null) {
            stockId = stkItem.code;
        } else {
            stockId = "";
        }
        // The cached reply belongs to the previous stock, so it is dropped when the stock changes.
        this.responseJson = null;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        if (AppConfig.isLoggedIn()) {
            // Logged-in users need the "100054" function on this stock item; without it the
            // not-supported view replaces the table and no request is sent.
            if (AlertHelper.containsItemFunction(activity, stkItem, "100054")) {
                contentLayout.setVisibility(View.VISIBLE);
                notSupportView.setVisibility(View.GONE);
                requestTradeData();
            } else {
                contentLayout.setVisibility(View.GONE);
                notSupportView.setVisibility(View.VISIBLE);
            }
        } else {
            // Not logged in skips the function check and always takes the requestCorpData path.
            requestCorpData();
        }
        // Cleared after the request is issued; the handler shows rows only once a callback stores
        // a new reply here.
        this.responseJson = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the stock id from the arguments with "" as default; a recreation
        // reads the value that onSaveInstanceState stored under the same "stkID" key.
        if (savedInstanceState == null) {
            stockId = getArguments().getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // args and properties must be in place before the views below are built, because the
        // no-data, not-supported and footer texts are read from properties.
        funId = args.getString("fun_id");
        properties = DeviceUtil.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        rootView = inflater.inflate(LayoutIds.native_sp_new_w_corp, container, false);
        rootView.setBackgroundColor(0xFF114116);

        titleLayout = (LinearLayout) rootView.findViewById(IdRes.list_view_title);
        titleLayout.setBackgroundColor(0xFF090A0B);

        titleView = (TextView) rootView.findViewById(IdRes.title);

        // Each of the five header cells is set up the same way: 18 dp high, 12 dp text in
        // colorHeaderText, with a fixed label.
        TextView dateText = (TextView) titleLayout.findViewById(IdRes.date_title);
        dateText.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 12));
        dateText.setTextColor(colorHeaderText);
        dateText.setText("日期");

        TextView foreignText = (TextView) titleLayout.findViewById(IdRes.foreign_title);
        foreignText.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        foreignText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 12));
        foreignText.setTextColor(colorHeaderText);
        foreignText.setText("外資");

        TextView investText = (TextView) titleLayout.findViewById(IdRes.invest_title);
        investText.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        investText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 12));
        investText.setTextColor(colorHeaderText);
        investText.setText("自營商");

        TextView dealerText = (TextView) titleLayout.findViewById(IdRes.dealer_title);
        dealerText.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        dealerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 12));
        dealerText.setTextColor(colorHeaderText);
        dealerText.setText("投信");

        TextView totalText = (TextView) titleLayout.findViewById(IdRes.total_title);
        totalText.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
        totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 12));
        totalText.setTextColor(colorHeaderText);
        totalText.setText("合計");

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        adapter = new CorpTradeAdapter();
        // A reply kept from before the view was recreated is handed to the new adapter, so rows
        // show without waiting for a new request.
        if (responseJson != null) {
            adapter.setData(this.responseJson);
        }
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);

        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        notSupportView = rootView.findViewById(IdRes.view_not_support);
        notSupportView.setBackgroundColor(Color.BLACK);
        ((TextView) notSupportView.findViewById(IdRes.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 16));
        ((TextView) notSupportView.findViewById(IdRes.text)).setText(properties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        // The "see more" footer is added only when the inherited stockIdTable flag is set; tapping
        // it runs moreClickListener.
        if (stockIdTable) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footer = inflater2.inflate(LayoutIds.diagram_footer, null, false);
            footer.setOnClickListener(moreClickListener);
            footer.findViewById(IdRes.notification_patent_text).setVisibility(View.GONE);
            TextView hint = (TextView) footer.findViewById(IdRes.hint_message);
            hint.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            hint.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 30);
            hint.setGravity(Gravity.CENTER);
            hint.setTextColor(0xFF848F93);
            // The footer text comes from loadProperties, not from the properties field used above.
            hint.setText(loadProperties(activity).getProperty("SEE_MORE"));
            hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 12));
            listView.addFooterView(footer);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops messages still queued, so a pending message 0 is not handled against the views of
        // the destroyed layout.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats refreshData's login and function-check branches on each resume, but only when
        // selfChooseIds is set.
        if (this.selfChooseIds) {
            if (AppConfig.isLoggedIn()) {
                if (AlertHelper.containsItemFunction(activity, stkItem, "100054")) {
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    requestTradeData();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    notSupportView.setVisibility(View.VISIBLE);
                }
            } else {
                requestCorpData();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the key that onCreate reads back when the fragment is recreated.
        savedInstanceState.putString("stkID", stockId);
    }

    @Override
    protected void requestTradeData() {
        // Logged-in path: the request is built with buildQuery and sent with send, and the reply
        // goes to tradeDataCallback.
        String basicLine = RequestBuilder.getInstance().buildQuery("SpNewWCorp", stockId);
        int respo = PublishTelegram.getInstance().send(basicLine, tradeDataCallback);
        if (respo < 0) {
            DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, respo));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Renders the "item" array under "root" as rows of five cells; getItem returns null, so rows
     * are reached only through their position.
     */
    private class CorpTradeAdapter extends BaseAdapter {

        private JSONObject rawData;
        private JSONArray items;
        private final int textColor = 0xFFE1E1E1, rowBackgroundColor = 0xFF114116;
        private int textSize;
        private final int negativeColor = 0xFF283337;

        /**
         * Keeps the whole reply in rawData and pulls root.item into items; textSize is computed
         * here, before any row is drawn.
         */
        public void setData(JSONObject data) {
            this.rawData = data;
            // When data is null, items keeps its previous value; a reply without root.item sets
            // items to null, so getCount returns 0.
            if (data != null) {
                try {
                    items = data.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    items = null;
                }
            }
            textSize = (int) ScreenUtil.dpToPx(activity, 16);
        }

        @Override
        public int getCount() {
            try {
                if (items == null) {
                    return 0;
                } else {
                    return items.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the ViewHolder pattern: a new row is inflated and styled once, and a recycled row
         * only has its texts replaced.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with parent and attachToRoot false, so getLayoutParams is not null when
                // the row height is set below.
                convertView = activity.getLayoutInflater().inflate(LayoutIds.sp_new_w_corp_item, parent, false);
                holder.position = position;
                holder.dateText = (TextView) convertView.findViewById(IdRes.item_date);
                holder.dateText.setTextColor(textColor);
                holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.foreignText = (TextView) convertView.findViewById(IdRes.item_foreign);
                holder.foreignText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.dealerText = (TextView) convertView.findViewById(IdRes.item_dealer);
                holder.dealerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.investText = (TextView) convertView.findViewById(IdRes.item_invest);
                holder.investText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.totalText = (TextView) convertView.findViewById(IdRes.item_total);
                holder.totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                // Fixes each new row at 32 dp high with the shared row background color.
                convertView.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 32);
                convertView.setBackgroundColor(rowBackgroundColor);

                convertView.setTag(holder);
            } else {
                // A recycled row keeps the sizes and colors set when it was inflated; only
                // position and the cell texts change.
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
            }

            // Each cell is width-limited to a fifth of the screen minus 10 px, and the cast
            // applies before the division; for example, a 1080 px screen gives 1080 / 5 - 10 = 206
            // px.
            if (items != null) {
                try {
                    ScreenUtil.setColoredText(holder.dateText, items.getJSONObject(position).optString("a"),
                            (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize, textColor);

                    // Keys b, c, d and e follow the same rule: optString returns "" for a missing
                    // key, which shows "--" in the default text color; otherwise commas are
                    // stripped and getChangeColor compares the value with "0.00" to pick the
                    // color, so "1,234" is compared as "1234".
                    if (items.getJSONObject(position).optString("b").length() > 0) {
                        ScreenUtil.setColoredText(holder.foreignText, items.getJSONObject(position).optString("b"),
                                (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize,
                                ByteUtil.getChangeColor("0.00", items.getJSONObject(position).optString("b").replaceAll(",", "")));
                    } else {
                        ScreenUtil.setColoredText(holder.foreignText, "--",
                                (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize, textColor);
                    }

                    if (items.getJSONObject(position).optString("c").length() > 0) {
                        ScreenUtil.setColoredText(holder.dealerText, items.getJSONObject(position).optString("c"),
                                (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize,
                                ByteUtil.getChangeColor("0.00", items.getJSONObject(position).optString("c").replaceAll(",", "")));
                    } else {
                        ScreenUtil.setColoredText(holder.dealerText, "--",
                                (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize, textColor);
                    }

                    if (items.getJSONObject(position).optString("d").length() > 0) {
                        ScreenUtil.setColoredText(holder.investText, items.getJSONObject(position).optString("d"),
                                (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize,
                                ByteUtil.getChangeColor("0.00", items.getJSONObject(position).optString("d").replaceAll(",", "")));
                    } else {
                        ScreenUtil.setColoredText(holder.investText, "--",
                                (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize, textColor);
                    }

                    if (items.getJSONObject(position).optString("e").length() > 0) {
                        ScreenUtil.setColoredText(holder.totalText, items.getJSONObject(position).optString("e"),
                                (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize,
                                ByteUtil.getChangeColor("0.00", items.getJSONObject(position).optString("e").replaceAll(",", "")));
                    } else {
                        ScreenUtil.setColoredText(holder.totalText, "--",
                                (int) ScreenUtil.getScreenWidth(activity) / 5 - 10, textSize, textColor);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }
    }

    /**
     * Stored as the row view's tag; position is updated on each bind, while the five TextViews
     * stay fixed for the life of the row.
     */
    private class ViewHolder {

        int position;
        TextView dateText, foreignText, dealerText, investText, totalText;
    }
}
