/*
 * Keeps static state that screens share, plus the observer bus they post on. toJson and fromJson
 * carry only the pending launch fields through a JSONObject, so those can be saved with the
 * activity and read back; every other field lives in memory only.
 */
package observer;

import android.os.Bundle;

import com.drateto.function.ObserverManager;

import org.json.JSONException;
import org.json.JSONObject;

/** App-wide state shared between screens, and the observer bus that carries their notifications. */
public class ObserverHub {

    /** The bus: screens register for an ObserverType and receive what is posted for it. */
    public static final ObserverManager observerBus = new ObserverManager();
    /** Values shared between screens (window state, push data, custom-list flags, ...). */
    public static Bundle settingsStore = new Bundle();

    /**
     * backEnabled and enabled start true; the other primitive flags start false, the ints 0 and
     * the Strings null.
     */
    public static boolean backEnabled = true;
    public static boolean suppressed;
    public static boolean enabled = true;
    public static boolean fromLoginFlow;
    public static boolean returnToPrevious;
    public static boolean htmlPageShown;
    public static boolean showPushSwitch;
    public static boolean registrationChanged;
    public static int loginLevel;
    public static int selectedPosition;
    public static String senderId1;
    public static String senderId2;
    public static String registrationId;
    public static String fcmRegId;
    public static String errorMessage;
    public static String errorCode;
    public static String eventType;
    public static String groupId;
    public static String groupCode;
    public static String currentGroupName;
    public static String currentStockCode;
    public static String stkData;
    public static String thirdPartyData;
    /**
     * These boxed flags start null, so a reader can tell unset from false, but unboxing one while
     * null throws.
     */
    public static Boolean customListFlag;
    public static Boolean newStockDetailFlag;
    public static Boolean addCustomFlag;

    /** The pending launch state, saved with the activity and read back by fromJson. */
    public static JSONObject toJson() throws JSONException {
        // Only these ten fields are saved; a null String makes put drop its key instead of storing
        // an entry.
        JSONObject json = new JSONObject();
        json.put("registrationId", registrationId);
        json.put("fcmRegId", fcmRegId);
        json.put("eventType", eventType);
        json.put("groupId", groupId);
        json.put("groupCode", groupCode);
        json.put("currentGroupName", currentGroupName);
        json.put("currentStockCode", currentStockCode);
        json.put("stkData", stkData);
        json.put("selectedPosition", selectedPosition);
        json.put("loginLevel", loginLevel);
        return json;
    }

    /**
     * Overwrites all ten saved fields even when the JSON lacks them, so an empty object resets
     * them to null and 0; optInt gives 0 for a missing or non-numeric value.
     */
    public static void fromJson(JSONObject json) {
        // optString with a null fallback turns a key that toJson omitted back into null.
        registrationId = json.optString("registrationId", null);
        fcmRegId = json.optString("fcmRegId", null);
        eventType = json.optString("eventType", null);
        groupId = json.optString("groupId", null);
        groupCode = json.optString("groupCode", null);
        currentGroupName = json.optString("currentGroupName", null);
        currentStockCode = json.optString("currentStockCode", null);
        stkData = json.optString("stkData", null);
        selectedPosition = json.optInt("selectedPosition");
        loginLevel = json.optInt("loginLevel");
    }
}
