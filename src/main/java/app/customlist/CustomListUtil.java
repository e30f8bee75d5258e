/*
 * Keeps the app's stock watch-lists, both in preferences and in the record store behind
 * `AutoSyncTask`, and converts them between the local list format and the format exchanged with
 * the cloud. The lists come in three families, told apart by their group codes. Custom groups have
 * digit codes, securities groups have letter codes, and OSF groups use the `OSF_LIST_NAME_`
 * preference. Each family keeps `code:name,code:name` entries under a preference key suffixed with
 * the app id and version. `loadLists` reads those preferences and the configuration into the
 * static caches, and the other methods reload them on demand when `groupEntries` or
 * `customGroupNames` is still null. Writers such as `updateDatabase`, `saveGroupEntries` and
 * `renameGroup` change the preferences or records first and then, where they do so, call
 * `loadLists` again so the caches follow.
 */
package app.customlist;

import android.content.Context;
import app.log.ErrorReporter;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.ConfigLoader;
import app.util.PrefUtil;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.portfolio.CustomStockData;
import com.drateto.variable.object.trade.CloudSyncHost;
import com.drateto.variable.object.trade.ICloudSyncListener;

import app.log.ErrorLogger;
import app.sync.AutoSyncTask;
import action.ActionHub;
import app.entry.CustomListEntry;
import app.record.StockItemRecord;
import common.AppLogger;
import storage.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

public class CustomListUtil {

    /**
     * Receiver for `broadcastListStockNames`, set through `setListener`; while it is null the
     * broadcast is skipped.
     */
    private static ActionListener listener;
    /**
     * Stock items known to the caller; `updateDatabase` takes the market type and name from here
     * for codes that have no stored record yet.
     */
    public static ArrayList<STKItem> stockItemCache;
    /**
     * Custom group entries in `code:name` form, split from the `LIST_NAME_` preference by
     * `loadLists`; `buildSyncString` and `getGroupName` look names up here by code prefix.
     */
    public static Vector<String> customGroupNames;
    /**
     * Securities group entries in `code:name` form; `loadLists` fills in missing names from the
     * configuration, so `buildSyncString` can find a name for each configured code.
     */
    private static Vector<String> securityGroupNames;
    /**
     * Parallel to `newSecurityCodes`: index i of one names the group at index i of the other, both
     * split from the configuration.
     */
    public static String[] newSecurityNames;
    public static String[] newSecurityCodes;
    /**
     * Raw comma-split value of the `SEC_LIST_NAME_` preference after `loadLists` has merged in the
     * configured codes; entries may lack a name.
     */
    public static String[] securityGroupEntries;
    /**
     * OSF group codes and default names from the configuration, used in parallel by index as with
     * the securities arrays.
     */
    private static String[] osfNewNames;
    private static String[] osfCodes;
    /**
     * Raw comma-split value of the `OSF_LIST_NAME_` preference, read by `getGroupName` for codes
     * of a letter followed by a digit.
     */
    public static String[] osfGroupEntries;
    /**
     * The `@`-separated entries of the stored list content; a null value means `loadLists` has not
     * run, and `clearCache` sets it back to null to force a reload.
     */
    private static Vector<String> groupEntries;

    /**
     * Display names of the securities groups, in stored order, for `getEnabledListNames`.
     */
    private static List getSecurityNames(Context context) {
        return loadSecList(context, "name");
    }


    /**
     * Reads the stock codes of every stored group off the main thread and hands the result to
     * `callback` together with `listIndex`, which is passed through unchanged.
     */
    public static void loadCodesAsync(Context context, int listIndex, ResultCallback callback) {
        ListLoadTask task = new ListLoadTask(context, listIndex, callback);
        task.execute();
    }

    /**
     * Returns the stored market type of each stock in `groupId`, in record order, so
     * `buildSyncString` can pair the type with the code at the same index. A stored text "null" in
     * any letter case becomes a real null. The result is null when the group is not among the
     * stored list ids, and null as well when the id list or the record list is missing.
     */
    public static String[] getListStockValues(Context context, String groupId) {
        // When `getListIds` returns null, the for-each loop throws a NullPointerException; the
        // catch below turns that into the null result.
        try {
            String[] values = null;
            AutoSyncTask autoSyncTask = new AutoSyncTask(context);
            String[] gids = getListIds(context, AppConfig.appId, AppConfig.appVersion);
            for (String gid : gids) {
                if (gid.equals(groupId)) {
                    ArrayList<CustomListEntry> records = autoSyncTask.getRecords(AppConfig.appId, AppConfig.appVersion, groupId);
                    if (records != null) {
                        values = new String[records.size()];
                        for (int i = 0; i < records.size(); i++) {
                            String value = ((StockItemRecord) records.get(i)).getMarketType();
                            if (value == null || value.equalsIgnoreCase("null")) {
                                value = null;
                            }
                            values[i] = value;
                        }
                    }
                    return values;
                }
            }
        } catch (NullPointerException e) {
        }
        return null;
    }

    /**
     * Returns the stock names of `groupId` in record order, or null when the group is not among
     * the stored list ids or has no record list. `getItemCount` relies on this null to report
     * zero.
     */
    public static String[] getListStockNames(Context context, String groupId) {
        try {
            String[] values = null;
            AutoSyncTask autoSyncTask = new AutoSyncTask(context);
            String[] gids = getListIds(context, AppConfig.appId, AppConfig.appVersion);
            for (String gid : gids) {
                if (gid.equals(groupId)) {
                    ArrayList<CustomListEntry> records = autoSyncTask.getRecords(AppConfig.appId, AppConfig.appVersion, groupId);
                    if (records != null) {
                        values = new String[records.size()];
                        for (int i = 0; i < records.size(); i++) {
                            String value = ((StockItemRecord) records.get(i)).getName();
                            values[i] = value;
                        }
                    }
                    return values;
                }
            }
        } catch (NullPointerException e) {
        }
        return null;
    }

    /**
     * Background loader used by `loadCodesAsync`: `doInBackground` builds a bundle of stock codes
     * per group, and `onPostExecute` delivers it on the main thread.
     */
    private static class ListLoadTask extends AsyncTask<Void, Void, Bundle> {

        Context context;
        ResultCallback callback;
        int listIndex;

        public ListLoadTask(Context context, int listIndex, ResultCallback callback) {
            this.context = context;
            this.callback = callback;
            this.listIndex = listIndex;
        }


        /**
         * Builds a bundle keyed by group id, each value holding that group's stock codes in record
         * order. Groups whose record list is null get no key, so callers must treat a missing key
         * as "no data" rather than as an empty group.
         */
        @Override
        protected Bundle doInBackground(Void... params) {
            try {
                Bundle bundle = new Bundle();
                String appId = AppConfig.appId;
                String appVersion = AppConfig.appVersion;
                AutoSyncTask autoSyncTask = new AutoSyncTask(context);
                String[] gids = getListIds(context, appId, appVersion);
                for (String gid : gids) {

                    ArrayList<CustomListEntry> records = autoSyncTask.getRecords(appId, appVersion, gid);
                    if (records != null) {
                        String[] codes = new String[records.size()];
                        for (int i = 0; i < records.size(); i++) {
                            codes[i] = ((StockItemRecord) records.get(i)).getCode();
                        }
                        bundle.putStringArray(gid, codes);
                    }
                }
                return bundle;
            } catch (NullPointerException e) {
                // A null pointer anywhere above, including a missing id list, is reported together
                // with the current list content, and the task delivers null to the callback.
                ErrorReporter.report(context, e, CustomStockUtility.getStockData(context).listContent, AppConfig.reportTag);
                return null;
            }
        }

