package com.drateto.variable.object;

public class SessionState {
	public String getState() {
		return null;
	}
	public static boolean isLoggedIn() {
		return false;
	}
}
