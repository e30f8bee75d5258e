/*
 * Shows the broker net-buy and net-sell table for one stock, with two tabs, a date label and a
 * "see more" footer. refresh picks one of two request paths by login state, and each path's
 * callback parses the reply into the shared responseJson field and posts message 0 to handler.
 * handler then either shows the no-data text or fills the date label and hands responseJson plus
 * the current tabType to DealerAdapter. The adapter keeps only items whose "t" field equals the
 * tab type. Switching tabs re-renders the cached responseJson through the same handler message
 * without sending a new request.
 */
package brokerage;

import app.ui.AlertHelper;
import app.util.ScreenUtil;
import app.util.DeviceUtil;
import app.brokerage.BaseStockFragment;
import android.content.Context;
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

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoButton;

import app.net.TelegramCallback;
import app.net.TelegramData;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import dialog.DialogUtil;
import app.util.DisplayUtil;
import request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealerFragment extends BaseStockFragment {
    /**
     * Text colours for the tab buttons: selectedTextColor marks the active tab, and
     * unselectedTextColor also styles the column header labels.
     */
    private final int selectedTextColor = -1973791;
    private final int unselectedTextColor = -6050126;
    private static final String TAG = "e0";
    private final int defaultTabIndex = 0;
    private DealerAdapter adapter;
    private LinearLayout tabLayout;
    private DratetoButton buyButton;
    private DratetoButton sellButton;
    /**
     * Active tab: "1" is the buy tab and "2" is the sell tab. It is read by onCreateView to
     * restore the button look and by handler to filter the adapter.
     */
    private String tabType = "1";
    private ListView listView;
    private LinearLayout titleLayout;
    private int columnWidth = 0;
    private TextView dateText;
    private String stkId;
    /**
     * Last parsed server reply, shared between the two callbacks and handler. A null value makes
     * handler show the no-data text.
     */
    private JSONObject responseJson;
    private String funId;
    private View rootView;
    private int textPadding;

    private static boolean DEBUG = false;

    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        if (item.code != null) {
            stkId = item.code;
        } else {
            stkId = "";
        }
        responseJson = null;
    }

    /**
     * Only changes the look of the two buttons. Callers must set tabType and post the render
     * message themselves.
     */
    protected void selectBuyTab() {
        buyButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v3_pressed);
        sellButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        buyButton.setTextColor(selectedTextColor);
        sellButton.setTextColor(unselectedTextColor);
    }

    protected void selectSellTab() {
        buyButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        sellButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v3_pressed);
        buyButton.setTextColor(unselectedTextColor);
        sellButton.setTextColor(selectedTextColor);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (AppConfig.isLoggedIn()) {
            requestNetData();
        } else {
            requestSimpleData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            stkId = getArguments().getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        funId = arguments.getString("fun_id");
        properties = DeviceUtil.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        // Header column width is a fifth of the screen, so a 1080 px screen gives 216 px. The
        // adapter's own columnWidth uses a quarter instead.
        columnWidth = (int) ScreenUtil.getScreenWidth(activity)/5;
        textPadding = (int) ScreenUtil.dpToPx(getContext(), 12);
        rootView = inflater.inflate(LayoutIds.native_sp_new_w_dealer_classical, container, false);
        rootView.setBackgroundColor(-15657962);

        // The cast applies to the difference before the integer division. With a 1080 px screen
        // and 16 dp equal to 48 px, this gives (1080 - 48) / 3 = 344 px for the date label and
        // each button.
        int buttonWidth = (int) (ScreenUtil.getScreenWidth(activity) - ScreenUtil.dpToPx(activity, 16))/3;
        tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 30);
        dateText = (TextView) rootView.findViewById(IdRes.net_date_tv);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 13));
        dateText.getLayoutParams().width = buttonWidth;
        buyButton = (DratetoButton) rootView.findViewById(IdRes.buy_btn);
        buyButton.setText("買超劵商");
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 13));
        buyButton.getLayoutParams().width = buttonWidth;
        // Marks the buy tab, sets tabType to "1" and posts message 0. handler reads tabType when
        // the message runs, so the list is refiltered from the cached responseJson.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBuyTab();
                Message msg = handler.obtainMessage();
                msg.what = 0;
                tabType = "1";
                handler.sendMessage(msg);
            }
        });
        sellButton = (DratetoButton) rootView.findViewById(IdRes.sell_btn);
        sellButton.setText("賣超劵商");
        sellButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 13));
        sellButton.getLayoutParams().width = buttonWidth;
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSellTab();
                Message msg = handler.obtainMessage();
                msg.what = 0;
                tabType = "2";
                handler.sendMessage(msg);
            }
        });

        // The four header labels share the row column width and the unselected colour.
        TextView niumBuyHolder = (TextView) rootView.findViewById(IdRes.net_buy_holder);
        ScreenUtil.styleLabel(niumBuyHolder, "券商", columnWidth, textPadding, unselectedTextColor);

        TextView niumBuy = (TextView) rootView.findViewById(IdRes.net_buy_buy);
        ScreenUtil.styleLabel(niumBuy, "買進", columnWidth, textPadding, unselectedTextColor);

        TextView niumSell = (TextView) rootView.findViewById(IdRes.net_buy_sell);
        ScreenUtil.styleLabel(niumSell, "賣出", columnWidth, textPadding, unselectedTextColor);

        TextView niumNet = (TextView) rootView.findViewById(IdRes.net_buy_net);
        ScreenUtil.styleLabel(niumNet, "買賣超", columnWidth, textPadding, unselectedTextColor);

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        adapter = new DealerAdapter();
        // The footer is added before setAdapter and stays below the rows. Its whole view opens the
        // "see more" screen through footerClickListener.
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = mInflater.inflate(LayoutIds.diagram_footer, null, false);
        footerView.setOnClickListener(footerClickListener);
        footerView.findViewById(IdRes.notification_patent_text).setVisibility(View.GONE);
        TextView hintMessage = (TextView) footerView.findViewById(IdRes.hint_message);
        hintMessage.getLayoutParams().width = -1;
        hintMessage.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 30);
        hintMessage.setGravity(Gravity.CENTER);
        hintMessage.setTextColor(0xff848f93);
        hintMessage.setText(getProperties(activity).getProperty("SEE_MORE"));
        hintMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ScreenUtil.dpToPx(activity, 12));
        listView.addFooterView(footerView);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setAdapter(adapter);


        titleLayout = (LinearLayout) rootView.findViewById(IdRes.net_title_layout);

        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 16));

        // Reapplies the button look from tabType, so a rebuilt view matches the tab that was
        // active before.
        if (tabType.equals("1")) {
            selectBuyTab();
        } else {
            selectSellTab();
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", stkId);
    }

    private void requestSimpleData() {
        // Path for users who are not logged in. A negative send result is shown as an error dialog
        // and no callback is expected.
        String sb = RequestBuilder.getInstance().buildSimpleRequest("SpNewWDealer", stkId);
        int result = PublishTelegram.getInstance().sendToServer("S", sb, dealerCallback);
        if (result < 0) {
            DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, result));
        }
    }

    @Override
    protected void requestNetData() {
        // Logged-in path. On a negative send result the error is shown and the progress dialog is
        // closed, since detailCallback will not run to finish the load.
        String sb = RequestBuilder.getInstance().buildNetRequest("SpNewWDealer", stkId);
        int result = PublishTelegram.getInstance().send(sb, detailCallback);
        if (result < 0) {
            DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, result));
            loadingIndicator.dismissProgressDialog();
        }
    }

    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // First notifies the grandparent fragment. It then asks loadingIndicator to run the
            // broker "see more" function with the stock id, item and fun_id in a nested "Config"
            // bundle.
            getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
            Bundle event_config = new Bundle();
            event_config.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
            event_config.putString("FunctionType", "EventManager");
            Bundle config = new Bundle();
            config.putString("stkID", stkId);
            config.putParcelable("stkItem", stkItem);
            config.putBoolean("isSeeMore", true);
            config.putBoolean("NewStockDetail", false);
            config.putBoolean("back", true);
            config.putString("fun_id", funId);
            event_config.putBundle("Config", config);
            loadingIndicator.doFunctionEvent(event_config);
        }
    };

    /**
     * Reply handler for requestNetData; it parses telegramData.content. On failure it shows the
     * error message but leaves responseJson unchanged, so the render shows whatever was cached
     * before.
     */
    private TelegramCallback detailCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramData telegramData) {
            String rc = ParserTelegram.getReturnCode(telegramData.content);
            // Success needs both status fields at zero and a telegram return code of "000". A
            // parse error still posts the render, with responseJson null.
            if (telegramData.status == 0 && telegramData.subStatus == 0 && rc.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                try {
                    responseJson = new JSONObject(telegramData.content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                handler.sendEmptyMessage(0);
            } else {
                DialogUtil.showMessage(activity, telegramData.errorMessage);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
        @Override
        public void onClosed() {
            DialogUtil.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    private TelegramCallback dealerCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramData telegramData) {
            // This path reads rawContent converted through ByteUtil rather than content, and uses
            // that string for both the return code and the JSON.
            String rc = ParserTelegram.getReturnCode(ByteUtil.bytesToString(telegramData.rawContent));
            if (telegramData.status == 0 && telegramData.subStatus == 0 && rc.equals("000")) {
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
                // Unlike detailCallback, a failed reply clears the cache, so the render shows the
                // no-data text.
                responseJson = null;
                DialogUtil.showMessage(activity, telegramData.errorMessage);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
        @Override
        public void onClosed() {
            DialogUtil.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Runs on the thread whose looper created the fragment, so the callbacks hand view changes
     * over to it through messages. Only what 0 is handled; any other value returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The no-data branch is taken when nothing is cached, when the "root" key is
                    // missing, or when root.rc is not "000". In that case the tabs, header and
                    // list are all hidden.
                    try {
                        // 沒有資料
                        if (responseJson == null || !responseJson.has("root") || !responseJson.getJSONObject("root").getString("rc").equals("000")) {
                            tabLayout.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            tabLayout.setVisibility(View.VISIBLE);
                            titleLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                            // When root has no "date", "-" is shown.
                            String date = responseJson.getJSONObject("root").optString("date", "-");
                            // An eight-character date gets slashes, inserted at index 6 first so
                            // index 4 still points into the original text: "12345678" becomes
                            // "123456/78", then "1234/56/78". Any other length is shown as is.
                            if (date.length() == 8) {
                                StringBuffer sb = new StringBuffer(date);
                                sb.insert(6, "/").insert(4, "/");
                                date = sb.toString();
                            }
                            dateText.setText(date);
                            dateText.setTextColor(-20736);
                            // The adapter takes the fragment's current tabType, so a tab click
                            // followed by this message refilters the same reply.
                            adapter.setData(responseJson, tabType);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If reading root fails here, the list views are shown again without new
                        // data being bound.
                        tabLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Binds items from root.item, filtered by the tab type, to four-column rows showing broker,
     * buy, sell and net.
     */
    private class DealerAdapter extends BaseAdapter {
        private ArrayList<Integer> filteredIndices;
        private JSONObject responseData;
        private int columnWidth;
        private JSONArray itemArray;
        private int textSize;
        private String tabType = "1";
        private final int colorSelected = -1973791;
        private final int colorNormal = -15657962;

        private DealerAdapter() {
            // Row columns are a quarter of the screen wide, while the fragment's header uses a
            // fifth.
            this.columnWidth = (int) ScreenUtil.getScreenWidth(activity) / 4;
        }

        /**
         * When root has no item array, itemArray becomes null and getCount returns 0. When json is
         * null, itemArray keeps its previous value.
         */
        public void setData(JSONObject json, String tabType) {
            this.responseData = json;
            this.tabType = tabType;

            if (json != null) {
                try {
                    this.itemArray = json.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    itemArray = null;
                }
            }
            this.textSize = (int) ScreenUtil.dpToPx(activity, 14);
        }

        @Override
        public int getCount() {
            try {
                if (itemArray == null || tabType == null) return 0;

                // filteredIndices is rebuilt on every call and getView reads it, so rows map to
                // the list from the latest count. For example, items with t = 1, 2, 1 on tab "1"
                // give [0, 2] and a count of 2.
                filteredIndices = new ArrayList<>();

                if (tabType.equals("1")) {
                    for (int i = 0; i < itemArray.length(); i++) {
                        if (itemArray.getJSONObject(i).optString("t").equals("1")) {
                            filteredIndices.add(i);
                        }
                    }
                } else if (tabType.equals("2")) {
                    for (int i = 0; i < itemArray.length(); i++) {
                        if (itemArray.getJSONObject(i).optString("t").equals("2")) {
                            filteredIndices.add(i);
                        }
                    }
                }

                // A tabType other than "1" or "2" leaves the list empty, so the count is 0. Any
                // JSON error also gives 0.
                return filteredIndices.size();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound by index through filteredIndices, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DealerViewHolder viewHolder;

            // A new row sets colour and size on its four cells once. A recycled row only updates
            // its position and dataIndex.
            if (convertView == null) {
                viewHolder = new DealerViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.sp_new_w_dealer_item, parent, false);
                viewHolder.dealerText = (TextView) convertView.findViewById(IdRes.item_dealer);
                viewHolder.dealerText.setTextColor(colorSelected);
                viewHolder.dealerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                viewHolder.buyText = (TextView) convertView.findViewById(IdRes.item_buy);
                viewHolder.buyText.setTextColor(colorSelected);
                viewHolder.buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                viewHolder.sellText = (TextView) convertView.findViewById(IdRes.item_sell);
                viewHolder.sellText.setTextColor(colorSelected);
                viewHolder.sellText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                viewHolder.netText = (TextView) convertView.findViewById(IdRes.item_net);
                viewHolder.netText.setTextColor(colorSelected);
                viewHolder.netText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                viewHolder.position = position;
                // Maps the row position to an index in itemArray; with [0, 2], position 1 reads
                // item 2. If the position is beyond the list, dataIndex keeps its earlier value,
                // which is 0 for a new holder.
                if (filteredIndices != null && filteredIndices.size() > viewHolder.position) {
                    viewHolder.dataIndex = filteredIndices.get(viewHolder.position);
                }

                convertView.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 28);
                convertView.setBackgroundColor(colorNormal);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DealerViewHolder) convertView.getTag();
                viewHolder.position = position;
                if (filteredIndices != null && filteredIndices.size() > viewHolder.position) {
                    viewHolder.dataIndex = filteredIndices.get(viewHolder.position);
                }
            }

            JSONObject json;
            try {
                // Each cell shows its field ("a" broker, "b" buy, "c" sell, "d" net) or "-" when
                // absent, sized to the column width.
                if (itemArray != null && itemArray.getJSONObject(viewHolder.dataIndex) != null) {
                    json = itemArray.getJSONObject(viewHolder.dataIndex);
                    ScreenUtil.setSizedText(viewHolder.dealerText, json.optString("a", "-"), columnWidth, textSize);
                    ScreenUtil.setSizedText(viewHolder.buyText, json.optString("b", "-"), columnWidth, textSize);
                    ScreenUtil.setSizedText(viewHolder.sellText, json.optString("c", "-"), columnWidth, textSize);
                    ScreenUtil.setSizedText(viewHolder.netText, json.optString("d", "-"), columnWidth, textSize);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Kept as the row view's tag. It caches the four cells, the row position and the mapped
     * itemArray index.
     */
    private class DealerViewHolder {
        int position;
        TextView dealerText;
        TextView buyText;
        TextView sellText;
        TextView netText;
        int dataIndex;
    }
}
