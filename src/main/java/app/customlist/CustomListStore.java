/*
 * Declares the store for custom stock lists: requesting data through a ResultCallback, reading
 * groups, codes and names, and writing single entries or whole groups. It extends Initializer. Its
 * default methods add alternate names that forward to one or two of the abstract methods, so an
 * implementation only supplies the abstract set. The stockItems field is an interface constant,
 * one list shared by every implementation.
 */
package app.customlist;

import android.content.Context;
import android.os.Bundle;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * 自選股儲存介面。
 */
public interface CustomListStore extends Initializer {
    /**
     * Fields in an interface are implicitly public static final, so this is one list shared by all
     * implementations and callers; the reference can't be reassigned but its contents can change.
     */
    ArrayList<STKItem> stockItems = new ArrayList<>();

    Bundle getBundle(Context context, EnumSet.CustomListType type);

    void requestData(Context context, int flags, ResultCallback callback);
    String getDefaultGroup();
    void saveEntry(Context context, String group, String code, String name, String type);
    String mergeGroups(Context context, String fromGroup, String toGroup);
    void removeGroup(Context context, String group);
    int getGroupCount(String group);
    boolean isSynced(Context context);
    ArrayList<String> listGroups(Context context, EnumSet.CustomListType type);
    ArrayList<String> listCodes(Context context, EnumSet.CustomListType type);
    void addItems(Context context, String group, String[] codes, ArrayList<STKItem> items);
    Boolean checkEntry(Context context, String group, String code, String name, String type);
    void reset(Context context);
    String queryName(Context context, String group, String code);
    void sortItems(ArrayList<STKItem> items);
    void replaceItems(Context context, String group, ArrayList<STKItem> items);
    String getEntry(Context context, String group, String code, boolean checkAlt);
    boolean hasData(Context context);
    String[] getCodesByGroup(Context context, String group);
    String findGroup(Context context, String code);
    String[] getNamesByGroup(Context context, String group);
    String queryValue(Context context, String group, String code);
    void clearCache();
    void saveGroup(Context context, String group, String codes, String options);
    default String getValue(Context context, String group, String code) {
        return queryValue(context, group, code);
    }

    default String getFlaggedValue(Context context, String group, String code, boolean checkAlt) {
        return getEntry(context, group, code, checkAlt);
    }

    default String getDisplayText(Context context, String group, String code) {
        return queryName(context, group, code);
    }

    default Bundle getGroupNames(Context context, EnumSet.CustomListType type) {
        return getBundle(context, type);
    }

    /** Writes a whole list value ("gid:code,code@gid:...") of the app and version, as saveEntry does. */
    default void updateStockList(Context context, String appId, String appVersion, String customList, String gid) {
        // Arguments are passed by position: appId becomes the group, appVersion the code,
        // customList the name and gid the type of saveEntry.
        saveEntry(context, appId, appVersion, customList, gid);
    }

    /** Reads the lists again after they were written. */
    default void save(Context context) {
        // Only delegates to Initializer.initialize; nothing is written by this default.
        initialize(context);
    }

    /** Takes the group names again from the stored lists and the settings. */
    default void syncGroupNames(Context context) {
        // Clears the cache first and then calls reset; what either does is left to the
        // implementation.
        clearCache();
        reset(context);
    }

    default String getGroupName(Context context, String gid) {
        // The gid is passed as the code argument of findGroup.
        return findGroup(context, gid);
    }

    default String getValue(Context context, String group, String code, boolean checkAlt) {
        return getEntry(context, group, code, checkAlt);
    }

    default Bundle getCustomList(Context context, EnumSet.CustomListType type) {
        return getBundle(context, type);
    }
    /** The store's state, for an error report. */
    default String getDebugInfo() {
        // Uses the runtime class's simple name, so an implementation reports its own class; a
        // default group of "1" gives "<SimpleName>:1".
        return getClass().getSimpleName() + ":" + getDefaultGroup();
    }

    /** The most stocks the group can hold. */
    default int getMaxCount(String group) {
        // Returns whatever getGroupCount reports for the group; no value from CustomListLimits is
        // applied here.
        return getGroupCount(group);
    }

    default ArrayList<String> getCustomListNames(Context context, EnumSet.CustomListType type) {
        // Forwards to listCodes, not listGroups; getGroupIds is the one that forwards to
        // listGroups.
        return listCodes(context, type);
    }

    default void loadCustomList(Context context, int flags, ResultCallback callback) {
        requestData(context, flags, callback);
    }

    default ArrayList<String> getGroupIds(Context context, EnumSet.CustomListType type) {
        return listGroups(context, type);
    }

    /** Puts the items in the shared stockItems list, as sortItems does. */
    default void setStockList(ArrayList<STKItem> items) {
        // Only forwards to sortItems; this default itself never touches stockItems.
        sortItems(items);
    }
}
