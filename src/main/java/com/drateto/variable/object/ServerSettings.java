/*
 * Reports query-server mode; isQueryServer always returns false.
 */
package com.drateto.variable.object;

public class ServerSettings {
	public static boolean isQueryServer() {
		return false;
	}
}
