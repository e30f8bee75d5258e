/*
 * Shows a stock's ex-dividend history as a five-column list: a fixed header row, then one row per
 * record from a server query. refreshData picks one of two request paths, and each path has its
 * own PacketListener that stores the parsed list in the dividends field. Every outcome, whether
 * success, failure or closed connection, posts message 0 to uiHandler, which shows either the list
 * or the no-data view. stkId comes from arguments, saved state or setStkItem, and is saved again
 * in onSaveInstanceState.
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
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDividenditem;

import java.util.ArrayList;

/**
 * 除權息清單。
 */
public class DividendListFragment extends BaseStockFragment {
    private static String TAG = "NativeXDXRDRList";
    /**
     * When true, the callbacks log the raw response content under TAG.
     */
    private static boolean DEBUG_ENABLED = false;

    private ListView listView;
    private DividendAdapter adapter;
    private View rootView;
    private LinearLayout contentLayout;
    /**
     * ARGB colour used for the five header labels in onCreateView.
     */
    private final int headerTextColor = 0xffa3aeb2;
    /**
     * ARGB colour used for every cell of every data row in getView.
     */
    private final int itemTextColor = 0xffe1e1e1;
    private final int initialOffset = 0;

    /**
     * Written by the two response listeners and setStkItem, and read by uiHandler and
     * onCreateView; null means there is nothing to show.
     */
    private ArrayList<NativeDividenditem> dividends; // 資料來源。
    private String stkId; // 當前股票代號。

