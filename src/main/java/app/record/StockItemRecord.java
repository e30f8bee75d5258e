package app.record;

import app.entry.CustomListEntry;

/** One stock of a custom list, as the app's database keeps it; its status is "true" while the stock is in the list. */
public class StockItemRecord extends CustomListEntry {

    public StockItemRecord() {
        setStatus("true");
    }

    /** Whether the record belongs to the list of this app and version. */
    public boolean matches(String appId, String appVersion, String groupId) {
        return equal(getAppId(), appId) && equal(getAppVersion(), appVersion) && equal(getGroupId(), groupId);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
