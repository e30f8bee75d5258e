package app.record;

import app.entry.CustomListEntry;

/** One stock of a custom list, as the app's database keeps it. */
public class StockItemRecord extends CustomListEntry {

    private String appId;
    private String appVersion;
    private String groupId;
    private String code;
    private String name;
    private String stockType;
    private String marketType;
    private String status = "true";

    /** Whether the record belongs to the list of this app and version. */
    public boolean matches(String appId, String appVersion, String groupId) {
        return equal(this.appId, appId) && equal(this.appVersion, appVersion) && equal(this.groupId, groupId);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStockType() {
        return stockType;
    }

    public void setStockType(String stockType) {
        this.stockType = stockType;
    }

    public String getMarketType() {
        return marketType;
    }

    public void setMarketType(String marketType) {
        this.marketType = marketType;
    }

    /** "true" while the stock is in the list, "false" once it was taken out. */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
