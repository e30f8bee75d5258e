package com.drateto.variable.object;

import android.os.Build;

import org.json.JSONObject;

/** What the app knows of the device: its model and build from android.os.Build, ids and state that the start records. */
public class DeviceInfo {
	public static String model = Build.MODEL, phoneModel = Build.MODEL, brand = Build.BRAND, manufacturer = Build.MANUFACTURER;
	public static String device = Build.DEVICE, hardware = Build.HARDWARE, display = Build.DISPLAY, product = Build.PRODUCT;
	public static int sdkVersion = Build.VERSION.SDK_INT;
	public static int cpuCores = Runtime.getRuntime().availableProcessors();
	public static String deviceId, deviceCode, hardwareId, imei, serialNo;
	public static String memoryInfo, storageInfo, screenResolution, networkType, ipAddress, lastUpdate;

	public static JSONObject toJson() {
		return AppConfig.staticFieldsToJson(DeviceInfo.class);
	}

	public static void fromJson(JSONObject json) {
		AppConfig.staticFieldsFromJson(DeviceInfo.class, json);
	}

	/** The client id and language code the sub-brokerage form is filled with. */
	public static String clientId = "", langCode = "";
}
