/*
 * Shows one stock's table of invested companies, with one row per company: a name, a money column
 * the user can pick, a holding column the user can pick, and an evaluation method. A query for the
 * current stock id goes out on one of two transports. The reply is parsed into a NativeInvestInfo,
 * and the callback posts initialCode to uiHandler. The handler then switches between the table and
 * the no-data text and refreshes the list adapter. Two ListPopupWindows set moneyIndex and
 * valueIndex, which are saved with saveIndex, restored in onCreate and read by the row adapter on
 * every redraw. onCreateView must run before setStockItem or any response, because both use the
 * adapter it creates.
 */
package app.brokerage;

import app.ui.AlertHelper;
import android.graphics.drawable.Drawable;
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
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.net.PacketListener;
import app.net.TelegramResponse;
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
import com.drateto.variable.object.nativeafter.NativeInvestInfo;

import request.RequestBuilder;

public class NativeTransInvestFragment extends BaseStockFragment {
    /**
     * When true, each successful response's content is written to the log under logTag.
     */
    private static boolean debugLog = false;
    /**
     * Also the prefix of the keys for the two saved column choices, so changing it means
     * selections stored under the old keys are no longer read.
     */
    private static String logTag = "NativeTransInvestInfo";
    /**
     * The stock code sent with each query; onCreate restores it, setStockItem replaces it, and
     * onSaveInstanceState writes it out.
     */
    private String stockId;
    //lay out
    private View rootView;
    private TextView dateText;
    private TextView moneyText;
    private TextView valueText;

    private ListPopupWindow moneyPopup;
    private ListPopupWindow valuePopup;

    /**
     * Each header has its own pair of arrows: the open arrow while its popup is hidden, the close
     * arrow while it is showing.
     */
    private Drawable moneyArrowOpen;
    private Drawable moneyArrowClose;
    private Drawable valueArrowOpen;
    private Drawable valueArrowClose;

    private final int textColorGray = 0xffa3aeb2;
    private final int itemTextColor = 0xffe1e1e1;
    /**
     * moneyIndex picks the first data column: 0 is this_invest_money, 1 is total_invest_money, and
     * any other value is surface_money.
     */
    private int moneyIndex = 0,moneyIndexDefault = 0,moneyOptionCount = 2;
    /**
     * valueIndex picks the second data column: 0 is stock_value, and any other value is
     * stock_rate.
     */
    private int valueIndex = 0,valueIndexDefault = 0,valueOptionCount = 1;
    private LinearLayout contentLayout;

    //list view
    private ListView listView;
    private InvestInfoAdapter infoAdapter;
    private int columnWidth = 0;

    //resource
    private NativeInvestInfo investInfo;

    /**
     * The only message code uiHandler handles; a message with any other what returns false.
     */
    private final int initialCode = 0x00;

