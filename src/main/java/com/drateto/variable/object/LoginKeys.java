package com.drateto.variable.object;

/** Keys of the login and start-up values kept in preferences. */
public class LoginKeys {
	public static final String ACCOUNT = "ACCOUNT";
	public static final String FINGER_TOUCH = "FINGER_TOUCH";
	public static final String FIRST_START = "FIRST_START";
	public static final String OFTEN_CODES = "OFTEN_CODES";
	public static final String SKIN_SHOWN = "SKIN_SHOWN";
}
