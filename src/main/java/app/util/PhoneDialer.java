package app.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Hands a phone number to the device's dialer, where the user places the call. */
public class PhoneDialer {

	public static boolean canDial(Activity activity) {
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static void dial(Activity activity, String tel) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}
}
