/*
 * Declares how the current account's custom stock groups are loaded, edited, serialized and opened
 * for editing, with CustomStockData as the in-memory model. Its default methods go through
 * CustomStockUtility's static state. So loadStockData must have filled that state before the
 * static reads return real values.
 */
package app.customlist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.drateto.variable.object.portfolio.CustomStockData;

import java.util.ArrayList;

/**
 * 自選股分組管理介面。
 */
public interface CustomStockManager {

    CustomStockData loadStockData(Context context);

    CustomStockData getCurrentData(Context context);

    void setStockData(CustomStockData data);

    void clear(Context context);

    Bundle getBundle(Context context);

    ArrayList<String> listGroupNames(Context context);

    String[] getGroupCodes(Context context, String groupCode);

    String getUnlistedCodes(Context context, String groupCode);

    void updateGroup(Context context, String targetGroup, String stockCode, String groupName);

    String buildGroupString(Context context, String targetGroup, String stockCode);

    String formatGroup(Context context, String groupString, String stockCode);

    String formatEntries(Context context, String groupCode, String groupValue);

    int countMatches(Context context, String targetGroup, String referenceGroup);

    int countSecurities(String groupCode);

    boolean isEditable(Context context);

    void openEditor(Activity activity);
    /** The stocks of a group, comma-separated. */
    default String getGroupValue(Context context, String groupCode) {
        // The returned data is not used; the value comes from CustomStockUtility's static
        // stockData, which must be loaded here because getGroupValue doesn't load it itself.
        loadStockData(context);
        return CustomStockUtility.getGroupValue(groupCode);
    }

    default CustomStockData getStockData(Context context) {
        return loadStockData(context);
    }

    /** Writes the lists to storage. */
    default void save(Context context) {
        // CustomStockUtility.saveData only logs and writes nothing when the loaded data has no
        // group entries.
        CustomStockUtility.saveData(context, loadStockData(context));
    }

    /** The stocks of each group, by group code. */
    default Bundle toBundle(Context context) {
        return getBundle(context);
    }
}
