/*
 * Maps the custom watch-list store interface onto static helpers in CustomListUtil, and acts as
 * that utility's action listener, registered in the constructor. Most store methods forward their
 * arguments unchanged; sortItems instead refills the shared stockItems list, and getEntry reuses
 * getValue. onComplete reacts to the save-names action by asking the server for the names of the
 * saved codes and rebuilding the sync records for each group.
 */
package app.ui;


import app.net.ByteCodec;
import android.content.Context;
import android.os.Bundle;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.HashSet;

import app.customlist.ActionListener;
import app.customlist.ResultCallback;
import app.customlist.CustomListStore;
import app.customlist.CustomListUtil;
import app.entry.CustomListEntry;
import app.net.PacketListener;
import app.net.TelegramResponse;
import parse.ParseResult;
import app.record.StockItemRecord;
import request.RequestBuilder;
import app.sync.AutoSyncTask;
import app.util.ConfigLoader;
import app.util.ToastUtil;

public class CustomListBridge implements CustomListStore, ActionListener {
    /**
     * Used in onComplete to reach the custom list store for each group's codes.
     */
    protected IFunction function;
    protected Context context;

    /**
     * Registers this object with CustomListUtil so its onComplete receives the utility's action
     * callbacks.
     */
    public CustomListBridge(Context context, IFunction fn) {
        this.context = context;
        this.function = fn;
        CustomListUtil.setListener(this);
    }

    @Override
    public void initialize(Context ctx) {
        CustomListUtil.loadLists(ctx);
    }

    @Override
    public void requestData(Context ctx, int length, ResultCallback callback) {
        CustomListUtil.loadCodesAsync(ctx, length, callback);
    }

    @Override
    public void addItems(Context ctx, String group, String[] stockCodes, ArrayList<STKItem> items) {
        CustomListUtil.saveStocksToGroups(ctx, group, stockCodes, items);
    }

    @Override
    public String findGroup(Context ctx, String userId) {
        return CustomListUtil.getGroupName(ctx, userId);
    }

    /**
     * onComplete treats these strings as stock codes when looking up names; getNamesByGroup is the
     * counterpart backed by getListStockValues.
     */
    @Override
    public String[] getCodesByGroup(Context ctx, String userId) {
        return CustomListUtil.getListStockNames(ctx, userId);
    }

    @Override
    public String mergeGroups(Context ctx, String listNames, String listCodes) {
        return CustomListUtil.buildSyncString(ctx, listNames, listCodes);
    }

    @Override
    public void clearCache() {
        CustomListUtil.clearCache();
    }

    @Override
    public int getGroupCount(String listNames) {
        return CustomListUtil.getCodeKind(listNames);
    }

    @Override
    public void replaceItems(Context ctx, String group, ArrayList<STKItem> items) {
        CustomListUtil.saveStocksToGroup(ctx, group, items);
    }

    @Override
    public boolean hasData(Context ctx) {
        return CustomListUtil.isOsfMergedIntoSec(ctx);
    }

    @Override
    public void reset(Context ctx) {
        CustomListUtil.ensureLoaded(ctx);
    }

    @Override
    public ArrayList<String> listGroups(Context ctx, EnumSet.CustomListType listNames) {
        return CustomListUtil.getEnabledListCodes(ctx, listNames);
    }

    @Override
    public boolean isSynced(Context ctx) {
        return CustomListUtil.isCloudListEnabled(ctx);
    }

    @Override
    public void saveGroup(Context ctx, String userId, String stockCodes, String listNames) {
        CustomListUtil.renameGroup(ctx, userId, stockCodes, listNames);
    }

    @Override
    public String getDefaultGroup() {
        return CustomListUtil.getGroupNamesString();
    }

    @Override
    public ArrayList<String> listCodes(Context ctx, EnumSet.CustomListType listNames) {
        return CustomListUtil.getEnabledListNames(ctx, listNames);
    }

    @Override
    public String getValue(Context ctx, String userId, String stockCodes, boolean useEmoji) {
        return CustomListUtil.formatListGroups(ctx, userId, stockCodes, useEmoji);
    }

    @Override
    public void removeGroup(Context ctx, String listNames) {
        CustomListUtil.broadcastListStockNames(ctx, listNames);
    }

    /**
     * Replaces the contents of the shared stockItems list in place with the given items; null or
     * empty input leaves it empty, and holders of the list reference see the new contents.
     */
    @Override
    public void sortItems(ArrayList<STKItem> items) {
        stockItems.clear();
        if (items != null && !items.isEmpty()) {
            for (STKItem item : items)
                stockItems.add(item);
        }
    }