        /**
         * Runs after the background work on the thread that started the task; the callback gets
         * the bundle, which may be null, and the index it was created with.
         */
        @Override
        protected void onPostExecute(Bundle bundle) {
            if (callback != null) {
                callback.onResult(bundle, listIndex);
            }
        }
    }

    /**
     * Rebuilds every static cache from the preferences and configuration, and writes missing
     * defaults back. The steps run in order: custom names, securities names, the list content, the
     * configured securities groups, then the configured OSF groups. `listIds` gathers each group
     * id seen along the way. At the end the stored current group id (`GID_`) is reset to "1" when
     * it is not among them.
     */
    public static void loadLists(Context context) {
        String appId = AppConfig.appId;
        String appVersion = AppConfig.appVersion;
        String key = null;
        HashSet listIds = new HashSet();

        // An empty or missing `LIST_NAME_` value leaves `customGroupNames` empty but not null.
        customGroupNames = new Vector<String>();
        String customListNames = PrefUtil.getString(context, "LIST_NAME_" + appId + "_" + appVersion);
        if (customListNames != null && !customListNames.equals("")) {
            for (String str : customListNames.split(",")) {
                customGroupNames.add(str);
            }
        }

        // Entries of the form `A:Name` are kept as they are. A bare code such as `A` becomes `A:`
        // followed by its configured name, or `A:` with an empty name when the code is not
        // configured.
        securityGroupNames = new Vector<String>();
        String secListNames = PrefUtil.getString(context, "SEC_LIST_NAME_" + appId + "_" + appVersion);
        if (secListNames != null && !secListNames.equals("")) {
            for (String str : secListNames.split(",")) {
                String[] tmp = str.split(":");
                if (tmp.length > 1) {
                    securityGroupNames.add(str);
                } else {
                    // entry without a name: look the name up by its code
                    try {
                        String code = tmp[0];
                        String codeName = getSecurityNameByCode(context, code);
                        securityGroupNames.add(code + ":" + codeName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        key = "LIST_STK_" + appId + "_" + appVersion;
        // Falls back to rebuilding the content from the record store when the stored content is
        // null.
        String customList = CustomStockUtility.getStockData(context).listContent;
        if (customList == null) {
            customList = buildListContent(context, appId, appVersion);
        }
        // With nothing stored anywhere, five empty groups 1 to 5 and their default names are
        // saved, and the list content is written under the `LIST_STK_` key.
        if (customList == null || customList.equals("")) {
            customList = "1:@2:@3:@4:@5:@";
            customListNames = "1:自選群組一@2:自選群組二@3:自選群組三@4:自選群組四@5:自選群組五@";
            CustomStockUtility.saveRaw(context, ConfigLoader.getStorageName(AppConfig.productId), customList, customListNames);
            PrefUtil.putString(context, key, customList);
        }
        if (!customList.equals("")) {
            groupEntries = new Vector<String>();
            // Each entry, such as `1:2330,0050`, contributes its id before the first colon; an
            // empty group such as `3:` still yields id `3`.
            for (String entry : customList.split("@")) {
                String listId = entry.split(":")[0];
                listIds.add(listId);

                groupEntries.add(entry);
            }
        }

        // Runs only when the configuration defines securities group codes; the codes and names are
        // split in parallel by comma.
        if (ConfigLoader.getProperties(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")) {
            newSecurityCodes = ConfigLoader.getProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");
            newSecurityNames = ConfigLoader.getProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME").split(",");

            key = "SEC_LIST_NAME_" + appId + "_" + appVersion;
            String currentGroupValues = PrefUtil.getString(context, key);
            // With no stored securities names, each configured code is written with its configured
            // name, for example `A:Name1,B:Name2,`.
            if (currentGroupValues == null || currentGroupValues.equals("")) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < newSecurityCodes.length; i++) {
                    String listId = newSecurityCodes[i];
                    listIds.add(listId);

                    sb.append(newSecurityCodes[i]);
                    sb.append(":");
                    sb.append(newSecurityNames[i]);
                    sb.append(",");

                }
                PrefUtil.putString(context, key, sb.toString());
            } else {
                // Otherwise the stored value is rebuilt in configured code order. A stored name
                // wins over the configured one, a stored code without a name is kept as `code:`,
                // and configured codes not yet stored get their configured name. Stored codes that
                // are not configured are dropped from the rebuilt value.
                StringBuilder sb = new StringBuilder();
                String[] securityCodeNames = currentGroupValues.split(",");

                for (int i = 0; i < newSecurityCodes.length; i++) {
                    boolean isFound = false;
                    for (String securityCodeName : securityCodeNames) {
                        String[] arrSecurityCodeName = securityCodeName.split(":");
                        if (newSecurityCodes[i].equals(arrSecurityCodeName[0])) {
                            listIds.add(newSecurityCodes[i]);

                            // A stored entry `A` without a colon splits into one token, so it
                            // takes this branch and is written back with an empty name.
                            if (arrSecurityCodeName.length > 1) {
                                sb.append(newSecurityCodes[i]);
                                sb.append(":");
                                sb.append(arrSecurityCodeName[1]);
                                sb.append(",");
                            } else {
                                sb.append(newSecurityCodes[i]);
                                sb.append(":");
                                sb.append(",");
                            }
                            isFound = true;
                            break;
                        }
                    }
                    // Codes found only in the configuration are written into the rebuilt value,
                    // but they are not added to `listIds`.
                    if (!isFound) {
                        sb.append(newSecurityCodes[i]);
                        sb.append(":");
                        sb.append(newSecurityNames[i]);
                        sb.append(",");
                    }
                }
                // The rebuilt value is saved only when the session's list is not locked and the
                // configuration flag `CUSTOM_LIST_EDITABLE` is `Y`; otherwise the preference keeps
                // its old value.
                if (!ActionHub.session.isListLocked() && ConfigLoader.getProperties(context).getProperty("CUSTOM_LIST_EDITABLE", "N").equals("Y")) {
                    PrefUtil.putString(context, key, sb.toString());
                }
            }
            // Reads back whichever value is now stored, so the cache matches the preference even
            // when the rebuilt value was not saved.
            securityGroupEntries = PrefUtil.getString(context, key).split(",");
        }

        // The OSF groups are merged the same way as the securities groups, except that the rebuilt
        // value is always saved.
        if (ConfigLoader.getProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
            osfCodes = ConfigLoader.getProperties(context).getProperty("CUSTOM_LIST_OSF_A_CODE").split(",");
            osfNewNames = ConfigLoader.getProperties(context).getProperty("CUSTOM_LIST_OSF_A_NAME").split(",");

            key = "OSF_LIST_NAME_" + appId + "_" + appVersion;
            String currentGroupValues = PrefUtil.getString(context, key);
            if (currentGroupValues == null || currentGroupValues.equals("")) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < osfCodes.length; i++) {
                    String listId = osfCodes[i];
                    listIds.add(listId);

                    sb.append(osfCodes[i]);
                    sb.append(":");
                    sb.append(osfNewNames[i]);
                    sb.append(",");

                }
                PrefUtil.putString(context, key, sb.toString());
            } else {
                StringBuilder sb = new StringBuilder();
                String[] securityCodeNames = currentGroupValues.split(",");

                for (int i = 0; i < osfCodes.length; i++) {
                    boolean isFound = false;
                    for (String securityCodeName : securityCodeNames) {
                        String[] arrSecurityCodeName = securityCodeName.split(":");
                        if (osfCodes[i].equals(arrSecurityCodeName[0])) {
                            listIds.add(osfCodes[i]);
                            if (arrSecurityCodeName.length > 1) {
                                sb.append(osfCodes[i]);
                                sb.append(":");
                                sb.append(arrSecurityCodeName[1]);
                                sb.append(",");
                            }
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        sb.append(osfCodes[i]);
                        sb.append(":");
                        sb.append(osfNewNames[i]);
                        sb.append(",");
                    }
                }
                PrefUtil.putString(context, key, sb.toString());
            }
            // As with the securities groups, the cache is taken from the preference after the
            // write.
            osfGroupEntries = PrefUtil.getString(context, key).split(",");
        }

        key = "GID_" + appId + "_" + appVersion;
        String existingGid = PrefUtil.getString(context, key);

        // For example, a stored GID of `7` with known ids {1..5, A..E} is replaced by "1", so the
        // current selection always points at a group that was seen.
        if (!listIds.contains(existingGid)) {
            PrefUtil.putString(context, key, "1");
        }
    }

    /**
     * Chooses a market code from the suffix of a stock code. A code containing `.IF` or `.IO`
     * gives "10", and `.HK` gives "09". `.US`, any other code and an empty or null code all give
     * "01". `buildSyncString` uses this when no market type is stored for a stock.
     */
    private static String getMarketCode(String stockCode) {
        String marketCode = "01";
        if (TextUtils.isEmpty(stockCode)) {
        } else if (stockCode.contains(".IF")
                || stockCode.contains(".IO")) {
            marketCode = "10";
        } else if (stockCode.contains(".HK")) {
            marketCode = "09";
        } else if (stockCode.contains(".US")) {
            marketCode = "01";
        }

        return marketCode;
    }

    /**
     * Custom lists take part only for the types that include them, only while cloud lists are off,
     * and only when the session supports custom lists.
     */
    private static boolean isCustomListEnabled(Context context, EnumSet.CustomListType type) {
        boolean isMstEnabled = (type == EnumSet.CustomListType.DRATETO ||
                type == EnumSet.CustomListType.DRATETO_SECURITIES || type == EnumSet.CustomListType.ALL)
                && isCloudListEnabled(context) == false;

        return isMstEnabled && ActionHub.session.isCustomListSupported();
    }

    private static boolean isOsfEnabled(Context context, EnumSet.CustomListType type) {
        return type == EnumSet.CustomListType.OSF || type == EnumSet.CustomListType.ALL;
    }

    /**
     * Securities lists take part for the types that include them when the configuration lacks the
     * `CloudListSetting` marker, or when it has the marker and the user preference
     * `CloudListSetting` is on. That preference counts as on when it is not stored.
     */
    private static boolean isSecListEnabled(Context context, EnumSet.CustomListType type) {
        boolean secFlag = false;
        Properties properties = ConfigLoader.getProperties(context);
        PreferenceStore pres = new PreferenceStore(context);
        pres.load();

        if (pres.getBoolean("CloudListSetting", true)) {
            secFlag = true;
        }

        boolean cloudFlag = properties.getProperty("APP_SET_Code", "").contains("CloudListSetting");

        boolean isSecuritiesEnable = type == EnumSet.CustomListType.SECURITIES ||
                type == EnumSet.CustomListType.DRATETO_SECURITIES || type == EnumSet.CustomListType.ALL;

        if (isSecuritiesEnable && (cloudFlag && secFlag || !cloudFlag)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cloud lists count as on only when the configuration's `APP_SET_Code` contains
     * `CloudListSetting` and the user preference of that name is true, which it is by default.
     * While cloud lists are on, `isCustomListEnabled` turns custom lists off.
     */
    public static boolean isCloudListEnabled(Context context) {
        boolean cloudFlag = false;
        Properties properties = ConfigLoader.getProperties(context);
        PreferenceStore pres = new PreferenceStore(context);
        pres.load();

        if (pres.getBoolean("CloudListSetting", true)) {
            cloudFlag = true;
        }

        if (properties.getProperty("APP_SET_Code", "").contains("CloudListSetting") && cloudFlag) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Splits the comma-separated `LIST_ID_` preference; Java's split drops the trailing empty
     * field, so the stored value `1,2,A,` yields three ids.
     */
    public static String[] getListIds(Context context, String appId, String appVersion) {
        String value = PrefUtil.getString(context, "LIST_ID_" + appId + "_" + appVersion);
        if (value == null) {
            return null;
        }
        return value.split(",");
    }


    /**
     * Replaces the single static listener; passing null turns off the broadcasts from
     * `broadcastListStockNames`.
     */
    public static void setListener(ActionListener newListener) {
        listener = newListener;
    }


    /**
     * Appends the selected stocks as new records of `groupId`. Records are made only when the
     * group is one of the enabled list codes and `CustomStockUtility` reports codes for it. An
     * empty selection does nothing; otherwise `insertRecords` is called even when no records were
     * built.
     */
    public static void saveStocksToGroup(Context context, String groupId, ArrayList<STKItem> selectedItems) {
        AutoSyncTask autoSyncTask = new AutoSyncTask(context);
        if (!selectedItems.isEmpty()) {
            ArrayList<String> listIds = getEnabledListCodes(context, EnumSet.CustomListType.ALL);
            ArrayList<CustomListEntry> records = new ArrayList<>();
            for (String listId : listIds) {
                // A group id that appears more than once in the enabled codes gets one copy of the
                // selected stocks per appearance.
                if (groupId.equals(listId)) {
                    if (CustomStockUtility.getGroupCodes(context, listId) == null) {
                        continue;
                    }
                    for (STKItem item : selectedItems) {
                        StockItemRecord record = new StockItemRecord();
                        record.setAppId(AppConfig.appId);
                        record.setAppVersion(AppConfig.appVersion);
                        record.setGroupId(listId);
                        record.setCode(item.code);
                        record.setName(item.name);
                        record.setStockType(item.stockType);
                        record.setMarketType(item.marketType);

                        records.add(record);
                    }
                }
            }
            autoSyncTask.insertRecords(records);
        }
    }

    /**
     * Copies the selected stocks into the destinations. Only the destination equal to
     * `exceptionalId` is considered, and only when that group already holds records and is among
     * the stored list ids.
     */
    public static void saveStocksToGroups(Context context, String exceptionalId, String[] destGids, ArrayList<STKItem> selectedItems) {
        AutoSyncTask autoSyncTask = new AutoSyncTask(context);
        if (!selectedItems.isEmpty()) {
            String[] listIds = getListIds(context, AppConfig.appId, AppConfig.appVersion);
            ArrayList<CustomListEntry> records = new ArrayList<>();
            for (String destGid : destGids) {
                if (exceptionalId.equals(destGid)) {
                    List recordList = autoSyncTask.getRecords(AppConfig.appId, AppConfig.appVersion, destGid);
                    // A group with no records, or a null record list, counts as empty and receives
                    // nothing.
                    boolean hasRecord = (recordList == null || recordList.isEmpty()) ? false : true;

                    for (String gid : listIds) {
                        if (gid.equals(destGid)) {
                            if (hasRecord) {
                                for (STKItem item : selectedItems) {
                                    StockItemRecord record = new StockItemRecord();
                                    record.setAppId(AppConfig.appId);
                                    record.setAppVersion(AppConfig.appVersion);
                                    record.setGroupId(destGid);
                                    record.setCode(item.code);
                                    record.setName(item.name);
                                    record.setStockType(item.stockType);
                                    record.setMarketType(item.marketType);

                                    records.add(record);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            autoSyncTask.insertRecords(records);
        }
    }

    /**
     * Gathers the distinct stock values stored for `exceptionalId` in the bundle from
     * `CustomStockUtility.toBundle`. The group must be among the enabled list codes. The set is
     * passed to the listener under the action name `saveCustomerListStockName`, with the group id
     * in the bundle under `GID`.
     */
    public static void broadcastListStockNames(Context context, String exceptionalId) {
        ArrayList<String> listIds = getEnabledListCodes(context, EnumSet.CustomListType.ALL);
        BaseBundle customList = CustomStockUtility.toBundle(context);
        HashSet stockNames = new HashSet();
        for (String listId : listIds) {
            // All other enabled groups are skipped; if `exceptionalId` is not enabled, the
            // listener still fires with an empty set.
            if (!exceptionalId.equals(listId)) {
                continue;
            }
            String[] stocks = customList.getStringArray(listId);
            if (stocks != null) {
                for (String stock : stocks) {
                    if (!stockNames.contains(stock)) {
                        stockNames.add(stock);
                    }
                }
            }
        }

        // Without a listener the collected names are discarded.
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("GID", exceptionalId);
            listener.onComplete(context, "saveCustomerListStockName", bundle, stockNames);
        }
    }

    public static Boolean saveListIds(Context context, String appId, String appVersion, String customList) {
        StringBuilder sb = new StringBuilder();
        String[] groups = customList.split("@");
        for (String group : groups) {
            String[] tokens = group.split(":");
            sb.append(tokens[0]);
            sb.append(",");
        }
        return PrefUtil.putString(context, "LIST_ID_" + appId + "_" + appVersion, sb.toString().trim());
    }

    /**
     * Loads the caches only once per cache lifetime; `clearCache` makes the next call load again.
     */
    public static void ensureLoaded(Context context) {
        if (groupEntries == null) {
            loadLists(context);
        }
    }

    /**
     * Replaces every stored record of the app and version with the stocks named in `customList`,
     * in the `id:code,code@id:code` format, after updating the stored list ids. Each new record
     * keeps the status, name and market type of a matching old record when one exists. The `gid`
     * argument only selects which group is logged.
     */
    public static void updateDatabase(Context context, String appId, String appVersion, String customList, String gid) {
        saveListIds(context, appId, appVersion, customList);
        AppLogger.debug("CustomStockUtilityV2::updateDb() == " + customList);
        String[] groups = customList.split("@");

        AutoSyncTask autoSyncTask = new AutoSyncTask(context);
        ArrayList<CustomListEntry> records = new ArrayList<>();
        for (String group : groups) {
            String[] tokens = group.split(":");
            // A group with no codes, such as `3:`, splits into a single token and adds no records,
            // so `replaceRecords` leaves that group empty.
            if (tokens.length > 1) {
                String[] codes = tokens[1].split(",");

                ArrayList<CustomListEntry> rawRecords = autoSyncTask.getRecords(appId, appVersion, tokens[0]);
                for (String code : codes) {
                    StockItemRecord foundRecord = null;
                    StockItemRecord record = new StockItemRecord();
                    record.setAppId(appId);
                    record.setAppVersion(appVersion);
                    record.setGroupId(tokens[0]);
                    record.setCode(code);
                    record.setName(code);

                    // Status rule: a code gets "true" only when an old record of the same app,
                    // version and group has that code and its status is not "false". New codes,
                    // and groups with no old records, get "false".
                    if (rawRecords != null && !rawRecords.isEmpty()) {
                        for (CustomListEntry rawRecord : rawRecords) {
                            StockItemRecord rawRecordData = (StockItemRecord) rawRecord;
                            if (rawRecordData.matches(appId, appVersion, tokens[0]) && rawRecordData.getCode().equals(code)) {
                                foundRecord = rawRecordData;
                                break;
                            }
                        }
                        if (foundRecord == null) {
                            record.setStatus("false");
                        } else {
                            if (foundRecord.getStatus().equals("false")) {
                                record.setStatus("false");
                            } else {
                                record.setStatus("true");
                            }
                        }
                    } else {
                        record.setStatus("false");
                    }
                    if (tokens[0].equals(gid)) {
                        AppLogger.debug("CustomStockUtilityV2::updateDb(" + gid + ") == " + record.getCode());
                    }

                    // The name falls back to the code itself unless an old record or the stock
                    // item cache supplies one. The market type stays unset when neither source has
                    // the code.
                    if (foundRecord != null) {
                        record.setMarketType(foundRecord.getMarketType());
                        record.setName(foundRecord.getName());
                    } else {
                        if (CustomListUtil.stockItemCache != null) {
                            for (STKItem item : stockItemCache) {
                                if (item.code.equals(code)) {
                                    AppLogger.debug("CustomStockUtilityV2::updateDb(" + gid + ") == " + record.getCode() + " ; update market type to " + item.marketType);
                                    record.setMarketType(item.marketType);
                                    record.setName(item.name);
                                    break;
                                }
                            }
                        }
                    }
                    records.add(record);
                }
            }
        }
        // The replacement happens in a single call after all groups are built, so a failure while
        // building leaves the old records in place.
        autoSyncTask.replaceRecords(records, appId, appVersion);
        AppLogger.debug("CustomStockUtilityV2::updateDb() Finish!! ");
    }

    /**
     * Turns local list content into the string sent for syncing, after saving the content that was
     * used under the `LIST_STK_` key. Each output group is the group code, an encoded group name,
     * and its stocks as `code_market`, separated by colons and ended by `@`. Under `Local` only
     * digit-coded custom groups are written. Under `Cloud` only letter-coded securities groups are
     * written when the content includes the first configured securities code; their codes are
     * converted to numbers.
     */
    public static String buildSyncString(Context context, String stockValue, String keyType) {
        String stockListValue = stockValue;
        if (groupEntries == null) {
            loadLists(context);
        }
        CustomStockData stkListData = CustomStockUtility.getStockData(context);
        // Local content that seems to lack custom groups, with no `1:` and no `@2:`, is prefixed
        // with the digit-coded groups from the stored data. For example, stored groups `1:…` and
        // `2:…` plus `A:x` give `1:…@2:…@A:x`.
        if (keyType.equals("Local") && !stockValue.contains("1:") && !stockValue.contains("@2:")) {
            if (stkListData.hasGroups()) {
                StringBuffer securities = new StringBuffer();
                for (String security : stkListData.groups) {
                    String[] tmp = security.split(":");
                    if (TextUtils.isDigitsOnly(tmp[0])) {
                        securities.append(security);
                        securities.append("@");
                    }
                }
                securities.append(stockValue);
                stockListValue = securities.toString();
            }
        } else if (!stockValue.contains("A:") && !stockValue.contains("B:")) {
            // Content without `A:` or `B:` groups is replaced by the stored list content. This
            // branch is reached when the key type is not `Local`, or when the local value already
            // contains custom groups.
            stockListValue = stkListData.listContent;
        }

        // The content chosen above, not the caller's original value, is the one stored under this
        // key.
        String key = "LIST_STK_" + ActionHub.session.getAppId() + "_" + ActionHub.session.getAppVersion();
        ActionHub.dispatcher.saveBytes(context, key, stockListValue.getBytes());

        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(stockListValue) && !(stockListValue.split("@").length <= 0)) {
            String[] stockListGroups = stockListValue.split("@");
            // Only the exact key type `Cloud` counts as a sync of securities groups; any key type
            // other than `Local` or `Cloud` writes no group headers.
            boolean isSyncGroup = keyType.equals("Cloud");
            String tmpCodes = ConfigLoader.getProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", "A,B,C,D,E");
            String tmpNames = ConfigLoader.getProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME", "雲端自選一,雲端自選二,雲端自選三,雲端自選四,雲端自選五");
            // With the default codes this checks for `A:`; the content must contain the first
            // configured code for securities groups to be sent.
            boolean isSendSec = stockListValue.contains(tmpCodes.split(",")[0] + ":");

            for (int i = 0; i < stockListGroups.length; i++) {
                String stockListGroup = stockListGroups[i];
                String[] stockListGroupTokens = stockListGroup.split(":");
                if (!(stockListGroupTokens.length <= 0)) {
                    String groupCode = stockListGroupTokens[0];
                    String groupCodes = null;
                    if (stockListGroupTokens.length > 1) {
                        groupCodes = stockListGroupTokens[1];
                    }
                    // Codes made only of uppercase letters, such as `A` or `AB`, are securities
                    // groups; everything else is treated as a custom group.
                    boolean isSecGroup = groupCode.matches("^[A-Z]+$");
                    if (!isSyncGroup && (isSecGroup || !keyType.equals("Local"))) {
                        continue;
                    } else if (isSyncGroup && isSendSec) {
                        // For example, `A:2330` is sent as `1:<encoded name>:2330_…`, using the
                        // cached securities name, or the default cloud name when there is none.
                        if (!isSecGroup) {
                            continue;
                        }
                        int targetIndex = -1;
                        for (int j = 0; j < securityGroupNames.size(); j++) {
                            if (securityGroupNames.get(j).contains(groupCode + ":")) {
                                targetIndex = j;
                                break;
                            }
                        }
                        sb.append(CustomListUtil.convertGroupCode(groupCode, "ENGtoNUM"));
                        sb.append(":");
                        if (targetIndex != -1 && securityGroupNames.get(targetIndex).split(":").length > 1) {
                            sb.append(new CustomListPicker().encode(securityGroupNames.get(targetIndex).split(":")[1].getBytes()));
                        } else {
                            sb.append(new CustomListPicker().encode("雲端自選".getBytes()));
                        }
                    } else if (!isSecGroup) {
                        // A custom group is written with its cached code and encoded name; a group
                        // missing from `customGroupNames` is left out of the output entirely.
                        int targetIndex = -1;
                        for (int j = 0; j < customGroupNames.size(); j++) {
                            if (customGroupNames.get(j).contains(groupCode + ":")) {
                                targetIndex = j;
                                break;
                            }
                        }
                        if (targetIndex == -1) {
                            continue;
                        }
                        sb.append(customGroupNames.get(targetIndex).split(":")[0]);
                        sb.append(":");
                        if (customGroupNames.get(targetIndex).split(":").length > 1) {
                            sb.append(new CustomListPicker().encode(customGroupNames.get(targetIndex).split(":")[1].getBytes()));
                        } else {
                            sb.append(new CustomListPicker().encode("自選群組".getBytes()));
                        }
                    }

                    sb.append(":");
                    // The i-th stored market type is paired with the i-th code, so the stored
                    // records must be in the same order as the codes in the content.
                    String[] targetLists = getListStockValues(context, groupCode);
                    if (!TextUtils.isEmpty(groupCodes)) {
                        String[] groupCodeTokens = groupCodes.split(",");
                        for (int k = 0; k < groupCodeTokens.length; k++) {
                            // For example, codes `2330,0050.HK` with stored types `[null, null]`
                            // give `2330_01,0050.HK_09`, both taken from `getMarketCode`.
                            if (targetLists != null && targetLists.length > k && !TextUtils.isEmpty(targetLists[k])) {
                                sb.append(groupCodeTokens[k] + "_" + targetLists[k]);
                            } else {
                                sb.append(groupCodeTokens[k] + "_" + getMarketCode(groupCodeTokens[k]));
                            }

                            if (k != (groupCodeTokens.length - 1)) {
                                sb.append(",");
                            }
                        }
                    }

                    sb.append("@");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Same as `formatListGroups` with `needToModifyValue` set, so cloud content also rewrites the
     * stored securities group names.
     */
    public static String formatListString(Context context, String customList, String type) {
        return formatListGroups(context, customList, type, true);
    }

    /**
     * Turns received content in the `id:name:code_market,…` format into local `id:code,code`
     * content, joined by `@`. For `Cloud`, numeric ids become letters and the names received are
     * saved as the securities group names. For example, `1:n1:2330_01,0050_01@2:n2` becomes
     * `A:2330,0050@B:`.
     */
    public static String formatListGroups(Context context, String customList, String type, boolean needToModifyValue) {
        if (groupEntries == null) {
            loadLists(context);
        }
        ArrayList<String> groupIds = new ArrayList<>();
        ArrayList<String> groupNames = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(customList)) {
            String[] groups = customList.split("@");
            for (int i = 0; i < groups.length; i++) {
                String[] tokens = groups[i].split(":");
                // Ids outside 1 to 15 map to `A` as well, so two such groups would both be written
                // as `A`.
                if (type.equals("Cloud")) {
                    sb.append(convertGroupCode(tokens[0], "NUMtoENG"));
                    groupIds.add(convertGroupCode(tokens[0], "NUMtoENG"));
                } else {
                    sb.append(tokens[0]);
                    groupIds.add(tokens[0]);
                }

                if (tokens.length > 1) {
                    groupNames.add(tokens[1]);
                } else {
                    groupNames.add("");
                }

                sb.append(":");

                // A group without a third token, such as `2:n2`, is written as `B:` with no codes.
                if (tokens.length > 2) {
                    String[] codes = tokens[2].split(",");

                    for (int j = 0; j < codes.length; j++) {
                        sb.append(codes[j].split("_")[0]); //strip market code
                        if (j != (codes.length - 1)) {
                            sb.append(",");
                        }
                    }
                }

                if (i != (groups.length - 1)) {
                    sb.append("@");
                }
            }
        }

        // An empty cloud payload is turned into one empty group per configured securities code,
        // for example `A:@B:@C:`; `loadLists` must have set `newSecurityCodes` for this step.
        if (TextUtils.isEmpty(customList) && TextUtils.isEmpty(sb) && type.equals("Cloud")) {
            for (String newCode : newSecurityCodes) {
                if (!TextUtils.isEmpty(sb)) {
                    sb.append("@");
                }
                sb.append(newCode);
                sb.append(":");
            }
        }

        // Saving reloads all caches through `saveGroupEntries`, and empty names there are replaced
        // by configured ones.
        if (type.equals("Cloud") && needToModifyValue) {
            saveGroupEntries(context, groupIds, groupNames, "SEC");
        }
        return sb.toString();
    }

    /**
     * Maps group numbers 1 to 15 to letters A to O when `mode` is `NUMtoENG`; any other mode maps
     * letters back to numbers. Values outside that range map to `A` or `1`, so the conversion
     * cannot fail but does not round-trip for them.
     */
    public static String convertGroupCode(String code, String mode) {
        String convertedCode = "";
        if (mode.equals("NUMtoENG")) {
            switch (code) {
                case "1":
                    convertedCode = "A";
                    break;
                case "2":
                    convertedCode = "B";
                    break;
                case "3":
                    convertedCode = "C";
                    break;
                case "4":
                    convertedCode = "D";
                    break;
                case "5":
                    convertedCode = "E";
                    break;
                case "6":
                    convertedCode = "F";
                    break;
                case "7":
                    convertedCode = "G";
                    break;
                case "8":
                    convertedCode = "H";
                    break;
                case "9":
                    convertedCode = "I";
                    break;
                case "10":
                    convertedCode = "J";
                    break;
                case "11":
                    convertedCode = "K";
                    break;
                case "12":
                    convertedCode = "L";
                    break;
                case "13":
                    convertedCode = "M";
                    break;
                case "14":
                    convertedCode = "N";
                    break;
                case "15":
                    convertedCode = "O";
                    break;
                default:
                    convertedCode = "A";
                    break;
            }
        } else {
            switch (code) {
                case "A":
                    convertedCode = "1";
                    break;
                case "B":
                    convertedCode = "2";
                    break;
                case "C":
                    convertedCode = "3";
                    break;
                case "D":
                    convertedCode = "4";
                    break;
                case "E":
                    convertedCode = "5";
                    break;
                case "F":
                    convertedCode = "6";
                    break;
                case "G":
                    convertedCode = "7";
                    break;
                case "H":
                    convertedCode = "8";
                    break;
                case "I":
                    convertedCode = "9";
                    break;
                case "J":
                    convertedCode = "10";
                    break;
                case "K":
                    convertedCode = "11";
                    break;
                case "L":
                    convertedCode = "12";
                    break;
                case "M":
                    convertedCode = "13";
                    break;
                case "N":
                    convertedCode = "14";
                    break;
                case "O":
                    convertedCode = "15";
                    break;
                default:
                    convertedCode = "1";
                    break;
            }
        }
        return convertedCode;
    }

    /**
     * Writes the list through `updateDatabase`, then asks the context to sync the group as an edit
     * when `gid` is non-empty and the context is a `CloudSyncHost`. The return value is false on
     * every path, whether or not a sync was requested.
     */
    public static Boolean saveAndNotify(Context context, String appId, String appVersion, String customList, String gid) {
        updateDatabase(context, appId, appVersion, customList, gid);
        if (!TextUtils.isEmpty(gid)) {
            if (!(context instanceof CloudSyncHost)) {
                return false;
            }
            ((CloudSyncHost) context).requestSync(gid, ICloudSyncListener.ActionType.Edit, null);
        } else {
            return false;
        }
        return false;
    }

    /**
     * Replaces the name of group `gid` in the name preference chosen by `type`, which is `CUS`,
     * `SEC` or `OSF`; any other type, or an empty stored value, leaves everything unchanged.
     */
    public static void renameGroup(Context context, String gid, String groupName, String type) {
        String typePref = "";
        String key = null;
        String appId = AppConfig.appId;
        String appVersion = AppConfig.appVersion;
        if (type.equals("CUS")) {
            key = "LIST_NAME_" + appId + "_" + appVersion;
            typePref = PrefUtil.getString(context, key);
        } else if (type.equals("SEC")) {
            key = "SEC_LIST_NAME_" + appId + "_" + appVersion;
            typePref = PrefUtil.getString(context, key);
        } else if (type.equals("OSF")) {
            key = "OSF_LIST_NAME_" + appId + "_" + appVersion;
            typePref = PrefUtil.getString(context, key);
        }

        if (!TextUtils.isEmpty(typePref) && !TextUtils.isEmpty(key)) {
            String[] values = typePref.split(",");
            for (String value : values) {
                if (value.startsWith(gid + ":")) {
                    // A leading comma is added so that the first entry also matches `,entry`. For
                    // example, `1:Old,2:X` with new name `New` becomes `,1:New,2:X`, and
                    // `substring(1)` strips the comma again. The caches are reloaded after the
                    // write.
                    PrefUtil.putString(context, key, ("," + typePref).replace("," + value, "," + gid + ":" + groupName).substring(1));
                    loadLists(context);
                }
            }
        }
    }

    /**
     * Overwrites the name preference of the given family with `code:name` pairs, taking names by
     * index from `groupNames`, which must be at least as long as `groupCodes`. Caches are reloaded
     * afterwards.
     */
    public static void saveGroupEntries(Context context, ArrayList<String> groupCodes, ArrayList<String> groupNames, String type) {
        String appId = AppConfig.appId;
        String appVersion = AppConfig.appVersion;
        String key = "";
        if (type.equals("CUS")) {
            key = "LIST_NAME_" + appId + "_" + appVersion;
        } else if (type.equals("SEC")) {
            key = "SEC_LIST_NAME_" + appId + "_" + appVersion;
        } else if (type.equals("OSF")) {
            key = "OSF_LIST_NAME_" + appId + "_" + appVersion;
        }

        String groupNamesWithCodes = "";
        for (int i = 0; i < groupCodes.size(); i++) {
            String groupName = groupNames.get(i);
            // Empty names are filled from the configured securities names, whatever the family; a
            // code not found there keeps an empty name.
            if (TextUtils.isEmpty(groupName)) {
                groupName = getSecurityNameByCode(context, groupCodes.get(i));
            }

            groupNamesWithCodes += groupCodes.get(i) + ":" + groupName;
            if (i < (groupCodes.size() - 1)) {
                groupNamesWithCodes += ",";
            }
        }
        PrefUtil.putString(context, key, groupNamesWithCodes);
        loadLists(context);
    }

    /**
     * True only when the configuration flag `addOsfToSecFinanceGroup` is `Y` in any letter case.
     */
    public static boolean isOsfMergedIntoSec(Context context) {
        Properties properties = ConfigLoader.getProperties(context);
        boolean isMergedIntoSec = false;
        String flag = properties.getProperty("addOsfToSecFinanceGroup", "");
        if (!TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("Y")) {
            isMergedIntoSec = true;
        }

        return isMergedIntoSec;
    }

    /**
     * Only the `groupEntries` sentinel is cleared; the other caches keep their values until the
     * next `loadLists`.
     */
    public static void clearCache() {
        groupEntries = null;
    }

    /**
     * The configured order of list families, such as `SEC,CUS,OSF`, or null when none is set.
     */
    private static String[] getListOrder(Context context) {
        String value = ConfigLoader.getProperties(context).getProperty("CUSTOM_LIST_ORDER", null);
        String[] array = null;
        if (!TextUtils.isEmpty(value)) {
            array = value.split(",");
        }
        return array;
    }

    /**
     * Looks up a securities code in the parallel configured code and name lists and returns ""
     * when it is absent. The configuration must define both keys; `loadLists` wraps its call in a
     * try for that reason.
     */
    private static String getSecurityNameByCode(Context context, String code) {
        String[] securityCodeNames = ConfigLoader.getProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME").split(",");
        String[] securityCodeNums = ConfigLoader.getProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");
        String value = "";
        for (int i = 0; i < securityCodeNums.length; i++) {
            if (securityCodeNums[i].equals(code)) {
                value = securityCodeNames[i];
                break;
            }
        }
        return value;
    }

    /**
     * Returns the cached name of a group, choosing the cache by the form of `gid`. Digits only,
     * including the empty string, means a custom group; exactly one uppercase letter means
     * securities; an uppercase letter followed by 1 to 9 means OSF. An unknown id yields "", and
     * when an id occurs twice the later entry wins.
     */
    public static String getGroupName(Context context, String gid) {
        String value = "";
        if (customGroupNames == null) {
            loadLists(context);
        }

        boolean isCustom = gid.matches("^[0-9]*$");
        if (isCustom) {
            for (String groupName : customGroupNames) {
                String[] tokens = groupName.split(":");
                if (tokens[0].equals(gid)) {
                    value = tokens[1];
                }
            }
        } else if (gid.matches("[A-Z]")) {
            // The securities and OSF caches are not loaded here, so a caller that never triggered
            // `loadLists` gets "" for them.
            if (securityGroupEntries == null) {
                return value;
            }
            for (String groupName : securityGroupEntries) {
                String[] tokens = groupName.split(":");
                if (tokens[0].equals(gid)) {
                    value = tokens.length > 1 ? tokens[1] : "";
                }
            }
        } else if (gid.matches("[A-Z][1-9]")) {
            if (osfGroupEntries == null) {
                return value;
            }
            for (String groupName : osfGroupEntries) {
                String[] tokens = groupName.split(":");
                if (tokens[0].equals(gid)) {
                    value = tokens[1];
                }
            }
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * The cached custom entries in the `Vector`'s bracketed `toString` form, or "" before the
     * first load.
     */
    public static String getGroupNamesString() {
        if (customGroupNames == null) return "";
        return customGroupNames.toString();
    }

    /**
     * Collects the group codes of the enabled families in the configured order, or in the order
     * custom, securities, OSF when no order is set. Family names in the order are matched without
     * regard to case, and a family named twice is added twice.
     */
    public static ArrayList<String> getEnabledListCodes(Context context, EnumSet.CustomListType type) {
        String[] stringArray = getListOrder(context);
        boolean isNullOrder = stringArray == null || stringArray.length <= 0;
        ArrayList<String> listCodes = new ArrayList<>();
        if (isNullOrder) {
            if (isCustomListEnabled(context, type)) {
                listCodes.addAll(getCustomCodes(context));
            }

            if (isSecListEnabled(context, type)) {
                listCodes.addAll(getSecCodes(context));
            }

            if (isOsfEnabled(context, type)) {
                listCodes.addAll(getOsfCodes(context));
            }
        } else {
            for (String code : stringArray) {
                if (code.equalsIgnoreCase("CUS") && isCustomListEnabled(context, type)) {
                    listCodes.addAll(getCustomCodes(context));
                } else if (code.equalsIgnoreCase("SEC") && isSecListEnabled(context, type)) {
                    listCodes.addAll(getSecCodes(context));
                } else if (code.equalsIgnoreCase("OSF") && isOsfEnabled(context, type)) {
                    listCodes.addAll(getOsfCodes(context));
                }
            }
        }
        return listCodes;
    }

    /**
     * Returns the count limit that applies to a group code: the securities limit for codes of
     * uppercase letters only, the custom limit for any other code.
     */
    public static int getCodeKind(String code) {
        Pattern securityCodePattern = Pattern.compile("^[A-Z]+$");
        boolean isSecCode = securityCodePattern.matcher(code).matches();
        return isSecCode ? CustomListLimits.maxSecuritiesListCount : CustomListLimits.maxCustomListCount;
    }

    /**
     * Same selection and order as `getEnabledListCodes`, but yields display names, so the two
     * lists line up by index when both are called with the same type.
     */
    public static ArrayList<String> getEnabledListNames(Context context, EnumSet.CustomListType type) {
        String[] stringArray = getListOrder(context);
        boolean isNullOrder = stringArray == null || stringArray.length <= 0;
        ArrayList<String> listNames = new ArrayList<>();

        if (isNullOrder) {
            if (isCustomListEnabled(context, type)) {
                listNames.addAll(getCustomNames(context));
            }

            if (isSecListEnabled(context, type)) {
                listNames.addAll(getSecurityNames(context));
            }

            if (isOsfEnabled(context, type)) {
                listNames.addAll(getOsfNames(context));
            }
        } else {
            for (String name : stringArray) {
                if (name.equalsIgnoreCase("CUS") && isCustomListEnabled(context, type)) {
                    listNames.addAll(getCustomNames(context));
                } else if (name.equalsIgnoreCase("SEC") && isSecListEnabled(context, type)) {
                    listNames.addAll(getSecurityNames(context));
                } else if (name.equalsIgnoreCase("OSF") && isOsfEnabled(context, type)) {
                    listNames.addAll(getOsfNames(context));
                }
            }
        }

        return listNames;
    }

    /**
     * Builds a bundle from group code to display name for the families that apply. Without a
     * configured order, the loop below runs once with `isNullOrder` true. With an order, it runs
     * once per configured family, and a later family overwrites an equal code from an earlier one.
     */
    public static Bundle getListNameBundle(Context context, EnumSet.CustomListType type) {
        Properties properties = ConfigLoader.getProperties(context);
        String customOrder = properties.getProperty("CUSTOM_LIST_ORDER", null);
        String[] orders = new String[0];
        boolean isNullOrder = false;
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(customOrder)) {
            orders = customOrder.split(",");
        } else {
            isNullOrder = true;
        }

        PreferenceStore pres = new PreferenceStore(context);
        pres.load();

        boolean secFlag = pres.getBoolean("CloudListSetting", true);
        boolean cloudFlag = properties.getProperty("APP_SET_Code", "").contains("CloudListSetting");

        // without a configured order the loop runs once with isNullOrder set
        for (int i = 0; i < orders.length || isNullOrder == true; i++, isNullOrder = false) {
            // Custom names are added when there is no order and cloud lists are not configured,
            // when the current order item is `CUS`, or when cloud lists are configured but the
            // user preference is off. The last case repeats on every iteration. The session must
            // support custom lists in all three cases.
            if (((isNullOrder && !cloudFlag) || orders.length > i && orders[i].equals("CUS") || (cloudFlag && secFlag == false)) && ActionHub.session.isCustomListSupported()) {
                String[] value = PrefUtil.getString(context, "LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion).split(",");
                for (String v : value) {
                    String[] tokens = v.split(":");
                    if (type == EnumSet.CustomListType.DRATETO || type == EnumSet.CustomListType.DRATETO_SECURITIES || type == EnumSet.CustomListType.ALL) {
                        bundle.putString(tokens[0], tokens[1]);
                    }
                }

            }
            // Securities names follow the same rule, but with the preference on instead of off; a
            // missing preference value throws inside the try and skips this step.
            if ((isNullOrder && !cloudFlag) || orders.length > i && orders[i].equals("SEC") || (cloudFlag && secFlag)) {
                String[] value = null;
                try {
                    value = PrefUtil.getString(context, "SEC_LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion).split(",");
                } catch (Exception e) {
                }
                if (value != null) {
                    int securityNameCounter = 0;
                    for (String v : value) {
                        String[] tokens = v.split(":");

                        if (type == EnumSet.CustomListType.SECURITIES || type == EnumSet.CustomListType.DRATETO_SECURITIES || type == EnumSet.CustomListType.ALL) {
                            if (tokens.length > 1) {
                                bundle.putString(tokens[0], tokens[1]);
                            } else {
                                // An entry without a name gets the configured name at its position
                                // among all securities entries; past the end of that array it
                                // keeps the default cloud name. For the app id `WLS` it gets an
                                // empty name instead.
                                if (AppConfig.appId.equals("WLS") == false) {
                                    String name = "雲端自選";
                                    try {
                                        if (newSecurityNames != null) {
                                            name = newSecurityNames[securityNameCounter];
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    bundle.putString(tokens[0], name);
                                } else {
                                    bundle.putString(tokens[0], "");
                                }
                            }
                            // The counter moves with each securities entry, named or not, so the
                            // third entry maps to the third configured name.
                            securityNameCounter++;
                        }
                    }
                }
            }
            // OSF names are added without a configured order or for an `OSF` order item, and only
            // for the types that include OSF.
            if (isNullOrder || (orders.length > i && orders[i].equals("OSF"))) {
                String[] value = null;

                try {
                    value = PrefUtil.getString(context, "OSF_LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion).split(",");
                } catch (Exception e) {
                }

                if (value != null && isOsfEnabled(context, type)) {
                    for (String v : value) {
                        String[] tokens = v.split(":");
                        bundle.putString(tokens[0], tokens[1]);
                    }
                }
            }
        }
        return bundle;
    }

    public static String buildListContent(Context context, String appId, String appVersion) {
        StringBuilder value = new StringBuilder();

        AutoSyncTask autoSyncTask = new AutoSyncTask(context);
        String[] tokens = getListIds(context, appId, appVersion);

        if (tokens == null) {
            return null;
        }
        int index = 0;
        for (String groupId : tokens) {
            // Only the first group is written without a leading `@`; every later one is prefixed
            // with it, and one `@` closes the whole value.
            if (index < 1) {
                value.append(groupId);
                value.append(":");
            } else {
                value.append("@");
                value.append(groupId);
                value.append(":");
            }

            index++;
            ArrayList<CustomListEntry> records = autoSyncTask.getRecords(appId, appVersion, groupId);
            if (records != null) {
                for (int i = 0; i < records.size(); i++) {
                    value.append(((StockItemRecord) records.get(i)).getCode());
                    value.append(",");
                }
            }
        }
        value.append("@");
        return value.toString();

    }

    /**
     * Custom group codes in stored order, for `getEnabledListCodes`.
     */
    private static List getCustomCodes(Context context) {

        return loadCustomList(context, "code");
    }

    /**
     * Returns either the codes or the names of the custom groups. Names come from the alert
     * registration preference when that preference is non-empty; otherwise both come from the
     * `code:name` entries of the `LIST_NAME_` preference. A type other than `code`, `name` or
     * empty adds nothing.
     */
    private static List loadCustomList(Context context, String type) {
        List codes = new ArrayList();
        PreferenceStore pres = new PreferenceStore(context);
        pres.load();
        boolean hasAlertRegTime;
        String customListName;

        String alertListRegTime = pres.getString(PrefKeys.ALERT_LIST_REG_TIME, "");
        if (!alertListRegTime.equals("")) {
            hasAlertRegTime = true;
        } else {
            hasAlertRegTime = false;
        }

        // The name bundle is built on every call, even when it is not needed, because it supplies
        // fallback names in the alert branch below.
        BaseBundle defaultListNameBundle = CustomListUtil.getListNameBundle(context, EnumSet.CustomListType.ALL);
        customListName = PrefUtil.getString(context, "LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion);
        String[] entries = customListName.split(",");

        // With alert registration data present, names come from the `@`-separated entries of that
        // preference, while codes still come from the list-name preference. The number of names
        // then follows the alert data, not the group list.
        if (hasAlertRegTime) {
            if (TextUtils.isEmpty(type) || type.equalsIgnoreCase("name")) {
                String alertRegisteredInTime = pres.getString(PrefKeys.ALERT_LIST_REG_TIME, "");

                String[] alertRegisteredCounts = alertRegisteredInTime.split("@");
                for (int i = 0; i < alertRegisteredCounts.length; i++) {
                    String name = null;
                    // The name is the URL-decoded UTF-8 text after the first colon. If an entry
                    // has no colon, `indexOf` gives -1 and the whole entry is decoded.
                    int colonIndex = alertRegisteredCounts[i].indexOf(":");
                    try {
                        name = URLDecoder.decode(
                                alertRegisteredCounts[i].substring(colonIndex + 1,
                                        alertRegisteredCounts[i].length()), "UTF-8");
                        codes.add(name);
                    } catch (UnsupportedEncodingException e) {
                        // When decoding fails, the i-th entry falls back to the bundle name of
                        // group `i + 1`, which is null if no such group exists.
                        name = defaultListNameBundle.getString(i + 1 + "");
                        codes.add(name);
                        e.printStackTrace();
                    } catch (Exception e) {
                        name = defaultListNameBundle.getString(i + 1 + "");
                        codes.add(name);
                        e.printStackTrace();
                    }

                }
            } else {
                for (String entry : entries) {
                    String[] tokens = entry.split(":");
                    if (TextUtils.isEmpty(type) || type.equalsIgnoreCase("name")) {
                        codes.add(tokens[1]);
                    } else if (type.equalsIgnoreCase("code")) {
                        codes.add(tokens[0]);
                    }
                }
            }
        } else {
            for (String entry : entries) {
                String[] tokens = entry.split(":");
                if (TextUtils.isEmpty(type) || type.equalsIgnoreCase("name")) {
                    codes.add(tokens[1]);
                } else if (type.equalsIgnoreCase("code")) {
                    codes.add(tokens[0]);
                }
            }
        }
        return codes;
    }

    private static List getCustomNames(Context context) {

        return loadCustomList(context, "name");
    }

    private static List getOsfCodes(Context context) {

        return loadOsfList(context, "code");
    }

    /**
     * Returns either the codes or the names of the OSF groups from the `OSF_LIST_NAME_`
     * preference. A missing preference, or any failure while splitting it, leaves the list empty.
     */
    private static List loadOsfList(Context context, String type) {
        List codes = new ArrayList();
        String[] value = null;
        try {
            value = PrefUtil.getString(context, "OSF_LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion).split(",");
        } catch (Exception e) {

        }
        if (value != null) {
            for (String v : value) {
                String[] tokens = v.split(":");
                if (TextUtils.isEmpty(type) || type.equalsIgnoreCase("name")) {
                    codes.add(tokens[1]);
                } else if (type.equalsIgnoreCase("code")) {
                    codes.add(tokens[0]);
                }

            }
        }
        return codes;
    }

    private static List getOsfNames(Context context) {

        return loadOsfList(context, "name");
    }

    private static List getSecCodes(Context context) {

        return loadSecList(context, "code");
    }

    /**
     * Returns either the codes or the names of the securities groups from the `SEC_LIST_NAME_`
     * preference, and logs the case where the preference cannot be read. An entry without a name
     * gets "" while cloud lists are on. Otherwise it gets the configured name at its position, or
     * "" when no names are configured.
     */
    private static List loadSecList(Context context, String type) {
        List codes = new ArrayList();
        String[] value = null;

        try {
            value = PrefUtil.getString(context, "SEC_LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion).split(",");
        } catch (Exception e) {
            AppLogger.debug("Load for SEC_LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion
                    + " failed , record not exist!!");
            AppLogger.debug("Load for SEC_LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion
                    + " failed , record not exist!!");
        }
        int securityNameCounter = 0;
        String[] securityOrders = null;
        // The default literal applies only if the key holds a null value, since the key's presence
        // has just been checked.
        if (ConfigLoader.getProperties(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_NAME")) {
            securityOrders = ConfigLoader.getProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME", "雲端自選一,雲端自選二,雲端自選三,雲端自選四,雲端自選五").split(",");
        }
        if (value != null) {
            boolean isSecListEnabled = isCloudListEnabled(context);
            for (String v : value) {
                String[] tokens = v.split(":");
                if (TextUtils.isEmpty(type) || type.equalsIgnoreCase("name")) {
                    if (tokens.length > 1) {
                        codes.add(tokens[1]);
                    } else {
                        if (isSecListEnabled) {
                            codes.add("");
                        } else {
                            // Past the end of the configured names, the index error is caught and
                            // that entry is skipped, so the returned names can be fewer than the
                            // codes.
                            try {
                                if (securityOrders != null) {
                                    codes.add(securityOrders[securityNameCounter]);
                                } else {
                                    codes.add("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The position counts every securities entry, named or not, so it stays
                    // aligned with the order of the configured names.
                    securityNameCounter++;
                } else if (type.equalsIgnoreCase("code")) {
                    codes.add(tokens[0]);
                }
            }
        }
        return codes;
    }

    /**
     * Writes the list and its records exactly like `updateDatabase`, without the sync request that
     * `saveAndNotify` adds.
     */
    public static void saveListEntry(Context context, String appId, String appVersion, String customList, String gid) {
        updateDatabase(context, appId, appVersion, customList, gid);
    }
    /** The number of stocks in the group; 0 when it is not stored. */
    public static int getItemCount(Context context, String groupId) {
        String[] names = getListStockNames(context, groupId);
        return names == null ? 0 : names.length;
    }
}
