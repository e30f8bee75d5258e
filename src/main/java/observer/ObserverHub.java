package observer;

import android.os.Bundle;

import com.drateto.function.ObserverManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** State the screens share at run time, with the one observer bus that carries their notifications. */
public class ObserverHub {

    /** The bus on which screens register for and post EnumSet.ObserverType notifications. */
    public static final ObserverManager observerBus = new ObserverManager();
    /** Runtime settings and pushed data under BundleKeys, SettingKeys and FeatureKeys. */
    public static final Bundle settingsStore = new Bundle();

    public static String registrationId, fcmRegId, senderId1, senderId2, errorMessage, errorCode;
    public static String currentStockCode, groupCode, groupId, eventType, stkData, currentGroupName, thirdPartyData;
    public static boolean registrationChanged, backEnabled, suppressed, enabled, htmlPageShown, showPushSwitch;
    public static boolean fromLoginFlow, returnToPrevious, customListFlag, newStockDetailFlag, addCustomFlag;
    public static int loginLevel, selectedPosition;

    /** The texts, numbers and flags above, for a saved state. */
    public static JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : ObserverHub.class.getFields()) {
            if (!Modifier.isFinal(field.getModifiers())) {
                try {
                    json.putOpt(field.getName(), field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return json;
    }

    public static void fromJson(JSONObject json) throws JSONException {
        for (Field field : ObserverHub.class.getFields()) {
            if (!Modifier.isFinal(field.getModifiers()) && json.has(field.getName())) {
                try {
                    field.set(null, json.get(field.getName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
