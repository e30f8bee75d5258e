/*
 * Holds the broker's trade settings and message texts in one shared instance, loaded from the raw
 * resource "accinfo" as Java properties. The static getters and the typed getters all read that
 * one table. Flags count as on only for "Y" or "true". A few values, such as the enabled switch,
 * app pid, login token and branch data, are kept in fields beside the table.
 */
package com.drateto.securities.object;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** The broker's trade settings and messages, read from the raw resource "accinfo" (key=value lines). */
public class ACCInfo {
	/**
	 * Created when the class loads, so the static getters work before setContext, but they find an
	 * empty table until it is called.
	 */
	private static ACCInfo instance = new ACCInfo();

	public static ACCInfo getInstance() {
		return instance;
	}

	private final java.util.Properties settings = new java.util.Properties();
	private Context context;
	private boolean enabled = true;
	private String appPid = "";
	private String loginToken;
	private Object branchData;

	public boolean enableFakeAppValidate;
	public boolean isInSystem;
	public boolean isTrail;
	public String ServerCHKCODE = "";

	public void setContext(Context context) {
		// Keeps the application context when there is one, so the singleton does not hold on to a
		// screen.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Clearing first means a second call replaces the old settings instead of merging with
		// them.
		settings.clear();
		int id = context.getResources().getIdentifier("accinfo", "raw", context.getPackageName());
		// getIdentifier returns 0 when the app has no "accinfo" raw resource; the table then stays
		// empty and every getter returns its default.
		if (id == 0)
			return;
		try (InputStream in = context.getResources().openRawResource(id)) {
			// The stream is read as UTF-8, so non-ASCII message texts load as written.
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (Exception e) {
			// A read failure is printed, not thrown, and the caller still gets whatever entries
			// were loaded.
			e.printStackTrace();
		}
	}

	public Context getContext() {
		return context;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setAppPid(String appPid) {
		this.appPid = appPid;
	}

	public String getAppPid() {
		return appPid;
	}

	public void setLoginToken(String token) {
		loginToken = token;
	}

	public boolean isLoggedIn() {
		// Logged in means the token is non-null and not empty.
		return loginToken != null && loginToken.length() > 0;
	}

	public void setBranchData(Object data) {
		branchData = data;
	}

	public static String getProperty(String key, String defaultValue) {
		return instance.settings.getProperty(key, defaultValue);
	}

	private boolean flag(String key) {
		// A missing key counts as "N". The value is trimmed, so " y " is on, while "yes" or "1" is
		// off.
		String v = settings.getProperty(key, "N").trim();
		return v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("true");
	}

	public static String getMessage(String key) {
		// Without an entry, the key itself is returned, so a missing text shows its key.
		return getProperty(key, key);
	}

	public static String getMessage(String key, String defaultValue) {
		return getProperty(key, defaultValue);
	}

	public static String getMessageOrDefault(String key, String defaultValue) {
		return getProperty(key, defaultValue);
	}

	public static String getText(String key, String defaultValue) {
		return getProperty(key, defaultValue);
	}

	public static String getString(String key, String defaultValue) {
		return getProperty(key, defaultValue);
	}

	public String getBrokerId() {
		return settings.getProperty("BrokerID", "");
	}

	public String getBrokerName() {
		return settings.getProperty("BrokerName", "");
	}

	public String getBranchId() {
		return settings.getProperty("BranchID", "");
	}

	public String getSecuritiesCode() {
		// Falls back to the broker id when SecuritiesCode is absent.
		return settings.getProperty("SecuritiesCode", getBrokerId());
	}

	public String getServerId() {
		return settings.getProperty("ServerID", "TP_SERVER");
	}

	public String getTpServerName() {
		// Falls back to the broker name when TPServerName is absent.
		return settings.getProperty("TPServerName", getBrokerName());
	}

	public String getHeartbeatIp() {
		return settings.getProperty("HeartbeatIP", "");
	}

	public String getProductCode() {
		return settings.getProperty("ProductCode", "");
	}

	public String getCaType() {
		return settings.getProperty("CAType", "");
	}

	public String getCertAccount() {
		return settings.getProperty("CertAccount", "");
	}

	public String getUrlCallAppProc() {
		return settings.getProperty("URLCALLAPP_PROC", "");
	}

	public String getUrlCallAppParam() {
		return settings.getProperty("URLCALLAPP_PARAM", "");
	}

	/** The function a link asks for (its DratetoAction) and the link: the call-app proc and its parameter. */
	public void setUrlCallApp(String proc, String param) {
		// Properties rejects null values, so neither argument may be null.
		settings.setProperty("URLCALLAPP_PROC", proc);
		settings.setProperty("URLCALLAPP_PARAM", param);
	}

	public boolean hasInternalAccounts() {
		return flag("InternalAccounts");
	}

	public boolean isOddLotEnabled() {
		return flag("OddLot");
	}

	public boolean isCertEnabled() {
		return flag("CertEnabled");
	}

	public boolean isCaCheckForced() {
		return flag("CACheckForced");
	}

	public boolean isPasswordExpiryEnabled() {
		return flag("PwdExpiry");
	}

	public boolean isBioEnabled() {
		return flag("Biometric");
	}

	public boolean isFingerprintEnabled() {
		return flag("Fingerprint");
	}

	public boolean isMaskName() {
		return flag("MaskName");
	}

	public boolean isShowUserName() {
		return flag("ShowUserName");
	}

	public boolean isShowInvestCode() {
		return flag("ShowInvestCode");
	}

	public boolean needsIpConnection() {
		return flag("IPConnection");
	}

	/** Whether the password fields are capped, and at how many characters. */
	public static boolean LOGIN_PW_LIMIT;
	public static int LOGIN_PW_LIMIT_MAX;

	/** The signed-in user, as account commands are filled with it. */
	public String getUserId() {
		// Reads a shared static field, not this object's settings.
		return com.drateto.variable.object.AppConfig.userId;
	}

	public String getUserPassword() {
		return userPassword;
	}

	private String userPassword = "";
}
