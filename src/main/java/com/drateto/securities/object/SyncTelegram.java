package com.drateto.securities.object;

/** The request that uploads ("U") or downloads ("D") the user's watch-list codes through the trade server. */
public class SyncTelegram {
	public static String buildSyncRequest(String id, String direction, String brokerId, String branchId, String account,
			String codes, String customerNo, String customerType, String appVersion, String platform, String appKey) {
		return TelegramBuilder.build("SYNC", "ID", id, "DIR", direction, "BROKER", brokerId, "BRANCH", branchId,
				"ACCOUNT", account, "CODES", codes, "CUSTNO", customerNo, "CUSTTYPE", customerType,
				"VERSION", appVersion, "PLATFORM", platform, "APPKEY", appKey);
	}
}