    // 查詢資料接收處理。
    private PacketListener dataCallback = new PacketListener() {

        @Override
        public void onResponse(TelegramResponse telegramData) {
            // 停止加載資料。
            loadingIndicator.dismissProgressDialog();

            // Success needs zero status and code, plus "000" somewhere after the first character
            // of the content; indexOf returning 0 counts as failure.
            if (telegramData.status == 0 && telegramData.code == 0
                    && telegramData.content.indexOf("000") > 0) {

                if (DEBUG_ENABLED) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }

                // 更新資料並通知畫面更新。
                dividends = ParserTelegram.parseDividendList(telegramData.content);

                // On failure the field is not cleared, so the handler shows whatever list was held
                // before this response.
                uiHandler.sendEmptyMessage(0); // 送訊息至主執行緒以更新UI。
            } else {
                ToastUtil.show(activity, telegramData.message);
                // The failure path still posts message 0, so the view is refreshed even though
                // dividends kept its old value.
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onClosed() {
            loadingIndicator.dismissProgressDialog();
            // The timeout text comes from the properties loaded in onCreateView.
            ToastUtil.show(activity, properties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    // S 伺服器查詢資料接收處理。
    private PacketListener newDataCallback = new PacketListener() {

        @Override
        public void onResponse(TelegramResponse telegramData) {
            // 停止加載資料。
            loadingIndicator.dismissProgressDialog();

            // This path reads the raw data bytes instead of content; the result code is parsed
            // from the decoded string and must equal "000" exactly.
            String receivedString = ByteUtil.decodeString(telegramData.data);
            String _strResult;

            _strResult = ParserTelegram.parseResultCode(receivedString);

            if (telegramData.status == 0 && telegramData.code == 0
                    && _strResult.equals("000")) {

                if (DEBUG_ENABLED) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }

                // 更新資料並通知畫面更新。
                dividends = ParserTelegram.parseDividendList(ByteUtil.decodeString(telegramData.data));

                uiHandler.sendEmptyMessage(0); // 送訊息至主執行緒以更新UI。
            } else {
                // Unlike the direct-query listener, a failure here clears the list, so the handler
                // switches to the no-data view.
                dividends = null;

                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onClosed() {
            loadingIndicator.dismissProgressDialog();
            ToastUtil.show(activity, properties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    // 設定訊息處理器，在主執行緒內更新UI資料。
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Either branch leaves exactly one of contentLayout and noDataView visible.
                    if (dividends == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        // The list is set here only, on the main thread, just before the adapter
                        // reports the change, so the list never sees the count change unannounced.
                        adapter.setDividends(dividends);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * 除權息清單資料用配接器。
     *
     */
    private class DividendAdapter extends BaseAdapter {
        private int textSize;
        private ArrayList<NativeDividenditem> dividends;
        private int itemHeight;

        public void setDividends(ArrayList<NativeDividenditem> items) {
            dividends = items;
            // The sizes are recomputed on every call, including setDividends(null). getView only
            // runs when getCount is above zero, which needs a non-null list, so these values are
            // always set by then.
            textSize = (int) DisplayUtil.scaleSize(activity, 14); // 設定清單項目的文字字型大小。
            itemHeight = (int) DisplayUtil.scaleSize(activity, 32); // 設定清單逐項高度。
        }

        @Override
        public int getCount() {
            // Returns 0 for both a null list and an empty one. A null list reaches here through
            // setStkItem or a cleared response.
            int size = 0;
            if (dividends != null) {
                if (dividends == null || dividends.size() == 0) {
                    size = 0;
                } else {
                    size = dividends.size();
                }
            } else {
                size = 0;
            }

            return size;
        }

        @Override
        public Object getItem(int position) {
            // Rows are filled from the adapter's own list by position, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // 查看清單項目是否已經存在，若無的話即產生並加入到快速參照中以供未來使用。
            DividendViewHolder holder;
            View view = null;
            // A new row is inflated only when the ListView has no recycled row to offer. The
            // holder stored as the view's tag lets recycled rows skip the findViewById lookups.
            if (convertView == null) {

                holder = new DividendViewHolder();

                view = activity.getLayoutInflater().inflate(
                        LayoutIds.stock_xdxrdr_list_item, parent, false);
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) view
                        .getLayoutParams();

                holder.yearView = (TextView) view.findViewById(IdRes.item_year);
                holder.cashView = (TextView) view.findViewById(IdRes.item_cash);
                holder.surplusView = (TextView) view
                        .findViewById(IdRes.item_surplus);
                holder.reserveView = (TextView) view
                        .findViewById(IdRes.item_reserve);
                holder.totalView = (TextView) view
                        .findViewById(IdRes.item_total);

                // Height is set only when a row is inflated. Recycled rows keep it, so a later
                // change to itemHeight reaches only newly inflated rows.
                view.getLayoutParams().height = itemHeight;

                view.setTag(holder);
            } else {
                holder = (DividendViewHolder) convertView.getTag();
                view = convertView;
            }

            // 將資料值填入清單項目上，並套用文字顏色。
            if (dividends.get(position) != null) {
                holder.yearView.setText(dividends.get(position).date);
                holder.yearView.setTextColor(itemTextColor);
                holder.yearView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSize);
                holder.cashView.setText(dividends.get(position).cash);
                holder.cashView.setTextColor(itemTextColor);
                holder.cashView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSize);
                holder.surplusView.setText(dividends.get(position).surplus);
                holder.surplusView.setTextColor(itemTextColor);
                holder.surplusView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSize);
                holder.reserveView.setText(dividends.get(position).reserve);
                holder.reserveView.setTextColor(itemTextColor);
                holder.reserveView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSize);
                holder.totalView.setText(dividends.get(position).total);
                holder.totalView.setTextColor(itemTextColor);
                holder.totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSize);
            }

            // 對每個除權息清單項目設定點擊事件。
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DividendViewHolder holder = (DividendViewHolder) v
                            .getTag();
                }
            });

            return view;
        }

    }

    /**
     * 除權息清單項目中的顯示元件快速參照。
     *
     */
    private class DividendViewHolder {
        TextView yearView;
        TextView cashView;
        TextView surplusView;
        TextView reserveView;
        TextView totalView;
    }

