package com.drateto.loginflow;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/** The network bridge of the login flow: requests go out through a FlowListener that the app installs. */
public class FlowNetwork {
	public interface ResponseCallback {
		void onSuccess(Object header, Object body);

		void onError(String code, String message);
	}

	public interface FileCallback {
		void onFileReceived(String name, byte status, byte[] version, byte[] data);
	}

	public interface FlowListener {
		void request(String url, boolean post, ResponseCallback callback);

		void requestFile(String name, String version, String type, String extra);

		void requestWithTimeout(String url, boolean post, int timeout, ResponseCallback callback);

		void setFileCallback(FileCallback callback);
	}

	/** "WIFI", "MOBILE" or "NONE"; also put in info under NETWORK_TYPE_NAME. */
	public static String getNetworkTypeName(Activity activity, Bundle info) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
		String name = network == null || !network.isConnected() ? "NONE" : network.getTypeName().toUpperCase();
		if (info != null)
			info.putString("NETWORK_TYPE_NAME", name);
		return name;
	}
}
