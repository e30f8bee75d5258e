package com.drateto.variable.object;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

/** What the app knows of the device: its model and build from android.os.Build, ids and state that the start records. */
public class DeviceInfo {
	public static String model = Build.MODEL, phoneModel = Build.MODEL, brand = Build.BRAND, manufacturer = Build.MANUFACTURER;
	public static String device = Build.DEVICE, hardware = Build.HARDWARE, display = Build.DISPLAY, product = Build.PRODUCT;
	public static int sdkVersion = Build.VERSION.SDK_INT;
	public static int cpuCores = Runtime.getRuntime().availableProcessors();
	public static String deviceId, deviceCode, hardwareId, imei, serialNo;
	public static String memoryInfo, storageInfo, screenResolution, networkType, ipAddress, lastUpdate;

	/** Records the device's own id and state at the start, as the version screen shows them (the network type is the login's). */
	public static void record(Context context) {
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenResolution = metrics.widthPixels + "x" + metrics.heightPixels;
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		memoryInfo = memory.availMem / 1048576 + "MB/" + memory.totalMem / 1048576 + "MB";
		StatFs storage = new StatFs(context.getFilesDir().getPath());
		storageInfo = storage.getAvailableBytes() / 1048576 + "MB/" + storage.getTotalBytes() / 1048576 + "MB";
		try {
			lastUpdate = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(
					context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime));
			ipAddress = "";
			for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress address : Collections.list(network.getInetAddresses()))
					if (!address.isLoopbackAddress() && address instanceof Inet4Address && ipAddress.isEmpty()) ipAddress = address.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static JSONObject toJson() {
		return AppConfig.staticFieldsToJson(DeviceInfo.class);
	}

	public static void fromJson(JSONObject json) {
		AppConfig.staticFieldsFromJson(DeviceInfo.class, json);
	}

	/** The client id and language code the sub-brokerage form is filled with. */
	public static String clientId = "", langCode = "";
}
