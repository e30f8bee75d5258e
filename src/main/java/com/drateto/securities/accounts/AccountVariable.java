/*
 * Holds the values that fill an account command's placeholders: user, account, session, server
 * time, device, app, password and app version. Callers fill it through one of the constructors and
 * the version setters, then look each placeholder up by name with get.
 */
package com.drateto.securities.accounts;

/** The values an account command's placeholders are filled with: user, session, device and app. */
public class AccountVariable implements java.io.Serializable {
	/**
	 * Every string field starts empty, so get returns "" rather than null for a known name whose
	 * value was never set.
	 */
	public String userId = "";
	public String account = "";
	public String sessionId = "";
	public String serverTime = "";
	public String deviceId = "";
	public String appId = "";
	public String password = "";
	public boolean mainland;
	public String marketName = "";
	public String productId = "";
	public String appCode = "";
	public String versionCode = "";
	public String versionName = "";
	public String buildNumber = "";

	public AccountVariable() {
	}

	/**
	 * Sets the login values only; product id, app code and the version fields stay empty until
	 * set.
	 */
	public AccountVariable(String userId, String account, String sessionId, String serverTime, String deviceId,
			String appId, String password, boolean mainland) {
		this.userId = userId;
		this.account = account;
		this.sessionId = sessionId;
		this.serverTime = serverTime;
		this.deviceId = deviceId;
		this.appId = appId;
		this.password = password;
		this.mainland = mainland;
	}

	public AccountVariable(String userId, String account, String sessionId, String serverTime, String deviceId,
			String appId, String password, boolean mainland, String marketName) {
		this(userId, account, sessionId, serverTime, deviceId, appId, password, mainland);
		this.marketName = marketName;
	}

	/**
	 * String.valueOf accepts any object: an Integer 42 is stored as "42", and a null is stored as
	 * the text "null".
	 */
	public void setVersionCode(Object versionCode) {
		this.versionCode = String.valueOf(versionCode);
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setBuildNumber(Object buildNumber) {
		this.buildNumber = String.valueOf(buildNumber);
	}

	/** The value of a placeholder name, e.g. ID, SN, TIME, DEVICE; null for an unknown name. */
	public String get(String name) {
		// A switch on a null String throws NullPointerException, so name must not be null.
		switch (name) {
			case "ID":
				return userId;
			case "ACCOUNT":
				return account;
			case "SN":
				return sessionId;
			case "TIME":
				return serverTime;
			case "DEVICE":
				return deviceId;
			case "APPID":
				return appId;
			case "PWD":
				return password;
			case "PRODUCT":
				return productId;
			case "APPCODE":
				return appCode;
			// VERSION maps to the version name. The version code, build number, market name and
			// mainland flag have no placeholder name here.
			case "VERSION":
				return versionName;
			default:
				return null;
		}
	}
}
