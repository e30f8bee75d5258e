/*
 * Shows a stock's shareholding-transfer records as an expandable list whose group headers carry a
 * date. refreshData sends an "SpNewTransStk" request for the current stock code by one of two send
 * paths, chosen by AppConfig.isDirectMode. A PacketListener parses the reply into
 * directorQualityList and posts message 0 to the handler. The handler then switches between the
 * list and the no-data text and hands the data to TransAdapter. The handler reads
 * directorQualityList and hasOtherPrice together to tell whether a reply is pending, failed or
 * ready. Tapping a child row opens or closes its detail panel, and open rows are kept in a set.
 */
package app.brokerage;

import app.ui.AlertHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;

import java.util.ArrayList;
import java.util.HashSet;

/*
 * 持股異動
 */

public class HoldStockTransFragment extends BaseStockFragment{

    /**
     * Debug logging switch; while false, the Log.d calls in setSTKItem and in both listeners are
     * skipped.
     */
    private static boolean debugEnabled = false;
    private static String logTag = "NativeHoldStockTrans";
    /**
     * Stock code sent in every request; it is set from the fragment arguments, the saved state or
     * setSTKItem, and saved again in onSaveInstanceState.
     */
    private String stockCode;
    private ExpandableListView listView;
    private TransAdapter adapter;
    private LinearLayout contentLayout;
    private LinearLayout tebLayout;
    private View rootView;
    private int columnUnitWidth = 0;
    /**
     * Message code the handler answers; it must stay a compile-time constant because it is used as
     * a case label, and it equals the literal 0 that transSendCallback posts.
     */
    private final int requestType = 0;

