package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/** Routes push messages: drops repeated or empty ones and opens the app's main screen with the rest. */
public class EventRouter {
	private static final Set<String> handled = new HashSet<>();

	/** A push's JSON data (msgid, message, msgtype, stkid, ctime, login) as the bundle the push receivers build. */
	public static Bundle parseEvent(Context context, String message) {
		Bundle bundle = new Bundle();
		try {
			JSONObject data = new JSONObject(message);
			bundle.putString("MESSAGE_TYPE", "MAIL");
			bundle.putString("SN", data.optString("msgid", null));
			bundle.putString("ITEM_CODE", data.optString("stkid", null));
			bundle.putString("MESSAGE", data.optString("message", null));
			bundle.putString("TYPE", data.optString("msgtype", null));
			bundle.putString("DATE", data.optString("ctime", null));
			bundle.putBoolean("LOGIN", data.optString("login", "Y").equals("Y"));
		} catch (JSONException e) {
			bundle.putString("MESSAGE", message);
		}
		return bundle;
	}

	/** False for a message without text, and for one whose serial number was handled before. */
	public static boolean shouldHandle(Context context, Bundle bundle) {
		if (bundle == null || TextUtils.isEmpty(bundle.getString("MESSAGE"))) {
			return false;
		}
		String sn = bundle.getString("SN");
		synchronized (handled) {
			return sn == null || handled.add(sn);
		}
	}

	/** A checked push opens its stock's page, or without a stock its message (the main activity's StockDetail and MailDC events). */
	public static void markChecked(Bundle bundle) {
		String code = bundle.getString("ITEM_CODE");
		bundle.putString("EventType", TextUtils.isEmpty(code) ? "MailDC" : "StockDetail");
		bundle.putString("code", code);
	}

	public static void dispatch(Context context, Intent intent, Bundle bundle) {
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	public static boolean canRoute(Context context, Bundle bundle) { return shouldHandle(context, bundle); }
	public static void startTargetActivity(Context context, Intent intent, Bundle bundle) { dispatch(context, intent, bundle); }
}
