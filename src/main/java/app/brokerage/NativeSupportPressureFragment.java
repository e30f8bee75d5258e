/*
 * Fetches support and pressure price data for one stock code and shows it as a list under a date
 * line. loadData picks one of two request paths by an AppConfig flag, and each path sends a
 * "SpNewStkRef" telegram with stkId and its own PacketListener. The listener parses the reply into
 * nativeSupportPress, hands it to the adapter and posts message 0 to uiHandler. The handler then
 * shows either the list or the deletedStockIds view and refreshes the rows. stkId survives
 * recreation through the "stkID" bundle key, and onDestroyView drops queued handler messages.
 */
package app.brokerage;

import app.ui.AlertHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import app.util.ConfigLoader;
import app.util.ByteUtil;
import app.util.ToastUtil;
import app.util.DisplayUtil;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeSupportPress;
import com.drateto.variable.object.nativeafter.NativeSupportPressItem;

import java.util.ArrayList;

public class NativeSupportPressureFragment extends BaseStockFragment {
    /**
     * ARGB colors: titleColor is for the two column header labels, and accentColor is for the date
     * and for row text that is not highlighted.
     */
    private final int titleColor = 0XFFA3AEB2;
    private final int accentColor = 0XFFE1E1E1;
    private ListView listView;
    private PressureAdapter adapter;
    private LinearLayout contentLayout;
    private NativeSupportPress nativeSupportPress;
    private String stkId;
    private static String logTag = "NativeSupportPressure";
    private static boolean debugEnabled = false;
    private View rootView;
    /**
     * One fifth of the screen width, so a 1080 px screen gives 216.
     */
    private int columnWidth = 0;
    private final int initialOffset = 0;

    public NativeSupportPressureFragment() {
    }

    @Override
    public void setSTKItem(STKItem stkItem) {
        super.setSTKItem(stkItem);
        if (debugEnabled) {
            Log.d(logTag, "setSTKItem");
        }
        stkId = stkItem.code != null ? stkItem.code : "";
        nativeSupportPress = null;
        adapter.setData(null);
    }

    @Override
    public void loadData() {
        super.loadData();
        if (AppConfig.useTextTelegram()) {
            requestPressureData();
        } else {
            requestNativeSupportPressure();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the id comes from the "stkID" argument, defaulting to "". On recreation
        // it comes from the value onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            Bundle argumentsBundle = getArguments();
            String stkIdArg = argumentsBundle.getString("stkID", "");
            stkId = stkIdArg;
        } else {
            stkId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        properties = ConfigLoader.getProperties(activity);
        stringConfig = ConfigLoader.loadStringConfig(activity);
        // The screen width is cast to int before the division, so the result truncates.
        columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
        rootView = inflater.inflate(LayoutIds.native_support_pressure, container, false);
        // Header text sizes are pixel values scaled from 12, and are applied with COMPLEX_UNIT_PX.
        int textSize = (int) DisplayUtil.scaleSize(activity, 12);
        TextView dateText = (TextView) rootView.findViewById(IdRes.text_date);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        dateText.setTextColor(accentColor);
        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        tabLayout.setBackgroundColor(0XFF090A0B);
        TextView priceText = (TextView) rootView.findViewById(IdRes.text_price);
        TextView detailText = (TextView) rootView.findViewById(IdRes.text_describe);
        priceText.setTextColor(titleColor);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        priceText.setText("\u95dc\u5361\u50f9\u4f4d");
        detailText.setTextColor(titleColor);
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        detailText.setText("\u6307\u6a19");
        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        adapter = new PressureAdapter();
        // If a response arrived before this view existed, its cached result is put into the fresh
        // adapter so the list is not empty after recreation.
        if (nativeSupportPress != null) {
            adapter.setData(nativeSupportPress);
        }
        listView.setAdapter(adapter);
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any pending refresh messages so the handler does not update views of a destroyed
        // layout.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", stkId);
    }

    @Override
    protected void requestPressureData() {
        // A negative dispatch result means sending failed. On that path the error text is shown
        // and the progress dialog is dismissed here.
        String rawTelegram = RequestBuilder.getInstance().buildTelegram("SpNewStkRef", stkId);
        int dispatchResult = PublishTelegram.getInstance().send(rawTelegram, responseCallback);
        if (dispatchResult < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, dispatchResult));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Request native support/pressure data.
     */
    private void requestNativeSupportPressure() {
        String spIDTelegram = RequestBuilder.getInstance().buildServerTelegram("SpNewStkRef", stkId);
        // Server path: the telegram goes to target "S" and is answered through
        // decodedResponseCallback, which reads rawData instead of content.
        int dispatchResult = PublishTelegram.getInstance().sendToServer("S", spIDTelegram, decodedResponseCallback);
        if (dispatchResult < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, dispatchResult));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Handles replies to the text-telegram request.
     */
    private PacketListener responseCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            loadingIndicator.dismissProgressDialog();
            // Success needs status 0, resultCode 0 and "000" found after the first character.
            // Content starting "000…" (index 0) is rejected, while "X000…" (index 1) passes. On
            // failure nativeSupportPress is left untouched, so the redraw shows whatever was
            // cached before.
            if (telegramData.status != 0 || telegramData.resultCode != 0 || telegramData.content.indexOf("000") <= 0) {
                ToastUtil.show(activity, telegramData.message);
                Message imageMessage = uiHandler.obtainMessage();
                imageMessage.what = 0;
                uiHandler.sendMessage(imageMessage);
                return;
            }
            if (debugEnabled) {
                Log.d(logTag, "telegramData.content=" + telegramData.content);
            }
            nativeSupportPress = ParserTelegram.parseNativeSupportPress(telegramData.content);
            adapter.setData(nativeSupportPress);
            // Equivalent to the obtainMessage/what=0 sequence used elsewhere, and triggers the
            // same redraw.
            uiHandler.sendEmptyMessage(0);
        }