    private String[] listItemKeys;
    private String[] popViewKeys;
    /**
     * Parsed reply, one entry per group; null means no data has arrived yet or the last query
     * reply failed, and the handler reads it together with hasOtherPrice.
     */
    private ArrayList<NativeDirectorQualityList> directorQualityList;

    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);

        if (debugEnabled) Log.d(logTag, "setSTKItem");

        // A stock without a code still gets an empty string, so the request builders receive a
        // non-null code.
        if(item.code != null)
            stockCode = item.code;
        else
            stockCode = "";
        // Marks a reply as pending, so the handler keeps the current layout instead of showing the
        // no-data text until a response or failure arrives.
        hasOtherPrice = true;

        // Drops the previous stock's records so they are not shown for the new one.
        directorQualityList = null;
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // Direct mode builds a server request and sends it with send; otherwise a query goes to
        // server "S" with sendTo. Both use the same telegram name and stock code.
        if(AppConfig.isDirectMode()) {
            requestTransData();
        } else {
           requestTransDataWithCallback();
        }

        // Cached records are given to the adapter at once, and the message below lets the handler
        // pick the view. Example: right after setSTKItem the list is null and the flag true, so
        // the handler waits; if the send failed at once, the flag is false and the no-data text
        // appears.
        if (directorQualityList != null) {
            adapter.setData(directorQualityList);
        }
        handler.sendEmptyMessage(requestType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation reads the code from the arguments, defaulting to ""; recreation restores
        // the value onSaveInstanceState stored under the same "idCode" key.
        if (savedInstanceState == null) {
            stockCode = getArguments().getString("idCode", "");
        }
        else {
            stockCode = savedInstanceState.getString("idCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        properties = ConfigLoader.getProperties(context);
        properties = ConfigLoader.getProperties(context);
        columnUnitWidth = (int) DisplayUtil.getScreenWidth(context) / 5;
        listItemKeys = properties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
        popViewKeys = properties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");

        rootView = inflater.inflate(LayoutIds.native_directiors_quality,container,false);

        tebLayout = (LinearLayout) rootView.findViewById(IdRes.teb_layout);
        tebLayout.getLayoutParams().height = (int) DisplayUtil.toPixels(context,18);
        tebLayout.setBackgroundColor(0xff090a0b);

        TextView title1 = (TextView) rootView.findViewById(IdRes.text_change_date);
        title1.getLayoutParams().height = (int) DisplayUtil.toPixels(context,18);
        // Title widths are 5/18 of the screen for the date and 2/9 for each of the other three,
        // 17/18 in total; on a 1080-pixel screen that is 300 plus three times 240, 1020 pixels.
        // TransAdapter.setData uses the same fractions so row cells line up under these titles.
        title1.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(context) * 5 /18 ;
        title1.setGravity(Gravity.LEFT);
        title1.setText("申報日期");

        TextView title2 = (TextView) rootView.findViewById(IdRes.text_set_stock);
        title2.getLayoutParams().height = (int) DisplayUtil.toPixels(context,18);
        title2.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(context) * 2 /9 ;
        title2.setText("轉讓方式");
        title2.setGravity(Gravity.RIGHT);

        TextView title3 = (TextView) rootView.findViewById(IdRes.text_revers_stock);
        title3.getLayoutParams().height = (int) DisplayUtil.toPixels(context,18);
        title3.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(context) * 2 /9 ;
        title3.setText("轉讓股數");
        title3.setGravity(Gravity.RIGHT);

        TextView title4 = (TextView) rootView.findViewById(IdRes.text_reverser);
        title4.getLayoutParams().height = (int) DisplayUtil.toPixels(context,18);
        title4.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(context) * 2 /9 ;
        title4.setText("申報人");
        title4.setGravity(Gravity.RIGHT);

        listView = (ExpandableListView) rootView.findViewById(IdRes.adjornal_listview);
        // List dividers and the group indicator are removed; each child row draws its own arrow
        // and divider view.
        listView.setDivider(null);
        listView.setChildDivider(null);
        adapter = new TransAdapter();
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(null);
        listView.setOnGroupExpandListener(null);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        // The handler shows this text in place of contentLayout when there is nothing to list.
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);

        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(context, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending handler messages are dropped so a late reply cannot update views of a destroyed
        // layout.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("idCode", stockCode);
    }

    //call telegram : SpNewTransStk
    @Override
    protected void requestTransData() {
        String content = RequestBuilder.getInstance().buildServerRequest("SpNewTransStk", stockCode);
        int requestID = PublishTelegram.getInstance().send(content, transRequestCallback);

        // A negative ID means the send did not go out. The flag is cleared so the handler shows
        // the no-data text unless records are cached, AlertHelper turns the code into a message,
        // and the progress dialog closes because no reply will come.
        if (requestID < 0) {
            hasOtherPrice = false;
            ToastUtil.show(context, AlertHelper.getErrorMessage(activity, requestID));
            loadingIndicator.dismissProgressDialog();
        }
    }

    //call telegram : SpNewTransStk (server "S")
    private void requestTransDataWithCallback(){
        String content = RequestBuilder.getInstance().buildQuery("SpNewTransStk", stockCode);
        int requestID= PublishTelegram.getInstance().sendTo("S", content, transSendCallback);

        // Same failure handling as requestTransData, for the query path.
        if(requestID < 0){
            hasOtherPrice = false;
            ToastUtil.show(context, AlertHelper.getErrorMessage(activity, requestID));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Listener for the query sent to server "S"; success is read from the return code parsed out
     * of the raw data bytes, not from content.
     */
    private PacketListener transSendCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            loadingIndicator.dismissProgressDialog();

            String strRet = ParserTelegram.parseReturnCode(ByteUtil.readString(telegramData.data));
            // Success needs status and subStatus both 0 and a return code of "000"; only then is
            // the body parsed into directorQualityList.
            if ((telegramData.status == 0) &&
                    (telegramData.subStatus == 0) &&
                    (strRet.equals("000"))) {

                if (debugEnabled) Log.d(logTag, "telegramData.content=" + telegramData.content);

                directorQualityList = ParserTelegram.parseDirectorQualityList(ByteUtil.readString(telegramData.data));
                // The view update is posted to the handler rather than done here, so it runs on
                // the handler's thread.
                handler.sendEmptyMessage(0);
            } else {
                hasOtherPrice = false;
                // Failure clears the list, so the handler shows the no-data text instead of
                // earlier rows.
                directorQualityList = null;
                ToastUtil.show(context, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onClosed() {
            // A closed connection only clears the flag and shows the timeout label; the list keeps
            // its value, so cached rows stay on screen if there are any.
            hasOtherPrice = false;
            ToastUtil.show(context, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Listener for the direct path; it parses telegramData.content instead of the data bytes.
     */
    private PacketListener transRequestCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            loadingIndicator.dismissProgressDialog();

            // Here a reply counts as good when status and subStatus are 0 and content holds "000"
            // at an index above 0.
            if((telegramData.status == 0) &&
                    (telegramData.subStatus == 0) &&
                    (telegramData.content.indexOf("000")>0)){

                if (debugEnabled) Log.d(logTag, "telegramData.content=" + telegramData.content);

                directorQualityList = ParserTelegram.parseDirectorQualityList(telegramData.content);
                handler.sendEmptyMessage(requestType);
            } else {
                // Unlike the query path, failure keeps directorQualityList, so rows loaded earlier
                // stay on screen; with none, the handler shows the no-data text.
                hasOtherPrice = false;
                ToastUtil.show(context, telegramData.message);

                Message msg = handler.obtainMessage();
                msg.what = requestType;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onClosed() {
            hasOtherPrice = false;
            ToastUtil.show(context, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = requestType;
            handler.sendMessage(msg);
        }
    };

    /**
     * ExpandableListAdapter初始化Adapter
     *	 */
    private class TransAdapter extends BaseExpandableListAdapter{
        /**
         * Pixel sizes are filled in by setData; they stay 0 until it runs, so it has to be called
         * before any child view is bound.
         */
        private int idWidth;
        private int textSize;
        private int dateWidth;
        private int numberWidth;
        private int reverserWidth;

        private ArrayList<NativeDirectorQualityList> dataList;
        /**
         * Records whose detail panel is open, keyed by the record rather than by position so the
         * state survives view recycling; membership follows Director's equals and hashCode.
         */
        private final HashSet<NativeDirectorQualityList.Director> expandedItems = new HashSet<NativeDirectorQualityList.Director>();
        private final int yearTitleColor = 0xffffb600;
        private final int textColor = 0xffe1e1e1;
        private final int dividerColor = 0xffa3aeb2;

        private TransAdapter(){
        }

        /**
         * Keeps the list by reference and recomputes sizes from the current screen width. Example:
         * width 1080 and textSize 42 give dateWidth 300, numberWidth 240 and reverserWidth 240
         * minus 33.6, truncated to 206, which leaves room for the arrow in the last column.
         */
        public void setData(ArrayList<NativeDirectorQualityList> mList){
            this.dataList = mList;

            textSize = (int) DisplayUtil.toPixels(context, 14);
            reverserWidth = (int) ((DisplayUtil.getScreenWidth(context) * 2 / 9) - (textSize * 0.8));
            dateWidth = (int) (DisplayUtil.getScreenWidth(context) * 5 / 18);
            numberWidth = (int) (DisplayUtil.getScreenWidth(context) * 2 / 9);
            idWidth = (int) DisplayUtil.getScreenWidth(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // A group without items returns "" here and reports 0 children, so getChildView is not
            // asked to bind a row for it.
            if (dataList.get(groupPosition).item == null)
                return "";
            else
                return dataList.get(groupPosition).item.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;

            // Views are inflated and sized once per new row and cached in a ChildHolder tag;
            // recycled rows only get their text and expansion state bound again.
            if(convertView == null){
                convertView = context.getLayoutInflater().inflate(LayoutIds.native_holdstock_trans_child_item, parent, false);

                holder = new ChildHolder();

                holder.dateText = (TextView)convertView.findViewById(IdRes.text_date);
                holder.dateText.getLayoutParams().width = dateWidth;
                holder.dateText.setGravity(Gravity.LEFT);
                holder.dateText.setTextColor(textColor);

                holder.setNumberText = (TextView)convertView.findViewById(IdRes.text_set_number);
                holder.setNumberText.getLayoutParams().width = numberWidth;
                holder.setNumberText.setGravity(Gravity.RIGHT);
                holder.setNumberText.setTextColor(textColor);

                holder.reversNumberText = (TextView)convertView.findViewById(IdRes.text_revers_number);
                holder.reversNumberText.getLayoutParams().width = numberWidth;
                holder.reversNumberText.setGravity(Gravity.RIGHT);
                holder.reversNumberText.setTextColor(textColor);

                holder.reverserText = (TextView)convertView.findViewById(IdRes.text_reverser);
                holder.reverserText.getLayoutParams().width = reverserWidth;
                holder.reverserText.setGravity(Gravity.RIGHT);
                holder.reverserText.setTextColor(textColor);

                holder.arrowView = convertView.findViewById(IdRes.item_arrow);
                // The arrow is 0.8 by 1 text height; that width is already subtracted from
                // reverserWidth.
                holder.arrowView.getLayoutParams().width = (int)(textSize * 0.8);
                holder.arrowView.getLayoutParams().height = textSize;
                holder.arrowView.setVisibility(View.VISIBLE);

                holder.detailLayout = (LinearLayout)convertView. findViewById(IdRes.dn_layout);
                // Default panel height is three detail lines of 1.5 text heights each, 4.5 in
                // total.
                holder.detailLayout.getLayoutParams().height = (int)(textSize * 4.5);

                holder.idText = (TextView)convertView.findViewById(IdRes.text_id);
                holder.idText.getLayoutParams().width = idWidth;
                holder.idText.getLayoutParams().height = (int)(textSize * 1.5);

                holder.manText = (TextView)convertView.findViewById(IdRes.text_man);
                holder.manText.getLayoutParams().width = idWidth;
                holder.manText.getLayoutParams().height = (int)(textSize * 1.5);

                holder.numberText = (TextView)convertView.findViewById(IdRes.text_number);
                holder.numberText.getLayoutParams().width = idWidth;
                holder.numberText.getLayoutParams().height = (int)(textSize * 1.5);

                holder.dividerView = convertView.findViewById(IdRes.child_divider);
                holder.dividerView.getLayoutParams().height = (int) DisplayUtil.toPixels(context, 1);

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // Shows the date text after its first "/"; with no "/", indexOf gives -1, so
            // substring(0) shows the whole string.
            holder.dateText.setText(dataList.get(groupPosition).item.get(childPosition).date.substring(dataList.get(groupPosition).item.get(childPosition).date.indexOf("/")+1));
            holder.setNumberText.setText(dataList.get(groupPosition).item.get(childPosition).setStockNumber);
            holder.reversNumberText.setText(dataList.get(groupPosition).item.get(childPosition).reverStockNumber);
            holder.reverserText.setText(dataList.get(groupPosition).item.get(childPosition).setStockMan);

            final NativeDirectorQualityList.Director record = dataList.get(groupPosition).item.get(childPosition);
            // Expansion is read from expandedItems on every bind, because a recycled holder may
            // still carry another record's state.
            holder.expanded = expandedItems.contains(record);
            if(holder.expanded){
                holder.arrowView.setBackgroundResource(DrawableIds.b_tbar_list_close_p);
                holder.detailLayout.setVisibility(View.VISIBLE);
                holder.idText.setVisibility(View.VISIBLE);
                holder.manText.setVisibility(View.VISIBLE);
                holder.numberText.setVisibility(View.VISIBLE);

                String manId = dataList.get(groupPosition).item.get(childPosition).setStockManID;
                // A null field is shown as empty text rather than "null".
                manId = (manId == null) ? "" : manId;
                String g_color = "<font color=#A3AEB2>申報人身分: </font><font color=#E1E1E1>" + manId + "</font>";
                holder.idText.setText(Html.fromHtml(g_color));
                holder.idText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize * 0.95));

                String totalNumber = dataList.get(groupPosition).item.get(childPosition).totalsetStockNumber;
                totalNumber = (totalNumber == null) ? "" : totalNumber;
                String i_color = "<font color=#A3AEB2>受讓人: </font><font color=#E1E1E1>" + totalNumber + "</font>";
                holder.numberText.setText(Html.fromHtml(i_color));
                holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize * 0.95));

                String manAble = dataList.get(groupPosition).item.get(childPosition).ManAble;
                manAble = (manAble == null) ? "" : manAble;
                // With a valid-period value the panel keeps three lines; without it, manText is
                // collapsed to zero height and hidden, and the panel shrinks to two lines, 3 text
                // heights. With textSize 42 that is 189 versus 126 pixels.
                if(!"".equals(manAble)){
                    String h_color = "<font color=#A3AEB2>有效轉讓期間: </font><font color=#E1E1E1>" + manAble + "</font>";
                    holder.manText.setVisibility(View.VISIBLE);
                    holder.manText.getLayoutParams().height = (int)(textSize * 1.5);
                    holder.detailLayout.getLayoutParams().height = (int)(textSize * 4.5);
                    holder.manText.setText(Html.fromHtml(h_color));
                    holder.manText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize * 0.95));
                } else {
                    String h_color = "<font color=#A3AEB2>受讓人: </font><font color=#E1E1E1>" + manAble + "</font>";
                    holder.manText.setText(Html.fromHtml(h_color));
                    holder.manText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize * 0.95));

                    holder.manText.getLayoutParams().height = 0;
                    holder.detailLayout.getLayoutParams().height = (int)(textSize * 3);

                    holder.manText.setVisibility(View.GONE);
                }
            } else {
                // A closed row only hides the panel and shows the open arrow; the detail texts
                // keep their old content until the row is bound open again.
                holder.arrowView.setBackgroundResource(DrawableIds.b_tbar_list_open_n);
                holder.detailLayout.setVisibility(View.GONE);
            }

            holder.dateText.invalidate();
            holder.setNumberText.invalidate();
            holder.reversNumberText.invalidate();
            holder.reverserText.invalidate();
            holder.detailLayout.invalidate();
            holder.idText.invalidate();
            holder.manText.invalidate();
            holder.numberText.invalidate();

            // A new listener is set on every bind. Toggling flips the record's stored state and redraws
            // the whole list.
            convertView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // remove returns false when the record was not open, so it is added; a
                    // successful remove closes it. notifyDataSetChanged then binds every visible
                    // row again.
                    if (!expandedItems.remove(record)) expandedItems.add(record);
                    adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (dataList.get(groupPosition).item == null)
                return 0;
            else
                return dataList.get(groupPosition).item.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return dataList.get(groupPosition).date;
        }

        @Override
        public int getGroupCount() {
            // Before the first setData the list is null, so no groups are shown.
            if(dataList == null)
                return 0;
            else
                return dataList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            YearHolder holder;

            if(convertView == null){
                convertView = context.getLayoutInflater().inflate(LayoutIds.native_hold_stock_year_title, parent, false);

                holder = new YearHolder();

                holder.yearTitleText = (TextView)convertView.findViewById(IdRes.text_year_title);
                holder.yearTitleText.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(context);
                holder.yearTitleText.setGravity(Gravity.LEFT);
                convertView.setTag(holder);
            } else {
                holder = (YearHolder) convertView.getTag();
            }

            convertView.setId(groupPosition);
            holder.yearTitleText.setText(dataList.get(groupPosition).date);
            holder.yearTitleText.setTextColor(yearTitleColor);
            holder.yearTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            holder.yearTitleText.invalidate();
            // The empty listener makes the header consume taps, so the list's own group-click
            // handling does not collapse the groups the handler expanded.
            convertView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private class YearHolder{
        TextView yearTitleText;//年
    }

    /**
     * Per-row view cache stored as the row tag; expanded mirrors expandedItems for the record last
     * bound to the row.
     */
    private class ChildHolder{
        TextView dateText;//日期
        TextView setNumberText;
        TextView reversNumberText;
        TextView reverserText;//申報人

        View arrowView;//箭頭
        LinearLayout detailLayout;//底layout
        TextView idText;//申報人ID
        TextView manText;
        TextView numberText;

        View dividerView;
        boolean expanded = false;
    }

    /**
     * Handler built with a callback and bound to the looper of the thread that creates the
     * fragment; refreshData and both listeners post message 0 to it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case requestType:
                    // A null list with the flag still set means a reply is pending, so nothing
                    // changes yet.
                    if (directorQualityList == null && hasOtherPrice)
                        break;

                    // A null list with the flag cleared means the request failed or timed out, so
                    // the no-data text replaces the list.
                    if(directorQualityList == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        break;
                    }

                    contentLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    adapter.setData(directorQualityList);

                    // Expands every group from last to first; with three groups it expands 2, 1,
                    // then 0, so all records show without tapping a header.
                    for (int i = 0; i < directorQualityList.size(); i++) {
                        listView.expandGroup(directorQualityList.size() - (i + 1));
                    }
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    // Other message codes are left unhandled by returning false.
                    return false;
            }
            return true;
        }
    });

}
