package app.crash;

import android.os.Build;

/** The device's model and Android version, as crash logs name them. */
public class DeviceProps {
	public static final String model = Build.MANUFACTURER + " " + Build.MODEL;
	public static final String version = Build.VERSION.RELEASE;
}
