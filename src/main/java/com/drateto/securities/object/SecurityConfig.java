package com.drateto.securities.object;

/** Whether the trade library runs against the test servers. */
public class SecurityConfig {
	private static boolean testMode;

	public static void setTestMode(boolean enabled) {
		testMode = enabled;
	}

	/** The certificate authority's environment: its test or its production servers. */
	public String getCaConfig() {
		return testMode ? "TEST" : "PRODUCTION";
	}
}
