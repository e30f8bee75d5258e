/*
 * Fetches one quote record for a stock and shows it as label and value rows under a date line. A
 * request goes out through one of two telegram paths, chosen by AppConfig.isEnabled, and each path
 * has its own callback; both callbacks store the parsed JSON in dataJson and post message 0 to a
 * Handler. The handler checks that root.rc is "000", shows field "a" of the first item as the date
 * and feeds the record to PriceAdapter, or else shows the no-data text. stkId comes from the
 * arguments, the saved state or setStockItem, and is saved again in onSaveInstanceState.
 */
package app.brokerage;

import app.ui.AlertHelper;
import app.util.ScreenUtil;
import app.util.DeviceUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import command.TelegramCommand;
import app.net.TelegramCallback;
import app.net.TelegramData;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import dialog.DialogUtil;
import app.util.DisplayUtil;

public class WarrantPriceFragment extends BaseStockFragment {
    private static String LOG_TAG = "NativeSpNewWPrice";
    /**
     * When DEBUG is true, setStockItem and the success branches of both callbacks write to the log
     * under LOG_TAG.
     */
    private static boolean DEBUG = false;

    /**
     * Sends the query for stkId through sendToServer on channel "S", so the reply arrives in
     * asyncCallback as raw bytes.
     */
    private void requestSpNewWPrice() {
        String sendMessage = TelegramCommand.getInstance().buildServerQuery("SpNewWPrice", stkId);
        int ret = PublishTelegram.getInstance().sendToServer("S", sendMessage, asyncCallback);
        // A negative return means the send failed; the error text for that code is shown and the
        // progress dialog is closed here, since no callback has run to close it.
        if (ret < 0) {
            DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, ret));
            loadingIndicator.dismissProgressDialog();
        }
    }

    private ListView listView;
    private View rootView;
    private LinearLayout contentLayout;
    private TextView dateView;
    private String stkId;
    private JSONObject dataJson;
    private PriceAdapter priceAdapter;

    private final int colorHeader = 0xFFA3AEB2;
    private final int colorLight = 0xFFE1E1E1;
    private final int colorDark = 0xFF777E81;
    private int lastPosition = -1;
    private boolean autoRefresh = true;
    private final int emptyMode = 0;

    @Override
    public void setStockItem(STKItem stockItem) {
        super.setStockItem(stockItem);
        if (DEBUG) Log.d(LOG_TAG, "setSTKItem");

        // A null code becomes an empty id, so queries never receive null.
        if (stockItem.code != null) stkId = stockItem.code;
        else stkId = "";

        // The old result is dropped so a view built later for the new stock does not show the
        // previous stock's record.
        dataJson = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the id comes from the arguments, defaulting to ""; on recreation it
        // comes from the key written in onSaveInstanceState, which can be null if that key is
        // absent.
        if (savedInstanceState == null) {
            stkId = getArguments().getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        properties = ConfigLoader.getProperties(activity);
        configValues = DeviceUtil.getConfigProperties(activity);

        rootView = inflater.inflate(LayoutIds.native_sp_new_w_price, container, false);
        rootView.setBackgroundColor(0xFF111416);

        dateView = (TextView) rootView.findViewById(IdRes.date);
        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        listView.setFocusable(false);
        priceAdapter = new PriceAdapter();
        // A response that arrived before the view existed is bound to the new adapter at once.
        if (dataJson != null) priceAdapter.setData(dataJson);
        listView.setAdapter(priceAdapter);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleSize(activity, 16));

        return rootView;
    }

    @Override
    public void updatePermissionView() {
        super.updatePermissionView();
        // The cached result is dropped before a request is sent. The response callback sets it again
        // before posting the redraw message.
        dataJson = null;
        // AppConfig.isEnabled picks the path: requestData answers in syncCallback,
        // requestSpNewWPrice in asyncCallback.
        if (AppConfig.isEnabled()) requestData();
        else requestSpNewWPrice();
    }

    @Override
    protected void requestData() {
        // Built with buildQuery and sent with send; the reply is read from telegramData.content in
        // syncCallback.
        String msg = TelegramCommand.getInstance().buildQuery("SpNewWPrice", stkId);
        int ret = PublishTelegram.getInstance().send(msg, syncCallback);
        if (ret < 0) {
            DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, ret));
            loadingIndicator.dismissProgressDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending redraw messages are removed so the handler cannot touch views that no longer
        // exist.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Turns the first element of root.item into rows, one per key, with the row position used
     * directly as the index into keys or titleLabels.
     */
    private class PriceAdapter extends BaseAdapter {
        private JSONObject responseJson;
        private JSONObject itemJson;
        private int textSize;
        private final int textColor = 0xFFE1E1E1;
        private final int bgColor = 0xFF111416;
        private final int lineColor = 0xFF283337;
        private int titleWidth;
        private int contentWidth;
        /**
         * Row order for the full layout; position 0 shows field "b", position 16 shows field "r".
         */
        String[] keys = {"b", "c", "d", "e", "f", "g", "h", "i",
                "j","k","l","m","n","o","p","q","r"};

        JSONObject labelJson;
        private String[] titleLabels;

        public PriceAdapter() {
            // The title column takes 40% of the screen and the value column 60%; a 1080 px screen
            // gives 432 and 648 px.
            titleWidth = (int) ScreenUtil.getScreenWidth(activity) * 4 / 10;
            contentWidth = (int) ScreenUtil.getScreenWidth(activity) * 6 / 10;

            // Labels for compact mode, in the same order as the compact keys n, o, p, q and r.
            titleLabels = new String[]{"週轉率(%)", "報酬率(%)", "本益比", "總市值(仟元)", "發行股數(張)"};
        }

        /**
         * Only the first record of root.item is used; a missing path throws, leaving itemJson null
         * and the row count 0.
         */
        public void setData(JSONObject json) {
            responseJson = json;
            try {
                if (responseJson != null)
                    itemJson = responseJson.getJSONObject("root").getJSONArray("item").getJSONObject(0);
                if (!compactMode) {
                    // labelJson maps each key to its row title and is built only in full mode.
                    labelJson = new JSONObject("{\"b\": \"收盤價(元)\",\"c\": \"漲跌價\",\"d\": \"漲跌幅(%)\",\"e\": \"開盤價(元)\",\"f\": \"最高價(元)\",\"g\": \"最低價(元)\",\"h\": \"成交量(張)\",\"i\": \"成交值(仟元)\",\"j\": \"成交筆數\",\"k\": \"最後委買價\",\"l\": \"最後委賣價\",\"m\": \"盤後交易量\",\"n\": \"週轉率(%)\",\"o\": \"報酬率(%)\",\"p\": \"本益比\",\"q\": \"總市值(仟元)\",\"r\": \"發行股數(張)\"}");
                } else {
                    // Compact mode shows only the last five fields
                    keys = new String[]{"n", "o", "p", "q", "r"};
                }
            } catch (JSONException e) {
                itemJson = null;
            }

            textSize = (int) ScreenUtil.scaleSize(activity, 16);
        }

        @Override
        public int getCount() {
            int count = 0;
            try {
                // In full mode every field except one is a row; a record holding "a" to "r" (18
                // names) gives 17 rows, one per entry in keys, with "a" shown as the date instead.
                if (itemJson != null) {
                    if (compactMode)
                        count = 5;
                    else
                        count = itemJson.length() - 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View container = null;
            ViewHolder holder = null;
            // Rows are reused: a new row has its views looked up once and stored in a ViewHolder
            // tag, and a recycled row takes them back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                container = activity.getLayoutInflater().inflate(LayoutIds.sp_new_w_price_item, viewGroup, false);

                holder.titleView = (TextView) container.findViewById(IdRes.item_title);
                holder.titleView.setTextColor(textColor);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.contentView = (TextView) container.findViewById(IdRes.item_content);
                holder.contentView.setTextColor(textColor);
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


                holder.position = position;

                holder.divider = container.findViewById(IdRes.bottom_line);

                // Each new row gets a fixed height of 32 scaled pixels.
                container.getLayoutParams().height = (int) ScreenUtil.scaleSize(activity, 32);
                container.setBackgroundColor(bgColor);
                container.setTag(holder);
            } else {
                container = convertView;
                holder = (ViewHolder) container.getTag();
                holder.position = position;
            }

            if (compactMode) {
                ScreenUtil.setFitText(holder.titleView, titleLabels[position], titleWidth, textSize);
                // An empty value shows as "-".
                ScreenUtil.setFitTextWithColor(holder.contentView, itemJson.optString(keys[position]).length() > 0 ? itemJson.optString(keys[position]) : "-", contentWidth, textSize, textColor);
                // The fifth row shows its bottom line.
                if(position==4) holder.divider.setVisibility(View.VISIBLE);
            } else {
                if (itemJson != null && itemJson.optString(keys[position]) != null) {
                    // The change field "c" is coloured by ByteUtil.getChangeColor, which compares
                    // its value with "0.00"; an empty value shows "-" in the plain text colour.
                    if (keys[position].equals("c")) {
                        holder.titleView.setText(labelJson.optString(keys[position]));
                        ScreenUtil.setFitText(holder.titleView, labelJson.optString(keys[position]), titleWidth, textSize);
                        if (itemJson.optString(keys[position]).length() > 0)
                            ScreenUtil.setFitTextWithColor(holder.contentView, itemJson.optString(keys[position]), contentWidth, textSize, ByteUtil.getChangeColor("0.00", itemJson.optString(keys[position])));
                        else
                            ScreenUtil.setFitTextWithColor(holder.contentView, "-", (int) ScreenUtil.getScreenWidth(activity) * 6 / 10, textSize, textColor);

                    } else {
                        holder.titleView.setText(labelJson.optString(keys[position]));
                        ScreenUtil.setFitText(holder.titleView, labelJson.optString(keys[position]), titleWidth, textSize);
                        ScreenUtil.setFitTextWithColor(holder.contentView, itemJson.optString(keys[position]).length() > 0 ? itemJson.optString(keys[position]) : "-", contentWidth, textSize, textColor);
                    }
                }
            }

            return container;
        }
    }

    /**
     * Caches one row's views and its current position.
     */
    private class ViewHolder {
        TextView titleView;
        TextView contentView;
        int position;
        View divider;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the id so onCreate can restore it after recreation.
        outState.putString("stkID", stkId);
    }

    /**
     * Handles replies to requestData, read from telegramData.content.
     */
    private TelegramCallback syncCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramData telegramData) {
            loadingIndicator.dismissProgressDialog();

            String rc = ParserTelegram.getReturnCode(telegramData.content);
            // Success needs code 0, subCode 0 and return code "000"; otherwise the server message
            // is shown and a redraw is posted, and the handler then shows the no-data text if
            // dataJson is null.
            if (telegramData.code != 0 || telegramData.subCode != 0 || !rc.equals("000")) {
                DialogUtil.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            } else {
                if (DEBUG) Log.d(LOG_TAG, "telegramData.content=" + telegramData.content);

                try {
                    // Unparsable content leaves dataJson null, which the handler shows as no data.
                    dataJson = new JSONObject(telegramData.content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dataJson = null;
                }

                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onClosed() {
            loadingIndicator.dismissProgressDialog();
            DialogUtil.showMessage(activity,
                    config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Handles replies to requestSpNewWPrice; the bytes in rawContent are turned into a string by
     * ByteUtil.readString before the return code is read and before parsing.
     */
    private TelegramCallback asyncCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramData telegramData) {
            loadingIndicator.dismissProgressDialog();

            String rc = ParserTelegram.getReturnCode(ByteUtil.readString(telegramData.rawContent));
            if (telegramData.code != 0 || telegramData.subCode != 0 || !rc.equals("000")) {
                // This path clears dataJson itself, so a failed reply always leads to the no-data
                // view.
                dataJson = null;
                DialogUtil.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            } else {
                if (DEBUG) Log.d(LOG_TAG, "telegramData.content=" + telegramData.content);

                try {
                    dataJson = new JSONObject(ByteUtil.readString(telegramData.rawContent));
                } catch (JSONException e) {
                    e.printStackTrace();
                    dataJson = null;
                }

                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onClosed() {
            loadingIndicator.dismissProgressDialog();
            DialogUtil.showMessage(activity,
                    config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Created with the looper of the thread that constructs the fragment, so the callbacks'
     * messages are handled there and not on the thread that delivered the reply.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    try {
                        // Shows the no-data text unless dataJson has a root whose rc is "000"; a
                        // root without rc throws and falls into the catch below.
                        if (dataJson == null || !dataJson.has("root") ||
                                !dataJson.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);

                            JSONArray item = dataJson.getJSONObject("root").getJSONArray("item");

                            // The date is field "a" of the first item, fitted to the date view's
                            // current width at 12 scaled pixels.
                            ScreenUtil.setFitTextWithColor(dateView,
                                    item.getJSONObject(0).getString("a"), dateView.getWidth(), ScreenUtil.scaleSize(activity, 12), 0xFFFFAF00);

                            // The adapter reads the record again on each redraw, then the list is
                            // refreshed.
                            priceAdapter.setData(dataJson);
                            priceAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        // On a JSON error the content stays visible, showing whatever the adapter
                        // already held.
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    break;
                default:
                    // Other message codes are left unhandled by returning false.
                    return false;
            }
            return true;
        }
    });
}
