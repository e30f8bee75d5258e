package com.drateto.variable.object;

public class LoginKeys {
	public static String ACCOUNT;
	public static String FINGER_TOUCH;
	public static String FIRST_START;
	public static String OFTEN_CODES;
	public static String SKIN_SHOWN;
}
