package com.drateto.variable.object.portfolio;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import app.util.ConfigLoader;
import app.util.DataFileStore;

/**
 * The custom stock lists of an account: the GSN, the stock groups ("1:2330,2317@2:", code and stocks per group) and the
 * group names ("A@B"). Stored as the lines "GSN;", "Gstk;" and "GroupName;".
 */
public class CustomStockData implements Parcelable {
	/** The account, the GSN and the stock-group string. */
	public String account, storedGsn, stockGroupText;
	/** The group codes and the group entries ("code:stocks"), index for index. */
	public ArrayList<String> groupCodes = new ArrayList<>(), groupEntries = new ArrayList<>();
	/** Counts of the customer groups and the new-securities groups; limits of the custom and securities lists. */
	public int customerGroupCount, newSecuritiesGroupCount, maxCustomListCount, maxSecuritiesListCount;
	/** The same values under their plain names, kept in step with the above. */
	public String gsn, groupString, listContent, data, stockListInfo;
	public ArrayList<String> groups = groupEntries, stockList = new ArrayList<>();
	public int groupCount;
	/** Group names by their 1-based group position. */
	public HashMap<String, String> nameMap = new HashMap<>();
	private String names = "";

	/** Takes a stock-group string and derives the group lists. */
	public void setStockGroups(String stockGroups) {
		stockGroupText = groupString = listContent = data = stockGroups == null ? "" : stockGroups;
		groupCodes.clear();
		groupEntries.clear();
		stockList.clear();
		for (String entry : stockGroupText.split("@")) {
			if (entry.isEmpty()) {
				continue;
			}
			groupCodes.add(entry.split(":")[0]);
			groupEntries.add(entry);
			String[] parts = entry.split(":", 2);
			if (parts.length > 1 && !parts[1].isEmpty()) {
				for (String code : parts[1].split(",")) {
					stockList.add(code);
				}
			}
		}
		groupCount = groupCodes.size();
		stockListInfo = groupCount + ":" + stockList.size();
	}

	/** Takes the group names, "@" between them. */
	public void setGroupNames(String groupNames, boolean notify) {
		names = groupNames == null ? "" : groupNames;
		nameMap.clear();
		String[] split = names.split("@");
		for (int index = 0; index < split.length; index++) {
			if (!split[index].isEmpty()) {
				nameMap.put(String.valueOf(index + 1), split[index]);
			}
		}
	}

	public void setGroupData(String groupNames, boolean notify) {
		setGroupNames(groupNames, notify);
	}

	/** The group names, "@" between them. */
	public String i(boolean encoded) {
		return names;
	}

	public String getGroupString(boolean encoded) {
		return i(encoded);
	}

	public String getGroupNames(boolean encoded) {
		return i(encoded);
	}

	public String getGroupNameData(boolean encoded) {
		return i(encoded);
	}

	public String getNamesString(Activity activity) {
		return names;
	}

	/** The stock-group string. */
	public String encode(boolean withNames) {
		return stockGroupText;
	}

	/** Whether any group entry has a code. */
	public boolean hasGroups() {
		for (String entry : groupEntries) {
			if (!entry.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/** Reads the stored lines "GSN;...", "Gstk;..." and "GroupName;..."; null (nothing stored) gives no groups. */
	public void read(Context context, byte[] stored) {
		String gstk = "", groupNames = "";
		for (String line : new String(stored == null ? new byte[0] : stored, StandardCharsets.UTF_8).split("\r\n")) {
			if (line.startsWith("GSN;")) {
				storedGsn = gsn = line.substring(4);
			} else if (line.startsWith("Gstk;")) {
				gstk = line.substring(5);
			} else if (line.startsWith("GroupName;")) {
				groupNames = line.substring(10);
			}
		}
		setStockGroups(gstk);
		setGroupNames(groupNames, false);
	}

	/** The default stock groups: one empty group per customer group code of the settings. */
	public String getDefaultGroups(Context context) {
		StringBuilder groupsText = new StringBuilder();
		for (String code : ConfigLoader.getProperties(context).getProperty("CUSTOMER_Code", "").split(",")) {
			if (!code.isEmpty()) {
				groupsText.append(code).append(":@");
			}
		}
		return groupsText.toString();
	}

	/** Takes the default group names of the settings. */
	public void useDefaultNames(Context context) {
		setGroupNames(getDefaultNames(context), false);
	}

	public String getDefaultNames(Context context) {
		return ConfigLoader.getProperties(context).getProperty("CUSTOMER_GROUP_MENU", "").replace(",", "@");
	}

	/** Takes a new GSN and stock groups and stores them with the current names. */
	public void save(Activity activity, String newGsn, String stockGroups) {
		storedGsn = gsn = newGsn;
		setStockGroups(stockGroups);
		DataFileStore.write(activity, "GSN;" + storedGsn + "\r\nGstk;" + stockGroupText + "\r\nGroupName;" + names);
	}

	/** The stocks of the stored lists. */
	public static ArrayList<String> loadStocks(Activity activity) {
		CustomStockData stored = new CustomStockData();
		stored.read(activity, DataFileStore.read(activity));
		return stored.stockList;
	}
	/* Kept across a restart of the activity: the account, the GSN, the stock groups and the names. */

	public static final Parcelable.Creator<CustomStockData> CREATOR = new Parcelable.Creator<CustomStockData>() {
		@Override
		public CustomStockData createFromParcel(Parcel in) {
			CustomStockData data = new CustomStockData();
			data.account = in.readString();
			data.storedGsn = data.gsn = in.readString();
			data.setStockGroups(in.readString());
			data.setGroupNames(in.readString(), false);
			return data;
		}

		@Override
		public CustomStockData[] newArray(int size) {
			return new CustomStockData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(account);
		out.writeString(storedGsn);
		out.writeString(stockGroupText);
		out.writeString(names);
	}
}
