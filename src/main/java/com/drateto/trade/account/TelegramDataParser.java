package com.drateto.trade.account;

import android.content.Context;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.W7014;

import java.util.HashMap;

import app.net.TelegramResponse;

/** Reads a trade server reply, FUN=...;RC=...;MSG=...;key=value..., into a TPTelegramData. */
public class TelegramDataParser {
	public static TPTelegramData parse(Context context, TelegramResponse response) {
		TPTelegramData result = new TPTelegramData();
		result.gatewayCode = response.gatewayCode;
		result.peterCode = response.peterCode;
		HashMap<String, String> fields = fields(response.content);
		result.funcID = value(fields, "FUN");
		result.returnCode = value(fields, "RC");
		result.message = fields.containsKey("MSG") ? fields.get("MSG") : response.message;
		result.checkCode = value(fields, "CHKCODE");
		result.CACODE = value(fields, "CACODE");
		result.getOtpGUID = value(fields, "GUID");
		result.loginGSTKS = value(fields, "GSTKS");
		result.isOtpVerificationSuccess = "Y".equals(fields.get("OTPOK"));
		if ("W7014".equals(result.funcID))
			result.tp = W7014.parse(result.checkCode, fields.get("MEDIA"));
		else
			result.tp = accounts(fields);
		return result;
	}

	/** An account reply: its message, data and the captions of its fields, page, buttons and url. */
	private static AccountsObject accounts(HashMap<String, String> fields) {
		AccountsObject accounts = new AccountsObject();
		accounts.setCode(value(fields, "RC"));
		accounts.setMsg(value(fields, "MSG"));
		accounts.setData(value(fields, "DATA"));
		accounts.setCap(value(fields, "CAP"));
		accounts.setHtml(value(fields, "HTML"));
		accounts.setUrl(value(fields, "URL"));
		accounts.parseButtons(value(fields, "BTN"));
		// the sign-in's account query menu and account lists
		accounts.setMenu(table(fields, "MENU"));
		accounts.setTlist(table(fields, "TLIST"));
		accounts.setList(table(fields, "LIST"));
		return accounts;
	}

	/** A table of a reply: rows separated by '|', their fields by ','; no rows when the reply has none. */
	private static String[][] table(HashMap<String, String> fields, String key) {
		String v = value(fields, key);
		if (v.isEmpty())
			return new String[0][];
		String[] rows = v.split("\\|");
		String[][] table = new String[rows.length][];
		for (int i = 0; i < rows.length; i++)
			table[i] = rows[i].split(",", -1);
		return table;
	}

	/** The key=value fields of a reply, split at ';'. */
	public static HashMap<String, String> fields(String content) {
		HashMap<String, String> map = new HashMap<>();
		if (content == null)
			return map;
		for (String field : content.split(";")) {
			int eq = field.indexOf('=');
			if (eq > 0)
				map.put(field.substring(0, eq).trim(), field.substring(eq + 1));
		}
		return map;
	}

	private static String value(HashMap<String, String> fields, String key) {
		String v = fields.get(key);
		return v == null ? "" : v;
	}
}
