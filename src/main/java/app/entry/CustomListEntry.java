/*
 * Holds one stock of a custom list as plain mutable fields: the owning app and its version, the
 * list's group id, and the stock's code, name, stock type, market type and status.
 */
package app.entry;

/** A stock of a custom list as the list sync keeps it: which app and list it belongs to, and the stock. */
public class CustomListEntry {
	/**
	 * Every field is a string that stays null until its setter runs; no setter checks or converts
	 * the value it is given.
	 */
	private String appId;
	private String appVersion;
	private String groupId;
	private String code;
	private String name;
	private String stockType;
	private String marketType;
	/**
	 * Stored as given; nothing in this class gives its values a meaning.
	 */
	private String status;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
