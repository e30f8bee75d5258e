/*
 * Builds the popup body that adds one stock to a chosen custom group. The constructor picks the
 * list type from the stock kind and config, loads the group names, then inflates a header and a
 * ListView whose adapter draws each group with its stored count against its maximum. A tap on a
 * group that is not full, passes the dispatcher and option checks, and does not yet hold the stock
 * sends a custom-list request. Its AddCallback hands a successful answer to the handler. The
 * handler stores the new group data, notifies the static AddCustomListener and ActionHub, and
 * redraws the list either now or when the host's cloud sync answers. Subclasses supply the item
 * names through initList and all colours, backgrounds and layout touches through the abstract
 * hooks.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import action.ActionHub;
import listener.AddCustomListener;
import app.customlist.CustomListStore;
import app.customlist.CustomStockManager;
import app.log.ErrorLogger;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import theme.ThemeColors2;
import app.ui.MenuClickHandler;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import com.drateto.function.BoolRes;
import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CloudSyncHost;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 自選股新增清單彈窗的共用基底：標題列加上各自選群組清單（名稱與已存數量），點選群組即送出新增。
 * 子類別只提供外觀（背景、文字色、數量欄顯示方式等）。
 */
public abstract class BaseCustomAddView extends View {
        /**
         * Config properties set by loadProperties; still null while initList runs.
         */
        protected Properties props;
        /**
         * Message strings for the back button text and every toast; like props, they are filled
         * only after initList returns.
         */
        protected Properties labels;
        protected Activity activity;
        protected IFunction function;
        protected Bundle args;
        protected STKItem stock;
        protected CustomStockManager financeManager;
        protected CustomListStore customListManager;
        /**
         * Chosen once in the constructor; it decides which groups listGroups returns.
         */
        protected EnumSet.CustomListType listType;
        protected View popupView;
        /**
         * Display names that the subclass fills in initList; read at the same position as
         * listNames, so it must hold one entry for every group name.
         */
        protected ArrayList<String> items;
        /**
         * Group keys, one row each; the adapter's row count comes from this list, and the handler
         * looks up selectedIndex and the confirmed group in it.
         */
        protected ArrayList<String> listNames;
        private final String tag = "BaseCommonAddCustomView";
        private DratetoTextView headText;
        protected Button headBackButton;
        private ListView listView;
        final private boolean editable = false;
        /**
         * Row last tapped; the handler reads it on first install to remove that group, and in case
         * 1 for the group it reports.
         */
        private int selectedIndex = 0;
        private String editGroupName = "";
        final private int normalStyle = 0;
        final private int editStyle = 1;
        private String gsn;
        /**
         * Scratch array of the stored group data split on "@", refilled on each tap of an editable
         * store.
         */
        private String[] groupParts;
        /**
         * Created in initViews, so it is still null while the initList and initListStyle hooks
         * run.
         */
        private CustomListAdapter adapter;
        /** The host's cloud sync of an add redraws the groups' counts once it answers. */
        private final ICloudSyncListener redrawOnAnswer = new ICloudSyncListener() {
                @Override
                public void onRegResponse(boolean success, String message) {
                        // Redraws whatever the success flag, so the counts refresh even when the
                        // sync fails.
                        adapter.notifyDataSetChanged();
                }
        };
        /**
         * Static, so one listener is shared by every instance and the last setOnAddCustomListener
         * call wins; null means no callback.
         */
        private static AddCustomListener addListener;
        protected Button confirmButton;
        protected Button cancelButton;
        /**
         * Built with the no-argument Handler constructor, so it runs on the looper of the thread
         * that created this view; AddCallback posts here so that store updates and the adapter
         * redraw run on that thread, whichever thread delivers the response. Every message must
         * carry a String[] of stock name, group data and group key in obj, and the request stamp
         * under GSN.
         */
        private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        String[] message = (String[]) msg.obj;
                        switch (msg.what) {
                                case 0:
                                        // Stores the returned group data under the request stamp,
                                        // then mirrors the same data into the local database.
                                        financeManager.updateGroup(activity, msg.getData().getString("GSN"), message[1], null);
                                        AlertHelper.syncStockListToDatabase(activity, msg.getData().getString("GSN"), message[1]);
                                        try {
                                                // Fills the label with the stock name and the
                                                // group's current display name.
                                                ToastUtil.show(activity, String.format(labels.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), message[0], customListManager.getGroupName(activity, message[2])));
                                        } catch (Exception e) {
                                                // 提示字串無法組成時不顯示提示
                                        }
                                        if (addListener != null) {
                                                // Uses the confirmed group from message[2], so a
                                                // second tap before the response does not change
                                                // the group used here.
                                                int maxCount = customListManager.getMaxCount(message[2]);
                                                // The listener gets the group key, its row index (-1
                                                // if listNames no longer holds it), the stock, and
                                                // the new stored count and maximum as strings.
                                                addListener.onCustomAdded(message[2], listNames.indexOf(message[2]), stock, String.valueOf(financeManager.countSecurities(message[2])), Integer.toString(maxCount));
                                        }
                                        // On first install, the saved list-name preference for
                                        // this app and user is cleared, and the group at
                                        // selectedIndex is removed from the list store.
                                        if (true == AppConfig.firstInstall) {
                                                PrefUtil.remove(activity, "LIST_STK_NAME" + "_" + AppConfig.appCode + "_" + AppConfig.userId);
                                                customListManager.removeGroup(activity, listNames.get(selectedIndex));
                                        }

