/*
 * Shows a stock's director pledge records as an expandable list: each group is a date entry, and
 * each child is a pledge record that opens a detail panel when tapped. The stock code comes from
 * the fragment arguments, the saved state or setSTKItem. refreshData sends the SpNewPStk command
 * through the exchange path or to server "S", depending on ServerState.isExchangeMode. Both reply
 * callbacks parse into directorQualityList and post initialState to uiHandler, which chooses
 * between the list and the no-data text. directorQualityList and loadPending are shared by the
 * callbacks, refreshData and the handler, and onCreateView must run before any message is handled,
 * because the handler uses the views it creates.
 */
package app.brokerage;

import app.ui.AlertHelper;
import app.util.ScreenUtil;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.ServerState;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;

import java.util.ArrayList;
import java.util.HashSet;

import request.RequestBuilder;
import app.net.TelegramCallback;
import app.net.TelegramData;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import dialog.DialogUtil;
import app.util.DisplayUtil;

public class DirectorQualityFragment extends BaseStockFragment {

    /**
     * Log tag, used only when DEBUG is set.
     */
    private static String TAG = "NativeDirectorsQuality";
    private static boolean DEBUG;
    private View rootView;
    private ExpandableListView listView;
    private QualityAdapter adapter;
    /**
     * Parsed reply for the current stock. The handler reads null together with loadPending to
     * choose between waiting and showing the no-data text.
     */
    private ArrayList<NativeDirectorQualityList> directorQualityList;
    /**
     * Stock code sent with each request. setSTKItem replaces a null code with an empty string,
     * onCreate restores it from the arguments or the saved state, and onSaveInstanceState writes
     * it back.
     */
    private String idCode;
    private String[] listItemStyles, popViewStyles;
    /**
     * A fifth of the screen width in pixels, set in onCreateView; the adapter keeps its own
     * separate columnWidth.
     */
    private int columnWidth = 0;
    private LinearLayout contentLayout;

    /**
     * Sends SpNewPStk for idCode to server "S", and the reply arrives at telegramCallback. A
     * negative send result means the request was not sent, so loading is cleared, the mapped error
     * is shown and the progress dialog is closed here.
     */
    private void requestNewPStocks() {
        String command = RequestBuilder.getInstance().buildServerCommand("SpNewPStk", idCode);
        int result = PublishTelegram.getInstance().sendToServer("S", command,telegramCallback);
        if (result < 0) {
            loadPending = false;
            DialogUtil.showMessage(context,
                    AlertHelper.getErrorMessage(activity, result));
            loadingIndicator.dismissProgressDialog();
        }

    }

