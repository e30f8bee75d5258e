package com.drateto.securities.object;

/** Whether the trade library runs against the test servers. */
public class SecurityConfig {
	private static boolean testMode;

	public static void setTestMode(boolean enabled) {
		testMode = enabled;
	}
}
