package com.drateto.securities.accounts;

import android.app.Activity;

import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;

import java.util.List;

/** The current user's accounts of one type, and their display names. */
public class AccountHelper {
	/** type "0" stock, "1" futures, "2" overseas securities, "3" overseas futures. */
	public static List<UserDetailInfo> getAccountList(Activity activity, String type) {
		return UserGroup.getInstance().getAccountsByType(activity, Integer.parseInt(type));
	}

	public static String[] toNames(List<UserDetailInfo> accounts) {
		String[] names = new String[accounts.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = accounts.get(i).getDisplayText("");
		return names;
	}
}
