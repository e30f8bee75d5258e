/*
 * Keeps one process-wide copy of the portfolio groups in static fields, loads it from
 * DataFileStore on demand and builds the serialized group strings that callers save back. The
 * groups are text of the form "gid:code,code@gid:...", held in stockGroupText and split into
 * groupEntries ("gid:codes") and groupCodes ("gid"). Readers such as getStockData, toBundle and
 * containsGroup call ensureLoaded first, which reloads when nothing is held or AppConfig.account
 * changed. Group codes from config properties decide which sections the build methods emit.
 * updateAndSave reparses new text into the lists and writes it through saveData.
 */
package app.customlist;

import android.content.Context;
import app.log.ErrorReporter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.function.BoolRes;
import app.log.ErrorLogger;
import app.util.ConfigLoader;
import app.util.DataFileStore;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.portfolio.CustomStockData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class CustomStockUtility {

    /**
     * Current account's groups; null until the first load or after clear, and replaced as a whole
     * by each load.
     */
    private static CustomStockData stockData;
    /**
     * Group codes from the CUSTOM_LIST_OSF_A_CODE property; read once and then kept for the
     * process even when stockData is reloaded.
     */
    private static String[] osfACodes;
    /**
     * Group codes from NEW_SECURITIES_CUSTOM_LIST_CODE, cached the same way.
     */
    private static String[] newSecuritiesCodes;
    /**
     * Optional; when set, updateAndSave notifies it before replacing the group text.
     */
    private static ActionListener listener;

    /**
     * Allowed by the IsOpenEditGroupName resource flag or by the user type check, and in both
     * cases only when group name text is stored; this may load stockData from storage.
     */
    public static boolean canEditGroupName(Context context) {
        return (context.getResources().getBoolean(BoolRes.IsOpenEditGroupName) || AppConfig.userType == 100003)
                && !isGroupNameEmpty(context);
    }

    public static boolean isGroupNameEmpty(Context context) {
        String name = getStockData(context).i(false);
        return TextUtils.isEmpty(name);
    }

    /**
     * TextUtils.isEmpty covers null, and \d matches ASCII digits only by default: "12" is true,
     * while "A1", "" and null are false. Numeric gids are the groups buildGroupEntries rebuilds.
     */
    public static boolean isNumeric(String value) {
        return !TextUtils.isEmpty(value) && value.matches("\\d+");
    }

    /**
     * Discards any loaded data and starts from the config defaults for AppConfig.account; nothing
     * is read from or written to storage.
     */
    public static CustomStockData reloadStockData(Context context) {
        initFromConfig(context, AppConfig.account);
        loadCodeLists(context);
        return stockData;
    }

    public static void setListener(ActionListener listener) {
        CustomStockUtility.listener = listener;
    }

    public static void setStockData(CustomStockData stockData) {
        CustomStockUtility.stockData = stockData;
    }

    /**
     * Null stockRpt or stockCodes and an empty tab leave that part unchanged, but saveData is
     * called in every case; stockData must already be set.
     */
    public static void updateAndSave(Context context, String stockRpt, String stockCodes, String tab) {
        if (stockRpt != null)
            stockData.storedGsn = stockRpt;

        if (stockCodes != null) {
            // The listener sees the previous text under GSTK.MEMORY and the incoming text under
            // GSTK.ORG, so it must run before the assignment below.
            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("GSTK.MEMORY", stockData.stockGroupText);
                bundle.putString("GSTK.ORG", stockCodes);
                listener.onComplete(context, "updateAndSaveData", bundle, null);
            }

            stockData.stockGroupText = stockCodes;
            // Example: "1:2330,2317@2:@" splits into "1:2330,2317" and "2:" because trailing empty
            // pieces are dropped, giving groupCodes ["1","2"]; an empty string yields one ""
            // entry.
            String[] stocks = stockCodes.split("@");
            stockData.groupEntries.clear();
            stockData.groupCodes.clear();

            for (String stock : stocks) {
                stockData.groupCodes.add(stock.split(":")[0]);
                stockData.groupEntries.add(stock);
            }
        }

        if (!TextUtils.isEmpty(tab))
            stockData.setGroupNames(tab, false);

        saveData(context, stockData);
    }

    public static void clear(Context context) {
        // Nulling the field makes the next ensureLoaded read storage again.
        DataFileStore.clear(context);
        stockData = null;
    }

    public static CustomStockData fetchStockData(Context context) {
        ensureLoaded(context);
        loadCodeLists(context);
        return stockData;
    }

    /**
     * An empty groupEntries list is only logged and not written, so an empty model never
     * overwrites the stored lists.
     */
    public static void saveData(Context context, CustomStockData data) {
        if (data.groupEntries.size() == 0) {
            Log.d("CustomStockUtilityV3", "save error");
            return;
        }

        // Three CRLF-separated lines tagged GSN, Gstk and GroupName, each followed by ';' and its
        // value; saveRaw writes the same layout from raw strings.
        String text = "GSN;" + data.storedGsn + "\r\nGstk;" + data.stockGroupText + "\r\nGroupName;" + data.i(false);
        DataFileStore.write(context, text);
    }

    public static void saveRaw(Context context, String rpt, String stocks, String groupName) {
        String text = "GSN;" + rpt + "\r\nGstk;" + stocks + "\r\nGroupName;" + groupName;
        DataFileStore.write(context, text);
    }

    /**
     * removeGroup is the group that receives addGroup, appended to its current codes; an unknown
     * group is logged and the current entries are returned unchanged through serializeGroups.
     */
    public static String buildUpdatedGroups(Context context, String removeGroup, String addGroup) {
        ensureLoaded(context);

        if (!containsGroup(context, removeGroup)) {
            Log.e("AppLog", "Add stock to group code [" + removeGroup + "] not exist!!");
            return serializeGroups(context);
        } else {
            StringBuilder result = new StringBuilder();
            boolean isCustomTab = isNumeric(removeGroup);
            // Customer codes are re-read from the properties on each call rather than cached like
            // the other two code lists.
            String customerCodes = ConfigLoader.loadProperties(context).getProperty("CUSTOMER_Code");
            String val;

            if (!TextUtils.isEmpty(customerCodes)) {
                for (String code : customerCodes.split(",")) {
                    val = getGroupValue(code);
                    // Customer entries change only when the target is numeric; new securities and
                    // OSF entries below match on the code alone.
                    if (isCustomTab && code.equals(removeGroup)) {
                        result.append(formatEntry(code, val, addGroup));
                    } else {
                        result.append(code).append(":").append(val).append("@");
                    }
                }
            }

            if (newSecuritiesCodes != null) {
                for (String code : newSecuritiesCodes) {
                    val = getGroupValue(code);
                    if (removeGroup.equals(code)) {
                        result.append(formatEntry(code, val, addGroup));
                    } else {
                        result.append(code).append(":").append(val).append("@");
                    }
                }
            }

            if (osfACodes != null) {
                String[] codes = osfACodes;
                int length = codes.length;

                for (int i = 0; i < length; ++i) {
                    String code = codes[i];
                    val = getGroupValue(code);
                    if (removeGroup.equals(code)) {
                        result.append(formatEntry(code, val, addGroup));
                    } else {
                        result.append(code).append(":").append(val).append("@");
                    }
                }
            }

            return result.toString();
        }
    }

    /**
     * A comma is inserted only when the existing value is non-empty and doesn't already end in
     * one: ("1","","2330") gives "1:2330@", ("1","2317","2330") gives "1:2317,2330@", and
     * ("1","2317,","2330") gives the same.
     */
    private static String formatEntry(String code, String existing, String toAdd) {
        return code + ":" + (TextUtils.isEmpty(existing) || existing.endsWith(",") ? existing : existing + ",") + toAdd + "@";
    }

    /**
     * Counts matching pairs, so a code listed twice in the group or in stocks counts twice.
     * Example: group "1:2330,2317" with stocks "2317,1101" returns 1; null stocks returns 0.
     */
    public static int countStockInGroups(Context context, String groupName, String stocks) {
        ensureLoaded(context);
        if (stocks != null) {
            String[] stockList = stocks.split(",");
            int size = stockData.groupEntries.size();
            int count = 0;

            for (int i = 0; i < size; ++i) {
                String entry = stockData.groupEntries.get(i);
                String[] parts = entry.split(":", 2);
                if (groupName.equals(parts[0])) {
                    String[] inGroup = parts[1].split(",");
                    int inGroupLength = inGroup.length;

                    for (int j = 0; j < inGroupLength; ++j) {
                        String stockInGroup = inGroup[j];
                        int stockListLength = stockList.length;

                        for (int k = 0; k < stockListLength; ++k) {
                            String newStock = stockList[k];
                            if (stockInGroup.equals(newStock)) {
                                ++count;
                            }
                        }
                    }
                }
            }

            return count;
        } else {
            return 0;
        }
    }

    /**
     * Reloads when nothing is held, or when AppConfig.account is non-null and differs from the
     * account the data was loaded for; a null account keeps the current data.
     */
    private static void ensureLoaded(Context context) {
        if (stockData == null) {
            loadFromStorage(context);
        } else {
            String account = AppConfig.account;
            if (account != null && !account.equals(stockData.account))
                loadFromStorage(context);
        }
    }

    /**
     * Exact, case-sensitive match against the gids parsed by updateAndSave.
     */
    public static boolean containsGroup(Context context, String groupCode) {
        ensureLoaded(context);
        if (stockData.groupCodes.size() > 0) {
            Iterator iterator = stockData.groupCodes.iterator();

            while (iterator.hasNext()) {
                String code = (String) iterator.next();
                if (code.equals(groupCode)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * stockData must be assigned before updateAndSave, which works on the static field; that call
     * reparses stockGroupText into the entry lists, applies the group names, notifies the listener
     * and writes the data straight back.
     */
    private static void loadFromBytes(Context context, byte[] data, String account) {
        stockData = new CustomStockData();
        stockData.account = account;
        stockData.read(context, data);
        updateAndSave(context, stockData.storedGsn, stockData.stockGroupText, stockData.i(false));
    }

    /**
     * Only builds defaults in memory; reloadStockData then runs loadCodeLists for the
     * config-driven counts.
     */
    private static void initFromConfig(Context context, String account) {
        stockData = new CustomStockData();
        stockData.account = account;
        stockData.setStockGroups(stockData.getDefaultGroups(context));
        stockData.useDefaultNames(context);
    }

    /**
     * Unlike buildUpdatedGroups, the target's codes are replaced by addGroup rather than appended
     * to. Output is numeric groups, then new securities groups, then OSF groups. Example: entries
     * "1:2330" and "2:1101" with removeGroup "2" and addGroup "2317,2454," give
     * "1:2330@2:2317,2454@" followed by the other sections.
     */
    public static String buildPortfolioString(Context context, String removeGroup, String addGroup) {
        // A null addGroup would otherwise be appended as the text "null".
        if (addGroup == null) {
            addGroup = "";
        }

        ensureLoaded(context);
        return buildGroupEntries(context, removeGroup, addGroup)
                + buildNewSecuritiesEntries(context, removeGroup, addGroup)
                + buildOsfEntries(context, removeGroup, addGroup);
    }

    /**
     * Returns the text after the first ':' of the first entry with this gid, or "" when the key is
     * empty, not found or the entry has no ':'. It does not load data, so stockData must already
     * be set. Example: "1:2330,2317" gives "2330,2317".
     */
    public static String getGroupValue(String key) {
        String result = "";
        if (!TextUtils.isEmpty(key)) {
            Iterator iterator = stockData.groupEntries.iterator();

            String[] parts;
            do {
                if (!iterator.hasNext()) {
                    return result;
                }

                String entry = (String) iterator.next();
                parts = entry.split(":", 2);
                if (parts[0].equals(key)) {
                    if (parts.length > 1 && parts[1] != null) {
                        result = parts[1];
                    }
                    break;
                }
            } while (!parts[0].equals(key));

        }

        return result;
    }

    /**
     * Maps each gid to its codes; an empty value maps to an empty array, a later entry with the
     * same gid overwrites an earlier one, and empty entries are skipped.
     */
    public static Bundle toBundle(Context context) {
        ensureLoaded(context);
        Bundle bundle = new Bundle();
        int size = stockData.groupEntries.size();

        for (int i = 0; i < size; ++i) {
            String entry = stockData.groupEntries.get(i);
            if (!entry.isEmpty()) {
                String[] parts = entry.split(":", 2);
                if (!parts[1].equals("")) {
                    bundle.putStringArray(parts[0], parts[1].split(","));
                } else {
                    bundle.putStringArray(parts[0], new String[0]);
                }
            }
        }

        return bundle;
    }

    /**
     * Reads stockData without loading it. The count comes from the last entry with this gid; "2:"
     * splits into one piece, so an empty group counts 0, while "1:2330,2317" counts 2.
     */
    public static int countSecurities(String groupCode) {
        if (stockData.groupEntries != null && stockData.groupEntries.size() > 0) {
            int count = 0;
            Iterator iterator = stockData.groupEntries.iterator();

            while (iterator.hasNext()) {
                String entry = (String) iterator.next();
                if (entry.split(":").length > 1 && entry.split(":")[0].equals(groupCode)) {
                    count = entry.split(":")[1].split(",").length;
                }
            }

            return count;
        } else {
            return 0;
        }
    }

    public static CustomStockData getStockData(Context context) {
        ensureLoaded(context);
        return stockData;
    }

    /**
     * Joins the current entries, each followed by '@', in the same layout as stockGroupText, e.g.
     * "1:2330@2:@".
     */
    private static String serializeGroups(Context context) {
        ensureLoaded(context);
        StringBuilder builder = new StringBuilder();
        Iterator iterator = stockData.groupEntries.iterator();

        while (iterator.hasNext()) {
            String group = (String) iterator.next();
            builder.append(group).append("@");
        }

        return builder.toString();
    }

    /**
     * Collects codes held in any group that are absent from existingCodes, comma-joined without a
     * trailing comma; a code in two groups appears twice. An empty existingCodes gives "", and it
     * must not be null. Example: group "1:2330,2317" with existingCodes "2330" gives "2317".
     */
    public static String getUnlistedCodes(Context context, String existingCodes) {
        ensureLoaded(context);
        StringBuffer result = new StringBuffer();
        if (!existingCodes.equals("") && stockData.groupEntries != null) {
            for (int i = 0; i < stockData.groupEntries.size(); ++i) {
                if (stockData.groupEntries.get(i).split(":").length > 1) {
                    String[] codes = stockData.groupEntries.get(i).split(":")[1].split(",");
                    int length = codes.length;
                    for (int j = 0; j < length; ++j) {
                        String code = codes[j];
                        if (!Arrays.asList(existingCodes.split(",")).contains(code)) {
                            if (!TextUtils.isEmpty(result.toString())) {
                                result.append(",");
                            }
                            result.append(code);
                        }
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * Returns each code that appears in no group other than excludeGroup, each followed by a
     * comma. Numeric groups are probed as "1" up to the number of entries, then the new securities
     * and OSF codes. Example: with 2330 only in group 2, excludeGroup "1" and codes "2330,1101"
     * give "1101,".
     */
    public static String getUnassignedCodes(Context context, String excludeGroup, String codes) {
        ensureLoaded(context);
        String[] codeArray = codes.split("\\,");
        String result = "";
        if (!codes.equals("")) {
            int codeCount = codeArray.length;
            for (int j = 0; j < codeCount; ++j) {
                String code = codeArray[j];
                int total = 0;
                for (int i = 1; i <= stockData.groupEntries.size(); ++i) {
                    if (!excludeGroup.equals(String.valueOf(i))) {
                        total += countStockInGroups(context, String.valueOf(i), code);
                    }
                }
                String[] tabCodes;
                int tabCount;
                int k;
                String tabCode;
                if (newSecuritiesCodes != null) {
                    tabCodes = newSecuritiesCodes;
                    tabCount = tabCodes.length;
                    for (k = 0; k < tabCount; ++k) {
                        tabCode = tabCodes[k];
                        if (!excludeGroup.equals(tabCode)) {
                            total += countStockInGroups(context, tabCode, code);
                        }
                    }
                }
                if (osfACodes != null) {
                    tabCodes = osfACodes;
                    tabCount = tabCodes.length;
                    for (k = 0; k < tabCount; ++k) {
                        tabCode = tabCodes[k];
                        if (!excludeGroup.equals(tabCode)) {
                            total += countStockInGroups(context, tabCode, code);
                        }
                    }
                }
                if (total == 0) {
                    result = result + code + ",";
                }
            }
        }

        return result;
    }

    /**
     * Returns the gid of each entry, the text before the first ':', in stored order.
     */
    public static ArrayList<String> getGroupNames(Context context) {
        ensureLoaded(context);
        ArrayList<String> names = new ArrayList<>();
        int size = stockData.groupEntries.size();

        for (int i = 0; i < size; ++i) {
            names.add(stockData.groupEntries.get(i).split(":")[0]);
        }

        return names;
    }

    /**
     * A numeric target is rewritten with newValue while other numeric entries are copied; a
     * non-numeric target copies numeric entries unchanged unless IsCloudPortfolioGroupOnly is set.
     * Reads stockData without loading it.
     */
    public static String buildGroupEntries(Context context, String targetCode, String newValue) {
        StringBuilder sb = new StringBuilder();
        boolean updateTarget = isNumeric(targetCode);
        boolean isCustomTab = targetCode.matches("^[A-Z]+$");
        boolean correspondingCode = context.getResources().getBoolean(BoolRes.IsCloudPortfolioGroupOnly);
        int size = stockData.groupEntries.size();

        String val;
        int i;

        if (updateTarget) {
            for (i = 0; i < size; ++i) {
                String[] entry = stockData.groupEntries.get(i).split(":", 2);
                if (isNumeric(entry[0])) {
                    if (targetCode.equals(entry[0])) {
                        sb.append(targetCode).append(":").append(newValue);
                    } else {
                        sb.append(stockData.groupEntries.get(i));
                    }

                    // Drops one trailing comma left by newValue or a copied entry, so "1:2330,"
                    // becomes "1:2330".
                    if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
                        sb.deleteCharAt(sb.length() - 1);
                    }

                    sb.append("@");
                }
            }
        } else if (!correspondingCode) {
            for (i = 0; i < size; ++i) {
                val = stockData.groupEntries.get(i).split(":")[0];
                if (isNumeric(val)) {
                    sb.append(stockData.groupEntries.get(i)).append("@");
                }
            }
        }

        // 沒有任何數字群組時，補上預設的五個空群組
        if ((!isCustomTab || !correspondingCode) && sb.length() == 0) {
            sb.append("1:@2:@3:@4:@5:@");
        }

        return sb.toString();
    }

    /**
     * Every configured OSF code gets an entry; the target's value is replaced by newValue whatever
     * its format, unlike buildNewSecuritiesEntries, which also needs the target to be uppercase
     * letters.
     */
    private static String buildOsfEntries(Context context, String targetCode, String newValue) {
        StringBuilder sb = new StringBuilder();
        if (osfACodes != null && osfACodes.length != 0) {
            String[] codes = osfACodes;
            int length = codes.length;

            for (int i = 0; i < length; ++i) {
                String code = codes[i];
                String val;
                if (targetCode.equals(code)) {
                    sb.append(code).append(":").append(newValue);
                } else {
                    val = getGroupValue(code);
                    sb.append(code).append(":").append(val);
                }

                if (sb.charAt(sb.length() - 1) == ',') {
                    sb.deleteCharAt(sb.length() - 1);
                }

                sb.append("@");
            }
        }

        return sb.toString();
    }

    private static String buildNewSecuritiesEntries(Context context, String targetCode, String newValue) {
        StringBuilder sb = new StringBuilder();
        if (newSecuritiesCodes != null && newSecuritiesCodes.length != 0) {
            boolean isCustomTab = targetCode.matches("^[A-Z]+$");
            String[] codes = newSecuritiesCodes;
            int length = codes.length;

            for (int i = 0; i < length; ++i) {
                String code = codes[i];
                String val;
                if (isCustomTab && targetCode.equals(code)) {
                    sb.append(code).append(":").append(newValue);
                } else {
                    val = getGroupValue(code);
                    sb.append(code).append(":").append(val);
                }

                if (sb.charAt(sb.length() - 1) == ',') {
                    sb.deleteCharAt(sb.length() - 1);
                }

                sb.append("@");
            }
        }

        return sb.toString();
    }

    /**
     * Returns null both for a gid with no entry and when building the bundle throws; the exception
     * is reported with the current group text.
     */
    public static String[] getGroupCodes(Context context, String groupCode) {
        try {
            Bundle bundle = toBundle(context);
            return bundle.getStringArray(groupCode);
        } catch (Exception e) {
            ErrorReporter.report(context, e, stockData.stockGroupText, AppConfig.errorCode);
            return null;
        }
    }

    /**
     * loadCodeLists runs after loadFromBytes because it writes group counts and limits into the
     * new stockData.
     */
    private static void loadFromStorage(Context context) {
        byte[] bytes = DataFileStore.read(context);
        loadFromBytes(context, bytes, AppConfig.account);
        loadCodeLists(context);
    }

    /**
     * The OSF and new securities lists are read only while their fields are null or empty, so
     * later property changes aren't picked up; the customer count and the two limits are refreshed
     * on every call.
     */
    private static void loadCodeLists(Context context) {
        if ((osfACodes == null || osfACodes.length == 0)
                && ConfigLoader.loadProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
            osfACodes = ConfigLoader.loadProperties(context).getProperty("CUSTOM_LIST_OSF_A_CODE").split(",");
        }

        if (newSecuritiesCodes == null || newSecuritiesCodes.length == 0) {
            if (ConfigLoader.loadProperties(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")) {
                newSecuritiesCodes = ConfigLoader.loadProperties(context)
                        .getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");
                stockData.newSecuritiesGroupCount = newSecuritiesCodes.length;
            }
        }

        if (ConfigLoader.loadProperties(context).containsKey("CUSTOMER_Code")) {
            String customerCodes = ConfigLoader.loadProperties(context).getProperty("CUSTOMER_Code");
            stockData.customerGroupCount = customerCodes.split(",").length;
        }

        if (ConfigLoader.loadProperties(context).containsKey("CUSTOM_LIST_COUNT")) {
            String value = ConfigLoader.loadProperties(context).getProperty("CUSTOM_LIST_COUNT");
            // An empty CUSTOM_LIST_COUNT falls back to 50 and a non-numeric one throws
            // NumberFormatException; the result is also copied into the static CustomListLimits
            // field.
            stockData.maxCustomListCount = Integer.parseInt(TextUtils.isEmpty(value) ? "50" : value);
            CustomListLimits.maxCustomListCount = stockData.maxCustomListCount;
        }

        // 解析證券自選上限
        if (ConfigLoader.loadProperties(context).containsKey("SECURITIES_CUSTOM_LIST_COUNT")) {
            String value = ConfigLoader.loadProperties(context).getProperty("SECURITIES_CUSTOM_LIST_COUNT");
            // Same rule, with a fallback of 30.
            stockData.maxSecuritiesListCount = Integer.parseInt(TextUtils.isEmpty(value) ? "30" : value);
            CustomListLimits.maxSecuritiesListCount = stockData.maxSecuritiesListCount;
        }
    }
}
