package function;

import android.content.Context;

import com.drateto.variable.object.AppConfig;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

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

	/**
	 * Keeps the synced stock groups ("1:2330,2317@2:@") and, when given, their names ("A@B") as the user's lists. A group
	 * given twice, as a download gives the local lists before the cloud's, keeps the codes of both, each once.
	 */
	public void changeNewUserKeyAndSpecies(Context context, String userKey, String stockGroups, String groupNames) {
		Map<String, Set<String>> groups = new LinkedHashMap<>();
		for (String group : stockGroups.split("@")) {
			if (group.isEmpty()) continue;
			String[] parts = group.split(":", 2);
			Set<String> codes = groups.computeIfAbsent(parts[0], id -> new LinkedHashSet<>());
			if (parts.length > 1 && !parts[1].isEmpty()) codes.addAll(Arrays.asList(parts[1].split(",")));
		}
		StringBuilder merged = new StringBuilder();
		for (Map.Entry<String, Set<String>> group : groups.entrySet())
			merged.append(group.getKey()).append(':').append(String.join(",", group.getValue())).append('@');
		CustomStockUtility.getStockData(context);
		CustomStockUtility.updateAndSave(context, null, merged.toString(), groupNames == null ? "" : groupNames);
	}
}