                                        // When the activity is a CloudSyncHost and its sync
                                        // starts, the list redraws on the sync's answer; otherwise
                                        // the adapter redraws now.
                                        if (!((activity instanceof CloudSyncHost) && ((CloudSyncHost) activity).requestSync(message[2], ICloudSyncListener.ActionType.Edit, redrawOnAnswer))) {
                                                adapter.notifyDataSetChanged();
                                        }
                                        // Tells the dispatcher which group changed, with its key
                                        // and current display name.
                                        ActionHub.dispatcher.onGroupUpdated(message[2], customListManager.getGroupName(activity, message[2]));
                                        break;
                                // Runs the same store, first-install and sync steps as case 0, but
                                // shows no toast and calls no listener; the group it reports comes
                                // from selectedIndex instead of from the message.
                                case 1:
                                        financeManager.updateGroup(activity, msg.getData().getString("GSN"), message[1], null);
                                        AlertHelper.syncStockListToDatabase(activity, msg.getData().getString("GSN"), message[1]);
                                        if (true == AppConfig.firstInstall) {
                                                PrefUtil.remove(activity, "LIST_STK_NAME" + "_" + AppConfig.appCode + "_" + AppConfig.userId);
                                                customListManager.removeGroup(activity, listNames.get(selectedIndex));
                                        }