    @Override
    public void saveEntry(Context ctx, String userId, String stockCodes, String listNames, String listValues) {
        CustomListUtil.saveListEntry(ctx, userId, stockCodes, listNames, listValues);
    }

    @Override
    public String[] getNamesByGroup(Context ctx, String userId) {
        return CustomListUtil.getListStockValues(ctx, userId);
    }

    @Override
    public Bundle getBundle(Context ctx, EnumSet.CustomListType listNames) {
        return CustomListUtil.getListNameBundle(ctx, listNames);
    }

    @Override
    public String queryValue(Context ctx, String userId, String stockCodes) {
        return CustomListUtil.buildListContent(ctx, userId, stockCodes);
    }

    @Override
    public Boolean checkEntry(Context ctx, String userId, String stockCodes, String listNames, String listValues) {
        return CustomListUtil.saveAndNotify(ctx, userId, stockCodes, listNames, listValues);
    }

    @Override
    public String queryName(Context ctx, String userId, String stockCodes) {
        return CustomListUtil.formatListString(ctx, userId, stockCodes);
    }

    /**
     * Acts only on the action saveCustomerListStockName; other actions do nothing. For it,
     * listValues must be a HashSet of stock codes, and context must stay usable until the response
     * arrives.
     */
    @Override
    public void onComplete(final Context context, String listNames, Bundle stockCodes, Object listValues) {
        if (listNames == "saveCustomerListStockName") {
            stockCodes.getString("GID");
            HashSet<String> listCodes = (HashSet<String>) listValues;
            // Sends one query for all codes in the set; the returned items supply each code's
            // display name.
            int requestId = PublishTelegram.getInstance().send(
                    "S",
                    RequestBuilder.getInstance().buildQuery(listCodes.toArray(new String[listCodes.size()]),
                            "03"), new PacketListener() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            if (response.code == 0 && response.subCode == 0) {
                                AutoSyncTask autoSyncTask = new AutoSyncTask(context);
                                ParseResult parseResult = ParserTelegram.parse(
                                        ParserTelegram.ParserType.QUERY, ConfigLoader.readString(response.data));
                                if (parseResult.count > 0) {
                                    // Maps each returned code to its name for lookup while
                                    // building records.
                                    Bundle mBundle = new Bundle();
                                    for (STKItem item : parseResult.items) {
                                        mBundle.putString(item.code, item.name);
                                    }
                                    // Walks every group, not just the one saved, so the built list
                                    // covers all groups; this local shadows the listNames
                                    // parameter.
                                    ArrayList<String> listNames = listGroups(context, EnumSet.CustomListType.ALL);
                                    ArrayList<CustomListEntry> entries = new ArrayList<CustomListEntry>();
                                    for (String listCode : listNames) {
                                        if (listCode.equals(listCode)) {
                                            String[] codes = function.getCustomListStore().getCodesByGroup(context, listCode);
                                            if (codes != null) {
                                                for (String listName : codes) {
                                                    // Each record carries the app uid and pid, the group
                                                    // and the code; the name falls back to the code when
                                                    // the server gave none or an empty one, so an
                                                    // unknown code 9999 is stored with name 9999.
                                                    StockItemRecord itemRecord = new StockItemRecord();
                                                    itemRecord.setAppId(AppConfig.uid);
                                                    itemRecord.setAppVersion(AppConfig.pid);
                                                    itemRecord.setGroupId(listCode);
                                                    itemRecord.setCode(listName);
                                                    if (mBundle.getString(listName) != null
                                                            && !mBundle.getString(listName).equals("")) {
                                                        itemRecord.setName(mBundle.getString(listName));
                                                    } else {
                                                        itemRecord.setName(listName);
                                                    }
                                                    entries.add(itemRecord);
                                                }
                                            }
                                        }

                                    }
                                    // The full list is handed over in one call with uid and pid;
                                    // nothing is sent when the query returned no items.
                                    autoSyncTask.replaceRecords(entries, AppConfig.uid, AppConfig.pid);
                                }

                            } else {
                                ToastUtil.show(context, response.message);
                            }
                        }

                        @Override
                        public void onClosed() {
                            // A closed connection is shown as the timeout message.
                            ToastUtil.show(context,
                                    ConfigLoader.getMessages(context).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        }
                    });
            // A negative request id is shown as the error text from AlertHelper.getErrorMessage.
            if (requestId < 0) {
                ToastUtil.show(context, AlertHelper.getErrorMessage(context, requestId));
            }
        }
    }

    @Override
    public String getEntry(Context ctx, String group, String code, boolean checkAlt) {
        return getValue(ctx, group, code, checkAlt);
    }
}
