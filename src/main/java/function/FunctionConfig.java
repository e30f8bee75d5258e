package function;

import android.content.Context;

import com.drateto.variable.object.AppConfig;

import app.customlist.CustomStockUtility;
import session.SessionUtil;

/** The custom lists of the signed-in user as the cloud sync sees them: the key they are kept under, and taking over synced lists. */
public class FunctionConfig {

	/** The user a set of custom lists belongs to. */
	public static class UserData {
		public String userKey;
	}

	public UserData getUserData(Context context) {
		UserData data = new UserData();
		data.userKey = SessionUtil.getSessionValue(AppConfig.APP_KEY);
		return data;
	}

	/** Keeps the synced stock groups ("1:2330,2317@2:@") and, when given, their names ("A@B") as the user's lists. */
	public void changeNewUserKeyAndSpecies(Context context, String userKey, String stockGroups, String groupNames) {
		CustomStockUtility.getStockData(context);
		CustomStockUtility.updateAndSave(context, null, stockGroups, groupNames == null ? "" : groupNames);
	}
}
