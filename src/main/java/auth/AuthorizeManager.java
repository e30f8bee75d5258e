/*
 * save and fromJson set the static fields that every getter reads: userId and account both hold
 * the number, and token is appCode followed by the number. Only userId and appCode are kept, by
 * save in the MobileAuth preferences and by toJson, and account and token are rebuilt from them.
 */
package auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import charge.ChargeManager;

/** The mobile number the user authorized, which identifies the user to the alert and message services. */
public class AuthorizeManager {
	private static final String PREFS = "MobileAuth";

	public static String userId = "";
	public static String account = "";
	public static String token = "";
	private static String appCode = "";

	/** Stores the authorized number for this app and makes it the user's id. */
	public static void save(Context context, String phoneNumber, String code) {
		userId = phoneNumber == null ? "" : phoneNumber;
		account = userId;
		appCode = code == null ? "" : code;
		// Code "A1" and number "0912" give token "A10912"; here an empty number still leaves the
		// token equal to the code.
		token = appCode + userId;
		// apply writes in the background, so the fields are current before the file is.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("userId", userId).putString("appCode", appCode).apply();
	}

	public static void clearAuthorization(Context context) {
		userId = "";
		account = "";
		token = "";
		appCode = "";
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
	}

	public static void clearMobileAuthorize(Context context) {
		clearAuthorization(context);
	}

	public static String getPhoneNumber() {
		return userId;
	}

	public static String getAuthorizedNumber() {
		return userId;
	}

	public static String getAccountDisplay() {
		return userId;
	}

	public static String getAccountInfo() {
		return account;
	}

	public static String getUniqueId() {
		return userId;
	}

	public static String getToken() {
		return token;
	}

	public static String getAuthKey() {
		return token;
	}

	public static String getAuthCode() {
		return token;
	}

	public static int getChargeType() {
		return ChargeManager.getChargeType();
	}

	public static JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("userId", userId);
		json.put("appCode", appCode);
		return json;
	}

	public static void fromJson(JSONObject json) {
		userId = json.optString("userId", "");
		account = userId;
		appCode = json.optString("appCode", "");
		// With no userId the token stays empty, whatever appCode holds.
		token = userId.isEmpty() ? "" : appCode + userId;
	}
}