    //handler
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what)
            {
                // Every response, timeout and column change ends here, so this is the one place
                // that chooses between the table and the no-data text and redraws the rows.
                case initialCode:
                    // Null here means nothing has been parsed yet, the request on the newer path
                    // failed, or setStockItem reset the data.
                    if(investInfo == null)
                    {
                        //show no data
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);

                    dateText.setText(investInfo.date);
                    infoAdapter.notifyDataSetChanged();
                    // Puts both header arrows back to the open state after a redraw.
                    valueText.setCompoundDrawables(null, null, valueArrowOpen, null);
                    moneyText.setCompoundDrawables(null, null, moneyArrowOpen, null);
                    return true;
            }

            return false;
        }
    });

    private PacketListener legacyCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse response) {
            loadingIndicator.dismissProgressDialog();
            // Success needs a zero result, a zero error code, and "000" found in the content at
            // some index greater than 0, so a match at position 0 does not count.
            if(response.result==0 &&
                    response.errorCode==0 && response.content.indexOf("000")>0){
                if(debugLog) {
                    Log.d(logTag, "telegramData.content="
                            + response.content);
                }

                //parse
                investInfo = ParserTelegram.parseInvestInfo(response.content);
                infoAdapter.setInvestInfo(investInfo);
                uiHandler.sendEmptyMessage(initialCode);
            }else{
                // On failure investInfo is left as it was, so the handler redraws the last parsed
                // data, or the no-data text if there is none.
                ToastUtil.show(activity,response.errorMessage);

                Message initialMsg = uiHandler.obtainMessage();
                initialMsg.what = initialCode;
                uiHandler.sendMessage(initialMsg);
            }
        }

        @Override
        public void onClosed() {
            // The connection closed without a usable reply: the timeout text comes from appConfig,
            // and the view is redrawn with whatever state it holds now.
            ToastUtil.show(activity,appConfig.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message initialMsg = uiHandler.obtainMessage();
            initialMsg.what = initialCode;
            uiHandler.sendMessage(initialMsg);
        }
    };

    private PacketListener investCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse response) {
            loadingIndicator.dismissProgressDialog();
            // The return code is read from the raw bytes turned into a string, and it must equal
            // "000" exactly.
            String statusCode= ParserTelegram.getReturnCode(ByteUtil.bytesToString(response.rawBytes));
            if (response.result == 0 &&
                    response.errorCode == 0 && statusCode.equals("000")) {
                if (debugLog) {
                    Log.d(logTag, "telegramData.content="
                            + response.content);
                }
                //parse
                investInfo = ParserTelegram.parseInvestInfo(ByteUtil.bytesToString(response.rawBytes));
                infoAdapter.setInvestInfo(investInfo);
                uiHandler.sendEmptyMessage(initialCode);
            } else {
                // Clears both the fragment's copy and the adapter's copy, so getCount drops to 0
                // and the handler shows the no-data text.
                investInfo = null;
                infoAdapter.setInvestInfo(investInfo);

                ToastUtil.show(activity, response.errorMessage);

                Message initialMsg = uiHandler.obtainMessage();
                initialMsg.what = initialCode;
                uiHandler.sendMessage(initialMsg);
            }
        }

        @Override
        public void onClosed() {
            // Unlike the failure branch of onResponse, a timeout leaves investInfo as it was.
            ToastUtil.show(activity, appConfig.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message initialMsg = uiHandler.obtainMessage();
            initialMsg.what = initialCode;
            uiHandler.sendMessage(initialMsg);
        }
    };

    //for request data form server
    @Override
    public void setStockItem(STKItem item)
    {
        // infoAdapter is used below, so this needs onCreateView to have run first.
        super.setStockItem(item);

        if(debugLog) {
            Log.d(logTag,"setSTKItem");
        }

        // A null code becomes an empty string, so the query builder always gets a non-null id.
        if(item.code!=null)
        {
            this.stockId = item.code;
        }
        else
        {
            this.stockId = "";
        }

        // Drops the previous stock's rows before the next request; the list is not redrawn until a
        // message reaches uiHandler.
        investInfo = null;
        infoAdapter.setInvestInfo(null);
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // Both paths build the same query; they differ in the send method and the callback that
        // parses the reply.
        if (AppConfig.isLegacyQuery()) {
            requestInvestInfoLegacy();
        } else {
            requestInvestInfo();
        }
    }

    public NativeTransInvestFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A fresh creation reads the id from the fragment arguments, which must be set, with "" as
        // the default; a recreation reads the value that onSaveInstanceState stored.
        if(savedInstanceState == null)
        {
            this.stockId = getArguments().getString("stkID","");
        }
        else
        {
            this.stockId = savedInstanceState.getString("stkID");
        }

        // These keys match the ones written by saveIndex in OptionPopupAdapter's click handler, so
        // an earlier choice is in place before onCreateView uses it for the header text.
        int indexSelectMoney = getSavedIndex(logTag + "indexSelectMoney", moneyIndexDefault, moneyOptionCount);

        moneyIndex = indexSelectMoney;

        int indexSelectValue = getSavedIndex(logTag + "indexSelectValue", valueIndexDefault, valueOptionCount);

        valueIndex = indexSelectValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);
        // The screen minus one sixth, one fifth and 20 px, halved; on a 1080 px screen that is
        // (1080 - 180 - 216 - 20) / 2 = 332.
        int width = (int) (DisplayUtil.getScreenWidth(activity) - (DisplayUtil.getScreenWidth(activity) / 6.0f) - (DisplayUtil.getScreenWidth(activity) / 5.0f) -20)/2;
        columnWidth = width;

        rootView = inflater.inflate(LayoutIds.native_invest_info_layout,
                container, false);

        int textSize = (int)DisplayUtil.dpToPx(activity, 12);

        dateText = (TextView)rootView.findViewById(IdRes.text_date);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        dateText.setTextColor(0xffe4a90a);

        TextView companyText = (TextView)rootView.findViewById(IdRes.trans_invest_company);
        moneyText = (TextView)rootView.findViewById(IdRes.text_money);
        valueText = (TextView)rootView.findViewById(IdRes.text_value);

        TextView lawText = (TextView)rootView.findViewById(IdRes.text_law);

        // Comma-separated header labels from configuration, where entry i names the field that
        // index i selects; the restored index must be below the list length, or the header lookup
        // below throws.
        String[] moneyOptions = properties.getProperty("INVEST_INFO_MONEY",
                "").split(",");
        String[] valueOptions = properties.getProperty("INVEST_INFO_VALUE",
                "").split(",");


        companyText.setTextColor(textColorGray);
        companyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        companyText.setText("轉投資公司");
        companyText.setBackgroundColor(0xff090a0c);

        moneyText.setTextColor(textColorGray);
        moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        moneyText.setBackgroundColor(0xff182125);
        if(moneyOptions != null)
        {
            moneyText.setText(moneyOptions[moneyIndex]);
        }
        else
        {
            moneyText.setText("本期認列(千元)");
        }


        valueText.setTextColor(textColorGray);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        valueText.setBackgroundColor(0xff182125);
        if(valueOptions != null)
        {
            valueText.setText(valueOptions[valueIndex]);
        }
        else
        {
            valueText.setText("持股數(千股)");
        }

        lawText.setTextColor(textColorGray);
        lawText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        lawText.setText("評價法");
        lawText.setBackgroundColor(0xff090a0c);

        //set up drawable
        moneyArrowOpen = getResources().getDrawable(
                DrawableIds.stockinfo_btn_open);
        // setCompoundDrawables draws each drawable at its own bounds, so every arrow gets explicit
        // 15 by 12 dp bounds; without them it would have no size.
        moneyArrowOpen.setBounds(0, 0,
                (int)DisplayUtil.dpToPx(activity, 15),
                (int)DisplayUtil.dpToPx(activity, 12));

        moneyArrowClose = getResources().getDrawable(
                DrawableIds.stockinfo_btn_close);
        moneyArrowClose.setBounds(0, 0,
                (int)DisplayUtil.dpToPx(activity, 15),
                (int)DisplayUtil.dpToPx(activity, 12));

        valueArrowOpen = getResources().getDrawable(
                DrawableIds.stockinfo_btn_open);
        valueArrowOpen.setBounds(0, 0,
                (int)DisplayUtil.dpToPx(activity, 15),
                (int)DisplayUtil.dpToPx(activity, 12));

        valueArrowClose = getResources().getDrawable(
                DrawableIds.stockinfo_btn_close);
        valueArrowClose.setBounds(0, 0,
                (int)DisplayUtil.dpToPx(activity, 15),
                (int)DisplayUtil.dpToPx(activity, 12));

        //set up text view
        moneyText.setCompoundDrawables(null, null, moneyArrowOpen,  null);
        moneyText.setCompoundDrawablePadding((int)DisplayUtil.dpToPx(activity, 1));
        // Showing the popup swaps in the close arrow; the popup's dismiss listener swaps the open
        // arrow back.
        moneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyPopup.show();
                moneyText.setCompoundDrawables(null, null, moneyArrowClose,  null);
            }
        });

        valueText.setCompoundDrawables(null, null, moneyArrowOpen,  null);
        valueText.setCompoundDrawablePadding((int)DisplayUtil.dpToPx(activity, 1));
        valueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valuePopup.show();
                valueText.setCompoundDrawables(null, null, valueArrowClose,  null);
            }
        });

        //popup window
        moneyPopup = new ListPopupWindow(activity);
        // The cast happens before the integer math, so 1080 px gives 1080 * 1 / 3 = 360; the
        // height is nine times 12 dp here and six times for the value popup.
        moneyPopup.setWidth((int)DisplayUtil.getScreenWidth(activity)*1/3);
        moneyPopup.setHeight((int)DisplayUtil.dpToPx(activity, 12)*9);
        moneyPopup.setModal(true);

        // Sets the anchor view that is used for measuring the location of the
        // pop up.
        moneyPopup.setAnchorView(moneyText);

        // The money popup is shifted 12 dp from its anchor, and the value popup is shifted by a
        // third of the screen width.
        moneyPopup.setHorizontalOffset((int)DisplayUtil.dpToPx(activity, 12));

        // Set an Adapter for the list of options
        if(moneyOptions == null)
        {
            // Passing true ties this adapter to moneyIndex, moneyText and moneyPopup.
            moneyPopup.setAdapter(new OptionPopupAdapter(
                    new String[]{"本期認列(千元)"},true));
        }
        else
        {
            moneyPopup.setAdapter(new OptionPopupAdapter(
                    moneyOptions,true));
        }

        moneyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moneyText.setCompoundDrawables(null, null, moneyArrowOpen,  null);
            }
        });


        //value popup
        valuePopup = new ListPopupWindow(activity);
        valuePopup.setWidth((int)DisplayUtil.getScreenWidth(activity)*1/3);
        valuePopup.setHeight((int)DisplayUtil.dpToPx(activity, 12)*6);
        valuePopup.setModal(true);

        // Sets the anchor view that is used for measuring the location of the
        // pop up.
        valuePopup.setAnchorView(valueText);

        valuePopup.setHorizontalOffset((int)DisplayUtil.getScreenWidth(activity) / 3);

        // Set an Adapter for the list of options
        if(valueOptions == null)
        {
            valuePopup.setAdapter(new OptionPopupAdapter(
                    new String[] {"持股數(千股)"}, false));
        }
        else
        {
            // Passing false ties this adapter to valueIndex, valueText and valuePopup.
            valuePopup.setAdapter(new OptionPopupAdapter(
                    valueOptions, false));
        }

        valuePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                valueText.setCompoundDrawables(null, null, valueArrowOpen,  null);
            }
        });

        listView = (ListView)rootView.findViewById(
                IdRes.basedata_listview);

        // The adapter is created with the view; any investInfo parsed before the view existed is
        // handed to it right away.
        infoAdapter = new InvestInfoAdapter();
        if(investInfo!=null) infoAdapter.setInvestInfo(investInfo);

        listView.setAdapter(infoAdapter);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        // noDataText is inherited; the handler shows it whenever investInfo is null.
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops pending initialCode messages so none of them touches views of a hierarchy that has
        // been destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)    {
        super.onSaveInstanceState(outState);
        // onCreate reads this back when the fragment is recreated.
        outState.putString("stkID",stockId);
    }

    private void requestInvestInfo()
    {
        // The query name is fixed; only the stock id changes between calls.
        String json = RequestBuilder.getInstance().buildQuery("SpNewInvest", this.stockId);
        int result = PublishTelegram.getInstance().sendToServer("S",
                json, investCallback);

        // A negative return is treated as an immediate send failure: AlertHelper maps the code to
        // a message, and the loading dialog is dismissed here instead of in a callback.
        if(result < 0) {
            ToastUtil.show(activity,AlertHelper.getErrorMessage(activity, result));
            loadingIndicator.dismissProgressDialog();
        }
    }

    @Override
    protected void requestInvestInfoLegacy()
    {
        String json = RequestBuilder.getInstance().buildQuery("SpNewInvest", this.stockId);
        // The legacy transport sends the same query through send, and legacyCallback handles the
        // reply.
        int result = PublishTelegram.getInstance().send(json, legacyCallback);

        if(result < 0) {
            ToastUtil.show(activity,AlertHelper.getErrorMessage(activity, result));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * A popup list adapter, one per header; isMoneyMode decides which index is highlighted and
     * which header, index, key and popup a click updates.
     */
    private class OptionPopupAdapter extends BaseAdapter{
        String[] options;
        boolean isMoneyMode = false;
        /**
         * Reset from the fragment's current index on every getView call, so a click compares
         * against the current selection.
         */
        int selectedIndex;

        public OptionPopupAdapter(String[] options,boolean isMoney)
        {
            this.options = options;
            this.isMoneyMode = isMoney;
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing here looks up rows by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView optionText;
            int textSize = (int)DisplayUtil.dpToPx(activity, 12);
            // Inflates only when there is no recycled view; the text view is looked up again on
            // every call.
            if(convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(LayoutIds.listpopup_item,
                        parent, false);
            }

            optionText = (TextView)convertView.findViewById(
                    IdRes.textview_item);
            optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            optionText.setText(options[position]);

            // The row at the current index of its own mode is drawn blue, and the others dark
            // gray.
            selectedIndex = valueIndex;
            if(isMoneyMode)
            {
                selectedIndex = moneyIndex;
            }
            if(position == selectedIndex) {
                optionText.setBackgroundColor(0xff0c8bce);
            } else {
                optionText.setBackgroundColor(0xff2d3236);
            }

            optionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the option already selected does nothing, and the popup stays open.
                    if(selectedIndex != position) {
                        selectedIndex = position;
                        Message handlerMsg = uiHandler.obtainMessage();
                        handlerMsg.what = initialCode;
                        // The handler checks only what, so this obj value is not read.
                        handlerMsg.obj = 0;
                        if(isMoneyMode)
                        {
                            moneyText.setText(options[selectedIndex]);
                            moneyIndex = position;
                            // The same key that onCreate restores, so the choice survives a
                            // recreation.
                            saveIndex(logTag + "indexSelectMoney",moneyIndex);
                            // Dismissing fires the popup's dismiss listener, which restores the
                            // open arrow.
                            moneyPopup.dismiss();
                        }
                        else
                        {
                            valueText.setText(options[selectedIndex]);
                            valueIndex = position;
                            saveIndex(logTag + "indexSelectValue",valueIndex);
                            valuePopup.dismiss();
                        }
                        // The handler calls notifyDataSetChanged, and the row adapter's getView
                        // then reads the new index for every row.
                        uiHandler.sendMessage(handlerMsg);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Holds its own investInfo, separate from the fragment's field; the callbacks and setStockItem
     * keep the two in step through setInvestInfo.
     */
    private class InvestInfoAdapter extends BaseAdapter{

        private NativeInvestInfo investInfo;

        private int textSize;

        private int rightColumnWidth;
        private int leftColumnWidth;
        private int cellWidth;

        public void setInvestInfo(NativeInvestInfo info)
        {
            this.investInfo = info;

            // Sizes are recomputed on every set; cellWidth uses the same formula as columnWidth,
            // so a 1080 px screen gives 216, 180 and (1080 - 216 - 180 - 20) / 2 = 332.
            textSize = (int)DisplayUtil.dpToPx(activity, 14);
            rightColumnWidth = (int)(DisplayUtil.getScreenWidth(activity)/5.0f);
            leftColumnWidth = (int)(DisplayUtil.getScreenWidth(activity)/6.0f);
            cellWidth = (int)((DisplayUtil.getScreenWidth(activity) - rightColumnWidth - leftColumnWidth -20)/2);
        }

        @Override
        public int getCount() {
            // Null data or an empty list counts as zero rows; the list view asks getView only for
            // positions below this count, so getView can use investInfo without a check.
            if(investInfo == null) return 0;
            if(investInfo.item == null) return 0;
            if(investInfo.item.size() ==0) return 0;

            return investInfo.item.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read investInfo directly, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InvestRowHolder holder = null;

            // A new row caches its four text views in a holder stored as the view's tag, and a
            // recycled row takes the holder back instead of searching again.
            if(convertView == null) {
                holder = new InvestRowHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(
                        LayoutIds.native_trans_invest_item, parent, false);
                AbsListView.LayoutParams params = (AbsListView.LayoutParams)
                        convertView.getLayoutParams();
                holder.nameText = (TextView)convertView.findViewById(IdRes.iten_name);
                holder.firstValueText = (TextView)convertView.findViewById(
                        IdRes.item_seltab1);
                holder.secondValueText = (TextView)convertView.findViewById(
                        IdRes.item_seltab2);
                holder.evaluationText = (TextView)convertView.findViewById(
                        IdRes.item_evaluation);
                convertView.setTag(holder);
            } else {
                holder = (InvestRowHolder)convertView.getTag();
            }
            // A row whose entry is null is not filled here.
            if(investInfo.item!=null &&
                    investInfo.item.get(position) !=null)
            {

                holder.nameText.setText(
                        investInfo.item.get(
                                position).name);
                holder.nameText.setTextColor(itemTextColor);
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

                if(moneyIndex == 0) {
                    holder.firstValueText.setText(
                            investInfo.item.get(position).this_invest_money);
                } else if(moneyIndex == 1) {
                    holder.firstValueText.setText(
                            investInfo.item.get(position).total_invest_money);
                } else {
                    holder.firstValueText.setText(
                            investInfo.item.get(position).surface_money);
                }

                // For this-period and surface amounts, the color comes from
                // ByteUtil.getChangeColor with "0" and the cell text with its commas removed, so
                // "-1,250" becomes "-1250"; the total amount always uses itemTextColor.
                if(moneyIndex == 0 || moneyIndex == 2) {
                    holder.firstValueText.setTextColor(ByteUtil
                            .getChangeColor("0",
                                    holder.firstValueText
                                            .getText()
                                            .toString()
                                            .replaceAll(",", "")));
                } else {
                    holder.firstValueText.setTextColor(itemTextColor);
                }

                holder.firstValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                // Any valueIndex other than 0 shows stock_rate.
                if(valueIndex == 0) {
                    holder.secondValueText.setText(
                            investInfo.item.get(position).stock_value);
                } else {
                    holder.secondValueText.setText(
                            investInfo.item.get(position).stock_rate);
                }

                holder.secondValueText.setTextColor(itemTextColor);
                holder.secondValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

                holder.evaluationText.setText(investInfo.item.get(
                        position).evaluation);
                holder.evaluationText.setTextColor(itemTextColor);
                holder.evaluationText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);


            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InvestRowHolder viewHolder = (InvestRowHolder)v.getTag();
                }
            });

            return convertView;
        }
    }

    /**
     * The four text views of one table row, cached through the row's tag so recycled rows skip the
     * view lookups.
     */
    private class InvestRowHolder{
        TextView nameText;
        TextView firstValueText;
        TextView secondValueText;
        TextView evaluationText;
    }
}
