package com.drateto.securities.phone.login;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One market's sub-brokerage quote permission, as "key,market,code,value[,symbol...]": code "R" real time, "D" delayed, "N" none. */
public class LoginConfig {
	private final String key;
	private final String market;
	private final String code;
	private final String value;
	private final String[] symbols;

	public LoginConfig(String key, String market, String code, String value, String[] symbols) {
		this.key = key;
		this.market = market;
		this.code = code;
		this.value = value;
		this.symbols = symbols;
	}

	public static LoginConfig parse(String text) {
		String[] parts = text.split(",", -1);
		return new LoginConfig(parts[0], parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : "",
				parts.length > 3 ? parts[3] : null, parts.length > 4 ? Arrays.copyOfRange(parts, 4, parts.length) : null);
	}

	/** Each non-empty line of a reply is one entry. */
	public static List<LoginConfig> parseAll(byte[] data) {
		List<LoginConfig> list = new ArrayList<>();
		if (data != null) {
			for (String line : new String(data, java.nio.charset.StandardCharsets.UTF_8).split("\n")) {
				if (!line.trim().isEmpty()) {
					list.add(parse(line.trim()));
				}
			}
		}
		return list;
	}

	/** The quote server's name, as SubBrokerageManager.ServerType names it. */
	public String key() {
		return key;
	}

	public String market() {
		return market;
	}

	public String code() {
		return code;
	}

	public String value() {
		return value;
	}

	public String[] symbols() {
		return symbols;
	}
}
