package com.drateto.variable.object;

/** The state of the login session: its step in the login flow and whether it is flagged. */
public class SessionState {
	public int state;
	public boolean flag;

	public int getState() {
		return state;
	}

	public boolean getFlag() {
		return flag;
	}

	public boolean isActiveSession() {
		return AppConfig.isLoggedIn();
	}

	public static boolean isLoggedIn() {
		return AppConfig.isLoggedIn();
	}
}