    /**
     * 向 S 伺服器發送除權息清單資料要求。
     */
    private void loadNewDividends() {
        // Builds the "SpNewExInter" query for the current stkId with the extra "1" argument, for
        // the server path.
        String request = RequestBuilder.getInstance().buildServerQuery("SpNewExInter",
                stkId, "1");

        // The target is "S", and the reply arrives on newDataCallback. A negative return means
        // nothing was sent, so no callback will dismiss the progress dialog and it must be
        // dismissed here.
        int retCode = PublishTelegram.getInstance().publishToServer("S", request,
                newDataCallback);
        if (retCode < 0) {
            String errMsg = AlertHelper.getErrorMessage(activity, retCode);
            ToastUtil.show(activity, errMsg);
            // 停止加載資料。
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * 套用目前股票。
     */
    @Override
    public void setStkItem(STKItem item) {
        super.setStkItem(item);
        if (DEBUG_ENABLED) {
            Log.d(TAG, "setSTKItem");
        }
        // 儲存股票代號資料。
        if (item.code != null) {
            // A null code becomes an empty string, so the requests never get a null stock id.
            stkId = item.code;
        } else {
            stkId = "";
        }
        dividends = null; // 清空資料。

        // adapter is created in onCreateView, so this call needs the view to exist already. It
        // empties the list but does not fetch; refreshData must be called to load the new stock.
        adapter.setDividends(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // With direct query on, the request goes through publish and dataCallback. With it off, it
        // goes through the "S" server path and newDataCallback.
        if (AppConfig.useDirectQuery())
            requestDividends();
        else
            // 送出資料要求。
            loadNewDividends();
    }

    /**
     * 設定元件。
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // On first creation the id comes from the "stkID" argument, defaulting to empty, so
        // getArguments must be non-null. After recreation it comes from the key written in
        // onSaveInstanceState.
        if (state == null) {
            // 如果有代號參數值則加以套用。
            stkId = getArguments().getString("stkID", "");
        } else {
            stkId = state.getString("stkID");
        }
    }

    /**
     * 設定畫面。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 讀取設定檔資料。
        properties = ConfigLoader.loadProperties(activity);
        // The properties object kept is the one returned by getProperties. Later code reads it for
        // the no-data and timeout texts.
        properties = ConfigLoader.getProperties(activity);

        // 加載外部版面配置檔案並尋找其中的各個元件。
        rootView = inflater.inflate(LayoutIds.native_xd_xr_dr_list,
                container, false);

        // 設定標題群組。
        int textSize = (int) DisplayUtil.scaleSize(activity, 12);
        TextView tv1 = (TextView) rootView.findViewById(IdRes.text_dr_date);
        TextView tv2 = (TextView) rootView.findViewById(IdRes.text_cash);
        TextView tv3 = (TextView) rootView.findViewById(IdRes.text_surplus);
        TextView tv4 = (TextView) rootView.findViewById(IdRes.text_reserve);
        TextView tv5 = (TextView) rootView.findViewById(IdRes.text_total);
        LinearLayout headerLayout = (LinearLayout) rootView
                .findViewById(IdRes.tab_layout);
        // Header labels use a 12-unit scaled size, against 14 for the data rows, as set in
        // setDividends.
        headerLayout.setBackgroundColor(0xff090a0b);
        tv1.setTextColor(headerTextColor);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv1.setText("除權息日期");
        tv2.setTextColor(headerTextColor);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv2.setText("現金股利");
        tv3.setTextColor(headerTextColor);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv3.setText("盈餘配股");
        tv4.setTextColor(headerTextColor);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv4.setText("公積配股");
        tv5.setTextColor(headerTextColor);
        tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv5.setText("合計");

        // 尋找基本資料清單元件。
        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);

        // A new adapter is made each time the view is created. If data was fetched before the view
        // was rebuilt, it is handed over at once so the list is not blank.
        adapter = new DividendAdapter();
        if (dividends != null) {
            adapter.setDividends(dividends);
        }

        listView.setAdapter(adapter);

        // 尋找內容面板及空白資料提示元件。
        contentLayout = (LinearLayout) rootView
                .findViewById(IdRes.content_layout);
        // noDataText gets its text and size here. The handler itself toggles noDataView and
        // contentLayout.
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.scaleSize(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 清除訊息處理器。
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "stkID" key that onCreate reads back.
        outState.putString("stkID", stkId);
    }

    // 向伺服器索取資料。
    @Override
    protected void requestDividends() {
        // 送出資料要求。
        String request = RequestBuilder.getInstance().buildQuery("SpNewExInter", stkId);
        // publish sends the request without a target server, and the reply comes back on
        // dataCallback. As with the other path, a negative return code means no callback will
        // follow, so the dialog is dismissed here.
        int retCode = PublishTelegram.getInstance().publish(request, dataCallback);
        if (retCode < 0) {
            String errMsg = AlertHelper.getErrorMessage(activity, retCode);
            ToastUtil.show(activity, errMsg);
            // 停止加載資料。
            loadingIndicator.dismissProgressDialog();
        }
    }
}
