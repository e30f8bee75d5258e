/*
 * Reports exchange mode; isExchangeMode always returns false.
 */
package com.drateto.variable.object;

public class ServerState {
	public static boolean isExchangeMode() {
		return false;
	}
}
