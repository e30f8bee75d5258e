/*
 * Holds the app's settings and state as public static fields that any class may read or write,
 * with getters that mostly return one field and a few that derive a value. Some state is private
 * and reached only through the methods here: login level, launch state, skin, language, markets
 * and a few strings. setMarkets keeps markets and their comma-joined marketInfo in step, and
 * setVersionName copies the version into appVersion and ACCOUNT. isDelayItem maps an item's market
 * code to one of three market flags. toJson and fromJson save and restore, by reflection, every
 * public static non-final String, int, long or boolean field, and DeviceInfo reuses the same
 * routine for its own fields.
 */
package com.drateto.variable.object;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.variable.TelecomCharge;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import theme.SkinMode;

/** The app-wide settings and state: set at start from resources and settings, then read by every screen. */
public class AppConfig {
	/**
	 * getVersionCode returns this as decimal text, "0" until setVersionCode has run.
	 */
	public static int versionCode;
	public static String downloadKey;
	public static String clientInfo;
	public static String clientCode;
	public static String systemCode;
	public static String jobId;
	/**
	 * Read through getGid; no method here assigns it.
	 */
	public static String gid;
	public static String phoneNumber;
	/**
	 * setVersionName writes the app's version name here, alongside appVersion.
	 */
	public static String ACCOUNT;
	public static boolean ALERT_CHECK;
	public static String APP_CODE;
	public static String APP_KEY;
	public static boolean CLEAR_NAME_CACHE;
	public static boolean HIDE_EDIT_GROUP_NAME;
	public static boolean KBAR_ENABLED;
	public static boolean MTK_CONNECT;
	public static boolean SHOW_VOICE_ICON;
	public static int SKIN_STYLE;
	public static boolean USE_FINISH_SERVICE;
	public static boolean USHave;
	public static boolean VOICE_ON;
	public static String account;
	public static String accountCode;
	public static String accountId;
	public static int accountType;
	public static int adCount;
	public static int[] adIds;
	public static String[] adMids;
	public static boolean adsEnabled;
	public static String agentCode;
	public static boolean allowFirstSell;
	public static String appCode;
	public static String appId;
	public static int appMode;
	public static String appName;
	public static String appPid;
	public static String appTitle;
	public static int appType;
	public static String appVariant;
	public static String appVersion;
	public static int backgroundColor0;
	public static int backgroundColor1;
	public static int backgroundColor2;
	public static int backgroundColor3;
	public static int bottomMenuStyle;
	public static int brandId;
	public static int brokerCode;
	public static int brokerId;
	public static int brokerType;
	/** The template pages' (SidecPageFragment) zoom controls: "1" shown; no setting sets it. */
	public static String builtInZoomFlag = "0";
	public static boolean cacheEnabled;
	public static String channel;
	public static String clientId;
	public static boolean cloudDownloadPending;
	/**
	 * isDelayItem reads this flag for markets "07" and "08".
	 */
	public static String cnMarketFlag;
	/**
	 * An Activity, so toJson and fromJson skip it; isKept keeps only String, int, long and boolean
	 * fields.
	 */
	public static Activity currentActivity;
	/** The screens' background (AlertHelper.setDefaultBackground): black, as setBackgroundColorByIndex gives, until a theme picks one. */
	public static int currentBackgroundColor = 0xFF000000;
	public static int currentPage;
	public static boolean customListEnabled;
	public static int debugLevel;
	public static String developShowMode;
	public static String deviceId;
	public static int deviceType;
	public static String directoryName;
	public static int displayMode;
	public static boolean enableNativeAfter;
	public static boolean enableSyncBorder;
	public static boolean enableViewPagerScroll;
	public static String errorCode;
	public static boolean featureEnabled;
	public static boolean fingerEnabled;
	public static boolean finishServiceEnabled;
	public static boolean firstInstall;
	public static String flagI202;
	public static String flagI203;
	public static String flagI206;
	public static String flowConfig;
	public static boolean forcePhoneLayout;
	public static boolean forceSyncBorder;
	public static int frameMode;
	public static String futuresAccountFlag;
	public static boolean groupNameLocked;
	public static boolean hallMode;
	public static boolean hasAppWidget;
	public static boolean hasBranchList;
	public static boolean hasLogin;
	public static boolean hasTrade;
	public static String hkIndex;
	public static String hkMarket;
	/**
	 * isDelayItem reads this flag for market "09": any value other than "1" marks those quotes
	 * delayed, while null does not.
	 */
	public static String hkMarketFlag;
	public static String imageGroup;
	public static boolean isFbsMenuMode;
	public static boolean isGuest;
	public static boolean isNameCacheEnabled;
	public static boolean isOrderMode;
	public static boolean isOverseasOrder;
	public static boolean isResumed;
	public static boolean keepAlive;
	public static boolean keepScreenOn;
	public static String keyPrefix;
	public static int layoutMode;
	public static int layoutStyle;
	public static int layoutType;
	public static int layoutVersion;
	public static int listMode;
	public static boolean lockGroupName;
	public static String loginAccount;
	public static int loginMode;
	public static boolean loginRequired;
	public static String loginToken;
	public static boolean mainlandProduct;
	public static boolean manualIpMode;
	public static String marketCode;
	public static String[] marketList;
	public static String marketSupportFlag;
	public static int marketType;
	public static String memberId;
	public static int mode;
	public static boolean needExecuteCode;
	public static boolean netCheckEnabled;
	public static boolean newOrderUi;
	public static boolean oddLotMode;
	public static boolean orderEnabled;
	public static boolean orderMode;
	public static String pendingRedirect;
	public static String pendingUrl;
	public static int phoneMapping;
	public static int phoneVersion;
	public static String pid;
	public static int platform;
	public static int platformCode;
	public static int platformId;
	public static String productCode;
	public static String productId;
	public static String productName;
	public static int productType;
	public static String queryParameter;
	public static boolean refreshRequired;
	public static int region;
	public static String regionCode;
	public static boolean reportPriceChanged;
	public static boolean reportPriceOn;
	public static String reportTag;
	public static boolean safeMode;
	public static int screenLayout;
	public static int screenMode;
	public static boolean secureStorageEnabled;
	public static String securitiesAccountFlag;
	public static String settingDirectory;
	public static String settingMode;
	public static String settingPrefix;
	public static int showMode;
	public static int[] showModes;
	public static boolean showOrderMenu;
	public static boolean showTradeButtons;
	public static String skinName;
	public static boolean skinSettingEnabled;
	public static int skinType;
	public static String ssIndex;
	public static boolean startFinishService;
	public static int startFunction;
	/**
	 * The only long field in this class, so fromJson converts its JSON number with longValue
	 * before setting it.
	 */
	public static long statusCount;
	public static boolean stopServiceOnExit;
	public static int style;
	public static int styleType;
	public static int styleVersion;
	public static String subBrokerageAccountFlag;
	/**
	 * Bundles, like the int and String arrays here, are not kept in the saved state that toJson
	 * builds.
	 */
	public static Bundle subBrokerageConfig;
	public static Bundle subBrokerageStatus;
	public static String subMarketFlag;
	public static String subProductId;
	public static int[] supportedShowModes;
	/**
	 * An enum, so toJson leaves it out of the saved state and fromJson never sets it.
	 */
	public static TelecomCharge telecomCharge;
	public static boolean themeEnabled;
	public static int themeType;
	public static String timeMargin;
	public static int titleMode;
	public static boolean tradeAuthorized;
	public static boolean tradeEnabled;
	public static int tradeTipType;
	public static boolean ttsEnabled;
	public static boolean ttsJustEnabled;
	public static boolean ttsSupported;
	public static boolean ttsVoiceOn;
	public static int uiMode;
	public static int uiStyle;
	public static int uiVersion;
	public static String uid;
	public static boolean uniqueCheckEnabled;
	public static String urlParams;
	public static String usIndex;
	public static String usMarket;
	/**
	 * isDelayItem reads this flag for markets "05", "11", "12" and "13".
	 */
	public static String usMarketFlag;
	public static boolean useAlternateId;
	public static boolean useFinishService;
	public static boolean useMenuNameTitle;
	public static boolean useNewDetail;
	public static boolean useOverseasFutureOrder;
	public static boolean useStyledRow;
	public static String userId;
	public static String userKey;
	public static String userName;
	public static int userType;
	public static boolean voiceOn;
	public static int windowMode;