        @Override
        public void onClosed() {
            ToastUtil.show(activity, config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message imageMessage = uiHandler.obtainMessage();
            imageMessage.what = 0;
            uiHandler.sendMessage(imageMessage);
        }
    };

    private PacketListener decodedResponseCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            loadingIndicator.dismissProgressDialog();
            // The result code is parsed from the raw bytes read as a string, and must equal "000"
            // exactly.
            String errorCode = ParserTelegram.parseResultCode(ByteUtil.readString(telegramData.rawData));
            if (telegramData.status == 0 && telegramData.resultCode == 0 && errorCode.equals("000")) {
                if (debugEnabled) {
                    Log.d(logTag, "telegramData.content=" + telegramData.content);
                }
                nativeSupportPress = ParserTelegram.parseNativeSupportPress(ByteUtil.readString(telegramData.rawData));
                adapter.setData(nativeSupportPress);
                uiHandler.sendEmptyMessage(0);
            } else {
                // Unlike the text path, a failure here clears the cache, so the handler shows the
                // empty-state view.
                nativeSupportPress = null;
                adapter.setData(nativeSupportPress);
                ToastUtil.show(activity, telegramData.message);
                Message imageMessage = uiHandler.obtainMessage();
                imageMessage.what = 0;
                uiHandler.sendMessage(imageMessage);
            }
        }

        @Override
        public void onClosed() {
            ToastUtil.show(activity, config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message imageMessage = uiHandler.obtainMessage();
            imageMessage.what = 0;
            uiHandler.sendMessage(imageMessage);
        }
    };

    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Message 0 is the only case handled. Any other what value returns false, leaving the
            // message unhandled.
            switch (message.what) {
                case 0:
                    // The list is hidden only when there is no result or no item list. A non-null
                    // but empty list still shows the content layout, with zero rows.
                    if (nativeSupportPress == null || nativeSupportPress.item == null) {
                        contentLayout.setVisibility(View.GONE);
                        deletedStockIds.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        deletedStockIds.setVisibility(View.GONE);
                        TextView dateText = (TextView) rootView.findViewById(IdRes.text_date);
                        dateText.setText(nativeSupportPress.date);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Backs the ListView with the items of one NativeSupportPress. getItem returns null, so
     * callers must read rows through the data, not through the adapter.
     */
    private class PressureAdapter extends BaseAdapter {
        private NativeSupportPress data;
        private int titleSize;
        private int contentSize;

        public void setData(NativeSupportPress nativeData) {
            data = nativeData;
            // Sizes are recomputed on every setData from scaled base values of 14 and 32.
            titleSize = (int) DisplayUtil.scaleSize(activity, 14);
            contentSize = (int) DisplayUtil.scaleSize(activity, 32);
        }

        @Override
        public int getCount() {
            NativeSupportPress current = data;
            if (current != null) {
                ArrayList<NativeSupportPressItem> items = current.item;
                // Returns 0 for null data, a null item list or an empty list, so getView is only
                // called when data.item has entries.
                if (items != null && items.size() != 0) {
                    return data.item.size();
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            // New rows are inflated once and their TextViews cached in a ViewHolder tag. Recycled
            // rows reuse that holder. The title width is six times titleSize, so a scaled size of
            // 42 px gives 252 px.
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = activity.getLayoutInflater().inflate(LayoutIds.stockbasedata_item, parent, false);
                AbsListView.LayoutParams itemParams = (AbsListView.LayoutParams) itemView.getLayoutParams();
                holder.titleView = (TextView) itemView.findViewById(IdRes.item_title);
                holder.titleView.getLayoutParams().width = titleSize * 6;
                holder.contentView = (TextView) itemView.findViewById(IdRes.item_content);
                holder.contentView.setSingleLine(false);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            // Colors are reset on every bind because a recycled row may still carry the highlight
            // color of a previous isDeal item.
            holder.contentView.setTextColor(accentColor);
            holder.titleView.setTextColor(accentColor);
            holder.titleView.setText(data.item.get(position).value);
            holder.contentView.setText(data.item.get(position).describe);
            // Both title and content use titleSize.
            holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            // Rows flagged isDeal are drawn in the highlight blue instead of accentColor.
            if (data.item.get(position).isDeal) {
                holder.contentView.setTextColor(0XFF0C8BCF);
                holder.titleView.setTextColor(0XFF0C8BCF);
            }
            return itemView;
        }
    }

    /**
     * Holds the two TextViews of one row so getView avoids repeated findViewById calls on recycled
     * views.
     */
    private class ViewHolder {
        TextView titleView;
        TextView contentView;
    }
}
