package com.drateto.securities.phone.login;

/** A server notice for one market, "market,code,value": code holds flags (R: restore), value the reason shown. */
public class LoginConfig {
	private final String market;
	private final String code;
	private final String value;

	public LoginConfig(String market, String code, String value) {
		this.market = market;
		this.code = code;
		this.value = value;
	}

	public static LoginConfig parse(String text) {
		String[] parts = text.split(",", 3);
		return new LoginConfig(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
	}

	public String market() {
		return market;
	}

	/** The market, as the key the notice is kept under. */
	public String key() {
		return market;
	}

	public String code() {
		return code;
	}

	public String value() {
		return value;
	}
}