                                        if (!((activity instanceof CloudSyncHost) && ((CloudSyncHost) activity).requestSync(message[2], ICloudSyncListener.ActionType.Edit, redrawOnAnswer))) {
                                                adapter.notifyDataSetChanged();
                                        }
                                        ActionHub.dispatcher.onGroupUpdated(listNames.get(selectedIndex), customListManager.getGroupName(activity, listNames.get(selectedIndex)));
                                        break;
                        }
                }
        };

        /**
         * Takes both managers from the context when it implements IFunction; otherwise both stay
         * null here.
         */
        public BaseCustomAddView(Context context) {
                super(context);
                if (context instanceof IFunction) {
                        IFunction function = (IFunction) context;
                        financeManager = function.getCustomStockManager();
                        customListManager = function.getCustomListStore();
                }
        }

        /**
         * The order of the last three calls matters: initList runs before loadProperties and
         * initViews, so overrides can use listNames, listType and stock but not props, labels or
         * any view.
         */
        public BaseCustomAddView(Activity activity, IFunction function, Bundle bundle, STKItem stockItem) {
                this(activity);
                this.activity = activity;
                this.function = function;
                this.args = bundle;
                this.stock = stockItem;
                if (financeManager == null) {
                        financeManager = function.getCustomStockManager();
                }
                if (customListManager == null) {
                        customListManager = function.getCustomListStore();
                }
                // Only the exact value Y, which is also the default when the key is absent, lets
                // futures and options join securities lists.
                Boolean addFuturesAndOption = ConfigLoader.getConfig(activity).getProperty("ADD_FUTURES_AND_OPTION", "Y").equals("Y");
                // Order matters: OSF wins first (only when CUSTOM_LIST_OSF_A_CODE is non-empty),
                // then futures/options go to DRATETO when they may not be added to securities
                // lists, else DRATETO_SECURITIES.
                if (STKItem.isOverseasFutures(stockItem) && !TextUtils.isEmpty(ConfigLoader.getProperties(activity).getProperty("CUSTOM_LIST_OSF_A_CODE", null))) {
                        listType = EnumSet.CustomListType.OSF;
                } else if (!addFuturesAndOption && (STKItem.isFutures(stockItem) || STKItem.isOption(stockItem))) {
                        // For example, a futures stock with ADD_FUTURES_AND_OPTION set to N lands
                        // here unless the OSF branch took it; with Y it falls through to
                        // DRATETO_SECURITIES.
                        listType = EnumSet.CustomListType.DRATETO;
                } else {
                        listType = EnumSet.CustomListType.DRATETO_SECURITIES;
                }
                // Group keys for the chosen type; these same keys are later passed to
                // countSecurities, getMaxCount and the request.
                listNames = customListManager.listGroups(activity, listType);
                if (activity instanceof CloudSyncHost) {
                        // The host may narrow the groups for this stock; a null or empty result
                        // keeps the full list, while a non-empty one replaces it with a clone.
                        ArrayList<String> tmpNames = ((CloudSyncHost) activity).filterGroups(listNames, stockItem);
                        if (tmpNames != null && tmpNames.size() > 0) {
                                listNames = (ArrayList<String>) tmpNames.clone();
                        }
                }
                initList();
                loadProperties();
                initViews();
        }

        private void loadProperties() {
                // Both are fetched from ConfigLoader on each construction; labels supplies the
                // BACK text and every toast.
                props = ConfigLoader.getConfig(activity);
                labels = ConfigLoader.getMessages(activity);
        }

        /**
         * Hooks are called in a fixed order: getHeaderBackground and getTitle before the header is
         * styled, initHeaderExtras after headBackButton is sized and labelled, initListStyle after
         * listView is found but before the adapter exists, then getListBackground.
         */
        private void initViews() {
                LayoutInflater inflater = activity.getLayoutInflater();
                popupView = inflater.inflate(LayoutIds.popupwindow_common_add_custom_view, null);
                popupView.setBackgroundResource(getHeaderBackground());
                headText = (DratetoTextView) popupView.findViewById(IdRes.head_text);
                headText.setText(getTitle());
                // The header text size is 18 converted by DisplayUtil.toPixel, and its height is
                // 48 converted the same way; the back button gets 40.
                headText.setTextSize(DisplayUtil.toPixel(activity, 18));
                headText.setGravity(Gravity.CENTER);
                headText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.headerTextColor));
                headText.getLayoutParams().height = (int) DisplayUtil.toPixel(activity, 48);
                headText.invalidate();
                headBackButton = (Button) popupView.findViewById(IdRes.head_back_button);
                headBackButton.getLayoutParams().height = (int) DisplayUtil.toPixel(activity, 40);
                headBackButton.setBackgroundResource(getHeaderButtonBackground());
                // The BACK label is fitted into a quarter of the screen width, e.g. 270 on a
                // 1080-wide screen, at a base size of 14 converted by toPixel.
                DisplayUtil.setFitText(
                        headBackButton,
                        labels.getProperty("BACK"),
                        (int) DisplayUtil.getScreenWidth(activity) / 4,
                        DisplayUtil.toPixel(activity, 14),
                        SkinUtility.getSkinColor(ThemeColors2.headerTextColor));
                initHeaderExtras();

                listView = (ListView) popupView.findViewById(IdRes.listview);
                initListStyle();
                adapter = new CustomListAdapter();
                listView.setBackgroundResource(getListBackground());
                listView.setDividerHeight(1);
                listView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
                listView.setAdapter(adapter);
        }

        /**
         * Replaces the shared listener for all instances, including popups already shown; pass
         * null to stop callbacks.
         */
        public static void setOnAddCustomListener(AddCustomListener listener) {
                addListener = listener;
        }

        /**
         * View.VISIBLE shows the separate count button and keeps names plain; any other value
         * hides it, and getView appends (count/max) to each name instead. Called for every row
         * drawn.
         */
        protected abstract int getCountVisibility();

        /**
         * Must fill items with one display name per entry of listNames, in the same order; runs
         * inside the constructor after listNames is set but before props, labels and views exist.
         */
        protected abstract void initList();

        protected abstract String getTitle();

        protected abstract int getListBackground();

        /**
         * Applied only when a row view is first inflated, not when a row is reused.
         */
        protected abstract int getItemBackground();

        protected abstract int getHeaderButtonBackground();

        protected abstract int getHeaderBackground();

        /**
         * Colour of the count text and of names in groups that still have room.
         */
        protected abstract int getItemTextColor();

        /**
         * Colour of names in groups that are full.
         */
        protected abstract int getFullTextColor();

        /**
         * Runs after listView is found and before the adapter is created or set.
         */
        protected abstract void initListStyle();

        /**
         * Runs after the header title and back button are set up, before the list is touched.
         */
        protected abstract void initHeaderExtras();

        private class CustomListAdapter extends BaseAdapter {
                /**
                 * Holder of the row last bound; reassigned on each getView call, so it is only
                 * meaningful inside that call.
                 */
                private ItemHolder holder;

                @Override
                public int getCount() {
                        // The row count follows listNames, not items, so items must be at least as
                        // long.
                        return listNames != null ? listNames.size() : 0;
                }

                @Override
                public Object getItem(int position) {
                        return items.get(position);
                }

                @Override
                public long getItemId(int position) {
                        return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                                // A row is styled only when it is first inflated; a recycled row
                                // keeps this setup, and only its text, count background and
                                // listeners are redone below.
                                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_common_add_custom, parent, false);
                                convertView.getLayoutParams().height = (int) DisplayUtil.toPixel(activity, 48);
                                convertView.setBackgroundResource(getItemBackground());
                                // The description records the position at inflation time and is
                                // not updated when the row is reused for another position.
                                convertView.setContentDescription("PopupwindowList" + position);
                                holder = new ItemHolder();
                                holder.textView = (TextView) convertView.findViewById(IdRes.text);
                                if (getCountVisibility() == View.VISIBLE)
                                        holder.textView.setGravity(Gravity.CENTER_VERTICAL);
                                else {
                                        // -1 is MATCH_PARENT, so without the count button the name
                                        // spans the row, with a left margin of 10 converted by
                                        // toPixel.
                                        LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams) holder.textView.getLayoutParams();
                                        tp.width = -1;
                                        tp.leftMargin = (int) DisplayUtil.toPixel(activity, 10);
                                        holder.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                }

                                holder.countButton = (Button) convertView.findViewById(IdRes.count);
                                holder.countButton.setBackgroundResource(DrawableIds.phone_alarm_n);
                                holder.countButton.getLayoutParams().width = (int) DisplayUtil.toPixel(activity, 56);
                                holder.countButton.setVisibility(getCountVisibility());
                                // Not focusable or clickable, so taps on the count fall through to
                                // the row's click listener.
                                holder.countButton.setFocusable(false);
                                holder.countButton.setClickable(false);
                                convertView.setTag(holder);
                        } else {
                                holder = (ItemHolder) convertView.getTag();
                        }
                        // Cleared first because the view may be recycled from another group.
                        holder.textView.setText("");
                        holder.countButton.setText("");
                        holder.countButton.setBackgroundResource(DrawableIds.phone_alarm_n);

                        // A pass-through touch listener replaces any blocker left from a full
                        // group that this view showed before, so clicks work again.
                        convertView.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {

                                        return false;
                                }
                        });
                        // Stored count of the group, compared below with its maximum.
                        int itemCount = getItemCount(position);
                        // The count text is fitted into a fifth of the screen width, e.g. 216 on a
                        // 1080-wide screen, at a base size of 16.
                        DisplayUtil.setFitText(holder.countButton, String.valueOf(itemCount), (int) (DisplayUtil.getScreenWidth(activity) / 5), DisplayUtil.toPixel(activity, 16), getItemTextColor());
                        // A group counts as full when its stored count reaches or passes this
                        // maximum; e.g. 50 of 50 is full, while 49 of 50 still takes taps.
                        final int groupCount = customListManager.getMaxCount(listNames.get(position));
                        if (itemCount >= groupCount) {// 群組已滿，不再接受點選
                                if (getCountVisibility() == View.VISIBLE) {
                                        holder.countButton.setBackgroundResource(DrawableIds.phone_alarm_d);
                                        DisplayUtil.setFitText(holder.textView, items.get(position), (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.getScreenWidth(activity) / 5), DisplayUtil.toPixel(activity, 20), getFullTextColor());
                                } else {
                                        // With the count button hidden, the name shows the fill
                                        // level, e.g. Tech(50/50), fitted into four fifths of the
                                        // screen width.
                                        DisplayUtil.setFitText(holder.textView, items.get(position) + "(" + itemCount + "/" + groupCount + ")", (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.getScreenWidth(activity) / 5), DisplayUtil.toPixel(activity, 20), getFullTextColor());
                                }
                                // Consuming every touch keeps the row's click listener from
                                // firing; a click listener left from an earlier bind stays
                                // attached but never runs.
                                convertView.setOnTouchListener(new View.OnTouchListener() {

                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {

                                                return true;
                                        }
                                });
                        } else {
                                if (getCountVisibility() == View.VISIBLE) {
                                        holder.countButton.setBackgroundResource(DrawableIds.phone_alarm_n);
                                        DisplayUtil.setFitText(holder.textView, items.get(position), (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.getScreenWidth(activity) / 5), DisplayUtil.toPixel(activity, 20), getItemTextColor());
                                } else {
                                        DisplayUtil.setFitText(holder.textView, items.get(position) + "(" + itemCount + "/" + groupCount + ")", (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.getScreenWidth(activity) / 5), DisplayUtil.toPixel(activity, 20), getItemTextColor());
                                }
                                // Each bind of a non-full row replaces the click listener, so the
                                // listener always uses this position.
                                convertView.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                                // Recorded before any check, so it changes even when
                                                // the add is cancelled below.
                                                selectedIndex = position;
                                                String groupName = listNames.get(position);
                                                // The dispatcher, when set, may veto saving this
                                                // stock to the group.
                                                if (ActionHub.dispatcher != null && !ActionHub.dispatcher.confirmSave(groupName, null, new STKItem[] { stock })) {
                                                        return;
                                                }
                                                if (stock.code.endsWith(".IF") || stock.code.endsWith(".IO") || "10".equals(stock.marketType)) {
                                                        // 期權商品加入代號為單一大寫字母的群組前需另行確認
                                                        if (groupName.matches("[A-Z]") && !MenuClickHandler.isAddable(activity, stock)) {
                                                                return;
                                                        }
                                                }
                                                // The request goes out only when the group does not
                                                // already hold the stock code; otherwise a long
                                                // toast says the stock is already there.
                                                if (financeManager.countMatches(activity, groupName, stock.code) == 0) {
                                                        // Stored in a field and captured by AddCallback when
                                                        // it is created, so each request keeps its own value.
                                                        gsn = AlertHelper.formatDateTimeOffset(NetworkManager.getInstance().getServerTime());
                                                        ArrayList<STKItem> temp = new ArrayList<STKItem>();
                                                        temp.add(stock);
                                                        customListManager.sortItems(temp);
                                                        // Group data with the stock added; this is what the
                                                        // request carries and what updateGroup stores on
                                                        // success.
                                                        String code = financeManager.formatGroup(activity, groupName, stock.code);
                                                        StringBuilder sb = new StringBuilder();
                                                        // When editable, the stored data is rebuilt as every
                                                        // encoded part followed by @, e.g. A@B becomes A@B@;
                                                        // otherwise the extra part is empty.
                                                        if (financeManager.isEditable(activity)) {
                                                                groupParts = financeManager.loadStockData(activity).encode(false).split("@");
                                                                for (String part : groupParts) {
                                                                        sb.append(part).append("@");
                                                                }
                                                        } else {
                                                                sb.append("");
                                                        }
                                                        boolean editGroupOpen = activity.getResources().getBoolean(BoolRes.IsOpenEditGroupName);
                                                        // The suffix flag is on only when the group name is
                                                        // not locked and the resource allows editing names.
                                                        editGroupName = AlertHelper.appendSuffix((!AppConfig.lockGroupName) & editGroupOpen, code, sb.toString());

                                                        // A non-null answer from the dispatcher replaces
                                                        // both the data sent and the data stored on success.
                                                        String groupNameCode = ActionHub.dispatcher.resolveGroupData(editGroupName);
                                                        if (groupNameCode != null) {
                                                                editGroupName = groupNameCode;
                                                                code = groupNameCode;
                                                        }

                                                        // An empty code is still sent; it is only reported
                                                        // to the error logger, together with the stores'
                                                        // debug data.
                                                        if (code != null && code.equals("")) {
                                                                ErrorLogger.report(new Exception("Custom Empty : FinanceListManagerV2"), customListManager.getDebugInfo() + "," + financeManager.loadStockData(activity).data);
                                                        }
                                                        // The request carries the app code, the stamp and
                                                        // the group data; AddCallback keeps code and
                                                        // groupName for the response.
                                                        PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildCustomListRequest(activity, AppConfig.appCode, gsn, editGroupName, ""), new AddCallback(code, groupName));
                                                } else {
                                                        Toast.makeText(activity, labels.getProperty("FINANCE_LIST_MANAGER_HAS_ITEM"), Toast.LENGTH_LONG).show();
                                                }
                                        }

                                });
                        }
                        return convertView;
                }

                /**
                 * Reads the stored count from the manager on each call, so counts refresh whenever
                 * the adapter redraws.
                 */
                private int getItemCount(final int position) {
                        return financeManager.countSecurities(listNames.get(position));
                }

                public class AddCallback implements PacketListener {
                        private String key, groupName;
                        private final String requestGsn = gsn;

                        public AddCallback(String key, String groupName) {
                                this.key = key;
                                this.groupName = groupName;
                        }

                        @Override
                        public void onResponse(TelegramResponse packet) {
                                // Only a status of 0 with an error code of 0 posts to the handler;
                                // any other answer is dropped with no message and no redraw.
                                if (packet.status == 0) {
                                        if (packet.errorCode == 0) {
                                                // Message layout the handler reads: [0] stock name,
                                                // [1] group data, [2] group key.
                                                String[] message = new String[3];
                                                message[0] = stock.name;
                                                message[1] = key;
                                                message[2] = groupName;
                                                Message msg = new Message();
                                                msg.what = 0;
                                                msg.obj = message;
                                                Bundle b = new Bundle();
                                                b.putString("GSN", requestGsn);
                                                msg.setData(b);
                                                handler.sendMessage(msg);
                                        }
                                }
                        }

                        @Override
                        public void onClosed() {
                                ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                function.onServerTimeout();
                        }

                }

                private class ItemHolder {
                        private TextView textView;
                        private Button countButton;
                }

        }


}
