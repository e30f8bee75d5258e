package com.drateto.securities.object;

/** Builds the trade server requests, FUN=<function>;KEY=value;..., that TelegramDataParser reads the replies of. */
public class TelegramBuilder {
	public static String build(String function, String... keyValues) {
		StringBuilder sb = new StringBuilder("FUN=").append(function);
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			sb.append(';').append(keyValues[i]).append('=').append(keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		return sb.toString();
	}

	/** W7014: which media may receive the one-time password of an account. */
	public static String buildW7014(UserInfo user, String bridgeId, String serialNo, String channel, String account,
			String identity, String birthday, String brokerType, String queryObtained) {
		return build("W7014", "ID", user.getId(), "BRIDGE", bridgeId, "SERIAL", serialNo, "CHANNEL", channel,
				"ACCOUNT", account, "IDENTITY", identity, "BIRTHDAY", birthday, "BROKERTYPE", brokerType,
				"OBTAINED", queryObtained);
	}

	/** W7015: sends the one-time password to the chosen phone and e-mail. */
	public static String buildW7015(UserInfo user, String bridgeId, String serialNo, String channel, String phone,
			String email, String applyMethod, String phoneNo, String phoneCountry, String emailNo, String emailCountry,
			String applyPhoneNo, String applyPhoneCountry, String applyEmailNo, String applyEmail) {
		return build("W7015", "ID", user.getId(), "BRIDGE", bridgeId, "SERIAL", serialNo, "CHANNEL", channel,
				"PHONE", phone, "EMAIL", email, "METHOD", applyMethod, "PHONENO", phoneNo, "PHONECOUNTRY", phoneCountry,
				"EMAILNO", emailNo, "EMAILCOUNTRY", emailCountry, "APPLYPHONENO", applyPhoneNo,
				"APPLYPHONECOUNTRY", applyPhoneCountry, "APPLYEMAILNO", applyEmailNo, "APPLYEMAIL", applyEmail);
	}

	/** W7017: checks the one-time password the user typed, before a certificate is applied for or renewed. */
	public static String buildW7017(UserInfo user, String bridgeId, String serialNo, String channel, String phoneNo,
			String phoneCountry, String emailNo, String emailCountry, String applyPhoneNo, String applyPhoneCountry,
			String applyEmailNo, String applyEmail, String applyMethod, String reIssueCert, String code, String token,
			String guid, String extra) {
		return build("W7017", "ID", user.getId(), "BRIDGE", bridgeId, "SERIAL", serialNo, "CHANNEL", channel,
				"PHONENO", phoneNo, "PHONECOUNTRY", phoneCountry, "EMAILNO", emailNo, "EMAILCOUNTRY", emailCountry,
				"APPLYPHONENO", applyPhoneNo, "APPLYPHONECOUNTRY", applyPhoneCountry, "APPLYEMAILNO", applyEmailNo,
				"APPLYEMAIL", applyEmail, "METHOD", applyMethod, "REISSUE", reIssueCert, "OTP", code, "TOKEN", token,
				"GUID", guid, "EXTRA", extra);
	}

	/** W7014 as the login asks it: the media list of the user's stock account. */
	public static String buildOtpMediaQuery(UserInfo user, String session, String imei, String timeMargin, String pin,
			String branch, String account, String byNear, String detail) {
		return build("W7014", "ID", user.getId(), "SN", session, "IMEI", imei, "TIME", timeMargin, "PIN", pin,
				"BRANCH", branch, "ACCOUNT", account, "NEAR", byNear, "DETAIL", detail);
	}

	/** Tells the trade server the user keeps the expired password, or has changed it. */
	public static String buildPasswordNotice(String id, String branch, String account, String astStatus, String pin,
			String password, String newPassword, String session, String imei, String timeMargin, String brokerId,
			String extra1, String extra2, String loginId, String passwordType, String extra3, String keep) {
		return build("PWDNOTICE", "ID", id, "BRANCH", branch, "ACCOUNT", account, "AST", astStatus, "PIN", pin,
				"PWD", password, "NEWPWD", newPassword, "SN", session, "IMEI", imei, "TIME", timeMargin,
				"BROKER", brokerId, "EXTRA1", extra1, "EXTRA2", extra2, "LOGINID", loginId, "PWDTYPE", passwordType,
				"EXTRA3", extra3, "KEEP", keep);
	}
}
