/*
 * Reports alternate-server use; isAlternateServer always returns false.
 */
package com.drateto.variable.object;

public class Sofeware {
	public static boolean isAlternateServer() {
		return false;
	}
}