	/**
	 * Final and not of a kept type, so it is never saved; it is the instance through which
	 * hasPushAlert, the one instance method here, can be called.
	 */
	public static final AppConfig INSTANCE = new AppConfig();
	public static boolean closeConnectionOnBack, customEnabled, customSyncEnabled, fullKBarMode, isEditGroupName, kBarCombined;
	public static boolean listStockNameCache, markCustomStocks;
	public static String groupPart1, groupPart2;
	/**
	 * Private, so getFields never lists them and the saved state holds no login level, launch
	 * state or skin; skinMode starts at SkinMode.DEFAULT_MODE until setTheme changes it.
	 */
	private static int loginLevel, launchState, skinMode = SkinMode.DEFAULT_MODE;
	/**
	 * No method here assigns language, so getLanguage returns "CHT"; these private strings are
	 * also left out of toJson.
	 */
	private static String language = "CHT", packageName, userAgent, versionName, appSn, gsn, groupString, marketInfo;
	private static String[] markets;
	/** Request and server modes that the server settings choose. */
	public static boolean directMode, defaultServer, defaultRequest, newProtocol, rdxMode, queryMode, syncMode, htmlFileMode,
			legacyMode, afterHours, online = true, pushMode, testMode, tickQueryMode, indexedQuery, textTelegram;

