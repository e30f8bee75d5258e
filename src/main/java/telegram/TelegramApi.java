package telegram;

import org.json.JSONException;
import org.json.JSONObject;

/** The hello of the smart-push server ("ws"): region, device or user id and app version. */
public class TelegramApi {
    public static String encodeTime(String region, Object id, Object version) {
        try {
            return new JSONObject().put("region", region).put("id", id).put("version", version).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
