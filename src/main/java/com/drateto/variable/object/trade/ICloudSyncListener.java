package com.drateto.variable.object.trade;

public class ICloudSyncListener {
	public static String ActionType;
}