	public static int getLoginLevel() {
		return loginLevel;
	}

	/** 0 logged out, 1 identified, 2 logged in. */
	public static void setLoginState(int level) {
		// Stores any int as given, with no range check.
		loginLevel = level;
	}

	public static boolean isLoggedIn() {
		// Levels 0 and 1 count as signed out, and every level of 2 or more counts as signed in.
		return loginLevel >= 2;
	}

	/** The screens' launch mode, which they read as mode (3 once the start page is shown). */
	public static void setLaunchMode(int mode) {
		// Qualified because the parameter shadows the static field mode.
		AppConfig.mode = mode;
	}

	public static void setLaunchState(int state) {
		// Stored only; nothing in this class reads launchState back.
		launchState = state;
	}

	public static int getSkinMode() {
		return skinMode;
	}

	/** Selects the skin, a {@link SkinMode} constant. */
	public static void setTheme(int mode) {
		// Stores the value as given, without checking it against SkinMode's constants; getSkinMode
		// returns it.
		skinMode = mode;
	}

	public static String getLanguage() {
		return language;
	}

	public static String getAppId() {
		return appId;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static String getProductCode() {
		return productCode;
	}

	public static String getProductName() {
		return productName;
	}

	public static String getPackageName() {
		return packageName;
	}

	public static void setPackageName(String name) {
		packageName = name;
	}

	public static String getUserAgent() {
		return userAgent;
	}

	public static void setUserAgent(String agent) {
		userAgent = agent;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static void setVersionName(String name) {
		// getVersionName, getBuildVersion and getVersion all return this same field.
		versionName = name;
		// The custom lists' keys and records take the app's version as their second part, under these names too.
		appVersion = ACCOUNT = name;
	}

	public static String getVersionCode() {
		return String.valueOf(versionCode);
	}

	public static void setVersionCode(int code) {
		versionCode = code;
	}

	public static String getBuildVersion() {
		return versionName;
	}

	public static String getVersion() {
		return versionName;
	}

	public static String getSystemVersion() {
		// The platform's release string, which getOsName also puts after "Android ".
		return Build.VERSION.RELEASE;
	}

	public static String getOsName() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getNetworkName() {
		// The device getters read DeviceInfo's static fields; deviceId stays null until
		// DeviceInfo.record or DeviceInfo.fromJson sets it.
		return DeviceInfo.networkType;
	}

	public static String getDeviceId() {
		return DeviceInfo.deviceId;
	}

	public static String getDeviceCode() {
		return DeviceInfo.deviceCode;
	}

	public static String getImei() {
		return DeviceInfo.imei;
	}

	public static String getPhoneNumber() {
		return phoneNumber;
	}

	public static void setAppSn(String sn) {
		appSn = sn;
	}

	/** The app's serial followed by the device id: the suffix of a session or order serial number. */
	public static String getUniqueId() {
		// A null part counts as empty: appSn "A7" with no device id gives "A7", and both null give
		// "".
		return (appSn == null ? "" : appSn) + (DeviceInfo.deviceId == null ? "" : DeviceInfo.deviceId);
	}

	public static String getGsn() {
		return gsn;
	}

	public static void setGsn(String value) {
		gsn = value;
	}

	public static String getGid() {
		return gid;
	}

	public static String getGroupString() {
		return groupString;
	}

	public static void setGroupString(String value) {
		groupString = value;
	}

	public static String[] getMarkets() {
		return markets;
	}

	/** The markets the account may see; their codes joined are the market info. */
	public static void setMarkets(String[] values) {
		markets = values;
		// Joined with commas, so {"05","09"} gives "05,09"; a null array clears both fields, and
		// getMarketInfo then returns "".
		marketInfo = values == null ? null : TextUtils.join(",", values);
	}

	public static String getMarketInfo() {
		return marketInfo == null ? "" : marketInfo;
	}

	public static String getMarketCodes() {
		// Same text as getMarketInfo.
		return getMarketInfo();
	}

	public static String[] getFlags() {
		// Always a new three-entry array in the order hkMarketFlag, usMarketFlag, cnMarketFlag,
		// each possibly null; changing it does not change the flags.
		return new String[] {hkMarketFlag, usMarketFlag, cnMarketFlag};
	}

	/** A quote of a market whose flag is set and is not "1" comes delayed. */
	public static boolean isDelayItem(STKItem item) {
		// A null item or a null market is never delayed.
		if (item == null || item.market == null) {
			return false;
		}
		String flag;
		// Markets "05", "11", "12" and "13" read usMarketFlag, "07" and "08" read cnMarketFlag,
		// and "09" reads hkMarketFlag. For example, market "09" with hkMarketFlag "0" is delayed,
		// while "1" or null is not.
		switch (item.market) {
		case "05": case "11": case "12": case "13":
			flag = usMarketFlag;
			break;
		case "07": case "08":
			flag = cnMarketFlag;
			break;
		case "09":
			flag = hkMarketFlag;
			break;
		default:
			// Any other market code has no flag and is never delayed.
			return false;
		}
		return flag != null && !flag.equals("1");
	}

	public static boolean isDelayedMarket(STKItem item) {
		// Same answer as isDelayItem, as is needsPullDown.
		return isDelayItem(item);
	}

	/** A delayed item is refreshed by pulling the list down. */
	public static boolean needsPullDown(STKItem item) {
		return isDelayItem(item);
	}

	/** Whether price alerts come by push. */
	public boolean hasPushAlert() {
		return PushConfig.getInstance().isEnabled();
	}

	/** Items of US markets are titled by their code, all others by their name. */
	public static String getItemTitle(STKItem item) {
		return STKItem.isUS(item) ? item.code : item.name;
	}

	public static String getToken() {
		return loginToken;
	}

	public static String getJobId() {
		return jobId;
	}

	public static String getSystemCode() {
		return systemCode;
	}

	public static String getClientCode() {
		return clientCode;
	}

	public static String getClientInfo() {
		return clientInfo;
	}

	public static String getDownloadKey() {
		return downloadKey;
	}

	/**
	 * directMode backs four getters here: isDirectMode, useDirectQuery, useDirectRequest and
	 * useDirectTelegram. Changing the field switches all four at once.
	 */
	public static boolean isDirectMode() {
		return directMode;
	}

	public static boolean useDirectQuery() {
		return directMode;
	}

	public static boolean useDirectRequest() {
		return directMode;
	}

	public static boolean useDirectTelegram() {
		return directMode;
	}

	public static boolean isDefaultServer() {
		return defaultServer;
	}

	public static boolean useDefaultServer() {
		return defaultServer;
	}

	/**
	 * defaultRequest backs isDefaultRequestMode, usesDefaultRequest and isRequestMode alike.
	 */
	public static boolean isDefaultRequestMode() {
		return defaultRequest;
	}

	public static boolean usesDefaultRequest() {
		return defaultRequest;
	}

	public static boolean isRequestMode() {
		return defaultRequest;
	}

	/**
	 * newProtocol backs isNewProtocol, useNewTelegram and isNewServer alike.
	 */
	public static boolean isNewProtocol() {
		return newProtocol;
	}

	public static boolean useNewTelegram() {
		return newProtocol;
	}

	public static boolean isNewServer() {
		return newProtocol;
	}

	public static boolean isRdx() {
		return rdxMode;
	}

	public static boolean isQueryMode() {
		return queryMode;
	}

	public static boolean isSyncMode() {
		return syncMode;
	}

	public static boolean isHtmlFileMode() {
		return htmlFileMode;
	}

	/**
	 * legacyMode backs both isLegacyMode and isLegacyQuery.
	 */
	public static boolean isLegacyMode() {
		return legacyMode;
	}

	public static boolean isLegacyQuery() {
		return legacyMode;
	}

	public static boolean isAfterHours() {
		return afterHours;
	}

	/** Authorized: logged in, as ActionHub.session.isAuthorized() takes it. */
	public static boolean isAuthorized() {
		return isLoggedIn();
	}

	public static boolean isEnabled() {
		// online starts true, so isEnabled and isOnline report true until something clears it.
		return online;
	}

	public static boolean isOnline() {
		return online;
	}

	public static boolean isPushMode() {
		return pushMode;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static boolean isTickQueryMode() {
		return tickQueryMode;
	}

	public static boolean useIndexedQuery() {
		return indexedQuery;
	}

	public static boolean useTextTelegram() {
		return textTelegram;
	}

	/** The settings that a saved state keeps: every public static text, number and flag. */
	public static JSONObject toJson() {
		// Only public fields are saved, so private ones such as loginLevel, markets and language
		// are not; null Strings are left out too, since putOpt skips null values.
		return staticFieldsToJson(AppConfig.class);
	}

	public static void fromJson(JSONObject json) {
		// Sets only fields whose names the JSON holds; any field absent from it, including a
		// String that was null when saved, keeps its current value.
		staticFieldsFromJson(AppConfig.class, json);
	}

	static JSONObject staticFieldsToJson(Class<?> owner) {
		JSONObject json = new JSONObject();
		try {
			// getFields lists public fields only, inherited ones included, and the static check
			// skips instance fields, which need an object to read.
			for (Field field : owner.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) && isKept(field)) {
					// field.get(null) reads a static field, and the boxed value becomes the JSON
					// value: an int 3 is stored as 3 and a boolean as true.
					json.putOpt(field.getName(), field.get(null));
				}
			}
		} catch (JSONException | IllegalAccessException e) {
			// Wrapped as unchecked so callers need no throws clause; the exception ends the whole
			// save.
			throw new IllegalStateException(e);
		}
		return json;
	}

	static void staticFieldsFromJson(Class<?> owner, JSONObject json) {
		try {
			for (Field field : owner.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) && isKept(field) && json.has(field.getName())) {
					Object value = json.get(field.getName());
					// A long field takes the value's longValue, so any Number the JSON holds fits
					// it (a Double 5.0 sets 5); other fields are set with the value as the JSON
					// gives it.
					field.set(null, field.getType() == long.class ? ((Number) value).longValue() : value);
				}
			}
		} catch (JSONException | IllegalAccessException e) {
			// Fields set earlier in the loop keep their new values when this throws.
			throw new IllegalStateException(e);
		}
	}

	private static boolean isKept(Field field) {
		// Skips final fields such as INSTANCE and every type other than String, int, long and
		// boolean, which rules out the arrays, Bundles, the Activity and the enum.
		Class<?> type = field.getType();
		return !Modifier.isFinal(field.getModifiers())
				&& (type == String.class || type == int.class || type == long.class || type == boolean.class);
	}

	/** The sub-brokerage quote account: the "qac" setting. */
	public static String qac;

	public static void setSymbols(String[] values) {
		// Same as setMarkets, so it also updates the joined market info.
		setMarkets(values);
	}

	/** The ids the sub-brokerage form is filled with. */
	public static String tid = "", cgid = "";

	/** The trade server's time and session of the last sign-in, and the app's build, as account commands are filled with them. */
	public static String serverTime = "", sessionId = "", buildNumber = "";

	public static String getSessionId() {
		// Empty text until something sets sessionId.
		return sessionId;
	}

	public static String getIdSuffix() {
		// Same value as getUniqueId.
		return getUniqueId();
	}

	public static String getProductId() {
		return productId;
	}
}
