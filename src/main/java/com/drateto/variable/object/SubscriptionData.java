package com.drateto.variable.object;

import java.util.ArrayList;

public class SubscriptionData {
	public static String STATUS_AVAILABLE;
	public static String STATUS_BUYING;
	public static String STATUS_NOT_STARTED;
	public int count;
	public ArrayList<String> items;
}