    /**
     * Handles server-path replies. Success needs zero service and result codes plus a "000" return
     * code read from the raw bytes, and the body is then parsed from those same raw bytes rather
     * than from content.
     */
    private TelegramCallback telegramCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramData telegramData) {
            loadingIndicator.dismissProgressDialog();
            String check = ParserTelegram.getReturnCode(ByteUtil.readString(telegramData.rawData));
            if (telegramData.serviceCode == 0 && telegramData.resultCode == 0 && check.equals("000")) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                directorQualityList = ParserTelegram.parseDirectorQuality(ByteUtil.readString(telegramData.rawData));
                uiHandler.sendEmptyMessage(initialState);
            } else {
                // On failure loading is cleared and the list is dropped, so the handler shows the
                // no-data text.
                loadPending = false;
                directorQualityList = null;
                DialogUtil.showMessage(context,telegramData.message);
                Message message = uiHandler.obtainMessage();
                message.what = initialState;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onClosed() {
            loadPending = false;
            DialogUtil.showMessage(context,
                    labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = initialState;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Switching stocks resets state: a null code becomes an empty string, loadPending is set so
     * the handler waits instead of showing no data, and the old list is dropped so the previous
     * stock's records are not shown.
     */
    @Override
    public void setSTKItem(STKItem stockItem) {
        super.setSTKItem(stockItem);
        if (DEBUG)
            Log.d(TAG, "setSTKItem");
        if (stockItem.code != null) {
            idCode = stockItem.code;
        } else {
            idCode = "";
        }
        loadPending = true;
        directorQualityList = null;
    }

    /**
     * Sends the request for the active mode, then refreshes the view at once from whatever list is
     * held; the reply callback posts its own message to update the view again.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        if (ServerState.isExchangeMode())
            requestQualityData();
        else
            requestNewPStocks();

        // Only a held list is pushed to the adapter here. With none, the handler either waits
        // (loadPending set) or shows the no-data text.
        if (directorQualityList != null)
            adapter.setData(directorQualityList);

        uiHandler.sendEmptyMessage(initialState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads idCode from the arguments, defaulting to empty; a restore takes the
        // value saved by onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            idCode = bundle.getString("idCode", "");
        } else {
            idCode = savedInstanceState.getString("idCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        properties = ConfigLoader.getProperties(context);
        properties = ConfigLoader.getProperties(context);

        // Integer pixels: a 1080-pixel-wide screen gives 216.
        columnWidth = (int) ScreenUtil.getScreenWidth(context) / 5;
        // Comma-separated style values. A missing property becomes the empty default, which splits
        // into a single empty element.
        listItemStyles = properties.getProperty("STOCK_ADJORNAL_LISTITEM", "")
                .split(",");
        popViewStyles = properties.getProperty("STOCK_ADJORNAL_POPVIEW", "")
                .split(",");

        // The header row and its four labels are fixed at 18 ratio units tall. The labels name the
        // four fields every child row shows: change date, pledged shares, released shares and
        // pledgor.
        rootView = inflater.inflate(LayoutIds.native_directiors_quality, container, false);
        LinearLayout teb_layout = (LinearLayout) rootView.findViewById(IdRes.teb_layout);
        teb_layout.getLayoutParams().height = (int) (ScreenUtil.getRatioSize(context, 18));
        teb_layout.setBackgroundColor(0xff090a0b);

        TextView text_change_date = (TextView) rootView.findViewById(IdRes.text_change_date);
        text_change_date.getLayoutParams().height = (int) (ScreenUtil.getRatioSize(context, 18));
        text_change_date.setText("異動日期");
        TextView text_set_stock = (TextView) rootView.findViewById(IdRes.text_set_stock);
        text_set_stock.getLayoutParams().height = (int) (ScreenUtil.getRatioSize(context, 18));
        text_set_stock.setText("設質股數");
        TextView text_revers_stock = (TextView) rootView.findViewById(IdRes.text_revers_stock);
        text_revers_stock.getLayoutParams().height = (int) (ScreenUtil.getRatioSize(context, 18));
        text_revers_stock.setText("解質股數");
        TextView text_reverser = (TextView) rootView.findViewById(IdRes.text_reverser);
        text_reverser.getLayoutParams().height = (int) (ScreenUtil.getRatioSize(context, 18));
        text_reverser.setText("設質人");

        listView = (ExpandableListView) rootView
                .findViewById(IdRes.adjornal_listview);
        // Removes dividers, the group indicator and the group listeners; groups are expanded from
        // the handler, not by the user.
        listView.setDivider(null);
        listView.setChildDivider(null);
        adapter = new QualityAdapter();
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(null);
        listView.setOnGroupExpandListener(null);

        contentLayout = (LinearLayout) rootView
                .findViewById(IdRes.content_layout);

        // Shown in place of contentLayout when the handler finds no list.
        noDataText = (TextView) rootView
                .findViewById(IdRes.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.getRatioSize(context, 16));

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops messages already queued, so they are not handled against views that belong to a
        // destroyed view hierarchy.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putString("idCode", idCode);
    }

    /**
     * Maps directorList onto the expandable list: each NativeDirectorQualityList is a group titled
     * by its date, and its item list supplies the children. Until setData runs, directorList is
     * null and the group count is zero.
     */
    private class QualityAdapter extends BaseExpandableListAdapter {

        private final int groupColor = 0xffffb600;
        private final int childColor = 0xffe1e1e1;
        private ArrayList<NativeDirectorQualityList> directorList;
        /**
         * Records whose detail panel is open, keyed by the record object as Director defines
         * equality, so the open state follows the data when row views are recycled.
         */
        private final HashSet<NativeDirectorQualityList.Director> expandedItems = new HashSet<NativeDirectorQualityList.Director>();
        private int columnWidth, unitSize, halfWidth;

        /**
         * Also computes sizes from the screen. With a 1080-pixel screen and a unitSize of 42,
         * columnWidth is (1080 - 84) / 4 = 249 and halfWidth is 540. This must run before any row
         * is bound, because rows size themselves from these values.
         */
        public void setData(ArrayList<NativeDirectorQualityList> directorQualityList) {
            this.directorList = directorQualityList;
            this.unitSize = (int) ScreenUtil.getRatioSize(context, 14);
            this.columnWidth = (int) (ScreenUtil.getScreenWidth(context) - unitSize * 2) / 4;
            this.halfWidth = (int) (ScreenUtil.getScreenWidth(context)) / 2;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // A group with no item list yields an empty string instead of a record.
            if (directorList.get(groupPosition).item == null)
                return "";
            return directorList.get(groupPosition).item.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every id is 0; hasStableIds returns false, so the list does not rely on these ids.
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            QualityChildHolder holder = null;

            // A new row is inflated, padded and sized once. A recycled row reuses the holder
            // stored in its tag and is only rebound below.
            if (convertView == null) {
                convertView = context.getLayoutInflater().inflate(
                        LayoutIds.native_director_quallity_childitem,
                        parent, false);
                convertView.setPadding((int) ScreenUtil.getRatioSize(context, 3),
                        (int) ScreenUtil.getRatioSize(context, 5),
                        (int) ScreenUtil.getRatioSize(context, 3),
                        (int) ScreenUtil.getRatioSize(context, 5));

                holder = new QualityChildHolder();

                holder.date = (TextView) convertView.findViewById(IdRes.text_date);
                holder.date.setTextColor(childColor);
                holder.setNumber = (TextView) convertView
                        .findViewById(IdRes.text_set_number);
                holder.setNumber.setTextColor(childColor);
                holder.reverNumber = (TextView) convertView
                        .findViewById(IdRes.text_revers_number);
                holder.reverNumber.setTextColor(childColor);
                holder.reverser = (TextView) convertView
                        .findViewById(IdRes.text_reverser);
                holder.reverser.setTextColor(childColor);

                holder.arrowView = convertView.findViewById(IdRes.item_arrow);
                // The arrow is 0.8 units wide and 1 unit tall; with a unitSize of 42 that is 33 by
                // 42 pixels.
                holder.arrowView.getLayoutParams().width = (int) (unitSize * 0.8);
                holder.arrowView.getLayoutParams().height = unitSize;
                holder.arrowView.setVisibility(View.VISIBLE);

                holder.detailLayout = (RelativeLayout) convertView.findViewById(IdRes.dn_layout);
                // The detail panel is 3 units tall and holds three lines, each half the screen
                // wide and 1.5 units tall.
                holder.detailLayout.getLayoutParams().height = unitSize * 3;

                holder.setterIdText = (TextView) convertView.findViewById(IdRes.text_id);
                holder.setterIdText.getLayoutParams().width = halfWidth;
                holder.setterIdText.getLayoutParams().height = (int) (unitSize * 1.5);

                holder.manText = (TextView) convertView.findViewById(IdRes.text_man);
                holder.manText.getLayoutParams().width = halfWidth;
                holder.manText.getLayoutParams().height = (int) (unitSize * 1.5);

                holder.totalNumberText = (TextView) convertView.findViewById(IdRes.text_number);
                holder.totalNumberText.getLayoutParams().width = halfWidth;
                holder.totalNumberText.getLayoutParams().height = (int) (unitSize * 1.5);

                holder.dividerView = convertView.findViewById(IdRes.child_divider);
                holder.dividerView.getLayoutParams().height = (int) ScreenUtil.getRatioSize(context, 1);

                convertView.setTag(holder);
            } else {
                holder = (QualityChildHolder) convertView.getTag();
            }

            // Keeps only the text after the first slash, so "ab/cd" shows as "cd". With no slash,
            // indexOf gives -1 and substring(0) keeps the whole text.
            holder.date.setText(directorList.get(groupPosition).item.get(childPosition).date.substring(directorList.get(groupPosition).item.get(childPosition).date.indexOf("/")+1));
            holder.setNumber.setText(directorList.get(groupPosition).item.get(childPosition).setStockNumber);
            holder.reverNumber.setText(directorList.get(groupPosition).item.get(childPosition).reverStockNumber);
            holder.reverser.setText(directorList.get(groupPosition).item.get(childPosition).setStockMan);


            // The expanded state is kept per record in expandedItems, so it follows the data and
            // not the recycled view. The bind step below re-applies it on every call.
            if (expandedItems.contains(directorList.get(groupPosition).item.get(childPosition))) {
                holder.arrowView.setBackgroundResource(DrawableIds.b_tbar_list_close_p);
                holder.detailLayout.setVisibility(View.VISIBLE);
                holder.setterIdText.setVisibility(View.VISIBLE);
                holder.manText.setVisibility(View.VISIBLE);
                holder.totalNumberText.setVisibility(View.VISIBLE);
                // The size is fitted on the plain label and value, which are the characters the
                // HTML version renders, using a width of halfWidth minus 15 and 0.95 units as the
                // size argument. The HTML then colours the label grey and the value light.
                ScreenUtil.fitTextSize(holder.setterIdText, "設質人身分: " + directorList.get(groupPosition).item.get(childPosition).setStockManID,
                        halfWidth - 15, (int) (unitSize * 0.95));
                String setterContent = "<font color=#A3AEB2>設質人身分: </font><font color=#E1E1E1>" + directorList.get(groupPosition).item.get(childPosition).setStockManID + "</font>";
                holder.setterIdText.setText(Html.fromHtml(setterContent));

                ScreenUtil.fitTextSize(holder.totalNumberText, "累積質設股數: " + directorList.get(groupPosition).item.get(childPosition).totalsetStockNumber,
                        halfWidth - 15, (int) (unitSize * 0.95));
                String totalNumberContent = "<font color=#A3AEB2>累積質設股數: </font><font color=#E1E1E1>" + directorList.get(groupPosition).item.get(childPosition).totalsetStockNumber + "</font>";
                holder.totalNumberText.setText(Html.fromHtml(totalNumberContent));

                ScreenUtil.fitTextSize(holder.manText, "質權人: " + directorList.get(groupPosition).item.get(childPosition).ManAble,
                        halfWidth - 15, (int) (unitSize * 0.95));
                String manContent = "<font color=#A3AEB2>質權人: </font><font color=#E1E1E1>" + directorList.get(groupPosition).item.get(childPosition).ManAble + "</font>";
                holder.manText.setText(Html.fromHtml(manContent));
            } else {
                // Collapsed rows show the open arrow and hide the detail panel.
                holder.arrowView.setBackgroundResource(DrawableIds.b_tbar_list_open_n);
                holder.detailLayout.setVisibility(View.GONE);
            }

            holder.date.invalidate();
            holder.setNumber.invalidate();
            holder.reverNumber.invalidate();
            holder.reverser.invalidate();
            holder.detailLayout.invalidate();
            holder.setterIdText.invalidate();
            holder.manText.invalidate();
            holder.totalNumberText.invalidate();

            // The listener is replaced on every bind, so a recycled row toggles the record at its
            // current positions. A toggle removes the record if it is present, otherwise adds it,
            // and notifyDataSetChanged rebinds the rows so the panel opens or closes.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NativeDirectorQualityList.Director record = directorList.get(groupPosition).item.get(childPosition);
                    if (!expandedItems.remove(record))
                        expandedItems.add(record);
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Reports no children for a group with no item list.
            if (directorList.get(groupPosition).item == null)
                return 0;
            else
                return directorList.get(groupPosition).item.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The group object is its date text, the same text used as the row title.
            return directorList.get(groupPosition).date;
        }

        @Override
        public int getGroupCount() {
            // A null list, as before setData or after a failed load, counts as zero groups.
            return directorList == null ? 0 : directorList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            QualityGroupHolder holder = null;

            if (convertView == null) {
                convertView = context.getLayoutInflater().inflate(
                        LayoutIds.native_stock_adjornal_item, parent, false);

                holder = new QualityGroupHolder();

                holder.titleText = (TextView) convertView
                        .findViewById(IdRes.text_jornal_title);
                holder.titleText.getLayoutParams().width = (int) ScreenUtil.getScreenWidth(context);
                holder.titleText.setGravity(Gravity.LEFT);

                ((TextView) convertView.findViewById(IdRes.text_jornal_value))
                        .setVisibility(View.GONE);


                ((ImageView) convertView.findViewById(IdRes.item_arrow))
                        .setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (QualityGroupHolder) convertView.getTag();
            }

            // The row id is set to the group index on every bind.
            convertView.setId(groupPosition);

            holder.titleText.setText(directorList.get(groupPosition).date);
            holder.titleText.setTextColor(groupColor);
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize);
            holder.titleText.invalidate();

            // The empty listener makes the row clickable, so the row takes the tap itself and the
            // list's group click handling never runs, which keeps the groups from collapsing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

    private class QualityGroupHolder {
        TextView titleText;
    }

    private class QualityChildHolder {
        TextView date, setNumber, reverNumber, reverser, setterIdText, manText, totalNumberText;
        View dividerView, arrowView;
        RelativeLayout detailLayout;
    }

    /**
     * Exchange-mode counterpart of requestNewPStocks: the same command name and stock code are
     * built for the exchange, the reply goes to exchangeCallback, and a negative send result gets
     * the same cleanup.
     */
    @Override
    protected void requestQualityData() {
        String command = RequestBuilder.getInstance().buildExchangeCommand("SpNewPStk", idCode);
        int result = PublishTelegram.getInstance()
                .sendExchange(command, exchangeCallback);
        if (result < 0) {
            loadPending = false;
            DialogUtil.showMessage(context,
                    AlertHelper.getErrorMessage(activity, result));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Message code for the only state the handler knows. As a final int with a constant
     * initializer, it can serve as the switch case label.
     */
    private final int initialState = 0;
    /**
     * @category 與server連線request callback
     */
    private TelegramCallback exchangeCallback = new TelegramCallback() {
        // Success here needs zero service and result codes and "000" found at an index above 0 in
        // content, so a match at the first character does not count. The list is then parsed from
        // content.
        @Override
        public void onResponse(TelegramData telegramData) {
            loadingIndicator.dismissProgressDialog();
            if (telegramData.serviceCode == 0 && telegramData.resultCode == 0 && telegramData.content.indexOf("000") > 0) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                directorQualityList = ParserTelegram.parseDirectorQuality(telegramData.content);
                uiHandler.sendEmptyMessage(initialState);
            } else {
                // Failure clears loading but leaves directorQualityList as it was, so the handler
                // shows the held list if there is one and the no-data text otherwise.
                loadPending = false;
                DialogUtil.showMessage(context,telegramData.message);
                Message message = uiHandler.obtainMessage();
                message.what = initialState;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onClosed() {
            // After a close without a reply, the timeout label is shown and the handler shows the
            // held list or the no-data text, since loadPending is now false.
            loadPending = false;
            DialogUtil.showMessage(context,
                    labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = initialState;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Built with the Handler(Callback) constructor, so messages run on the looper of the thread
     * that created the fragment, and the callbacks post here so the list views are updated on that
     * thread.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case initialState:
                    // Three outcomes: no list while a load is pending leaves the view unchanged,
                    // no list otherwise shows the no-data text, and a held list is shown with
                    // every group expanded.
                    if (directorQualityList == null && loadPending) {
                        // still waiting for the response
                    } else if (directorQualityList == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        adapter.setData(directorQualityList);
                        // Expands groups from last to first; with 3 groups the calls are
                        // expandGroup(2), expandGroup(1) and expandGroup(0).
                        for (int i = 0; i < directorQualityList.size(); i++)
                            listView.expandGroup(directorQualityList.size() - i - 1);
                        // Rebinds every row, so the sizes computed in setData and the new records
                        // take effect.
                        adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    // Unknown codes return false, so the Handler's own handleMessage receives
                    // them.
                    return false;
            }

            return true;
        }
    });
}
